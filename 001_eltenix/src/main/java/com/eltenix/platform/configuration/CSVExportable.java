package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.Commons;

import java.io.Serializable;
import java.util.List;

/**
 * Any object that can be exported in a csv format,
 * in service to serialising parameter sets, logs, training data etc.
 * 
 *
 */
public interface CSVExportable extends Serializable {
	void exportCSVTokens(List<String> tokens);
	int importCSVTokens(List<String> tokens, int startIndex);
	
	/**
	 * 
	 * @param recordSet
	 * @param csvTokens
	 * @param startIndex
	 * @return
	 */
	default int importCSVTokens(CSVRecord.CSVRecordSet recordSet, List<String> csvTokens,
			int startIndex) {
		// The recordSet is ignored by default; implementers override this when import needs the
		// set's context.
		return importCSVTokens(csvTokens, startIndex);
	}


	void exportCSVHeaders(List<String> headers);
	
	/**
	 * Any exception yields false. The object is not reset, so fields set before the failure
	 * remain.
	 */
	default boolean parseValue(String record) {
		boolean status = false;
		try {
			List<String> tokens = Commons.getTokens(record, null);
			importCSVTokens(tokens, 0);
			status = true;
		} catch (Exception e) {
			status = false;
		}
		return status;
	}
}
