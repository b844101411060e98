/*
 * Base for REST services that carries per-service configuration, request statistics, transaction
 * logging and session storage. Statistics and their JMX attributes are delegated to a
 * ServiceRequestMonitor created on first use and named after the service. Request, response and
 * error payloads are marshalled to XML and written under a log root derived from the service name,
 * into requests, responses or errors folders, with optional timestamps in the file names. Session
 * data goes to the process-wide GlobalSessionCache under keys prefixed by the service name, so
 * services using the same key name keep separate entries.
 */
package com.eltenix.platform.rest;

import com.eltenix.abis.commons.SpringFactoryAccess;
import com.eltenix.platform.cache.SessionCacheMap;
import com.eltenix.platform.monitor.ServiceRequestMonitor;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jboss.resteasy.spi.ResteasyDeployment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.jmx.export.annotation.ManagedAttribute;

public abstract class AbstractRestEasyService implements BeanNameAware, RestEasyService {

	private static final String RESPONSE_FOLDER = "responses";
	private static final String REQUEST_FOLDER = "requests";
	private static final String ERROR_FOLDER = "errors";
	
	static Logger logger = LoggerFactory.getLogger(AbstractRestEasyService.class);
	
	/**
	 * Serves as the monitor name, part of the log root and the session key prefix; changing it
	 * later does not rename a monitor that already has a name.
	 */
	String serviceName = "unnamed_service";
	boolean selfRegister = false;
	boolean initiateServer = false;
	ResteasyDeployment deployment; 

	boolean clone = false;
	boolean singleton = true;
	
	boolean logRequests = false;
	boolean logResponses = false; 
	boolean logErrors = true;
	
	boolean applyTimeStamp = true;
	
	
	ServiceRequestMonitor serviceRequestMonitor; 
	String beanName; // from BeanNameAware -- but null if used from 'new';
	boolean useTimestampPrefix = true;
	
	@Deprecated // not implemented
	protected AbstractRestEasyService getFactoryInstance()
	{
		return null;
	}
	
	/**
	 * Defaults to a singleton that is not a clone.
	 */
	protected AbstractRestEasyService() {
		this(true, false);
	}
	
	/**
	 * The name is set after this() runs; because the monitor is created lazily, a monitor first
	 * requested afterwards still gets this name.
	 */
	protected AbstractRestEasyService(String serviceName)
	{
		this();
		setServiceName(serviceName);
	}
	
	protected AbstractRestEasyService(boolean singleton) {
		this(singleton, false);
	}
	
	/**
	 * Both flags are set before instantiateFromFactory, which reads isClone and runs only for
	 * clones.
	 */
	protected AbstractRestEasyService(boolean isSingleton, boolean isClone) {
		setClone(isClone);
		setSingleton(isSingleton);
		if (isClone()) {
			instantiateFromFactory();
		}
	}
	
	/**
	 * Copies Spring-managed objects from the prototype returned by getFactoryInstance; the base
	 * method returns null, so nothing is copied unless a subclass overrides it.
	 */
	protected void instantiateFromFactory()
	{
		if (isClone())
		{
			AbstractRestEasyService proto = getFactoryInstance();
			if (proto != null)
			{
				SpringRestUtils.copySpringObjects(proto, this);
			}
		}
	}
	
	public void initializeStatisticsMonitors()
	{
		logger.info("Initializing statistics monitors");
		getServiceRequestMonitor().initializeStatisticsMonitors();
	}


	@ManagedAttribute
	public String getBeanName() 
	{
		return beanName;
	}
	
	public void setBeanName(String beanName)
	{
		this.beanName = beanName;
	}


	@ManagedAttribute
	public void setActivityMonitorInterval(long value)
	{
		getServiceRequestMonitor().setActivityMonitorInterval(value);
	}
	
	@ManagedAttribute
	public long getActivityMonitorInterval()
	{
		return getServiceRequestMonitor().getActivityMonitorInterval();
	}
	
	@ManagedAttribute
	public void setMovingAverageSpec(String spec)
	{
		getServiceRequestMonitor().setMovingAverageSpec(spec);
	}
	
	@ManagedAttribute
	public String getMovingAverageSpec()
	{
		return getServiceRequestMonitor().getMovingAverageSpec();
	}

	@ManagedAttribute
	public void setActivityMonitorRange(int value)
	{
		getServiceRequestMonitor().setActivityMonitorRange(value);
	}
	
	@ManagedAttribute
	public int getActivityMonitorRange()
	{
		return getServiceRequestMonitor().getActivityMonitorRange();
	}
	
	public void notifyRequest()
	{
		getServiceRequestMonitor().notifyRequest();
	}

	public void notifyResponse()
	{
		getServiceRequestMonitor().notifyResponse();
	}


	public int getThroughput(long timespan)
	{
		return getServiceRequestMonitor().getThroughput(timespan);
	}
	
	public Map<Integer, Double> getAverageResponseTimes()
	{
		return getServiceRequestMonitor().getMovingAverages();
	}

	public double getAverageResponseTime(int nValues)
	{
		return getServiceRequestMonitor().getMovingAverage(nValues);
	}

	@ManagedAttribute
	public int getInflightCount()
	{
		return getServiceRequestMonitor().getInflightCount();
	}
	
	
	@ManagedAttribute
	public boolean isClone() {
		return clone;
	}
	
	/**
	 * Creates the monitor on first access using the current service name, and fills in the name of
	 * an injected monitor that has none. A monitor that already has a name keeps it, so one
	 * created as unnamed_service before setServiceName stays that way.
	 */
	public ServiceRequestMonitor getServiceRequestMonitor() {
		if (serviceRequestMonitor == null)
		{
			serviceRequestMonitor = new ServiceRequestMonitor(getServiceName());
		} else if (serviceRequestMonitor.getServiceName() == null) {
			serviceRequestMonitor.setServiceName(getServiceName());
		}
		return serviceRequestMonitor;
	}

	public void setServiceRequestMonitor(ServiceRequestMonitor serviceRequestMonitor) {
		this.serviceRequestMonitor = serviceRequestMonitor;
	}

	public void setClone(boolean clone) {
		this.clone = clone;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isSelfRegister() {
		return selfRegister;
	}

	public void setSelfRegister(boolean selfRegister) {
		this.selfRegister = selfRegister;
	}

	public boolean isInitiateServer() {
		return initiateServer;
	}

	public void setInitiateServer(boolean initiateServer) {
		this.initiateServer = initiateServer;
	}

	@Override
	@ManagedAttribute
	public boolean isSingleton() {
		return singleton;
	}

	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}
	
	/**
	 * Liveness text naming the service and the current time in Date.toString form.
	 */
	public String defaultTestMessage()
	{
		Date date = new Date();
		String baseString = getServiceName() + " is ALIVE at " + date.toString();
		return baseString;
	}
	
	/**
	 * Acts only when selfRegister is on and a deployment was already set or looked up, since the
	 * field is tested directly rather than through getDeployment; addUnique keeps the class from
	 * being listed twice.
	 */
	public void registerClass() {
		if (isSelfRegister() && (deployment != null)) {
			ResteasyDeployment deployment = getDeployment();
			CollectionUtils.addUnique(deployment.getActualResourceClasses(),
					this.getClass());
		}
	}

	/**
	 * Looks up the deployment through SpringFactoryAccess on the first call and caches it.
	 */
	public ResteasyDeployment getDeployment() {
		if (deployment == null) {
			deployment = SpringFactoryAccess
					.getComponent(ResteasyDeployment.class);
		}
		return deployment;
	}

	public void setDeployment(ResteasyDeployment deployment) {
		this.deployment = deployment;
	}

	@ManagedAttribute
	public boolean isLogRequests() {
		return logRequests;
	}

	@ManagedAttribute
	public void setLogRequests(boolean logRequests) {
		this.logRequests = logRequests;
	}

	@ManagedAttribute
	public boolean isLogResponses() {
		return logResponses;
	}

	@ManagedAttribute
	public void setLogResponses(boolean logResponses) {
		this.logResponses = logResponses;
	}

	@ManagedAttribute
	public boolean isLogErrors() {
		return logErrors;
	}

	@ManagedAttribute
	public void setLogErrors(boolean logErrors) {
		this.logErrors = logErrors;
	}

	@ManagedAttribute
	public boolean isUseTimestampPrefix() {
		return useTimestampPrefix;
	}

	@ManagedAttribute
	public void setUseTimestampPrefix(boolean useTimestampPrefix) {
		this.useTimestampPrefix = useTimestampPrefix;
	}

	public boolean isApplyTimeStamp() {
		return applyTimeStamp;
	}

	public void setApplyTimeStamp(boolean applyTimeStamp) {
		this.applyTimeStamp = applyTimeStamp;
	}
	


	protected void checkLogRequest(Object context, String requestId, Object request)	{
		String logContext = StringUtils.concat(context, requestId);
		checkLogRequest(logContext, request);
	}

	/**
	 * Marshalling and write failures are logged, not thrown, and nothing is marshalled while
	 * request logging is off.
	 */
	protected void checkLogRequest(String logContext, Object request) {
		if (!isLogRequests()) {
			return;
		}
		try {
			String xmlContent = JAXBMarshallUtils.marshallXML2(request);
			// Resolves to the String overload because xmlContent is statically a String, so the
			// text is written directly.
			checkLogRequest(logContext, xmlContent);
		} catch (Exception e) {
			logger.error("Failure logging request for {}", logContext, e);
		}
	}

	public void checkLogRequest(String context, String xmlContent) {
		if (isLogRequests()) {
			String logFile = getLogFile(REQUEST_FOLDER, context);
			logger.debug("Logging to file {}", logFile);
			logToFile(xmlContent, logFile);
		}
	}

	 public void checkLogXMLRequest(String requestId, Object request) {
		if (isLogRequests()) {
			String logFile = getLogFile(REQUEST_FOLDER, requestId);
			logger.info("Logging request {} to file {}", requestId, logFile);
			logXMLObject(request, logFile);
		}
	}

	public void checkLogResponse2(Object context, Object response, Object request, String id, boolean isError)	{
		String logContext = StringUtils.concat(context, id);
		checkLogResponse(response, request, logContext, isError);
	}


	public void checkLogResponse(Object response, Object request, String id, boolean isError) {
		logger.debug("Checking log responses");
		// On error the response is written whatever logResponses says, and the request too unless
		// logRequests is on; without an error only checkLogXMLResponse runs, which depends on
		// logResponses.
		if (isError) {
			logger.info("Logging for error");
			if (!isLogRequests()) {
				String requestFile = getLogFile(REQUEST_FOLDER, id);
				logXMLObject(request, requestFile);		
			}
			String responseFile = getLogFile(RESPONSE_FOLDER, id);
			logXMLObject(response, responseFile);		
		} else {
			checkLogXMLResponse(response, id);
		}
	}

	public void checkLogXMLResponse(Object response, String id) {
		logger.debug("Checking log response");
		if (isLogResponses()) {
			String logFile = getLogFile(RESPONSE_FOLDER, id);
			logger.info("Logging response to " + logFile);
			logXMLObject(response, logFile);
		}
	}
		
	private void logXMLObject(Object object, String logFile)
	{
		// A null request or response writes no file.
		if (object == null)
		{
			return;
		}
		
		try
		{
			logger.debug("Logging object of type {} to file {} ", Commons.classShortName(object), logFile);
			String xmlContent = JAXBMarshallUtils.marshallXML2(object);
			FileUtils.stringToFile(xmlContent, logFile);
		} catch (Exception e) {
			logger.error("Failure logging XML tp file " + logFile, e);
		}
	}
	
	private void logToFile(String xmlContent, String logFile)
	{
		try
		{
			FileUtils.stringToFile(xmlContent, logFile);
		} catch (Exception e)
		{
			logger.error("Failure logging XML tp file " + logFile, e);
		}
	}
	
	/**
	 * Static and shared by every service; each service expands its own log root from it using its
	 * service name.
	 */
	static String BaseLogPath = "logs/transactionLogs/REST";
	
	String getLogRootPath()
	{
		return FileUtils.expandConfigPath(BaseLogPath, getServiceName());
	}
	
	
	/**
	 * Joins the tokens into a base name, makes sure the category folder exists under the log root,
	 * adds an xml extension and, when applyTimeStamp is on, stamps the name, with
	 * useTimestampPrefix choosing the stamp form.
	 */
	String getLogFile(String category, Object... tokens)
	{
		String baseName = StringUtils.concat(tokens);
		String path = getLogPath(category);
		String fileName = FileUtils.expandConfigFile(path, baseName, "xml");
		if (isApplyTimeStamp())
		{
			fileName = FileUtils.applyTimestamp(fileName, useTimestampPrefix);
		}
		return fileName;		
	}
	
	String getResponseLogPath()
	{
		return getLogPath(RESPONSE_FOLDER);
	}

	String getRequestLogPath()
	{
		return getLogPath(REQUEST_FOLDER);
	}
	
	String getLogPath(String...tokens)
	{
		String rootPath = getLogRootPath();
		// Passing true creates missing folders, so each getLogFile call prepares its folder before
		// anything is written.
		return FileUtils.mkFilePath3(/*create: */true, rootPath, tokens);
	}

	/* Use Global Session Cache */
	public SessionCacheMap<String, Object> getSessionCache()
	{
		// Requires the global cache to have been set through GlobalSessionCache.setSessionCache;
		// before that this returns null.
		return GlobalSessionCache.getInstance().getSessionCache();
	}
	
	public void putSessionData(String key, Serializable value)
	{
		String serviceKey = asServiceKey(key);
		getSessionCache().put(serviceKey, value);
	}
	

	public Object getSessionData(String key)
	{
		return getSessionCache().get(asServiceKey(key));
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getSessionData(String key, Class<T> clazz)
	{
		 // clazz only fixes T; the cast is unchecked, so a stored value of another type fails with
		 // ClassCastException where the caller uses it.
		 return (T) getSessionCache().get(asServiceKey(key));
	}
	
	private String asServiceKey(String key)
	{
		// Joins the service name and the key with a dot, so two services storing the same key do
		// not overwrite each other.
		return StringUtils.concat2(".", getServiceName(), key);
	}
	
	protected void logXMLParseFailure(String name, String requestXml, boolean applyTimeStamp)
	{
		String logFile = getLogFile(ERROR_FOLDER, name);
		if (applyTimeStamp)
		{
			// Stamps on top of getLogFile, which already stamps when the applyTimeStamp field is
			// on, so with both true the name carries two timestamps.
			logFile = FileUtils.applyTimestamp(logFile);
		}
		try {
			FileUtils.stringToFile(requestXml, logFile);
		} catch (Exception e2) {
			logger.error("Failure persisting error failure to {}", logFile, e2);
			// Writes the XML to the error log so the payload is still recorded when the file
			// cannot be written.
			logger.error("\n {}", requestXml);
		}
	}
}
