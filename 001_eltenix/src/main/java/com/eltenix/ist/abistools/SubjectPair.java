/*
 * Holds two subject identifiers as a normalised pair plus an ordered list of string meta-data
 * values, and moves that data to and from CSV token lists. Ids of the same kind, both numeric or
 * both non-numeric, are stored in ascending string order, and equals, hashCode and compareTo all
 * derive from that stored pair. Meta-data is reached by position, with negative positions counting
 * from the end, or by attribute name when a parent DuplicatePairSet supplies an attribute spec
 * that maps names to positions. The parent must be attached with setContainer before any
 * attribute-based method is called, and it also decides whether CSV import fills fixed attribute
 * slots or appends every remaining token.
 */
package com.eltenix.ist.abistools;

import com.eltenix.platform.configuration.CSVExportable;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.ReflectUtils;
import com.eltenix.platform.utils.StringUtils;
import com.eltenix.platform.utils.TextSerializable;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulate SubjectPair as a pair of ID, possible followed by some additional meta
 * data.
 * 
 * Meta-data information can be built dynamically, either by the value of the attributes 
 * of an attached DuplicatePairSet, or dynamically by the addition of values and 
 * subsequent retrieval based on ordinals.
 * 
 * Attached DuplicatePairSet can be used to indicate the presence of specific attributes 
 * to include in the calculation or produced as output.
 */
public class SubjectPair implements CSVExportable,Comparable<SubjectPair> {
	static Logger logger = LoggerFactory.getLogger(SubjectPair.class);
	private static final long serialVersionUID = 1L;
	private static final String METADATA_HEADER = "value";
	/**
	 * First id of the duplicate pair
	 */
	String subject1=null;
	/**
	 * Second id of a duplicate pair
	 */
	String subject2=null;
	
	/**
	 * List of meta-data, if any. Meta_data is an optional extra information. Format is open, use DuplicatePairSet if the format strictly matters, or attaching attribute information. 
	 */
	List<String> metaData = CollectionUtils.newList();
	
	/**
	 * Optional parent set, useful for indicating what attributes information are available for metaData values.
	 */
	DuplicatePairSet parent = null;
	
	/**
	 * Fixed leading CSV headers for the two ids; meta-data headers are appended after them by
	 * exportCSVHeaders.
	 */
	static String[] s_headers = {"subject1","subject2"};
	
	
	
	/**
	 * Classification returned by getPairMode, based on whether each id parses as a long.
	 */
	public static enum PairMode {
		BIOGRAPHIC_SUBJECT,
		BIOGRAPHIC_BIOGRAPHIC,
		SUBJECT_SUBJECT,
		ID_ID,
		INDETERMINATE
	}
	
	/**
	 * Orders pairs by one meta-data position, parsing both values into clazz through
	 * ReflectUtils.parseValue before comparing them. Equal values fall back to the pairs' natural
	 * order, and reverse negates the final result, so the tie-break is reversed too.
	 */
	public static class MetaDataComparator<T extends Comparable<T>> implements Comparator<SubjectPair> {

		int index=0;
		boolean reverse;
		Class<? extends Comparable<T>> clazz;
		
		public MetaDataComparator(Class<? extends Comparable<T>> clazz) {
			this(clazz,0);

		}
		
		public MetaDataComparator(Class<? extends Comparable<T>> clazz, int index) {
			this(clazz,index,false);
		}

		public MetaDataComparator(Class<? extends Comparable<T>> clazz, int ix, boolean reverse) {
			
			this.index = ix;
			this.reverse = reverse;
			this.clazz = clazz;
		}

		@Override
		public int compare(SubjectPair first, SubjectPair second) {
			T value1 = (T) ReflectUtils.parseValue(clazz, first.getMetaDataString(index));
			T value2 = (T) ReflectUtils.parseValue(clazz, second.getMetaDataString(index));
			int result = value1.compareTo(value2);
			if(result == 0) {
				result = first.compareTo(second);
			}
			if(reverse) {
				result *= -1;
			}
			return result;
		}
		
		
		
	}

	
	/**
	 * When false, addMetaData drops values whose string form StringUtils.isNullString reports as
	 * null.
	 */
	boolean allowNull=false;
	
	public SubjectPair() {}
	
	public SubjectPair(Object first, Object second, List<String> metaData) {
		setSubjectPair(first.toString(),second.toString());
		setMetaData(metaData);
	}
	
	public SubjectPair(Object first, Object second, Object... metaData) {
		setSubjectPair(first.toString(),second.toString());
		addMetaData(metaData);
	}
	
	/**
	 * Goes through the Long overload of setSubjectPair, which stores the ids as given without the
	 * ascending reordering.
	 */
	public SubjectPair(String first, Long second, Object... metaData) {
		setSubjectPair(first.toString(),second);
		addMetaData(metaData);
	}
	
	public SubjectPair(SubjectPair other) {
		this(other,false);
	}
	
	/**
	 * Copies the stored ids directly, so they keep the source's order; the parent is not copied,
	 * and meta-data is appended only when withMetaData is true.
	 */
	public SubjectPair(SubjectPair source, boolean withMetaData) {
		subject1 = source.subject1;
		subject2 = source.subject2;
		if(withMetaData) {
			addAllMetaData(source.getMetaData());
		}
	}
	
	public void setContainer(DuplicatePairSet parent) {
		this.parent = parent;
	}

	public DuplicatePairSet getParent() {
		return parent;
	}
	
	/**
	 * The key joins the ids with a slash, for example "A/B"; hashCode uses it, so pairs that are
	 * equal under equals share a hash.
	 */
	public String getKey() {
		return subject1+"/"+subject2;
	}
	
	@Override
	public int hashCode() {
		String compound = getKey();
		return compound.hashCode();
	}

	@Override
    public boolean equals(Object obj) {
		if(obj instanceof SubjectPair) {
			return equalsSubjectPair((SubjectPair)obj);
		} else { return false;}
	}

	
	
	private boolean equalsSubjectPair(SubjectPair obj) {
		return subject1.equals(obj.subject1)&&subject2.equals(obj.subject2);
	}

	public boolean hasMetaData() {
		return metaDataSize()>0;
	}
	
	public boolean hasMetaData(int index) {
		return metaDataSize()>index;
	}
	
	/**
	 * True only if a parent with an attribute spec exists and that spec names the given attribute.
	 */
	public boolean hasMetaData(String value) {
		return (hasAttributeSpec()&&getAttributeSpec().contains(value));
	}

	/**
	 * Pads the list with empty strings until index is valid, then overwrites that slot. Example:
	 * size 1, index 3 gives gap 3, three "" are added for size 4, then slot 3 is set.
	 */
	public void setMetaData(int index,Object value) {
		index=applySign(index);
		int gap = index-metaDataSize()+1;
		if(metaData.size()<=index) {
			for(int ix = 0;ix<gap;ix++) {
				metaData.add("");
			}
		} 
		metaData.set(index, value.toString());
	}
	
	public void addAllMetaData(Iterable<? extends Object> list) {
		for(Object value:list) {
			addMetaData(value.toString());
		}
	}

	public void addMetaData(Object...values) {
		for(Object value:values) {
			String strValue = value.toString();
			if(!StringUtils.isNullString(strValue)||isAllowNull()) {
				metaData.add(value.toString());
			}
		}
	}
	
	/**
	 * Inserts at the front in argument order: [x] with (a, b) becomes [a, b, x], shifting existing
	 * positions up.
	 */
	public void insertMetaData(Object...values) {
		for(int ix = 0; ix< values.length;ix++) {
			metaData.add(ix, values[ix].toString());
		}
	}

	
	public int metaDataSize() {
		return metaData.size();
	}
	
	/**
	 * Returns null rather than throwing when the resolved position is past the end.
	 */
	public String getMetaDataString(int index) {
		index = applySign(index);
		return index<metaDataSize()?metaData.get(index):null;
		
	}

	/**
	 * Negative indexes count back from the end of the meta-data, clamped at 0.
	 */
	private int applySign(int index) {
		// Example: size 3, index -1 resolves to 2; index -5 gives -2 and is clamped to 0.
		if(index<0) {
			index = metaDataSize()+index;
			if(index<0) {
				return 0;
			}
		}
		return index;
	}
	
	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}
	
	public Double getMetaDataDouble(int index) {
		String value = getMetaDataString(index);
		return StringUtils.isNumeric(value)?Double.valueOf(value):null;
		
	}
	
	public Long getMetaDataLong(int index) {
		String value = getMetaDataString(index);
		// Parses through Double before converting, so any fractional value the numeric check
		// accepts is truncated toward zero.
		return StringUtils.isNumeric(value)?Long.valueOf(Double.valueOf(value).longValue()):null;
	}
	
	public Integer getMetaDataInt(int index) {
		String value = getMetaDataString(index);
		return StringUtils.isNumeric(value)?Integer.valueOf(Double.valueOf(value).intValue()):null;
	}
	
	public Boolean getMetaDataBoolean(int index) {
		String value = getMetaDataString(index);
		return StringUtils.isBooleanString(value)?Boolean.valueOf(StringUtils.parseBoolean(value)):null;
	}
	
	public void getMetaData(int index, TextSerializable object) {
		object.fromString(getMetaDataString(index));

	}

	/**
	 * Returns the live list, so callers' changes alter this pair directly.
	 */
	public List<String> getMetaData() {
		return metaData;
	}

	/**
	 * Adopts the caller's list by reference instead of copying it.
	 */
	public void setMetaData(List<String> metaData) {
		this.metaData = metaData;
	}
	
	/**
	 * Appends rather than replaces, and each value passes the allowNull filter in addMetaData.
	 */
	public void setMetaData(Iterable<Object> metaData) {
		for(Object value:metaData) {
			addMetaData(value);
		}
	}

	public void setMetaDataValue(Object value) {
		getMetaData().clear();
		addMetaData(value);
	}

	public Double getAttributeDouble(String attribute) {
		return getAttributeDouble(attribute, null);
	}
	public Double getAttributeDouble(String attribute, Number defaultValue) {
		int index = getAttributeIndex(attribute);
		Double value = getMetaDataDouble(index);
		// The default is used only when the stored value is missing or not numeric, and is
		// converted to Double.
		return value==null?(defaultValue==null?null:Double.valueOf(defaultValue.doubleValue())):value;
	}
	
	public Long getAttributeLong(String attribute) {
		return getAttributeLong(attribute,null);
	}
	
	public Long getAttributeLong(String attribute,Number defaultValue) {
		int index = getAttributeIndex(attribute);
		Long value = getMetaDataLong(index);
		return value==null?(defaultValue==null?null:Long.valueOf(defaultValue.longValue())):value;
	}

	/**
	 * Requires parent to be set; there is no null guard here, and the position comes from the
	 * parent's attribute spec.
	 */
	private int getAttributeIndex(String attribute) {
		return parent.getAttributeIndex(attribute);
	}
	
	public String getAttributeString(String attribute) {
		int index = getAttributeIndex(attribute);
		return getMetaDataString(index);
	}

	
	public boolean hasAttributeSpec() {
		return parent!=null&&parent.hasAttributeSpec();
	}
	protected List<String> getAttributeSpec() {
		return parent.getAttributeSpec();
	}
	
	
	
	public void setAttributeValue(String attribute, Object value) {
		int index = getAttributeIndex(attribute);
		checkAttributeMetaDataAlloc();
		setMetaData(index,value);
	}

	/**
	 * On an empty list, replaces it with a new one sized to the attribute spec so attribute
	 * positions line up with the spec.
	 */
	private void checkAttributeMetaDataAlloc() {
		if(metaData==null||metaData.size()==0) {
			metaData = CollectionUtils.newNullList(getAttributeSpec().size());
		}
	}

	public PairMode getPairMode() {
		boolean isBiographic1;
		boolean isBiographic2;
		PairMode mode=null;
		// A missing id on either side makes the mode indeterminate before any numeric check runs.
		if(StringUtils.isNullString(subject1)||StringUtils.isNullString(subject2)) {
			return PairMode.INDETERMINATE;
		}
		// An id counts as biographic when it does not parse as a long, and as a subject id when it
		// does.
		isBiographic1 = !StringUtils.isNumericLong(subject1);
		isBiographic2 = !StringUtils.isNumericLong(subject2);
		if(isBiographic1&&isBiographic2) {
			mode=PairMode.BIOGRAPHIC_BIOGRAPHIC;
		} else {
			if(isBiographic1) {
				mode = PairMode.BIOGRAPHIC_SUBJECT;
			} else if(isBiographic2) {
				mode = PairMode.INDETERMINATE;
			} else {
				mode = PairMode.SUBJECT_SUBJECT;

			}
				
		}
		return mode;
	}
	
	public boolean contains(String subject) {
		return subject1.equals(subject)||subject2.equals(subject);
	}
	
	@Override
	public void exportCSVTokens(List<String> csvTokens) {
		// Ids go first, then every meta-data value in list order, matching the header layout from
		// exportCSVHeaders.
		csvTokens.add(String.valueOf(subject1));
		csvTokens.add(String.valueOf(subject2));
		
		for(String value:metaData) {
			csvTokens.add(value);
		}
	}

	void setSubjectPair(String subject1, Long subject2) {
		this.subject1 = subject1;
		this.subject2 = subject2.toString();
	}
	
	public void setSubjectPair(String subject1, String subject2) {
		// Ids are compared as strings, so ("B", "A") is stored as A then B; mixed numeric and
		// non-numeric ids keep their given order.
		boolean bothNumeric = StringUtils.isNumericLong(subject1)&&StringUtils.isNumericLong(subject2);
		boolean bothString = !StringUtils.isNumericLong(subject1)&&!StringUtils.isNumericLong(subject2);
		
		// ids of the same kind are stored in ascending order
		if((bothString||bothNumeric)&&subject1.compareTo(subject2)>0) {
			String tmp = subject1;
			subject1=subject2;
			subject2=tmp;
		}
		this.subject1 = subject1;
		this.subject2 = subject2;
	}

	@Override
	public int importCSVTokens(List<String> csvTokens, int startIndex) {
		// Consumes two id tokens, then meta-data tokens, and returns how many tokens were used.
		// Example: five tokens with startIndex 1 and no spec read positions 1 to 4 and return 4.
		int index = startIndex;
		String s1 = String.valueOf(csvTokens.get(index++));
		String s2 = String.valueOf(csvTokens.get(index++));
		setSubjectPair(s1, s2);
		
		// With a spec, tokens fill the attribute positions by number up to the spec size; without
		// one, every remaining token is appended.
		if(hasAttributeSpec()) {
			index = importAttributeTokens(csvTokens, index);
		} else {
			index = importAvailableTokens(csvTokens, index);
		}
		return index-startIndex;
	}

	private int importAttributeTokens(List<String> csvTokens, int index) {
		int count=0;
		checkAttributeMetaDataAlloc();
		// Stops at whichever runs out first, the spec size or the tokens, leaving any later tokens
		// for the caller.
		while(count<getAttributeSpec().size()&&index<csvTokens.size()) {
			String value=csvTokens.get(index++);
			setMetaData(count++,value);
		}
		return index;
	}

	private int importAvailableTokens(List<String> csvTokens, int index) {
		while(index<csvTokens.size()) {
			addMetaData(csvTokens.get(index++));
		}
		return index;
	}

	@Override
	public void exportCSVHeaders(List<String> headers) {
		for(String header:s_headers) {
			headers.add(header);
		}
		// Spec names are used as headers when present; otherwise headers are generated as value_1,
		// value_2 and so on, one per current meta-data entry.
		if(hasAttributeSpec()) {
			headers.addAll(parent.getAttributeSpec());
		} else if(hasMetaData()) {
			for(int ix = 0;ix<metaData.size();ix++) {
				headers.add(getMetaDataHeader(ix));
			}
		}
		
	}
	private String getMetaDataHeader(int ix) {
		if(hasAttributeSpec()) {
			return parent.getAttributeSpec().get(ix);
		} else {
			return METADATA_HEADER+"_"+(ix+1);
		}
	}

	@Override
	public int compareTo(SubjectPair o) {
		// Lexicographic by first id, then second, the same string order setSubjectPair uses to
		// normalise.
		int diff = subject1.compareTo(o.subject1);
		if(diff==0) {
			diff = subject2.compareTo(o.subject2);
		}
		return diff;
	}

	public boolean isSelf() {
		return subject1.equals(subject2);
	}

	public long getSubjectID1() {
		return Long.parseLong(subject1);
	}
	public long getSubjectID2() {
		return Long.parseLong(subject2);
	}

	public String getBiographicID1() {
		return subject1;
	}
	
	public String getBiographicID2() {
		return subject2;
	}

	@Override
	public String toString() {

		return subject1+","+subject2+(hasMetaData()?":"+CollectionUtils.containerToString(metaData):"");

	}

	/**
	 * Both ids go through Long.parseLong, so a non-numeric id throws NumberFormatException.
	 */
	public boolean containsAny(Set<Long> erasures) {
		return erasures.contains(getSubjectID1())||erasures.contains(getSubjectID2());
	}

	public boolean containsAnySubject(Collection<String> idList) {
		return idList.contains(getBiographicID1())||idList.contains(getBiographicID2());
	}

	/**
	 * Index 0 selects the first id; any other index selects the second.
	 */
	public Long getSubjectID(int index) {
		return index==0?getSubjectID1():getSubjectID2();
	}

	public String getBiographicID(int index) {
		return index==0?getBiographicID1():getBiographicID2();
	}

	/**
	 * Builds every unordered pair (i < j), skipping null entries and equal values with a warning;
	 * four distinct non-null ids yield six pairs.
	 */
	public static List<SubjectPair> getPairSet(List<String> subjects) {
		List<SubjectPair> pairList = CollectionUtils.newList();
		for(int ix = 0; ix < subjects.size()-1; ix++) {
			String subject1 = subjects.get(ix);
			if(subject1!=null) {
				for(int iy = ix+1; iy < subjects.size(); iy++) {
					String subject2 = subjects.get(iy);
					if(subject2!=null) {
						if(!subject1.equals(subject2)){
							pairList.add(new SubjectPair(subject1,subject2));
						} else {
							logger.warn("Skipping reflexive subject "+subject1);
						}
					}
				}
			}
		}
		return pairList;
	}

	/**
	 * Copies each named attribute by looking it up through the source's parent and writing it
	 * through this pair's parent, so both need a parent.
	 */
	public void importAttributes(SubjectPair source, List<String> attributes) {
		for(String attribute:attributes) {
			String value = source.getAttributeString(attribute);
			setAttributeValue(attribute, value);
		}
		
	}

	public void clearMetaData() {
		if(hasMetaData()) {
			metaData.clear();
		}
	}
	public void removeMetaData(int index) {
		if(metaDataSize()>index) {
			metaData.remove(index);
		}
		
	}

	/**
	 * Returns null when parseValue reports failure instead of returning a partly filled pair.
	 */
	public static SubjectPair valueOf(String duplicatePair) {
		SubjectPair result = new SubjectPair();
		if(!result.parseValue(duplicatePair)) {
			result = null;
		} 
		return result;
	}

}
