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
        super(LocaleStrings.getString(LocaleStrings.LESSON_FOUR_LABEL));
        game = midlet;
        setItemStateListener(this);
        
        String[] soundLabels = {LocaleStrings.getString(LocaleStrings.SOUND_LABEL)};
        soundToggle = new ChoiceGroup(null, Choice.MULTIPLE, soundLabels, null);
        // For a MULTIPLE group with one entry, index 0 being selected means the option is on.
        soundToggle.setSelectedIndex(0, BlackjackTutorMIDlet.soundEnabled);
        append(soundToggle);

        String[] musicLabels = {LocaleStrings.getString(LocaleStrings.MUSIC_LABEL)};
        musicToggle = new ChoiceGroup(null, Choice.MULTIPLE, musicLabels, null);
        musicToggle.setSelectedIndex(0, BlackjackTutorMIDlet.musicEnabled);
        append(musicToggle);

        String[] speedLabels = {LocaleStrings.getString(LocaleStrings.SPEED_OPTION_FIRST), LocaleStrings.getString(LocaleStrings.SPEED_OPTION_SECOND)};
        speedChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.SPEED_TITLE), Choice.EXCLUSIVE, speedLabels, null);
        // The stored index must be in range for the group: 0 to 1 for speed, 0 to 2 for theme.
        speedChoice.setSelectedIndex(BlackjackTutorMIDlet.speed, true);
        append(speedChoice);

        String[] themeLabels = {LocaleStrings.getString(LocaleStrings.THEME_OPTION_FIRST), LocaleStrings.getString(LocaleStrings.THEME_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.THEME_OPTION_THIRD)};
        themeChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.THEME_TITLE), Choice.EXCLUSIVE, themeLabels, null);
        themeChoice.setSelectedIndex(BlackjackTutorMIDlet.theme, true);
        append(themeChoice);

        // Volume runs from 0 to 20. The starting value comes from the midlet.
        volumeGauge = new Gauge(LocaleStrings.getString(LocaleStrings.VOLUME_TITLE), true, 20, BlackjackTutorMIDlet.volume);
        append(volumeGauge);

        // Delay has a maximum of 8. Values below 1 are raised by clampGauge when the user moves
        // the gauge.
        delayGauge = new Gauge(LocaleStrings.getString(LocaleStrings.DELAY_TITLE), true, 8, BlackjackTutorMIDlet.delay);
        append(delayGauge);

        String[] hintLabels = {LocaleStrings.getString(LocaleStrings.ENABLED_OPTION), LocaleStrings.getString(LocaleStrings.DISABLED_OPTION)};
        hintsToggle = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.HINTS_TITLE), Choice.EXCLUSIVE, hintLabels, null);
        // Index 0 is the enabled entry, so true maps to 0 and false to 1.
        hintsToggle.setSelectedIndex(BlackjackTutorMIDlet.hintsEnabled ? 0 : 1, true);
        append(hintsToggle);

        String[] deckLabels = {LocaleStrings.getString(LocaleStrings.SHARED_FIRST_OPTION), LocaleStrings.getString(LocaleStrings.DECK_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.DECK_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.DECK_OPTION_FOURTH), LocaleStrings.getString(LocaleStrings.DECK_OPTION_FIFTH)};
        deckChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.DECK_TITLE), Choice.EXCLUSIVE, deckLabels, null);
        // Deck index must lie in 0 to 4.
        deckChoice.setSelectedIndex(BlackjackTutorMIDlet.deck, true);
        append(deckChoice);

        String[] autoplayLabels = {LocaleStrings.getString(LocaleStrings.AUTO_PLAY_LABEL)};
        autoPlayToggle = new ChoiceGroup(null, Choice.MULTIPLE, autoplayLabels, null);
        autoPlayToggle.setSelectedIndex(0, BlackjackTutorMIDlet.autoPlay);
        append(autoPlayToggle);

        // Bet runs from 0 to 4.
        betGauge = new Gauge(LocaleStrings.getString(LocaleStrings.BET_TITLE), true, 4, BlackjackTutorMIDlet.bet);
        append(betGauge);

        String[] diffLabels = {LocaleStrings.getString(LocaleStrings.ENABLED_OPTION), LocaleStrings.getString(LocaleStrings.DIFFICULTY_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.DIFFICULTY_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.DECK_TITLE)};
        difficultyChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.DIFFICULTY_TITLE), Choice.EXCLUSIVE, diffLabels, null);
        // Difficulty index must lie in 0 to 3.
        difficultyChoice.setSelectedIndex(BlackjackTutorMIDlet.difficulty, true);
        append(difficultyChoice);

        String[] fastdealLabels = {LocaleStrings.getString(LocaleStrings.FAST_DEAL_LABEL)};
        fastDealToggle = new ChoiceGroup(null, Choice.MULTIPLE, fastdealLabels, null);
        fastDealToggle.setSelectedIndex(0, BlackjackTutorMIDlet.fastDeal);
        append(fastDealToggle);

        String[] anim2Labels = {LocaleStrings.getString(LocaleStrings.SHARED_FIRST_OPTION), LocaleStrings.getString(LocaleStrings.ANIMATION_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.ANIMATION_OPTION_THIRD)};
        animationChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.ANIMATION_TITLE), Choice.EXCLUSIVE, anim2Labels, null);
        animationChoice.setSelectedIndex(BlackjackTutorMIDlet.animation, true);
        append(animationChoice);

        String[] tableLabels = {LocaleStrings.getString(LocaleStrings.SHARED_FIRST_OPTION), LocaleStrings.getString(LocaleStrings.TABLE_OPTION_SECOND), LocaleStrings.getString(LocaleStrings.TABLE_OPTION_THIRD), LocaleStrings.getString(LocaleStrings.TABLE_OPTION_FOURTH)};
        tableChoice = new ChoiceGroup(LocaleStrings.getString(LocaleStrings.TABLE_TITLE), Choice.EXCLUSIVE, tableLabels, null);
        // Table index must lie in 0 to 3.
        tableChoice.setSelectedIndex(BlackjackTutorMIDlet.table, true);
        append(tableChoice);

        // Players has a maximum of 6 and is kept at 1 or more by clampGauge.
        playersGauge = new Gauge(LocaleStrings.getString(LocaleStrings.PLAYERS_TITLE), true, 6, BlackjackTutorMIDlet.players);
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
            BlackjackTutorMIDlet.musicEnabled = musicToggle.isSelected(0);
        } else if (item == speedChoice) {
            // For EXCLUSIVE groups, the selected index is stored directly as the setting value.
            BlackjackTutorMIDlet.speed = speedChoice.getSelectedIndex();
        } else if (item == themeChoice) {
            BlackjackTutorMIDlet.theme = themeChoice.getSelectedIndex();
        } else if (item == volumeGauge) {
            BlackjackTutorMIDlet.volume = volumeGauge.getValue();
        } else if (item == delayGauge) {
            // Delay goes through clampGauge, so a user-chosen 0 is stored as 1 and the gauge moves
            // to 1.
            BlackjackTutorMIDlet.delay = clampGauge(delayGauge);
        } else if (item == hintsToggle) {
            // True when the first entry, the enabled option, is selected.
            BlackjackTutorMIDlet.hintsEnabled = hintsToggle.isSelected(0);
        } else if (item == deckChoice) {
            BlackjackTutorMIDlet.deck = deckChoice.getSelectedIndex();
        } else if (item == autoPlayToggle) {
            BlackjackTutorMIDlet.autoPlay = autoPlayToggle.isSelected(0);
        } else if (item == betGauge) {
            BlackjackTutorMIDlet.bet = betGauge.getValue();
        } else if (item == difficultyChoice) {
            BlackjackTutorMIDlet.difficulty = difficultyChoice.getSelectedIndex();
        } else if (item == fastDealToggle) {
            BlackjackTutorMIDlet.fastDeal = fastDealToggle.isSelected(0);
        } else if (item == animationChoice) {
            BlackjackTutorMIDlet.animation = animationChoice.getSelectedIndex();
        } else if (item == tableChoice) {
            BlackjackTutorMIDlet.table = tableChoice.getSelectedIndex();
        } else if (item == playersGauge) {
            // Players is clamped the same way as delay, so it is never stored as 0.
            BlackjackTutorMIDlet.players = clampGauge(playersGauge);
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == BlackjackTutorMIDlet.backCommand) {
            // The null check keeps closeSettings from running again if back is pressed a second
            // time.
            if (game != null) {
                game.closeSettings();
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
    public void run() {
        // The midlet may change any setting here. The widgets below are refreshed from the
        // resulting static values.
        game.updateSettings();
        soundToggle.setSelectedIndex(0, BlackjackTutorMIDlet.soundEnabled);
        musicToggle.setSelectedIndex(0, BlackjackTutorMIDlet.musicEnabled);
        speedChoice.setSelectedIndex(BlackjackTutorMIDlet.speed, true);
        themeChoice.setSelectedIndex(BlackjackTutorMIDlet.theme, true);
        volumeGauge.setValue(BlackjackTutorMIDlet.volume);
        // The refresh writes delay and players without clamping, so the gauges show whatever the
        // midlet set.
        delayGauge.setValue(BlackjackTutorMIDlet.delay);
        // The same mapping as in the constructor is used: enabled is index 0.
        hintsToggle.setSelectedIndex(BlackjackTutorMIDlet.hintsEnabled ? 0 : 1, true);
        deckChoice.setSelectedIndex(BlackjackTutorMIDlet.deck, true);
        autoPlayToggle.setSelectedIndex(0, BlackjackTutorMIDlet.autoPlay);
        betGauge.setValue(BlackjackTutorMIDlet.bet);
        difficultyChoice.setSelectedIndex(BlackjackTutorMIDlet.difficulty, true);
        fastDealToggle.setSelectedIndex(0, BlackjackTutorMIDlet.fastDeal);
        animationChoice.setSelectedIndex(BlackjackTutorMIDlet.animation, true);
        tableChoice.setSelectedIndex(BlackjackTutorMIDlet.table, true);
        playersGauge.setValue(BlackjackTutorMIDlet.players);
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
        game.showAlert(alert);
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
