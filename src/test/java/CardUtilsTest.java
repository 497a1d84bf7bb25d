/*
 * Checks CardUtils: basic-strategy answers, Hi-Lo values, key mapping, and the shoe's order,
 * reshuffle and save. Answers are compared as the LocaleStrings text they name. Several tests
 * change the MIDlet's static rule fields. The Before method calls readConfig before every test, so
 * each one starts again from the configured rules.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules that the lessons rest on: strategy answers, the count, the keys and the shoe. */
public class CardUtilsTest {

	/** The configured rules: dealer hits soft 17, double any two cards, double after split,
	 * three splits, late surrender, six decks. */
	@Before
	public void configuredRules () {
		TutorHost.start ();
		BlackjackTutorMIDlet.readConfig ();
	}

	/** Checks the plays of hands written "card card dealer Play", separated by commas. */
	private static void assertPlays (String hands) {
		String[] list = hands.split (", ");
		for (int i = 0; i < list.length; i++) {
			String[] hand = list[i].split (" ");
			// Each entry splits on spaces into player card, player card, dealer's up card and
			// expected play; the entry is the failure message.
			int answer = CardUtils.answerFor (Integer.parseInt (hand[0]), Integer.parseInt (hand[1]), Integer.parseInt (hand[2]));
			assertEquals (list[i], hand[3], LocaleStrings.getString (answer));
		}
	}

	@Test
	public void answerForHardSoftAndPairHands () {
		// Hard hands, e.g. 10 5 against 10: total 15 picks strategy row 7 and column 8, code R,
		// and surrender is on, so Surrender.
		assertPlays ("5 3 6 Hit, 5 4 3 Double, 5 4 7 Hit, 6 4 9 Double, 6 4 10 Hit, 6 5 10 Double, "
				+ "10 2 3 Hit, 10 2 4 Stand, 10 3 2 Stand, 10 3 7 Hit, 10 5 10 Surrender, 10 5 9 Hit, "
				+ "10 6 9 Surrender, 10 6 7 Hit, 10 6 6 Stand, 10 8 1 Stand");
		// Soft hands count the ace as 11, e.g. 1 7 against 3: total 18 picks row 16, column 1
		// gives d, and any two cards may double, so Double.
		assertPlays ("1 2 5 Double, 2 1 4 Hit, 1 4 4 Double, 1 6 2 Hit, 1 6 3 Double, 1 7 7 Stand, "
				+ "1 7 9 Hit, 1 7 3 Double, 1 8 5 Stand, 1 9 6 Stand, 1 10 1 Stand");
		// Pairs are looked up before totals, e.g. 1 1 against an ace: column 9 of the aces row is
		// P.
		assertPlays ("1 1 1 Split, 8 8 1 Split, 10 10 6 Stand, 9 9 7 Stand, 9 9 8 Split, 7 7 8 Hit, "
				+ "6 6 2 Split, 5 5 9 Double, 4 4 5 Split, 4 4 4 Hit, 2 2 2 Split, 3 3 8 Hit");
	}

	@Test
	public void answerForFollowsTheRuleSettings () {
		// the dealer hits soft 17
		assertPlays ("6 5 1 Double, 10 5 1 Surrender, 10 7 1 Surrender, 1 7 2 Double, 1 8 6 Double");
		// With soft17 off, 6 5 against an ace reads the table's plain H instead of the D the
		// soft17 rule puts in.
		BlackjackTutorMIDlet.soft17 = false;
		assertPlays ("6 5 1 Hit, 10 5 1 Hit, 10 7 1 Stand, 1 7 2 Stand, 1 8 6 Stand, 10 6 10 Surrender");
		BlackjackTutorMIDlet.soft17 = true;

		BlackjackTutorMIDlet.surrender = 0;
		assertPlays ("10 5 10 Hit, 10 6 1 Hit, 10 7 1 Stand");
		BlackjackTutorMIDlet.surrender = 2;
		assertPlays ("10 6 10 Surrender");

		BlackjackTutorMIDlet.doubling = 0;
		assertPlays ("6 5 6 Hit, 1 7 4 Stand, 1 2 5 Hit");
		// Doubling 2 allows totals 9 to 11 only, so soft 17 (1 6) cannot double and its D falls
		// back to Hit.
		BlackjackTutorMIDlet.doubling = 2;
		assertPlays ("5 4 4 Double, 6 5 6 Double, 1 6 4 Hit, 1 7 4 Stand");
		BlackjackTutorMIDlet.doubling = 3;
		assertPlays ("5 4 4 Hit, 6 4 4 Double");
		BlackjackTutorMIDlet.doubling = 4;
		assertPlays ("6 4 4 Hit, 6 5 4 Double");
		BlackjackTutorMIDlet.doubling = 1;

		// Without double after split, a p pair such as 4 4 against 5 plays as hard 8, a Hit; a P
		// pair still splits.
		BlackjackTutorMIDlet.doubleAfterSplit = false;
		assertPlays ("4 4 5 Hit, 6 6 2 Hit, 2 2 3 Hit, 2 2 4 Split, 6 6 3 Split");
		// With no splits, 8 8 against 10 plays as hard 16, row 8 column 8 R, so Surrender; 1 1
		// plays as soft 12, a Hit.
		BlackjackTutorMIDlet.maxSplits = 0;
		assertPlays ("8 8 10 Surrender, 1 1 6 Hit, 9 9 6 Stand");
	}

	@Test
	public void countValueAndCardForKey () {
		// Indexed by card minus one: the ace first, the ten last.
		int[] counts = {-1, 1, 1, 1, 1, 1, 0, 0, 0, -1};
		for (int card = 1; card <= 10; card++) {
			assertEquals ("card " + card, counts[card - 1], CardUtils.countValue (card));
		}
		assertEquals (1, CardUtils.cardForKey ('1'));
		assertEquals (9, CardUtils.cardForKey ('9'));
		assertEquals (10, CardUtils.cardForKey ('0'));
		String none = "*#/:a";
		for (int i = 0; i < none.length (); i++) {
			assertEquals (-1, CardUtils.cardForKey (none.charAt (i)));
		}
	}

	/** The shoe as saveState writes it: its size, then its cards. */
	private static byte[] savedShoe () throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
		CardUtils.saveState (new DataOutputStream (bytes));
		return bytes.toByteArray ();
	}

	@Test
	public void shoeIsDealtInOrderReshuffledAndSaved () throws Exception {
		// One deck gives a 52-card shoe, so 13 rounds of four use it up exactly.
		BlackjackTutorMIDlet.deckCount = 1;
		char[] cards = CardUtils.createCards (4);
		CardUtils.dealRound (0, cards);
		byte[] shoe = savedShoe ();
		// Two bytes of short length, then one byte per card.
		assertEquals (2 + 52, shoe.length);
		int[] dealt = new int [11];
		for (int round = 0; round < 13; round++) {
			if (round > 0) {
				CardUtils.dealRound (round, cards);
			}
			for (int i = 0; i < 4; i++) {
				// Each saved byte is wrapped in a one-card array so cardAt reads it the same way
				// it reads the dealt slot; cardAt drops FACE_DOWN, so the hole card compares by
				// value too.
				char[] card = {(char) shoe[2 + round * 4 + i]};
				assertEquals (CardUtils.cardAt (card, 0), CardUtils.cardAt (cards, i));
				dealt[CardUtils.cardAt (cards, i)]++;
			}
		}
		// Across the whole shoe, each value 1 to 9 comes four times, and ten comes 16 times (ten,
		// jack, queen, king).
		assertArrayEquals (new int[] {0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 16}, dealt);

		// the hole card is face down, filled with the back colour, and shows no rank
		CardUtils.setScreenSize (100, 150, 2);
		// setScreenSize above makes cards 49 by 73 ((100 - 2) / 2 wide, 49 * 3 / 2 high), so pixel
		// 24, 36 is inside the card drawn at 0, 0; the shadow is off.
		CardUtils.setCardStyle (2, 0x0000FF, 0);
		StringBuffer drawn = new StringBuffer ();
		CardUtils.drawCard (TutorHost.paper (100, 150, drawn), cards, 1, 0, 0);
		assertEquals ("", drawn.toString ());
		assertEquals (0x0000FF, TutorHost.pixel (24, 36));

		// round 13 finds the shoe used up; a saved shoe deals on
		CardUtils.dealRound (13, cards);
		byte[] reshuffled = savedShoe ();
		// Round 13 gives position 13 * 4 % 52 = 0, so a new shoe is shuffled.
		assertFalse (Arrays.equals (shoe, reshuffled));
		char[] next = CardUtils.createCards (4);
		// Round 14 deals positions 4 to 7 of the reshuffled shoe.
		CardUtils.dealRound (14, next);
		BlackjackTutorMIDlet.deckCount = 2;
		CardUtils.dealRound (0, cards);
		assertEquals (2 + 104, savedShoe ().length);
		// The loaded shoe has 52 cards, and dealRound takes its position from the shoe's length,
		// not deckCount, so round 14 deals positions 4 to 7 again even with deckCount 2.
		CardUtils.loadState (new DataInputStream (new ByteArrayInputStream (reshuffled)));
		CardUtils.dealRound (14, cards);
		assertArrayEquals (next, cards);
	}
}
