/*
 * Packs a set of finger numbers into one int and unpacks it again: finger n is stored at bit
 * position n - 1 through MathUtils, and decoding scans fingers 1 to 10 in ascending order.
 */
package com.eltenix.platform.utils;

import java.util.List;

public class InstanceIndex {

	public static int computeInstanceID(Iterable<Integer> fingers) {
		// An empty input gives 0.
		int result = 0;
		for (int finger : fingers) {
			result = setFingerIndex(result, finger);
		}
		return result;
	}

	public static List<Integer> parseAsList(int instanceID) {
		List<Integer> indices = CollectionUtils.newList();
		// Only 1 to 10 are checked, so any other finger number put into an ID is not reported
		// back.
		for (int ix = 1; ix <= 10; ix++)
			if (hasFingerIndex(instanceID, ix))
				indices.add(ix);
		return indices;
	}

	public static int[] parseInstanceID(int instanceID) {
		List<Integer> indices = parseAsList(instanceID);
		return Commons.listToArrayInt(indices);
	}

	private static int setFingerIndex(int value, int fingerIndex) {
		// Offset by one so that finger 1 uses position 0.
		return MathUtils.setBit(value, fingerIndex - 1);
	}

	private static boolean hasFingerIndex(int value, int fingerIndex) {
		return MathUtils.isBitSet(value, fingerIndex - 1);
	}
}
