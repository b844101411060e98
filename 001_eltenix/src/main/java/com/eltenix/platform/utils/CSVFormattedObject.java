/*
 * Formatted object that also supplies CSV headers and writes itself as CSV.
 */
package com.eltenix.platform.utils;

import java.util.List;

public interface CSVFormattedObject extends FormattedObject {
	public List<String> getCSVHeaders();
	public void formatCSV(ObjectFormatter formatter);
}
