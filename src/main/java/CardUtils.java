import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Cards for the tutor: the shoe, the Hi-Lo count, the basic-strategy answers and the drawing of
 * cards. A card value is 1 to 10 (1 the ace, 10 for ten to king). A char in a card array holds
 * 0 for a blank, 1 + suit * 13 + rank for a face-up card, or that plus FACE_DOWN.
 */
public class CardUtils {

	/** Added to a card's char when it lies face down. */
	private static final char FACE_DOWN = 64;

	/** The MIDlet whose rule settings are read. */
	private static BlackjackTutorMIDlet midlet;

	/** The size of a card, set by setScreenSize. */
	public static int cardWidth, cardHeight;

	/** The card style: corner rounding, face-down colour and shadow width. */
	private static int corner, backColour, shadow;

	/** The flashcards shoe, dealt four cards a round from the start. */
	private static char[] shoe;

	/** Strategy codes for the dealer's 2 to 10 and ace: H hit, S stand, D double else hit,
	 * d double else stand, R surrender else hit, r surrender else stand. The first ten rows are
	 * hard totals 8 (and less) to 17 (and more), the last eight soft totals 12 to 19 (and more). */
	private static final String[] STRATEGY = {
		"HHHHHHHHHH", "HDDDDHHHHH", "DDDDDDDDHH", "DDDDDDDDDH", "HHSSSHHHHH",
		"SSSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHRH", "SSSSSHHRRR", "SSSSSSSSSS",
		"HHHHHHHHHH", "HHHDDHHHHH", "HHHDDHHHHH", "HHDDDHHHHH", "HHDDDHHHHH",
		"HDDDDHHHHH", "SddddSSHHH", "SSSSSSSSSS"
	};

	/** Splits for the pairs of aces to tens: P split, p split only with double after split;
	 * any other code plays the pair as its total. */
	private static final String[] PAIRS = {
		"PPPPPPPPPP", "ppPPPP....", "ppPPPP....", "...pp.....", "..........",
		"pPPPP.....", "PPPPPP....", "PPPPPPPPPP", "PPPPP.PP..", ".........."
	};

	private CardUtils () {
	}

	/** Keeps the MIDlet whose rule settings the answers and the shoe follow. */
	public static void init (BlackjackTutorMIDlet aMidlet) {
		midlet = aMidlet;
	}

	/** Sizes cards of about 2:3 so that count of them fit side by side in width, with 2-pixel
	 * gaps, and one fits in height. */
	public static void setScreenSize (int width, int height, int count) {
		// Count must be at least 1, or the division fails. For example, width 100 and count 2 give
		// (100 - 2) / 2 = 49 wide and 49 * 3 / 2 = 73 high.
		cardWidth = (width - 2 * (count - 1)) / count;
		cardHeight = cardWidth * 3 / 2;
		// When height is the limit, the width is taken from it instead. For example, width 240,
		// height 100 and count 2 give 119 by 178, which becomes 66 by 100.
		if (cardHeight > height) {
			cardHeight = height;
			cardWidth = height * 2 / 3;
		}
	}

	/** Sets the corner rounding in pixels, the colour of a face-down card and the shadow's width. */
	public static void setCardStyle (int cornerSize, int back, int shadowWidth) {
		corner = cornerSize;
		backColour = back;
		shadow = shadowWidth;
	}

	/** Returns a blank array of count cards. */
	public static char[] createCards (int count) {
		return new char [count];
	}

	/** Fills every slot with a random face-up card. */
	public static void dealCards (char[] cards) {
		for (int i = 0; i < cards.length; i++) {
			cards[i] = (char) (1 + AppUtils.nextRandom (52));
		}
	}

	/** Deals the four cards of a flashcards round from the shoe: player, dealer's hole card
	 * (face down), player, dealer's up card. A new shoe is shuffled at round 0 and whenever the
	 * shoe is used up. */
	public static void dealRound (int round, char[] cards) {
		// The position depends only on the round, so a loaded shoe at the same round deals the
		// same cards again. The shoe length is 52 times the decks, a multiple of 4, so pos + 3 is
		// always inside the shoe. With one deck, round 13 gives 52 % 52 = 0 and a new shoe.
		int pos = (shoe == null) ? 0 : round * 4 % shoe.length;
		// round 0 gives position 0 too, so a new practice always starts a new shoe
		if (pos == 0) {
			shoe = new char [midlet.deckCount * 52];
			for (int i = 0; i < shoe.length; i++) {
				// Each deck holds the cards 1 to 52 once. With two decks, slot 52 starts again at
				// card 1.
				shoe[i] = (char) (1 + i % 52);
			}
			// Walks down from the top, swapping each slot with one chosen by nextRandom (i + 1).
			for (int i = shoe.length - 1; i > 0; i--) {
				int j = AppUtils.nextRandom (i + 1);
				char swap = shoe[i];
				shoe[i] = shoe[j];
				shoe[j] = swap;
			}
		}
		for (int i = 0; i < 4; i++) {
			cards[i] = shoe[pos + i];
		}
		// Only the dealt copy is marked. The shoe keeps the cards 1 to 52, which saveState writes
		// as single bytes.
		cards[1] += FACE_DOWN;
	}

	/** Returns the value, 1 to 10, of the card in a slot (0 for a blank). */
	public static int cardAt (char[] cards, int index) {
		// Face-down chars run from 65 to 116, and the largest card is 52, below 64, so % 64 strips
		// the mark. For example, 77 (a face-down king) gives 13, and that gives 10.
		int c = cards[index] % FACE_DOWN;
		return (c == 0) ? 0 : Math.min ((c - 1) % 13 + 1, 10);
	}

	/** Draws a slot at x, y: a face-up card with its rank and suit, a face-down one in the back
	 * colour, or nothing for a blank. */
	public static void drawCard (Graphics g, char[] cards, int index, int x, int y) {
		int c = cards[index];
		if (c == 0) {
			return;
		}
		// The caller's colour and font are restored at the end.
		int colour = g.getColor ();
		Font font = g.getFont ();
		// The shadow is painted first and offset, so the card covers all of it except the lower
		// and right edges.
		if (shadow > 0) {
			g.setColor (0x808080);
			g.fillRoundRect (x + shadow, y + shadow, cardWidth, cardHeight, corner, corner);
		}
		// A char never equals FACE_DOWN, because face-up cards stop at 52 and face-down ones start
		// at 65.
		g.setColor (c > FACE_DOWN ? backColour : 0xFFFFFF);
		g.fillRoundRect (x, y, cardWidth, cardHeight, corner, corner);
		if (c < FACE_DOWN) {
			g.setColor (0x000000);
			// Outlines in MIDP cover one pixel more than the width and height given, so 1 is taken
			// off to match the fill.
			g.drawRoundRect (x, y, cardWidth - 1, cardHeight - 1, corner, corner);
			int suit = (c - 1) / 13;
			int rank = (c - 1) % 13;
			// Hearts and diamonds are red
			g.setColor ((suit == 1 || suit == 2) ? 0xD00000 : 0x000000);
			g.setFont (BlackjackTutorMIDlet.plainSmallFont);
			// Ranks 0 to 9 are named by cardName, with rank 0 as "A". Ranks 10 to 12 take one
			// letter, so rank 11 gives "Q".
			g.drawString ((rank < 10) ? cardName (rank + 1) : "JQK".substring (rank - 10, rank - 9),
					x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
			// A 49-pixel card gives r = 6, a sign 24 pixels wide. The sign is never drawn with r
			// below 2.
			drawSuit (g, suit, x + cardWidth / 2, y + cardHeight * 3 / 5, Math.max (cardWidth / 8, 2));
		}
		g.setColor (colour);
		g.setFont (font);
	}

	/** Draws a suit's sign (0 spades, 1 hearts, 2 diamonds, 3 clubs) centred at cx, cy, four
	 * units r wide. */
	private static void drawSuit (Graphics g, int suit, int cx, int cy, int r) {
		switch (suit) {
			case 0:
				g.fillTriangle (cx - 2 * r, cy, cx + 2 * r, cy, cx, cy - 2 * r);
				g.fillArc (cx - 2 * r, cy - r, 2 * r, 2 * r, 0, 360);
				g.fillArc (cx, cy - r, 2 * r, 2 * r, 0, 360);
				g.fillTriangle (cx, cy, cx - r, cy + 2 * r, cx + r, cy + 2 * r);
				break;
			case 1:
				g.fillArc (cx - 2 * r, cy - 2 * r, 2 * r, 2 * r, 0, 360);
				g.fillArc (cx, cy - 2 * r, 2 * r, 2 * r, 0, 360);
				g.fillTriangle (cx - 2 * r, cy - r, cx + 2 * r, cy - r, cx, cy + 2 * r);
				break;
			case 2:
				g.fillTriangle (cx - 3 * r / 2, cy, cx + 3 * r / 2, cy, cx, cy - 2 * r);
				g.fillTriangle (cx - 3 * r / 2, cy, cx + 3 * r / 2, cy, cx, cy + 2 * r);
				break;
			default:
				g.fillArc (cx - r, cy - 2 * r, 2 * r, 2 * r, 0, 360);
				g.fillArc (cx - 2 * r, cy - r / 2, 2 * r, 2 * r, 0, 360);
				g.fillArc (cx, cy - r / 2, 2 * r, 2 * r, 0, 360);
				g.fillTriangle (cx, cy, cx - r, cy + 2 * r, cx + r, cy + 2 * r);
				break;
		}
	}

	/** Returns the Hi-Lo count of a card: 2 to 6 count +1, 7 to 9 count 0, tens and aces -1. */
	public static int countValue (int card) {
		if (card >= 2 && card <= 6) {
			return 1;
		}
		// Any value outside 2 to 9 counts -1, a blank 0 included.
		return (card >= 7 && card <= 9) ? 0 : -1;
	}

	/** Returns the card of a key: '1' the ace, '2' to '9' those values, '0' a ten; -1 for any
	 * other key. */
	public static int cardForKey (int keyCode) {
		if (keyCode == '0') {
			return 10;
		}
		return (keyCode >= '1' && keyCode <= '9') ? keyCode - '0' : -1;
	}

	/** Returns the name of a card value: "A", "2" ... "10". */
	public static String cardName (int card) {
		return (card == 1) ? "A" : String.valueOf (card);
	}

	/** Returns the rounds in a flashcards practice: a third, two thirds or all of the shoe
	 * for cardCount 0, 1 or 2. */
	public static int computeTarget (int cardCount) {
		// A round takes four cards, so one deck lasts 13 rounds. With 6 decks, cardCount 0 gives 6
		// * 13 / 3 = 26 rounds and cardCount 2 gives 78, the whole shoe. With one deck, cardCount
		// 0 truncates to 4.
		return midlet.deckCount * 13 * (cardCount + 1) / 3;
	}

	/** Writes the shoe: its size, then its cards. */
	public static void saveState (DataOutputStream out) throws IOException {
		// The size is followed by one byte for each card.
		out.writeShort (shoe.length);
		for (int i = 0; i < shoe.length; i++) {
			out.writeByte (shoe[i]);
		}
	}

	/** Reads the shoe written by saveState. */
	public static void loadState (DataInputStream in) throws IOException {
		shoe = new char [in.readShort ()];
		for (int i = 0; i < shoe.length; i++) {
			// Cards 1 to 52 are positive as bytes, so they read back unchanged.
			shoe[i] = (char) in.readByte ();
		}
	}

	/** Returns the LocaleStrings index of the basic-strategy play for the player's two cards
	 * against the dealer's up card, under the MIDlet's rule settings. */
	public static int answerFor (int card1, int card2, int dealer) {
		// Dealer values 2 to 10 give columns 0 to 8, and the ace gives column 9.
		int column = (dealer == 1) ? 9 : dealer - 2;
		// With no splits allowed, or a pair whose code is not a split, the hand falls through and
		// is played as its total.
		if (card1 == card2 && midlet.maxSplits > 0) {
			char split = PAIRS[card1 - 1].charAt (column);
			if (split == 'P' || (split == 'p' && midlet.doubleAfterSplit)) {
				return LocaleStrings.SPLIT_ANSWER;
			}
		}
		// A pair of aces is soft 12 (1 + 1 + 10), which uses the all-H row.
		boolean soft = (card1 == 1 || card2 == 1);
		// A soft hand counts its ace as 11
		int total = card1 + card2 + (soft ? 10 : 0);
		// Soft totals 12 to 21 map to rows 10 to 17, so 19 and above share the last row. Hard
		// totals below 8 or above 17 are clamped into rows 0 to 9. For example, hard 16 against a
		// 10 reads row 8, column 8, which is 'R'.
		char code = soft ? STRATEGY[Math.min (total, 19) - 2].charAt (column)
				: STRATEGY[Math.max (Math.min (total, 17), 8) - 8].charAt (column);
		if (midlet.soft17) {
			// A dealer who hits soft 17 calls for more doubling and surrender
			if (!soft && dealer == 1 && (total == 11 || total == 15 || total == 17)) {
				code = (total == 11) ? 'D' : ((total == 15) ? 'R' : 'r');
			} else if (soft && ((total == 18 && dealer == 2) || (total == 19 && dealer == 6))) {
				code = 'd';
			}
		}
		// doubling: 0 never, 1 any two cards, 2 totals 9 to 11, 3 totals 10 and 11, 4 total 11
		int doubling = midlet.doubling;
		// A soft total is at least 12, so under doubling 2 to 4 a soft hand never doubles.
		// Doubling 2 allows totals 9 to 11, because 2 + 7 = 9.
		boolean canDouble = doubling == 1 || (doubling > 1 && total <= 11 && total >= doubling + 7);
		switch (code) {
			case 'S':
				return LocaleStrings.STAND_ANSWER;
			case 'D':
				return canDouble ? LocaleStrings.DOUBLE_ANSWER : LocaleStrings.HIT_ANSWER;
			case 'd':
				return canDouble ? LocaleStrings.DOUBLE_ANSWER : LocaleStrings.STAND_ANSWER;
			case 'R':
				// Any surrender setting above 0 allows surrender.
				return (midlet.surrender > 0) ? LocaleStrings.SURRENDER_ANSWER : LocaleStrings.HIT_ANSWER;
			case 'r':
				return (midlet.surrender > 0) ? LocaleStrings.SURRENDER_ANSWER : LocaleStrings.STAND_ANSWER;
			default:
				// 'H', and any other code, means hit.
				return LocaleStrings.HIT_ANSWER;
		}
	}
}
