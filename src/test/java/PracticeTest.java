/*
 * Drives the drill and flashcards lessons through TutorHost as keys and commands, then checks the
 * strings and pixels each paint gives. The test order is not fixed, so the Before method reaches
 * the menu either through the splash, when nothing has started yet, or through the Menu command of
 * the game canvas a previous test left on show. One PracticeCanvas is looked up once and kept,
 * because the tests expect the game screen and the count box's listener to be that same object
 * each time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** Lesson one, lesson two with its count quiz, and resuming a practice. */
public class PracticeTest {

	/** Goes to the main menu: past the splash at first, with the Menu command after. */
	@Before
	public void toMenu () {
		// Only the first test in the JVM finds no MIDlet; menu starts it and ends the splash.
		if (TutorHost.midlet == null) {
			TutorHost.menu ();
		} else {
			TutorHost.command (canvas (), PracticeCanvas.menuCommand, canvas ());
		}
	}

	/** The one game screen, the listener of the count box too. */
	private static PracticeCanvas game;

	/**
	 * Waits for the game screen only once; later calls return the kept canvas.
	 */
	private static PracticeCanvas canvas () {
		if (game == null) {
			game = (PracticeCanvas) TutorHost.waitFor (PracticeCanvas.class);
		}
		return game;
	}

	private static void command (String name) throws Exception {
		TutorHost.command (canvas (), (Command) TutorHost.field (PracticeCanvas.class, name), canvas ());
	}

	/** The values of the three face-up cards a flashcards screen draws: player, player, dealer. */
	private static int[] cards (String screen) {
		String[] lines = screen.split ("\n");
		int[] cards = new int [3];
		for (int i = 0; i < 3; i++) {
			String rank = lines[i + 1];
			cards[i] = rank.equals ("A") ? 1 : ("JQK".indexOf (rank) >= 0 ? 10 : Integer.parseInt (rank));
		}
		return cards;
	}

	/** Answers the count quiz with the given text. */
	private static void submit (String count) throws Exception {
		TextBox box = (TextBox) TutorHost.waitFor (TextBox.class);
		Command submit = (Command) TutorHost.field (PracticeCanvas.class, "entrySubmit");
		// The text is set and the submit command sent on the event thread, straight to the canvas,
		// which listens to the box.
		TutorHost.send (() -> {
			box.setString (count);
			canvas ().commandAction (submit, box);
		});
	}

	/** Answers the count quiz with the given count and returns the screen that follows. */
	private static String enterCount (int count) throws Exception {
		submit (String.valueOf (count));
		return TutorHost.screen ();
	}

	@Test
	public void lessonOneShowsThePlayAndCarriesTheCount () {
		TutorHost.choose ("Strategy Drill");
		TutorHost.keys ("*886");
		// Fast play shows the play at once: 8 8 against 6 splits, and the count adds 0, 0 and +1
		// for the 6.
		assertEquals ("Your cards: 8, 8\nDealer's card: 6\nSplit\nCount: 0 +0 +0 +1 = 1\n", TutorHost.screen ());
		// Hard 11 against 10 reads D, so Double; the count carries on from 1: +1, 0, -1.
		TutorHost.keys ("290");
		assertEquals ("Your cards: 2, 9\nDealer's card: 10\nDouble\nCount: 1 +1 +0 -1 = 1\n", TutorHost.screen ());

		// With fast play off, the play and count wait for the # key; the flag is set back after so
		// later tests see it on.
		BlackjackTutorMIDlet.fastPlay = false;
		TutorHost.keys ("5006");
		assertEquals ("Your cards: 10, 10\nDealer's card: 6\n", TutorHost.screen ());
		TutorHost.keys ("#");
		assertEquals ("Your cards: 10, 10\nDealer's card: 6\nStand\nCount: 1 -1 -1 +1 = 0\n", TutorHost.screen ());
		BlackjackTutorMIDlet.fastPlay = true;
	}

	@Test
	public void lessonTwoScoresChoicesAndAsksTheCount () throws Exception {
		TutorHost.choose ("Counting Flashcards");
		int count = 0;
		// With the configured six decks and the first card count, computeTarget gives 6 * 13 * 1 /
		// 3 = 26 rounds.
		for (int round = 1; round <= 10; round++) {
			String shown = TutorHost.screen ();
			assertTrue (shown, shown.startsWith ("Round " + round + " of 26\n"));
			assertTrue (shown, shown.endsWith ("\n1 Hit\n2 Stand\n3 Double\n4 Split\n5 Surrender\n"));
			// Cards start below a header one small-font line plus one pixel high.
			int top = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight () + 1;
			// The x of the middle of the second card from the right, where the dealer's face-down
			// hole card lies; it is expected to be black.
			int holeCard = canvas ().getWidth () - 2 - 2 * CardUtils.cardWidth + CardUtils.cardWidth / 2;
			assertEquals (0x000000, TutorHost.pixel (holeCard, top + CardUtils.cardHeight / 2));
			assertEquals (0xFFFFFF, TutorHost.pixel (CardUtils.cardWidth / 2, top + CardUtils.cardHeight - 4));

			// Only the three face-up cards go into the running count, as the player sees it.
			int[] cards = cards (shown);
			for (int i = 0; i < 3; i++) {
				count += CardUtils.countValue (cards[i]);
			}
			// Plays map to keys 1 to 5 from Hit; a wrong key is the next play along, e.g.
			// Surrender (4) gives key 1.
			int answer = CardUtils.answerFor (cards[0], cards[1], cards[2]) - LocaleStrings.HIT_ANSWER;
			boolean right = (round % 2 == 1);
			TutorHost.keys (String.valueOf (right ? answer + 1 : (answer + 1) % 5 + 1));
			// Right answers come on odd rounds, so after round r the score is (r + 1) / 2; the
			// whole-number percent plus "." matches the start of the shown decimal, e.g. round 3
			// gives "66.".
			String result = (right ? "Right! " : "Wrong! ") + LocaleStrings.getString (LocaleStrings.HIT_ANSWER + answer)
					+ "\nScore " + (round + 1) / 2 + " of " + round + ", " + (100 * ((round + 1) / 2) / round) + ".";
			assertTrue (TutorHost.screen (), TutorHost.screen ().indexOf (result) > 0);
			command ("nextCommand");
			// The count quiz comes after every fifth round.
			if (round == 5) {
				TextBox box = (TextBox) TutorHost.waitFor (TextBox.class);
				assertEquals ("Running count?", box.getTitle ());
				// An empty answer is turned back, and the box is expected to show "0".
				submit ("");
				assertEquals ("0", ((TextBox) TutorHost.current ()).getString ());
				TutorHost.command (canvas (), BlackjackTutorMIDlet.backCommand, box);
				assertTrue (TutorHost.screen ().startsWith ("Round 5 of 26\n"));
				command ("nextCommand");
				// Back returns to round 5 without scoring; Next asks again, and an off-by-one
				// answer scores 0 of 1.
				assertEquals ("Wrong!\nThe count is " + count + "\nScore 0 of 1, 0.0%\n", enterCount (count + 1));
				command ("nextCommand");
			}
		}
		// The second quiz, after round 10, is answered right: 1 of 2.
		assertEquals ("Right!\nThe count is " + count + "\nScore 1 of 2, 50.0%\n", enterCount (count));
	}

	@Test
	public void resumeFromMenuAndAfterRestart () throws Exception {
		TutorHost.choose ("Strategy Drill");
		// Only the player's two cards are keyed, so the dealer's card shows blank on resume.
		TutorHost.keys ("56");
		toMenu ();
		assertEquals ("Resume", ((MenuList) TutorHost.waitFor (MenuList.class)).getString (0));
		TutorHost.choose ("Resume");
		assertEquals ("Your cards: 5, 6\nDealer's card: \n", TutorHost.screen ());

		toMenu ();
		TutorHost.choose ("Counting Flashcards");
		TutorHost.keys ("1");
		command ("nextCommand");
		// The round 2 screen, the state that rewriteAll stores next.
		String saved = TutorHost.screen ();
		// Stores the practice at round 2 so that loadAll can bring it back later.
		RecordStorage.rewriteAll ();
		String[] played = new String [3];
		for (int i = 0; i < 3; i++) {
			TutorHost.keys ("1");
			command ("nextCommand");
			played[i] = TutorHost.screen ();
		}
		TutorHost.keys ("1");
		command ("nextCommand");
		String count = enterCount (99);

		// a new practice shuffles a new shoe; the restart must bring back the saved one
		toMenu ();
		TutorHost.choose ("Counting Flashcards");
		toMenu ();
		// The new practice just begun shuffled a new shoe; loadAll must put back the stored
		// practice and its shoe, so rounds and quiz replay the same.
		RecordStorage.loadAll ();
		TutorHost.choose ("Resume");
		assertEquals (saved, TutorHost.screen ());
		for (int i = 0; i < 3; i++) {
			TutorHost.keys ("1");
			command ("nextCommand");
			assertEquals (played[i], TutorHost.screen ());
		}
		TutorHost.keys ("1");
		command ("nextCommand");
		assertEquals (count, enterCount (99));
	}
}
