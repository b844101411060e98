/*
 * Builds indented XML text through an ObjectFormatter. It writes leaf tags with escaped text,
 * complex tags that raise and lower indentation, attribute tags, and base64 binary tags; toString
 * returns the text built so far. Each openComplexTag, and each attribute tag written with close
 * false, raises the depth, and a closeComplexTag lowers it again.
 */
package com.eltenix.platform.utils;

import java.util.Map;

/**
 * Encapsulates methods for generating XML text by pretty printing 
 * 
 *
 */
public class XMLFormatter {
	ObjectFormatter formatter = new ObjectFormatter();
	
	public void open() {
	}
	
	public void printTag(String tagName ) {
		formatter.print("<" + tagName + "/>");
		formatter.nl();
	}

	public void printTag(String tagName, Object value) {
		// A null value produces the self-closing form <name/>.
		if (value == null) {
			printTag(tagName);
		} else {
			openTag(tagName);
			formatter.print(escapeText(value.toString()));
			closeTag(tagName);
			formatter.nl();
		}
	}

	public void openTag(String tagName) {
		formatter.print("<" + tagName + ">");
	}


	public void openComplexTag(String tagName) {
		openTag(tagName);
		formatter.nl();
		formatter.incrementTabDepth();
	}

	public void closeComplexTag(String tagName) {
		formatter.decrementTabDepth();
		closeTag(tagName);
		formatter.nl();
	}
	

	private void closeTag(String tagName) {
		formatter.print("</" + tagName + ">");
	}

	private static String escapeText(String text) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again. Example: "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String toString() {
		return formatter.toString();
	}

	public void printBinaryTag(String tagName, byte[] referenceData) {
		String base64Encoding = Commons.base64Encode(referenceData, 0);
		printTag(tagName, base64Encoding);
	}


	public void printAttributeTag(String tagName, boolean close, String... attributeValues) {
		Map<String, String> attributeMap = readArgListMap(attributeValues);
		printAttributeTag(tagName, close, attributeMap);
	}

	public static Map<String, String> readArgListMap(String[] values) {
		Map<String, String> result = CollectionUtils.newOrderedMap();
		// Pairs alternate name and value. With an odd count, the trailing element is dropped.
		int nTags = values.length/2;
		for (int ix=0; ix < nTags; ix++) {
			result.put(values[2*ix], values[2*ix+1]);
		}
		return result;
	}

	public void printAttributeTag(String tagName, boolean close, Map<String, String> attributeMap) {
		formatter.print("<" + tagName);
		for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
			String attribute = entry.getKey();
			String value = entry.getValue();
			// Attributes whose value StringUtils.isNullString reports as null are left out.
			if (!StringUtils.isNullString(value)) {
				formatter.print(" " + attribute + "=" + StringUtils.quoteString(value, '"'));
			}
		}
		if (close) {
			formatter.println("/>");
		} else {
			// The open form raises the indent, so a later closeComplexTag is needed to lower it.
			formatter.println(">");
			formatter.incrementTabDepth();
		}
	}


	public ObjectFormatter formatter() {
		return formatter;
	}
}
