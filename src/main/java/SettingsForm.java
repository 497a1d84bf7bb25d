/*
 * A settings form that mirrors a group of static fields on BlackjackTutorMIDlet in toggles, choice
 * groups and gauges, and writes each user change straight back into those fields. The constructor
 * builds every widget from the current field values; itemStateChanged copies the single changed
 * item back, raising the deck and money gauges to at least 1 through clampGauge. The defaults
 * command shows a confirmation alert and starts a worker thread whose run asks the midlet to
 * readConfig and then repaints every widget from the fields. Back hands control to the midlet and
 * clears the static references, after which run returns at once.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class SettingsForm extends Form implements ItemStateListener, CommandListener, Runnable {

    /**
     * Also acts as the marker that Back has run: the back branch and run both test it for null.
     */
    private static BlackjackTutorMIDlet game;
    /**
     * Each single-entry MULTIPLE group works as a checkbox, where index 0 selected means on.
     */
    private static ChoiceGroup soundToggle;
    private static ChoiceGroup fastPlayToggle;
    private static ChoiceGroup handCountChoice;
    private static ChoiceGroup flashcardsChoice;
    private static Gauge quizCountGauge;
    private static Gauge deckCountGauge;
    private static ChoiceGroup soft17Choice;
    private static ChoiceGroup doublingChoice;
    private static ChoiceGroup doubleAfterSplitToggle;
    private static Gauge maxSplitsGauge;
    private static ChoiceGroup aceRuleChoice;
    private static ChoiceGroup peekToggle;
    private static ChoiceGroup surrenderChoice;
    private static ChoiceGroup charlieChoice;
    private static Gauge moneyGauge;
    private static Command defaultsCommand;
    private static Alert alert;

    public SettingsForm(BlackjackTutorMIDlet midlet) {
        super(LocaleStrings.getString(LocaleStrings.settingsTitle));
        game = midlet;
        // In MIDP, itemStateChanged fires only for user changes, so the setSelectedIndex and
        // setValue calls below do not write back into the midlet.
        setItemStateListener(this);
        
        String[] soundLabels = {LocaleStrings.getString(LocaleStrings.soundLabel)};
        soundToggle = new ChoiceGroup(null, Choice.MULTIPLE, soundLabels, null);
        soundToggle.setSelectedIndex(0, BlackjackTutorMIDlet.soundEnabled);
        append(soundToggle);

        String[] fastPlayLabels = {LocaleStrings.getString(LocaleStrings.handSpeedLabel)};
        fastPlayToggle = new ChoiceGroup(null, Choice.MULTIPLE, fastPlayLabels, null);
        fastPlayToggle.setSelectedIndex(0, BlackjackTutorMIDlet.fastPlay);
        append(fastPlayToggle);

        String[] handCountLabels = {LocaleStrings.getString(LocaleStrings.HAND_COUNT_OPTION_FIRST), LocaleStrings.getString(LocaleStrings.HAND_COUNT_OPTION_SECOND)};
        handCountChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.handCountLabel), Choice.EXCLUSIVE, handCountLabels, null);
        // The stored index must be in range for the group: 0 to 1 for the hand count, 0 to 2 for flashcards.
        handCountChoice.setSelectedIndex(BlackjackTutorMIDlet.handCount, true);
        append(handCountChoice);

        String[] flashcardsLabels = {LocaleStrings.getString(LocaleStrings.FLASHCARDS_OPTION_FIRST), LocaleStrings.getString(LocaleStrings.FLASHCARDS_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.FLASHCARDS_OPTION_THIRD)};
        flashcardsChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.flashcardsLabel), Choice.EXCLUSIVE, flashcardsLabels, null);
        flashcardsChoice.setSelectedIndex(BlackjackTutorMIDlet.flashcards, true);
        append(flashcardsChoice);

        // The quiz count runs from 0 to 20. The starting value comes from the midlet.
        quizCountGauge = new Gauge(LocaleStrings.getString(LocaleStrings.flashcardCountLabel), true, 20, BlackjackTutorMIDlet.quizCount);
        append(quizCountGauge);

        // Decks have a maximum of 8. Values below 1 are raised by clampGauge when the user moves
        // the gauge.
        deckCountGauge = new Gauge(LocaleStrings.getString(LocaleStrings.decksLabel), true, 8, BlackjackTutorMIDlet.deckCount);
        append(deckCountGauge);

        String[] soft17Labels = {LocaleStrings.getString(LocaleStrings.HIT_OPTION), LocaleStrings.getString(LocaleStrings.STAND_OPTION)};
        soft17Choice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.soft17Label), Choice.EXCLUSIVE, soft17Labels, null);
        // Index 0 is the hit entry, so true maps to 0 and false to 1.
        soft17Choice.setSelectedIndex(BlackjackTutorMIDlet.soft17 ? 0 : 1, true);
        append(soft17Choice);

        // The stored value is the position in this array, with 0 the none entry, so reordering any
        // label array changes what the saved indexes mean.
        String[] doublingLabels = {LocaleStrings.getString(LocaleStrings.NONE_OPTION), LocaleStrings.getString(LocaleStrings.DOUBLING_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.DOUBLING_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.DOUBLING_OPTION_FOURTH), LocaleStrings.getString(LocaleStrings.DOUBLING_OPTION_FIFTH)};
        doublingChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.doubleDownLabel), Choice.EXCLUSIVE, doublingLabels, null);
        // Doubling index must lie in 0 to 4.
        doublingChoice.setSelectedIndex(BlackjackTutorMIDlet.doubling, true);
        append(doublingChoice);

        String[] doubleAfterSplitLabels = {LocaleStrings.getString(LocaleStrings.doubleAfterSplitLabel)};
        doubleAfterSplitToggle = new ChoiceGroup(null, Choice.MULTIPLE, doubleAfterSplitLabels, null);
        doubleAfterSplitToggle.setSelectedIndex(0, BlackjackTutorMIDlet.doubleAfterSplit);
        append(doubleAfterSplitToggle);

        // Max splits runs from 0 to 4.
        maxSplitsGauge = new Gauge(LocaleStrings.getString(LocaleStrings.maxSplitsLabel), true, 4, BlackjackTutorMIDlet.maxSplits);
        append(maxSplitsGauge);

        // Entries 0 and 3 reuse the hit and double-down strings also used by the soft 17 group and
        // the doubling group's title.
        String[] aceRuleLabels = {LocaleStrings.getString(LocaleStrings.HIT_OPTION), LocaleStrings.getString(LocaleStrings.ACE_RULE_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.ACE_RULE_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.doubleDownLabel)};
        aceRuleChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.aceRulesLabel), Choice.EXCLUSIVE, aceRuleLabels, null);
        // Ace rule index must lie in 0 to 3.
        aceRuleChoice.setSelectedIndex(BlackjackTutorMIDlet.aceRule, true);
        append(aceRuleChoice);

        String[] peekLabels = {LocaleStrings.getString(LocaleStrings.peekLabel)};
        peekToggle = new ChoiceGroup(null, Choice.MULTIPLE, peekLabels, null);
        peekToggle.setSelectedIndex(0, BlackjackTutorMIDlet.peek);
        append(peekToggle);

        // Surrender index must lie in 0 to 2.
        String[] surrenderLabels = {LocaleStrings.getString(LocaleStrings.NONE_OPTION), LocaleStrings.getString(LocaleStrings.SURRENDER_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.SURRENDER_OPTION_THIRD)};
        surrenderChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.surrenderLabel), Choice.EXCLUSIVE, surrenderLabels, null);
        surrenderChoice.setSelectedIndex(BlackjackTutorMIDlet.surrender, true);
        append(surrenderChoice);

        String[] charlieLabels = {LocaleStrings.getString(LocaleStrings.NONE_OPTION), LocaleStrings.getString(LocaleStrings.CHARLIE_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.CHARLIE_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.CHARLIE_OPTION_FOURTH)};
        charlieChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.charlieLabel), Choice.EXCLUSIVE, charlieLabels, null);
        // Charlie index must lie in 0 to 3.
        charlieChoice.setSelectedIndex(BlackjackTutorMIDlet.charlie, true);
        append(charlieChoice);

        // Money has a maximum of 6 and is kept at 1 or more by clampGauge.
        moneyGauge = new Gauge(LocaleStrings.getString(LocaleStrings.moneyLabel), true, 6, BlackjackTutorMIDlet.money);
        append(moneyGauge);

        defaultsCommand = new Command(LocaleStrings.getString(LocaleStrings.DEFAULTS_LABEL), Command.SCREEN, 4);
        // Both commands are matched by identity in commandAction, so the shared backCommand object
        // must be the one the midlet compares against too.
        addCommand(BlackjackTutorMIDlet.backCommand);
        addCommand(defaultsCommand);
        setCommandListener(this);
    }

    public void itemStateChanged(Item item) {
        // Each branch compares by reference and writes just one field; for example, picking the
        // third flashcards entry stores 2 in BlackjackTutorMIDlet.flashcards.
        if (item == soundToggle) {
            BlackjackTutorMIDlet.soundEnabled = soundToggle.isSelected(0);
        } else if (item == fastPlayToggle) {
            BlackjackTutorMIDlet.fastPlay = fastPlayToggle.isSelected(0);
        } else if (item == handCountChoice) {
            BlackjackTutorMIDlet.handCount = handCountChoice.getSelectedIndex();
        } else if (item == flashcardsChoice) {
            BlackjackTutorMIDlet.flashcards = flashcardsChoice.getSelectedIndex();
        } else if (item == quizCountGauge) {
            // Stored as is, so a quiz count of 0 is kept.
            BlackjackTutorMIDlet.quizCount = quizCountGauge.getValue();
        } else if (item == deckCountGauge) {
            // Decks go through clampGauge, so a user-chosen 0 is stored as 1 and the gauge moves
            // to 1.
            BlackjackTutorMIDlet.deckCount = clampGauge(deckCountGauge);
        } else if (item == soft17Choice) {
            // True when the first entry, the hit option, is selected.
            BlackjackTutorMIDlet.soft17 = soft17Choice.isSelected(0);
        } else if (item == doublingChoice) {
            BlackjackTutorMIDlet.doubling = doublingChoice.getSelectedIndex();
        } else if (item == doubleAfterSplitToggle) {
            BlackjackTutorMIDlet.doubleAfterSplit = doubleAfterSplitToggle.isSelected(0);
        } else if (item == maxSplitsGauge) {
            // Unlike decks and money, max splits is not clamped and may be stored as 0.
            BlackjackTutorMIDlet.maxSplits = maxSplitsGauge.getValue();
        } else if (item == aceRuleChoice) {
            BlackjackTutorMIDlet.aceRule = aceRuleChoice.getSelectedIndex();
        } else if (item == peekToggle) {
            BlackjackTutorMIDlet.peek = peekToggle.isSelected(0);
        } else if (item == surrenderChoice) {
            BlackjackTutorMIDlet.surrender = surrenderChoice.getSelectedIndex();
        } else if (item == charlieChoice) {
            BlackjackTutorMIDlet.charlie = charlieChoice.getSelectedIndex();
        } else if (item == moneyGauge) {
            // Money is clamped the same way as decks, so it is never stored as 0.
            BlackjackTutorMIDlet.money = clampGauge(moneyGauge);
        }
    }

    // Synchronized with run, so Back cannot release the widgets while the worker refreshes them.
    public synchronized void commandAction(Command cmd, Displayable disp) {
        // defaultsCommand becomes null after Back, so the defaults branch cannot match once the
        // form is released.
        if (cmd == BlackjackTutorMIDlet.backCommand) {
            // The null check keeps returnToMain from running again if back is pressed a second
            // time.
            if (game != null) {
                game.returnToMain();
                game = null;
            }
            // With the widgets gone, this form cannot be refreshed again; run stops at its game
            // check instead of touching them.
            soundToggle = null;
            fastPlayToggle = null;
            handCountChoice = null;
            flashcardsChoice = null;
            quizCountGauge = null;
            deckCountGauge = null;
            soft17Choice = null;
            doublingChoice = null;
            doubleAfterSplitToggle = null;
            maxSplitsGauge = null;
            aceRuleChoice = null;
            peekToggle = null;
            surrenderChoice = null;
            charlieChoice = null;
            moneyGauge = null;
            defaultsCommand = null;
            alert = null;
        } else if (cmd == defaultsCommand) {
            // The alert is created before the thread starts, and the thread waits on this form's
            // lock until commandAction returns, so run always finds alert set.
            showAlert(defaultsCommand, LocaleStrings.DEFAULTS_MESSAGE);
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    // Lets the midlet update its settings, then shows the resulting values and keeps the alert open.
    public synchronized void run() {
        // Back may have released the form before this thread started.
        if (game == null) {
            return;
        }
        // readConfig runs first so every widget below shows the values it leaves in the midlet's
        // fields.
        game.readConfig();
        soundToggle.setSelectedIndex(0, BlackjackTutorMIDlet.soundEnabled);
        fastPlayToggle.setSelectedIndex(0, BlackjackTutorMIDlet.fastPlay);
        handCountChoice.setSelectedIndex(BlackjackTutorMIDlet.handCount, true);
        flashcardsChoice.setSelectedIndex(BlackjackTutorMIDlet.flashcards, true);
        quizCountGauge.setValue(BlackjackTutorMIDlet.quizCount);
        // The refresh writes decks and money without clamping, so the gauges show whatever the
        // midlet set.
        deckCountGauge.setValue(BlackjackTutorMIDlet.deckCount);
        // The same mapping as in the constructor is used: hit is index 0.
        soft17Choice.setSelectedIndex(BlackjackTutorMIDlet.soft17 ? 0 : 1, true);
        doublingChoice.setSelectedIndex(BlackjackTutorMIDlet.doubling, true);
        doubleAfterSplitToggle.setSelectedIndex(0, BlackjackTutorMIDlet.doubleAfterSplit);
        maxSplitsGauge.setValue(BlackjackTutorMIDlet.maxSplits);
        aceRuleChoice.setSelectedIndex(BlackjackTutorMIDlet.aceRule, true);
        peekToggle.setSelectedIndex(0, BlackjackTutorMIDlet.peek);
        surrenderChoice.setSelectedIndex(BlackjackTutorMIDlet.surrender, true);
        charlieChoice.setSelectedIndex(BlackjackTutorMIDlet.charlie, true);
        moneyGauge.setValue(BlackjackTutorMIDlet.money);
        // Replaces the 60 second timeout set in showAlert, so the alert stays until dismissed.
        alert.setTimeout(Alert.FOREVER);
    }

    private static void showAlert(Command cmd, short messageKey) {
        // The alert title is the command's own label and the body is looked up from the message
        // key.
        alert = new Alert(cmd.getLabel(), LocaleStrings.getString(messageKey), null, AlertType.CONFIRMATION);
        alert.setTimeout(60000);
        game.showScreen(alert);
    }

    // Returns the gauge value, raising it to at least 1.
    private static int clampGauge(Gauge g) {
        // Example: a gauge at 0 is set to 1 and 1 is returned; a gauge at 3 returns 3 unchanged.
        // The upper bound is left to the gauge's maximum.
        int value = g.getValue();
        if (value < 1) {
            value = 1;
            g.setValue(value);
        }
        return value;
    }
}
