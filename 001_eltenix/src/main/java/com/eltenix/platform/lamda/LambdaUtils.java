/*
 * Collection and map helpers built on caller-supplied lambdas: element-wise transforms into lists,
 * collections or maps, filtering, splitting, min/max selection and numeric sums. Most methods make
 * one pass over the input and write into a fresh container from CollectionUtils or into one the
 * caller passes in. The list transforms share one core loop, transformCollection, or its catching
 * variant, transformCollectionCatch. The concurrent transform submits every element to a thread
 * pool, then reads the futures back in submission order. The methods hold no shared state apart
 * from the logger.
 */
package com.eltenix.platform.lamda;

import com.eltenix.platform.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LambdaUtils {
	/**
	 * Used only to log each element whose transform throws in transformCollectionCatch.
	 */
	static Logger logger = LoggerFactory.getLogger(LambdaUtils.class);

	/**
	 * Transform each value of mValues and add the result to target.
	 * 
	 * @param transform an expression to produce T from M transformed. 
	 */
	public static <M,T> void typeCastTransform(TypeTransform<T, M> transform,
			Iterable<M> mValues, final Collection<T> target) {

		// Unlike transformCollection, a null result is added to target as it is.
		mValues.forEach(s -> target.add(transform.typeTransform(s)));
	}

	public static <T,S> void transformCollection(Iterable<S> sourceList, Transformer<S,T> transformer, Collection<T> result) {
		sourceList.forEach((S s) -> {
			T value = transformer.applyTransform(s);
			// A null transform result is dropped, so the result can be shorter than the source.
			if (value != null) result.add(value);
		});		
	}

	/**
	 * Each element is handled on its own: a throw is caught, logged and recorded, and the loop
	 * moves on to the next element.
	 */
	public static <T,S> void transformCollectionCatch(Iterable<S> sourceList, Transformer<S,T> transformer, 
			Collection<T> result, Collection<S> exceptionList, Collection<Throwable> exceptions) {
		sourceList.forEach((S s) -> {
			try {
				T value = transformer.applyTransform(s);
				if (value != null) result.add(value);					
			}
			catch (Throwable e) {
				logger.error("Transform failure on {}", s);
				if (exceptionList != null) {
					exceptionList.add(s);
					// Exceptions are recorded only when exceptionList is also given, so the two
					// collections stay pairwise aligned.
					if (exceptions != null) exceptions.add(e);
				}
			}
		});
	}
	/** streamlined version for one liners.
	 */
	public static <T,S> List<T> mapList(Iterable<S> sourceList, Function<S,T> transformer) {
		// Adapts a standard Function to the nested Transformer, so null results are dropped here
		// as well.
		return transformList(sourceList, (S s) -> transformer.apply(s));
	}

	public static <T,S> List<T> transformList(Iterable<S> sourceList, Transformer<S,T> transformer) {
		if (CollectionUtils.isNullContainer(sourceList)) return CollectionUtils.newList();
		List<T> result = CollectionUtils.newList();
		transformCollection(sourceList, transformer, result);
		return result;
	}

	/**
	 * Callable hook for threads (simple scenarios) 
	 * @param <S> source
	 * @param <T> target of transform
	 */
	static class CallableTransform<S,T> implements Callable<T> {
		Transformer<S,T> transformer;
		S source;

		/**
		 * Holds one source element so that one transform can run later on another thread.
		 */
		public CallableTransform(Transformer<S, T> transformer, S source) {
			this.source = source;
			this.transformer = transformer;
		}

		@Override
		public T call() throws Exception {
			return transformer.applyTransform(source);
		}
	}

	/**
	 * Inside this class, the simple name Transformer means this nested two-type interface, which
	 * shadows the single-type Transformer in the same package.
	 */
	public interface Transformer<S,T> {
		T applyTransform(S input);
	};


	/**
	 * Transform a list using a thread pool of specified size
	 * Passing a size which is less than 1, uses the CachedPool
	 */
	public static <T,S> List<T> transformListConcurrent(Iterable<S> sourceList, Transformer<S,T> transformer, int nThreads) {
		return transformListConcurrent(sourceList, transformer, nThreads, null, null);		
	}


	/**
	 * Transform a list using a thread pool of specified size
	 * Passing a size which is less than 1, uses the CachedPool; a size of 1 transforms sequentially.
	 * The pool is shut down once all results have been collected.
	 */
	public static <T,S> List<T> transformListConcurrent(Iterable<S> sourceList, Transformer<S,T> transformer, 
			int nThreads, List<S> errors, List<Throwable> exceptions) {
		// A size of exactly 1 runs the sequential catching path, which drops null results; the
		// pooled path below keeps them.
		if (nThreads == 1) return transformListCatch(sourceList, transformer, errors, exceptions);
		ExecutorService service = nThreads > 0 ? Executors.newFixedThreadPool(nThreads) : Executors.newCachedThreadPool();
		// Maps each future back to its source element; it is filled only when errors is given,
		// because only the errors list needs that lookup.
		Map<Future<T>, S> fMap = CollectionUtils.newMap();
		List<Future<T>> fList = CollectionUtils.newList(); 

		sourceList.forEach((S s) -> {
			Future<T> f = service.submit(() -> transformer.applyTransform(s));
			fList.add(f);
			if (errors != null) fMap.put(f, s);
		});

		List<T> result = CollectionUtils.newList();
		fList.forEach(future -> {
			try {
				// get blocks until the task ends. Reading futures in submission order keeps the
				// result in source order, minus the failures.
				result.add(future.get());
			}
			catch (Exception e) {
				// A failed task surfaces here as an ExecutionException that wraps the
				// transformer's throw. It is recorded even when errors is null.
				if (errors != null) errors.add(fMap.get(future));
				if (exceptions != null) exceptions.add(e);
			}
		});		

		// Every future has been read by now, so shutdown only stops the idle pool threads.
		service.shutdown();
		return result;
	}


	public static <T,S> List<T> transformListCatch(Iterable<S> sourceList, Transformer<S,T> transformer) {
		return transformListCatch(sourceList, transformer, null, null);
	}

	/**
	 * Transform a list elementwise and catch exceptions - failures are omitted from result
	 * @param sourceList a list of source elements
	 * @param transformer an element-wise transformer
	 * @param errors if predesignated, target list to collect source elements for which transform failed
	 * @param exceptions if predesignated together with errors, target list to collect exceptions raised per failure
	 * @return list of transformed objects
	 */
	public static <T,S> List<T> transformListCatch(Iterable<S> sourceList, Transformer<S,T> transformer, 
			Collection<S> errors, Collection<Throwable> exceptions) {

		// Null results are dropped and failures are left out, so the result size equals the source
		// size minus both.
		List<T> result = CollectionUtils.newList();
		transformCollectionCatch(sourceList, transformer, result, errors, exceptions);

		return result;
	}


	/**
	 * Keyed by the transformed value. When two objects map to the same key, the later one wins,
	 * e.g. [a1, a2] both keyed "a" gives {"a": a2}.
	 */
	public static <T,K> Map<T, K> asLookupMap(Iterable<K> objects, Transformer<K, T> transformer) {
		Map<T, K> result = CollectionUtils.newMap();
		if (CollectionUtils.isNullContainer(objects)) return result;
		objects.forEach(object ->  {
			T value = transformer.applyTransform(object);
			result.put(value, object);
		});
		return result;
	}

	public static <T,K,V> Map<K, V> asLookupMap(Iterable<T> objects, Transformer<T, K> transformKey, Transformer<T,V> transformValue) {
		Map<K, V> result = CollectionUtils.newMap();
		if (CollectionUtils.isNullContainer(objects)) return result;
		objects.forEach(object ->  {
			K key = transformKey.applyTransform(object);
			V value = transformValue.applyTransform(object);
			result.put(key, value);
		});
		return result;
	}


	/**
	 * includeMatch true keeps entries that pass testMapEntry; false keeps those that fail. With
	 * both predicates null no entry passes, so false copies the whole map.
	 */
	public static <K,V> Map<K, V> filterMap(Map<K,V> map, Predicate<K> keyPredicate, 
			Predicate<V> valuePredicate, boolean includeMatch) {
		Map<K, V> result = CollectionUtils.newMap(); 
		for (Map.Entry<K, V> entry : map.entrySet() ) {
			if (testMapEntry(entry, keyPredicate,valuePredicate) == includeMatch) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}


	private static <K, V> boolean testMapEntry(Map.Entry<K, V> entry, 
			Predicate<K> keyPredicate, 
			Predicate<V> valuePredicate) {
		boolean status = false;
		// Key and value tests are combined with OR. The value predicate runs only when the key
		// predicate is null or rejects the key.
		if (keyPredicate != null && keyPredicate.test(entry.getKey())) status = true;
		else {
			if (valuePredicate != null && valuePredicate.test(entry.getValue())) status = true;
		}
		return status;
	}

	/**
	 * Collect the elements which satisfy the predicate.
	 */
	public static <T> List<T> filterIf(Iterable<T> list, Predicate<T> p) {
		List<T> result = CollectionUtils.newList();
		list.forEach(e -> { if (p.test(e)) result.add(e); });
		return result;
	}


	public static <T> List<T> filterIfNot(Iterable<T> list, Predicate<T> p) {
		return filterIf(list, p, true);
	}
	
	public static <T> List<T> filterIf(Iterable<T> list, Predicate<T> p, final boolean negate) {
		List<T> result = CollectionUtils.newList();
		// With negate false the matches are kept, and with negate true the non-matches are kept.
		list.forEach(e -> { if (p.test(e) != negate) result.add(e); });
		return result;
	}

	public static <T> int countIf(Iterable<T> elements, Predicate<T> p) {
		int count = 0;
		for (T element : elements) {
			if (p.test(element)) count++;
		}
		return count;
	}
	
public static <T> List<T> filterIf(Iterable<T> matchResults, Predicate<T> p, Collection<T> complement) {
	List<T> result = CollectionUtils.newList();
	matchResults.forEach(e -> { 
		// Non-matches go to complement only when it is given, so callers can split in one pass.
		if (p.test(e)) result.add(e); 
		else if (complement != null) complement.add(e);
						});
	return result;
}


	/**
	 * Returns the first match, or null when nothing matches; a matching null element also gives
	 * null.
	 */
	public static <T> T selectIf(Iterable<T> elements, Predicate<T> p) {
		T result = null;
		for (T e : elements) {
			if (p.test(e)) {
				result = e;
				break;
			}
		}
		return result;
	}

	public static <T> void splitIf(Iterable<T> elements, Predicate<T> p,Collection<T> trueList, Collection<T> falseList) {
		for (T e : elements) {
			if (p.test(e)) trueList.add(e);
			else
				falseList.add(e);
		}
	}
	
	/**
	 * removeAll removes by equals, so every copy equal to a match is taken out. The returned count
	 * is the number of matching elements found.
	 */
	public static <T> int removeIf(Collection<T> matchResults, Predicate<T> p) {
		List<T> erasures = filterIf(matchResults, p);
		int result = erasures.size();
		matchResults.removeAll(erasures);
		return result;
	}
	
	public static <T> int retainIf(Collection<T> matchResults, Predicate<T> p) {
		// Returns the count of non-matching elements removed, not the count retained.
		return removeIf(matchResults, p.negate());
	}

	 public static <K,V> void selectIf (Map<K,V> srcMap, Map<K,V> tgtMap, Predicate<V> p) {
		 for (Map.Entry<K, V> entry : srcMap.entrySet()) {
			 if (p.test(entry.getValue())) {
				 // Writes into the caller's tgtMap, overwriting any existing value for the same
				 // key.
				 tgtMap.put(entry.getKey(), entry.getValue());
			 }
		 }
	 }


	public static <T> Map<String, T> transformMap1(Map<String, String> map, Function<String, T> function) {
		Map<String, T> result = CollectionUtils.newMap();
		for (Map.Entry<String,String> entry : map.entrySet()) {
			T value = function.apply(entry.getValue());
			result.put(entry.getKey(),value);
		}
		return result;
	}

	public static <K,V,T> Map<K,T> transformMap(Map<K, V> map, Function<V, T> valueTransform) {
		Map<K,T> result = CollectionUtils.newMap();
		for (Map.Entry<K,V> entry: map.entrySet()) {
			T value = valueTransform.apply(entry.getValue());
			result.put(entry.getKey(),value);
		}
		return result;
	}

	/**
	 * The value transform is the second argument and the key transform is the third. Keys that
	 * transform to the same result overwrite one another, so the last entry wins.
	 */
	public static <K,V,R,S> Map<R,S> transformMap(Map<K, V> map, Function<V, S> valueTransform, 
			Function<K,R> keyTransform) {
		Map<R,S> result = CollectionUtils.newMap();
		for (Map.Entry<K,V> entry: map.entrySet()) {
			R key = keyTransform.apply(entry.getKey());
			S value = valueTransform.apply(entry.getValue());
			result.put(key,value);
		}
		return result;
	}

	public static <K,T> Map<K,T> transformToMap(Iterable<K> keySet, Function<K, T> function) {
		Map<K,T> result = CollectionUtils.newMap();
		for (K key: keySet) {
			T value = function.apply(key);
			result.put(key,value);
		}
		return result;
	}
	
	public static <V,K,T>Map<K,T> transformToMap(Iterable<V> inputs, Function<V,K> keyTransform,
			Function<V,T> valueTransform) {
		Map<K,T> result = CollectionUtils.newMap();
		for (V input: inputs) {
			// The value is computed before the key for each input. A duplicate key keeps the last
			// input's value.
			T value = valueTransform.apply(input);
			K key = keyTransform.apply(input);
			result.put(key,value);
		}
		return result;
				
	}

	public static <T extends Comparable<T>,K> T selectMax(Iterable<K> elements, Function<K,T> function) {
		T result = null;
		for (K element : elements)  {
			T candidate = function.apply(element);
			// The comparison is strict, so on ties the first maximum stays. An empty input gives
			// null.
			if (result == null) result = candidate;
			else if (result.compareTo(candidate) < 0) {
				result = candidate;
			} 
		}
		return result;
	}

	public static <T extends Comparable<T>,K> K selectByMax(Iterable<K> elements, Function<K,T> function) {
		K result = null;
		T best = null; 
		for (K element : elements)  {
			T candidate = function.apply(element);
			if (best == null) {
				best = candidate;
				result = element;
			}
			else if (best.compareTo(candidate) < 0) {
				best = candidate;
				result = element;
			} 
		}
		return result;
	}
	
	public static <T extends Comparable<T>,K> K selectByMin(Iterable<K> elements, Function<K,T> function) {
		K result = null;
		T best = null; 
		for (K element : elements)  {
			T candidate = function.apply(element);
			if (best == null) {
				best = candidate;
				result = element;
			}
			else if (best.compareTo(candidate) > 0) {
				best = candidate;
				result = element;
			} 
		}
		return result;
	}
	
	
	public static <T extends Comparable<T>,K> T selectMin(Iterable<K> elements, Function<K,T> function) {
		T result = null;
		for (K element : elements)  {
			T candidate = function.apply(element);
			if (result == null) result = candidate;
			else if (result.compareTo(candidate) > 0) {
				result = candidate;
			} 
		}
		return result;
	}

	public static <T> T selectFirstWhich(Iterable<T> elements, Predicate<T> predicate) {
		return selectFirstWhich(elements,predicate,false);
	}
	
	public static <T> T selectFirstWhich(Iterable<T> elements, Predicate<T> predicate, boolean negate) {
		T result = null;
		for (T element : elements) {
			boolean test = predicate.test(element);
			// test != negate turns the negate flag into "first element that fails" when it is
			// true.
			if (test != negate) {
				result = element;
				break;
			}
		}
		return result;
	}
	
	public static <T> T selectLastWhich(Iterable<T> elements, Predicate<T> predicate) {
		return selectLastWhich(elements,predicate,false);
	}
	
	public static <T> T selectLastWhich(Iterable<T> elements, Predicate<T> predicate, boolean negate) {
		// The Iterable is turned into a List so it can be walked backwards.
		List<T> list = CollectionUtils.castList(elements);
		return selectLastWhich(list,predicate,negate);
	}
	
	public static <T> T selectLastWhich(List<T> elements, Predicate<T> predicate, boolean negate) {
		T result = null;
		// Starting the iterator at size() lets previous() visit elements from last to first, so
		// the first hit is the last match.
		ListIterator<T> iterator = elements.listIterator(elements.size());
		while (iterator.hasPrevious()) {
            T element = iterator.previous();
            boolean test = predicate.test(element);
			if (test != negate) {
				result = element;
				break;
			}
		}
		return result;
	}


	

	/**
	 * Sum the numeric values produced by the transformer for each element.
	 */
	public static <T, N extends Number> double accumulate(Iterable<T> elements, 
			Function<T, N> transformer) {
		return accumulate(elements, transformer, 0);
	}

	public static <T, N extends Number> double accumulate(Iterable<T> elements, 
			Function<T, N> transformer, double initialValue) {
		double result = initialValue;
		for (T element : elements)  {
			// Each value is widened to double. A null from the transformer throws
			// NullPointerException, and long values above 2^53 can lose precision.
			result += transformer.apply(element).doubleValue();
		}
		return result;
	}
	
	public static <T, N extends Number> int accumulateInteger(Iterable<T> elements, 
			Function<T, N> transformer, int initialValue) {
		// The double total is truncated by the cast, e.g. a sum of 2.7 returns 2.
		return (int) accumulate(elements, transformer, (double) initialValue);
	}
	
	public static <T, N extends Number> long accumulateLong(Iterable<T> elements, 
			Function<T, N> transformer) {
		// Starts from 0 and truncates the double sum toward zero.
		return (long) accumulate(elements, transformer);
	}
	
}
