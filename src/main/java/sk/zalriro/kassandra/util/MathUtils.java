package sk.zalriro.kassandra.util;

import java.math.BigDecimal;

/**
 * The Class MathUtils.
 */
public final class MathUtils {

	/**
	 * Checks if is whole number.
	 *
	 * @param number number to test
	 * @return true if number is whole number
	 */
	public static boolean isWholeNumber(BigDecimal number) {
		// compareTo ignores scale, so 5.00 counts as whole, since its remainder 0.00 compares
		// equal to zero.
		return (number.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0);
	}

	/**
	 * Rounds a value.
	 *
	 * @param value     the value
	 * @param zaokValue the rounding step; zero rounds to a whole number
	 * @return the big decimal
	 */
	public static BigDecimal round(BigDecimal value, BigDecimal zaokValue) {
		// A null value or a null step returns value unchanged. With a step of 0.05, 12.34 / 0.05 =
		// 246.8, which rounds to 247, and 247 * 0.05 gives 12.35. The result takes the step's
		// scale.
		if (zaokValue != null && value != null) {
			if (zaokValue.compareTo(BigDecimal.ZERO) == 0) {
				// Half-up rounding goes away from zero, so 2.5 gives 3 and -2.5 gives -3.
				value = value.setScale(0, BigDecimal.ROUND_HALF_UP);
			} else {
				// value = zaokValue * round( value / zaokValue )
				value = value.divide(zaokValue, 0, BigDecimal.ROUND_HALF_UP).multiply(zaokValue);
			}
		}

		return value;
	}

	/**
	 * Convert byte to unsigned int.
	 *
	 * @param b byte
	 * @return int
	 */
	public static int byteToUnsignedInt(byte b) {
		// Masking with 0xff maps the signed byte into 0..255, so -1 becomes 255. The shifted zero
		// adds nothing.
		return (0x00 << 24 | b & 0xff);
	}

	/**
	 * Convert byte[] to unsigned int[].
	 *
	 * @param byarr byte[] to convert
	 * @return int[] converted
	 */
	public static int[] byteArrayToUnsignedIntArray(byte[] byarr) {
		// A null array gives null and an empty array gives an empty array.
		int[] inarr = byarr == null ? null : new int[byarr.length];
		if (byarr != null) {
			for (int c = 0; c < byarr.length; c++) {
				inarr[c] = byteToUnsignedInt(byarr[c]);
			}
		}
		return inarr;
	}

	/**
	 * Converts int[] to byte[].
	 *
	 * @param inarr int[] to convert
	 * @return byte[] converted
	 */
	public static byte[] intArrayToByteArray(int[] inarr) {
		byte[] byarr = inarr == null ? null : new byte[inarr.length];
		if (inarr != null) {
			for (int c = 0; c < inarr.length; c++) {
				// The cast keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0. A round
				// trip through byteArrayToUnsignedIntArray is exact only for 0..255.
				byarr[c] = (byte) inarr[c];
			}
		}
		return byarr;
	}
}
