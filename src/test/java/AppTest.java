import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The jobs around the menu: start, how to play, about, options, a startup error and exit. */
@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class AppTest {

	@Test
	public void job1_startShowsSplashThenMenu () throws Exception {
		TutorHost.start ();
		String splash = TutorHost.screen ();
		// The splash draws three title lines and then one line for each of two cards.
		assertTrue (splash, splash.startsWith ("Blackjack Tutor\nBasic strategy\nand card counting\n"));
		// the two cards' ranks
		assertEquals (splash, 5, splash.split ("\n").length);

		MenuList menu = TutorHost.menu ();
		String[] items = {"Strategy Drill", "Counting Flashcards", "How to Play", "Options", "About", "Exit"};
		assertEquals (items.length, menu.size ());
		for (int i = 0; i < items.length; i++) {
			assertEquals (items[i], menu.getString (i));
		}

		// A pause and restart must put the same menu object back on show, not a new splash.
		TutorHost.midlet.pauseApp ();
		TutorHost.midlet.startApp ();
		assertSame (menu, TutorHost.waitFor (MenuList.class));
	}

	@Test
	public void job2_howToPlayThenBack () {
		TutorHost.choose ("How to Play");
		Form form = (Form) TutorHost.waitFor (Form.class);
		assertEquals ("How to Play", form.getTitle ());
		String help = ((StringItem) form.get (0)).getText ();
		assertTrue (help, help.startsWith ("Strategy Drill: key in your two cards"));
		assertTrue (help, help.indexOf ("card.\n\nCounting Flashcards:") > 0);

		TutorHost.command (TutorHost.midlet, BlackjackTutorMIDlet.backCommand, form);
		TutorHost.waitFor (MenuList.class);
	}

	@Test
	public void job3_aboutShowsTheJad () {
		TutorHost.choose ("About");
		Form form = (Form) TutorHost.waitFor (Form.class);
		assertEquals ("About", form.getTitle ());
		String about = ((StringItem) form.get (0)).getText ();
		assertTrue (about, about.startsWith ("Blackjack Tutor\nVersion 1.0.0\nBlackjack Tutor developers\n\nA tutor"));
		TutorHost.command (TutorHost.midlet, BlackjackTutorMIDlet.backCommand, form);
	}

	@Test
	public void job4_optionsEditDefaultsAndBack () throws Exception {
		TutorHost.choose ("Options");
		SettingsForm form = (SettingsForm) TutorHost.waitFor (SettingsForm.class);
		assertEquals (15, form.size ());
		ChoiceGroup handCount = (ChoiceGroup) form.get (2);
		assertEquals ("Show", handCount.getString (1));
		// A change made in code sends no item event, so the test calls itemStateChanged itself, as
		// the phone would after a user's choice.
		TutorHost.send (() -> {
			handCount.setSelectedIndex (1, true);
			form.itemStateChanged (handCount);
		});
		assertEquals (1, BlackjackTutorMIDlet.handCount);
		Gauge decks = (Gauge) form.get (5);
		TutorHost.send (() -> {
			// Zero decks is set on purpose: the test expects the form to raise it to one, in both
			// the setting and the gauge.
			decks.setValue (0);
			form.itemStateChanged (decks);
		});
		assertEquals (1, BlackjackTutorMIDlet.deckCount);
		assertEquals (1, decks.getValue ());

		TutorHost.command (form, (Command) TutorHost.field (SettingsForm.class, "defaultsCommand"), form);
		Alert alert = (Alert) TutorHost.waitFor (Alert.class);
		assertEquals ("Every option is set back to its default.", alert.getString ());
		// Polls for up to five seconds, 100 sleeps of 50 ms, until the alert's timeout reads
		// FOREVER.
		for (int i = 0; i < 100 && alert.getTimeout () != Alert.FOREVER; i++) {
			Thread.sleep (50);
		}
		assertEquals (Alert.FOREVER, alert.getTimeout ());
		assertEquals (0, BlackjackTutorMIDlet.handCount);
		assertEquals (6, BlackjackTutorMIDlet.deckCount);
		assertEquals (0, handCount.getSelectedIndex ());
		assertEquals (6, decks.getValue ());

		TutorHost.dismiss (alert);
		TutorHost.waitFor (SettingsForm.class);
		TutorHost.command (form, BlackjackTutorMIDlet.backCommand, form);
		TutorHost.waitFor (MenuList.class);
	}

	@Test
	public void job4_settingsLastAcrossRestart () {
		// Values that differ from both the configured rules and the defaults, so each read below
		// shows where its values came from.
		BlackjackTutorMIDlet.surrender = 2;
		BlackjackTutorMIDlet.soft17 = false;
		RecordStorage.rewriteAll ();
		// readConfig puts back the configured rules, surrender 1, while the store still holds the
		// 2 written just before.
		BlackjackTutorMIDlet.readConfig ();
		assertEquals (1, BlackjackTutorMIDlet.surrender);

		// loadAll restores what rewriteAll stored: surrender 2, soft17 off and the six decks the
		// last job left.
		RecordStorage.loadAll ();
		assertEquals (2, BlackjackTutorMIDlet.surrender);
		assertFalse (BlackjackTutorMIDlet.soft17);
		assertEquals (6, BlackjackTutorMIDlet.deckCount);
	}

	@Test
	public void job5_startupErrorEndsSplashInAlert () {
		// The message, the exception name and the number come back in the alert as "message\nname
		// [number]".
		BlackjackTutorMIDlet.setErrorMessage ("Startup error", "NumberFormatException", 100);
		// A new splash with a 5000 timeout is ended at once by a key, and with an error set it
		// must end in the alert and not go straight to the menu.
		TutorHost.send (() -> new SplashCanvas (TutorHost.midlet, 5000).keyPressed ('5'));
		Alert alert = (Alert) TutorHost.waitFor (Alert.class);
		assertEquals ("Error", alert.getTitle ());
		assertEquals ("Startup error\nNumberFormatException [100]", alert.getString ());
		TutorHost.dismiss (alert);
		TutorHost.waitFor (MenuList.class);
	}

	@Test
	public void job6_exitSavesAndEnds () throws Exception {
		// With the store deleted first, any record found after Exit was written by the exit
		// itself.
		RecordStore.deleteRecordStore ("Blackjack Tutor");
		TutorHost.choose ("Exit");
		assertNull (BlackjackTutorMIDlet.mainScreen);
		assertNotSame (TutorHost.midlet, MIDletBridge.getCurrentMIDlet ());
		RecordStore store = RecordStore.openRecordStore ("Blackjack Tutor", false);
		byte[] record = store.getRecord (store.enumerateRecords (null, null, false).nextRecordId ());
		// The first byte of the record the exit wrote is expected to be 79.
		assertEquals (79, record[0]);
	}
}
