package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

/**
 * Commons statistics, MathUtils byte and number helpers, histograms and finger instance IDs.
 */
public class StatisticsTest {

	@Test
	public void standardDeviationIsTakenAboutTheMean() {
		// The squared deviations from the mean 103 are 4, 1, 0, 1 and 4, summing to 10. Dividing
		// by n - 1 = 4 gives sqrt(2.5); dividing by n would give sqrt(2).
		assertEquals(Math.sqrt(2.5), Commons.getStandardDev(Arrays.asList(101.0, 102.0, 103.0, 104.0, 105.0)), 1e-9);
		assertEquals(103.0, Commons.getMeanValue(Arrays.asList(101.0, 102.0, 103.0, 104.0, 105.0)), 1e-9);
	}

	@Test
	public void bytesAndNumbersRoundTripThroughMathUtils() {
		long value = 0x0102030405060708L;
		// With true, the most significant byte 0x01 comes first.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, MathUtils.longToBytes(value, true));
		assertEquals(value, MathUtils.longFromBytes(MathUtils.longToBytes(value, false), false));
		UUID uuid = UUID.randomUUID();
		assertEquals(uuid, MathUtils.UUIDFromBytes(MathUtils.UUIDtoBytes(uuid)));
		byte[] data = new byte[6];
		// Writes the four bytes of the value starting at offset 1, leaving bytes 0 and 5 at zero.
		MathUtils.encodeFixed(0x01020304, data, 4, true, 1);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 0 }, data);
		assertEquals(0x01020304, MathUtils.decodeInt32(data, true, 1));
		// The bytes 0xff 0xfe read as a signed 16-bit value give -2, not 65534.
		assertEquals(-2, MathUtils.decodeShort(new byte[] { (byte) 0xff, (byte) 0xfe }, true, 0));
		// Clearing bit 0 of 15 (binary 1111) leaves 14 (binary 1110).
		assertEquals(14, MathUtils.setBitStatus(15, 0, false));
		// Only the first three elements count: (1 + 2 + 3) / 3 = 2. Including the 10 would give 4.
		assertEquals(2.0, MathUtils.average(Arrays.asList(1, 2, 3, 10), 3), 0);
		// -10 × log10(0.001) = 30.
		assertEquals(30, MathUtils.getLog10Score(0.001));
		// Both signs are kept, so (-1, -1) lands in the third quadrant at -3π/4 rather than π/4.
		assertEquals(-3 * Math.PI / 4, MathUtils.atan(-1, -1), 1e-12);
		Reference<Double> root1 = new Reference<Double>(), root2 = new Reference<Double>();
		// x² - 3x + 2 has roots 2 and 1, and here the larger one comes back in root1.
		assertTrue(MathUtils.solveQuadraticRoots(1, -3, 2, root1, root2));
		assertEquals(2.0, root1.get(), 0);
		assertEquals(1.0, root2.get(), 0);
	}

	@Test
	public void colorEncodingScalesTheValueWithinItsRange() {
		// 15 lies halfway between 10 and 20, so it maps to 0.5.
		assertEquals(ImageUtils.getRainbowColor(0.5f), MathUtils.getColorEncoding(15f, 10f, 20f));
	}

	@Test
	public void histogramGivesCountsRatiosAndPercentiles() {
		// The range 0 to 8 splits into four intervals of width 2. A value on a boundary, such as
		// 2, counts in the upper interval, and the maximum 8 stays in the last one.
		Histogram histogram = new Histogram(4, Arrays.asList(0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 8.0));
		assertEquals("2.0,4.0,6.0,8.0\n2,2,2,2\n", histogram.toString());
		// The cumulative ratio first reaches 0.5 at the upper bound of the second interval, which
		// is 4.
		assertEquals(4.0, histogram.getPercentileValue(0.5), 1e-9);
		assertEquals(0.5, histogram.getValuePercentile(4.0), 1e-9);
		assertEquals(Arrays.asList(0.25, 0.5, 0.75, 1.0), histogram.getCumulativeRatios());

		// Two intervals over 0 to 10 each span 5: 1 falls in the first, while 7 and 9 fall in the
		// second.
		Histogram scores = new Histogram(2, 0, 10);
		scores.add(1);
		scores.add(7);
		Histogram more = new Histogram(2, 0, 10);
		more.add(9);
		scores.importAll(more);
		// The three no-score entries are added to the first interval, so it holds 1 + 3 = 4.
		scores.registerNoScores(3);
		assertEquals(4, scores.getIntervalCount(0));
		assertEquals(2, scores.getIntervalCount(1));
	}

	@Test
	public void instanceIdHoldsOneBitPerFinger() {
		// Finger n sets bit n - 1: 1 + 2 + 512 = 515. The parsed list comes back in ascending
		// order.
		assertEquals(515, InstanceIndex.computeInstanceID(Arrays.asList(1, 2, 10)));
		assertEquals(Arrays.asList(1, 2, 10), InstanceIndex.parseAsList(515));
	}
}
