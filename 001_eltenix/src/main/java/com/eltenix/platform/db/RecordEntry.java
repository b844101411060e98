package com.eltenix.platform.db;

import com.eltenix.platform.configuration.AbstractCSVRecordSet;
import com.eltenix.platform.configuration.CSVExportable;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.ObjectParser;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.jdbc.core.RowMapper;

/**
 * The Class RecordEntry.
 */
public class RecordEntry implements CSVExportable {

	private static final long serialVersionUID = 1L;
	/**
	 * Insertion order is kept so headers, values and index lookups all follow column order. A
	 * repeated key replaces the earlier value, so column labels must be distinct to keep every
	 * column.
	 */
	Map<String, String> recordValueMap = CollectionUtils.newOrderedMap();
	
	/**
	 * Export CSV tokens.
	 *
	 * @param csvTokens the csv tokens
	 */
	@Override
	public void exportCSVTokens(List<String> csvTokens) {
		// Values come out in the same order as the keys in exportCSVHeaders, so each value lines
		// up with its header.
		csvTokens.addAll(recordValueMap.values());	
	}

	/**
	 * Import CSV tokens.
	 *
	 * @param csvTokens the csv tokens
	 * @param startIndex the start index
	 * @return the int
	 */
	@Override
	public int importCSVTokens(List<String> csvTokens, int startIndex) {
		//NOP
		return 0;
	}

	/**
	 * Export CSV headers.
	 *
	 * @param headers the headers
	 */
	@Override
	public void exportCSVHeaders(List<String> headers) {
		headers.addAll(recordValueMap.keySet());
	}
	
	/**
	 * Adds the value.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void addValue(String key, Object value) {
		 // Values are stored as strings; null stays null rather than becoming "null".
		 recordValueMap.put(key, value == null ? null : value.toString());
	}
	
	/**
	 * Gets the entry value at.
	 *
	 * @param index the index
	 * @return the entry value at
	 */
	public Map.Entry<String,String> getEntryValueAt(int index) {
		// An index past the end returns null; a negative index also ends as null because the loop
		// never matches it.
		if(index >= recordValueMap.size()) {
			return null;
		}
		int count = 0;
		Map.Entry<String,String> result = null;
		// Linear walk through the entries, so each indexed lookup costs time in proportion to its
		// position.
		for(Map.Entry<String,String> entry : recordValueMap.entrySet()) {
			if(count++ == index) {
				result = entry;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Gets the value.
	 *
	 * @param <T> the generic type
	 * @param index the index
	 * @param mapper the mapper
	 * @return the value
	 */
	public <T> T getValue(int index,  Function<String,T> mapper) {
		String value = getValueAt(index);
		try {
			// Any exception from the mapper, such as NumberFormatException on a non-numeric or
			// null string, is turned into a null result.
			T result = mapper.apply(value);
			return result;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the value.
	 *
	 * @param <T> the generic type
	 * @param keyName the key name
	 * @param mapper the mapper
	 * @return the value
	 */
	public <T> T getValue(String keyName, Function<String,T> mapper) {
		String value = getValueAt(keyName);
		try {
			T result = mapper.apply(value);
			return result;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Gets the value double.
	 *
	 * @param index the index
	 * @return the value double
	 */
	public Double getValueDouble(int index) {
		// Example: "3.5" gives 3.5 and "abc" gives null.
		return getValue( index,  v -> Double.valueOf(v));
	}
	
	/**
	 * Gets the value int.
	 *
	 * @param index the index
	 * @return the value int
	 */
	public Integer getValueInt(int index) {
		// Example: "12" gives 12, but "12.0" gives null because Integer.valueOf rejects a decimal
		// point.
		return getValue( index,  v -> Integer.valueOf(v));
	}
	
	/**
	 * Gets the value long.
	 *
	 * @param index the index
	 * @return the value long
	 */
	public Long getValueLong(int index) {
		return getValue( index,  v -> Long.valueOf(v));
	}
	
	
	/**
	 * Gets the value double.
	 *
	 * @param keyName the key name
	 * @return the value double
	 */
	public Double getValueDouble(String keyName) {
		return getValue( keyName,  v -> Double.valueOf(v));
	}
	

	/**
	 * Gets the value int.
	 *
	 * @param keyName the key name
	 * @return the value int
	 */
	public Integer getValueInt(String keyName) {
		return getValue( keyName,  v -> Integer.valueOf(v));
	}
	
	/**
	 * Gets the value long.
	 *
	 * @param keyName the key name
	 * @return the value long
	 */
	public Long getValueLong(String keyName) {
		return getValue( keyName,  v -> Long.valueOf(v));
	}
	
	
	/**
	 * Gets the value at.
	 *
	 * @param index the index
	 * @return the value at
	 */
	public String getValueAt(int index) {
		return getEntryValueAt(index).getValue();
	}
	
	/**
	 * Gets the value at.
	 *
	 * @param key the key
	 * @return the value at
	 */
	public String getValueAt(String key) {
		// A missing key and a stored null both return null.
		return recordValueMap.get(key);
	}
	
	/**
	 * Gets the n values.
	 *
	 * @param maxValues the max values
	 * @return the n values
	 */
	public List<String> getNValues(int maxValues) {
		List<String> result = CollectionUtils.newList();
		int count = 0;
		for(Map.Entry<String,String> entry : recordValueMap.entrySet()) {
			// Stops once maxValues entries are collected; zero or a negative limit gives an empty
			// list.
			if(result.size() >= maxValues) {
				//Done
				break;
			}
			result.add(entry.getValue());
		}
		return result;
	}
	
	/**
	 * Gets the n keys.
	 *
	 * @param maxValues the max values
	 * @return the n keys
	 */
	public List<String> getNKeys(int maxValues) {
		List<String> result = CollectionUtils.newList();
		int count = 0;
		for(Map.Entry<String,String> entry : recordValueMap.entrySet()) {
			if(result.size() >= maxValues) {
				//Done
				break;
			}
			result.add(entry.getKey());
		}
		return result;
	}
	
	
	/**
	 * The Class RecordEntryMapper.
	 */
	public static class RecordEntryMapper implements  RowMapper<RecordEntry> {

		/** The headers. */
		List<String> headers;
		
		/**
		 * Map row.
		 *
		 * @param rs the rs
		 * @param rowNum the row num
		 * @return the record entry
		 * @throws SQLException the SQL exception
		 */
		@Override
		public RecordEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Headers are read from the first row's metadata and reused, so one mapper instance
			// should serve result sets of a single column layout.
			if(headers == null) {
				headers = getRecordSetHeaders(rs.getMetaData());
			}
			RecordEntry result = new RecordEntry();
			for(int ix=0; ix < headers.size(); ix++) {
				String field = headers.get(ix);
				// Column ix + 1, because JDBC columns are 1-based.
				String value = rs.getString(ix+1);				
				result.addValue(field, value);
			}
			return result;
		}

		/**
		 * Gets the record set headers.
		 *
		 * @param metaData the meta data
		 * @return the record set headers
		 * @throws SQLException the SQL exception
		 */
		static List<String> getRecordSetHeaders(ResultSetMetaData metaData) throws SQLException {
			List<String> result = CollectionUtils.newList();
			for(int ix=0; ix < metaData.getColumnCount(); ix++) {
				// getColumnLabel returns the alias given with AS where there is one, otherwise the
				// column name.
				String fieldName = metaData.getColumnLabel(ix+1);
				result.add(fieldName);
			}
			return result;
		}
	}
	
	/**
	 * The Class RecordEntrySet.
	 */
	public static class  RecordEntrySet extends AbstractCSVRecordSet {
		
		private static final long serialVersionUID = 1L;
		List<RecordEntry> recordSet;
		
		public RecordEntrySet() {
			recordSet = CollectionUtils.newList();
		}
		
		public RecordEntrySet(Iterable<RecordEntry> recordSet) {
			this.recordSet = CollectionUtils.newList(recordSet);
		}
		
		
		
		public static RecordEntrySet readFromFile(String fileName) throws IOException {
			RecordEntrySet result = new RecordEntrySet();
			ObjectParser reader = new ObjectParser();
			reader.initialiseFromFile(fileName);
			// The first CSV record is taken as the header row.
			List<String> headers = reader.readCSVRecord();
			while(!reader.eof()) {
				RecordEntry entry = new RecordEntry();
				List<String> record = reader.readCSVRecord();
				// A record whose field count differs from the header count is skipped without
				// notice.
				if(record.size() != headers.size())
					continue;
				for(int ix=0; ix < record.size(); ix++) {
					entry.addValue(headers.get(ix), record.get(ix));
				}
				result.add(entry);
			}
			return result;
		}
		
		/**
		 * New CSV exportable instance.
		 *
		 * @return the CSV exportable
		 */
		@Override
		public CSVExportable newCSVExportableInstance() {
			return null;
		}
		
		/**
		 * Gets the CSV record iterator.
		 *
		 * @return the CSV record iterator
		 */
		@Override
		public Iterable<CSVExportable> getCSVRecordIterator() {
			return CollectionUtils.castList(recordSet);
		}
		
		
		/**
		 * Adds the.
		 *
		 * @param record the record
		 */
		@Override
		public void add(CSVExportable record) {
			// Only RecordEntry instances may be added; any other CSVExportable throws
			// ClassCastException.
			recordSet.add((RecordEntry)record);
		}
	
		/**
		 * Gets the record count.
		 *
		 * @return the record count
		 */
		@Override
		public int getRecordCount() {
			return recordSet.size();
		}
		
		
		/**
		 * Gets the record set.
		 *
		 * @return the record set
		 */
		public List<RecordEntry> getRecordSet() {
			return recordSet;
		}
		
		/**
		 * Sets the record set.
		 *
		 * @param recordSet the new record set
		 */
		public void setRecordSet(List<RecordEntry> recordSet) {
			this.recordSet = recordSet;
		}
	}	
}
