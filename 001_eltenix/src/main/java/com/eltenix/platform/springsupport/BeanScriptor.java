package com.eltenix.platform.springsupport;

import com.eltenix.platform.process.ManagedComponentSet;
import com.eltenix.platform.utils.ArrayIterator;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.FormatUtils;
import com.eltenix.platform.utils.Logging;
import com.eltenix.platform.utils.ObjectParser;
import com.eltenix.platform.utils.ReflectUtils;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.core.io.Resource;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/*
 * Instance class to manage the processing of bean startup scripts. Maintains a global BeanScriptor instance context which can be accessed by 
 * the beans themselves. This allows the beans to be scripted (via the bean autoscripting interface)
 * 
 * 
 * As well as starting up scripted beans, the autostarter can also be used for OAM purpose and to run test/debug scripts
 * 
 */
@ManagedResource (objectName="ABIS:type=System,name=beanScriptor", description="Bean Script processor")
public class BeanScriptor implements BeanFactoryAware 
{

	// Logger instance
	static Logger logger = LoggerFactory.getLogger (BeanScriptor.class) ;

	// Bean factory instance to support bean script processing
	BeanFactory beanFactory ;

	// Spring (file based) location for autoscripting commands for debugging and trouble shooting
	// via the bean lifecycle interface
	String beanScriptResource = DefaultScriptResource ;

	// Scanner task; used to allow the script to be re-executed dynamically
	BeanScriptorScanner scannerTask ;

	// Scanner thread (if used)
	BeanScriptScannerThread scannerThread ;

	// Last time the script was processed (in order to detect changes)
	long lastScriptTime = 0 ;

	// Cached value of the script resource file (if it is used for re-execution detection), null if resource is not a file
	File fileResource = null ;

	// The scan interval in milliseconds, zero or negative if scanning is to be disabled
	long scanInterval = 0 ;

	// User configurable setting to say asynchronous execution is allowed
	boolean asynchronous ;

	// Default enables for auto startup scripting
	static String DefaultScriptResource = "autoStart.bs" ;
	static String DefaultScriptResourcePath = "/etc/genkey/multimodal/config/beanScripts" ;
	public static final String EXT_BS="bs" ;


	//Characters up to the first working character which determine the context in which the
	//command is executed
	static String qualifierChars="?!@&%";
	
	//Base path for execution of the script command; may be updated
	// automatically to use the same folder as the script in use if not overridden
	// by the normal configuration 
	String scriptBasePath = "./";
	
	// The path within which the script resources search for scripts is done
	// External to the script base path = where the primary script is located	
	String scriptResourcePath = DefaultScriptResourcePath;

	/*
	 * Defines valid command types
	 */
	public enum CommandType
	{
		// Not yet determined (or impossible to determine)
		Undefined,

		// Set property Action; option1.fileLevel=info
		PropertySetting,
		
		// Action only; e.g start						
		// startService1
		Action,
		
		// Method call ; e.g logTestMessage("Hello")			
		Method,

		// Query a property value, for OAM - display only - preceded by ? in script
		// ?verbose0.logLevel
		PropertyQuery,

		// Execute the action ; preceded by ! in a script
		// !startUp
		ActionQuery,

		//Execute a named script bean or script file, preceded by @
		//@useFileConfig
		ScriptQuery,

		//Execute a set of commands in a file , preceded by &
		//&useFileConfig
		FileScriptQuery,

		// Execute a print command; preceded by  %
		// 
		FormatCommand;


		/**
		 * True only for ! commands; plain Action commands still count as methods through their
		 * method name.
		 */
		public boolean isActionCommand()
		{
			return this.equals (ActionQuery);
		}
		/**
		 * ! commands count as scripts along with @ and &.
		 */
		public boolean isScript ()
		{
			return Commons.isOneOf (this, ScriptQuery, ActionQuery, FileScriptQuery);
		}
	}

	private BeanScriptor ()
	{

	}

	// The constructor is private, so this eager instance is the only BeanScriptor; nested @ and &
	// commands reach it through getInstance().
	static BeanScriptor instance = new BeanScriptor ();

	public static BeanScriptor getInstance()
	{
		return instance ;
	}





	@ManagedAttribute
	public long getScanInterval() {
		return scanInterval;
	}

	@ManagedAttribute
	public void setScanInterval(long scanInterval) {
		this.scanInterval = scanInterval;
	}

	@ManagedAttribute
	public String getScriptResourcePath() {
		return scriptResourcePath;
	}

	@ManagedAttribute
	public void setScriptResourcePath(String scriptResourcePath) {
		this.scriptResourcePath = scriptResourcePath;
	}

	public BeanFactory getBeanFactory() {
		return beanFactory;
	}


	// Returns null for an unknown name instead of throwing, so callers can fall back or skip.
	public Object getBean (String beanName)
	{
		Object result = null ;

		if (getBeanFactory().containsBean(beanName))
		{
			result = getBeanFactory().getBean(beanName) ;
		}
		return result ;

	}

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@ManagedAttribute
	public String getBeanScriptResource() {
		return beanScriptResource;
	}

	@ManagedAttribute
	public void setBeanScriptResource(String beanScriptResource) {
		this.beanScriptResource = beanScriptResource;
	}

	// Returns true if the script has changed since the last time it was run 
	// If there are any exceptions (ie Spring missing resources) then this is the same : a no-op
	public boolean checkScriptChanged()
	{
		long lastScript = lastScriptTime ();
		long lastMod =  lastModified() ;

		// A missing script gives 0, which is never newer than the recorded time, so it never
		// reports a change.
		return lastMod > lastScript ;
	}

	public void touch ()
	{
		// Records the script's modification time, not the clock time, so only a later edit reports
		// a change.
		this.lastScriptTime = lastModified() ;
	}

	public long lastScriptTime ()
	{
		return lastScriptTime ;
	}

	@ManagedAttribute
	public String getLastModifiedTime ()
	{
		return new Date (lastModified()).toString() ;
	}

	// Looks for a file first, then a path resource; returns 0 if neither exists or the resource
	// cannot be read.
	public long lastModified ()
	{
		long result ;
		String filename = getBeanScriptResource() ;
		// This lookup also moves scriptBasePath to the found file's folder.
		String resourceFileName = getScriptResourceFile(filename) ;
		if (resourceFileName != null)
		{
			File fileResource = new File (resourceFileName) ;
			result = fileResource.lastModified() ;

		}
		else
		if (ResourceUtils.existsPathResource(filename))
		{
			Resource resource;
			try {
				resource = ResourceUtils.findResource(filename);
				result = resource.lastModified();
			} catch (Exception e) {

				result = 0 ;
			}
		}
		else
		{
			result = 0 ;
		}

		return result ;

	}

	/*
	 * Find a resource path for a script in path local to a primary script
	 * Checks the primary script base path and then the general script path
	 * 
	 */
	String getScriptResourceFile (String scriptName)
	{
		// Candidates are tried in order and the first existing file wins, so a plain name that
		// exists as given shadows the base and resource paths.
		String result = null;

		//Options are scriptName, scriptBasePath/scriptName, scriptResourcePath/scriptName
		List<String>options = getResourceFileOptions(scriptName);

		for (String fileName : options)
		{
			if (FileUtils.existsFile (fileName))
			{
				result = fileName;
				// Set the base path so that the script can reference script files locally
				this.scriptBasePath = FileUtils.dirName(fileName);
				break;

			}
		}

		return result ;
	}

	List<String>getResourceFileOptions (String scriptName) {
		List<String> result = CollectionUtils.newList();
		result.add(scriptName);
		// Each path option is added only when its folder exists.
		if (FileUtils.isDirectory(scriptBasePath))
		{
			String option1 = FileUtils.expandConfigFile(scriptBasePath, scriptName, EXT_BS);
			result.add(option1);
		}


		if (FileUtils.isDirectory(getScriptResourcePath()))
		{
			String option2 = FileUtils.expandConfigFile(getScriptResourcePath(), scriptName, EXT_BS);
			result.add(option2);		
		}
		return result;
	}

	public String getBeanScript() {
		return getBeanScript(getBeanScriptResource());
	}

	public String getBeanScript(String resourceName) {
		// Returns null when neither a file nor a resource is found, and also when reading fails;
		// the failure is logged.
		String result = null ;
		try
		{
			String fileResourceName = getScriptResourceFile(resourceName) ;
			if (fileResourceName != null)
			{
				result = FileUtils.stringFromFile(fileResourceName);
			}
			else
			if (ResourceUtils.existsPathResource(resourceName))
			{
				result = ResourceUtils.getResourceAsText(resourceName) ;

			}
			return result ;  
		} 
		catch (Exception re)
		{
			logger.error("Failure to access resource script", re);
			return result ;
		}
	}



	public boolean isAsynchronous() {
		return asynchronous;
	}

	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}


	/*
	 * External interface to startup either:
	 * Immediate script execution
	 * Scanner thread based re-execution on script change
	 * 
	 */
	public void process ()
	{
		// With scanning on, nothing runs here; the first scan runs the script because
		// lastScriptTime starts at 0, so any script with a modification time counts as changed.
		if (getScanInterval() > 0)
		{
			initializeScannerThreads() ;
		}
		else
		{
			processScript();
		}
	}

	/*
	 * Starts the scanner thread which re-executes the script when it changes
	 */
	private void initializeScannerThreads ()
	{
		scannerThread = new BeanScriptScannerThread(this, getScanInterval()) ;
		Thread thread = new Thread (scannerThread) ;
		thread.start();



		/*
		 * We need to shutdown the script thread at server shutdown
		 */
		Runnable r = new Runnable ()
		{
			@Override
			public void run()
			{
				// Only raises the stop flag; the hook does not wait for the scanner to finish.
				scannerThread.stopped=true; 
			}

		};

		Runtime.getRuntime().addShutdownHook(new Thread(r));

	}

	/*
	 * Performs initial start bean startup
	 * 
	 */
	public void processScript ()  
	{
		String script = getBeanScript() ;
		if (script == null)
		{

			logger.info("Skipping auto beanscript because no script is present for " + beanScriptResource);
		}
		else
		{
			processScript (script) ;
		}

	}

	/*
	 * processes the provided script (string) based command list
	 */
	void processScript (String script)
	{
		// One command per line with blank lines skipped; an execution failure in one command is
		// logged and the next line still runs.
		ObjectParser parser = new ObjectParser() ;
		parser.initialiseFromString(script);
		parser.setSkipBlankLines(true);




		while (!parser.eof ())
		{
			String command = parser.readNextLine() ;
			logger.info("Executing bean command " + command);

			// With asynchronous set, method-style commands start their own threads, so later lines
			// can run before earlier ones finish.
			processCommand (command, isAsynchronous()) ;
		}
	}

	/*
	 * Called by the scanner to 
	 * recheck the script and reprocess if it has changed
	 */
	public void scanProcessScript ()
	{
		if (checkScriptChanged())
		{
			logger.info("Executing modified bean script") ;
			// Recorded before running, so a script that throws is not rerun until the file is
			// edited again.
			touch() ;
			try
			{
				processScript() ;
			}
			catch (Exception e)
			{
				logger.error("Processing error", e);
			}
		}
	}


	
	private void processCommand(String command, boolean async)
	{
		ScriptCommand scriptCommand = new ScriptCommand (command) ;
		scriptCommand.execute (async) ;

	}

	/*
	 * Represents a single command for execution as part of a dynamically executed script
	 * 
	 */
	public class ScriptCommand
	{

		CommandType commandType = CommandType.Undefined ;
		String beanName ;
		String propertyName ;
		String propertyValue ;
		String methodName ;
		
		//The script name value is for use only in looking up named bean scripts
		String scriptName;
		boolean valid = true ;

		String [] args = null ;
		Object bean ;



		/**
		 * Raw command text; toString returns it for log messages.
		 */
		String script = null ;

		public ScriptCommand (String command)
		{
			parseCommand(command) ;
		}

		public boolean isValid() {
			return valid;
		}

		public void setValid(boolean valid) {
			this.valid = valid;
		}

		public Object getBean() {
			// Looked up lazily and kept; commands with a null beanName (@, &, %) never touch the
			// bean factory.
			if ((bean == null )  && beanName != null)
			{
				accessBean() ;
			}
			return bean;
		}

		Object accessBean ()
		{
			// Unlike BeanScriptor.getBean there is no containsBean check, so an unknown name
			// throws from the factory.
			bean = getBeanFactory().getBean(beanName) ;
			return bean ;
		}


		/*
		 * Runs the command on a separate thread
		 * 
		 */
		public void executeAsync ()
		{
			logger.info("Running command async for " + this) ;
			Runnable r = new Runnable()
			{
				public void run()
				{
					executeSync() ;
				}
			};
			Thread t = new Thread (r) ;
			t.start();
		}


		/*
		 * External interface : execute the commands in either sync or async mode, as specified
		 * Only method calls are run asynchronously
		 * 
		 */
		public void execute (boolean asynchronous)
		{
			logger.info("Executing command with async=" + asynchronous) ;
			// Everything that sets methodName (Action, Method, !, %) can run asynchronously;
			// property commands and @ or & scripts always run on the caller's thread.
			if (!isMethod ())
			{
				executeSync () ;
			}
			else
			if (asynchronous && isMethod ())
			{
				executeAsync () ;
			}
			else
			{
				executeSync () ;
			}

		}


		/*
		 * True if the command represents a script to be run
		 */
		public boolean isScript()
		{
			return commandType.isScript() ;
		}
		public boolean isMethod()
		{
			return (!StringUtils.isNullString(methodName)) || commandType.isActionCommand();
		}

		public void executeSync ()
		{
			// Use standard logging for all internal tracking of messages
			try
			{
				execute2 () ;
			}
			catch (Exception e)
			{
				// Logged without the exception itself; execute2 logs stack traces only for
				// failures inside its switch.
				logger.error("Failure on execute of command " + this) ;
			}

		}

		public void execute2 ()
		{ 

			/*
			 * method will stop immediately if the command is invalid
			 * and return
			 * 
			 */
			if (!isValid ())
			{
				logger.warn("Cannot execute invalid command") ;
				return ;
			}
			else
			{
				logger.info("Executing command for " + this);
			}

			// A failed lookup here is outside the try below and is caught by executeSync instead.
			Object bean = getBean() ;


			try
			{
				switch (commandType)
				{
				case PropertySetting :
				{
					logger.info("Setting property " + propertyName  + " to " + propertyValue  + " for bean " + beanName) ;
					ReflectUtils.setStringProperty(bean, propertyName, propertyValue) ;
					break;
				}

				case Action :
				{
					logger.info("Invoking method " + methodName  + " on bean " + beanName) ;
					ReflectUtils.invokeMethod (bean, methodName);
					break;
				}

				case Method :
				{
					logger.info("Invoking parameterised method " + methodName  + " on bean " + beanName + " with args " + showArgs ()) ;
					ReflectUtils.invokeMethodScript (bean, methodName, args);
					break;
				}

				case PropertyQuery :
				{
					Object value = ReflectUtils.getProperty(bean, propertyName) ;
					displayOutput (beanName, propertyName, value);
					break;
				}

				case ActionQuery :
				{
					Object value = ReflectUtils.invokeMethod (bean, methodName);
					displayOutput (beanName,methodName, value);
					break;
				}

				case ScriptQuery :
				{
					//Find the bean with the specified name and use its value to execute the script
					getInstance().processNamedScript(scriptName);
					break;
				}

				
				case FileScriptQuery :
				{
					// Unlike @, this goes straight to the script paths and never looks for a bean.
					getInstance().processNamedScriptFile(scriptName);
					break;
				}
				
				// Support inline format command %<command> (<args>)
				case FormatCommand :
				{
					// The method is found by name on the shared CommandFormatter and given string
					// arguments.
					CommandFormatter stringFormatter = CommandFormatter.getInstance ();
					ReflectUtils.invokeMethodScript (stringFormatter, methodName, args);
					break;
				}

				default :
				{
					logger.error("Cannot execute unrecognized command type") ;
					break ;
				}
				}
			}
			catch (Exception e)
			{
				String stackTrace = Logging.format(e) ;
				logger.error("Failure on command exection ", e) ;
				logger.error(stackTrace) ;

			}
		}

		/*
		 * Produces a display string representation of the supplied arguments
		 */
		public String showArgs ()
		{

			ArrayIterator<String> args = new ArrayIterator<String>(this.args) ;

			return CollectionUtils.containerToString(args) ;
		}

		public void parseCommand (String command)
		{
			this.script = command ;

			commandType = getCommandType (command);
			if (commandType == CommandType.Undefined)
			{
				return ;
			}



			parseBeanExpression (command, commandType) ;

		}

		public void parseMethod (String command)
		{
			// Uses the first '(' and the first ')', and splits arguments on commas, so an argument
			// cannot contain a comma or ')'. Example: log(a,b) has brackets at 3 and 7, giving
			// methodName log, nChars 3, argPos 4 and argSpec "a,b".
			int bracketPos1 = command.indexOf('(') ;
			int bracketPos2 = command.indexOf(')') ;

			if ((bracketPos1 == -1) || (bracketPos2 == -1))
			{
				valid = false ;
				return ;
			}

			methodName = command.substring(0, bracketPos1) ;

			int nChars = bracketPos2 - bracketPos1  - 1;
			int argPos = bracketPos1 + 1 ;

			String argSpec = command.substring(argPos, argPos+nChars) ;

			List<String> argList = Commons.getTokens (argSpec, ",") ;
			args = Commons.stringListToArray(argList);
		}


		/*
		 * Parse the command specific to execution of a format command
		 * These commands do not relate to a specific context bean
		 */
		public void parseFormatCommand (String command)
		{
			// Trimmed and stripped here because the command still carries the % prefix when the
			// token has no dot.
			command=stripQualifiers(command);
			int bracketPos1 = command.indexOf('(') ;
			int bracketPos2 = command.indexOf(')') ;
			

			//This is the bean name for direct access
			beanName = null;
			
			//the command has no opening bracket
			//the name of the method is the entire string passed
			if ((bracketPos1 == -1) )
			{
				methodName = command.trim() ;
				this.args = new String [0];
				return ;
			}

			//the command has an opening bracket but no closing bracket after it
			if (bracketPos2 < bracketPos1)
			{
				valid = false ;
				return ;
			}

	
			methodName = command.substring(0, bracketPos1) ;

			int nChars = bracketPos2 - bracketPos1  - 1;
			int argPos = bracketPos1 + 1 ;

			String argSpec = command.substring(argPos, argPos+nChars) ;

			List<String> argList = Commons.getTokens (argSpec, ",") ;
			args = Commons.stringListToArray(argList);
		}
		public void parsePropertyName (String methodSetting)
		{
			// Splits at the first '=', so the value may itself contain '='; e.g. a=b=c sets a to
			// "b=c". Only reached for commands containing '='.
			int equalsPos =  methodSetting.indexOf("=") ;
			propertyName = methodSetting.substring (0, equalsPos).trim() ;
			propertyValue= methodSetting.substring (equalsPos+1).trim() ;
		}

		public void parsePropertyQuery (String methodSetting)
		{
			propertyName = methodSetting.trim();
		}
		public void parseActionQuery (String methodSetting)
		{
			methodName = methodSetting.trim();
		}


		public void parseCommand (String command, CommandType commandType)
		{
			parseBeanExpression (command, commandType) ;
		}

		/*
		 * Parse the command section defining the bean being accessed
		 * and the command applied to it
		 * 
		 * Script queries (with @ or & leader) take the script name from the whole token
		 */
		private void parseBeanExpression (String beanToken, CommandType type)
		{	
			// Get the bean name from the substring before the last '.' preceding any equals sign or argument list
			String startToken = Commons.getFirstToken (Commons.getFirstToken (beanToken, "="), "(") ;
			// pos is also used as an index into beanToken, which holds because startToken is taken
			// from its start. Example: svc.log.level=info gives bean svc.log and command
			// level=info; with no dot, pos is -1 and the whole token serves as both bean name and
			// command.
			int pos = startToken.lastIndexOf('.') ;
			if (pos >= 0)
					
			{
				beanName = stripQualifiers (beanToken.substring(0, pos));
				
			}
			else
			{
				beanName = stripQualifiers (beanToken.substring (0)) ;
			}

			String beanCommand = beanToken.substring(pos+1) ;
			// Reset before the type-specific parse, which may clear it again.
			setValid (true);

			switch (commandType)
			{
			case PropertySetting :
				parsePropertyName(beanCommand);
				break;

			case Action :
				methodName = beanCommand;
				break;

			case Method :
				parseMethod(beanCommand);
				break;

			case PropertyQuery :
				parsePropertyQuery(beanCommand);
				break;

			case ActionQuery :
				parseActionQuery(beanCommand);
				break;

			case ScriptQuery :
				// Taken from the whole token, so dots in a script name are kept; beanName is
				// cleared so execution does no bean lookup.
				scriptName = stripQualifiers (beanToken.trim());
				this.beanName = null;
				break;
			
			case FileScriptQuery :
				scriptName = stripQualifiers (beanToken.trim());
				this.beanName = null;
				break;
				
			case FormatCommand :
				parseFormatCommand(beanCommand);
				break;
				
			default :
				setValid(false) ;
				break;
			}
		}

		/*
		 * Determine the valid command type from the string representation
		 * Accounts for context specifier prefix
		 */
		public CommandType getCommandType (String command)
		{
			CommandType result = CommandType.Undefined ;

			if (isQualifiedCommand(command))
			{
				// Trimmed, so spaces before a qualifier are allowed.
				char firstChar = command.trim().charAt(0);
				switch (firstChar)
				{
				case '!' :
					result = CommandType.ActionQuery;
					break;

				case '&' :
					result = CommandType.FileScriptQuery;
					break;
					
				case '@' :
					result = CommandType.ScriptQuery;
					break;			
				case '?' :
					result = CommandType.PropertyQuery;
					break;
					
				case '%' :
					result = CommandType.FormatCommand;
					break;

				default :															
					break;
				}

			}
			else
			{

				// '=' is tested before '(', so s.x=f(1) is a property setting whose value is
				// "f(1)".
				if (command.indexOf("=") >= 0)
				{
					result = CommandType.PropertySetting;
				}
				else
				if (command.indexOf('(') >= 0)
				{
					result = CommandType.Method ;
				}
				else
				{
					// Any other unqualified line, including a bare name, is an action; e.g.
					// startUp invokes startUp on the bean named startUp.
					result = CommandType.Action ;
				}
			}

			return result ;
		} 


		public String toString ()
		{
			return script  ;

		}
	}

	public static void displayHeader (String headingText)
	{
		FormatUtils.printHeader (headingText);
		logger.info("HeaderRecord " + headingText) ;
	}
	/*
	 * Use this to display the name of an object
	 */
	public static void displayBanner (String headingText)
	{
		FormatUtils.printBanner (headingText);
		logger.info("ComponentSetRecord " + headingText) ;
	}

	public static void displayOutput (String text)
	{
		FormatUtils.println (text) ;
		logger.info(text) ;


	}
	public static void displayOutput (String beanName, String name, Object objectValue)
	{
		String value = StringUtils.asString(objectValue) ;

		String caption = beanName + "." + name ;

		// Values with line breaks are printed as a block under the caption instead of
		// caption=value.
		if (value.indexOf('\n') >= 0)
		{
			FormatUtils.printObject (caption, value);
			logger.info(caption + "\n" + value) ;
		}
		else
		{
		FormatUtils.printResult (caption, value);
		logger.info( caption + "=" + value) ;
		}

	}


	/*
	 * Runs a named script, which may be:
	 * A bean (single bean, list of beans or component set) whose managed attributes are displayed
	 * A script file found on the script paths
	 * 
	 */

	public void processNamedScript (String scriptName)
	{
		// A bean with this name takes precedence over a script file of the same name.
		Object bean = getBean (scriptName);
		
		if (bean != null)
		{
			processScriptBean(bean, scriptName);
		}
		else
		{
			//Look for a named script in the script paths (default or script local)
			this.processNamedScriptFile(scriptName);
		}
	}
	
	public void processScriptBean (Object bean, String beanName)
	{
		if (beanName == null)
		{
			beanName = Commons.classShortName(bean);
		}
		
		
		// Lists are tried before component sets; anything else is displayed as one bean.
		List<?> beanList = Commons.dynamicCast(bean, List.class);

		if (beanList != null)
		{
			processBeanList(beanList, beanName);
		}
		else
		{
			//Can be null 
			ManagedComponentSet componentSet = Commons.dynamicCast(bean, ManagedComponentSet.class);
			if (componentSet != null)
			{
				processBeanList (componentSet, beanName);
			}
			else
			{
				processSingleBean(bean, beanName);
				
			}
				
		}
	}
	private void processBeanList(Iterable<?> beanList, String scriptName) {
		displayBanner(scriptName);

		for (Object bean: beanList)
		{
			// Support references to named beans 
			// Allow execution to continue if some are present or not
			//
			if (bean instanceof String)
			{
				// String entries are bean names; missing ones are reported and skipped without
				// stopping the list.
				processNamedBean(((String) bean));
			}
			else
			{
				processSingleBean(bean, null);
			}
		}
	}
	public void processNamedBean (String beanName)
	{
		Object bean = getBean (beanName);
		if (bean != null)
		{
			processSingleBean(bean, beanName);
		}
		else
		{
			displayOutput("Skipping bean " + beanName + " which is not present");
		}
	}
	
	public void processSingleBean (Object bean, String beanName)
	{
		if (beanName== null)
		{
			beanName = Commons.classShortName(bean);
		}
		
		displayHeader(beanName);

		// Shows every property whose getter is annotated @ManagedAttribute; a failing getter is
		// logged and the rest still display.
		List<ReflectUtils.ObjectPropertySpec> propList = ReflectUtils.findAllAnnotatedProperties(bean.getClass(), ManagedAttribute.class);
		
		for (ReflectUtils.ObjectPropertySpec spec: propList)
		{
			try {
				String key = spec.getPropertyName();
				Object value = ReflectUtils.invokeMethod(bean, spec.getGetter());
				
				String formatValue = ReflectUtils.renderPropertyValue(value);
				BeanScriptor.displayOutput(beanName, key, formatValue);
			} catch (Exception e) {
				logger.error("Failed to display for " + spec);
				
			}
		}
		
	}
	
	public void processNamedScriptFile (String scriptName)
	{

		try {
			String resourceFile = getScriptResourceFile (scriptName);
			if (resourceFile != null)
			{
				String scriptCommands = FileUtils.stringFromFile(resourceFile);
				// Runs inline on the calling thread; scriptBasePath now points at this file's
				// folder, so names inside it can resolve against that folder.
				this.processScript(scriptCommands);
			}
			else
			{
				BeanScriptor.displayOutput ("No resource file found for named script " +  scriptName);

			}
		} catch (Exception e) {
			logger.error("Script process error", e);
		}

	}

	
	
	
	
	/*
	 * Strip the prefix character used to prefix class attributes or other commands in 
	 * configuration scripts
	 */
	public String stripQualifiers (String beanName)
	{
		// Removes one leading qualifier after trimming; e.g. " ?svc.level" becomes "svc.level".
		return isQualifiedCommand(beanName) ? beanName.trim().substring(1) : beanName.trim() ;

	}
	
	/*
	 * True if the command starts with one of the qualifier characters
	 */
	public boolean isQualifiedCommand (String beanName)
	{
		// Only the first non-blank character is checked against qualifierChars.
		return isQualifierChar(beanName.trim().charAt(0)) ;
	}
	
	boolean isQualifierChar (char ch)
	{
		return (qualifierChars.indexOf(ch) >= 0) ;
	}
}
