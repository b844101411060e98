package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * String handling, formatting and parsing through StringUtils, ObjectFormatter, FormatUtils, XMLFormatter,
 * ObjectParser and URLPathConstructor.
 */
public class StringUtilsTest {

	@Test
	public void namesAndMessagesAreBuiltFromTheirParts() {
		assertEquals("left_index_finger", StringUtils.camelCaseToUnderScore("leftIndexFinger"));
		assertEquals(Arrays.asList("left", "index", "finger"), StringUtils.parseCamelCase("leftIndexFinger", true));
		assertEquals("3 of 10: a,b", StringUtils.replaceTextArgs("{} of {}: {}", 3, FormatUtils.formatInteger(10, 2), "a,b"));
		assertEquals("abc", StringUtils.stripQuotes("\"abc\""));
		assertEquals(2, StringUtils.findNextNonQuoted("a\",\",b", ',', 0));
		// mended: a value shorter than its placeholder no longer hides the next placeholder
		System.setProperty("su.first", "1");
		System.setProperty("su.b", "2");
		assertEquals("1 2", StringUtils.replacePropertyVariables("${su.first} ${su.b}"));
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

	public static class Setting {
		String name;
		int level;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
	}

	@Test
	public void formattedObjectsParseBack() {
		Setting setting = new Setting();
		setting.setName("url=http://host/?a=b");
		setting.setLevel(3);
		Setting copy = new Setting();
		ObjectParser.readReflectedObject(copy, ObjectFormatter.formatReflectedObject(setting));
		assertEquals(setting.getName(), copy.getName());
		assertEquals(3, copy.getLevel());

		ObjectFormatter formatter = new ObjectFormatter();
		formatter.printAttribute("data", new byte[] { 1, 2 });
		formatter.printAttribute("list", Arrays.asList(1, 2));
		formatter.printCSVRecord("x", "y z", 3);
		ObjectParser parser = new ObjectParser(formatter.toString());
		Map<String, String> attributes = parser.readMap();
		assertEquals("AQI=", attributes.get("data"));
		assertEquals("1,2", attributes.get("list"));
		assertEquals(Arrays.asList("x", "y z", "3"), parser.readCSVRecord());

		// mended: the short members of a collection were run together
		formatter = new ObjectFormatter();
		formatter.printCollection(Arrays.asList("a", "b"));
		assertEquals("a\tb", formatter.toString().trim());
	}

	@Test
	public void xmlAndUrlTextIsBuiltFromItsParts() {
		XMLFormatter xml = new XMLFormatter();
		xml.openComplexTag("subject");
		xml.printTag("id", 7);
		xml.printTag("empty");
		xml.printAttributeTag("finger", true, "index", "2", "note", "");
		xml.closeComplexTag("subject");
		assertEquals("<subject>\n\t<id>7</id>\n\t<empty/>\n\t<finger index=\"2\"/>\n</subject>\n", xml.toString());

		URLPathConstructor url = new URLPathConstructor();
		url.setHostName("host");
		url.setBaseService("abis");
		url.setMethod("enrol");
		assertEquals("https://host/abis/enrol?id=5&mode=x", url.createParameterURL("id", 5, "mode", "x"));
		url.setPort(8080);
		url.setProtocol("http");
		assertEquals("http://host:8080/abis", url.toString());
		assertEquals("p/a/c", URLPathConstructor.appendURLPath("p/", "a", null, "c"));
	}

	@Test
	public void formatUtilsPrintsToTheStreamItIsGiven() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FormatUtils.setPrintStream(out);
		try {
			FormatUtils.printResult("total", 5);
			FormatUtils.printCollection(Arrays.asList(1, 2), ";");
			FormatUtils.getWriter().flush();
		} finally {
			FormatUtils.setStandardOut();
		}
		assertEquals("total : 5\n1;2\n", out.toString().replace("\r", ""));
		assertEquals("1.23", FormatUtils.formatDouble(1.23456, 2));
		assertEquals("<a>\n  <b>1</b>\n</a>", FormatUtils.prettyFormatXml("<a><b>1</b></a>", 2).replaceAll("^<\\?xml[^>]*>", "").trim());
	}
}
