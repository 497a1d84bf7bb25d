import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.midlet.MIDlet;

/**
 * Holds the localized strings, read once from a resource file. Every index below is a position in
 * that file.
 */
public class LocaleStrings {

	// Indices to the strings arrays in the text resource
	
	private static short nextIndex = 0;

	/**
	 * Each index is the position of its entry in the locale file. Inserting a constant shifts
	 * every later entry, so the file must change to match.
	 */
	public static final short splashLine1 = nextIndex ++;
	public static final short splashLine2 = nextIndex ++;
	public static final short handFlashcardStatus = nextIndex ++;
	public static final short handStatus = nextIndex ++;
	public static final short betStatus = nextIndex ++;
	public static final short bankStatus = nextIndex ++;
	public static final short infoTitle = nextIndex ++;
	public static final short saveErrorMessage = nextIndex ++;
	public static final short aboutTitle = nextIndex ++;
	public static final short promotionText = nextIndex ++;
	public static final short publisherText = nextIndex ++;
	public static final short okLabel = nextIndex ++;
	public static final short backLabel = nextIndex ++;
	public static final short helpLabel = nextIndex ++;
	public static final short menuTitle = nextIndex ++;
	public static final short controlsHelp = nextIndex ++;
	public static final short keysHelp = nextIndex ++;
	public static final short scoreHeader = nextIndex ++;
	public static final short scoreSeparator = nextIndex ++;
	public static final short statsBlankFirst = nextIndex ++;
	public static final short statsBlankSecond = nextIndex ++;
	public static final short statsBlankThird = nextIndex ++;
	public static final short statsBlankFourth = nextIndex ++;
	public static final short cardNumberLabel = nextIndex ++;
	public static final short dealValueLabel = nextIndex ++;
	public static final short handNumberLabel = nextIndex ++;
	public static final short betFactorLabel = nextIndex ++;
	public static final short resultLabel = nextIndex ++;
	public static final short bankLabel = nextIndex ++;
	public static final short statsBlankLast = nextIndex ++;
	public static final short soundLabel = nextIndex ++;
	public static final short soundDefault = nextIndex ++;
	public static final short handSpeedLabel = nextIndex ++;
	public static final short handSpeedDefault = nextIndex ++;
	public static final short handCountLabel = nextIndex ++;
	public static final short handCountDefault = nextIndex ++;
	public static final short flashcardsLabel = nextIndex ++;
	public static final short flashcardsDefault = nextIndex ++;
	public static final short flashcardCountLabel = nextIndex ++;
	public static final short flashcardCountDefault = nextIndex ++;
	public static final short decksLabel = nextIndex ++;
	public static final short decksDefault = nextIndex ++;
	public static final short soft17Label = nextIndex ++;
	public static final short soft17Default = nextIndex ++;
	public static final short doubleDownLabel = nextIndex ++;
	public static final short doubleDownDefault = nextIndex ++;
	public static final short doubleAfterSplitLabel = nextIndex ++;
	public static final short doubleAfterSplitDefault = nextIndex ++;
	public static final short maxSplitsLabel = nextIndex ++;
	public static final short maxSplitsDefault = nextIndex ++;
	public static final short aceRulesLabel = nextIndex ++;
	public static final short aceRulesDefault = nextIndex ++;
	public static final short peekLabel = nextIndex ++;
	public static final short peekDefault = nextIndex ++;
	public static final short surrenderLabel = nextIndex ++;
	public static final short surrenderDefault = nextIndex ++;
	public static final short charlieLabel = nextIndex ++;
	public static final short charlieDefault = nextIndex ++;
	public static final short moneyLabel = nextIndex ++;
	public static final short moneyDefault = nextIndex ++;
	public static final short noviceStrategyLabel = nextIndex ++;
	public static final short displayBeforeValuationLabel = nextIndex ++;
	public static final short displayBeforeValuationDefault = nextIndex ++;
	public static final short noviceMultiplePhasesLabel = nextIndex ++;
	public static final short noviceMultiplePhasesDefault = nextIndex ++;
	public static final short pluckSizeLabel = nextIndex ++;
	public static final short pluckSizeDefault = nextIndex ++;
	public static final short quitConfirm = nextIndex ++;
	public static final short quitConfirmExtra = nextIndex ++;
	public static final short bankPrompt = nextIndex ++;
	public static final short upLabel = nextIndex ++;
	public static final short downLabel = nextIndex ++;
	public static final short countsLabel = nextIndex ++;
	public static final short countsDefault = nextIndex ++;
	public static final short sideBetLabel = nextIndex ++;
	public static final short sideBetDefault = nextIndex ++;
	public static final short sideBetPaysLabel = nextIndex ++;
	public static final short sideBetPaysDefault = nextIndex ++;
	public static final short sideBetMultiplePhasesLabel = nextIndex ++;
	public static final short sideBetMultiplePhasesDefault = nextIndex ++;
	public static final short expertModeLabel = nextIndex ++;
	public static final short displayBeforeActionLabel = nextIndex ++;
	public static final short displayBeforeActionDefault = nextIndex ++;
	public static final short expertMultiplePhasesLabel = nextIndex ++;
	public static final short expertMultiplePhasesDefault = nextIndex ++;
	public static final short expertEnabledValue = nextIndex ++;
	public static final short confirmSettingsLabel = nextIndex ++;
	public static final short settingsTitle = nextIndex ++;
	public static final short errorFormTitle = nextIndex ++;
	public static final short errorAlertTitle = nextIndex ++;
	public static final short aboutVersionLabel = nextIndex ++;
	public static final short aboutFooter = nextIndex ++;
	public static final short singleArgFormat = nextIndex ++;
	public static final short doubleArgFormat = nextIndex ++;
	public static final short rangeFormat = nextIndex ++;
	public static final short errorTitle = nextIndex ++;
	public static final short startupErrorTitle = nextIndex ++;
	public static final short infoBody = nextIndex ++;
	// The five answers, in the order of CHOICE_1 to CHOICE_5; saved as a byte, so below 128
	public static final short HIT_ANSWER = nextIndex ++;
	public static final short STAND_ANSWER = nextIndex ++;
	public static final short DOUBLE_ANSWER = nextIndex ++;
	public static final short SPLIT_ANSWER = nextIndex ++;
	public static final short SURRENDER_ANSWER = nextIndex ++;
	public static final short RESUME_LABEL = nextIndex ++;
	public static final short LESSON_ONE_LABEL = nextIndex ++;
	public static final short LESSON_TWO_LABEL = nextIndex ++;
	public static final short EXIT_LABEL = nextIndex ++;
	public static final short HAND_COUNT_OPTION_FIRST = nextIndex ++;
	public static final short HAND_COUNT_OPTION_SECOND = nextIndex ++;
	public static final short FLASHCARDS_OPTION_FIRST = nextIndex ++;
	public static final short FLASHCARDS_OPTION_SECOND = nextIndex ++;
	public static final short FLASHCARDS_OPTION_THIRD = nextIndex ++;
	public static final short HIT_OPTION = nextIndex ++;
	public static final short STAND_OPTION = nextIndex ++;
	public static final short NONE_OPTION = nextIndex ++;
	public static final short DOUBLING_OPTION_SECOND = nextIndex ++;
	public static final short DOUBLING_OPTION_THIRD = nextIndex ++;
	public static final short DOUBLING_OPTION_FOURTH = nextIndex ++;
	public static final short DOUBLING_OPTION_FIFTH = nextIndex ++;
	public static final short ACE_RULE_OPTION_SECOND = nextIndex ++;
	public static final short ACE_RULE_OPTION_THIRD = nextIndex ++;
	public static final short SURRENDER_OPTION_SECOND = nextIndex ++;
	public static final short SURRENDER_OPTION_THIRD = nextIndex ++;
	public static final short CHARLIE_OPTION_SECOND = nextIndex ++;
	public static final short CHARLIE_OPTION_THIRD = nextIndex ++;
	public static final short CHARLIE_OPTION_FOURTH = nextIndex ++;
	public static final short DEFAULTS_LABEL = nextIndex ++;
	public static final short DEFAULTS_MESSAGE = nextIndex ++;
	public static final short MENU = nextIndex ++;
	public static final short NEXT = nextIndex ++;
	public static final short CHOICE_1 = nextIndex ++;
	public static final short CHOICE_2 = nextIndex ++;
	public static final short CHOICE_3 = nextIndex ++;
	public static final short CHOICE_4 = nextIndex ++;
	public static final short CHOICE_5 = nextIndex ++;
	public static final short ENTER_TOTAL = nextIndex ++;
	public static final short SUBMIT = nextIndex ++;
	public static final short DECIMAL_POINT = nextIndex ++;
	public static final short PERCENT = nextIndex ++;
	public static final short TOTAL_PREFIX = nextIndex ++;
	public static final short PLAYER_CARDS = nextIndex ++;
	public static final short DEALER_CARD = nextIndex ++;
	public static final short ROUND_OF = nextIndex ++;
	public static final short CORRECT = nextIndex ++;
	public static final short WRONG = nextIndex ++;
	public static final short SCORE = nextIndex ++;
	public static final short TOTAL_IS = nextIndex ++;
	
	/**
	 * Exactly this many entries are read. If the file has fewer, the remaining entries come back
	 * as empty strings at end of file.
	 */
	private static final short stringCount = nextIndex;
	
	/** Array to hold strings read from the locale file */	
	private static String[] strings = null;

	private LocaleStrings() { }
	
	/** Loads a locale's string file. If there is an error reading the
	 * locale file, then an IOException will be thrown. 
	 * @param midlet An instance of the MIDlet, provided so that the
	 * getResourceAsStream () method can be called.
	 * @param localePath The name of the locale file
	 */
	protected static void loadLocale (MIDlet midlet, String localePath) throws IOException {
		// An empty path loads nothing and leaves strings null, so every lookup then returns the
		// "STRING #n" placeholder.
		if (AppUtils.isEmpty (localePath)) {
			return;
		}
		
		InputStream localeSource = midlet.getClass ().getResourceAsStream (localePath);
		if (localeSource == null) {
			throw new IOException ("Error finding LOCale file.");
		} else {
			// The locale file is read as UTF-8, whatever the platform's default encoding.
			InputStreamReader reader = new InputStreamReader (localeSource, "UTF-8");
			strings = new String [stringCount];
			for (int loop = 0; loop < stringCount; loop++) {
				strings[loop] = readLocaleEntry (reader);
			}
			reader.close ();
		}
		
		localeSource = null;
	}

	/** Parses one entry from the locale file. An entry is either a single
	 * non-blank line, or the lines between a line starting with '+' and the
	 * next line starting with '+'. Lines starting with "//" are skipped and
	 * '^' characters stand for newlines. */
	private static String readLocaleEntry (InputStreamReader reader) throws IOException {
		int ch;
		int pos;
		int last;
		boolean quoted;
		boolean continuing;
		boolean conditional;
		boolean startsWithPlus;
		String str;
		StringBuffer result = new StringBuffer (80);
		// One physical line, of any length.
		StringBuffer line = new StringBuffer (80);
		
		continuing = false;
		conditional = false;
		for (;;) {
			// Read one line from the file; the end of the file ends the entry
			line.setLength (0);
			while (true) {
				 ch = reader.read ();
				 if (ch == '\n') {
					 break;
				 } else if (ch == -1) {
					 // A last line with no newline is parsed like any other. After it, the end of
					 // the file returns whatever has been gathered, so every later entry comes back
					 // empty.
					 if (line.length () > 0) {
						 break;
					 }
					 return result.toString ();
				 } else if (ch != '\r') {
					 line.append ((char) ch);
				 }
			}
	
			str = line.toString ().trim ();
			
			pos = str.length ();
			// "//" anywhere in a line, even inside quotes, cuts off the rest of that line.
			last = str.indexOf ("//");
			if (last == 0) {
				continue; // Ignore the "//..." comment
			} else if (last > 0) {
				str = str.substring (0, last).trim ();
				pos = str.length ();
			}
			
			// Trimming has already happened, so quotes are what keep leading or trailing spaces.
			// For example, the line " a " in quotes yields " a ".
			quoted = (pos > 0 && str.charAt (0) == '"' && str.charAt (pos - 1) == '"');
			if (quoted) {
				str = str.substring (1, pos - 1);
				pos -= 2;
			}
			
			// Replace the special '^' characters by newline characters
			str = str.replace ('^', '\n');
			
			startsWithPlus = str.startsWith ("+");
			
			if (continuing) {
				// A line starting with '+' closes a multi-line entry
				continuing = !startsWithPlus;
				if (continuing) {
					if (pos == 0) {
						result.append ("\n\n"); // Blank line refers to double-spaced line
						conditional = false;
					} else {
						// Consecutive lines are joined with one space, unless the previous text
						// ended in a newline such as a '^' or a blank line.
						if (conditional) {
							result.append (' ');
						}
						result.append (str);
						
						// No space is needed after a line that ends with a '\n'
						conditional = (result.charAt (result.length () - 1) != '\n');
					}
					continue;
				}
			} else {
				// A line starting with '+' opens a multi-line entry,
				// and blank lines before an entry are skipped
				continuing = startsWithPlus;
				// The opening '+' line's text is also discarded.
				if (continuing || pos == 0) {
					continue;
				}
				result.append (str);
			}
			
			return result.toString ();
		}
	}

	/** Shared argument array used by the numeric getString overloads. */
	protected static String[] formatArgs = new String [4];
	
	/** Returns the value of an entry from the locale's string set */
	public static String getString (int resource) {
		// An index outside the table, or a table that was never loaded, gives "STRING #n" instead
		// of throwing.
		if (strings == null || resource < 0 || resource >= stringCount) {
			return "STRING #" + resource;
		}

		return strings[resource];
	}

	/**
	* Returns a locale string, inserting the specified arguments. A marker %x,
	* where x is a digit between 0 and 9, is replaced by an element of the
	* array: 1 is the 1st element and 0 the 10th. Markers for missing elements
	* are kept as they are, and a double percent sign (%%) gives a single one.
	*/
	public static String getFormattedString (int resourceId, String[] args) {
		if (strings == null || args == null || resourceId < 0 || resourceId >= stringCount) {
			return "STRING #" + resourceId;
		}

		int start;
		int argIndex;
		char code;
		String pattern = strings[resourceId];
		StringBuffer result = new StringBuffer (80);
		// A '%' as the very last character has nothing after it and is copied literally.
		int last = pattern.length () - 1;
		
		// The step of 2 skips the '%' and the code character that was just handled. A negative pos
		// ends the loop.
		for (int pos = 0; pos >= 0; pos += 2) {
			start = pos;
			pos = pattern.indexOf ('%', start);
			
			// There must be a character after a '%'
			if (pos < 0 || pos >= last) {
				result.append (pattern.substring (start));
				break;
			}
			
			result.append (pattern.substring (start, pos));
			code = pattern.charAt (pos + 1);
			
			// Double percents result in one item 
			if (code == '%') {
				result.append ('%');
				
			// %[0-9] are replaced by the elements in the args array
			} else if (Character.isDigit (code)) {
				argIndex = Character.digit (code, 10);
				
				// %0 will retrieve the 10th item
				if (argIndex == 0) {
					argIndex = 10;
				}
				argIndex--;
				
				// Keep the marker if it is past the end of the args array
				if (argIndex >= 0 && argIndex < args.length) {
					// For example, "%1 of %2" with args {"3","5"} gives "3 of 5". A null element
					// is appended as "null".
					result.append (args[argIndex]);
				} else {
					result.append ('%');
					result.append (code);
				}

			// % followed by anything else results in the character(s) actually appearing in the resulting string
			} else {
				result.append ('%');
				result.append (code);
			}
		}

		return result.toString ();
	}
	
	/** @see getFormattedString: Localized string formatting for one number (%1) */
	public static String getString (int resourceId, int arg1) {
		// formatArgs is shared and only partly overwritten, so a marker beyond the arguments given
		// here picks up values left over from an earlier call.
		formatArgs [0] = String.valueOf (arg1);
		return getFormattedString (resourceId, formatArgs);		
	}
	
	/** getFormattedString: Localized string formatting for two numbers (%1 then %2) */
	public static String getString (int resourceId, int arg1, int arg2) {
		formatArgs [0] = String.valueOf (arg1);
		formatArgs [1] = String.valueOf (arg2);
		return getFormattedString (resourceId, formatArgs);		
	}

	/** getFormattedString: Localized string formatting for two numbers and a string (%1, %2, %3) */
	public static String getString (int resourceId, int arg1, int arg2, String arg3) {
		formatArgs [0] = String.valueOf (arg1);
		formatArgs [1] = String.valueOf (arg2);
		formatArgs [2] = arg3;
		return getFormattedString (resourceId, formatArgs);		
	}
}
