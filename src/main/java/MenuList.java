/*
 * An implicit list that serves as the main menu and routes each chosen entry to the midlet by
 * comparing the selected entry's text with labels loaded from LocaleStrings in the constructor.
 * The constructor stores the midlet and labels in static fields, appends six entries, and
 * registers an exit command and the midlet's shared OK command with itself as listener. addTopItem
 * and removeTopItem put a resume entry at index 0 or take it away, guarded by a static flag so
 * repeated calls do not add or delete twice. OK re-enters commandAction as a select, so both paths
 * share one dispatch.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener {
    /**
     * Static, like the labels below, so every instance shares them and a later constructor call
     * replaces them.
     */
    private static BlackjackTutorMIDlet game;
    /**
     * Records whether index 0 currently holds the resume entry, so removeTopItem deletes row 0
     * only when it is that entry.
     */
    private static boolean topItemShown;
    private static Command exitCommand;
    private static String resumeLabel;
    private static String lessonOneLabel;
    private static String lessonTwoLabel;
    private static String helpLabel;
    private static String optionsLabel;
    private static String aboutLabel;
    private static String exitLabel;

    public MenuList(String title, BlackjackTutorMIDlet midlet) {
        // In an IMPLICIT list, choosing an entry delivers List.SELECT_COMMAND to the listener,
        // which commandAction handles.
        super(title, Choice.IMPLICIT);
        game = midlet;
        resumeLabel = LocaleStrings.getString(LocaleStrings.RESUME_LABEL);
        lessonOneLabel = LocaleStrings.getString(LocaleStrings.LESSON_ONE_LABEL);
        lessonTwoLabel = LocaleStrings.getString(LocaleStrings.LESSON_TWO_LABEL);
        helpLabel = LocaleStrings.getString(LocaleStrings.helpLabel);
        optionsLabel = LocaleStrings.getString(LocaleStrings.settingsTitle);
        aboutLabel = LocaleStrings.getString(LocaleStrings.aboutTitle);
        exitLabel = LocaleStrings.getString(LocaleStrings.EXIT_LABEL);

        // Menu entries are added in a fixed order. Dispatch does not rely on that order, because
        // it matches labels.
        append(lessonOneLabel, null);
        append(lessonTwoLabel, null);
        append(helpLabel, null);
        append(optionsLabel, null);
        append(aboutLabel, null);
        append(exitLabel, null);

        // Uses the same label as the exit entry; both routes end in game.quit().
        exitCommand = new Command(exitLabel, Command.EXIT, 1);
        addCommand(exitCommand);
        addCommand(BlackjackTutorMIDlet.okCommand);
        setCommandListener(this);
    }

    // Puts the resume entry at the top of the menu, once.
    protected void addTopItem() {
        if (!topItemShown) {
            // Inserting at 0 shifts every other entry down by one, which is harmless because
            // dispatch goes by text rather than position.
            insert(0, resumeLabel, null);
            topItemShown = true;
        }
    }
    protected void removeTopItem() { if (topItemShown) { delete(0); topItemShown = false; } }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == List.SELECT_COMMAND) {
            String item = getString(getSelectedIndex());
            // If two labels had the same text, the earlier branch would win; for example a resume
            // label equal to the help label would always resume.
            if (item.equals(resumeLabel))
                game.showGameScreen();
            else if (item.equals(lessonOneLabel))
                game.startGame(0);
            else if (item.equals(lessonTwoLabel))
                game.startGame(1);
            else if (item.equals(helpLabel))
                game.showHelp();
            else if (item.equals(optionsLabel))
                game.showOptions();
            else if (item.equals(aboutLabel))
                game.showAbout();
            else if (item.equals(exitLabel))
                game.quit();
        } else if (cmd == exitCommand) {
            game.quit();
        } else if (cmd == BlackjackTutorMIDlet.okCommand) {
            // Forwarded as a select with the same displayable, so OK acts on the highlighted
            // entry.
            commandAction(List.SELECT_COMMAND, disp);
        }
    }

}
