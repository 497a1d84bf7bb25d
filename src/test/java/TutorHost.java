import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts the MIDlet once a JVM in MicroEmulator's headless host and drives it as a user would:
 * keys and commands go in on the host's event thread, as the phone sends them. */
class TutorHost {

	static BlackjackTutorMIDlet midlet;

	/** What a test does on the event thread. */
	interface Action {
		void run () throws Exception;
	}

	/** Starts the MIDlet on its first call; the splash is then on show. */
	static BlackjackTutorMIDlet start () {
		if (midlet == null) {
			// Runs the emulator without a window, takes properties from the JAD and keeps the
			// record store in memory.
			Headless.main (new String[] {"--usesystemclassloader", "--quiet", "--propertiesjad",
					"blackjack-tutor.jad", "--rms", "memory", "BlackjackTutorMIDlet"});
			midlet = (BlackjackTutorMIDlet) MIDletBridge.getCurrentMIDlet ();
		}
		return midlet;
	}

	/** Runs the action on the event thread and waits for it; its failure is the caller's. */
	static void send (final Action action) {
		// One-element arrays let the lambda hand back its failure.
		final Throwable[] failure = new Throwable [1];
		final CountDownLatch done = new CountDownLatch (1);
		Display.getDisplay (start ()).callSerially (() -> {
			try {
				action.run ();
			} catch (Throwable ex) {
				failure[0] = ex;
			}
			done.countDown ();
		});
		try {
			// If the event thread never runs the action, the test fails after 10 seconds instead
			// of hanging.
			if (!done.await (10, TimeUnit.SECONDS)) {
				throw new AssertionError ("the event thread is stuck");
			}
		} catch (InterruptedException ex) {
			throw new AssertionError (ex);
		}
		// Assertion errors are thrown as they are, so a failing check reads the same as on the
		// test thread. Other throwables are wrapped.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new AssertionError (failure[0]);
		}
	}

	/** Sends a command to a screen's listener, as its soft key does. */
	static void command (CommandListener listener, Command command, Displayable screen) {
		send (() -> listener.commandAction (command, screen));
	}

	/** Dismisses an alert through the host, as its Done key does. */
	static void dismiss (Alert alert) {
		send (() -> MIDletBridge.getMIDletAccess (midlet).getDisplayAccess ().commandAction (Alert.DISMISS_COMMAND, alert));
	}

	/** Starts the MIDlet and ends its splash with a key, leaving the main menu on show. */
	static MenuList menu () {
		SplashCanvas splash = (SplashCanvas) waitFor (SplashCanvas.class);
		send (() -> splash.keyPressed ('5'));
		return (MenuList) waitFor (MenuList.class);
	}

	static Displayable current () {
		return Display.getDisplay (midlet).getCurrent ();
	}

	/** Waits up to five seconds for a screen of the given class. */
	static Displayable waitFor (Class screen) {
		start ();
		// Polls 100 times at 50 ms, about five seconds in all.
		for (int i = 0; i < 100 && !screen.isInstance (current ()); i++) {
			try {
				Thread.sleep (50);
			} catch (InterruptedException ex) {
				break;
			}
		}
		if (!screen.isInstance (current ())) {
			throw new AssertionError ("on show: " + current () + ", not a " + screen.getName ());
		}
		return current ();
	}

	/** Picks a main menu item by its label, as the phone's select key does. */
	static void choose (String label) {
		MenuList menu = (MenuList) waitFor (MenuList.class);
		for (int i = 0; i < menu.size (); i++) {
			if (menu.getString (i).equals (label)) {
				// The item is selected first, because SELECT_COMMAND acts on the selected item.
				menu.setSelectedIndex (i, true);
				command (menu, List.SELECT_COMMAND, menu);
				return;
			}
		}
		throw new AssertionError ("no menu item " + label);
	}

	/** Presses each key of the string on the game screen. */
	static void keys (String keys) {
		PracticeCanvas canvas = (PracticeCanvas) waitFor (PracticeCanvas.class);
		for (int i = 0; i < keys.length (); i++) {
			char key = keys.charAt (i);
			send (() -> canvas.keyPressed (key));
		}
	}

	/** The picture that paper () made last. */
	static J2SEMutableImage picture;

	/** Returns the colour, 0xRRGGBB, of a pixel of the picture. */
	static int pixel (int x, int y) {
		int[] rgb = new int [1];
		picture.getRGB (rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}

	/** Returns graphics that paint a new picture and add each string drawn to drawn, one a line. */
	static Graphics paper (int width, int height, StringBuffer drawn) {
		picture = new J2SEMutableImage (width, height);
		Graphics2D awt = (Graphics2D) picture.getImage ().getGraphics ();
		awt.setClip (0, 0, width, height);
		return new J2SEDisplayGraphics (awt, picture) {
			public void drawString (String str, int x, int y, int anchor) {
				drawn.append (str).append ('\n');
				super.drawString (str, x, y, anchor);
			}
		};
	}

	/** Paints the canvas on show and returns the strings it draws, one a line. */
	static String screen () {
		StringBuffer drawn = new StringBuffer ();
		Displayable canvas = waitFor (Canvas.class);
		Graphics recorder = paper (canvas.getWidth (), canvas.getHeight (), drawn);
		// Only the splash and the game screen are painted.
		if (canvas instanceof SplashCanvas) {
			send (() -> ((SplashCanvas) canvas).paint (recorder));
		} else {
			send (() -> ((PracticeCanvas) canvas).paint (recorder));
		}
		return drawn.toString ();
	}

	/** Reads a private static field of the program, such as a command nothing else hands out. */
	static Object field (Class owner, String name) throws Exception {
		Field field = owner.getDeclaredField (name);
		// Lets private fields be read.
		field.setAccessible (true);
		return field.get (null);
	}
}
