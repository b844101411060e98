/*
 * Polls a folder tree on a timer to emulate a command queue. Each category is a subfolder of the
 * root and a request is a .req file in it. On each poll the relay reads the file, moves it to the
 * category's processed folder, passes its text to every listener registered for that category, and
 * writes their joined replies to the responses folder. The default category is always polled; any
 * other category is polled once a listener is registered for it. Construction expands the root,
 * creates the default request folder and registers the heartbeat and profiler listeners.
 */
package com.eltenix.platform.tools;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKTimerTask;
import com.eltenix.platform.utils.Logging;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a file based application simulating Queue based messaging between producers and multiple consumers via a file message queue. The relay implements a Timer based scheme to check for file based events, and dispatches
 * the events to registered listeners which may run on the JVM wherever the relay is running.
 * 
 *
 */
public class FileQueueRelay extends GKTimerTask {

	private static final String EXT_REQUEST = "req";
	private static final String EXT_RESPONSE = "response";
	private static final String PROCESS_PATH = "processed";
	/**
	 * Processed requests keep the request extension; only their folder changes.
	 */
	private static final String EXT_PROCESSED = "req";
	private static final String RESPONSE_PATH = "responses";

	private static final long DefaultInterval = 2000L;
	public static String AllCategories = "allCategories";
	public static String DefaultCategory = "commands";
	public static String DefaultQueuePath = "fileQueue";

	String rootPath = null;
	boolean autoStart = false;

	static Logger logger = LoggerFactory.getLogger(FileQueueRelay.class);

	public FileQueueRelay() {
		this(DefaultQueuePath);
	}

	/**
	 * The root must be set before checkPaths and the built-in listeners, since every folder is
	 * derived from it. listenerMap is usable here because field initializers run before this body
	 * despite being declared later.
	 */
	public FileQueueRelay(String rootPath) {
		setRootPath(rootPath);
		setInterval(DefaultInterval);
		checkPaths();
		installHeartBeat();
	}

	private void installHeartBeat() {
		FileQueueListener listener = new HeartbeatMonitor();
		// The heartbeat listener answers requests in the HeartBeat category folder, while the
		// profiler listener uses its own name as its category.
		addListener(HeartbeatMonitor.Category, listener);
		NamedFileQueueListener profilerListener = new ProfilerCommandListener();
		registerListener(profilerListener);
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
		if (autoStart)
			checkScheduled();
	}

	private void checkPaths() {
		checkPaths(DefaultCategory);
	}

	private void checkPaths(String category) {
		try {
			String requestPath = getRequestPath(category);
			FileUtils.checkPathExists(requestPath);
		} catch (Exception e) {
			handleException(e);
		}
	}

	private static void handleException(Exception e) {
		logger.error(e.toString());
	}

	/**
	 * Sets the root folder of the file queue, expanded against the configuration path
	 * 
	 * @param fileQueueDomain
	 *            queue folder name
	 */
	public void setRootPath(String fileQueueDomain) {
		String rootFilePath = FileUtils.expandConfigPath(fileQueueDomain);
		rootPath = rootFilePath;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void registerListener(NamedFileQueueListener listener) {
		addListener(listener.getName(), listener);
	}

	/**
	 * Registers a listener for the given message category
	 * 
	 * @param category
	 *            message category
	 * @param listener
	 *            listener to receive the commands
	 */
	public void addListener(String category, FileQueueListener listener) {
		logger.info("Registering listener " + getListenerName(listener) + " to message category " + category);
		// Resolving the request path also attempts to create the category folder, so it is in
		// place before the first poll.
		String requestPath = getRequestPath(category);
		logger.info("Listening for command events on " + requestPath);
		getListenerQueue(category).add(listener);
	}

	static String getListenerName(FileQueueListener listener) {
		if (listener instanceof NamedFileQueueListener) {
			return ((NamedFileQueueListener) listener).getName();
		}
		return Commons.classShortName(listener);
	}

	public void setActive(boolean value) {
		if (value) {
			schedule();
		} else {
			cancel();
		}
	}

	public boolean isActive() {
		return super.isRecurrentScheduled();
	}

	public void removeListener(String category, FileQueueListener listener) {
		getListenerQueue(category).remove(listener);
	}

	/**
	 * Synchronized so a category's list is created only once when registration and polling
	 * overlap; the list itself is returned to callers outside the lock.
	 */
	protected synchronized List<FileQueueListener> getListenerQueue(String category) {
		List<FileQueueListener> listeners = listenerMap.get(category);
		if (listeners == null) {
			listeners = CollectionUtils.newList(new FileQueueListener[0]);
			listenerMap.put(category, listeners);
		}
		return listeners;
	}

	protected void pollForNewFiles() {
		for (String category : getCategories()) {
			pollForEvents(category);
		}
	}

	private static void checkPathExists(String path) {
		try {
			FileUtils.checkPathExists(path);
		} catch (Exception e) {
			logger.error("Failed to create path " + path,e);
		}
	}

	private void pollForEvents(String category) {
		String filePath = getRequestPath(category);

		logger.debug("Polling for new request file events in " + filePath);
		// Each poll handles all request files currently present; a failure on one file is logged
		// and the loop moves on.
		String[] newFiles = FileUtils.getFilenames(filePath, EXT_REQUEST, true);
		for (String fileName : newFiles) {
			logger.info("Processing request file " + FileUtils.shortName(fileName));
			try {
				processCommandFile(category, fileName);
			} catch (Exception e) {
				String message = Logging.format(e);
				logger.error("Processing failure on " + fileName + ":\n" + message);
			}
		}
	}

	private void processCommandFile(String category, String fileName) {
		try {
			String newName = getProcessedFileName(category, fileName);
			// Read the contents then rename the file, then dispatch to any/all listeners
			String contents = FileUtils.stringFromFile(fileName);
			FileUtils.renameFile(fileName, newName);
			String response = processCommand(category, contents);
			// The original request path is used only for its base name; the reply lands in the
			// responses folder with a timestamp applied and the response extension.
			postCategoryResponse(category, fileName, response);

		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	/**
	 * Dispatch the command to all waiting listeners
	 * 
	 * @param category
	 *            command category
	 * @param commandString
	 *            fully qualified String - the command must be parsed by the listener
	 * @return {@link String} the joined listener responses
	 */

	private String processCommand(String category, String commandString) {
		List<String> responses = CollectionUtils.newList(new String[0]);
		for (FileQueueListener listener : getListenerQueue(category)) {
			logger.info("Dispatching command to " + getListenerName(listener) + "\n" + commandString);
			logger.info("Invoking delegate " + Commons.classFullName(listener));
			String response = listener.onNewCommand(category, commandString);
			logger.info("Delegate response is " + response);
			responses.add(response);
		}
		// One reply per listener, in registration order, joined with a line of asterisks as
		// separator.
		return CollectionUtils.containerToString(responses, "***********\n");
	}

	private void postCategoryResponse(String category, String fileName, String response) {
		try {
			logger.info("Saving command response to " + fileName);
			logger.info(response);
			fileName = FileUtils.applyTimestamp(fileName);
			String responseFile = FileUtils.expandConfigFile(getResponsePath(category), FileUtils.baseName(fileName),
					EXT_RESPONSE);
			FileUtils.stringToFile(response, responseFile);

		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	private String getProcessedFileName(String category, String fileName) {
		return FileUtils.expandConfigFile(getProcessedPath(category), FileUtils.baseName(fileName), EXT_PROCESSED);
	}

	private String getRequestPath(String category) {
		String path = FileUtils.expandConfigPath(rootPath, category);
		checkPathExists(path);
		return path;
	}

	private String getProcessedPath(String category) {
		// Processed and response folders are subfolders of the category's request folder.
		String path = FileUtils.mkFilePath(getRequestPath(category), PROCESS_PATH);
		checkPathExists(path);
		return path;
	}

	private String getResponsePath(String category) {
		String path = FileUtils.mkFilePath(getRequestPath(category), RESPONSE_PATH);
		checkPathExists(path);
		return path;
	}

	/**
	 * Returns the default category plus every category with registered listeners.
	 * 
	 * @return {@link Set} of category names
	 */
	private synchronized Set<String> getCategories() {
		// The default category is included even with no listener, so its request files are still
		// moved to processed.
		Set<String> categories = CollectionUtils.newSet();
		categories.add(DefaultCategory);
		for (String category : listenerMap.keySet()) {
			categories.add(category);
		}
		return categories;
	}

	@Override
	protected void runTask() {
		pollForNewFiles();
	}

	/**
	 * Maps category name to listeners; entries are read and created under the relay's lock in
	 * getListenerQueue and getCategories.
	 */
	Map<String, List<FileQueueListener>> listenerMap = CollectionUtils.newMap();

	public interface FileQueueListener {
		String onNewCommand(String category, String command);

	}

	public interface NamedFileQueueListener extends FileQueueListener {
		String getName();
	}

	public static abstract class AbstractFileQueueListener implements NamedFileQueueListener {
		private static final String COMMAND_DELIM = ":";
		private static final String PARAMETER_DELIM = ",";

		static Logger logger = LoggerFactory.getLogger(AbstractFileQueueListener.class);
		String name;

		FileQueueRelay relay = null;

		public AbstractFileQueueListener(String name) {
			setName(name);
		}

		/**
		 * Also registers this listener with the relay under its name, so the name must be set
		 * first, as the constructor does.
		 */
		public void setFileQueueRelay(FileQueueRelay relay) {
			this.relay = relay;
			relay.registerListener(this);
		}

		public FileQueueRelay getFileQueueRelay() {
			return relay;
		}

		@Override
		public String onNewCommand(String category, String command) {
			logger.info("Processing onNewCommand " + category + ":" + command);
			// The list only serves as a mutable holder; parseCommand clears it and fills it with
			// the parsed arguments.
			List<String> arguments = CollectionUtils.newList(new String[]{command});
			String functor = parseCommand(command, arguments);
			logger.info("Functor " + functor + ":" + CollectionUtils.containerToString(arguments));
			try {
				// Any exception becomes the formatted error text, which the relay then writes as
				// this listener's reply.
				return processCommand(functor, arguments);
			} catch (Exception exception) {
				logger.error("Exception on processing command " + command, exception);
				return Logging.format(exception);
			}
		}

		protected abstract String processCommand(String functor, List<String> arguments) throws Exception;

		/**
		 * Splits on the colon, then splits the second token on commas. For example, restart:web,db
		 * gives functor restart and arguments web and db; with no colon the argument list stays
		 * empty.
		 */
		private String parseCommand(String command, List<String> arguments) {
			arguments.clear();
			List<String> tokens = Commons.getTokens(command, COMMAND_DELIM);
			String functor = tokens.get(0);
			if (tokens.size() > 1) {
				String argString = tokens.get(1);
				List<String> parseArgs = Commons.getTokens(argString, PARAMETER_DELIM);
				arguments.addAll(parseArgs);
			}

			return functor;
		}

		@Override
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Writes a request file as a producer would; it is processed on the next poll while the relay
	 * is active.
	 */
	public void simulateCommand(String category, String command, String fileName) {
		try {
			String requestFile = FileUtils.expandConfigFile(getRequestPath(category), fileName, EXT_REQUEST);
			FileUtils.stringToFile(command, requestFile);
		} catch (Exception e) {
			logger.error(Logging.format(e));
		}
	}

}
