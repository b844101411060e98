package com.eltenix.platform.utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *  This is a utility class that provides for common functionality used to debug applications.  The
 *  key methods in this class are as follows:
 *
 *
 *  <ul>
 *      <li>{@link #stop} - insert call to {@link #stop()} with a breakpoint set in the debugger.  When the breakpoint is set the debugger will
 *  stop in the code that is {@link #stop()}.  You can then continue the execution of the code or you can return to the caller
 *  using the debuger's return mechanism.</li>
 *      <li> {@link #setTraceEnabled} - set to true to enable tracing in methods calling {@link #tracePrint} </li>
 *      <li> {@link #tracePrint} - prints the given string, but only if {@link #setTraceEnabled} has been set to true. </li>
 *      <li> {@link #displayMessage} - displays a message to the user in a pop up window.  This is useful when debugging asynchronous behaviour
 *  since the initiator of a thread can be separated from its use.</li>
 *      <li> {@link #saveBinaryObject} - saves an object's state to disk for debugging purposes.</li>
 *      <li> {@link #loadObject} - load a binary state that has been saved to disk earlier.</li>
 *  </ul>
 *
 *
 */
public class DebugUtils {

	static Logger logger = LoggerFactory.getLogger(DebugUtils.class);

	/**
	 * Root for all debug files: the one-argument object path combines it with DefaultObjectPath,
	 * and class-scoped files combine it with the class name instead.
	 */
	private static String DefaultPath = "debug/log";

	private static String DefaultObjectPath = "objects/bin";

	/**
	 * Null until the first file name is generated, then fixed for the life of the process.
	 */
	static String s_objectPath = null;

	static String EXT_TXT = "txt";
	static String EXT_DAT = "dat";

	/**
	 * Exact string values that make checkTraceVariable call stop().
	 */
	public static Set<String> traceVariables = CollectionUtils.newDefaultSet();

	/**
	 * Named sets of trace values, looked up by set name in the isTraceObject and
	 * checkTraceVariable overloads.
	 */
	public static KeySetMap<String, Object> keyTraceMap =
		new KeySetMap<String, Object>();

	/**
	 * Limits and switches are written at run time through DebugUtilsMonitor and read back with
	 * caller defaults.
	 */
	public static Map<String, Double> limitMap = CollectionUtils.newMap();

	public static Map<String, Boolean> switchMap = CollectionUtils.newMap();

	/**
	 * Builds the text shown by the monitor, in four sections: limits, switches, trace map, then
	 * trace variables.
	 */
	public static String formatConfiguration() {
		ObjectFormatter formatter = new ObjectFormatter();
		formatter.printHeader("Limits");
		formatter.formatPropertyMap(limitMap);
		formatter.printHeader("Switches");
		formatter.formatPropertyMap(switchMap);
		formatter.printHeader("KeyTraceMap");
		keyTraceMap.format(formatter);
		formatter.printHeader("Trace Variables");
		formatter.smartPrintCollection(traceVariables);
		return formatter.toString();
	}

	/**
	 *
	 * @param name the eventual name/typically logical name of the object to save.
	 * The actual filename will include a timestamp.
	 * @param ext "dat", "txt"
	 * @return relative path of a debug object file suitable for use by the system user.
	 */
	public static String genObjectFileName(String name, String ext) {
		// Timestamped by default, so each call names a new file rather than overwriting the last
		// one.
		return genObjectFileName(name, ext, true);
	}

	/**
	 *
	 * @param name the eventual name/typically logical name of the object to save.
	 * @param ext "dat", "txt"
	 * @param timeStamp if true then a timestamp is added into the file name.
	 * @return relative path of a debug object file suitable for use by the system user.
	 */
	public static String genObjectFileName(
		String name,
		String ext,
		boolean timeStamp) {
		// A name such as "orders" becomes "orders_" followed by the current epoch milliseconds.
		String stampName = timeStamp ? timeStamp(name) : name;

		String fileName = FileUtils.mkFileName(stampName, ext);
		return FileUtils.mkFilePath(getObjectPath(), fileName);
	}

	/**
	 *
	 * @param pathName sub-path under which the file is placed.
	 * @param name the eventual name/typically logical name of the object to save.
	 * @param ext "dat", "txt"
	 * @param timeStamp if true then a timestamp is added into the file name otherwise
	 * an existing file of the same name will be overwritten.
	 * @return relative path of a debug object file suitable for use by the system user.
	 */
	public static String genObjectFileName(
		String pathName,
		String name,
		String ext,
		boolean timeStamp) {
		// Unlike the three-argument form, this one also creates the target directory, because a
		// class sub-path is not created by setObjectPath.
		String stampName = timeStamp ? timeStamp(name) : name;

		String stampFileName = FileUtils.mkFileName(stampName, ext);

		String result =
			FileUtils.mkFilePath(getObjectPath(pathName), stampFileName);
		//
		// Ensure that the directory of the file exists.
		//
		FileUtils.tryCheckPath(FileUtils.dirName(result));
		return result;
	}

	private static String getObjectPath(String pathName) {
		// The sub-path sits under DefaultPath, beside DefaultObjectPath rather than inside it.
		return FileUtils.expandConfigPath(DefaultPath, pathName);
	}

	/**
	 *
	 * @param logger which logger to place the message in
	 * @param name logical name of the object to be logged.
	 * @param object the actual object to be logged
	 */
	public static void logObject(Logger logger, String name, Object object) {
		// Logged at warn level, so it shows even when debug logging is off. A null object throws
		// NullPointerException.
		logger.warn("\n Object :" + name + "\n" + object.toString());
	}

	/**
	 *
	 * @param name logical name of the object to save, the implementation will add  the
	 * current timestamp.
	 * @param object an object that is serializable this object is
	 * saved to the disk and can later be restored by calling {@link #loadObject}.
	 */
	public static void saveObject(String name, Serializable object) {
		// saveBinaryObject adds no timestamp, so a later save under the same name replaces the
		// file, and loadObject(name) reads it back.
		saveBinaryObject(name, object);
	}

	/**
	 *
	 * @param name logical name of the object
	 * @param object object to write as text
	 */
	public static void saveTextObject(String name, Object object) {
		// Only IOException is caught and logged. A null object still throws to the caller.
		try {
			String fileName = genObjectFileName(name, EXT_TXT);
			FileUtils.stringToFile(object.toString(), fileName);
		} catch(IOException e) {
			Logging.logException(e);
		}
	}

	/**
	 *
	 * @param name logical name of the object
	 * @param object object to write as text
	 */
	public static void saveCSVObject(String name, Object object) {
		try {
			String fileName = genObjectFileName(name, "csv");
			FileUtils.stringToFile(object.toString(), fileName);
		} catch(IOException e) {
			Logging.logException(e);
		}
	}


	/**
	 *
	 * @param clazz class is used to scope the name
	 * @param name logical name of the object, the class short name is used as the sub-path of the file.
	 * @param object
	 */
	public static void saveCSVObject(Class<?> clazz, String name, Object object) {
		saveTextObject(clazz, name, object, "csv");
	}

	/**
	 *
	 * @param clazz class is used to scope the name
	 * @param name logical name of the object, the class short name is used as the sub-path of the file.
	 * @param object
	 */
	public static void saveTextObject(Class<?> clazz, String name, Object object) {
		saveTextObject(clazz, name, object, "txt");
	}

	/**
	 *
	 * @param clazz class source of the object
	 * @param name
	 * @param object
	 * @param ext
	 */
	public static void saveTextObject(
		Class<?> clazz,
		String name,
		Object object,
		String ext) {
		try {
			// The class short name becomes the sub-directory, so dumps from different classes are
			// kept apart.
			String pathName = Commons.classShortName(clazz.getName());
			String fileName =
				genObjectFileName(pathName, name, ext, true);
			FileUtils.stringToFile(object.toString(), fileName);
		} catch(IOException e) {
			Logging.logException(e);
		}
	}

	/**
	 * Fixed file name without a timestamp, matching the default used by loadObject. Any exception,
	 * including one from serialization, is logged rather than thrown.
	 */
	public static void saveBinaryObject(String name, Serializable object) {
		try {
			byte[] data = Commons.serializeObject(object);
			String fileName = genObjectFileName(name, EXT_DAT, false);
			FileUtils.byteArrayToFile(data, fileName);
		} catch(Exception e) {
			Logging.logException(e);
		}
	}

	/**
	 * Name and category are joined with "_": for example, "cache" and "v2" read "cache_v2.dat".
	 */
	public static Object loadObject(String name, String category) {
		return loadObject(name + "_" + category, false);
	}

	public static Object loadObject(String name) {
		return loadObject(name, false);
	}

    /**
     * Returns null on any failure, such as a missing file or a failed deserialization, so callers
     * cannot tell that apart from a stored null.
     */
    public static Object loadObject(String name, boolean timeStamp) {
		try {
			String fileName = genObjectFileName(name, EXT_DAT, timeStamp);
			byte[] serialData = FileUtils.byteArrayFromFile(fileName);
			return Commons.deSerializeObject(serialData);
		} catch(Exception e) {
			Logging.logException(e);
			return null;
		}
	}

	private static String getObjectPath() {
		// Lazy set-up. If expandConfigPath fails, the path stays null and the next call tries
		// again.
		if(s_objectPath == null) {
			setObjectPath();
		}
		return s_objectPath;
	}

	private static void setObjectPath() {
		try {
			// Assigned before the existence check, so a failed check still leaves the path set and
			// it is not retried.
			s_objectPath =
				FileUtils.expandConfigPath(DefaultPath, DefaultObjectPath);
			FileUtils.checkPathExists(s_objectPath);
		} catch(IOException e) {
			//
			// This is ok, for now
			//
		}
	}

	private static String timeStamp(String name) {
		return name + "_" + System.currentTimeMillis();
	}

	public static void print(Object object) {
		// Passing null throws NullPointerException from toString.
		println(object.toString());
	}

	static boolean traceEnabled = false;

	/**
	 * This method will print the given string when tracing is set to true by calling method
	 * {@link #setTraceEnabled(boolean)}.
	 * @param text a string that display during tracing.
	 */
	public static void tracePrint(String text) {
		if(traceEnabled)
			println(text);
	}

	/**
	 * Prints the given string to standard output.
	 * @param text the string to print.
	 */
	public static void println(String text) {
		System.out.println(text);
	}

	public static boolean isTraceEnabled() {
		return traceEnabled;
	}

	public static void setTraceEnabled(boolean traceEnabled) {
		DebugUtils.traceEnabled = traceEnabled;
	}

	/**
	 * This method will pop up a message to a user to provide a visual indication
	 * in a running program calling this method.
	 * @param message string to be displayed
	 */
	public static void pauseMessage(String message) {
		displayMessage(message, "Pause Break");
	}

	/**
	 * This method will pop up a message in window displaying the string given and the title passed.
	 *
	 * @param message string to be displayed
	 * @param title this is the label title that will appear on the window.
	 */
	public static void displayMessage(String message, String title) {
		// A null parent centres the dialog on the screen. The call blocks the calling thread until
		// the user closes the dialog.
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Place a debugger breakpoint in this method to stop on trace hits.
	 */
	public static void stop() {
		// The body only gives the debugger a line to stop on. consume keeps the local from being
		// treated as unused.
		int x = 4;
		Commons.consume(x);
	}

	/**
	 * -1 means no break as long as callers pass non-negative indexes.
	 */
	static long breakIndex = -1;

	public static void setBreakIndex(long value) {
		breakIndex = value;
	}

	public static void checkBreakIndex(long index) {
		if(index == breakIndex)
			stop();
	}

	/**
	 *
	 * @param traceList list of strings which if when {@link #checkTraceVariable} is
	 * called causes a stop to occur.
	 */
	public static void setTraceList(String... traceList) {
		setTraceArray(traceList);
	}

	/**
	 *
	 * @param traceList list of strings which if when {@link #checkTraceVariable} is
	 * called causes a stop to occur.
	 */
	public static void setTraceArray(String[] traceList ) {
		// Adds to the existing set and never clears it; repeated values collapse into one entry.
		for(String value : traceList) {
			traceVariables.add(value);
		}
	}

	public static Set<String> getTraceVariables() {
		return traceVariables;
	}

	public static void setTraceVariables(Set<String> traceVariables) {
		// Replaces the set, so a reference obtained earlier from getTraceVariables no longer
		// affects checks.
		DebugUtils.traceVariables = traceVariables;
	}

	/**
	 *
	 * @param object the string form of this object is added to the trace variables, so that
	 * a later call to {@link #checkTraceVariable} with that value calls {@link #stop()}.
	 */
	public static void setTraceVariable(Object object) {
		// Stored as its string form, so the match is on toString and not on equals.
		traceVariables.add(object.toString());
	}

	public static void checkTraceVariables(Iterable<String> variables) {
		for(String variable : variables) {
			checkTraceVariable(variable);
		}
	}

	public static void checkTraceVariable(String value) {
		// A null value never triggers a stop.
		if(value == null)
			return;
		if(traceVariables.contains(value)) {
			stop();
		}
	}

	/**
	 *
	 * @param clazz key object is qualified by its class
	 * @param key is the value
	 */
	public static void setTraceObject(Class<?> clazz, String key) {
		setTraceObject(Commons.classShortName(clazz), key);
	}

	/**
	 * This sets the given value into the trace map
	 * @param setName symbolic name of the set
	 * @param value object to be set.
	 */
	public static void setTraceObject(String setName, Object value) {
		keyTraceMap.putElement(setName, value);
	}

	public static boolean isTraceObject(String setName, Object value) {
		return keyTraceMap.containsElement(setName, value);
	}

	public static boolean isTraceObject(
		String setName,
		BiPredicate<Object, Object> predicate,
		Object value) {
		// A missing or empty set yields false. The scan stops at the first value the predicate
		// accepts.
		Collection<Object> values = keyTraceMap.get(setName);
		boolean status = false;
		if(!CollectionUtils.isNullContainer(values)) {
			for(Object keyValue : values) {
				if (predicate.test(keyValue, value)) {
					status = true;
					break;
				}
			}
		}
		return status;
	}


	/**
	 *
	 * @param clazz
	 * @param key
	 * @return true if the given key is found in the list of trace keys for the associated class.
	 */
	public static boolean isTraceObject(Class<?> clazz, String key) {
		return isTraceObject(Commons.classShortName(clazz), key);
	}

	public <T> Collection<T> getTraceSet(String key, Class<T> clazz) {
		// clazz only fixes the return type; the elements are not checked against it.
		return (Collection<T>) keyTraceMap.get(key);
	}

	/**
	 *
	 * @param setName symbolic name of the set
	 * @param variables the list is iterated and each item in the list tested if it is contained in the given set of trace values.
	 * @return true if any value matched the specified set then {@link #stop()} is called and returning true.
	 */
	public static boolean checkTraceVariables(
		String setName,
		Iterable<? extends Object> variables) {
		boolean result = false;
		// Stops at the first match, so stop() is called at most once per call.
		for(Object variable : variables) {
			if(isTraceObject(setName, variable)) {
				stop();
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 *
	 * @param setName symbolic name of the set
	 * @param variables the list is iterated and each item in the list tested if it is contained in the given set of trace values.
	 * @return true if any value matched the specified set then {@link #stop()} is called and returning true.
	 */
	public static boolean checkTraceVariable(
		String setName,
		Object... variables) {
		boolean result = false;
		for(Object variable : variables) {
			if(isTraceObject(setName, variable)) {
				stop();
				result = true;
				break;
			}
		}
		return result;
	}

	public static void setLimit(String limitName, double value) {
		limitMap.put(limitName, value);
	}

	public static void setSwitch(String switchName, boolean value) {
		switchMap.put(switchName, value);
	}

	public static boolean checkSwitch(String switchName, boolean defaultValue) {
		// Returns defaultValue when the switch has never been set.
		return CollectionUtils.mapGet(switchMap, switchName, defaultValue);
	}

	public static double getLimitValue(String limitName, double defaultValue) {
		return CollectionUtils.mapGet(limitMap, limitName, defaultValue);
	}

	/**
	 *
	 * @param setName
	 * @param variables the list is iterated and each item in the list tested if its string form contains any value of the given set of trace values.
	 * @return true if any variable matched the specified set then {@link #stop()} is called and returning true.
	 */
	public static boolean checkTraceVariableMatch(
		String setName,
		Object... variables) {
		// A substring match: a trace value "ABC" matches a variable whose string is "xxABCyy". A
		// null variable throws NullPointerException.
		return checkTraceVariable(
			setName,
			(k, v) -> v.toString().indexOf(k.toString()) >= 0,
			variables);
	}

	/**
	 *
	 * @param setName
	 * @param variables
	 * @return true if any value matched the specified set then {@link #stop()} is called and returning true.
	 */
	public static boolean checkTraceVariable(
		String setName,
		BiPredicate<Object, Object> predicate,
		Object... variables) {
		boolean result = false;
		for(Object variable : variables) {
			if(isTraceObject(setName, predicate, variable)) {
				stop();
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Once a break point is added, a call to {@link #checkBreakPoint} with the same tokens
	 * logs the hit and returns true.
	 */
	static Set<String> breakPoints = CollectionUtils.newSet();

	public static String asBreakPoint(Object... tokens) {
		// The same tokens in the same order always produce the same key, which is what makes add
		// and check match.
		return StringUtils.concat(tokens);
	}

	public static void addBreakPoint(Object... tokens) {
		breakPoints.add(asBreakPoint(tokens));
	}

	/**
	 * Unlike the trace checks, a hit only logs at debug level and returns true; it does not call
	 * stop().
	 */
	public static boolean checkBreakPoint(Object... tokens) {
		boolean result = false;

		String breakPoint = asBreakPoint(tokens);

		if(breakPoints.contains(breakPoint)) {
			logger.debug("Triggering break on " + breakPoint);
			result = true;
		}
		return result;
	}
}
