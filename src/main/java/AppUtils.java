import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The simple class with a few common application code utility methods.
 */
public class AppUtils {
	
	private AppUtils () {
	}
	
	/**
	 * A boolean conditional method that indicates whether a given string
	 * is either null or has a zero length.
	 * @param testText The string that you wish to check
	 * @return true if the string is null or zero-length; false if otherwise.
	 */
	public static boolean isEmpty (String testText) {
		if (testText == null) {
			return true;
		}
		
		// Only null and "" count as empty; a string of spaces does not.
		return testText.equals ("");
	}
	
	/**
	 * Loads the named PNG picture file. The root of the resource path is
	 * assumed to be the root of the JAR file. 
	 * @param path The relative path to the file.
	 * @return An Image reference. A null reference indicates that the
	 * image could not be loaded.
	 */
	public static Image loadImage (String path) {
		if (isEmpty (path)) {
			return null;
		}

		Image img = null;
		try {
			// Any failure, such as a missing file or bad data, returns null. Callers must then
			// draw without the image.
			img = Image.createImage (path);
		} catch (Exception ex) {
			// img stays null
		}
		
		return img;
	}
	
	/**
	 * Gets a string setting from the "JAR Attributes" of the application.
	 * Default values for missing property keys are specified in the
	 * function call.
	 * @param key The property name whose value is retrieved.
	 * @param defaultValue The value returned if the property is missing.
	 * @return The string value, or the specified default if the property
	 * does not exist.
	 */
	public static String getProperty (MIDlet midlet, String key, String defaultValue) {
		String str = midlet.getAppProperty (key);
		// An empty value is returned as it is. Only a missing key gives the default.
		if (str == null) {
			return defaultValue;
		} else {
			return str;
		}
	}
	
	/**
	 * Gets an integer setting from the "JAR Attributes" of the application.
	 * Default values for missing property keys are specified in the
	 * function call.
	 * @param key The property name whose numeric value is retrieved.
	 * @param defaultValue The value returned if the property is missing.
	 * @return The numeric value, or the specified default if the property
	 * does not exist.
	 */
	public static int getIntProperty (MIDlet midlet, String key, int defaultValue) {
		String str = midlet.getAppProperty (key);
		// An empty value also gives the default. Non-numeric text makes parseInt throw
		// NumberFormatException.
		if (isEmpty (str)) {
			return defaultValue;
		} else {
			return Integer.parseInt (str);
		}
	}
	
	/** A single random number generator that is called upon for all number
	 * generation needs. */
	private static final Random random = new Random ();

	/** Generates a random integer value within a range. A 32-bit random number
	 * is reduced to have an upper bound by multiplying it by the value
	 * of the upper bound, and then taking the most significant 32-bits of
	 * the 64-bit result. */
	public static int nextRandom (int bound) {
		// The unsigned 32-bit value times bound, shifted right 32, gives 0..bound-1 with no modulo
		// bias. For bound 6 the results are 0..5. A bound of 0 always gives 0, and a negative
		// bound gives results in bound..0.
		return (int) (((random.nextInt () & 0xFFFFFFFFL) * bound) >> 32);		
	}
}
