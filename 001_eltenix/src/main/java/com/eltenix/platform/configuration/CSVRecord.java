package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.Logging;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.ObjectParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Many parameter sets are structured as multiple lists of numeric data and
 * need to exported to files as a single string as any other platform parameter.
 * These objects are abstracted into a CSVExportable interface and formatted/parsed
 * via this class.
 * 
 * A collection of CSV records can be represented as a CSVRecordSet interface that
 * defines all data and behavior needed by the CSV export/import.
 * 
 * CSVRecord service utilities provide parser/formatter methods to read and write record sets.
 * 
 *
 */
public class CSVRecord {
	/**
	 * Must stay the same character as CSV_CHAR: the string form joins tokens, the char form splits
	 * them.
	 */
	public static final String CSV_SEP = ",";
	public static final char CSV_CHAR = ',';
	/**
	 * List of string parsed from text values
	 */
	List<String> stringValues = CollectionUtils.newList();
	/**
	 * Base folder that expandFileName applies to bare file names.
	 */
	public static String DefaultPath = "exports/csv";

	private static Logger logger = LoggerFactory.getLogger(CSVRecord.class);
	public static final String EXT_CSV = "csv";
	
	public CSVRecord(String line) {
		stringValues = parseRecord(line);
	}

	public static List<String> parseRecord(String line) {
		return parseRecord(line, CSV_CHAR);
	}
	public static List<String> parseRecord(String line, char sep) {
		return Commons.getFieldSeparatedTokens(line, sep);
	}

	/**
	 * Serialize this object as a csv tokens.
	 * 
	 * @param record Object that implements CSVExportable to be serialized as
	 * CSV records.
	 * @return formated CSV record
	 */
	public static String formatCSVRecord(CSVExportable record) {
		List<String> tokens = CollectionUtils.newList();
		record.exportCSVTokens(tokens);
		return formatCSVRecord(tokens);
	}
	
	public static String formatCSVRecord(Iterable<String> values) {
		return CollectionUtils.containerToString(values, CSV_SEP);
	}

	public boolean hasValues() {
		return stringValues.size() > 0;
	}
	
	public List<String> getCSVTokens() {
		return stringValues;
	}
	
	public List<Double> getValuesDouble() {
		List<Double> values = CollectionUtils.newList();
		try {
			for(String textValue: stringValues) {
				Double value = Double.valueOf(textValue);
				values.add(value);
			}
		} catch (Throwable e) {
			// All or nothing: "1,x" gives an empty list, the same result as a record with no
			// values.
			values.clear();
		}
		return values;
	}
	
	public static void parseCSVRecords(String csvRecords, List<String> headers, List<CSVRecord> records) {
		// The first line is dropped only when parseHeader takes it as headers; every remaining
		// line becomes a record.
		List<String> textLines = Commons.getTokens(csvRecords, "\n");
		
		parseHeader(textLines, headers);

		for(String textLine: textLines) {
			CSVRecord record = new CSVRecord(textLine);
			records.add(record);
		}
	}
	
	public static List<String> getRecordSetHeaders(CSVRecordSet recordSet) {
		List<String> headers = CollectionUtils.newList();
		// An empty set yields no header names, because no instance is consulted.
		if(recordSet.getRecordCount() > 0) {
			recordSet.getRecordInstance().exportCSVHeaders(headers);
		}
		return headers;
	}
	
	public static List<String> getRecordSetTokens(CSVExportable record) {
		List<String> tokens = CollectionUtils.newList();
		try {
			record.exportCSVTokens(tokens);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
		return tokens;
	}
	
	public static void saveRecordsToFile(Iterable<? extends CSVExportable> recordSet, String fileName) throws IOException {
		// The wrapper takes its record class from the first element, so an empty iterable leaves
		// it unset.
		DefaultCSVRecordSet csvRecordSet = new DefaultCSVRecordSet(recordSet);
		saveToFile(csvRecordSet, fileName, CSV_CHAR);
	}
	
	
	/**
	 * Format a generic container of csv records to a string.
	 * This method wraps the supplied set into a DefaultCSVRecordSet object
	 * and serialises.
	 *  
	 * 
	 * @param recordSet
	 * @param includeHeaders
	 */
	public static String formatRecordContainer(Iterable<? extends CSVExportable> recordSet, boolean includeHeaders) {
		DefaultCSVRecordSet csvRecordSet = new DefaultCSVRecordSet(recordSet);
		ObjectFormatter formatter = new ObjectFormatter();
		formatRecordSet(formatter, csvRecordSet, includeHeaders, CSV_CHAR);
		return formatter.toString();
	}

	/**
	 * 
	 * @param recordSet
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveToFile(CSVRecordSet recordSet, String fileName) throws IOException {
		saveToFile(recordSet, fileName, CSV_CHAR);
	}
	
	public static void saveToFile(CSVRecordSet recordSet, String fileName, char sep) throws IOException {
		String filePath;
		
		// The name is always expanded here, whereas loadFromFile first tries the name exactly as
		// given.
		filePath = expandFileName(fileName);
		FileOutputStream fos = new FileOutputStream(filePath);
		writeToStream(recordSet, fos, true, sep);
		fos.close();
	}

	public static void loadFromFile(CSVRecordSet recordSet, String fileName) throws IOException {
		loadFromFile(recordSet, fileName, null, CSV_CHAR);
	}
	
	public static void loadFromFile(CSVRecordSet recordSet, String fileName, Boolean hasHeaders) throws IOException {
		loadFromFile(recordSet, fileName, hasHeaders, CSV_CHAR);
	}

	/**
	 * Fill in record set from file.
	 * 
	 * @param recordSet
	 * @param fileName
	 * @param hasHeaders determines whether first should be treated as header values. 
	 * If true, then the first row is imported as headers. If it is null, 
	 * then we first compare row to header values of prototype. If this is a header row, 
	 * then the first row is imported as headers. If false then row is processed.
	 * 
	 * @throws IOException
	 */
	public static void loadFromFile(CSVRecordSet recordSet, String fileName, Boolean hasHeaders, char sep) throws IOException{
		// The name is tried as given first, then expanded. If neither path exists, the method
		// returns quietly and recordSet is untouched.
		if(!FileUtils.existsFile(fileName)) {
			fileName = expandFileName(fileName);
		}
		if(!FileUtils.existsFile(fileName)) {
			return;
		}
		FileInputStream inputStream = new FileInputStream(fileName);
		readFromStream(recordSet, inputStream, hasHeaders, sep);
		inputStream.close();
	}

	
	public static void loadFromFile(CSVRecordSet recordSet, String fileName, char sep) throws IOException {
		loadFromFile(recordSet, fileName, null, sep);
	}

	public static boolean hasHeaders(CSVRecordSet recordSet) {
		CSVExportable record = recordSet.newCSVExportableInstance();

		List<String> headers = CollectionUtils.newList();
		record.exportCSVHeaders(headers);
		// True when the prototype declares any header names.
		boolean status = headers.size() > 0;
		return status;
	}

	public static void writeToStream(CSVRecordSet recordSet, OutputStream os, boolean includeHeaders, char sep) {
		ObjectFormatter formatter = new ObjectFormatter(os);
		formatRecordSet(formatter, recordSet, includeHeaders, sep);
		// Flushing pushes buffered text into the stream before the caller reads it, as
		// encodeRecordSet does through toByteArray.
		formatter.flush();
	}
	
	public static void formatRecordSet(ObjectFormatter formatter, CSVRecordSet recordSet, boolean includeHeaders, char sep) {
		if(includeHeaders) {
			List<String> headers = getRecordSetHeaders(recordSet);
			formatter.printCSVRecord2(headers, sep);
		}
		for(CSVExportable instance: recordSet.getCSVRecordIterator()) {
			// Null entries are logged and skipped, so fewer rows than getRecordCount can be
			// written.
			if(instance != null) {
				List<String> tokens = getRecordSetTokens(instance);
				formatter.printCSVRecord2(tokens, sep);
			} else {
				logger.error("Skipping null record");
			}
		}
	}

	public static void readFromStream(CSVRecordSet recordSet, InputStream is, Boolean hasHeaders, char sep) {
		ObjectParser parser = new ObjectParser(is);
		String recordLine;
		int lineCount = 0;
		// Null means detect: the first row is compared with the prototype's header names.
		if(hasHeaders == null) {
			List<String> tokens = parser.readNextTokens(String.valueOf(sep));
			if(isHeaderRow(recordSet, tokens)) {
				hasHeaders = true;
				recordSet.importHeaders(tokens);
				++lineCount;
			} else {
				// first row is data
				CSVExportable record = recordSet.newCSVExportableInstance();
				// The first data row goes through the three-argument import, which by default
				// delegates to the two-argument form.
				record.importCSVTokens(recordSet, tokens, 0);
				recordSet.add(record);
			}
		} else if(hasHeaders == true) {
			String line = parser.readNextLine();
			List<String> headers = parseRecord(line, sep);
			recordSet.importHeaders(headers);
			++lineCount;
		}
		while(!parser.eof()) {
			recordLine = null;
			try {
				recordLine = parser.readNextLine();
				// Counts every line consumed, including a header line, so the logged number
				// matches the line's position in the input.
				++lineCount;
				List<String> values = parseRecord(recordLine, sep);
				CSVExportable record = recordSet.newCSVExportableInstance();
				record.importCSVTokens(values, 0);
				recordSet.add(record);
			} catch (Exception e) {
				// A bad line is logged and dropped, and reading goes on with the next line.
				logger.error("Parsing error reading line " + lineCount + "\n" + recordLine + "\n"+Logging.format(e));
			}
		}
	}

	private static boolean isHeaderRow(CSVRecordSet recordSet, List<String> tokens) {
		CSVExportable record = recordSet.newCSVExportableInstance();
		List<String> headers = CollectionUtils.newList();
		record.exportCSVHeaders(headers);
		// A prototype with no headers gives a count of 0, which listEquals replaces with the token
		// count, so only an empty first row can match.
		return listEquals(headers, tokens, headers.size());
	}

	public static boolean listEquals(List<String> headers, List<String> tokens,
			int count) {
		// A count of 0 or less means the whole token list must match.
		if(count <= 0) {
			count = tokens.size();
		}

		// Header names must number exactly count, while the tokens may run longer. The match
		// ignores case: [Score, FAR] matches [score, far, x] with a count of 2.
		boolean status = headers.size() == count && tokens.size() >= count;
		if(status) {
			for(int ix = 0; ix < headers.size(); ++ix) {
				status = headers.get(ix).equalsIgnoreCase(tokens.get(ix));
				if(!status) break;
			}
		}
		return status;
	}

	public static byte[] encodeRecordSet(CSVRecordSet recordSet, boolean headers) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeToStream(recordSet, bos, headers, CSV_CHAR);
		return bos.toByteArray();
	}

	public static void decodeRecordSet(CSVRecordSet recordSet, byte[] encoding, boolean headers) {
		ByteArrayInputStream bis = new ByteArrayInputStream(encoding);
		// The boolean is boxed, so detection never runs: true reads the first line as headers, and
		// false treats it as data.
		readFromStream(recordSet, bis, headers, CSV_CHAR);
	}
	
	public static String expandFileName(String baseName) {
		String defFolder = DefaultPath;
		// Resolves the name against DefaultPath with the csv extension.
		return FileUtils.expandConfigFile(defFolder, baseName, EXT_CSV);
	}


	/**
	 * 
	 * First text line could be header or a numeric line.
	 * 
	 * @param textLines
	 * @param headers 
	 */
	private static void parseHeader(List<String> textLines, List<String> headers) {
		// At least one line is required; get(0) throws on an empty list.
		String header = textLines.get(0);
		List<String> values = Commons.getTokens(header, CSV_SEP);
		if(values.size() == 0) return;
		
		boolean isValues = false;
		try {
			// Only the first field decides: "0.5,a" is kept as data, while "id,1" becomes headers.
			Double.parseDouble(values.get(0));
			isValues = true;
		} catch (NumberFormatException e) {
			isValues = false;
		}
		
		if(!isValues) {
			headers.addAll(values);
			textLines.remove(0);
		}
	}

	/**
	 * Append all records of srcSet to tgtSet.
	 * 
	 * @param tgtSet
	 * @param srcSet
	 */
	public static void appendRecordSet(CSVRecordSet tgtSet, CSVRecordSet srcSet) {
		// The source objects themselves are passed to add, one by one in iteration order.
		for(CSVExportable record: srcSet.getCSVRecordIterator()) {
			tgtSet.add(record);
		}
	}

	public static String formatCSVRecordSet(CSVRecordSet recordSet) {
		byte[] encoding = encodeRecordSet(recordSet, true);
		return Commons.byteArrayToString(encoding);
	}

	public static void readFromText(CSVRecordSet recordSet, String contents) {
		readFromText(recordSet, contents, null, CSV_CHAR);
	}
	
	public static void readFromText(CSVRecordSet recordSet, String contents, Boolean hasHeaders, char sep) {
		// Null hasHeaders makes readFromStream detect headers from the first row.
		byte[] byteList = Commons.stringToByteArray(contents);
		ByteArrayInputStream is = new ByteArrayInputStream(byteList);
		readFromStream(recordSet, is, hasHeaders, sep);
	}

	/**
	 * Collection of records treated as single unit. Note abstract class 
	 * implementors must define a serialVersionUID constant
	 * 
	 *
	 */
	public interface CSVRecordSet extends Serializable {
		/**
		 * CSV Class must provide algorithm for creating new blank 
		 * instance to read records
		 * @return
		 */
		public CSVExportable newCSVExportableInstance();
		/**
		 * Importable items are expected to be completely read in to an
		 * in memory data structure.
		 * @return
		 */
		public Iterable<CSVExportable> getCSVRecordIterator();
		public void add(CSVExportable instance);
		public int getRecordCount();
		public CSVExportable getRecordInstance();
		public void importHeaders(List<String> headers);
	}
	
}
