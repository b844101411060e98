package com.eltenix.platform.utils;

import com.eltenix.platform.configuration.CSVRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * This is a simple utility class allows all writes and 
 * is used to abstract writes to disk (or to any output stream no 
 * matter what).
 */
public class SimpleFileWriter {
	
	/**
	 * When this is null, getWriter falls back to System.out.
	 */
	private PrintWriter writer;
	int tabDepth = 0;
	int indent = 0;
	boolean flgAutoFlush = false;
	/**
	 * When auto-flush is on, each flush closes the file and reopens it in append mode.
	 */
	public boolean flgHardFlush = true;
	boolean flgEcho = false;
	
	private String fileName = null;
	private ByteArrayOutputStream bos;
	/**
	 * Marks the System.out fallback so that closeFile flushes it but never closes it.
	 */
	private boolean flgDefaultWriter = false;
	
	/**
	 * Construct a new empty FileWriter
	 */
	public SimpleFileWriter() {
	}
	
	/**
	 * Constructor --- assumes a file name
	 * 
	 * @param fileName
	 * @throws IOException
	 */
	public SimpleFileWriter(String fileName) throws IOException {
		setOutputFile(fileName);
	}
	
	/**
	 * Constructor --- assumes a file name which may optionally be appended to.
	 * 
	 * @param fileName
	 * @param append
	 * @throws IOException
	 */
	public SimpleFileWriter(String fileName, boolean append) throws IOException {
		setOutputFile(fileName, append);
	}

	/**
	 * Constructor --- assumes an output stream for writing
	 * 
	 * @param os
	 * @throws IOException
	 */
	public SimpleFileWriter(OutputStream os) throws IOException {
		setOutputStream(os);
	}
	
	
	/**
	 * Set the output as an internal byte array
	 */
	public void setByteArrayOutput() {
	    // The stream is kept so that getOutputBytes can read what was written.
	    bos = new ByteArrayOutputStream();
		setOutputStream(bos);
	}
	
	/**
	 * Get the bytes
	 * 
	 */
	public byte[] getOutputBytes() {
		// Closing flushes the PrintWriter into bos before it is read. This works only after
		// setByteArrayOutput. Later prints go to System.out.
		close();
		return bos.toByteArray();
	}
	
	/**
	 * Get the Output as A String
	 * @return
	 */
	public String getOutputString() {
		byte[] bytes = getOutputBytes();
		String str1 = Commons.byteArrayToString(bytes);
		return str1;
	}
	
	/**
	 * Change the target output stream
	 * 
	 * @param os
	 */
	public void setOutputStream(OutputStream os) {
		PrintWriter pWriter = new PrintWriter(os);
		setWriter(pWriter);
	}
		
	/**
	 * Set the output for the writer
	 * 
	 * @param fileName - setOutputFile replaces any existing writer
	 * @return
	 * @throws IOException
	 */
	public boolean setOutputFile(String fileName) throws IOException {
		return setOutputFile(fileName, false);
	}
	
	/**
	 * 
	 * @param fileName - setOutputFile replaces any existing writer
	 * @param append
	 * @return
	 * @throws IOException
	 */

	public boolean setOutputFile(String fileName, boolean append) throws IOException {
		boolean status = false;
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Only a writer opened from a file is closed here. A writer set from a stream is
			// replaced without being closed.
			if (this.fileName != null) {
				closeFile();
			}
			FileWriter fwriter = new FileWriter(fileName, append);
			PrintWriter pwriter = new PrintWriter(fwriter);
			setWriter(pwriter);
			status = true;
		}
        catch (IOException e) {
        	// IOExceptions propagate. Any other exception is printed, and the method returns
        	// false.
        	throw e;
        }
		catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		//
		// record that we have a new filename
		//
		if (status) {
			// The name is recorded only on success. hardFlush relies on it to reopen the file.
			this.fileName = fileName;
		}
		return status;
	}
	/**
	 * Close the file
	 */
	public void close() {
		closeFile();
	}
	/**
	 * Close the file and free up resources
	 */
	public void closeFile() {
		if (writer != null) {
			writer.flush();
			if (!flgDefaultWriter) {
				writer.close();
			}
			flgDefaultWriter = false;
			writer = null;
			// Clearing the name means hardFlush does nothing after a close.
			fileName = null;
		}
	}
	
	/**
	 * Set the underlying writer
	 * @param writer
	 */
	public void setWriter(PrintWriter writer) {
		this.writer = writer;
		flgDefaultWriter = false;
	}
	/**
	 * Get the current writer
	 * 
	 * @return
	 */
	protected PrintWriter getWriter() {
		if (writer == null) {
			// The System.out writer is created lazily, so printing before any output is set goes
			// to the console.
			writer = new PrintWriter(System.out);
			flgDefaultWriter = true;
		}
		return writer;
	}
	
	/**
	 * Decrease the tab depth by one, not going below zero
	 */
	public void decrementTabDepth() {
		if (tabDepth > 0) {
			tabDepth--;
		}
	}
	/**
	 * Increase the tab depth by one
	 */
	public void incrementTabDepth() {
		int oldDepth = tabDepth;
		int newDepth = oldDepth + 1;
		tabDepth = newDepth;
	}	
	/**
	 * Set the current tab depth
	 * 
	 * @param depth
	 */
	public void setTabDepth(int depth) {
		tabDepth = depth;
	}
	/** 
	 * Get the current tab depth
	 * 
	 * @return
	 */
	public int getTabDepth() {
		return tabDepth;
	}
	/**
	 * Print tab string
	 */
	public void tab() {
		tabs(1);
	}
	/**
	 * Print n * tabs for formatting
	 * 
	 * @param n
	 */
	public void tabs(int n) {
		print(tabString(n));
	}
	/**
	 * Print nl;
	 */
	public void nl() {
		linePrint("");
	}
	/**
	 * Print n * nl() for formatting
	 * 
	 * @param n
	 */
	public void nls(int n) {
		for (int i = 0; i < n; i++) {
			nl();
		}
	}
	/**
	 * Return nl as a string
	 * @return
	 */
	public static String nlString(int n) {
		return nchars("\n", n);
	}

	/**
	 * Return a tab string for tabbing
	 * @return
	 */
	public String tabString() {
		return tabString(1);
	}
	/**
	 * Return a tabString of n tabs
	 * 
	 * @param n
	 * @return
	 */
	public static String tabString(int n) {
		return nchars("\t", n);
	}
	/**
	 * Return n occurrences of the delimieter
	 * 
	 * @param delim
	 * @param n
	 * @return
	 */
	public static String nchars(char delim, int n) {
		// A negative n throws NegativeArraySizeException, whereas the String overload returns ""
		// for it.
		char[] chars = new char[n];
		for (int i = 0; i < n; i++) {
			chars[i] = delim;
		}
		return new String(chars);
	}
	/**
	 * Return n repetitions of the supplied string
	 * 
	 * @param charStr
	 * @param n
	 * @return
	 */
	public static String nchars(String charStr, int n) {
		String str = "";
		// For example, nchars("\t", 3) returns three tabs.
		while (n-- > 0) {
			str += charStr;
		}	
		return str;
	}

	/**
	 * Print the object to the current writer
	 */
	public void linePrint(Object object) { 
		linePrint(object.toString());
	}	
	
	/**
	 * Write out an indented string without a new line 
	 * 
	 * @param str
	 */
	public void print(String str) { 
		// Every print call is indented, so several calls on one line repeat the tabs. The echo
		// shows the text without them.
		getWriter().print(tabString(getTabDepth()) + str);
		echoPrint(str);
	}
	/**
	 * Write out a string terminated by a new line 
	 * 
	 * @param str
	 */
	public synchronized void linePrint(String str) { 
		// Depth 2 and "x" give "\t\tx". The echo includes the indentation here, unlike print.
		String indentStr = tabString(getTabDepth()) + str;
		getWriter().println(indentStr);
		flush();
		echoPrintln(indentStr);
	}	

	/**
	 * Write out a string terminated by a new line, without indenting
	 * 
	 * @param str
	 */
	public synchronized void println(String str) { 
		getWriter().println(str);
		flush();
		echoPrintln(str);
	}	

	/**
	 * Print a section header, followed by an underline and the section text
	 * 
	 * @param header
	 * @param section
	 */
	public void printSection(String header, String section) {
		printHeader(header);
		linePrint(section);
	}
	/** print a header followed by an underline
	 * 
	 * @param headerText
	 */
	public void printHeader(String headerText) {
		printHeader(headerText, '-');
	}
	/** print a header followed by an underline of the given character
	 * 
	 * @param headerText
	 * @param delim
	 */
	public void printHeader(String headerText, char delim) {
		// The underline matches the header length. For example, "Totals" gets "------".
		String underLine = nchars(delim, headerText.length());
		linePrint(headerText);
		linePrint(underLine);
	}

	/**
	 * Print a long attribute
	 * 
	 * @param name
	 * @param value
	 */
	public void printAttribute(String name, long value) {
		printAttribute(name, new Long(value));
	}

	/**
	 * Print a double attribute
	 * 
	 * @param name
	 * @param value
	 */
	public void printAttribute(String name, double value) {
		printAttribute(name, new Double(value));
	}
	/**
	 * Print a byte array converted to a string
	 * 
	 * @param name
	 * @param data
	 */
	public void printAttribute(String name, byte[] data) {
		printAttribute(name, Commons.byteArrayToString(data));
	}	
	/** printAttribute
	 * 
	 * @param name
	 * @param value
	 */
	public void printAttribute(String name, Object value) {
		// A null value prints as "null" rather than throwing.
		linePrint(name+"="+ (value == null ? "null" : value.toString()));
	}
	/**
	 * if we are autoFlush then we will really see the results
	 */
	private void flush() {
		if (flgAutoFlush) {
			if (flgHardFlush) {
				try {
					// Errors from reopening the file are ignored. The line has already been
					// written.
					hardFlush();
				}
				catch (Exception e) {
				}		
			}
			else {
				writer.flush();
			}
		}
	}
	public void setAutoFlush(boolean flag) {
		flgAutoFlush = flag;
	}
	public void setEcho(boolean flag) {
		flgEcho = flag;
	}
	private void echoPrintln(String line) {
		if (flgEcho) {
			System.out.println(line);
		}
	}
	private void echoPrint(String line) {
		if (flgEcho) {
			System.out.print(line);
		}
	}
	public void hardFlush() throws IOException {
		// The name is copied first because closeFile clears it. Reopening in append mode keeps the
		// earlier content. Stream writers have no name, so nothing happens for them.
		String fName = fileName;
		if (fName != null) {
			closeFile();;
			setOutputFile(fName, true);
		}
	}
	/**
	 * Return the file name that is associated with the file writer. This helps with debugging.
	 * 
	 * @return
	 */
	public String toString() {
		return fileName != null ? fileName : Commons.classShortName(this);
	}
	/**
	 * Print a comment line into a file
	 * 
	 * @param comment
	 */
	public void printComment(String comment) {
		// Written without tab indentation, starting with "# ".
		println("# " + comment);
	}
	/**
	 * printCommentHeader
	 * 
	 * @param comment
	 */
	public void printCommentHeader(String comment) {
		printComment("");
		printComment(comment);
		printComment("");
	}
	/**
	 * Finalize the file writer and ensure the buffers flush and close.
	 */
	public void finalize() {
		// This runs only if and when the object is garbage-collected. Call close to be sure output
		// is flushed.
		closeFile();
	}
	/**
	 * printCSVRecord
	 * 
	 * @param transformRecord
	 */
	public void printCSVRecord(Iterable<String> transformRecord) {
		String record = CSVRecord.formatCSVRecord(transformRecord);
		println(record);
	}
}
