package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * J48: Commons statistics and histograms.
 */
public class StatisticsTest {

	@Test
	public void standardDeviationIsTakenAboutTheMean() {
		assertEquals(Math.sqrt(2.5), Commons.getStandardDev(Arrays.asList(101.0, 102.0, 103.0, 104.0, 105.0)), 1e-9);
		assertEquals(103.0, Commons.getMeanValue(Arrays.asList(101.0, 102.0, 103.0, 104.0, 105.0)), 1e-9);
	}
}
