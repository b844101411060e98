/*
 * Console-style text output helpers that send every line through one shared, replaceable
 * FormatWriter, plus string formatters for numbers and XML that return their result instead of
 * printing it. printObject is the dispatcher: it recognises null, lists, maps, other iterables and
 * arrays and recurses element by element, so nested containers come out flattened, one item per
 * line. Header, banner, result and progress helpers only build strings and pass them to print,
 * println or nl, so setWriter or setPrintStream redirects all of them at once. The writer is a
 * static field, so a redirect applies to every caller in the process.
 */
package com.eltenix.platform.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class FormatUtils {
	/**
	 * Starts on standard output. It is replaced as a whole rather than changed in place, so a
	 * FormatWriter obtained earlier from getWriter keeps writing to its old target.
	 */
	static FormatWriter writer = new DefaultStreamWriter(System.out);
	
	public interface FormatWriter {
		void print(String text);
		void nl();
		void flush();
		void println(String text);
	}
	
	/**
	 * Wraps the stream in a PrintWriter and flushes after every call, so output appears at once
	 * and in order with other writes to the same stream; replacing this writer therefore loses
	 * nothing buffered.
	 */
	public static class DefaultStreamWriter implements FormatWriter {
		PrintWriter printWriter;
		
		public DefaultStreamWriter()
		{
			this(System.out);
		}
		
		public DefaultStreamWriter(OutputStream stream)
		{
			printWriter = new PrintWriter(stream);
		}

		@Override
		public void print(String text) {
			printWriter.print(text);
			flush();
		}

		@Override
		public void nl() {
			// Writes a bare line feed on every platform, whereas println uses the system line
			// separator.
			printWriter.print("\n");
			printWriter.flush();
		}

		@Override
		public void flush() {
			printWriter.flush();
		}

		@Override
		public void println(String text) {
			printWriter.println(text);
			printWriter.flush();
		}		
	}
	
	/** 
	 * Like printList, but also handles maps, other iterables and arrays.
	 * A null object is printed as "null".
	 */
	public static void printObject(Object object) {
		if (object == null)
		{
			println("null");
		} else
		if (object instanceof List)
		{
			printCollection((List)object);
		} else if (object instanceof Map)
		{
			printMap((Map)object);
		}
		else 
		if (object instanceof Iterable)
		{
			printCollection((Iterable)object);
		}
		else if (Commons.isArray(object))
		{
			printCollection(new ArrayIterator(object));
		} else
		{
			println(object.toString());
		}
	}

	public static void setStandardOut()
	{
		setPrintStream(System.out);
	}
	
	public static FormatWriter getWriter() {
		return writer;
	}

	public static void setWriter(FormatWriter writer) {
		FormatUtils.writer = writer;
	}

	public static void setPrintStream(OutputStream stream)
	{
		writer = new DefaultStreamWriter(stream);
	}
	
	public static void setPrintStream(String file) throws FileNotFoundException
	{
		FileOutputStream fStream = new FileOutputStream(file);
		setPrintStream(fStream);
	}

	public static String printAPICall(String function)
	{
		List<Object> arguments = new ArrayList<Object>();
		return printAPICall2(function, arguments);
	}
	
	public static String printAPICall(String function, Object arg1)
	{
		List<Object> arguments = new ArrayList<Object>();
		arguments.add(arg1);
		return printAPICall2(function, arguments);
	}
	
	public static String printAPICall(String function, Object arg1, Object arg2)
	{
		List<Object> arguments = new ArrayList<Object>();
		arguments.add(arg1);
		arguments.add(arg2);
		return printAPICall2(function, arguments);
	}
	
	public static String printAPICall(String function, Object arg1, Object arg2, Object arg3)
	{
		List<Object> arguments = new ArrayList<Object>();
		arguments.add(arg1);
		arguments.add(arg2);
		arguments.add(arg3);
		return printAPICall2(function, arguments);
	}
	
	
	public static String printAPICall(String function, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		List<Object> arguments = new ArrayList<Object>();
		arguments.add(arg1);
		arguments.add(arg2);
		arguments.add(arg3);
		arguments.add(arg4);
		return printAPICall2(function,arguments);
	}
	
	/**
	 * Builds the text in a private ObjectFormatter and returns it without touching the shared
	 * writer; the printAPICall overloads only pack zero to four arguments into the list.
	 */
	public static String printAPICall2(String function, List<Object> arguments) {
		ObjectFormatter formatter = new ObjectFormatter();
		formatter.print(function);
		formatter.println("(");
		formatter.printCollection(arguments);
		formatter.println(")");
		return formatter.toString();
	}

	
	public static void printList(Collection<? extends Object> list)
	{
		for (Object object : list)
		{
			printObject(object);
		}
	}
	
	public static void printMap(Map<? extends Object, ? extends Object> map)
	{
		// Prints one key=value line per entry in the map's own iteration order; String.valueOf
		// turns null keys or values into "null".
		Set<? extends Object> keys = map.keySet(); 
		for (Object key : keys)
		{
			Object value = map.get(key);
			println(String.valueOf(key) + "=" + String.valueOf(value));
		}
	}
	
	public static void printCollection(String header, Iterable<? extends Object> coll)
	{
		printHeader(header);
		printCollection(coll);
	}
	
	public static void printCollection(Iterable<? extends Object> coll)
	{
		for (Object object : coll)
		{
			printObject(object);
		}
	}

	public static void printCollection(Iterable<? extends Object> coll, String sep)
	{
		// Joins the whole collection into one value first, so it prints on a single line instead
		// of one line per element.
		printObject(CollectionUtils.containerToString(coll, sep));
	}

	public static void print(String text) {
		writer.print(text);
	}
	
	public static void println(String text) {
		writer.println(text);
	}
	

	public static void printlnf(String text, Object ... args) {
		String message = StringUtils.replaceTextArgs(text, args);
		println(message);
	}


	public static void nl() {
		writer.nl();
	}

	public static void printHeader(String text)
	{
		printHeader1(text);
	}
	
	public static void printHeader1(String text)
	{
		printHeader(text, '=');
	}
		
	public static void printHeader2(String text)
	{
		printHeader(text, '-');
	}		
	
	public static void printHeader3(String text)
	{
		printHeader(text, '~');
	}
	
	public static void printHeaderF(String text, char ch, Object ... args)
	{
		String header = StringUtils.replaceTextArgs(text, args);
		printHeader(header, ch);			
	}
	
	public static void printHeader(String text, char ch)
	{
		// Prints a blank line, the text, then an underline of ch exactly as long as the text, e.g.
		// "Totals" gets six '=' characters.
		println("");
		String headerLine = StringUtils.makeString(ch, text.length());
		println(text);
		println(headerLine);
	}
	
	public static void printBanner(String text)
	{
		printBanner(text, '*');
	}	
	
	public static void printBanner(String text, char ch)
	{
		printBanner(text,ch, 10, 5);
	}
	
	public static void printBanner(String text, char ch, int edgeSize, int marginSize)
	{		
		println("");
		String headerLine = StringUtils.makeString(ch, text.length() + 2 * (edgeSize + marginSize));
		String edgeBanner = StringUtils.makeString(ch, edgeSize);
		String marginPad  = StringUtils.makeString(' ', marginSize);
		String edgeFiller = StringUtils.makeString(' ', 2 * marginSize + text.length());
		String fillerLine = edgeBanner + edgeFiller + edgeBanner;
		println(headerLine);
		println(fillerLine);
		println(edgeBanner + marginPad + text + marginPad + edgeBanner);
 		println(fillerLine);
		println(headerLine);
	}
	
	public static void printResult(Object value)
	{
		printResult(Commons.classShortName(value), value);
	}
	
	public static void printResult(String name, Object value)
	{
		println(name + " : " + StringUtils.asString(value));
	}
	
	public static void printObject(String header, Object object)
	{
		printHeader2(header);
		printObject(object);
	}
	
	public static void printNamedObject(Object object)
	{
		printObject(Commons.classShortName(object), object);
	}
	
	public static String formatDouble(Double value, int nFraction)
	{
		// Uses the default locale, so grouping and the decimal mark follow it; the fraction is
		// fixed at nFraction digits, e.g. 3.14159 with 2 gives 3.14 and 2.5 with 2 gives 2.50.
		NumberFormat scoreFormatter = NumberFormat.getInstance();		
		scoreFormatter.setMaximumFractionDigits(nFraction);
		scoreFormatter.setMinimumFractionDigits(nFraction);
		return scoreFormatter.format(value);
	}
	
	public static String formatDouble(double score)
	{		
		NumberFormat scoreFormatter = NumberFormat.getInstance();
		DecimalFormat decFormatter = new DecimalFormat("0.#####E0");
		scoreFormatter.setMaximumFractionDigits(8);		
		// Values above 0.001 print in plain notation with up to 8 fraction digits; everything
		// else, including zero and every negative value, goes to scientific form, e.g. 0.0001234
		// gives 1.234E-4 and 0 gives 0E0.
		if (score > 0.001)
		{
			return scoreFormatter.format(score);
		} else return decFormatter.format(score);
	}
	
	public static String formatInteger(long value, int nDigits)
	{
		NumberFormat scoreFormatter = NumberFormat.getInstance();		
		// Pads with leading zeros to at least nDigits and drops group separators, e.g. 42 with 5
		// gives 00042; longer values are not cut.
		scoreFormatter.setGroupingUsed(false);
		scoreFormatter.setMinimumIntegerDigits(nDigits);
		return scoreFormatter.format(value);
	}
	
	public static void printDot()
	{
		print(".");
		System.out.flush();
	}
	
    public static void progressPrint(long count, int chunkSize, int lineSize)
    {
    	// Zero is skipped because 0 is divisible by every chunk size and would print a dot before
    	// any work was counted.
    	if (count == 0) return;
    	// Prints a dot every chunkSize counts and a line break after every lineSize dots; with
    	// chunkSize 100 and lineSize 50, dots appear at 100, 200 and so on, and a newline at 5000.
    	// chunkSize*lineSize is multiplied as int, so it must be nonzero and fit in an int.
    	if ((count % chunkSize) == 0) 
		{
			printDot();
			if ((count % (chunkSize * lineSize)) == 0) FormatUtils.nl();
		}    			
    }	
	
	public static String prettyFormatXml(String input, int indent) {
		try {
	           Source xmlInput = new StreamSource(new StringReader(input));
	           StringWriter stringWriter = new StringWriter();
	           StreamResult xmlOutput = new StreamResult(stringWriter);
	           TransformerFactory transformerFactory = TransformerFactory.newInstance();
	           // block resolution of external DTDs and stylesheets referenced by the input
	           transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	           transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	           transformerFactory.setAttribute("indent-number", indent);
	           // Without a stylesheet the factory yields an identity transformer, so the input is
	           // only re-serialised with indentation. indent-number is an attribute of the JDK's
	           // built-in factory; a factory that rejects it and malformed input both end in the
	           // RuntimeException below.
	           Transformer transformer = transformerFactory.newTransformer(); 
	           transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	           transformer.transform(xmlInput, xmlOutput);
	            return xmlOutput.getWriter().toString();
	        } catch (Exception e) {
	            throw new RuntimeException(e);
	        }
	}

	public static String prettyFormatXml(String input) {
		return prettyFormatXml(input, 2);
	}
	

}
