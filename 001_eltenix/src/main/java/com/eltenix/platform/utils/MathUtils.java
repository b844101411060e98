package com.eltenix.platform.utils;

import java.util.UUID;

public class MathUtils {
	/**
	 * Full circle in radians.
	 */
	public static final double TwoPI = 2 * Math.PI;
	
	/**
	 * Default minimum value for log math
	 */
	public static final double DefaultMinValue = -700.0;

	/**
	 * Get the byte position for the given endianness
	 */
	private static int getBytePosition(int index, int nBytes, boolean bigEndian) {
		// Little-endian keeps the index and big-endian mirrors it, so index 0 of 8 maps to 7.
		if (!bigEndian) return index;
		else return nBytes-index-1;
	}

	/**
	 * Encode a long to byte array
	 */
	public static byte[] longToBytes(long value, boolean isBigEndian) {
		byte data[] = new byte[8];
		long mask = 0xFF;
		// Takes the low byte and then shifts right. The arithmetic shift carries sign bits only
		// into bytes that have already been written, because exactly 8 are taken.
		for (int ix=0; ix<8; ix++) {
			int pos = getBytePosition(ix, 8, isBigEndian);
			byte bValue = (byte)(value & mask);
			data[pos] = bValue;
			value = value >> 8;
		}
		return data;
	}

	/**
	 * Decode a long from a byte array
	 */
	public static long longFromBytes(byte[] bytes, boolean isBigEndian) {
		long value = 0;

		for (int ix = 0; ix < bytes.length; ix++) {
			// Positions are always mapped for 8 bytes. The flag is inverted because the first byte
			// read ends up most significant: with isBigEndian false, bytes[7] is read first.
			int pos = getBytePosition(ix, 8, !isBigEndian);
			// The mask stops sign extension; without it, byte 0x80 would set every higher bit.
			long bValue = 0x00FF & bytes[pos];
			value <<= 8;
			value |= bValue;
		}
		return value;
	}

	/**
	 * Encode a UUID to a byte array
	 */
	public static byte[] UUIDtoBytes(UUID guid) {
		long upperValue = guid.getMostSignificantBits();
		long lowerValue = guid.getLeastSignificantBits();

		// Both halves are stored little-endian, the lower half in bytes 0-7 and the upper half in
		// 8-15. UUIDFromBytes reads this same layout.
		byte[] lowerBytes = longToBytes(lowerValue, false);
		byte[] upperBytes = longToBytes(upperValue, false);

		byte data[] = new byte[16];

		for (int ix = 0; ix < 8; ix++) {
			data[ix] = lowerBytes[ix];
			data[ix + 8] = upperBytes[ix];
		}

		return data;
	}

	/**
	 * Decode a UUID from a byte array
	 */
	public static UUID UUIDFromBytes(byte[] data) {
		byte[] lowerBytes = new byte[8]; // 64 bits
		byte[] upperBytes = new byte[8]; // 64 bits

		// data must hold at least 16 bytes.
		for (int ix = 0; ix < 8; ix++) {
			lowerBytes[ix] = data[ix];
			upperBytes[ix] = data[ix + 8];
		}

		long upperBits = longFromBytes(upperBytes, false);
		long lowerBits = longFromBytes(lowerBytes, false);

		return new UUID(upperBits, lowerBits);
	}

	/**
	 * Get the difference in score
	 */
	public static int getScoreDiff(double v1, double v2) {
		// This autoboxes into the Number overload, so values within 1e-6 of each other return 0.
		if (floatEquals(v1, v2)) return 0;
		return (v1 < v2) ? -1 : 1;
	}


	/**
	 * Compare two numbers to see if equal to within 6 decimal digits
	 */
	public static boolean floatEquals(Number object1, Number object2) {
		return floatEquals(object1.doubleValue(), object2.doubleValue(), 6);
	}

	/**
	 * Compare two floats to see if within some delta range (1/10^numDigits)
	 */
	public static boolean floatEquals(double value1, double value2, int numDigits) {
		// numDigits 6 gives a delta of 1e-6. The test is strict, so a difference of exactly delta
		// counts as unequal.
		double delta = Math.pow(10, -numDigits);
		return Math.abs(value1 - value2) < delta;
	}

	/**
	 * Return the squared value
	 */
	public static double square(double d) {
		return d * d;
	}

	/**
	 * Solve quadratic equation finds the roots of the equation roots have
	 * status of false if not defined found for the following quadratic ax^2 +
	 * bx + c = 0
	 */
	public static boolean solveQuadraticRoots(double a, double b, double c, Reference<Double> root1,
			Reference<Double> root2) {
		// b^2 - 4ac
		double b24ac = b * b - 4 * a * c;
		// Only a strictly positive discriminant counts. A repeated root (zero) returns false and
		// leaves both references untouched. Example: a=1, b=-3, c=2 puts 2 into root1 and 1 into
		// root2.
		boolean status = (b24ac > 0);
		if (status) {
			double root = Math.sqrt(b24ac);
			double x1 = (-b + root) / (2 * a);
			double x2 = (-b - root) / (2 * a);

			root1.set(x1);
			root2.set(x2);
		}
		return status;
	}

	/**
	 * ATAN using x and y values with consideration for infinity cases;
	 * returned angle is in radians in the range [-PI, PI]
	 */
	public static double atan(double deltaX, double deltaY) {
		// The argument order is (x, y), the reverse of Math.atan2.
		if (deltaX == 0.0 && deltaY == 0.0) {
			// no movement - indeterminate
			return 0.0;
		} else if (deltaX == 0.0) {
			// infinite
			return (deltaY > 0) ? 0.5 * Math.PI : (-0.5 * Math.PI);
		} else {
			// case with some defined angle
			double angle = Math.atan(Math.abs(deltaY) / Math.abs(deltaX));
			// compute angle; consider angle within context of quadrants
			if (deltaX <= 0 && deltaY <= 0) {
				// Third quadrant: (-1, -1) gives PI/4 - PI = -3PI/4. A negative x with y of 0 also
				// lands here and returns -PI rather than PI.
				angle = angle - Math.PI;
			} else if (deltaX <= 0 && deltaY >= 0) {
				// Second quadrant: (-1, 1) gives PI - PI/4 = 3PI/4.
				angle = Math.PI - angle;
			} else if (deltaX >= 0 && deltaY <= 0) {
				// Fourth quadrant mirrors the first. First-quadrant angles fall through unchanged.
				angle = angle * -1.0;
			}
			return angle;
		}
	}

	/**
	 * Determine if the two numbers have the same sign
	 */
	public static boolean sameSign(double value1, double value2) {
		// Zero counts as positive, and so does -0.0, since -0.0 >= 0 is true.
		if (value1 >= 0)
			return (value2 >= 0);
		else
			return (value2 < 0);
	}

	/**
	 * Returns log probability of value and applies minimum threshold, to
	 * prevent number underflow and smooth out number range
	 */
	public static double getLog(double value) {
		return getLog(value, DefaultMinValue);
	}

	/**
	 * Return the inverse log
	 */
	public static double getLogInverse(double value) {
		return getLogInverse(value, DefaultMinValue);
	}

	/**
	 * Return the log of the value with bounding by minimum
	 */
	public static double getLog(double value, double minValue) {
		// The log of 0 is -Infinity and is clamped to minValue. A negative value gives NaN, which
		// Math.max passes through.
		double logValue = Math.log(value);
		return Math.max(logValue, minValue);
	}

	/**
	 * Return the inverse log of the value with bounding by minimum
	 */
	public static double getLogInverse(double value, double minValue) {
		// Clamping before exp keeps the result at or above exp(minValue).
		double baseValue = Math.max(value, minValue);
		double inverseValue = Math.exp(baseValue);
		return inverseValue;
	}

	/**
	 * Returns the score for the probability:
	 * score = -10 * log10(probability)
	 */
	public static int getLog10Score(double probability) {
		// The cast truncates toward zero: 0.5 gives 3.01 and then 3, and 0.01 gives 20. A
		// probability of 0 gives +Infinity, which casts to Integer.MAX_VALUE.
		return (int) (-10.0 * Math.log10(probability));
	}

	/**
	 * Get the probability from the Log10 value
	 */
	public static double getLog10ScoreInverse(double score) {
		// Example: a score of 20 gives 0.01. Because getLog10Score truncates, the round trip is
		// approximate: 0.5 scores 3, which maps back to about 0.501.
		return Math.pow(10.0d, -score / 10.0d);
	}

	/**
	 * Gets the integer color encoding for the RGB color scale and value
	 */
	public static int getColorEncoding(float value, float lower, float upper) {
		// Maps lower to 0 and upper to 1, e.g. 5 in [0, 10] gives 0.5. Values outside the bounds
		// give scales outside [0, 1], and equal bounds divide by zero.
		float scale = (value - lower) / (upper - lower);
		return ImageUtils.getRainbowColor(scale);
	}

	/**
	 * Gets the mean value of the elements in the iterable
	 */
	public static double average(Iterable<? extends Number> elements) {
		int count = 0;
		double sum = 0.0;

		for (Number number : elements) {
			sum += number.doubleValue();
			count++;
		}
		// An empty iterable gives 0/0, which is NaN.
		return sum / count;
	}

	/**
	 * Gets the mean value of the elements in the iterable
	 */
	public static double average(Iterable<? extends Number> elements, int maxElements) {
		int count = 0;
		double sum = 0.0;

		for (Number number : elements) {
			sum += number.doubleValue();
			count++;
			// The check comes after adding, so at least one element is summed even when
			// maxElements is 0 or less.
			if (count >= maxElements)
				break;
		}

		return sum / count;
	}

	/**
	 * Gets the sum value of the elements in the iterable
	 */
	public static double sum(Iterable<? extends Number> elements) {
		double sum = 0.0;
		for (Number number : elements) {
			sum += number.doubleValue();
		}
		return sum;
	}

	/**
	 * Get maximum value
	 */
	public static double maximum(Iterable<? extends Number> values) {
		Double result = null;
		for (Number value : values) {
			// Seeds from the first element, so inputs that are all negative work. An empty
			// iterable leaves result null, and unboxing it on return throws NullPointerException.
			if (result == null || value.doubleValue() > result)
				result = value.doubleValue();
		}
		return result;
	}

	/**
	 * Get minimum value
	 */
	public static double minimum(Iterable<? extends Number> values) {
		Double result = null;
		for (Number value : values) {
			// Same empty-input behaviour as maximum.
			if (result == null || value.doubleValue() < result)
				result = value.doubleValue();
		}
		return result;
	}

	/**
	 * Decodes a short from the byte array
	 */
	public static short decodeShort(byte[] data, boolean isBigEndian, int startPos) {
		// The cast keeps the low 16 bits, so the top decoded byte supplies the sign.
		return (short) decodeFixed(data, 2, isBigEndian, startPos);
	}

	/**
	 * Decodes a 32-bit int from the byte array
	 */
	public static int decodeInt32(byte[] data, boolean isBigEndian, int startPos) {
		return (int) decodeFixed(data, 4, isBigEndian, startPos);
	}

	/**
	 * Encode a 64-bit unsigned into a byte array
	 */
	public static void encodeFixed(long number, byte[] data, int nBytes, boolean isBigEndian, int startPos) {
		for (int ix = 0; ix < nBytes; ix++) {
			int pos = getEndianPos(ix, nBytes, isBigEndian);
			// Byte ix counts from the least significant end, and bytes of number beyond nBytes are
			// dropped.
			byte bval = getByte(number, ix);
			data[pos + startPos] = bval;
		}
	}

	/**
	 * Decode an unsigned from the byte array
	 */
	public static long decodeFixed(byte[] data, int nBytes, boolean isBigEndian, int startPos) {
		long value = 0;
		// Bytes are assembled in a long, so 4 bytes of 0xFF decode to 4294967295, not -1. nBytes
		// must not exceed 8.
		for (int ix = 0; ix < nBytes; ix++) {
			int pos = getEndianPos(ix, nBytes, isBigEndian);
			byte bval = data[pos + startPos];
			value = setByte(value, bval, ix);
		}
		return value;
	}

	/**
	 * Gets the correct endian position for non-native representation,
	 * 
	 * eg If size is 4, positon 0 will map to 3, position 1 -> 2, position N-1
	 * -> 1, size-1(3) -> 0
	 * 
	 * For the native endianness just ignore this method
	 */
	public static int getEndianPos(int index, int size, boolean isBigEndian) {
		return isBigEndian ? (size - index - 1) : index;
	}

	/**
	 * Return the new value from the old value with the corresponding byte mapped
	 */
	public static long setByte(long value, byte byteValue, int index) {
		// unset
		long value2 = unsetByte(value, index);

		// Masking first stops sign extension: byte -1 would otherwise set every bit above this
		// byte.
		long maskByte = byteValue & 0xFF;
		long mask = maskByte << (index * 8);
		return value2 | mask;
	}

	/**
	 * Returns the value after setting the byte at byteIndex to 0
	 */
	public static long unsetByte(long value, int index) {
		long val = 0xFF;
		long mask = val << (index * 8);
		// XOR with all ones inverts the mask, so index 1 clears bits 8 to 15 only.
		mask = mask ^ 0xFFFFFFFFFFFFFFFFL;
		return value & mask;
	}

	/**
	 * Returns the byte at the given index position
	 */
	public static byte getByte(long value, int index) {
		long mask = 0xFF;
		int shift = (index * 8);
		// Shift binds tighter than &, so this is (value >> shift) & 0xFF.
		return (byte) (value >> shift & mask);
	}

	public static int setBitStatus(int value, int bitIndex, boolean status) {
		return status ? setBit(value, bitIndex) : unsetBit(value, bitIndex);
	}

	public static int setBit(int value, int bitIndex) {
		return value | getBitFlag(bitIndex);
	}

	public static int unsetBit(int value, int bitIndex) {
		int mask = ~(getBitFlag(bitIndex));
		return value & mask;
	}

	public static boolean isBitSet(int value, int bitIndex) {
		return (value & getBitFlag(bitIndex)) != 0;
	}

	/**
	 * The int shift distance is taken mod 32, so bitIndex 32 addresses bit 0.
	 */
	public static int getBitFlag(int bitIndex) {
		return 1 << bitIndex;
	}

	/**
	 * Complement of the flag; this is the same mask unsetBit applies.
	 */
	public static int getBitMask(int bitIndex) {
		return ~getBitFlag(bitIndex);
	}
	
	/**
	 * A threshold of zero or below disables the test and returns false.
	 */
	public static boolean greaterNonZero(double score, double threshold) {
		return (threshold > 0 && score > threshold);
	}

	public static boolean lessNonZero(double score, double threshold) {
		return (threshold > 0 && score < threshold);
	}
}
