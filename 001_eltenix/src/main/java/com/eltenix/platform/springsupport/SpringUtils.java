package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.Logging;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Static registry of named bean factories. The default factory is built on first use. A name that
 * is already mapped keeps its factory until setMultiFileFactory replaces it.
 */
public class SpringUtils {
	static Logger logger = LoggerFactory.getLogger(SpringUtils.class);
	/**
	 * Internal. Spring factories under management
	 */
	private static Map<String, BeanFactory> factoryMap = new HashMap<String, BeanFactory>();
	/**
	 * Internal. Default factory name
	 */
	private static String DefaultSpringFactory = "SpringFactory";
	
	private static String FactoryProperty = "com.eltenix.springFactory";

	/**
	 * Identify the Spring 'profile' as either localXX or dist
	 */
	private static String SpringLocalProperties = "com.eltenix.spring.localProperties";

	private static final String SpringContextProperty = "dbMode";
	private static final String DefaultSystemContext = "standard";
	/** 
	 * The pattern for identifying spring context files
	 */
	private static String DefaultFilePattern = "/**/*-context.xml";

	/**
	 * Only the no-argument init sets this flag. It is set after init(DefaultFilePattern) returns,
	 * so if that call throws, the next call tries again.
	 */
	private static boolean flgInit=false;
	/**
	 * Default initialization of the {@link SpringUtils} module.
	 * Consumes all files on the classpath matching the default Spring factory context xml file pattern 
	 * {@value DefaultFilePattern}.  
	 */
	public static void init(){
		if(!flgInit){
			init(DefaultFilePattern);
			flgInit=true;
		}
	}

	/**
	 * Specialized initializer for {@link SpringUtils} using the supplied search pattern for locating the Spring
	 * factory context files.
	 * @see #setMultiFileFactory
	 * @param pattern a search pattern for the Spring context file(s)
	 */
	public static void init(String pattern){
		// Replaces whatever factory is already mapped under the default name, so each call
		// rebuilds the default factory from the pattern.
		setMultiFileFactory(DefaultSpringFactory,pattern);
	}

	/**
	 * Creates a specialized factory from the supplied xml search pattern
	 * The factory is pushed into the factory map using the supplied name.
	 * @param factoryName name to use for the factory
	 * @param fileName the xml context file to use for the factory creation
	 */
	public static void createSpringFactory(String factoryName,String fileName) {
		// setXMLFactory does nothing when factoryName is already mapped, so a second call with the
		// same name keeps the first factory.
		String pattern=null;
		String xmlFile=FileUtils.expandExtension(fileName,"xml");
		pattern=mkSearchPattern(xmlFile);
		
		// Now can create a new context factory on the pattern
		setXMLFactory(factoryName,"/**/"+pattern);
	}

	private static String mkSearchPattern(String fileName) {
		return "/**/"+fileName;
	}

	/**
	 * Retrieve the spring factory name supplied as a JVM command line parameter
	 * 
	 * @return {@link String} factory name, or null if not set
	 */
	public static String getCommandLineFactory() {
		// Returns null when the property was not given on the command line.
		return System.getProperties().getProperty(FactoryProperty);
	}

	/**
	 * Fort the identification of localization or distributional Spring profile
	 * Assigned if not set via command line parameters
	 * @return {@link String} localization setting
	 */
	public static String getLocalizationProperties() {
		return customizeLocalizationProperties("local");
	}

	public static void assignLocalizationProperties(String localValue) {
		System.getProperties().setProperty(SpringLocalProperties,localValue);
	}

	/**
	 * The first caller's default wins. It is written back into the system properties, so later
	 * callers with other defaults get that same value.
	 */
	public static String customizeLocalizationProperties(String defaultValue) {
		String value = System.getProperties().getProperty(SpringLocalProperties);
		if(value==null){
			assignLocalizationProperties(defaultValue);
			value=defaultValue;
		}
		return value;
	}

	/**
	 * Customizes the context file for use by the Spring framework.
	 * @param defaultValue if no command line property set for <tt>dbMode</tt> argument
	 * @return the property value to use
	 */
	public static String customizeContextFile(String defaultValue){
		// A non-null defaultValue always overwrites dbMode, even one set on the command line. With
		// a null default, an existing value is kept, or "standard" is set when there is none.
		String context =null;
		String current=System.getProperty(SpringContextProperty);
		if(defaultValue!=null)
			context=defaultValue;
		else if(current==null){
			context=DefaultSystemContext;
			System.setProperty(SpringContextProperty,context);
		}
		if(context!=null)
			System.setProperty(SpringContextProperty,context);

		// Reads the property back, so the result reflects what is now in the system properties.
		current=System.getProperty(SpringContextProperty);
		return current;
	}

	/**
	 * Builds the default factory lazily on first request.
	 */
	public static BeanFactory getXMLFactory() {
		if(!hasFactory(DefaultSpringFactory))
			init();
		return getXMLFactory(DefaultSpringFactory);
	}

	/**
	 * Tests the existence a factory under this alias name
	 * @param name the nickname assigned to the factory
	 * @return boolean true if alias exists, otherwise false
	 */
	public static boolean hasFactory(String name) {
		// A name mapped to null counts as absent.
		return factoryMap.get(name)!=null;
	}

	public static BeanFactory setXMLFactory(String name) {
		return setXMLFactory(name, name);
	}
	public static BeanFactory setXMLFactory(String name, String fileName) {
		BeanFactory factory = factoryMap.get(name);
		if (factory == null) {
			String cfgFile = getSpringConfigFile(fileName);
			// Any dot in the name counts as an extension. For example, "beans" loads "beans.xml",
			// while "beans.prod" is used as given.
			factory = new ClassPathXmlApplicationContext(cfgFile);
			// The factory is mapped before post-processing. A processor that looks the factory up
			// by this name then finds it instead of building a second one.
			factoryMap.put(name, factory);
			postProcess((ClassPathXmlApplicationContext) factory);
		}
		return factory;
	}

	/**
	 * A failing processor is logged and does not stop the remaining ones.
	 */
	public static void postProcess(ListableBeanFactory beanFactory){
		beanFactory.getBeansOfType(SpringFactoryPostProcessor.class)
		.entrySet().forEach(entry->{
			String beanName = entry.getKey();
			SpringFactoryPostProcessor processor = entry.getValue();
			try {
				processor.onLoadComplete(beanFactory);
			} catch (Exception e) {
				String errorStack = Logging.format(e);
				logger.error("Failure on processing "+beanName+" of type "+processor.getClass(), e.getLocalizedMessage());
				logger.error(errorStack);
			}
			
		});
	}
	/**
	 * Isolate the factory to a specific bean factory for federated management of named beans
	 * @param name name of the factory
	 * @return {@link ListableBeanFactory}
	 */
	public static ListableBeanFactory getXMLFactory(String name) {
		// Every factory this class creates is an application context, so the cast to
		// ListableBeanFactory holds for them.
		ListableBeanFactory factory = (ListableBeanFactory) factoryMap.get(name);
		if (factory == null) {
			factory = (ListableBeanFactory) setXMLFactory(name);
		}
		return factory;
	}

	public static void setMultiFileFactory(String factoryName, String pattern){
		ApplicationContext factory = getMultiFileFactory(pattern);
		factoryMap.put(factoryName,factory);
	}

	public static ApplicationContext getMultiFileFactory(String pattern){
		ApplicationContext context = new ClassPathXmlApplicationContext(pattern);
		return context;
	}

	/**
	 * Changes the key used by init and getXMLFactory(). Call it before first use, because a
	 * factory already built stays under the old name.
	 */
	public static void setDefaultFactory(String name) {
		DefaultSpringFactory = name;
	}

	/**
	 * Support extended file names and file patterns for federated spring factory initialization.
	 * @param name file name, possibly pattern, of context files
	 * @return the name with an ".xml" extension appended when it has none
	 */
	private static String getSpringConfigFile(String name) {
		String cfgFile;
		if (name.indexOf(".") < 0) {
			cfgFile = name + ".xml";
		} else {
			cfgFile = name;
		}
		return cfgFile;
	}

	@Deprecated
	public static Object newInstance(String name) {
		return getBean(name);
	}

	@Deprecated
	public static Object newInstance(String factoryName, String beanName) {
		return getBean(factoryName, beanName);
	}

	/**
	 * Useful for specific searches of the specified factory for a unique bean.
	 * 
	 * @param beanFactory fully initialized factory
	 * @param clazz bean class to find
	 * @return instance of clazz or null if not found.
	 */
	public static <T> T getBeanByType(ListableBeanFactory beanFactory,
			Class<T> clazz) {
		T bean = null;
		String[] beanNames = beanFactory.getBeanNamesForType(clazz);
		// Returns null when no bean or more than one bean matches. For example, two beans of clazz
		// give null, not the first one.
		if (beanNames.length == 1) {
			bean = (T) beanFactory.getBean(beanNames[0]);
		}
		return bean;
	}

	public static Object getBean(String name) {
		return getXMLFactory().getBean(name);
	}

	public static Object getBean(String factoryName, String beanName) {
		return getXMLFactory(factoryName).getBean(beanName);
	}

}
