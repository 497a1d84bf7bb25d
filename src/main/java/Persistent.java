import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * interface for a class whose instances can be stored in a RecordStore. Classes implementing this interface will write
 * a prefix byte, followed by the data.
 *
 */
public interface Persistent
{
    
    /**
     * Classes implementing this interface will have a unique id.
     * @return the type id for the instance.
     */
    public byte getTypeId();
    
    /**
     * prompt an instance to save itself. Normally an instance writes a byte of typeId, then its data after that.
     * @param recordOut a DataOutputStream to write the data prefixed by the typeId.
     * @return true if anything is supposed to be saved.
     * @throws IOException if writing fails.
     */
    public boolean save(DataOutputStream recordOut) throws IOException;
    
    /**
     * restore data. An instance is expected to restore itself from the DataInputStream.
     * @param recordIn
     * @throws IOException
     */
    public void load(DataInputStream recordIn) throws IOException;

}
