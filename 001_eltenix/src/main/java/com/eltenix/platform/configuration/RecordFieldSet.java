/*
 * Wraps one delimited record as a list of string fields and reads fields by zero-based index as
 * text, Double, Long or Boolean. Each typed getter returns null when the field can't be parsed,
 * and its overload with a default returns that value instead. getRecordString joins the fields
 * back with the delimiter the record was split on, or with a comma when the record was built from
 * a token list.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;

import java.util.List;

public class RecordFieldSet {
	List<String> fieldSet = CollectionUtils.newList();
	
	String delim = ",";
	
	public RecordFieldSet(String recordLine, String sep) {
		this(Commons.getRecordTokens(recordLine, sep));
		// Set after delegation because this(...) must come first; the token-list constructor keeps
		// the comma default.
		delim = sep;
	}

	public RecordFieldSet(List<String> recordTokens) {
		super();
		this.fieldSet = recordTokens;
	}

	
	public String getRecordString() {
		return Commons.deTokenize(fieldSet, delim);
	}
	
	public Double getValueDouble(int index, double defaultValue) {
		Double value = getValueDouble(index);
		return (value == null) ? defaultValue : value;
	}
	
	public Double getValueDouble(int index) {
		Double value = null;
		try {
			// Any failure is caught and yields null, including non-numeric text, a null field or
			// an index outside the list.
			value = Double.parseDouble(getValueString(index));
		} catch (Exception ex) {
			//ignore
			value = null;
		}
		return value;
	}
	
	
	public String getValueString(int index) {
		return fieldSet.get(index);
	}
		

	
	public Long getValueLong(int index, long defaultValue) {
		Long value = getValueLong(index);
		return (value == null) ? defaultValue : value;
	}

	public Long getValueLong(int index) {
		Long value = null;
		try {
			value = Long.parseLong(getValueString(index));
		} catch (Exception ex) {
			value = null;
			//ignore
		}
		return value;
	}
	
	public Boolean getValueBoolean(int index, boolean defaultValue) {
		Boolean value = getValueBoolean(index);
		return (value == null) ? defaultValue : value;
	}

	public Boolean getValueBoolean(int index) {
		Long value = getValueLong(index);
		// Booleans are read as integers: "0" gives false, and "2" or "-1" give true. "true" gives
		// null because it is not a long.
		return (value == null) ? null : value != 0;
	}
}
