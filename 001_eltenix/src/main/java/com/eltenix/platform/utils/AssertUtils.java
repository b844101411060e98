/*
 * Provides test-style assertions and the equality checks they rest on. The check methods return a
 * boolean and print or save diagnostics on a mismatch. Each assert method calls a check and passes
 * the result to assertTrue, which throws GKAssertException through assertFailure when it is false.
 * Text is compared via toString, binary equality via serialized bytes, and maps key by key with a
 * pluggable value predicate.
 */
package com.eltenix.platform.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public class AssertUtils {
	public static void assertTextEquals(Object object1, Object object2) {
		boolean status = checkTextEquals(object1, object2, true, false);
		assertTrue(status);
	}

	public static boolean checkTextEquals(Object object1, Object object2) {
		return checkTextEquals(object1, object2, false, false);
	}

	/**
	 * Mismatched texts are written to two files under the test/assert config area when flgSave is
	 * set or the first text exceeds 10000 characters; otherwise both are printed. Failures while
	 * writing the files are ignored and do not change the returned status.
	 */
	public static boolean checkTextEquals( Object object1, Object object2, boolean verbose, boolean flgSave) {

		String text1 = object1.toString();
		String text2 = object2.toString();

		boolean status = checkEqual(text1, text2);
		if (!status) {
			if (flgSave || (text1.length() > 10000)) {
				String file1 = FileUtils.expandConfigFile("test/assert", "file1", "txt");
				String file2 = FileUtils.expandConfigFile("test/assert", "file2", "txt");
				try {
					FileUtils.stringToFile(text1, file1);
					FileUtils.stringToFile(text2, file2);
				} catch (Exception ex) {
					
				}
			} else {
				FormatUtils.printObject("Object1", text1);
				FormatUtils.printObject("Object2", text2);
				
			}
		}

		return status;
	}

	public static void assertBinaryEquals(Serializable object1, Serializable object2) {
		boolean status = checkBinaryEquals(object1, object2);
		assertTrue(status);
	}

	public static void assertEqual(double x, double y) {
		// Absolute tolerance of 1e-6: 1.0 and 1.0000005 pass, 1.0 and 1.00001 fail.
		boolean status = Math.abs(x - y) < 1e-6;
		assertTrue(status);
	}

	public static void assertEqual(byte[] array1, byte[] array2) {
		boolean status = checkEqual(array1, array2);
		assertTrue(status);
	}

	public static void assertEqual(Object object1, Object object2) {
		boolean status = checkEqual(object1, object2);
		assertTrue(status);
	}

	/**
	 * Walks both iterables in step and fails with a size-mismatch message when either one has
	 * elements left after the other runs out; each pair is compared by assertEqual(Object,
	 * Object).
	 */
	public static void assertEqual(Iterable<? extends Object> c1, Iterable<? extends Object> c2) {
		Iterator<? extends Object> iterator1 = c1.iterator();
		Iterator<? extends Object> iterator2 = c2.iterator();

		while (iterator1.hasNext()) {
			if (!iterator2.hasNext())
				assertFailure("Collection size mismatch");
			Object value1 = iterator1.next();
			Object value2 = iterator2.next();
			assertEqual(value1, value2);
		}

		if (iterator2.hasNext()) {
			assertFailure("Collection size mismatch");
		}
	}

	public static boolean checkBinaryEquals(Serializable object1, Serializable object2) {
		byte[] data1 = Commons.serializeObject(object1);
		byte[] data2 = Commons.serializeObject(object2);

		return checkEqual(data1, data2);
	}

	public static boolean isEqual(byte[] array1, byte[] array2) {
		return Arrays.equals(array1, array2);
	}

	/**
	 * When the arrays differ but have the same length, the indexes of the differing bytes are
	 * printed as a comma-separated list before returning false.
	 */
	public static boolean checkEqual(byte[] array1, byte[] array2) {

		boolean status = Commons.arrayEquals(array1, array2);
		if (!status) {
			if (array1.length == array2.length) {
				List<Integer> diffs = new ArrayList<Integer>();
				for (int ix = 0; ix < array1.length; ix++) {
					if (array1[ix] != array2[ix]) {
						diffs.add(ix);
						status = false;
					}
				}
				FormatUtils.printCollection(new ArrayList(diffs), ",");
			}
		}

		return status;

	}

	public static boolean checkEqual(Object o1, Object o2) {
		// Array equals() is identity only, so two arrays are handed to Commons.arrayEquals; any
		// other pair uses o1.equals, so o1 must be non-null.
		if (Commons.isArray(o1) && Commons.isArray(o2)) {
			return Commons.arrayEquals(o1, o2);
		} else {
			return o1.equals(o2);
		}
	}

	public static boolean checkEqual(String string1, String string2) {
		// After String.equals fails, both strings are turned into bytes and compared again so that
		// the differing positions get printed; the result is then whatever that byte comparison
		// returns.
		boolean status = string1.equals(string2);
		if (!status) {
			byte[] data1 = Commons.stringToByteArray(string1);
			byte[] data2 = Commons.stringToByteArray(string2);
			status = checkEqual(data1, data2);
		}

		return status;
	}

	public static void assertTrue(boolean status) {
		if (!status) {
			assertFailure("Predicate check");
		}
	}

	public static void assertFailure(String message) {
		throw new GKAssertException(message);
	}

	public static boolean checkFloatEquals(double score1, double score2, int numDigits) {
		return MathUtils.floatEquals(score1, score2, numDigits);
	}

	@SuppressWarnings("serial")
	static class GKAssertException extends GKRuntimeException {

		public GKAssertException() {
			this("");
		}

		public GKAssertException(String description) {
			super("Assert failure: " + description);
		}
	}

	/**
	 * Compares two maps and returns true if they hold the same keys with
	 * equal values
	 * 
	 * @param map1
	 * @param map2
	 * @return
	 */

	public static <K, S, T> boolean mapEquals(Map<K, S> map1, Map<K, T> map2) {
		return mapEquals(map1, map2, (v1, v2) -> v1.equals(v2), false);
	}

	public static <K, S, T> boolean mapEquals(Map<K, S> map1, Map<K, T> map2, BiPredicate<S, T> predicate, boolean allowGaps) {
		 
		// A null value from map1, whether the key is absent or mapped to null, counts as a gap.
		// Only keys of map2 are visited, so with allowGaps set, keys found only in map1 are never
		// checked: map1 {a=1, b=2} and map2 {a=1} give true.
		boolean status = true;
		if (allowGaps == false && map1.size() != map2.size()) return false;
		
		for (K key : map2.keySet()) {
			S v1 = map1.get(key);
			
			if (v1 == null) {
				if (allowGaps) continue;
				status = false; 
				break;
			}
			
			T v2 = map2.get(key);
			if (predicate.test(v1, v2)) continue;
			
			status = false;
			break;
		}

		return status;
	}

}
