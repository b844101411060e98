/*
 * Pairs a comparable key with any value and orders the pairs by key alone, so a list can be sorted
 * by a key computed from each element. sortList builds one pair per element through
 * createPairList, sorts the pairs and maps them back to their values.
 */
package com.eltenix.platform.utils;

import com.eltenix.platform.lamda.LambdaUtils;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Comparable pair implementation with overriding of comparable function
 *
 *
 * @param <T> -- must implement comparable mode
 * @param <M> -- could be any type
 */
public class ComparablePair<T extends Comparable<T>, M> extends Pair<T, M> implements Comparable<ComparablePair<T, M>> {

	public ComparablePair() {
		super();
	}

	public ComparablePair(T first, M second) {
		super(first, second);
	}
	
	/**
	 * The second value is ignored, so pairs with equal keys compare as 0.
	 */
	public int compareTo(ComparablePair<T, M> o) {
		return this.getFirst().compareTo(o.getFirst());
	}

	public static <T extends Comparable<T>,M> List<ComparablePair<T,M>> createPairList(Iterable<M> elements, Function<M, T> function) {
		List<ComparablePair<T, M>> pairList = CollectionUtils.newList();
		for (M element : elements) {
			T key = function.apply(element);
			ComparablePair<T,M> pair = new ComparablePair<T,M>(key, element);
			pairList.add(pair);
		}
		return pairList;
	}
	
	public static <T extends Comparable<T>,M> List<M> sortList(Iterable<M> list, Function<M, T> function) {
		List<ComparablePair<T, M>> pairList = createPairList(list,function);
		// Collections.sort is stable, so equal keys keep input order: sorting "bb", "a", "cc" by
		// length gives "a", "bb", "cc".
		Collections.sort(pairList);
		return LambdaUtils.transformList(pairList,pair->pair.getSecond());
	}

}
