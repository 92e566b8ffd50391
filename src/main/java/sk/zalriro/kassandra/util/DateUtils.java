/*
 * Converts a count of minutes to milliseconds.
 */
package sk.zalriro.kassandra.util;

public class DateUtils {

	public static long minutesToMiliseconds(Integer minutes) {
		// Multiplies in long arithmetic, so 90 gives 5,400,000, and a null argument throws.
		return minutes.longValue() * 60L * 1000L;
	}
}
