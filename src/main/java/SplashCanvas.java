import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The SplashCanvas drawing surface upon which the name of the
 * program and other display elements are printed.
 */
public class SplashCanvas extends Canvas {
	
	/**
	 * Creates the splash screen.
	 * @param timeOnScreenMs The number of milliseconds to hold the splash
	 * screen on the display before the client is notified that the time is up
	 * and the screen is dismissed.
	 */
	public SplashCanvas (BlackjackTutorMIDlet midlet, int timeOnScreenMs) {
		this.midlet = midlet;
		// midlet is set before this point, so a zero or negative time calls onSplashDone at once.
		// In that case width and height are not updated.
		if (timeOnScreenMs <= 0) {
			dismissSplash ();
		} else {
			TimerTask task = new TimerTask () {
				public void run () {
					dismissSplash ();
				}
			};
			
			width = getWidth ();
			height = getHeight ();
			splashTimer = new Timer ();
			// The task runs on the timer thread, so dismissSplash can be reached from there as
			// well as from a key press or from pauseApp.
			splashTimer.schedule (task, timeOnScreenMs);
			
			System.gc ();
			splashImage = AppUtils.loadImage ("/BJTsplash.png");
		}
	}
	
	/** Once loaded, this timer will dismiss the splashscreen when
	 * it expires. */
	private static Timer splashTimer;
	
	/** This method shows the current object on the display. */
	protected void showMainScreen () {
		BlackjackTutorMIDlet.showScreen (this);
	}

	/** Unless this screen has been dismissed already, the splash screen
	 * is ended upon a key press.
	 */
	protected void keyPressed (int keycode) {
		dismissSplash ();
	}
	
	/** Alerts the MIDlet that the user has seen enough of the splash, and
	 * allows the MIDlet to present other forms and screens. */
	protected static synchronized void dismissSplash () {
		// A null midlet marks the splash as already dismissed. This makes every later call do
		// nothing, so onSplashDone runs only once, even when the timer thread and a key press
		// call at the same time.
		if (midlet == null) {
			return;
		}

		if (splashTimer != null) {
			splashTimer.cancel ();
			splashTimer = null;
		}
		
		splashImage = null;
		// onSplashDone sets the MIDlet's own splash reference to null.
		midlet.onSplashDone ();
		midlet = null;
	}
	
	/**
	 * The screen dimensions, read when the splash screen is created.
	 */
	protected static int width, height;
	
	/**
	 * The optional image to draw instead of the generic splash.
	 */
	private static Image splashImage;
	
	/**
	 * Reference back to set that the splash is done.
	 */
	private static BlackjackTutorMIDlet midlet;
	
	/**
	 * Draws the splash image centered on the screen or, without an image,
	 * the application name, two text lines and two cards.
	 */
	protected void paint (Graphics pen) {
		pen.setColor (0xFFFFFF);
		pen.fillRect (0, 0, width, height);
		
		// The timer thread may release the image while this draws, so it is read once.
		Image image = splashImage;
		if (image != null) {
			// Show a specific image:
			pen.drawImage (image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		
		} else {
			// Show a generic splash with titles and cards:

			int left = 0;
			int centerH = width / 2;
			int centerV;
			int right = width;
			int top = 0;
			int bottom = height;
			
			// Draw the title line
			pen.setColor (0x000000);
			Font titleFont = BlackjackTutorMIDlet.boldMediumFont;
			pen.setFont (titleFont);
			
			int fontLineH = titleFont.getHeight ();
			int fontLineV = titleFont.getBaselinePosition ();
			pen.drawString (BlackjackTutorMIDlet.appName, centerH, top + fontLineV, Graphics.BASELINE | Graphics.HCENTER);
			top += (fontLineH + 2);
			
			// Draw the text in the bottom left corner
			bottom -= fontLineH + 2;
			Font creditFont = BlackjackTutorMIDlet.plainSmallFont;
			pen.setFont (creditFont);
			
			fontLineH = creditFont.getHeight ();
			// fontLineV here is the descent below the baseline, not the ascent used for the title.
			fontLineV = fontLineH - creditFont.getBaselinePosition ();
			String splashText = LocaleStrings.getString (LocaleStrings.splashLine1);
			int splashWidth = creditFont.stringWidth (splashText) + 2;
			// centerH now holds the width left to the right of the credit text. It is passed to
			// the card layout as that area's width.
			centerH = right - splashWidth;
			// The two credit lines are placed just above the bottom edge.
			centerV = height - fontLineH - fontLineV;
			pen.drawString (splashText, left, centerV, Graphics.BOTTOM | Graphics.LEFT);
			pen.drawString (LocaleStrings.getString (LocaleStrings.splashLine2), left, centerV + (fontLineH - 1), Graphics.BOTTOM | Graphics.LEFT);
			
			// Draw two cards in the remaining area
			centerV = bottom - fontLineH;
			CardUtils.setScreenSize (centerH, centerV, 2);
			// This centres the cards vertically in the space between the title and the credit
			// lines.
			top += (centerV - CardUtils.cardHeight) / 2;
			
			char[] cards = CardUtils.createCards (2);
			CardUtils.dealCards (cards);
			
			CardUtils.setCardStyle (6, 0, 2);
			CardUtils.drawCard (pen, cards, 0, splashWidth, top);
			// The second card sits one card width plus a 2-pixel gap to the right of the first.
			CardUtils.drawCard (pen, cards, 1, splashWidth + (CardUtils.cardWidth + 2), top);
			
			cards = null;
		}
	}
}
