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

/**
 * The form edits the midlet's static settings in place. Each change is written back as soon as the
 * item changes, not when the form closes.
 */
public class SettingsForm extends Form implements ItemStateListener, CommandListener, Runnable {

    /**
     * Widgets and the midlet reference are static, so only one settings form can be in use at a
     * time.
     */
    private static BlackjackTutorMIDlet game;
    private static ChoiceGroup soundToggle;
    private static ChoiceGroup musicToggle;
    private static ChoiceGroup speedChoice;
    private static ChoiceGroup themeChoice;
    private static Gauge volumeGauge;
    private static Gauge delayGauge;
    private static ChoiceGroup hintsToggle;
    private static ChoiceGroup deckChoice;
    private static ChoiceGroup autoPlayToggle;
    private static Gauge betGauge;
    private static ChoiceGroup difficultyChoice;
    private static ChoiceGroup fastDealToggle;
    private static ChoiceGroup animationChoice;
    private static ChoiceGroup tableChoice;
    private static Gauge playersGauge;
    private static Command startCommand;
    private static Alert alert;

    public SettingsForm(BlackjackTutorMIDlet midlet) {
        super(LocaleStrings.getString(LocaleStrings.settingsTitle));
        game = midlet;
        setItemStateListener(this);
        
        String[] soundLabels = {LocaleStrings.getString(LocaleStrings.soundLabel)};
        soundToggle = new ChoiceGroup(null, Choice.MULTIPLE, soundLabels, null);
        // For a MULTIPLE group with one entry, index 0 being selected means the option is on.
        soundToggle.setSelectedIndex(0, BlackjackTutorMIDlet.soundEnabled);
        append(soundToggle);

        String[] musicLabels = {LocaleStrings.getString(LocaleStrings.handSpeedLabel)};
        musicToggle = new ChoiceGroup(null, Choice.MULTIPLE, musicLabels, null);
        musicToggle.setSelectedIndex(0, BlackjackTutorMIDlet.fastPlay);
        append(musicToggle);

        String[] speedLabels = {LocaleStrings.getString(LocaleStrings.SPEED_OPTION_FIRST), LocaleStrings.getString(LocaleStrings.SPEED_OPTION_SECOND)};
        speedChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.handCountLabel), Choice.EXCLUSIVE, speedLabels, null);
        // The stored index must be in range for the group: 0 to 1 for the hand count, 0 to 2 for flashcards.
        speedChoice.setSelectedIndex(BlackjackTutorMIDlet.handCount, true);
        append(speedChoice);

        String[] themeLabels = {LocaleStrings.getString(LocaleStrings.THEME_OPTION_FIRST), LocaleStrings.getString(LocaleStrings.THEME_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.THEME_OPTION_THIRD)};
        themeChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.flashcardsLabel), Choice.EXCLUSIVE, themeLabels, null);
        themeChoice.setSelectedIndex(BlackjackTutorMIDlet.flashcards, true);
        append(themeChoice);

        // The quiz count runs from 0 to 20. The starting value comes from the midlet.
        volumeGauge = new Gauge(LocaleStrings.getString(LocaleStrings.flashcardCountLabel), true, 20, BlackjackTutorMIDlet.quizCount);
        append(volumeGauge);

        // Decks have a maximum of 8. Values below 1 are raised by clampGauge when the user moves
        // the gauge.
        delayGauge = new Gauge(LocaleStrings.getString(LocaleStrings.decksLabel), true, 8, BlackjackTutorMIDlet.deckCount);
        append(delayGauge);

        String[] hintLabels = {LocaleStrings.getString(LocaleStrings.ENABLED_OPTION), LocaleStrings.getString(LocaleStrings.DISABLED_OPTION)};
        hintsToggle = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.soft17Label), Choice.EXCLUSIVE, hintLabels, null);
        // Index 0 is the enabled entry, so true maps to 0 and false to 1.
        hintsToggle.setSelectedIndex(BlackjackTutorMIDlet.soft17 ? 0 : 1, true);
        append(hintsToggle);

        String[] deckLabels = {LocaleStrings.getString(LocaleStrings.SHARED_FIRST_OPTION), LocaleStrings.getString(LocaleStrings.DECK_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.DECK_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.DECK_OPTION_FOURTH), LocaleStrings.getString(LocaleStrings.DECK_OPTION_FIFTH)};
        deckChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.doubleDownLabel), Choice.EXCLUSIVE, deckLabels, null);
        // Doubling index must lie in 0 to 4.
        deckChoice.setSelectedIndex(BlackjackTutorMIDlet.doubling, true);
        append(deckChoice);

        String[] autoplayLabels = {LocaleStrings.getString(LocaleStrings.doubleAfterSplitLabel)};
        autoPlayToggle = new ChoiceGroup(null, Choice.MULTIPLE, autoplayLabels, null);
        autoPlayToggle.setSelectedIndex(0, BlackjackTutorMIDlet.doubleAfterSplit);
        append(autoPlayToggle);

        // Max splits runs from 0 to 4.
        betGauge = new Gauge(LocaleStrings.getString(LocaleStrings.maxSplitsLabel), true, 4, BlackjackTutorMIDlet.maxSplits);
        append(betGauge);

        String[] diffLabels = {LocaleStrings.getString(LocaleStrings.ENABLED_OPTION), LocaleStrings.getString(LocaleStrings.DIFFICULTY_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.DIFFICULTY_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.doubleDownLabel)};
        difficultyChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.aceRulesLabel), Choice.EXCLUSIVE, diffLabels, null);
        // Ace rule index must lie in 0 to 3.
        difficultyChoice.setSelectedIndex(BlackjackTutorMIDlet.aceRule, true);
        append(difficultyChoice);

        String[] fastdealLabels = {LocaleStrings.getString(LocaleStrings.peekLabel)};
        fastDealToggle = new ChoiceGroup(null, Choice.MULTIPLE, fastdealLabels, null);
        fastDealToggle.setSelectedIndex(0, BlackjackTutorMIDlet.peek);
        append(fastDealToggle);

        String[] anim2Labels = {LocaleStrings.getString(LocaleStrings.SHARED_FIRST_OPTION), LocaleStrings.getString(LocaleStrings.ANIMATION_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.ANIMATION_OPTION_THIRD)};
        animationChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.surrenderLabel), Choice.EXCLUSIVE, anim2Labels, null);
        animationChoice.setSelectedIndex(BlackjackTutorMIDlet.surrender, true);
        append(animationChoice);

        String[] tableLabels = {LocaleStrings.getString(LocaleStrings.SHARED_FIRST_OPTION), LocaleStrings.getString(LocaleStrings.TABLE_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.TABLE_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.TABLE_OPTION_FOURTH)};
        tableChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.charlieLabel), Choice.EXCLUSIVE, tableLabels, null);
        // Charlie index must lie in 0 to 3.
        tableChoice.setSelectedIndex(BlackjackTutorMIDlet.charlie, true);
        append(tableChoice);

        // Money has a maximum of 6 and is kept at 1 or more by clampGauge.
        playersGauge = new Gauge(LocaleStrings.getString(LocaleStrings.moneyLabel), true, 6, BlackjackTutorMIDlet.money);
        append(playersGauge);

        startCommand = new Command(LocaleStrings.getString(LocaleStrings.START_LABEL), Command.SCREEN, 4);
        addCommand(BlackjackTutorMIDlet.backCommand);
        addCommand(startCommand);
        setCommandListener(this);
    }

    public void itemStateChanged(Item item) {
        if (item == soundToggle) {
            // Only the item that changed is read. The others keep whatever values they already
            // hold.
            BlackjackTutorMIDlet.soundEnabled = soundToggle.isSelected(0);
        } else if (item == musicToggle) {
            BlackjackTutorMIDlet.fastPlay = musicToggle.isSelected(0);
        } else if (item == speedChoice) {
            // For EXCLUSIVE groups, the selected index is stored directly as the setting value.
            BlackjackTutorMIDlet.handCount = speedChoice.getSelectedIndex();
        } else if (item == themeChoice) {
            BlackjackTutorMIDlet.flashcards = themeChoice.getSelectedIndex();
        } else if (item == volumeGauge) {
            BlackjackTutorMIDlet.quizCount = volumeGauge.getValue();
        } else if (item == delayGauge) {
            // Decks go through clampGauge, so a user-chosen 0 is stored as 1 and the gauge moves
            // to 1.
            BlackjackTutorMIDlet.deckCount = clampGauge(delayGauge);
        } else if (item == hintsToggle) {
            // True when the first entry, the enabled option, is selected.
            BlackjackTutorMIDlet.soft17 = hintsToggle.isSelected(0);
        } else if (item == deckChoice) {
            BlackjackTutorMIDlet.doubling = deckChoice.getSelectedIndex();
        } else if (item == autoPlayToggle) {
            BlackjackTutorMIDlet.doubleAfterSplit = autoPlayToggle.isSelected(0);
        } else if (item == betGauge) {
            BlackjackTutorMIDlet.maxSplits = betGauge.getValue();
        } else if (item == difficultyChoice) {
            BlackjackTutorMIDlet.aceRule = difficultyChoice.getSelectedIndex();
        } else if (item == fastDealToggle) {
            BlackjackTutorMIDlet.peek = fastDealToggle.isSelected(0);
        } else if (item == animationChoice) {
            BlackjackTutorMIDlet.surrender = animationChoice.getSelectedIndex();
        } else if (item == tableChoice) {
            BlackjackTutorMIDlet.charlie = tableChoice.getSelectedIndex();
        } else if (item == playersGauge) {
            // Money is clamped the same way as decks, so it is never stored as 0.
            BlackjackTutorMIDlet.money = clampGauge(playersGauge);
        }
    }

    // Synchronized with run, so Back cannot release the widgets while the worker refreshes them.
    public synchronized void commandAction(Command cmd, Displayable disp) {
        if (cmd == BlackjackTutorMIDlet.backCommand) {
            // The null check keeps returnToMain from running again if back is pressed a second
            // time.
            if (game != null) {
                game.returnToMain();
                game = null;
            }
            // Clearing the static widgets releases them once the form is left.
            soundToggle = null;
            musicToggle = null;
            speedChoice = null;
            themeChoice = null;
            volumeGauge = null;
            delayGauge = null;
            hintsToggle = null;
            deckChoice = null;
            autoPlayToggle = null;
            betGauge = null;
            difficultyChoice = null;
            fastDealToggle = null;
            animationChoice = null;
            tableChoice = null;
            playersGauge = null;
            startCommand = null;
            alert = null;
        } else if (cmd == startCommand) {
            // The confirmation alert is shown before the worker thread starts, so the alert exists
            // when run later changes its timeout.
            showAlert(startCommand, LocaleStrings.START_MESSAGE);
            // The update runs on its own thread, so commandAction returns at once and the UI event
            // thread is not held while the midlet updates.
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
        // The midlet may change any setting here. The widgets below are refreshed from the
        // resulting static values.
        game.readConfig();
        soundToggle.setSelectedIndex(0, BlackjackTutorMIDlet.soundEnabled);
        musicToggle.setSelectedIndex(0, BlackjackTutorMIDlet.fastPlay);
        speedChoice.setSelectedIndex(BlackjackTutorMIDlet.handCount, true);
        themeChoice.setSelectedIndex(BlackjackTutorMIDlet.flashcards, true);
        volumeGauge.setValue(BlackjackTutorMIDlet.quizCount);
        // The refresh writes decks and money without clamping, so the gauges show whatever the
        // midlet set.
        delayGauge.setValue(BlackjackTutorMIDlet.deckCount);
        // The same mapping as in the constructor is used: enabled is index 0.
        hintsToggle.setSelectedIndex(BlackjackTutorMIDlet.soft17 ? 0 : 1, true);
        deckChoice.setSelectedIndex(BlackjackTutorMIDlet.doubling, true);
        autoPlayToggle.setSelectedIndex(0, BlackjackTutorMIDlet.doubleAfterSplit);
        betGauge.setValue(BlackjackTutorMIDlet.maxSplits);
        difficultyChoice.setSelectedIndex(BlackjackTutorMIDlet.aceRule, true);
        fastDealToggle.setSelectedIndex(0, BlackjackTutorMIDlet.peek);
        animationChoice.setSelectedIndex(BlackjackTutorMIDlet.surrender, true);
        tableChoice.setSelectedIndex(BlackjackTutorMIDlet.charlie, true);
        playersGauge.setValue(BlackjackTutorMIDlet.money);
        // Once the refresh is done, the alert's timeout changes from 60 seconds to FOREVER, so the
        // user must dismiss it.
        alert.setTimeout(Alert.FOREVER);
    }

    private static void showAlert(Command cmd, short messageKey) {
        // The command's label becomes the alert title, and messageKey selects the localized body
        // text.
        alert = new Alert(cmd.getLabel(), LocaleStrings.getString(messageKey), null, AlertType.CONFIRMATION);
        // The timeout is in milliseconds: 60000 is 60 seconds.
        alert.setTimeout(60000);
        game.showScreen(alert);
    }

    // Returns the gauge value, raising it to at least 1.
    private static int clampGauge(Gauge g) {
        // Example: a gauge at 0 returns 1 and is reset to show 1. A gauge at 5 returns 5
        // unchanged.
        int value = g.getValue();
        if (value < 1) {
            value = 1;
            g.setValue(value);
        }
        return value;
    }
}
