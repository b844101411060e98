package com.eltenix.platform.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List container that carries compound list with it ...
 *
 *
 * @param <T>
 */
public class CompoundList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Appends each list in order and keeps the existing content.
	 */
	public void setListValues(List<List<T>> listValues) {
		for (List<T> listValue : listValues) {
			addAll(listValue);
		}
	}
}
