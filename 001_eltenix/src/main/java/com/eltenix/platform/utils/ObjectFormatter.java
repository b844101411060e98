package com.eltenix.platform.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Generic pretty printer for objects that renders object in a text format;
 * adds tabs when sections considered nested
 */
public class ObjectFormatter {

	static final String TOKEN_EQUAL = "="; // token equal string

	static final String CSV_SEP = ","; // CSV export separator

	// interface
	Printer printer = new StringPrinter();

	Printer printer() {
		if (printer == null)
			printer = new StringPrinter();
		return printer;
	}

	// tab depth
	int tabDepth = 0;

	/**
	 * Default constructor
	 */
	public ObjectFormatter() {
		super();
	}

	/**
	 * Create a new formatter that writes to the named file
	 */
	public ObjectFormatter(String fileName) throws FileNotFoundException {
		this(fileName, false);
	}

	/**
	 * Create a new formatter that writes (optionally append) to the named file
	 */
	public ObjectFormatter(String fileName, boolean append) throws FileNotFoundException {
		setOutputFile(fileName, append);
	}

	/**
	 * Create a new formatter that writes to the file
	 */
	public ObjectFormatter(File file) throws FileNotFoundException {
		this();
		setOutputStream(new FileOutputStream(file));
	}

	/**
	 * Create a new formatter
	 */
	public ObjectFormatter(OutputStream stream) {
		this();
		setOutputStream(stream);
	}

	/**
	 * Set the output file
	 */
	public void setOutputFile(String fileName) throws IOException {
		setOutputFile(fileName, false);
	}

	/**
	 * Set the output file, optionally appending
	 */
	public void setOutputFile(String fileName, boolean append) throws FileNotFoundException {
		FileOutputStream fos = new FileOutputStream(fileName, append);
		setOutputStream(fos);
	}

	/**
	 * Reset the formatter
	 */
	public void reset() {
		setPrinter(null);
	}

	/**
	 * Return the printer implementation
	 */
	public Printer getPrinter() {
		return printer;
	}

	/**
	 * Set the printer implementation
	 */
	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	/**
	 * Returns a formatter instance that renders to the named file; this will
	 * overwrite the file if previously existed
	 */
	public static ObjectFormatter forFile(String fileName) {
		try {
			return new ObjectFormatter(fileName, false);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	/**
	 * Writes character data to the stream
	 */
	public void setOutputStream(OutputStream stream) {
		setPrinter(new StreamPrinter(stream));
	}

	/**
	 * Writes character data to the stream
	 */
	public void setWriter(PrintWriter writer) {
		setPrinter(new StreamPrinter(writer));
	}

	/**
	 * Format any generic object; if of type FormattedObject, uses that logic
	 */
	public void formatObject(Object object) {
		if (object instanceof FormattedObject) {
			FormattedObject fObject = (FormattedObject) object;
			fObject.format(this);
		} else {
			// use toString value as default
			print(object.toString());
		}
	}

	/**
	 * Returns the printed result
	 */
	@Override
	public String toString() {
		return printer().toString();
	}

	/**
	 * Prints the map
	 */
	public void printMap(String header, Map<?, ?> mapData) {
		printHeader(header);
		printMap(mapData);
	}

	/**
	 * Prints the map
	 */
	public void printMap(Map<? extends Object, ? extends Object> mapData) {
		for (Map.Entry<?, ?> entry : mapData.entrySet()) {
			printAttribute(entry.getKey().toString(), entry.getValue());
		}
	}

	/**
	 * Prints the map in ascending key order
	 */
	public void printKeySortedMap(Map<? extends Object, ? extends Object> mapData) {
		TreeSet<Object> keySet = new TreeSet<Object>();

		for (Object key : mapData.keySet()) {
			keySet.add(key);
		}
		for (Object key : keySet) {
			printAttribute(key.toString(), mapData.get(key));
		}
	}

	/**
	 * Print the attribute followed by the value in the format: attribute=value
	 */
	public void printAttribute(String attribute, Object value) {
		print(attribute + TOKEN_EQUAL);
		printObject(value);
		nl();
	}

	/**
	 * Prints the indexed attribute followed by the value in the format: attribute[index]=value
	 */
	public void printIndexAttribute(String attribute, int index, Object value) {
		printAttribute(ObjectFormatter.indexAttributeName(attribute, index), value);
	}

	/**
	 * Prints the attribute as a header underlined with '=', followed by the value
	 * on the next line
	 */
	public void printAttributeHeader(String attribute, Object value) {
		printAttributeHeader(attribute, value, null);
	}

	/**
	 * Prints the attribute as a header underlined with '=', followed by the value
	 * on the next line
	 * 
	 * If delimiter is null, uses default
	 */
	public void printAttributeHeader(String attribute, Object value, String delimiter) {
		if (delimiter == null) {
			delimiter = ObjectFormatter.defaultDelimiter(attribute);
		}
		printHeader(attribute);
		println(value == null ? "null" : value.toString());
	}

	/**
	 * Returns default delimiter
	 */
	public static String defaultDelimiter(String attribute) {
		return "==[ " + attribute + " ]== ";
	}

	/**
	 * Returns the name for the indexed attribute in the form: attribute[index]
	 */
	public static String indexAttributeName(String attribute, int index) {
		return attribute + "[" + index + "]";
	}

	/**
	 * Renders any object value
	 */
	public void printObject(Object object) {
		if (object == null) {
			print("null");
		} else if (object instanceof Collection) {
			smartPrintCollection((Collection) object);
		} else if (object instanceof byte[]) {
			String text = Commons.BASE64Encode((byte[]) object);
			print(text);
		} else if (Commons.isArray(object)) {
			smartPrintCollection(Commons.arrayToList(object));
		} else {
			// print value (this converts primitives)
			print(object.toString());
		}
	}

	/**
	 * Print all the collection members
	 */
	public void printCollection(String title, Collection<?> objects) {
		printHeader(title);
		printCollection(objects);
	}

	/**
	 * Print all the collection members
	 */
	public void printCollectionV(String title, Collection<?> objects) {
		printHeader(title);
		printCollectionV(objects);
	}

	/**
	 * Prints the objects as a comma separated record, unless the first member's
	 * toString() representation contains a newline, in which case prints the
	 * collection via printCollection
	 */
	public void smartPrintCollection(Collection<?> objects) {
		boolean printRecord = true;
		if (objects.size() > 0) {
			String text = objects.iterator().next().toString();
			if (text.indexOf("\n") > 0) {
				// contains newline
				printRecord = false;
			}
		}

		if (printRecord) {
			printRecord(objects, ",", false);
		} else {
			printCollection(objects);
		}

	}

	/**
	 * Print all the collection members vertically
	 */
	public void printCollectionV(Collection<? extends Object> objects) {
		objects.forEach(object -> println(object.toString()));
	}

	/**
	 * Print all the collection members
	 */
	public void printCollection(Collection<? extends Object> objects) {
		for (Object object : objects) {
			String text = object.toString();
			if (text.length() > 15) {
				println(object.toString());
			} else {
				print(text + "\t");
			}
		}
	}

	/**
	 * Prints the objects as records separated by newlines with a header
	 */
	public void printRecords(String header, Iterable<? extends Object> values) {
		printAttributeHeader(header, CollectionUtils.containerToString(values, "\n"));
	}

	/**
	 * Print the objects as records separated by the recordSep string
	 */
	public void printRecord(Collection<? extends Object> values, String recordSep) {
		printRecord(values, recordSep, false);
	}

	/**
	 * Print the objects as records separated by the recordSep string
	 */
	public void printRecord(Collection<? extends Object> values, String recordSep, boolean quoteDelim) {
		String recordText = CollectionUtils.containerToString(values, recordSep, (char) 0, quoteDelim);
		recordText = StringUtils.replaceAll(recordText, Commons.NULL_TEXT_STRING, "");
		print(recordText);
	}

	/**
	 * Print the objects as a CSV record (string values quoted and separated by comma 
	 */
	public void printCSVRecord(Object... fields) {
		List<Object> objList = new ArrayList<Object>();
		
		for (Object field : fields) {
			objList.add(field);
		}
		
		printCSVRecord2(objList, CSV_SEP);
	}

	/**
	 * Print the objects as a CSV record (string values quoted and separated by the separator char
	 */
	public void printCSVRecord2(Collection<? extends Object> values, char sep) {
		String string = StringUtils.makeString(sep, 1);
		printCSVRecord2(values, string);
	}

	/**
	 * Print the objects as a CSV record (string values quoted and separated by the separator char
	 */
	public void printCSVRecord2(Collection<? extends Object> values, String sep) {
		printRecord(values, sep, true);
		nl();
	}

	/**
	 * Prints the string
	 */
	public void print(String text) {
		printer().print(text);
	}

	/**
	 * Flush the output
	 */
	public void flush() {
		printer().flush();
	}

	/**
	 * Print a single char
	 */
	public void printChar(char ch) {
		printer().printChar(ch);
	}

	/**
	 * Prints the string followed by newline
	 */
	public void println(String text) {
		print(text);
		nls(1);
	}

	/**
	 * Prints nls(1)
	 */
	public void nl() {
		nls(1);
	}

	/**
	 * Prints the string followed by newline and tab depth
	 */
	public void nls(int nLines) {
		String tabString = makeRepeatString('\t', tabDepth);
		String nlString = makeRepeatString('\n', nLines);
		// the following sequence avoids dangling tab strings at end of lines
		print(nlString);
		print(tabString);
		flush();
	}

	/**
	 * Increment the tab depth
	 */
	public void incrementTabDepth() {
		tabDepth++;
		// apply to last char
		char lastChar = getLastChar();
		if (lastChar == '\t') {
			printChar('\t');
		} else if (lastChar == '\n') {
			printChar('\t');
		} else if (lastChar == 0) {
			printChar('\t');
		}
	}

	/**
	 * Decrement the tab depth
	 */
	public void decrementTabDepth() {
		char last = getLastChar();
		if (last == '\t') {
			// override
			deleteLastChar();
		}
		if (tabDepth > 0)
			tabDepth--;
	}

	/**
	 * Returns the last character; or 0 if no last
	 */
	private char getLastChar() {
		return printer().getLastChar();
	}

	/**
	 * Deletes the last character
	 */
	private void deleteLastChar() {
		printer().deleteLastChar();
	}

	/**
	 * Section header; with newline before header, underlined in character =
	 */
	public void printHeader(String text) {
		if (text == null)
			return;
		nl();
		printHeader(text, '=');
	}

	/**
	 * Section header; with newline before header, underlined with delim char
	 */
	public void printHeader(String text, char delim) {
		nl();
		text = StringUtils.asString(text);
		println(text);
		println(makeRepeatString(delim, text.length()));
	}

	/**
	 * Prints a header line with specified length
	 */
	public void printHeaderLine(char delim, int length) {
		println(makeRepeatString(delim, length));
	}

	/**
	 * Returns a string made of the char repeated numChars times
	 */
	public static String makeRepeatString(char ch, int size) {
		char[] chars = new char[size];

		for (int i = 0; i < size; i++) {
			chars[i] = ch;
		}

		return new String(chars);
	}

	/**
	 * Print the time
	 */
	public void printTime(long ts) {
		Date date = new Date(ts);
		print(date.toString());
	}

	/**
	 * Section nested header
	 */
	public void printSectionStart(String section) {
		print("Begin " + section);
		incrementTabDepth();
		nl();
	}

	/**
	 * Section nested header
	 */
	public void printSectionEnd(String section) {
		decrementTabDepth();
		println("End " + section);
		incrementTabDepth();
	}

	// STATIC HELPER FUNCTIONS

	/**
	 * Returns the formatted text for the instance of the FormattedObject
	 */
	public static String format(FormattedObject object) {
		ObjectFormatter formatter = new ObjectFormatter();
		object.format(formatter);
		return formatter.toString();
	}

	/**
	 * Formats and then saves the object to the named file
	 */
	public static String saveToFile(FormattedObject object, String fileName) throws IOException {
		ObjectFormatter formatter = new ObjectFormatter(fileName);
		object.format(formatter);
		return formatter.toString();
	}

	// possible qualities we don't care to print via reflection
	static String specialProps[] = { "class", "instance" };

	/**
	 * Formats any java object as a list of reflected properties and their
	 * values
	 */
	public static String formatReflectedObject(Object object) {

		List<String> props = ReflectUtils.findAllPropertyNames(object.getClass(), false);
		Collections.sort(props);
		for (String specialProp : new ArrayIterator<String>(specialProps)) {
			if (props.contains(specialProp)) {
				props.remove(specialProp);
			}
		}
		return formatReflectedObject(object, props);
	}

	/**
	 * Formats any java object as a list of reflected properties and their
	 * values
	 */
	public static String formatReflectedObject(Object object, Iterable<String> props) {
		ObjectFormatter formatter = new ObjectFormatter();
		formatter.formatReflectedProperties(object, props);
		return formatter.toString();
	}

	/**
	 * Formats any java object as a list of reflected properties and their
	 * values
	 */
	public void formatReflectedProperties(Object object) {
		List<String> props = ReflectUtils.findAllPropertyNames(object.getClass());
		Collections.sort(props);
		if (props.contains("class"))
			props.remove("class");
		formatReflectedProperties(object, props);
	}

	/**
	 * Formats any java object as a map of properties and their values
	 */
	public <K, V> void formatPropertyMap(Map<K, V> map) {
		for (Map.Entry<K, V> entry : map.entrySet()) {
			printAttribute(entry.getKey().toString(), entry.getValue());
		}
	}

	/**
	 * Formats any java object as a list of reflected properties and their
	 * values; if props is null, prints all properties
	 */
	public void formatReflectedProperties(Object object, Iterable<String> props) {
		List<String> props2 = CollectionUtils.newList();
		if (props == null) {
			props2 = ReflectUtils.findAllPropertyNames(object.getClass());
			Collections.sort(props2);
		} else {
			CollectionUtils.addAll(props2, props);
		}

		for (String prop : props2) {
			printReflectionAttribute(object, prop);
		}
	}

	/**
	 * Returns render string representation of the object
	 */
	public static String format(Object object) {
		if (object instanceof FormattedObject) {
			return format((FormattedObject) object);
		} else {
			return object.toString();
		}
	}

	/**
	 * Prints an Class attribute for the object
	 */
	public void printAttributeClass(Object object) {
		printAttribute("Class", Commons.classShortName(object));
	}

	/**
	 * Exports all objects to the path & filename, where .csv is appended to
	 * filename passed
	 */
	public static void csvExport(Iterable<? extends CSVFormattedObject> objectList, String pathName, String fileName) {
		String exportFile = FileUtils.expandConfigFile(pathName, fileName, "csv");
		try {
			ObjectFormatter formatter = new ObjectFormatter();

			FileOutputStream fos = new FileOutputStream(exportFile);
			formatter.setOutputStream(fos);

			boolean headersDone = false;
			for (CSVFormattedObject object : objectList) {
				if (!headersDone) {
					List<String> headers = object.getCSVHeaders();
					formatter.printCSVRecord(headers.toArray());
					headersDone = true;
				}
				object.formatCSV(formatter);
			}
			formatter.flush();
			fos.close();
		} catch (IOException e) {
			throw new GKRuntimeException("Failed to export to " + exportFile, e);
		}
	}

	/**
	 * Close the formatter
	 */
	public void close() {
		getPrinter().close();
	}

	/**
	 * Format the timestamp (millisecs) to readable format
	 */
	public static String formatDate(long timestamp) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date(timestamp));

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		String yy = String.valueOf(year % 100);
		String mon = FormatUtils.formatInteger(month, 2);
		String dd = FormatUtils.formatInteger(day, 2);
		String hh = FormatUtils.formatInteger(hours, 2);
		String min = FormatUtils.formatInteger(minutes, 2);
		String ss = FormatUtils.formatInteger(seconds, 2);

		return dd + "-" + mon + "-" + yy + "::" + hh + ":" + min + ":" + ss;
	}

	/**
	 * Print a date value
	 */
	public void printAttributeDate(String attribute, long timeStamp) {
		printAttribute(attribute, formatDate(timeStamp));
	}

	/**
	 * If the object has the attribute, prints the attribute and returns true
	 * otherwise false
	 */
	public boolean printReflectionAttribute(Object object, String attribute) {
		try {
			Object value = ReflectUtils.getProperty(object, attribute);
			boolean result = (value != null);
			if (result)
				printAttribute(attribute, ReflectUtils.renderPropertyValue(value));
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Prints a comment line for embedded '#' text
	 */
	public void printComment(String text) {
		String comment = StringUtils.replaceAll(text, "\n", "\n#");
		println("#" + comment);
	}

	/**
	 * Returns the lines from the content; max n lines
	 */
	public static String head(String content, int nLines) {
		ObjectFormatter formatter = new ObjectFormatter();
		ObjectParser parser = new ObjectParser();
		parser.initialiseFromString(content);
		for (int ix = 0; ix < nLines; ix++) {
			String line = parser.readNextLine();
			formatter.println(line);
		}
		return formatter.toString();
	}

	/**
	 * Format the comment within the XML comment markers
	 */
	public void formatXMLComment(String comment) {
		if (comment == null)
			return;
		println("<!-- " + comment + " -->");
	}
	
	/**
	 * printlnf allows for formatting text and arguments
	 */
	public void printlnf(String string, Object... args) {
		String formatLine = StringUtils.replaceTextArgs(string, args);
		println(formatLine);			
	}

	
	// Interface for printing strings / characters
	public interface Printer {
		public void print(String text);

		public void printChar(char ch);

		public char getLastChar();

		public void deleteLastChar();

		public String toString();

		public void flush();

		public void close();
	}

}
