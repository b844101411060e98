package com.eltenix.platform.db;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;

import java.util.List;
import java.util.function.Function;

/**
 * The Class PropertyDrivenFilterSet.
 */
public class PropertyDrivenFilterSet {
	
	/** The property filters. */
	public List<PropertyDrivenFilter> propertyFilters = CollectionUtils.newList();
	
	/**
	 * Adds the.
	 *
	 * @param filter the filter
	 */
	public void add(PropertyDrivenFilter filter) {
		// Filters keep insertion order, and asSql combines them in that order.
		propertyFilters.add(filter);
	}

	/**
	 * Adds the range filter.
	 *
	 * @param attribute the attribute
	 * @param lower the lower
	 * @param upper the upper
	 */
	public void addRangeFilter(String attribute, Object lower, Object upper) {
		propertyFilters.add(PropertyDrivenFilter.createRangeFilter(attribute, lower, upper));
	}
	
	/**
	 * Range filter.
	 *
	 * @param attribute the attribute
	 * @param lower the lower
	 * @param upper the upper
	 * @return the property driven filter set
	 */
	public PropertyDrivenFilterSet  rangeFilter(String attribute, Object lower, Object upper) {
		propertyFilters.add(PropertyDrivenFilter.createRangeFilter(attribute, lower, upper));
		return this;
	}
	
	/**
	 * Simple filter.
	 *
	 * @param attribute the attribute
	 * @param lower the lower
	 * @return the property driven filter set
	 */
	public PropertyDrivenFilterSet  simpleFilter(String attribute, Object lower) {
		propertyFilters.add(PropertyDrivenFilter.createSimpleFilter(attribute, lower));
		return this;
	}
	
	/**
	 * In filter.
	 *
	 * @param attribute the attribute
	 * @param values the values
	 * @return the property driven filter set
	 */
	public PropertyDrivenFilterSet inFilter(String attribute, List<?> values) {
		propertyFilters.add(PropertyDrivenFilter.createInFilter(attribute, values));
		return this;

	}
	
	/**
	 * Smart filter.
	 *
	 * @param attribute the attribute
	 * @param value the value
	 * @return the property driven filter set
	 */
	public PropertyDrivenFilterSet  smartFilter(String attribute, String value) {
		// The identity transformer keeps IN-list tokens as strings.
		return smartFilter( attribute,  value, s -> s);
	}
	
	/**
	 * Smart filter.
	 *
	 * @param <T> the generic type
	 * @param attribute the attribute
	 * @param value the value
	 * @param transformer the transformer
	 * @return the property driven filter set
	 */
	public <T> PropertyDrivenFilterSet  smartFilter(String attribute, String value, Function<String,T> transformer) {
		//Wild Card Search.. if "%" in the string..
		String operator = "=";
		// value must not be null. The checks run in order, so '%' wins over ','. Example: "a%,b"
		// becomes one like filter, not an IN list.
		if(value.indexOf('%') >= 0) {
			operator = "like";
			simpleFilter(attribute, value, operator);
		}
		else if(value.indexOf(',') > 0) {
			List<String> tokens = Commons.getFieldSeparatedTokens(value, ',');
			// With a null transformer the raw string tokens are used as the IN values.
			if(transformer != null) {
				List<T> values = LambdaUtils.mapList(tokens, transformer);
				inFilter(attribute, values);
			}
			else {
				inFilter(attribute, tokens);
			}
		}
		else {
			simpleFilter(attribute, value);
		}
		return this;
	}
		
	/**
	 * Simple filter.
	 *
	 * @param attribute the attribute
	 * @param lower the lower
	 * @param lt the lt
	 * @return the property driven filter set
	 */
	public PropertyDrivenFilterSet  simpleFilter(String attribute, Object lower, String lt) {
		propertyFilters.add(PropertyDrivenFilter.createSimpleFilter(attribute, lower, lt));
		return this;
	}
	
	/**
	 * As sql.
	 *
	 * @return the string
	 */
	public String asSql() {
		// Each filter renders its own condition, and SQLUtils.andClause joins them.
		List<String> sqlFilters = LambdaUtils.transformList(propertyFilters, p -> p.asSql());
		return SQLUtils.andClause(sqlFilters);
	}

	/**
	 * Gets the property filters.
	 *
	 * @return the property filters
	 */
	public List<PropertyDrivenFilter> getPropertyFilters() {
		return propertyFilters;
	}
}
