/*
 * Drives a blackjack practice screen with two modes that share one set of static fields. In dealer
 * mode the user keys in three cards, one at a time, and is shown the CardUtils.answerFor advice
 * plus a total of CardUtils.countValue that carries over from hand to hand. In flashcards mode
 * CardUtils deals each round and the user picks one of five choices with keys '1' to '5'; when
 * quizCount is positive, a numeric TextBox asks for the running total every quizCount rounds.
 * Every transition goes through setState, which runs the new state's entry actions and repaints,
 * while keyPressed and commandAction choose the next state and paint draws from mode and state
 * alone. save and load write and read the fields as a record prefixed by type id 71; after load,
 * resume must run to rebuild the unsaved layout and redraw.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * screen allowing the user to practice basic strategy.
 *
 */
public class PracticeCanvas extends Canvas implements CommandListener, Persistent
{

    /**
     * modes.
     */
    private static final int MODE_DEALER = 0;
    private static final int MODE_FLASHCARDS = 1;

    /**
     * states of the dealer mode.
     */
    private static final int DEAL_CARD1 = 10;
    /**
     * The dealer states must stay ascending in entry order, because paint tests state with >= to
     * decide how many cards to show.
     */
    private static final int DEAL_CARD2 = 11;
    private static final int DEAL_CARD3 = 12;
    private static final int DEAL_CHOICES = 13;
    private static final int DEAL_ANSWER = 14;

    /**
     * states of the flashcards mode.
     */
    private static final int FLASHCARDS_READY = 20;
    /**
     * paint draws the cards for states FLASHCARDS_CHOICES through FLASHCARDS_RESULT and the entry
     * summary from FLASHCARDS_ENTRY_RESULT up, so FLASHCARDS_QUIZ (24) draws only the blank
     * background; keep this order when adding states.
     */
    private static final int FLASHCARDS_SHOW = 21;
    private static final int FLASHCARDS_CHOICES = 22;
    private static final int FLASHCARDS_RESULT = 23;
    private static final int FLASHCARDS_QUIZ = 24;
    private static final int FLASHCARDS_ENTRY_RESULT = 25;

    /**
     * The single canvas, set by the constructor; the static methods reach it through this field,
     * so none of them may run before a PracticeCanvas is built.
     */
    private static PracticeCanvas instance;
    private static BlackjackTutorMIDlet midlet;

    /**
     * how many cards are in the practice flashcards.
     */
    protected static int cardCount;

    /**
     * the current mode.
     */
    private static int mode;
    
    /**
     * the current state.
     */
    private static int state;

    /**
     * first and subsequent cards.
     */
    private static int card1,card2,card3;

    /**
     * the running total.
     */
    private static int total;
    
    /**
     * the total including the dealt cards.
     */
    private static int score;

    
    /**
     * LocaleStrings key of the advised play from CardUtils.answerFor. save writes it with
     * writeByte and load reads it with readByte, so only values from -128 to 127 come back
     * unchanged.
     */
    private static int answer;
    /**
     * Built by computeAnswer and not saved; resume on a saved DEAL_ANSWER state re-runs
     * computeAnswer, which recreates it.
     */
    private static String resultText;

    /**
     * Round count shown after the current round, taken from CardUtils.computeTarget(cardCount)
     * when flashcards start.
     */
    private static int target;
    /**
     * Rounds dealt so far: raised each time FLASHCARDS_SHOW deals, passed to CardUtils.dealRound
     * and used as the denominator of the choice percentage. It is saved as a short, so values
     * above 32767 would load back negative.
     */
    private static int round;
    private static int correctChoices;
    
    /**
     * Submitted quiz entries and how many of them matched total; empty submissions count in
     * neither.
     */
    private static int entryCount;
    private static int correctEntries;
    /**
     * Result of the latest choice or entry, whichever came last; both result screens read it.
     */
    private static boolean lastCorrect;

    /**
     * The five choice labels packed into as many lines as fit below the cards; built by
     * setupLayout and not saved.
     */
    private static String[] optionLines;

    /**
     * Numeric entry screen for the quiz. setupLayout creates it and its Submit command anew, so
     * commandAction compares against whichever pair is current.
     */
    private static TextBox entryBox;
    private static Command entrySubmit;

    /**
     * Four dealt cards from CardUtils.createCards(4), filled by CardUtils.dealRound; positions 0,
     * 2 and 3 feed the answer and the total, and all four are drawn.
     */
    private static char[] cards;
    /**
     * Shared scratch buffer written by paint, computeAnswer, appendPercent and setupLayout; each
     * user clears it with setLength(0) before appending.
     */
    private static StringBuffer textBuffer = new StringBuffer(80);
    /**
     * Canvas size read once in the constructor and used by layout and paint.
     */
    private static int width;
    private static int height;
    
    protected static Command menuCommand;
    /**
     * Added only on entering the two result states; setState removes it first on every transition.
     */
    private static Command nextCommand;

    /**
     * True from construction until load or startMode runs; while it is true save writes nothing,
     * so the record store gets no record from this canvas until it holds real state.
     */
    protected static boolean needsLoad;

    
    /**
     * Builds the commands and records the canvas size. No mode starts here; startMode, or load
     * followed by resume, sets the mode and state.
     */
    public PracticeCanvas(BlackjackTutorMIDlet aMidlet)
    {
        midlet = aMidlet;
        instance = this;
        width = getWidth();
        height = getHeight();
        menuCommand = new Command(LocaleStrings.getString(LocaleStrings.MENU),
                Command.EXIT, 1);
        nextCommand = new Command(LocaleStrings.getString(LocaleStrings.NEXT),
                Command.SCREEN, 1);
        this.setCommandListener(this);
        needsLoad = true;

    }
    
    /**
     * Prefix byte that RecordStorage.loadAll matches to pass a record to load. loadAll hands a
     * record to the first registered entry with that id, so the id must differ from every other
     * registered Persistent.
     */
    public byte getTypeId()
    {
        return 71;
    }
    /**
     * Field order here must match load exactly. A dealer record is 15 bytes: type, mode, state,
     * the three cards and answer at one byte each, plus total and score at four bytes each.
     * Returning false makes rewriteAll discard the empty buffer instead of adding a record.
     */
    public boolean save(DataOutputStream recordOut) throws IOException
    {
        if (needsLoad)
        {
            return false;
        }
        recordOut.writeByte(getTypeId());
        
        recordOut.writeByte(mode);
        recordOut.writeByte(state);
        if (mode == MODE_DEALER)
        {
            // writeByte keeps the low eight bits; an unset card of -1 goes out as one byte that
            // readByte returns as -1 again.
            recordOut.writeByte(card1);
            recordOut.writeByte(card2);
            recordOut.writeByte(card3);
            recordOut.writeInt(total);
            recordOut.writeByte(answer);
            recordOut.writeInt(score);
        }
        else if (mode == MODE_FLASHCARDS)
        {
            // Like answer, cardCount and the cards go out as single signed bytes, while the four
            // counters below use two bytes each.
            recordOut.writeByte(cardCount);
            recordOut.writeByte(card1);
            recordOut.writeByte(card2);
            recordOut.writeByte(card3);
            recordOut.writeInt(total);
            // answer can be recomputed from cards
            recordOut.writeByte(answer);
            // resultText can be recomputed from cards and total
            recordOut.writeInt(target);
            recordOut.writeShort(round);
            recordOut.writeShort(correctChoices);
            recordOut.writeShort(entryCount);
            recordOut.writeShort(correctEntries);
            recordOut.writeBoolean(lastCorrect);
            // Each char goes out as one byte, and load casts the signed byte back to char, so only
            // chars 0 to 127 survive the round trip.
            for (int i=0;i<cards.length;i++)
            {
                recordOut.writeByte(cards[i]);
            }
            // CardUtils writes its own state after this canvas's fields, and load reads it back at
            // the same point.
            CardUtils.saveState(recordOut);
            // optionLines and entryBox are not saved, since they are rebuilt from the layout.
        }
        return true;
        
    }

    /**
     * RecordStorage.loadAll has already read the type byte, so the stream starts at the mode.
     * Nothing is redrawn here; resume does that.
     */
    public void load(DataInputStream recordIn) throws IOException
    {

        mode = recordIn.readByte();
        state  = recordIn.readByte();
        if (mode == MODE_DEALER)
        {
            card1 = recordIn.readByte();
            card2 = recordIn.readByte();
            card3 = recordIn.readByte();
            total = recordIn.readInt();
            answer = recordIn.readByte();
            score = recordIn.readInt();
        }
        else if (mode == MODE_FLASHCARDS)
        {
            cardCount = recordIn.readByte();
            card1 = recordIn.readByte();
            card2 = recordIn.readByte();
            card3 = recordIn.readByte();
            total = recordIn.readInt();
            answer = recordIn.readByte();
            target = recordIn.readInt();
            round = recordIn.readShort();
            correctChoices = recordIn.readShort();
            entryCount = recordIn.readShort();
            correctEntries = recordIn.readShort();
            lastCorrect = recordIn.readBoolean();
            // The array is recreated with length 4 and then filled with one byte per element, so
            // save and load both rely on createCards(4) giving the same length.
            cards = CardUtils.createCards(4);
            for (int i=0;i<cards.length;i++)
            {
                cards[i] = (char) recordIn.readByte();
            }
            CardUtils.loadState(recordIn);
        }
        needsLoad = false;
    }


    /**
     * Restores the screen after load. optionLines and entryBox are not saved, so setupLayout must
     * rebuild them before setState, since FLASHCARDS_CHOICES paints optionLines and
     * FLASHCARDS_QUIZ shows entryBox. setState(state) re-runs the saved state's entry actions,
     * such as clearing the cards for DEAL_CARD1 or rebuilding resultText for DEAL_ANSWER.
     */
    protected static void resume()
    {
        instance.addCommand(menuCommand);
        if (mode == MODE_FLASHCARDS)
        {
            setupLayout();
        }
        setState(state);
    }
    
    protected static void startMode(int aMode)
    {
        mode = aMode;
        System.gc();
        instance.addCommand(menuCommand);
        needsLoad = false;
        // score is the total carried into the next hand: DEAL_CARD1 copies it into total, and
        // computeAnswer sets it to total plus the three card values. Starting at 0 with card
        // values +1, 0 and +1 gives score 2, so the next hand starts with total 2.
        score = 0; // "hand total" before first card
        switch(mode)
        {
            case MODE_DEALER:
                setState(DEAL_CARD1);
                break;
            case MODE_FLASHCARDS:
                // Flashcard counters reset here; the card count comes from the midlet's flashcards
                // setting and fixes target.
                cardCount = midlet.flashcards;
                round = 0;
                correctChoices = 0;
                entryCount=0;
                correctEntries = 0;
                total = 0;
                cards = CardUtils.createCards(4);
                target = CardUtils.computeTarget(cardCount);
                setupLayout();
                setState(FLASHCARDS_READY);
                break;
        }
    }

    /**
     * Packs the five choice labels into the text lines left under one heading line and the cards
     * (card height plus 2 pixels). With height 100, font height 14 and card height 40, (100-56)/14
     * = 3 lines, so choices 1-2, 3-4 and 5 share lines. Results of 2 to 4 lines get packed
     * layouts; any other count, including 0 or 1, gets one choice per line.
     */
    private static void setupLayout()
    {
        CardUtils.setScreenSize(width, height, 5);
        CardUtils.setCardStyle(2, 0, 0);
        Font plainSmallFont =midlet.plainSmallFont;
        int fHeight = plainSmallFont.getHeight();
        int canvasLines = (height-(fHeight+CardUtils.cardHeight+2))/fHeight;
        int choiceNum = 5;
        switch(canvasLines)
        {
            case 2:
                choiceNum = 2;
                optionLines = new String[choiceNum];
                textBuffer.setLength(0);
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_1));
                textBuffer.append(' ');
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_2));
                textBuffer.append(' ');
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_3));
                optionLines[0] = textBuffer.toString();
                textBuffer.setLength(0);
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_4));
                textBuffer.append(' ');
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_5));                
                optionLines[1] = textBuffer.toString();
                break;
            case 3:
                choiceNum = 3;
                optionLines = new String[choiceNum];
                textBuffer.setLength(0);
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_1));
                textBuffer.append(' ');
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_2));
                optionLines[0] = textBuffer.toString();
                textBuffer.setLength(0);
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_3));
                textBuffer.append(' ');
                textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_4));
                optionLines[1] = textBuffer.toString();
                optionLines[2] = LocaleStrings.getString(LocaleStrings.CHOICE_5);
                break;
            case 4:
               choiceNum = 4;
               optionLines = new String[choiceNum];
               textBuffer.setLength(0);
               textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_1));
               textBuffer.append(' ');
               textBuffer.append(' ');
               textBuffer.append(' ');
               textBuffer.append(LocaleStrings.getString(LocaleStrings.CHOICE_2));
               optionLines[0] = textBuffer.toString();
               
               optionLines[1] = LocaleStrings.getString(LocaleStrings.CHOICE_3);
               optionLines[2] = LocaleStrings.getString(LocaleStrings.CHOICE_4);
               optionLines[3]= LocaleStrings.getString(LocaleStrings.CHOICE_5);
                break;
            default:
                optionLines = new String[choiceNum];
                optionLines[0]= LocaleStrings.getString(LocaleStrings.CHOICE_1);
                optionLines[1] = LocaleStrings.getString(LocaleStrings.CHOICE_2);
                optionLines[2] = LocaleStrings.getString(LocaleStrings.CHOICE_3);
                optionLines[3]= LocaleStrings.getString(LocaleStrings.CHOICE_4);
                optionLines[4]= LocaleStrings.getString(LocaleStrings.CHOICE_5);
                break;
        }
        
        // Four numeric characters at most, starting at "0"; built here so resume can recreate it
        // after load.
        entryBox = new TextBox(LocaleStrings.getString(LocaleStrings.ENTER_TOTAL), "0", 4, TextField.NUMERIC);
        entrySubmit = new Command(LocaleStrings.getString(LocaleStrings.SUBMIT), Command.OK, 1);
        entryBox.addCommand(entrySubmit);
        entryBox.addCommand(midlet.backCommand);
        entryBox.setCommandListener(instance);

    }

    /**
     * Makes the canvas current and forces the paint to finish before returning, so the screen
     * matches the new state at once.
     */
    protected static void repaintScreen()
    {
        midlet.showScreen(instance);
        instance.repaint();
        instance.serviceRepaints(); 
    }

    /**
     * Appends a percentage with one decimal using integer math: 2 of 3 gives 200/3 = 66 and 2000/3
     * % 10 = 6, so "66", the decimal point, "6" and the percent sign. A zero denominator prints 0
     * and 0 instead of dividing.
     */
    private static void appendPercent(int val, int denom, StringBuffer target)
    {
        target.append((denom != 0) ? 100*(val) / denom : 0);
        target.append(LocaleStrings.getString(LocaleStrings.DECIMAL_POINT));
        target.append((denom != 0) ? 1000*(val) / denom % 10 : 0);
        target.append(LocaleStrings.getString(LocaleStrings.PERCENT));
        return;
    }
    
 
    
    /**
     * Enters a state and runs its entry actions; several cases fall through so that one call can
     * pass through more than one state.
     */
    private static void setState(int newState)
    {
        instance.removeCommand(nextCommand);
        state = newState;
        switch(state)
        {
            case DEAL_CARD1:
                // Clears the cards to -1 and carries the previous hand's score into total, then
                // falls through to the repaint.
                card1 = card2 = card3 = -1;
                total = score; 
            case DEAL_CARD2:
            case DEAL_CARD3:
            case DEAL_CHOICES:
                repaintScreen();
                break;
            case DEAL_ANSWER:
                computeAnswer();
                repaintScreen();
                break;
            case FLASHCARDS_READY:
                // A quiz comes before the deal whenever quizCount is positive and the nonzero
                // count of completed rounds is a multiple of it; with quizCount 5 the quiz shows
                // after rounds 5, 10 and so on.
                if (midlet.quizCount > 0 && round > 0 && round%midlet.quizCount == 0)
                {
                    setState(FLASHCARDS_QUIZ);
                    return;
                }
                // Falls through to deal at once, so state never rests at FLASHCARDS_READY.
                state = FLASHCARDS_SHOW;
            case FLASHCARDS_SHOW:
                // Deals the round, takes the cards at positions 0, 2 and 3, adds their count
                // values to the running total and bumps round, then falls through to show the
                // choices, so state never rests at FLASHCARDS_SHOW either.
                CardUtils.dealRound(round, cards);
                card1 = CardUtils.cardAt(cards, 0);
                card2 = CardUtils.cardAt(cards, 2);
                card3 = CardUtils.cardAt(cards, 3);
                answer = CardUtils.answerFor(card1, card2, card3);
                total += CardUtils.countValue(card1);
                total += CardUtils.countValue(card2);
                total += CardUtils.countValue(card3);
                round++;
                state = FLASHCARDS_CHOICES;
            case FLASHCARDS_CHOICES:
                repaintScreen();
                break;
            case FLASHCARDS_RESULT:
                instance.addCommand(nextCommand);
                repaintScreen();
                break;
            case FLASHCARDS_QUIZ:
                // Shows the entry box instead of the canvas; the answer comes back through
                // commandAction.
                midlet.showScreen(entryBox);
                break;
            case FLASHCARDS_ENTRY_RESULT:
                instance.addCommand(nextCommand);
                repaintScreen();
                break;
                                
        }
    }

    /**
     * CardUtils.cardForKey returns a negative value for keys that name no card, and such a key
     * steps back: at the second card it restarts the hand, and at the third card it returns to the
     * second.
     */
    protected void keyPressed(int keyCode)
    {
        switch(state)
        {
            case DEAL_CARD1:
                card1 = CardUtils.cardForKey(keyCode);
                setState(card1 < 0?DEAL_CARD1:DEAL_CARD2);
                break;
            case DEAL_CARD2:
                card2 = CardUtils.cardForKey(keyCode);
                setState(card2 < 0?DEAL_CARD1:DEAL_CARD3);
                break;
            case DEAL_CARD3:
                card3 = CardUtils.cardForKey(keyCode);
                // With fastPlay the DEAL_CHOICES pause is skipped and the answer shows as soon as
                // the third card is in.
                setState(card3 < 0?DEAL_CARD2:(midlet.fastPlay?DEAL_ANSWER:DEAL_CHOICES));
                break;
            // Only '*' or '#' reveals the answer; any other key clears the third card so it can be
            // entered again.
            case DEAL_CHOICES:
                if (keyCode == '*' || keyCode == '#')
                {
                    setState(DEAL_ANSWER);
                    break;
                }
                card3 = -1;
                setState(DEAL_CARD3);
                break;
            // In fastPlay the key that dismisses the answer also serves as the first card of the
            // next hand. setState(DEAL_CARD1) must run first, since it clears the cards and
            // carries score into total before card1 is set.
            case DEAL_ANSWER:
                if (midlet.fastPlay)
                {
                    setState(DEAL_CARD1);
                    card1 = CardUtils.cardForKey(keyCode);
                    if (card1 >= 0)
                    {
                        setState(DEAL_CARD2);
                    }
                }
                else
                {
                    setState(DEAL_CARD1);
                }
                break;
                
            // Keys other than '1' to '5' are ignored here.
            case FLASHCARDS_CHOICES:
                if (checkChoice(keyCode))
                {
                    setState(FLASHCARDS_RESULT);
                }
                break;
            case FLASHCARDS_RESULT:
                setState(FLASHCARDS_READY);
                break;
            case FLASHCARDS_ENTRY_RESULT:
                // Goes straight to FLASHCARDS_SHOW because round is still a multiple of quizCount;
                // passing through FLASHCARDS_READY would open the quiz again.
                setState(FLASHCARDS_SHOW);
                break;
        }
    }

    /**
     * Builds resultText from the starting total, each card's signed count value and the new score.
     * Total 2 with values +1, 0 and -1 gives score 2 and the text "2 +1 +0 -1 = 2" after the
     * prefix. score must be set to total here before appendDelta raises it.
     */
    private static void computeAnswer()
    {
        score = total;
        textBuffer.setLength(0);
        textBuffer.append(LocaleStrings.getString(LocaleStrings.TOTAL_PREFIX));
        textBuffer.append(total);
        appendDelta(card1, textBuffer);
        appendDelta(card2, textBuffer);
        appendDelta(card3, textBuffer);
        textBuffer.append(" = ");
        textBuffer.append(score);
        resultText = textBuffer.toString();
        // answer serves both as a LocaleStrings key and, offset by HIT_ANSWER, as the choice
        // index.
        answer = CardUtils.answerFor(card1,card2,card3);
        return;
    }

    /**
     * Adds the card's count value to score and appends it with its sign: zero and positive values
     * get an explicit '+', and negatives carry their own '-'.
     */
    private static void appendDelta(int card, StringBuffer target)
    {
        int delta = CardUtils.countValue(card);
        score += delta;
        target.append(' ');
        if (delta >= 0)
        {
            target.append('+');
        }
        target.append(delta);
        return;
    }
    
    /**
     * Maps keys '1' to '5' onto 0 to 4 and judges the key against answer minus HIT_ANSWER, so '1'
     * is right only when answer equals HIT_ANSWER, '2' only when it is HIT_ANSWER+1, and so on.
     * Plays alert 0 when right and alert 2 when wrong, and returns false for any other key so the
     * state stays.
     */
    private static boolean checkChoice(int keyCode)
    {
        // keys '1' to '5' select one of the five choices
        int choice = keyCode-'1';
        if (choice >=0 && choice <= 4)
        {
            lastCorrect = (choice == answer-LocaleStrings.HIT_ANSWER);
            if (lastCorrect)
            {
                correctChoices++;
                midlet.playAlertSound(0);
            }
            else
            {
                midlet.playAlertSound(2);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Handles the quiz box's Submit and Back as well as the canvas's Menu and Next.
     */
    public void commandAction(Command c, Displayable s)
    {
        if (c == entrySubmit)
        {
            String str = entryBox.getString();
            // An empty entry plays alert 1, resets the box to "0" and leaves it on screen without
            // counting an entry.
            if (AppUtils.isEmpty(str))
            {
                midlet.playAlertSound(1);
                entryBox.setString("0");
            }
            else
            {
                entryCount++;
                lastCorrect = Integer.parseInt(str) == total;
                if (lastCorrect)
                {
                    correctEntries++;
                    midlet.playAlertSound(0);
                }
                else
                {
                    midlet.playAlertSound(2);
                }
                setState(FLASHCARDS_ENTRY_RESULT);
            }
        }
        else if (c == midlet.backCommand)
        {
            // Back returns to the last choice result. round is unchanged, so Next from there
            // passes through FLASHCARDS_READY into the quiz again.
            setState(FLASHCARDS_RESULT);
        }
        else if (c == menuCommand)
        {
            midlet.showMainMenu();
        }
        else if (c == nextCommand)
        {
            // Next is present only in the two result states, where keyPressed advances whatever
            // the key code, so this acts as a key press.
            keyPressed(999);
        }
        return;
    }


    protected void paint(Graphics g)
    {
        int y = 0;
        g.setColor(0xffffff);
        g.fillRect(0,0,width,height);
        Font font =midlet.plainSmallFont;
        int fHeight = font.getHeight();
        g.setColor(0);
        g.setFont(font);
        textBuffer.setLength(0);
        if (mode == MODE_DEALER)
        {

            // On screens taller than six lines of text the dealer view starts one line down.
            if (height > fHeight*6)
            {
                y+=fHeight;
            }
            textBuffer.append(LocaleStrings.getString(LocaleStrings.PLAYER_CARDS));
            // Each threshold adds text to the pending line: card1 after the first key, then card2
            // and a new line that starts with the DEALER_CARD label, then card3, and with the
            // answer the advice and resultText; the last drawString outputs whatever line is
            // pending.
            if (state >= DEAL_CARD2)
            {
                textBuffer.append(CardUtils.cardName(card1));
            }
            if (state >= DEAL_CARD3)
            {
                textBuffer.append(", ");
                textBuffer.append(CardUtils.cardName(card2));
                g.drawString(textBuffer.toString(), 0,y,Graphics.TOP| Graphics.LEFT);
                y+=fHeight;
                textBuffer.setLength(0);
                textBuffer.append(LocaleStrings.getString(LocaleStrings.DEALER_CARD));

            }
            if (state >= DEAL_CHOICES)
            {
                textBuffer.append(CardUtils.cardName(card3));
            }
            if (state >= DEAL_ANSWER)
            {
                g.drawString(textBuffer.toString(), 0,y,Graphics.TOP| Graphics.LEFT);
                // The advice sits one and a half lines below the dealer line, and resultText goes
                // one line below the advice.
                int yAnswer = y+(fHeight+fHeight/2);
                g.drawString(LocaleStrings.getString(answer), 0,yAnswer,Graphics.TOP| Graphics.LEFT);
                y = yAnswer+fHeight;
                textBuffer.setLength(0);
                textBuffer.append(resultText);
            }
            g.drawString(textBuffer.toString(),0,y,Graphics.TOP| Graphics.LEFT);
        }
        else if (mode == MODE_FLASHCARDS)
        {
            // Card view for the choice and result states: a round heading, then cards 0 and 2
            // placed from the left edge and cards 1 and 3 from the right edge.
            if (state >= FLASHCARDS_CHOICES && state <= FLASHCARDS_RESULT)
            {
                g.drawString(LocaleStrings.getString(LocaleStrings.ROUND_OF, round, target), 
                        0,y,Graphics.TOP| Graphics.LEFT);
                y+= fHeight+1;
                int x1 = 0;
                int x2 = x1+CardUtils.cardWidth+2;
                
                // the two right-hand cards are placed from the right edge
                int x3 = width-CardUtils.cardWidth;
                int x0 = x3-2-CardUtils.cardWidth;
                
                CardUtils.drawCard(g, cards, 0, x1,y);
                CardUtils.drawCard(g, cards, 2, x2,y);
                CardUtils.drawCard(g, cards, 1, x0,y);
                g.setClip(0, 0, width, height); // reset
                CardUtils.drawCard(g, cards, 3, x3,y);
                
                y += CardUtils.cardHeight+1;
                if (state == FLASHCARDS_CHOICES)
                {
                    for (int i=0;i<optionLines.length;i++)
                    {
                        g.drawString(optionLines[i], 0, y, Graphics.TOP | Graphics.LEFT);
                        y+=fHeight;
                    }
                }
                else if (state == FLASHCARDS_RESULT)
                {
                    if (lastCorrect)
                    {
                        textBuffer.append(LocaleStrings.getString(LocaleStrings.CORRECT));
                    }
                    else
                    {
                        textBuffer.append(LocaleStrings.getString(LocaleStrings.WRONG));
                    }
                    textBuffer.append(' ');
                    textBuffer.append(LocaleStrings.getString(answer));
                    g.drawString(textBuffer.toString(), width/2, y, Graphics.TOP | Graphics.HCENTER);
                    y += fHeight;
                    textBuffer.setLength(0);
                    // Percentage of correct choices over rounds dealt; round already counts the
                    // current round because dealing raised it.
                    appendPercent(correctChoices, round, textBuffer);
                    g.drawString(LocaleStrings.getString(LocaleStrings.SCORE, 
                            correctChoices, 
                            round, 
                            textBuffer.toString()), width/2, y, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
            }
            // Only the entry result reaches here, and y is still 0 because the card view above was
            // skipped.
            if (state >= FLASHCARDS_ENTRY_RESULT)
            {
                if (lastCorrect)
                {
                    g.drawString(LocaleStrings.getString(LocaleStrings.CORRECT),
                            0,y,Graphics.TOP| Graphics.LEFT);
                }
                else
                {
                    g.drawString(LocaleStrings.getString(LocaleStrings.WRONG), 
                            0,y,Graphics.TOP| Graphics.LEFT);
                }
                y+= fHeight;
                g.drawString(LocaleStrings.getString(LocaleStrings.TOTAL_IS, total),
                        0,y,Graphics.TOP| Graphics.LEFT);
                y+= fHeight;
                // textBuffer was cleared at the start of paint and is not touched in this branch,
                // so it holds only the percentage.
                appendPercent(correctEntries, entryCount, textBuffer);
                g.drawString(LocaleStrings.getString(LocaleStrings.SCORE, 
                        correctEntries, entryCount, textBuffer.toString()), 
                        0,y,Graphics.TOP| Graphics.LEFT);
                
            }
            
        }
    }

   
}
