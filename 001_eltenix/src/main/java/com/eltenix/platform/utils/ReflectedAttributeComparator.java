package com.eltenix.platform.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ReflectedAttributeComparator is used to sort a list into 
 * a natural order defined by the reflection defined value of a 
 * particular property.
 */
public class ReflectedAttributeComparator<T> implements Comparator<T>  {

	/**
	 * The property is read through ReflectUtils on both objects at every comparison.
	 */
	String propertyName = null;
	boolean ascending = true;
	
	/**
	 * Sort a list according to the specified property
	 * @param <T>
	 * 
	 * @param objectList
	 * @param propertyName
	 * @param ascending
	 */
	public static <T> void sort(List<T> objectList, String propertyName, boolean ascending) {
		ReflectedAttributeComparator<T> comparator = new ReflectedAttributeComparator<>(propertyName, ascending);
		// Collections.sort is stable, so objects with equal property values keep their existing
		// relative order.
		Collections.sort(objectList, comparator);
	}
	
	/**
	 * Sort a list into ascending order of the specified property
	 * @param <T>
	 * 
	 * @param objectList
	 * @param propertyName
	 */
	public static <T> void sort(List<T> objectList, String propertyName) {
		sort(objectList, propertyName, true);
	}
	
	/**
	 * Sort a list into descending order of the specified propery
	 * 
	 * @param <T>
	 * @param objectList
	 * @param propertyName
	 */
	public static <T> void sortDescending(List<T> objectList, String propertyName) {
		sort(objectList, propertyName, false);
	}
	
	/**
	 * ReflectedAttributeComparator --- compare a list of objects into 
	 * ascending order according to the value of a specified attribute
	 * 
	 * @param propertyName
	 */
	public ReflectedAttributeComparator(String propertyName) {
		this(propertyName, true);
	}
	/**
	 * ReflectedAttributeComparator --- compare a list of objects into 
	 * either ascending or descending order according to the value of a specified attribute. 
	 * 
	 * @param propertyName
	 * @param ascending
	 */
	public ReflectedAttributeComparator(String propertyName, boolean ascending) {
		setPropertyName(propertyName);
		setAscending(ascending);
	}
	/**
	 * @return the propertyName
	 */
	public String getPropertyName() {
		return propertyName;
	}
	/**
	 * @param propertyName the propertyName to set
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	/**
	 * @return the ascending
	 */
	public boolean isAscending() {
		return ascending;
	}
	/**
	 * @param ascending the ascending to set
	 */
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
	@Override
	public int compare(T o1, T o2) {
		// Both property values must be Comparable with each other, or a ClassCastException is
		// thrown. A null value on the left throws NullPointerException.
		Comparable wt1 = (Comparable) 
				ReflectUtils.getProperty(o1, getPropertyName());
		Comparable wt2 = (Comparable) 
				ReflectUtils.getProperty(o2, getPropertyName());
		int diff = wt1.compareTo(wt2);
		// Descending order is obtained by negating the ascending result.
		return isAscending() ? diff : -diff;
	}

}
