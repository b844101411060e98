package com.eltenix.platform.db;

import java.util.List;

/**
 * The Class PropertyDrivenFilter.
 */
public class PropertyDrivenFilter {
	
	
	/**
	 * The Enum FilterType.
	 */
	public enum FilterType {
		RangeFilter,
		SimpleFilter,
		INFilter;
		
	}
	
	/** The attribute name. */
	String attributeName;
	
	/** The lower. */
	Object lower;
	
	/** The upper. */
	Object upper;
	
	/** The value. */
	Object value;
	
	/** The value list. */
	List<?> valueList;
	
	/** The operator name. */
	String operatorName;
	
	/** The filter type. */
	FilterType filterType;
	
	/**
	 * Instantiates a new property driven filter.
	 *
	 * @param attribute the attribute
	 * @param filterType the filter type
	 */
	private PropertyDrivenFilter(String attribute, FilterType filterType) {
		// Private, so instances come only from the create methods, which fix the filter type
		// together with its fields.
		setAttributeName(attribute);
		setFilterType(filterType);
	}
	
	/**
	 * Creates the range filter.
	 *
	 * @param attribute the attribute
	 * @param lower the lower
	 * @param upper the upper
	 * @return the property driven filter
	 */
	public static PropertyDrivenFilter  createRangeFilter(String attribute, Object lower, Object upper) {
		// Bounds are stored as given; neither is checked for null or order here.
		PropertyDrivenFilter result = new PropertyDrivenFilter(attribute, FilterType.RangeFilter);
		result.setLower(lower);
		result.setUpper(upper);
		return result;
	}
	
	/**
	 * Creates the simple filter.
	 *
	 * @param attribute the attribute
	 * @param value the value
	 * @return the property driven filter
	 */
	public static PropertyDrivenFilter createSimpleFilter(String attribute, Object value) {
		// Uses "=" as the operator.
		return createSimpleFilter(attribute, value, "=");
	}

	/**
	 * Creates the simple filter.
	 *
	 * @param attribute the attribute
	 * @param value the value
	 * @param operator the operator
	 * @return the property driven filter
	 */
	public static PropertyDrivenFilter createSimpleFilter(String attribute, Object value, String operator) {
		PropertyDrivenFilter result = new PropertyDrivenFilter(attribute, FilterType.SimpleFilter);
		result.setValue(value);
		result.setOperatorName(operator);
		return result;
	}
	
	/**
	 * Creates the in filter.
	 *
	 * @param attribute the attribute
	 * @param values the values
	 * @return the property driven filter
	 */
	public static PropertyDrivenFilter createInFilter(String attribute, List<?> values) {
		PropertyDrivenFilter result = new PropertyDrivenFilter(attribute, FilterType.INFilter);
		// Only valueList is set; value, bounds and operator stay null for an IN filter.
		result.valueList = values;
		return result;
	}
	
	
	/**
	 * Checks if is range filter.
	 *
	 * @return true, if is range filter
	 */
	public boolean isRangeFilter() {
		// Tests only that both bounds are set, not filterType, so a RangeFilter with one null
		// bound returns false here.
		return lower != null && upper != null;
	}
	
	/**
	 * Gets the filter type.
	 *
	 * @return the filter type
	 */
	public FilterType getFilterType() {
		return filterType;
	}
	
	/**
	 * Sets the filter type.
	 *
	 * @param filterType the new filter type
	 */
	public void setFilterType(FilterType filterType) {
		this.filterType = filterType;
	}
	
	/**
	 * As sql.
	 *
	 * @return the string
	 */
	public String asSql() {
		// Uses the stored attribute name; the overload renders the same condition against another
		// column name.
		return asSql(getAttributeName());
	}
	
	/**
	 * As sql.
	 *
	 * @param attribute the attribute
	 * @return the string
	 */
	public String asSql(String attribute) {
		String result;
		// The filter type alone decides which fields are used: INFilter uses valueList,
		// SimpleFilter uses value and operatorName, RangeFilter uses lower and upper. All other
		// fields are ignored.
		switch(getFilterType()) {
			case INFilter:
				result = SQLUtils.inCondition(attribute, getValueList());
				break;
				
			case SimpleFilter:
				result = SQLUtils.simpleCondition(attribute, getValue(), getOperatorName());
				break;
				
			case RangeFilter:
				result =  SQLUtils.createRangeFilter(attribute, getLower(), getUpper());
				break;
				
			default:
				// Reached by none of the three constants; a null filterType throws
				// NullPointerException at the switch before this point.
				result = null;
			
		}
		return result;
	}

	/**
	 * Gets the attribute name.
	 *
	 * @return the attribute name
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Sets the attribute name.
	 *
	 * @param attributeName the new attribute name
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * Gets the lower.
	 *
	 * @return the lower
	 */
	public Object getLower() {
		return lower;
	}

	/**
	 * Sets the lower.
	 *
	 * @param lower the new lower
	 */
	public void setLower(Object lower) {
		this.lower = lower;
	}

	/**
	 * Gets the upper.
	 *
	 * @return the upper
	 */
	public Object getUpper() {
		return upper;
	}

	/**
	 * Sets the upper.
	 *
	 * @param upper the new upper
	 */
	public void setUpper(Object upper) {
		this.upper = upper;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Gets the value list.
	 *
	 * @return the value list
	 */
	public List<?> getValueList() {
		return valueList;
	}

	/**
	 * Sets the value list.
	 *
	 * @param valueList the new value list
	 */
	public void setValueList(List<?> valueList) {
		this.valueList = valueList;
	}

	/**
	 * Gets the operator name.
	 *
	 * @return the operator name
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * Sets the operator name.
	 *
	 * @param lt the new operator name
	 */
	public void setOperatorName(String lt) {
		this.operatorName = lt;
	}
}
