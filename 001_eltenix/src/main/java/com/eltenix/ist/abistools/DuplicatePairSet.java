/*
 * Holds a set of SubjectPair records, each linking two subjects with optional metadata values, and
 * reads and writes them as CSV through the platform record-set base class. Pairs enter through
 * addSubjectPair, which rejects duplicates while holding the set's lock, drops the key index, and
 * links the pair back to this set when a container is managed. Lookups scan linearly unless
 * generateIndex has built a key map; additions and removals made through the class reset that map
 * to null. Most set operations build and return a new instance, while reorder and the sort methods
 * swap in a comparator-ordered TreeSet.
 */
package com.eltenix.ist.abistools;

import com.eltenix.ist.abistools.SubjectPair.PairMode;
import com.eltenix.platform.configuration.AbstractCSVRecordSet;
import com.eltenix.platform.configuration.CSVExportable;
import com.eltenix.platform.configuration.CSVRecord;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.DebugUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.KeySetMap;
import com.eltenix.platform.utils.Logging;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicatePairSet extends AbstractCSVRecordSet {

	private static final long serialVersionUID = 1L;

	static Logger logger = LoggerFactory.getLogger(DuplicatePairSet.class);

	/**
	 * Backing set whose iteration order drives first-pair lookups, truncation and equality;
	 * reorder replaces it with a TreeSet.
	 */
	Set<SubjectPair> pairSet = CollectionUtils.newDefaultSet();

	// Not serialized
	transient Map<String, SubjectPair> indexMap = null;

	/**
	 * Names of the metadata columns, taken from the CSV headers after the first two; null until
	 * set or first read.
	 */
	List<String> metaDataAttributes = null;

	boolean managedContainer = false;

	/**
	 * Explicit mode; null means getPairMode infers it from the first pair.
	 */
	PairMode pairMode = null;

	KeySetMap<String, SubjectPair> subjectIndexMap = null;

	public DuplicatePairSet(String filePath) throws IOException {

		// Fills this set from the CSV file at filePath; a read failure propagates as IOException.
		CSVRecord.loadFromFile(this, filePath);

	}

	public DuplicatePairSet() {
		;// EMPTY
	}

	public DuplicatePairSet(Iterable<SubjectPair> pairList) {
		// Each pair goes through addSubjectPair, so duplicates in pairList are dropped.
		addAll(pairList);
	}

	public DuplicatePairSet(Iterable<SubjectPair> pairList, PairMode pairMode) {
		this(pairList);
		setPairMode(pairMode);
	}

	public DuplicatePairSet filterSubjects(Collection<String> idList,
			boolean flgInclude) {

		return filterSubjects(this, idList, flgInclude);
	}

	/**
	 * With flgInclude true, keeps pairs that reference any ID in idList; with false, keeps pairs
	 * that reference none. For example, ids {A} keeps A-B and A-C when including, and only C-D
	 * when excluding. The result shares pair objects and the attribute spec list with the source;
	 * because the spec is set before the pairs are added, the shared pairs are re-linked to the
	 * result whenever that spec is non-empty.
	 */
	public static DuplicatePairSet filterSubjects(DuplicatePairSet pairSet,
			Collection<String> idList, boolean flgInclude) {
		DuplicatePairSet result = new DuplicatePairSet();
		result.setAttributeSpec(pairSet.getAttributeSpec());

		for (SubjectPair pair : pairSet.getSubjectPairs()) {
			boolean isReferenced = pair.containsAnySubject(idList);
			if (isReferenced == flgInclude) {
				result.addSubjectPair(pair);
			}
		}

		return result;
	}

	public static DuplicatePairSet createDuplicatePairSet(String... metaData) {
		DuplicatePairSet result = new DuplicatePairSet();

		List<String> attributeSpec = CollectionUtils.newList(metaData);
		result.setAttributeSpec(attributeSpec);
		return result;
	}

	/**
	 * TreeSet treats pairs that the comparator ranks as equal as duplicates, so only the first of
	 * such pairs survives the copy.
	 */
	public void reorder(Comparator<SubjectPair> comparator) {
		Set<SubjectPair> newSet = new TreeSet<SubjectPair>(comparator);
				
		newSet.addAll(getSubjectPairs());
		pairSet = newSet;
	}

	public void sortByMetaDataNumeric(int index, boolean reverse) {
		// Sorts with T bound to Double for the metadata column at index.
		sortByMetaData(Double.class, index, reverse);
	}

	public <T extends Comparable<T>> void sortByMetaData(Class<T> clazz,
			int index, boolean reverse) {
		
		@SuppressWarnings("unchecked")
		Comparator<SubjectPair> comparator = new SubjectPair.MetaDataComparator<T>(
				clazz, index, reverse);
		reorder(comparator);
	}

	/**
	 * Copies pairs in iteration order and stops once the result holds maxSize of them; the result
	 * shares this set's attribute spec list.
	 */
	public DuplicatePairSet truncate(int maxSize) {
		DuplicatePairSet result = new DuplicatePairSet();
		result.setAttributeSpec(getAttributeSpec());

		int counter=0;
		for( SubjectPair sp : getSubjectPairs() ) {
			result.add(sp);
			if( result.size() == maxSize )
				break;
		}
		
		return result;
	}
	public DuplicatePairSet truncate(Comparator<SubjectPair> comparator,
			int maxSize) {
		return truncate(comparator, maxSize, false);
	}

	/**
	 * Sorts a list copy by the comparator, reversed when requested, and keeps the first maxSize
	 * entries. For example, 10 pairs and maxSize 3 give the 3 smallest pairs, or the 3 largest
	 * when reverse is true.
	 */
	public DuplicatePairSet truncate(Comparator<SubjectPair> comparator,
			int maxSize, boolean reverse) {
		DuplicatePairSet result = new DuplicatePairSet();
		result.setAttributeSpec(getAttributeSpec());

		if (reverse) {
			comparator = Collections.reverseOrder(comparator);
		}

		List<SubjectPair> spList = CollectionUtils
				.newList(getSubjectPairs());
		Collections.sort(spList, comparator);

		// Makes the still-empty result a TreeSet under the same comparator, so it iterates in
		// sorted order; pairs that compare equal collapse, so it can hold fewer than limit pairs.
		result.reorder(comparator);

		int limit = Math.min(maxSize, spList.size());
		for (int ix = 0; ix < limit; ix++) {
			result.add(spList.get(ix));
		}

		return result;
	}

	public DuplicatePairSet truncateByMetaValueNumeric(int index, int maxSize) {
		return truncateByMetaValue(Double.class, index, maxSize);
	}

	/**
	 * Calls truncate with reverse true, so the kept pairs are those with the highest values in the
	 * metadata column at index.
	 */
	public <T extends Comparable<T>> DuplicatePairSet truncateByMetaValue(
			Class<T> clazz, int index, int maxSize) {
		Comparator<SubjectPair> comparator = new SubjectPair.MetaDataComparator<T>(
				clazz, index, false);
		return truncate(comparator, maxSize, true);
	}

	@Override
	public boolean equals(Object obj) {
		// When the base-class equality already holds, the pair-by-pair comparison is skipped.
		if( super.equals(obj) )
			return true;
		
		if( ! (obj instanceof DuplicatePairSet))
			return false;
		
		return equalsPairSet((DuplicatePairSet)obj);	
	}
	
	// Compares the pairs in iteration order, ignoring the attribute spec
	private boolean equalsPairSet(DuplicatePairSet that) {
		// Checking sizes first guarantees iter2 has as many elements as iter1 in the loop below.
		if( this.size() != that.size() )
			return false;
		
		Iterator<SubjectPair> iter1 = this.getSubjectPairs().iterator();
		Iterator<SubjectPair> iter2 = that.getSubjectPairs().iterator();

		boolean status=true;
		while( iter1.hasNext() ) {
			SubjectPair p1 = iter1.next();
			SubjectPair p2 = iter2.next();
			status = p1.equals(p2);
			if( ! status )
				break;
		}
		return status;		
	}
	
	@Override
	public CSVExportable newCSVExportableInstance() {
		SubjectPair result = new SubjectPair();
		onInit(result);
		return result;
	}

	protected void onInit(SubjectPair result) {		
		// Links the pair to this container only when a non-empty attribute spec exists.
		if (hasAttributeSpec())
			result.setContainer(this);
	}

	/**
	 * Empty sets yield INDETERMINATE; otherwise the mode of the first pair in iteration order
	 * decides for the whole set.
	 */
	public PairMode inferPairMode() {
		PairMode result = PairMode.INDETERMINATE;
		if (size() == 0)
			result = PairMode.INDETERMINATE;
		else
			result = getFirstPair().getPairMode();

		return result;
	}

	public SubjectPair.PairMode getPairMode() {
		if (pairMode == null)
			return inferPairMode();
		else
			return pairMode;
	}

	public void setPairMode(PairMode pairMode) {
		this.pairMode = pairMode;
	}

	/**
	 * Maps each pair's first biographic ID to its second subject ID; when one ID1 appears in
	 * several pairs, the last pair in iteration order wins.
	 */
	public Map<String, Long> generateSubjectMapper() {
		Map<String, Long> map = CollectionUtils.newMap();
		for (SubjectPair pair : getSubjectPairs()) {
			String key = pair.getBiographicID1();
			long subject = pair.getSubjectID2();
			map.put(key, subject);
		}
		return map;
	}

	public int metaDataSize() {
		// Read from the first pair only; 0 for an empty set.
		return size() == 0 ? 0 : getFirstPair().metaDataSize();
	}

	public boolean hasMetaData() {
		return metaDataSize() > 0;
	}

	public SubjectPair getFirstPair() {
		return size() == 0 ? null : CollectionUtils
				.firstElement(getSubjectPairs());
	}

	public void setFileSource(String filePath) throws IOException {
		CSVRecord.loadFromFile(this, filePath);
	}

	@Override
	public int getRecordCount() {
		return pairSet.size();
	}

	@Override
	public Iterable<CSVExportable> getCSVRecordIterator() {
		return CollectionUtils.<CSVExportable, SubjectPair> castList(pairSet);
	}

	/**
	 * Returns the backing set itself, not a copy; remove relies on this.
	 */
	public Set<SubjectPair> getSubjectPairs() {
		return pairSet;
	}

	/**
	 * Metadata values are appended in the iterable's order. The pair is returned even when the set
	 * rejected it as a duplicate, so it may not be the stored instance.
	 */
	public SubjectPair add(Object subject1, Object subject2,
			Iterable<? extends Object> metaData) {
		SubjectPair pair = new SubjectPair(subject1, subject2);

		for (Object value : metaData)
			pair.addMetaData(value);

		add(pair);
		return pair;
	}

	/**
	 * Holds this object's monitor, the same lock taken by add(CSVExportable).
	 */
	public synchronized SubjectPair addConcurrent(Object subject1,
			Object subject2, Iterable<? extends Object> metaData) {
		return add(subject1, subject2, metaData);
	}

	public synchronized SubjectPair addConcurrent(Object subject1,
			Object subject2, Object... metaData) {
		return add(subject1, subject2, metaData);
	}

	public SubjectPair add(Object subject1, Object subject2,
			Object... metaData) {
		// Passes the metadata array straight to the pair constructor.
		SubjectPair result = new SubjectPair(subject1, subject2, metaData);
		add(result);
		return result;
	}

	@Override
	public void importHeaders(List<String> headers) {
		// Only columns after the first two become the spec: headers [id1, id2, score, rank] give
		// [score, rank]; with two or fewer headers the spec is unchanged.
		if (headers != null && headers.size() > 2) {
			int start = 2;
			int end = headers.size() - 1;
			if (start < headers.size() && end < headers.size() && end >= start) {

				// subList returns a view, so the spec shares storage with the caller's headers
				// list, and appendAttributeSpec writes through to it.
				this.setAttributeSpec(headers.subList(2, headers.size()));
			}
		}
	}

	@Override
	public synchronized void add(CSVExportable record) {
		// Any record that is not a SubjectPair throws ClassCastException here.
		addSubjectPair((SubjectPair) record);
	}

	/**
	 * Returns true only when the pair was new; duplicates are judged by the backing set's equality
	 * (or comparator, after reorder).
	 */
	public boolean addSubjectPair(SubjectPair record) {
		boolean result;
		synchronized (pairSet) {

			// The contains-then-add runs under the pairSet lock so two threads cannot both add the
			// same pair.
			result = !pairSet.contains(record);
			if (result) {
				pairSet.add(record);
				// A stale index would miss the new pair, so findSubjectPair falls back to scanning
				// until generateIndex runs again.
				indexMap = null;
			}
			else 
				logger.trace("Rejecting existing {}",record);
		}

		// Runs after the lock is released, whether or not the pair was stored.
		if (isManagedContainer() || hasAttributeSpec())
			record.setContainer(this);

		return result;
	}

	protected boolean hasAttributeSpec() {
		return getAttributeSpec() != null && getAttributeSpec().size() > 0;
	}

	public boolean isManagedContainer() {
		// A non-empty attribute spec forces true, so setting the flag to false has no effect while
		// a spec exists.
		return managedContainer || hasAttributeSpec();
	}

	public void setManagedContainer(boolean managedContainer) {
		this.managedContainer = managedContainer;
		// Turning management on re-links every existing pair; turning it off leaves existing links
		// in place.
		updateContainerRefs();
	}

	private void updateContainerRefs() {
		if( isManagedContainer() )
			for( SubjectPair pair: pairSet) {
				pair.setContainer(this);
			}		
	}

	public void importAttributes(DuplicatePairSet srcSet,
			List<String> attributes, boolean flgAdd) {

		// With flgAdd, pairs missing here are first copied in, so every source pair has a target
		// to receive attributes.
		if (flgAdd) {
			for (SubjectPair pair : srcSet.getSubjectPairs()) {
				if (!containsSubjectPair(pair)) {
					SubjectPair newPair = new SubjectPair(pair);
					addSubjectPair(newPair);
				}
			}
		}

		// Each target is matched to a source pair by key; srcSet uses its index only if one was
		// already built, otherwise each lookup scans srcSet.
		for (SubjectPair tgt : pairSet) {

			SubjectPair srcPair = srcSet.findSubjectPair(tgt);

			if (srcPair != null)
				tgt.importAttributes(srcPair, attributes);
		}
	}

	public void importAllAttributes(DuplicatePairSet pairSet, boolean flgAdd) {
		importAttributes(pairSet, pairSet.getAttributeSpec(), flgAdd);
	}

	public void importAttribute(DuplicatePairSet srcSet, String attribute,
			boolean flgAdd) {
		importAttributes(srcSet, CollectionUtils.singleValueList(attribute),
				flgAdd);
	}

	/**
	 * Expands each attribute into nElements suffixed names: [a, b] with first 1 and nElements 2
	 * gives [a_1, a_2, b_1, b_2].
	 */
	public static List<String> createIndexedSpec(List<String> attSpec,
			int first, int nElements) {
		List<String> result = CollectionUtils.newList();
		for (String attribute : attSpec) {
			List<String> attIndexedSpec = createIndexedSpec(attribute, first,
					nElements);
			result.addAll(attIndexedSpec);
		}
		return result;
	}

	public static List<String> createIndexedSpec(String attribute, int first,
			int nElements) {
		List<String> result = CollectionUtils.newList();
		for (int ix = 0; ix < nElements; ix++) {
			result.add(mkIndexedAttribute(attribute, ix + first));
		}
		return result;
	}

	public static String mkIndexedAttribute(String attribute, int index) {
		return attribute + "_"
				+ index;
	}

	public boolean contains(CSVExportable record) {
		return pairSet.contains((SubjectPair) record);
	}

	public boolean containsSubjectPair(SubjectPair pair) {
		return pairSet.contains(pair);
	}

	public boolean containsSubjectPair(Object s1, Object s2) {
		// Builds a temporary pair so the lookup uses SubjectPair equality.
		SubjectPair pair = new SubjectPair(s1, s2);
		return containsSubjectPair(pair);
	}

	public boolean containsSubject(Long subject) {
		// Matches on the subject's string form through pair.contains.
		return containsSubject(subject.toString());
	}

	public boolean containsSubject(String token) {
		boolean status = false;
		for (SubjectPair pair : pairSet) {
			if (pair.contains(token)) {
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Matches on getKey, using the index map when it exists and a linear scan otherwise; returns
	 * null when nothing matches.
	 */
	public SubjectPair findSubjectPair(SubjectPair key) {
		SubjectPair result = null;
		if (!isIndexed()) {
			// Linear scan when no index has been generated
			for (SubjectPair pair : pairSet)
				if (pair.getKey().equals(key.getKey())) {
					result = pair;
					break;
				}
		} else {
			result = indexMap.get(key.getKey());
		}

		return result;

	}

	public synchronized void checkIndexed() {
		if (!isIndexed())
			generateIndex();
	}

	public boolean isIndexed() {
		return indexMap != null;
	}

	public synchronized void generateIndex() {
		indexMap = CollectionUtils.newMap();
		// Pairs with equal keys overwrite one another, so the last in iteration order is the one
		// indexed.
		for (SubjectPair pair : pairSet)
			indexMap.put(pair.getKey(), pair);
	}

	// biographic ID -> pairs referencing it
	public synchronized KeySetMap<String, SubjectPair> generateSubjectIndex() {
		// Built fresh on every call, with each pair filed under both of its biographic IDs.
		KeySetMap<String, SubjectPair> result = new KeySetMap<String, SubjectPair>();

		int count = 0;
		for (SubjectPair pair : getSubjectPairs()) {

			count++;
			// Logs progress every 10000 pairs, for example at 10000 and 20000 of 25000.
			if (count % 10000 == 0) {

				String message = Logging.printProgress("generateSubjectIndex",
						count, this.size());
				logger.info(message);
			}
			result.putElement(pair.getBiographicID1(), pair);
			result.putElement(pair.getBiographicID2(), pair);
		}
		return result;
	}

	// Returns first match
	public SubjectPair lookUp(String token) {
		// Returns the first match in iteration order, or null.
		SubjectPair result = null;
		for (SubjectPair pair : pairSet)
			if (pair.contains(token)) {
				result = pair;
				break;
			}

		return result;
	}

	public SubjectPair lookUp(String token1, String token2) {
		SubjectPair result = null;
		for (SubjectPair pair : pairSet)
			if (pair.contains(token1) && pair.contains(token2)) {
				result = pair;
				break;
			}
		return result;
	}

	public void setAttributeSpecV(String... strings) {
		List<String> spec = CollectionUtils.newList(strings);
		setAttributeSpec(spec);

	}

	public void setAttributeSpec(List<String> attributes) {
		// Stores the list by reference, so later edits by the caller change this spec, then
		// re-links pairs if the container is managed.
		metaDataAttributes = attributes;
		updateContainerRefs();
	}

	public List<String> getAttributeSpec() {
		// Lazily creates an empty list so callers can append to it.
		if (metaDataAttributes == null)
			metaDataAttributes = CollectionUtils.newList();
		return metaDataAttributes;
	}

	/**
	 * Appends only when absent and returns the position: with spec [a, b], appending c returns 2
	 * and appending a returns 0.
	 */
	public int appendAttributeSpec(String attribute) {
		int result = getAttributeIndex(attribute);
		if (result < 0)
			getAttributeSpec().add(attribute);

		return getAttributeIndex(attribute);
	}

	public int getAttributeIndex(String attribute) {
		// lastIndexOf gives the later position when a name repeats; -1 when no spec exists yet.
		return metaDataAttributes == null ? -1 : metaDataAttributes
				.lastIndexOf(attribute);
	}

	/**
	 * Keeps pairs whose two subject IDs are both outside values; the result has no attribute spec.
	 */
	public DuplicatePairSet findUnreferencedDuplicates(Set<Long> values) {
		DuplicatePairSet results = new DuplicatePairSet();

		for (SubjectPair pair : pairSet) {
			long value1 = pair.getSubjectID1();
			long value2 = pair.getSubjectID2();

			if (!values.contains(value1) && !values.contains(value2)) {
				results.add(pair);
			}
		}
		return results;
	}

	/**
	 * Returns the pairs of this set that expected lacks.
	 */
	public DuplicatePairSet findUnreferencedDuplicates(DuplicatePairSet expected) {
		DuplicatePairSet results = new DuplicatePairSet();

		for (SubjectPair pair : pairSet) {

			if (!expected.containsSubjectPair(pair))
				results.add(pair);
		}
		return results;
	}

	/**
	 * Leaves this set unchanged and returns the pairs that touch none of the erasures.
	 */
	public DuplicatePairSet deleteAllContaining(Iterable<Long> erasures) {
		Set<Long> erasureSet = CollectionUtils.newSet(erasures);
		DuplicatePairSet results = new DuplicatePairSet();
		for (SubjectPair pair : pairSet)
			if (!pair.containsAny(erasureSet))
				results.add(pair);

		return results;
	}

	public DuplicatePairSet keepAllContaining(Iterable<Long> matches) {
		Set<Long> matchSet = CollectionUtils.newSet(matches);
		DuplicatePairSet results = new DuplicatePairSet();
		for (SubjectPair pair : pairSet)
			if (pair.containsAny(matchSet))
				results.add(pair);

		return results;
	}

	public Set<Long> getAllSubjectIDs() {
		Set<Long> subjects = CollectionUtils.newSet();

		for (SubjectPair pair : pairSet) {
			subjects.add(pair.getSubjectID1());
			subjects.add(pair.getSubjectID2());
		}

		return subjects;
	}

	public Set<String> getAllBiographicIDs() {
		Set<String> subjects = CollectionUtils.newSet();

		for (SubjectPair pair : pairSet) {
			subjects.add(pair.getBiographicID1());
			subjects.add(pair.getBiographicID2());
		}

		return subjects;
	}

	/**
	 * Lists every first ID in iteration order, then second IDs not yet seen, without repeats.
	 */
	public List<String> getOrderedBiographicIDs() {
		List<String> result = CollectionUtils.newList();
		Set<String> index = CollectionUtils.newSet();
		for (SubjectPair pair : pairSet) {
			addUnique(result, index, pair.getBiographicID1());
		}

		for (SubjectPair pair : pairSet) {
			addUnique(result, index, pair.getBiographicID2());
		}
		return result;
	}

	private void addUnique(List<String> result, Set<String> index, String id) {
		if (!index.contains(id)) {
			result.add(id);
			index.add(id);
		}
	}

	public int size() {
		return pairSet.size();
	}

	public void addAll(Iterable<SubjectPair> subjectPairs) {

		for (SubjectPair pair : subjectPairs)
			add(pair);
	}

	public synchronized void addAllConcurrent(Iterable<SubjectPair> subjectPairs) {
		addAll(subjectPairs);
	}

	public List<String> getBiographicIDs(int index) {
		List<String> results = CollectionUtils.newList();
		for (SubjectPair pair : pairSet) {

			results.add(pair.getBiographicID(index));
		}
		return results;
	}

	public List<Long> getSubjectIDs(int index) {
		List<Long> results = CollectionUtils.newList();

		for (SubjectPair pair : pairSet) {
			results.add(pair.getSubjectID(index));
		}
		return results;
	}

	public Set<Long> getMatchSet1() {
		Set<Long> results = CollectionUtils.newSet();
		for (SubjectPair pair : pairSet)
			results.add(pair.getSubjectID1());
		return results;
	}

	public Set<Long> getMatchSet2() {
		Set<Long> results = CollectionUtils.newSet();
		for (SubjectPair pair : pairSet)
			results.add(pair.getSubjectID2());
		return results;
	}

	@Override
	public String toString() {
		return CSVRecord.formatCSVRecordSet(this);
	}

	public void clear() {
		indexMap = null;
		// Recreates the set if it was null so later adds do not fail.
		if (pairSet == null)
			pairSet = CollectionUtils.newSet();
		else
			pairSet.clear();
	}

	public DuplicatePairSet intersect(DuplicatePairSet pairSet) {
		// Returns the pairs of the argument that also occur in this set.
		return filterSubjectPairs(pairSet, true);
	}

	// Keeps the pairs of pairSet present in this set; the rest go to complementSet
	public DuplicatePairSet intersectSplit(DuplicatePairSet pairSet, DuplicatePairSet complementSet) {
		return filterSubjectPairs(pairSet.getSubjectPairs(), true, complementSet);
	}

	// Keeps the pairs of this set present in pairSet; the rest go to complementSet
	public DuplicatePairSet intersectSplitOf(DuplicatePairSet pairSet, DuplicatePairSet complementSet) {
		// Swaps roles so the filtering runs over this set's pairs, membership is tested against
		// pairSet, and rejects go to complementSet.
		return pairSet.intersectSplit(this,complementSet);
	}

	
	/**
	 * Returns pairs of inputSet absent from this set; when this set is empty, inputSet itself is
	 * returned rather than a new set.
	 */
	public DuplicatePairSet complement(DuplicatePairSet inputSet) {
		if (size() == 0)
			return inputSet;
		else
			return filterSubjectPairs(inputSet, false);
	}

	// Subtracts filterSet from this set
	public DuplicatePairSet complementOf(DuplicatePairSet filterSet) {
		return filterSet.complement(this);
	}

	// Subtracts filterSet from inputSet
	public static DuplicatePairSet complement(DuplicatePairSet filterSet,
			DuplicatePairSet inputSet) {
		return filterSet.complement(inputSet);
	}

	public DuplicatePairSet filterSubjectPairs(DuplicatePairSet pairSet,
			boolean retainPresent) {
		return filterSubjectPairs(pairSet.getSubjectPairs(), retainPresent);
	}

	public DuplicatePairSet filterSubjectPairs(
			Iterable<SubjectPair> pairList, boolean retainPresent) {
		DuplicatePairSet result = new DuplicatePairSet();

		for (SubjectPair pair : pairList) {
			boolean isPresent = containsSubjectPair(pair);
			boolean keep = isPresent == retainPresent;
			if (keep)
				result.add(pair);
		}
		return result;
	}

	
	public DuplicatePairSet filterSubjectPairs(
			Iterable<SubjectPair> pairList, boolean retainPresent, DuplicatePairSet exclusionSet) {
		DuplicatePairSet result = new DuplicatePairSet();

		for (SubjectPair pair : pairList) {
			boolean isPresent = containsSubjectPair(pair);
			boolean keep = isPresent == retainPresent;
			if (keep)
				result.add(pair);
			else if( exclusionSet != null )
				exclusionSet.add(pair);
				
		}
		return result;
	}

	
	/**
	 * The copy shares the pair objects and the spec list; setting the spec after adding re-links
	 * the pairs to the copy when the spec is non-empty.
	 */
	public DuplicatePairSet copy() {
		DuplicatePairSet result = new DuplicatePairSet(this.getSubjectPairs());
		result.setAttributeSpec(getAttributeSpec());
		return result;
	}

	public DuplicatePairSet copyEmpty() {
		DuplicatePairSet result = new DuplicatePairSet();
		result.setAttributeSpec(getAttributeSpec());
		return result;
	}

	

	@Override
	public void loadFromFile(String csvFile) {
		loadFromFile(csvFile, null);		
	}
	
	/**
	 * Any failure is logged, then rethrown unchecked as GKRuntimeException.
	 */
	public void loadFromFile(String csvFile, Boolean hasHeaders) {
		try {
			CSVRecord.loadFromFile(this, csvFile, hasHeaders);
		} catch (Exception e) {
			Logging.format(e);
			throw new GKRuntimeException(e);
		}
	}

	@Override
	public void saveToFile(String outputFile) {
		try {
			CSVRecord.saveToFile(this, outputFile);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	/**
	 * Checks that every suffixed name, such as score_0 to score_2, is in the spec, and throws on
	 * the first one missing.
	 */
	public void validateAttributeSpec(List<String> attributes, int first,
			int nElements) {
		List<String> indexAttributes = createIndexedSpec(attributes, first,
				nElements);
		validateAttributeSpec(indexAttributes);
	}

	public void validateAttributeSpec(List<String> indexAttributes) {
		for (String attribute : indexAttributes)
			if (!getAttributeSpec().contains(attribute))
				throw new GKRuntimeException(
						"Invalid attribute specification missing " + attribute
								+ " from object initialisation");
	}

	/**
	 * Selects by the second subject ID only.
	 */
	public DuplicatePairSet extractSelectedSubjects(Set<Long> processElements) {
		DuplicatePairSet resultSet = new DuplicatePairSet();

		for (SubjectPair pair : getSubjectPairs()) {
			if (processElements.contains(pair.getSubjectID2()))
				resultSet.add(pair);
		}
		return resultSet;
	}

	public DuplicatePairSet intersectOf(Set<String> restrictions) {
		return overlap(restrictions, true);
	}

	public DuplicatePairSet complementOf(Set<String> restrictions) {
		return overlap(restrictions, false);
	}

	/**
	 * A pair matches when either biographic ID is in subjectList; intersect false keeps the pairs
	 * that match neither.
	 */
	public DuplicatePairSet overlap(Set<String> subjectList, boolean intersect) {
		DuplicatePairSet result = new DuplicatePairSet();
		for (SubjectPair pair : getSubjectPairs()) {

			if (containsSubjectPairOR(subjectList, pair) == intersect)
				result.add(pair);
		}

		return result;
	}

	/**
	 * orFlag chooses between needing either ID or both IDs to be in subjectList.
	 */
	public DuplicatePairSet overlap2(Collection<String> subjectList,
			boolean intersect, boolean orFlag) {
		DuplicatePairSet result = new DuplicatePairSet();
		for (SubjectPair pair : getSubjectPairs()) {

			if (containsSubjectPair(subjectList, pair, orFlag) == intersect)
				result.add(pair);
		}

		return result;

	}

	public static boolean containsSubjectPair(Collection<String> subjectSet,
			SubjectPair pair, boolean orFlag) {
		boolean status;
		if (orFlag)
			status = containsSubjectPairOR(subjectSet, pair);
		else
			status = containsSubjectPairAND(subjectSet, pair);
		return status;
	}

	public static boolean containsSubjectPairOR(Collection<String> subjectSet,
			SubjectPair pair) {
		return subjectSet.contains(pair.getBiographicID1())
				|| subjectSet.contains(pair.getBiographicID2());
	}

	public static boolean containsSubjectPairAND(
			Collection<String> subjectSet, SubjectPair pair) {
		return subjectSet.contains(pair.getBiographicID1())
				&& subjectSet.contains(pair.getBiographicID2());
	}

	/**
	 * Removes and returns the first pair in iteration order, or null when empty, and drops the
	 * index.
	 */
	public SubjectPair pop() {
		SubjectPair result = CollectionUtils.firstElement(pairSet);
		if (result != null) {
			pairSet.remove(result);
			indexMap = null;
		}
		return result;
	}

	public DuplicatePairSet selectReferencedPairs(String subject) {
		DuplicatePairSet result = new DuplicatePairSet();
		result.setAttributeSpec(getAttributeSpec());
		// Adding through addSubjectPair re-links the selected pairs to the result when the spec is
		// non-empty.
		for (SubjectPair pair : getSubjectPairs()) {
			if (pair.contains(subject))
				result.addSubjectPair(pair);
		}
		return result;
	}

	/**
	 * The parameter hides the field, so this.pairSet names the set being reduced; pairs not
	 * present are ignored.
	 */
	public void removeAll(DuplicatePairSet pairSet) {
		indexMap = null;
		for (SubjectPair pair : pairSet.getSubjectPairs()) {
			this.pairSet.remove(pair);
		}
	}

	public void remove(SubjectPair pair) {
		indexMap = null;
		getSubjectPairs().remove(pair);
	}

	/**
	 * Each key and value become the two subjects of a new pair with no metadata.
	 */
	public <K, V> void fromMap(Map<K, V> pairMap) {

		for (Map.Entry<K, V> entry : pairMap.entrySet()) {
			add(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Logs the pairs that touch any trace variable, when trace variables are defined.
	 */
	public void showTraceVariables() {
		Set<String> traceVars = DebugUtils.getTraceVariables();
		if( ! CollectionUtils.isNullContainer(traceVars) ) {
			DuplicatePairSet pairSet = intersectOf(DebugUtils.getTraceVariables());
			if (pairSet.size() > 0)
				logger.info("Trace members\n{}", pairSet);
		} else
			logger.debug("Trace variables not present");
	}

}
