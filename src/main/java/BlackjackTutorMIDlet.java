import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main MIDlet for the Blackjack Tutor application.
 */
public class BlackjackTutorMIDlet extends MIDlet implements CommandListener, Persistent {

	/** Indicates whether the game produces sounds (true) or not (false). */
	
	protected static boolean soundEnabled;
	
	/** Indicates whether the game will play quickly and without animation. */
	protected static boolean fastPlay;

	/** Indicates whether and how the program displays hand counts. */
	protected static int handCount;
	
	/** Indicates whether and how the program will present flashcards quizzes. */
	protected static int flashcards;
	
	/** Specifies the number of flashcards in each quiz. */
	protected static int quizCount;
	
	/** The number of standard (52 card) decks per game. */
	protected static int deckCount;
	
	/** If true, the dealer will follow a soft-17 rule (hit a "soft"
	 * 17 that includes an Ace valued at 11) */
	protected static boolean soft17;
	
	/** Determines when the player may double their bet. */
	protected static int doubling;
	
	/** If true, the user may double their bet after splitting a pair. */
	protected static boolean doubleAfterSplit;
	
	/** The number of additional hands that the player may split
	 * (beyond the original hand) */
	protected static int maxSplits;
	
	/** Determines what drawing options are allowed after splitting aces. */
	protected static int aceRule;
	
	/** Determines whether the dealer may peek at their pocket card when
	 * the house's first card is an ace or 10-value card. */
	protected static boolean peek;
	
	/** Determines when the player may surrender their hand, giving up
	 * half of the bet to avoid a complete loss. */
	protected static int surrender;
	
	/** The Charlie rule in effect. */
	protected static int charlie;
	
	/** Determines the rate of money won or lost. */
	protected static int money;
	
	/** The singleton reference to the single game screen. */
	private static PracticeCanvas gameScreen;
	
	/** Unique reference to the application's MIDlet instance. */
	private static BlackjackTutorMIDlet instance;
	
	/** The name of the application. */
	protected static String appName;
	
	/** The singleton Display for the application. */
	private static Display display;
	
	/** The splash screen. */
	private static SplashCanvas splash;
	
	/** The screen that has a menu of application commands. */
	protected static MenuList mainScreen;
	
	/** The game options screen. */
	private static SettingsForm optionsScreen;
	
	/** Handler that stores and restores the application settings. */
	protected static RecordStorage manager;
	
	/** A simple form for displaying info messages. */
	private static Form form;
	
	/** Pending error message, shown at the next opportunity. */
	private static String alertMessage;
	
	protected static Command okCommand;	
	protected static Command backCommand;
	
	public static final Font boldSmallFont = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font boldMediumFont = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font plainSmallFont = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/** Creates the Blackjack Tutor application and loads its properties
	 * and display settings. */
	public BlackjackTutorMIDlet () {
		instance = this;
		
		try {
			// Load the language translation file named by the G-LOC property
			// (English by default)
			String localePath = AppUtils.getProperty (this, "G-LOC", "LOC_en.txt");
			// This must come before the commands below, whose labels are read from the loaded
			// strings.
			LocaleStrings.loadLocale (this, localePath);
			
			okCommand = new Command (LocaleStrings.getString (LocaleStrings.okLabel), Command.SCREEN, 1);
			backCommand = new Command (LocaleStrings.getString (LocaleStrings.backLabel), Command.EXIT, 1);
	
			appName = AppUtils.getProperty (this, "MIDlet-Name", "");
			
			// Initialize the settings record manager and game settings
			manager = new RecordStorage (this, appName);
			manager.register (this);
			CardUtils.init (this);
			// The JAD values are read first and manager.loadAll runs afterwards, so saved settings
			// override the configured defaults. Any non-numeric G- property makes parseInt throw
			// here, which ends up in the startup error message below.
			readConfig ();
			
			// Create the single game screen and register it for
			// settings storage, then restore the saved settings
			gameScreen = new PracticeCanvas (this);
			// The game screen is registered only after the MIDlet, and manager.loadAll runs only once
			// both are registered.
			manager.register (gameScreen);
			manager.loadAll ();
			
			// Create the menu of application choices
			mainScreen = new MenuList (appName, this);
			// needsLoad is read only after manager.loadAll has restored the saved game state, so a
			// saved game in progress adds the top menu item.
			if (!PracticeCanvas.needsLoad) {
				mainScreen.addTopItem ();
			}
			
		} catch (Exception ex) {
			// Nothing can be shown yet because there is no Display before startApp. The message is
			// kept and shown when the splash ends. If the failure came before the locale loaded,
			// the title is the "STRING #n" placeholder.
			setErrorMessage (LocaleStrings.getString (LocaleStrings.startupErrorTitle), ex.toString (), 100);
		}
	}

	/** Keys in the property file. */
	private static final String KEY_FASTPLAY = "G-Fast";
	private static final String KEY_HANDCOUNT = "G-Count";
	private static final String KEY_FLASHCARD = "G-Flashcard";
	private static final String KEY_QUIZCOUNT = "G-QuizCnt";
	private static final String KEY_DECKCOUNT = "G-Decks";
	private static final String KEY_SOFT17 = "G-Soft17";
	private static final String KEY_DOUBLING = "G-Double";
	private static final String KEY_DBLSPLIT = "G-DblSplit";
	private static final String KEY_MAXSPLITS = "G-Splits";
	private static final String KEY_ACERULE = "G-Aces";
	private static final String KEY_PEEK = "G-Peek";
	private static final String KEY_SURRENDER = "G-Surrender";
	private static final String KEY_CHARLIE = "G-Charlie";
	private static final String KEY_MONEY = "G-Money";
		
	/** Loads the game settings from the JAD (or JAR) configuration file. */
	protected static void readConfig () {
		
		soundEnabled = true;
		
		fastPlay = (AppUtils.getIntProperty (instance, KEY_FASTPLAY,
				1) == 1);
		
		handCount = AppUtils.getIntProperty (instance, KEY_HANDCOUNT,
				0);

		flashcards = AppUtils.getIntProperty (instance, KEY_FLASHCARD,
				0);

		quizCount = AppUtils.getIntProperty (instance, KEY_QUIZCOUNT,
				5);

		deckCount = AppUtils.getIntProperty (instance, KEY_DECKCOUNT,
				6);
		
		soft17 = (AppUtils.getIntProperty (instance, KEY_SOFT17,
				1) == 1);
		
		doubling = AppUtils.getIntProperty (instance, KEY_DOUBLING,
				1);
		
		doubleAfterSplit = (AppUtils.getIntProperty (instance, KEY_DBLSPLIT,
				1) == 1);
		
		maxSplits = AppUtils.getIntProperty (instance, KEY_MAXSPLITS,
				3);
		
		aceRule = AppUtils.getIntProperty (instance, KEY_ACERULE,
				1);
		
		peek = (AppUtils.getIntProperty (instance, KEY_PEEK,
				1) == 1);
		
		surrender = AppUtils.getIntProperty (instance, KEY_SURRENDER,
				1);
		
		charlie = AppUtils.getIntProperty (instance, KEY_CHARLIE,
				0);
		
		money = AppUtils.getIntProperty (instance, KEY_MONEY,
				4);
	}
	
	/** Gets the version code written at the start of the saved settings. */
	public byte getTypeId () {
		// This value is written at the start of every saved record. Change it whenever the layout
		// written by save changes.
		return 79;
	}

	/** Writes the game settings to the settings record.
	 * @param output The stream to which the settings are written.
	 * @return Always true.
	 */
	public boolean save (DataOutputStream output) throws IOException {
		// The version byte is written first, but load does not read it, so the stream
		// handed to load must already be past it. The fields after it must stay in exactly
		// the order load reads them, or every later field is misread.
		output.writeByte (getTypeId ());
		output.writeBoolean (soundEnabled);
		output.writeBoolean (fastPlay);
		// writeByte keeps only the low 8 bits and readByte sign-extends, so each int setting must
		// stay within -128..127 to survive a save and reload. For example, 200 would come back as
		// -56.
		output.writeByte (handCount);
		output.writeByte (flashcards);
		output.writeByte (quizCount);
		output.writeByte (deckCount);
		output.writeBoolean (soft17);
		output.writeByte (doubling);
		output.writeBoolean (doubleAfterSplit);
		output.writeByte (maxSplits);
		output.writeByte (aceRule);
		output.writeBoolean (peek);
		output.writeByte (surrender);
		output.writeByte (charlie);
		output.writeByte (money);
		return true;
	}
	
	/** Reads the game settings from the settings record.
	 * @param input The stream from which the settings are read
	 */
	public void load (DataInputStream input) throws IOException {
		// This is the same field order as save, starting after the version byte. Adding a
		// setting means adding it at the same position in both methods and changing
		// getTypeId.
		soundEnabled = input.readBoolean ();
		fastPlay = input.readBoolean ();
		handCount = input.readByte ();
		flashcards = input.readByte ();
		quizCount = input.readByte ();
		deckCount = input.readByte ();
		soft17 = input.readBoolean ();
		doubling = input.readByte ();
		doubleAfterSplit = input.readBoolean ();
		maxSplits = input.readByte ();
		aceRule = input.readByte ();
		peek = input.readBoolean ();
		surrender = input.readByte ();
		charlie = input.readByte ();
		money = input.readByte ();
	}

	/** [MIDlet] Acquires the Display instance, shows the splash screen
	 * on first start, and otherwise relaunches the active screen.
	 * @throws javax.microedition.midlet.MIDletStateChangeException If the
	 * Display is null, the MIDlet transitions into the destroyed state.
	 */
	protected void startApp () throws MIDletStateChangeException {
	
		// Get the display, but ensure that it isn't null -- this
		// would indicate that the MIDlet is in an unusable state.
		display = Display.getDisplay (this);
		if (display == null) {
			throw new MIDletStateChangeException ("Unable to aquire display.");
		} 

		// Was the display previously active ? If so, go to the current screen. 
		Displayable current = display.getCurrent ();
		// No current screen means this is the first start, so the splash runs for 5000 ms. When
		// resuming, the previous screen is shown again.
		if (current == null) {			
			splash = new SplashCanvas (this, 5 * 1000);
			splash.showMainScreen ();
		} else {
			showScreen (current);
			// Redisplay the game screen if it was the active one
			if (current == gameScreen) {
				gameScreen.resume ();
			}
		}
	}

	/** [MIDlet] Saves the settings and dismisses the splash screen. */
	protected void pauseApp () {
		// Dismissing the splash on pause calls onSplashDone at once, so the splash timer cannot
		// fire while the MIDlet is paused.
		if (manager != null) {
			manager.rewriteAll ();
		}
		if (splash != null) {
			splash.dismissSplash ();
		}
	}

	/** Performs a cleanup of all resources before they are truly
	 * cleaned up by the MIDP.
	 * @param unconditional Not used. */
	protected void destroyApp (boolean unconditional) {
		// Settings are saved before manager is released below. A startup failure can leave it unset.
		if (manager != null) {
			manager.rewriteAll ();
		}
		
		appName = null;
		
		// Release other objects
		display = null;
		
		// Release on-screen messages
		splash = null;
		mainScreen = null;
		optionsScreen = null;
		manager = null;
		form = null;
		alertMessage = null;
		
		// Release the commands
		okCommand = null;
		backCommand = null;
		
		// Release the game screen
		gameScreen = null;
		
		System.gc ();
	}

	/** Shows a screen in the application's Display.
	 * @param switchTo The screen to display */
	public static void showScreen (Displayable switchTo) {
		display.setCurrent (switchTo);
	}
	
	/** Shows a warning, confirmation or error message, and returns to the previous screen.
	 * @param alert The alert to display. The alert can have an empty string for text
	 * @param returnScene The screen to return to */
	public static void showAlert (Alert alert, Displayable returnScene) {
		display.setCurrent (alert, returnScene);
	}
	
	/** Plays an alert sound, if sounds are enabled.
	 * @param alertType 0 = confirmation, 1 = warning, 2 = error, 3 = info */
	protected static void playAlertSound (int alertType) {
		if (!soundEnabled) {
			return;
		}
		
		switch (alertType) {
			case 0:
				AlertType.CONFIRMATION.playSound (display);
				break;
				
			case 1:
				AlertType.WARNING.playSound (display);
				break;
				
			case 2:
				AlertType.ERROR.playSound (display);
				break;
				
			case 3:
				AlertType.INFO.playSound (display);
				break;
		}
	}

	/** Sets an error message to be displayed at the next opportunity.
	 * @param title The title of the Alert form.
	 * @param explanation A brief string explaining the (potential) root cause of the error.
	 * @param severity A numeric code to be used for logging and debugging.
	 */
	protected static void setErrorMessage (String title, String explanation, int severity) {
		StringBuffer buff = new StringBuffer (64);
		// This produces "title\nexplanation [severity]". For example, ("Error", "IOException",
		// 100) gives "Error\nIOException [100]".
		buff.append (title).append ('\n').append (explanation).append (" [").append (severity).append (']');
		alertMessage = buff.toString ();
	}
	
	/** Displays an error to the user, returning to the main menu if it exists. */
	private static void showError (String message) {
		Alert alert = new Alert (LocaleStrings.getString (LocaleStrings.errorTitle), message, null, AlertType.ERROR);
		alert.setTimeout (Alert.FOREVER);
		if (mainScreen != null) {
			showAlert (alert, mainScreen);
			// The top menu item is removed after any error, so the main menu no longer offers it.
			mainScreen.removeTopItem ();
		} else {
			showScreen (alert);
		}
		
		// Clearing the message keeps onSplashDone from showing the same error twice.
		alertMessage = null;
	}	
	
	/** Allows a non-fatal error to be displayed to the user. Attempts to return 
	 * to the main menu, but the main menu may not be available yet due to the 
	 * cause of the error. 
	 * @param title The title of the Alert form.
	 * @param explanation A brief string explaining the (potential) root cause of the error.
	 * @param severity A numeric code to be used for logging and debugging.
	 */
	protected static void showErrorAndContinue (String title, String explanation, int severity) {
		setErrorMessage (title, explanation, severity);
		// This relies on setErrorMessage having just stored the combined text in alertMessage.
		showError (alertMessage);
	}
	
	/** Called by the splash screen when the timer has completed. */
	public static void onSplashDone () {
		splash = null;
		// An error stored during startup replaces the main menu. At that point mainScreen may be
		// null, and then the alert is shown with no screen to return to.
		if (!AppUtils.isEmpty (alertMessage)) {
			showError (alertMessage);
		} else {
			showMainMenu ();
		}
	}
	
	/** Displays the main menu of game commands. */
	public static void showMainMenu () {
		showScreen (mainScreen);
		System.gc ();
	}

	/** Displays the game screen. */
	protected static void showGameScreen () {
		gameScreen.resume ();
	}

	/** Starts a new game of the given type on the game screen.
	 * @param quizType The type of game to start.
	 */
	protected static void startGame (int quizType) {
		if (gameScreen != null) {
			gameScreen.startMode (quizType);
			// The top item is added only when a game was actually started.
			mainScreen.addTopItem ();
		}
	}
	
	/** Displays the "How To Play" form. */
	protected static void showHelp () {
		showForm (LocaleStrings.getString (LocaleStrings.infoTitle), LocaleStrings.getString (LocaleStrings.infoBody));
	}
	
	protected static void showOptions () {
		// A new form is built on every call, so it always reflects the current settings.
		// returnToMain releases it.
		optionsScreen = new SettingsForm (instance);
		showScreen (optionsScreen);
	}

	/** Shows the About screen */
	protected static void showAbout () {
		String title = LocaleStrings.getString (LocaleStrings.aboutTitle);
		StringBuffer buff = new StringBuffer (100);
		buff.append (appName).append ('\n');
		buff.append (LocaleStrings.getString (LocaleStrings.aboutVersionLabel)).append (AppUtils.getProperty (instance, "MIDlet-Version", "")).append ('\n');
		buff.append (AppUtils.getProperty (instance, "MIDlet-Vendor", ""));
		buff.append (LocaleStrings.getString (LocaleStrings.aboutFooter));
		showForm (title, buff.toString ());
		buff = null;
	}
			
	/** Quits the game. */
	protected static void quit () {
		// notifyDestroyed does not call destroyApp, so settings are saved explicitly before the
		// MIDlet ends.
		instance.destroyApp (false);
		instance.notifyDestroyed ();
	}
	
	/** Releases the options and info screens and returns to the main menu. */
	protected static void returnToMain () {
		optionsScreen = null;
		form = null;

		showMainMenu ();
	}

	/** Displays an informative form -- one that has a Back button to return
	 * to the Main screen.
	 * @param title The text for the top of the form.
	 * @param message The contents to display in the info form.
	 */
	protected static void showForm (String title, String message) {
		form = new Form (title);
		form.append (message);
		form.addCommand (backCommand);
		form.setCommandListener (instance);
		showScreen (form);
	}

	/** [CommandListener] Handles general commands such as Back. */
	public void commandAction (Command command, Displayable displayable) {
		// Back returns to the main screen of the application
		if (command == backCommand) {
			returnToMain ();
		}		
	}
}
