package com.eltenix.ist.abistools.biographic;

import static org.junit.Assert.assertEquals;

import com.eltenix.ist.abistools.biographic.FuzzyMatcher.FuzzyMode;

import org.junit.Test;

public class FuzzyMatcherTest {

	static final double DELTA = 1e-9;

	@Test
	public void frejModeScoresOneMinusTheNormalisedDistanceIgnoringCase() {
		assertEquals(1.0, FuzzyMatcher.compare("Loren", "LOREN", FuzzyMode.FREJ), DELTA);
		// a swap of adjacent letters is one edit in five letters
		assertEquals(0.8, FuzzyMatcher.compare("Loren", "Lorne", FuzzyMode.FREJ), DELTA);
		assertEquals(0.2, FuzzyMatcher.compare("Loren", "Hobbs", FuzzyMode.FREJ), DELTA);
		assertEquals(0.5, FuzzyMatcher.compare("ab", "abcd", FuzzyMode.FREJ), DELTA);
	}

	@Test
	public void dlaModeScoresEditsInFifthsDownToZero() {
		assertEquals(1.0, FuzzyMatcher.compare("Loren", "Loren", FuzzyMode.DLA), DELTA);
		assertEquals(0.8, FuzzyMatcher.compare("Loren", "Lorne", FuzzyMode.DLA), DELTA);
		// a transposition and a deletion
		assertEquals(0.6, FuzzyMatcher.compare("LorenHobbs", "LorneHobs", FuzzyMode.DLA), DELTA);
		// the distance does not scale with length: nine edits give no similarity at all
		assertEquals(0.0, FuzzyMatcher.compare("Alexander", "Wu", FuzzyMode.DLA), DELTA);
	}

	@Test
	public void namesMatchWhateverTheTokenOrderInBothModes() {
		for (FuzzyMode mode : new FuzzyMode[] { FuzzyMode.FREJ, FuzzyMode.DLA }) {
			assertEquals(mode.toString(), 1.0, FuzzyMatcher.compareNames("Hobbs-Loren", "Loren Hobbs", mode), DELTA);
			assertEquals(mode.toString(), 0.0, FuzzyMatcher.compare("", "Loren", mode), DELTA);
		}
	}
}
