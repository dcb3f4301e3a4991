/*
 * Chooses DecimalFormat patterns from the decimal exponent of a number. Inside the normal range it
 * gives a plain pattern with a computed number of fraction digits, and outside that range it gives
 * a scientific pattern. Axis patterns are sized to a tenth of the range, and value patterns to
 * four significant digits. The private helpers clamp the digit counts so that a pattern never asks
 * for more digits than a double holds.
 */
package com.jalsazo.measurement.presentation.util;

/**
 * DecimalFormat patterns that fit the magnitude of a range or of a single value.
 */
public final class PresentationUtil {

	// significant digits shown for a single value
	private static final int SIGNIFICANT_DIGITS = 4;

	// Magnitudes from this value up, and non-zero magnitudes below the lower one, are written in
	// scientific notation.
	private static final double SCIENTIFIC_UPPER_LIMIT = 1e6;
	private static final double SCIENTIFIC_LOWER_LIMIT = 1e-3;

	// about this many ticks are drawn over an axis range
	private static final int TICKS_PER_RANGE = 10;

	// a double carries no more digits than this
	private static final int MAX_FRACTION_DIGITS = 15;

	// for zero, NaN and infinite values
	private static final String DEFAULT_PATTERN = "0.###";

	private PresentationUtil() {
	}

	/**
	 * Pattern for the tick labels of an axis range: enough fraction digits to tell apart ticks
	 * about a tenth of the range apart. Examples: 0..100 gives "0", 0..5 gives "0.0", 0..0.5 gives
	 * "0.00", 0..5000000 gives "0.0E0".
	 * 
	 * @param min
	 * @param max
	 * @return
	 */
	public static String getAxisFormatPattern(double min, double max) {
		double span = Math.abs(max - min);
		double magnitude = Math.max(Math.abs(min), Math.abs(max));
		// With no usable span there is no tick step, so the single-value pattern of the larger
		// bound is used. For example, 3..3 gives exponent 0, then three fraction digits, which is
		// "0.000".
		if (span == 0 || Double.isNaN(span) || Double.isInfinite(span)) {
			return getNumberFormatPattern(magnitude);
		}
		// For 0..5 the step is 0.5 with exponent -1, so fractionPattern(1) gives "0.0". For 0..100
		// the step is 10 with exponent 1, and -1 is clamped to 0, giving "0".
		int stepExponent = exponent(span / TICKS_PER_RANGE);
		if (isScientific(magnitude)) {
			// For 0..5000000 the magnitude exponent is 6 and the step exponent is 5, so one
			// fraction digit gives "0.0E0".
			return scientificPattern(exponent(magnitude) - stepExponent);
		}
		return fractionPattern(-stepExponent);
	}

	/**
	 * Pattern showing a value with four significant digits. Examples: 1234.5 gives "0", 5.4321
	 * gives "0.000", 0.012345 gives "0.00000", 1234567 gives "0.000E0".
	 * 
	 * @param value
	 * @return
	 */
	public static String getNumberFormatPattern(double value) {
		double magnitude = Math.abs(value);
		if (magnitude == 0 || Double.isNaN(magnitude) || Double.isInfinite(magnitude)) {
			return DEFAULT_PATTERN;
		}
		if (isScientific(magnitude)) {
			return scientificPattern(SIGNIFICANT_DIGITS - 1);
		}
		// Fraction digits are 3 minus the exponent. For 5.4321 the exponent is 0, giving 3 digits.
		// For 0.012345 it is -2, giving 5 digits. For 1234.5 it is 3, giving 0 digits, which is
		// "0".
		return fractionPattern(SIGNIFICANT_DIGITS - 1 - exponent(magnitude));
	}

	// decimal exponent of a positive value, e.g. 2 for 123.4 and -2 for 0.05
	private static int exponent(double positiveValue) {
		// Callers pass only positive values here, because a span of zero and scientific magnitudes
		// of zero are excluded first.
		return (int) Math.floor(Math.log10(positiveValue));
	}

	private static boolean isScientific(double magnitude) {
		// Zero is excluded explicitly, so it never counts as a value below the lower limit.
		return magnitude >= SCIENTIFIC_UPPER_LIMIT || (magnitude > 0 && magnitude < SCIENTIFIC_LOWER_LIMIT);
	}

	// "0", "0.0", "0.00", ...
	private static String fractionPattern(int fractionDigits) {
		// A negative count becomes 0 and a count above 15 becomes 15.
		int digits = Math.min(Math.max(fractionDigits, 0), MAX_FRACTION_DIGITS);
		if (digits == 0) {
			return "0";
		}
		return "0." + "0".repeat(digits);
	}

	// "0.0E0", "0.00E0", ... with at least one fraction digit
	private static String scientificPattern(int fractionDigits) {
		// With at least one fraction digit, the shortest result is "0.0E0". A value pattern asks
		// for 3 digits, which gives "0.000E0".
		int digits = Math.min(Math.max(fractionDigits, 1), MAX_FRACTION_DIGITS);
		return "0." + "0".repeat(digits) + "E0";
	}

}
