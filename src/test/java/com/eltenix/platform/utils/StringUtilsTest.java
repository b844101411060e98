package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * J45: string handling, formatting and parsing through StringUtils, FormatUtils and ObjectParser.
 */
public class StringUtilsTest {

	@Test
	public void namesAndMessagesAreBuiltFromTheirParts() {
		assertEquals("left_index_finger", StringUtils.camelCaseToUnderScore("leftIndexFinger"));
		assertEquals(Arrays.asList("left", "index", "finger"), StringUtils.parseCamelCase("leftIndexFinger", true));
		assertEquals("3 of 10: a,b", StringUtils.replaceTextArgs("{} of {}: {}", 3, FormatUtils.formatInteger(10, 2), "a,b"));
		assertEquals("abc", StringUtils.stripQuotes("\"abc\""));
		assertEquals(2, StringUtils.findNextNonQuoted("a\",\",b", ',', 0));
		ObjectParser parser = new ObjectParser("first\nsecond\n");
		assertEquals("first", parser.readNextLine());
		assertEquals("second", parser.readNextLine());
		assertTrue(parser.eof());
	}

	@Test
	public void endsWithHoldsForTheWholeToken() {
		assertTrue(StringUtils.endsWith("image.png", ".png"));
		assertTrue(StringUtils.endsWith(".png", ".png"));
		assertFalse(StringUtils.endsWith("png", ".png"));
		assertFalse(StringUtils.endsWith("image.pgm", ".png"));
	}
}
