/*
 * Converts objects to SubjectPair, and collects many such objects into one DuplicatePairSet in
 * iteration order.
 */
package com.eltenix.ist.abistools;

public interface SubjectPairObject {
	public SubjectPair asSubjectPair();
	
	public static DuplicatePairSet asDuplicatePairSet(Iterable<? extends SubjectPairObject> objectList) {
		DuplicatePairSet result = new DuplicatePairSet();
		objectList.forEach(o -> {
			result.addSubjectPair(o.asSubjectPair());
			});
		return result;
	}

}
