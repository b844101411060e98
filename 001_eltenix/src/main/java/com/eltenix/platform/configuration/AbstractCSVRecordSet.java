/*
 * Base for CSV record sets: it keeps the headers and separator, and hands itself to CSVRecord's
 * static routines to save, load, parse and format. The record iterator and the factory for a blank
 * record come from subclasses. Save and parse failures are rethrown as GKRuntimeException.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ObjectFormatter;

import java.io.IOException;
import java.util.List;

public abstract class AbstractCSVRecordSet implements CSVRecord.CSVRecordSet, FormattedObject {
	
	/**
	 * Stays null until setHeaders or importHeaders assigns it.
	 */
	List<String> headers;
	private static final long serialVersionUID = 1L;
	
	protected boolean hasRecords() {
		return this.getCSVRecordIterator().iterator().hasNext();
	}

	protected CSVExportable getFirstRecord() {
		return CollectionUtils.firstElement(getCSVRecordIterator());
	}
	public List<String> getHeaders() {
		return headers;
	}

	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}

	public char getCsvSeparator() {
		return csvSeparator;
	}

	public void setCsvSeparator(char csvSeparator) {
		this.csvSeparator = csvSeparator;
	}

	/**
	 * Mutable static, copied into csvSeparator when a set is created, so changing it affects only
	 * sets built afterwards.
	 */
	public static char DefaultCSVSeparator = ',';
	char csvSeparator = DefaultCSVSeparator;

	@Override
	public CSVExportable getRecordInstance() {
		// The first stored record serves as the prototype, and an empty set falls back to a newly
		// created instance.
		CSVExportable result = null;
		if(hasRecords()) {
			result = getFirstRecord();
		} else {
			result = newCSVExportableInstance();
		}
		return result;
	}

	public void saveToFile(String fileName, char separator) {
		try {
			CSVRecord.saveToFile(this, fileName, separator);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}
	public void saveToFile(String fileName) {
		saveToFile(fileName, getCsvSeparator());
	}
	public void loadFromFile(String fileName) throws IOException {
		CSVRecord.loadFromFile(this, fileName, Boolean.valueOf(true), getCsvSeparator());
	}
	
	public void fromString(String contents) {
		try {
			CSVRecord.readFromText(this, contents);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	@Override
	public void importHeaders(List<String> headers) {
		this.setHeaders(headers);
	}

	@Override
	public void format(ObjectFormatter formatter) {
		// Always formats with a comma, whatever csvSeparator holds.
		CSVRecord.formatRecordSet(formatter, this, true, ',');
	}

	@Override
	public String toString() {
		// Goes through format, so the text always uses commas.
		return ObjectFormatter.format(this);
	}
}
