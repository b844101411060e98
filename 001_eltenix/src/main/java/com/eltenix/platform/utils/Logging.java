package com.eltenix.platform.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 
 * A logging utility class to encapsulate logging in a variety of diagnostic modes. The class facilitates the logging of any data or encoding that can be serialized to a
 * byte array and saved to the file-system for support analysis.
 *
 */
public final class Logging {

	/**
	 * Relative directories used as the base for all file exports below. They are not final, so
	 * code in this package can redirect them.
	 */
	static String LOG_DIRECTORY_DATA = "logs/data";
	static String LOG_DIRECTORY_OBJECTS = "logs/objects";
	
	private static final String CONTEXT_KEY = "context";
	
	public static Logger log = LoggerFactory.getLogger(Logging.class);
	
	
	/**
	 * The contexts are joined with "/" and stored under the "context" MDC key, which applies to
	 * the calling thread only.
	 */
	public static void setLoggingContext(Object ... contexts) {
		String context = StringUtils.concat2("/", contexts);
		MDC.put(CONTEXT_KEY, context);
	}
	
	/**
	 * log an exception
	 */
	public static void logException(final Exception e) {
		log.error( e.toString());
	}

	/**
	 * Format an exception to string
	 */
	public static String format(final Throwable e) {
		String result = "Throwable: " + e.getClass().getName();
		if (e.getMessage() != null)
			result += e.getMessage() + " ";

		// printStackTrace on the throwable also prints its cause chain, so the returned text
		// includes causes.
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(os);
		e.printStackTrace(ps);
		result += os.toString();
		return result;
	}
	
	//////////////////////////////////////////////
	// Stack trace utilities
	//////////////////////////////////////////////
	
	
	/**
	 * Wrapper on "printStackTrace" against the current stack trace
	 * The object-based approach is recommneded over a call to the
	 * explicit printStackTrace() function since it is only called 
	 * conditionally (and populated) when the log level requires
	 * it.
	 * logger.debug("StackTrace" + new Logging.StackTrace());
	 * 
	 * Each line of the trace includes the classname.methodname,
	 * file name and line number of a frame.
	 */
	public static class StackTrace {  
		public String toString() {
			return  Logging.printStackTrace();
		   }
	}
	/**
	 * Returns information about the current stack trace
	 * - this function may be invoked statically
	 */
	public static String printStackTrace() {
		return printStackTrace(0);
	}
	
	/** 
	 * Help-print the current stack trace
	 * @param skipElements - skip <n> number of frames to get what you want !
	 * 
	 * @return
	 */
	public static String printStackTrace(int skipElements)
	   {

		return printStackTrace(skipElements, 0);
	}
	/**
	 * Format a stack trace to a string, with optional filtering mechanism
	 */
	public static String printStackTrace(int skipElements, int maxElements)
	   {
	 	// A new Throwable captures the stack at this point. skipElement removes frames from this
	 	// class and log4j, so the listing starts at the caller.
	 	Throwable t = new Throwable();
	    StackTraceElement[] es = t.getStackTrace();
	    ObjectFormatter formatter = new ObjectFormatter();
	    formatter.printHeader("Information Stack Trace");
		// skipElements counts only frames that pass the filter. For example, skipElements=2 drops
		// the first two caller frames.
		int count = skipElements;
		int maxCount = 0;
	    for(StackTraceElement e:es) {
	    	if( skipElement(e)) {
	    		continue;
	    	}
			if(count-- <= 0) {
				// maxElements of 0 or less means no limit. With maxElements=3, maxCount reaches 3
				// on the fourth candidate frame and the loop breaks, so exactly three lines are
				// printed.
				if ((maxElements > 0) &&(maxCount++ == maxElements) ) {
					break;
				}
		    	String className = e.getClassName();
		    	String methodName = e.getMethodName();
		    	String fileName = e.getFileName();
		    	int lineNumber = e.getLineNumber();
		        formatter.println(className + "." + methodName + " from " + fileName + ":" + lineNumber);
	    	}
	    }
	    return formatter.toString();
	}

	
	/**
	 * A substring match on this name also hides nested classes of Logging, because their names
	 * start with it.
	 */
	static String TraceLoggingClass = Logging.class.getName();
	
	
	
	/**
	 * Special function that "hides" log4j internals from the
	 * calling function
	 * 
	 * it is quite possible that other entries should be suppressed
	 * as well, if we are to cull the set of log prints
	 * 
	 * @param element
	 * @return
	 */
	static boolean  skipElement(StackTraceElement element) {
    	String className = element.getClassName();
    	
    	boolean status = false;
    	// These are substring tests, so any class name containing the text is hidden, not only
    	// exact package members.
    	if (className.indexOf("org.apache.log4j") >= 0) {
    		status = true;
    	}
    	else if (className.indexOf("Logging$StackTrace") >= 0) {
    		status = true;
    	}
    	else if (className.indexOf(TraceLoggingClass) >= 0) {
    		status = true;
    	}
    	return status;
	}

	/**
	 * log an error-data object to a file.
	 * if 'applyTimestamp' is set, a timestamp is added to the file name.
	 */	
	public static void logErrorData(final String name, final byte[] data, final String format, boolean applyTimestamp) {
		// Requests without data are dropped with an error log, and no file is written.
		if (CollectionUtils.isNullArray(data)) {
			log.error("Abandoning log request for " + name + " because the error data is null ");
			return;
		}

		String fileName = FileUtils.expandConfigFile(Logging.LOG_DIRECTORY_DATA, name, format);
		// The timestamp is applied to the fully expanded file name.
		if (applyTimestamp) {
			fileName = FileUtils.applyTimestamp(fileName );
		}
		// Write failures are logged and never reach the caller.
		try {
			log.error("Logging error-data for " + name + " to " + fileName);
			FileUtils.byteArrayToFile(data, fileName);
		} catch (final Exception e) {
			log.error("Critical logging failure", e);

		}
	}

	public static void logErrorData(final String name, final byte[] data, boolean applyTimestamp) {
		logErrorData(name, data, "dat", applyTimestamp);
	}
	
	
	public static void logErrorObject(final String name, final Object object, boolean applyTimestamp) {
		  // Objects are grouped in a sub-folder named after their short class name below the
		  // objects directory.
		  String entityName = Commons.classShortName(object);
		  String baseDirectory = FileUtils.expandConfigPath(Logging.LOG_DIRECTORY_OBJECTS, entityName);
		    String fileName = FileUtils.expandFileName(baseDirectory,name, "dat");
			if (applyTimestamp) {
				fileName = FileUtils.applyTimestamp(fileName );
			}

		try {
			// The directory is ensured first, because objectToFile writes straight to fileName.
			FileUtils.checkPathExists(baseDirectory);
			log.info("Logging error-object to " + fileName);
			FileUtils.objectToFile(object, fileName);
		} catch (Exception e) {
			log.error("Critical logging failure",e);
		}		
	}


	public static void logTraceText(String entityClass, final String name, final String content, String extension) {
		
		// The file goes below the data directory in a sub-folder named by entityClass. Its
		// extension is chosen by the caller.
		String tgtDir = FileUtils.expandConfigPath(Logging.LOG_DIRECTORY_DATA, entityClass);
		String fileName = FileUtils.expandFileName(tgtDir, name, extension);

		try {
			
			log.info("Logging " + name + " to " + fileName);
			FileUtils.checkPathExists(tgtDir);
			FileUtils.stringToFile(content, fileName);
		} catch (final Exception e) {

			log.error("Failure to log object data for " + name, e);
			// On failure the content is still written to the log at debug level.
			log.debug("\n" + content);
		}
	}
	/**
	 * Log an encoding to a data file below the export path of the entity class
	 * 
	 * @param entityClass
	 *            - entity name used as the sub-folder
	 * @param name
	 *            - base name of the file
	 * @param data
	 *            - encoded data
	 */

	public static void logTraceEncoding(String entityClass, final String name, final byte[] data) {
		// Unlike logErrorData, no timestamp is added, so a repeated name overwrites the earlier
		// file.
		String tgtDir = getLogExportPath(entityClass);
		String fileName = FileUtils.expandFileName(tgtDir, name, "dat");

		try {
			FileUtils.checkPathExists(tgtDir);
			FileUtils.byteArrayToFile(data, fileName);
		} catch (final Exception e) {
			log.error("Failure to log object data for " + name, e);
		}
	}

	/**
	 * Trace an object that has been marshalled to it's serialized form.
	 */

	public static void logTraceObject(final String entityClass, final String name, final Object object) {
		String tgtDir = getLogExportPath(entityClass);
		String fileName = FileUtils.expandFileName(tgtDir, name, "dat");
		try {
			FileUtils.checkPathExists(tgtDir);
			FileUtils.objectToFile(object, fileName);

		} catch (final Exception e) {
			log.error("Failure to log object data for " + name, e);
		}
	}

	/**
	 * generate a CSV file name reference based on an entity (class name) and the
	 * requested name of the object (such as the credential-index). The "timestamp"
	 * argument is added to the filename to allow for periodic state output
	 */

	public static String getCSVReportFile(Object object, String name, boolean applyTimeStamp) {
		return getLogExportFile(object, name, "csv", applyTimeStamp);
	}

	static String getEntityName(Object object) {
		// A String argument is taken as the entity name itself, not as its class name.
		return object instanceof String? object.toString() : Commons.classShortName(object);
		
	}
	
	/**
	 * Get a custom export file given the entity, reason, extension and optional time stamp
	 */
	public static String getLogExportFile(Object object, String name, String extension, boolean applyTimeStamp) {
		// The timestamp is applied after the full export path has been built.
		String reportFile = getLogExportFile(getEntityName(object), name, extension);
		if (applyTimeStamp) {
			reportFile = FileUtils.applyTimestamp(reportFile);
		}
		return reportFile;
	}

	//////////////////////////////////////////////////////////////
	// Filesystem paths and files for log exports.
	// The export path of an entity is its short class name below
	// the data log directory.
	//////////////////////////////////////////////////////////////
	public  static String getLogExportPath(Class<?> clazz) {
			return getLogExportPath(Commons.classShortName(clazz.getName()));
	}

	public  static String getLogExportPath(Object object) {
		// Uses the runtime class of the object.
		return  getLogExportPath(object.getClass());
	}

	public  static String getLogExportPath(String entityClass) {
		return FileUtils.expandConfigPath(Logging.LOG_DIRECTORY_DATA, entityClass);
	}

	public static String getLogExportFile(String entityClass, String baseName, String extension) {
		String folder = Logging.getLogExportPath(entityClass);
		return FileUtils.expandConfigFile(folder,baseName, extension);
	}
	
	/**
	 * Give a standard printed description of a progress indicator
	 */
	public static String printProgress(String text, int sofar, int total) {		
		// The total comes before the count so far. For example, printProgress("load", 3, 10) gives
		// "load::10:3".
		return text + "::" + total + ":" + sofar;
	}

}
