import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * class to handle read/write of data to RecordStore.
 * a set of {@link Persistent} object can be registered with the store, which cause them to be saved/restored.
 *
 */
public class RecordStorage
{
    
    /**
     *  name of RecordStore 
     */
    private static String storeName;

    private static BlackjackTutorMIDlet midlet;

    private static RecordStore recordStore;

    /**
     * Shared by every instance, because all members are static. The constructor replaces this
     * vector, so register only after a RecordStorage has been built. Building another one drops
     * all earlier registrations.
     */
    private static Vector entries;

    
    /**
     * initializes a new storer with empty set of {@link Persistent} objects.
     * @param aMidlet a MIDlet, used for error reporting.
     * @param aStoreName name of the RecordStore
     */
    public RecordStorage(BlackjackTutorMIDlet aMidlet, String aStoreName)
    {
        midlet = aMidlet;
        entries = new Vector(3, 1);
        storeName = aStoreName;
    }
    
    /**
     * register a new Persistent object.
     * @param p a Persistent
     */
    protected static void register(Persistent p)
    {
        // Calls made before any RecordStorage exists fail, because entries is still null.
        // Registration order decides which entry gets a record when two entries share a type id.
        entries.addElement(p);
    }
    
    /**
     * open the RecordStore
     * @param createIfNecessary
     * @throws RecordStoreException
     * @throws RecordStoreFullException
     * @throws RecordStoreNotFoundException
     */
    protected static void openStore(boolean createIfNecessary)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException
    {
        // Skipped while a store is already held open, so repeated calls share one handle until
        // closeStore sets it back to null.
        if (recordStore == null)
        {
            // With createIfNecessary false, a missing store raises RecordStoreNotFoundException,
            // which loadAll treats as having nothing to load.
            recordStore = RecordStore.openRecordStore(storeName,
                    createIfNecessary);
        }
    }

    /**
     * close the RecordStore if currently open.
     * @throws RecordStoreNotOpenException
     * @throws RecordStoreException
     */
    protected static void closeStore() throws RecordStoreNotOpenException,
            RecordStoreException
    {
        if (recordStore != null)
        {
            recordStore.closeRecordStore();
            recordStore = null;
        }
    }
    
    /**
     * iterate through all records in the RecordStore, read their data into the registered persistent objects.
     * each record is read into a prefix type byte and then a byte stream for the specified type.
     */
    protected static void loadAll()
    {
        byte[] data = new byte[100];
        DataInputStream recordIn = new DataInputStream(
                new ByteArrayInputStream(data));
        // Keeps the last prefix byte read, so the error report names the record type being parsed
        // when it failed.
        byte type = 42;
        try
        {
            
            int nEntries = entries.size();
            Persistent entry;
            openStore(false);
            RecordEnumeration e = recordStore.enumerateRecords(null, null,
                    false);
            while (e.hasNextElement())
            {
                int recId = e.nextRecordId();
                int sz = recordStore.getRecordSize(recId);
                if (sz > data.length)
                {
                    // The stream wraps the old array, so a larger record needs a new array and a
                    // new stream. The 100 extra bytes give headroom: a 150-byte record gets a
                    // 250-byte buffer.
                    data = new byte[100 + sz];
                    recordIn = new DataInputStream(new ByteArrayInputStream(
                            data));
                }
                recordStore.getRecord(recId, data, 0);
                // Rewinds to offset 0, which is the default mark, so each record is parsed from
                // its prefix byte. Bytes past sz are leftovers from earlier records.
                recordIn.reset();
                type = recordIn.readByte();

                // Only the first registered entry with a matching type id reads the record.
                // Records that match no entry are skipped.
                for (int i = 0; i < nEntries; i++)
                {
                    entry = (Persistent) entries.elementAt(i);
                    if (entry != null && entry.getTypeId() == type)
                    {
                        entry.load(recordIn);
                        break;
                    }
                }
            }
            e.destroy();
        }
        catch (RecordStoreNotFoundException ex)
        {
            // no store yet: nothing to load.
            return;
        }
        catch (Exception ex)
        {
            midlet.setErrorMessage(
                    LocaleStrings.getString(LocaleStrings.saveErrorMessage), ex.toString()
                            + ":type=" + type, 300);
        }
        finally
        {
            try
            {
                if (recordIn != null)
                {
                    recordIn.close();
                }
                // Also runs after the early return for a missing store; recordStore is then still
                // null, so closing does nothing.
                closeStore();
            }
            catch (Exception ex)
            {
                midlet.setErrorMessage(
                        LocaleStrings.getString(LocaleStrings.saveErrorMessage), ex.toString(),
                        310);
            }
        }
    }
    
    /**
     * delete the RecordStore and then write out records for all Persistent objects.
     */
    protected static void rewriteAll()
    {
        try
        {
            // Deleting first keeps records from piling up, since every save adds new records
            // rather than updating old ones. If deletion fails, writing still goes ahead.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreNotFoundException ex)
        {
            // no existing store to delete.
        }
        catch (RecordStoreException ex)
        {
            midlet.showErrorAndContinue(
                    LocaleStrings.getString(LocaleStrings.saveErrorMessage), ex.toString(), 404);
        }
        ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
        DataOutputStream recordOut = new DataOutputStream(dataBuf);
        try
        {
            openStore(true);
            Persistent entry;
            int nEntries = entries.size();
            for (int i = 0; i < nEntries; i++)
            {
                entry = (Persistent) entries.elementAt(i);
                if (entry != null)
                {
                    // Each entry becomes at most one record, built in the shared buffer.
                    writeRecord(entry.save(recordOut), recordOut, dataBuf);
                }

            }
            
        }
        catch (Exception ex)
        {
            midlet.showErrorAndContinue(
                    LocaleStrings.getString(LocaleStrings.saveErrorMessage), ex.toString(), 400);
        }
        finally
        {
            try
            {
                if (dataBuf != null)
                {
                    dataBuf.close();
                }
                if (recordOut != null)
                {
                    recordOut.close();
                }
                closeStore();
            }
            catch (Exception ex)
            {
                midlet.setErrorMessage(
                        LocaleStrings.getString(LocaleStrings.saveErrorMessage), ex.toString(),
                        410);
            }
        }
    }

    /**
     * write out collected bytes as a single record (if commit is true).
     * @param commit commit the record
     * @param recordOut DataOutputSream
     * @param dataBuf ByteArrayOutputStream
     * @return the recordId assigned, or -1 if collected data has been discarded.
     * @throws RecordStoreNotOpenException
     * @throws RecordStoreException
     * @throws IOException
     */
    private static int writeRecord(boolean commit, DataOutputStream recordOut,
            ByteArrayOutputStream dataBuf) throws RecordStoreNotOpenException,
            RecordStoreException, IOException
    {
        int recId = -1;
        // Ensures every byte written through recordOut has reached dataBuf before it is copied.
        recordOut.flush();
        if (commit)
        {
            byte[] data = dataBuf.toByteArray();
            recId = recordStore.addRecord(data, 0, data.length);
        }
        // The reset runs whether or not the record was committed, so bytes from an entry that
        // declined to save never leak into the next record.
        dataBuf.reset();
        return recId;
    }

    
}
