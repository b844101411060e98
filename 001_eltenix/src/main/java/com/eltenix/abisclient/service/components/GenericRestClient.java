package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.service.RestClientException;
import com.eltenix.abisclient.service.RestServiceUtils;
import com.eltenix.abisclient.service.RestServices;
import com.eltenix.abisclient.service.providers.RestEasyClientProvider;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.partner.biographic.BiographicIdentifier;
import com.eltenix.platform.rest.RemoteAccessService;
import com.eltenix.platform.rest.RestMarshalledResponse;
import com.eltenix.platform.rest.RestResponse;
import com.eltenix.platform.rest.RestResponseParameter;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.Logging;
import com.eltenix.platform.utils.StringUtils;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client base class that hides the details of the REST client library used for calling
 * remote services. It abstracts method calls and hides as much of the details underlying
 * those calls as possible, including failover between a primary and a failover host.
 * <p/>
 * Client classes for consuming REST interfaces should extend this base class.
 */
public class GenericRestClient implements RemoteAccessService
    {
	static Logger logger = LoggerFactory.getLogger(GenericRestClient.class);

	protected static final String PROTOCOL_HTTP = "http";
	protected static final String PROTOCOL_HTTPS = "https";
	/** We define our error codes to start at negative values to avoid conflict with http status codes */
	public static final int JAXB_REQUEST_PARSE_ERROR = -999;
	public static final int JAXB_RESPONSE_PARSE_ERROR = -998;
	public static final int REQUEST_SUBJECT_QUALIFIER_ERROR = -990;
	public static final int REQUEST_SUBJECT_NULL_ERROR = -989;
	
	public static final String CONTENT_XML = "application/xml";
	public static final String CONTENT_TEXT = "application/text";

	/**
	 * Shared by every client instance because the field is static. A value of zero or less makes
	 * checkFailover retry without a time limit.
	 */
	static long failoverTimeout = 5000l;
	String baseTargetUrl = null;
	private String failoverHostName;
	/**
	 * Null means no host has been chosen yet, and the next getCurrentHostName call resolves one,
	 * possibly by running the failover checks. This field and inFailoverTest are plain fields
	 * shared across threads, unlike the per-thread status below.
	 */
	private String currentHostName = null;
	String primaryHostName = "localhost";
	int port = 8080;
	String applicationName;
	String interfaceName = "rest";
	String methodName;
	String protocol = PROTOCOL_HTTP;
	static final String MethodTag = "method";
	protected static final String METHOD_TEST = "test";
	static final String METHOD_TEST_MODE = "testMode";
	/**
	 * Each thread builds its own Client lazily in getClient, and that client is kept for the life
	 * of the thread.
	 */
	ThreadLocal<Client> client = new ThreadLocal<Client>();
	WebTarget baseTarget = null;

	boolean useVersion2 = false;
	/**
	 * Status, message and cause are kept per thread, so isSuccess and the throw checks only see
	 * the last call made on the current thread.
	 */
	ThreadLocal<String> lastErrorMessage = new ThreadLocal<>();
	ThreadLocal<Integer> statusCode = new ThreadLocal<Integer>();
	ThreadLocal<Throwable> lastCause = new ThreadLocal<Throwable>();
	ExceptionSuppressionMode exceptionSuppressionMode = ExceptionSuppressionMode.SuppressDefault;

	String domainName = null;

	RestClientProvider restClientProvider = new RestEasyClientProvider();

	// Error messages that replace the last error message for specific status codes
	static Map<Integer, String> specialExceptionMap = CollectionUtils.newMap();

	@Override
	public ExceptionSuppressionMode getExceptionSuppressionMode()
	{
		return exceptionSuppressionMode;
	}

	@Override
	public void setExceptionSuppressionMode(ExceptionSuppressionMode exceptionSuppressionMode)
	{
		this.exceptionSuppressionMode = exceptionSuppressionMode;
	}
	
	public RestClientProvider getRestClientProvider()
		{
		return restClientProvider;
		}

	public void setRestClientProvider(RestClientProvider restClientProvider)
		{
		this.restClientProvider = restClientProvider;
		}

	@Override
	public String getDomainName()
		{
		return domainName;
		}

	public void setDomainName(String domainName)
		{
		this.domainName = domainName;
		}

	/** For modes where we need to check for a failover one or more times, this is the
	 * timeout in mSec. We will check for failover until the timeout expires if the
	 * primary server is out of service.
	 *  The default value is 5000 or 5 seconds.
	 * @return
	 */
	public static long getFailoverTimeout()
	{
		return failoverTimeout;
	}

	public static void setFailoverTimeout(long failoverTimeout)
	{
		GenericRestClient.failoverTimeout = failoverTimeout;
	}
	

	/**
	 * Guards against re-entry. During the checks, checkHostAvailable calls testAvailable, which
	 * resolves the host name again through getCurrentHostName.
	 */
	boolean inFailoverTest = false;
	
	private void setInFailoverTest( boolean value )
		{
		if ( value )
			logger.info("Entering failover tests");
		else
			logger.info("Exiting failover tests");
		
		inFailoverTest = value;
		}

	private boolean isInFailoverTest()
		{
		return inFailoverTest;
		}

	/** Convenience method that converts an input biographic identifier to
	 * a fully resolved external identifier including the domain info.
	 * @param biographicId
	 * @return
	 */
	protected String resolveBiographicID(String biographicId)
	    {
		return BiographicIdentifier.resolveExternalID(biographicId, getDomainName());
	    }
	/** Convenience method that assigns the resolved full identifier
	 * for the input enrollment request.
	 * @param insertSubject
	 */
	protected void resolveBiographicID(SubjectEnrollmentReference insertSubject)
	    {
		String externalId = resolveBiographicID(insertSubject.getSubjectID());
		insertSubject.setSubjectID(externalId);
	    }

	/**
	 * After a failure, an availability status clears the current host so the next host lookup
	 * reruns failover. A RestMarshalledResponse is always a RestResponseParameter, so this
	 * overload only throws in always-throw mode.
	 */
	protected <T> void cacheResponseStatus(RestMarshalledResponse<T> response)
	    {
		int statusCode = response.getStatusCode();
		String errorMessage = response.getErrorMessage();
		
		this.statusCode.set(statusCode);
		lastErrorMessage.set(errorMessage);
		
		if ( !isSuccess() )
			{
			checkFailoverStatus(statusCode);
			if ( response instanceof RestResponseParameter )
				throwIfAlways();
			else
				throwUnlessNever();
			}
	    }

	private void checkFailoverStatus(int statusCode)
		{
		if ( isAvailabilityError(statusCode) )
			setCurrentHostName(null);
		}
	/** Check whether the input code represents an error with unavailability of the target server
	 * @param statusCode
	 * @return
	 */
	public static boolean isAvailabilityError(int statusCode)
	    {
		// Only these two codes release the current host. An unknown host status keeps the current
		// assignment.
		return Commons.isOneOf(statusCode, RemoteAccessService.RestServiceUnavailable, RemoteAccessService.ConnectException );
	    }

	/**
	 * Unlike the marshalled overload, this releases the host before caching the status, and it
	 * throws only in always-throw mode.
	 */
	protected <T> void cacheResponseStatus(RestResponse response)
		{
		int statusCode = response.getStatusCode();
		String errorMessage = response.getErrorMessage();
		
		checkFailoverStatus(statusCode);

		this.statusCode.set(statusCode);
		lastErrorMessage.set(errorMessage);
		
		checkThrowException();
		}
	
	/** Check the status of the current response and throw RestClientException on failure if
	 * caller is using the default of always throw.
	 * @return true if response was successful, false otherwise
	 */
	protected boolean checkThrowException()
		{
		boolean status = isSuccess(); 
		
		if ( !status && alwaysThrow() )
			throwRestClientException();
		
		return status;
		}

	protected boolean neverThrow()
		{
		return getExceptionSuppressionMode().neverThrow();
		}
	protected boolean alwaysThrow()
		{
		return getExceptionSuppressionMode().alwaysThrow();
		}

	protected void throwRestClientException() throws RestClientException
		{
		int statusCode = getStatusCode();
		String errorMessage = getLastErrorMessage();
		Throwable cause = getCause();
		
		logger.error("Throwing REST exception "+statusCode+":"+errorMessage);
		throw new RestClientException(statusCode, errorMessage, cause );
		}


	protected void throwUnlessNever()
		{
		if ( !isSuccess() && !neverThrow() )
			throwRestClientException();
		}
	protected void throwIfAlways()
		{
		if ( !isSuccess() && alwaysThrow() )
			throwRestClientException();
		}


	@Override
	public String getErrorMessage()
		{
		return getLastErrorMessage();
		}

	@Override
	public void setErrorMessage(String message)
		{
		setLastErrorMessage(message);
		}

	/** 
	 * Checks whether the target server is accessible by calling its test method. If the response
	 * is not successful, we will assume the server is not available.
	 * 
	 * @return true if the test call was successful, false if the call failed either because access
	 * to the target server is not available or because the target method returned an error.
	 */
	@Override
	public boolean testAvailable()
	    {
		boolean available;
		try
		    {
			// The test call moves through the same caching path, so an availability failure here
			// also clears the current host. On success the reply text is stored as the last
			// message.
			RestMarshalledResponse<String> response = executeTestCall();
			if ( response.isSuccess() )
				lastErrorMessage.set(response.getResponseObject());
			available = response.isSuccess();
		    } 
		catch (RestClientException exception)
		    {
			available = false;
		    }
		catch (Exception e)
		    {
			available = false;
			// The classification is recorded on this client's own per-thread status, so
			// getStatusCode reflects why the test failed.
			classifyException(e,this);
		    }
		return available;
	    }
	
	/**
	 * Maps a call exception to a status code and message on param. A RestClientException is
	 * rethrown unchanged, so the status already cached when it was raised is kept.
	 */
	static void classifyException(Exception exception, RestResponseParameter param)
		{
		param.setCause(exception);
		// A ProcessingException is unwrapped, and its cause becomes the recorded cause and the
		// source of the message.
		if ( exception instanceof ProcessingException )
			{
			Throwable cause = exception.getCause();
			param.setCause(cause);
			if ( cause instanceof UnknownHostException )
				{
				// The message is set before the status code. When param is this client,
				// setStatusCode can then replace it with an entry from specialExceptionMap.
				assignDefaultMessage(param, cause );
				assignStatusCode(param, RemoteAccessService.UnknownHostException);
				}
			else if ( cause instanceof ConnectException )
				{
				assignDefaultMessage(param, cause );
				assignStatusCode(param, RemoteAccessService.ConnectException);
				}
			else
				{
				// The status code is set first, so a mapped special message takes precedence over
				// the stack trace text.
				assignStatusCode(param, RemoteAccessService.ProcessingException );
				assignDefaultMessage(param, cause, true );
				}
			}
		else if ( exception instanceof JAXBException )
			{
				param.setCause(exception);
				assignStatusCode(param, JAXB_RESPONSE_PARSE_ERROR);
			}
		else if ( exception instanceof RestClientException )
			throw (RestClientException) exception;
		else
			{
				param.setCause(exception);
				assignStatusCode(param, JAXB_REQUEST_PARSE_ERROR);
			}
		// This has no effect when a message was already assigned above, because
		// assignDefaultMessage only fills an empty message.
		assignDefaultMessage(param, exception, true );
		}

	private static void assignDefaultMessage(RestResponseParameter param, Throwable e )
		{
		assignDefaultMessage(param, e, false );
		}
	/** This is a convenience method for setting the error message
	 * for the case where no message was set. This avoids having the client
	 * code pass error messages where they are already available.
	 * @param e
	 */
	private static void assignDefaultMessage(RestResponseParameter param, Throwable e, boolean stack )
		{
		if ( StringUtils.isNullString(param.getErrorMessage()) )
			{
			String message = stack ? Logging.format(e) : e.getLocalizedMessage();
			param.setErrorMessage(message);
			}
		}

	private static void assignStatusCode(RestResponseParameter param, int error)
		{
		param.setStatusCode(error);
		}

	@Override
	public boolean isSuccess()
	    {
		// A status of 0, as set by resetStatus, counts as success. A thread with no recorded
		// status reads -1 and is not a success.
		return Commons.isOneOf(getStatusCode(), 0, 200);
	    }

	@Override
	public String getLastErrorMessage()
		{
		return lastErrorMessage.get();
		}

	protected void setLastErrorMessage(String value)
		{
		lastErrorMessage.set(value);
		}

	@Override
	public int getStatusCode()
	    {
		Integer value = statusCode.get();
		return value != null ? value.intValue() : -1;
	    }

	@Override
	public void setStatusCode(int value)
	    {
		statusCode.set(value);
		// A status listed in specialExceptionMap overwrites whatever message was cached for this
		// thread.
		String message = specialExceptionMap.get(value);
		if ( message != null )
			setLastErrorMessage(message);
	    }

	@Override
	public boolean isRestReturnCode()
	    {
		return RestServiceUtils.isRestReturnCode(this);
	    }

	@Override
	public Throwable getCause()
		{
		return lastCause.get();
		}

	@Override
	public void setCause(Throwable cause)
		{
		lastCause.set(cause);
		}

	/** This is used by subclasses that are making calls that are either not expected to work or might 
	 * validly fail before making such a call.
	 */
	protected void resetStatus()
		{
		this.statusCode.set(0);
		this.lastErrorMessage.set("");
		this.lastCause.set(null);
		}
	
	Client getClient()
	    {
		if ( client.get() == null )
		    {
			Client instance = ClientBuilder.newClient();
			client.set(instance);
		    }
		return client.get();
	    }
	
	WebTarget getBaseWebTarget()
	    {
		String url = getBaseTargetURL();
		return getClient().target(url);	    	
	    }
	
	String getBaseTargetURL()
	    {
		String baseUrl = getBaseUrl();
		String tag = mkTargetTag(MethodTag);
		baseTargetUrl = extendURL(baseUrl, tag);
		return baseTargetUrl;
	    }
    	
	/** 
	 * This creates a web proxy that can invoke methods on the target server through the input
	 * interface class. The method signatures are not checked - it is up to the client to provide an 
	 * interface with the correct signatures to the target server.
	 * @param clazz interface class used as the template for the proxy
     * @return Web service proxy that implements the input interface class
     */
    public <T> T getWebProxyClass(final Class<T> clazz)
	    {
		return getWebProxyClassV3(clazz);
	    }

	/** 
	 * Accept a client interface class that should conform with the relevant exposed rest interface
	 * method signatures of the target.
	 * @param clazz
	 * @return Proxy that implements input interface clazz
	 */
	public <T> T getWebProxyClassV3(final Class<T> clazz)
    	{
	    // A new Client is built on every call instead of the per-thread one. The host is resolved
	    // once here, so a later failover does not redirect a proxy that already exists.
	    Client client = ClientBuilder.newClient();
		String url = getApplicationURL();
		WebTarget target = client.target(url);
		return restClientProvider.getProxyClass(target, clazz);
		
    	}

	private static String mkTargetTag(String methodTag)
	    {
	    StringBuilder builder = new StringBuilder();
	    return builder.append('{').append(methodTag).append('}').toString();
	    }
    			
	WebTarget getWebTarget(String methodName)
		{
		String url = getBaseTargetURL();
		WebTarget baseTarget = getClient().target(url);
		// The JAX-RS resolveTemplate encodes '/' in the value, so a method name containing a slash
		// becomes one encoded segment.
		return baseTarget.resolveTemplate(MethodTag, methodName);
		}

	protected String getBaseUrl()
		{
			String urlBase = getURLConnection(getProtocol(),getHostName(),getPort());
			String relativePath = getRelativePath();
			return FileUtils.mkFilePath2(urlBase, relativePath );
		}

	private String getRelativePath()
	    {
		// With interface "rest" and application "abis" this gives "abis/rest". With a null
		// interface it gives the application name alone.
		return getInterfaceName() == null ? getApplicationName() : getApplicationName() + "/" + getInterfaceName();
	    }

	protected String getApplicationURL()
		{
		String hostUrl = getHostURL();
		String applicationPath = getRelativePath();
		
		return extendURL(hostUrl, applicationPath);
		}

	protected String getApplicationURL(String subpath)
		{
			return extendURL(getApplicationURL(),subpath);
		}

	protected String getHostURL()
	    {
		return getURLConnection(getProtocol(), getHostName(), getPort());
	    }

	protected static String getURLConnection(String protocol, String hostName, int port)
	    {
		return protocol + "://" + hostName + ":" + port;
	    }

	protected String extendURL(String baseUrl, String path)
		{
			return path == null ? baseUrl : FileUtils.mkFilePath(baseUrl,path);
			}

	protected String extendURLPath(String baseUrl, Object...elements)
		{
			// Elements are appended with toString and no URL encoding, and a null element throws
			// NullPointerException. For example, ("find", 12, "a") gives "find/12/a".
			StringBuffer result = new StringBuffer(baseUrl);
			
			for (Object element : elements )
				result.append('/').append(element.toString());
			
			return result.toString();
			
			}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getProtocol()
		{
			return protocol;
		}

	public void setProtocol(String protocol)
		{
			this.protocol = protocol;
		}

	public boolean isUseVersion2()
		{
			return useVersion2;
		}

	public void setUseVersion2(boolean useVersion2)
		{
			this.useVersion2 = useVersion2;
		}

	/** 
	 * We maintain two host names: one for the primary server of whatever type and another for an
	 * optional failover server or alternate server. For the client we permit orchestrated failover which
	 * is accomplished by setting the primary and failover hosts by client or default configuration.
	 * @param host
	 */
	@Override
	public void setFailoverHostName(String host)
	    {
		failoverHostName = host;
	    }

	public String getFailoverHostName()
		{
		// An unset instance value falls back to the process-wide default in RestServices.
		String result = failoverHostName;
		if ( result == null )
			result = RestServices.getInstance().getFailoverHostName();
		return result;
		}

	/** 
	 * Use the getHostName() method as definitive rather than the primary host
	 * @return current active host base name
	 */
	@Override
	public String getHostName()
		{
		// This may make network calls, because an unassigned current host triggers the failover
		// checks.
		return getCurrentHostName();
		}
	/** 
	 *
	 * @return true if a failover host name is available for this engine
	 */
	public boolean hasFailoverServer()
		{
		return !StringUtils.isNullString(getFailoverHostName());
		}

	@Override
	public void setHostName(String host)
		{
		// Only the primary host changes here. The active host moves only if none has been chosen
		// yet.
		setPrimaryHostName(host);
		}

	public String getPrimaryHostName()
		{
			return primaryHostName;
		}

	public void setPrimaryHostName(String hostName)
		{
		primaryHostName = hostName;
		
		if ( currentHostName == null )
			currentHostName = primaryHostName;
		}

	/** 
	 * This is the active host name to use for queries.
	 * @return active host name, checking for failover first if no host is currently assigned
	 */
	public String getCurrentHostName()
		{
		if ( currentHostName == null )
		    {
			// checkFailover leaves the current host at whichever host answered, or at the primary
			// when neither did.
			if ( hasFailoverServer() && !isInFailoverTest() )
				checkFailover();
			else
				currentHostName = getPrimaryHostName(); // No failover checking possible
		    }
		return currentHostName;
		}



	/** 
	 * This checks availability of the primary and failover engine servers, preferring the primary host
	 * if it is the current host. Both hosts are checked sequentially, not in parallel.
	 * Whether any exceptions should be thrown is controlled by the exception suppression mode
	 * @return true if failover or primary server is available to process requests, false if both
	 * servers are unavailable.
	 */
	@Override
	public boolean checkFailover()
		{
		// When reached from getCurrentHostName the current host is null, so isPrimaryMode is false
		// and the failover host is tried first.
		return checkFailover( isPrimaryMode(), getFailoverTimeout() );
		}

	/** extend timeout
	 * @param timeOut
	 * @return true if we determine that one or both of the engines are online
	 */
	public boolean checkFailover( long timeOut )
		{
		return checkFailover( true, timeOut );
		}
	@Override
	public boolean checkFailover(boolean tryPrimary, long timeout )
		{
		logger.info("Checking failover for "+Commons.classShortName(this)+" with tryPrimary "+tryPrimary);
		// Without a failover host the primary is tested once, with no retry loop.
		if ( !hasFailoverServer() )
			{
			logger.info("Checking for primary host only");
			currentHostName = getPrimaryHostName();
			return checkHostAvailable(getPrimaryHostName());
			}
		
		// This is reached when a host lookup made during the checks finds no current host, for
		// example after a test call returned an availability error.
		if ( isInFailoverTest() )
		    {
			logger.error("Invalid recursive call to failover checks");
			return false;
		    }

		setInFailoverTest(true);

		getFailoverHostName();
		
		// Release the current host assignment during testing
		currentHostName = null;
		
		boolean primaryAvailable;
		boolean secondaryAvailable;
		
		boolean status = false;
		
		long start = System.currentTimeMillis();
		
		String firstHost;
		String secondHost;
		if ( tryPrimary )
		    {
			firstHost = getPrimaryHostName();
			secondHost = getFailoverHostName();
		    }   
		else
		    {
			secondHost = getPrimaryHostName();
			firstHost = getFailoverHostName();
		    }
		boolean available = false;
		primaryAvailable = false;
		secondaryAvailable = false;
		
		logger.info("Checking availability with primary/secondary "+firstHost+"/"+secondHost);
		int attempts = 0;
		// The hosts are retried back to back with no pause between rounds. The timeout is checked
		// only after a full round, so with 5000 ms the loop can run up to one round of test calls
		// past 5 seconds.
		while ( !available )
		    {
			// The count is logged before it is incremented, so the first round logs 0.
			logger.info("Number of failed attempts is "+attempts++);
			primaryAvailable = checkHostAvailable(firstHost);
			// The second host is tried only when the first fails. An available first host
			// therefore ends the round with currentHostName set to it.
			if ( !primaryAvailable )
				secondaryAvailable = checkHostAvailable(secondHost);
			available = primaryAvailable || secondaryAvailable;
			if ( !available && timeout > 0 && (System.currentTimeMillis() - start ) > timeout )
				break;   /* Timeout expired */
		    }
		if ( !available )
			currentHostName = primaryHostName;	// No previous current host, permit query to fail rather than generate a null pointer exception
		
		setInFailoverTest(false);
		
		return available;
		}
	
	boolean checkHostAvailable(String hostName)
	    {
		logger.info("Checking availability of "+hostName);
		// The host under test must be current, because testAvailable builds its URL from
		// getHostName. The host stays assigned after the test unless an availability error clears
		// it.
		setCurrentHostName(hostName);
		boolean result = testAvailable();
		logger.info("Availability status for "+hostName+" is "+result);
		return result;
	    }

	public void setCurrentHostName(String currentHostName)
		{
		this.currentHostName = currentHostName;
		}

	/**
	 * @return the port
	 */
	@Override
	public int getPort()
		{
			return port;
		}

	/**
	 * @param port the port to set
	 */
	@Override
	public void setPort(int port)
		{
			this.port = port;
		}

	/**
	 * @return the applicationName
	 */
	public String getApplicationName()
		{
			return applicationName;
		}

	/**
	 * @param applicationName the applicationName to set
	 */
	public void setApplicationName(String applicationName)
		{
			this.applicationName = applicationName;
		}

	/**
	 * @return the methodName
	 */
	public String getMethodName()
		{
			return methodName;
		}

	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName)
		{
			this.methodName = methodName;
		}

	protected String getURL(String methodName)
		{
			return extendURL(getBaseUrl(),methodName);
		}

	/**
	 * 
	 * @param marshallObject - object to be marshalled as xml, of class M
     * @param responseClass - response class
     * @return Response object of class T
     */
    public <M,T> RestMarshalledResponse<T> invokeRestCall(M marshallObject, Class<T> responseClass)
	    {
		return invokeRestCall(marshallObject, getMethodName(), responseClass);
	    }

	/** Call the test engine method for a common keep-alive/ping
	 * @return
	 */
	public RestMarshalledResponse<String> executeTestCall()
		{
			return executeGETRequest(String.class,METHOD_TEST);
		}

	public boolean isTestMode()
		{
			boolean result = false;
			// Any failure, including one caught in a non-throwing mode, reports false.
			RestMarshalledResponse<Boolean> response = executePathRequest(Boolean.class,METHOD_TEST_MODE);
			if ( response.isSuccess() )
				result = response.getResponseObject();
			return result;
		}
	/**
	 * 
	 * @param requestObject - object to be marshalled as xml, of class M
	 * @param methodName - target method name
     * @param responseClass - response class
     * @return Response object of class T
     */
	public <M,T> RestMarshalledResponse<T> invokeRestCall(M requestObject, String methodName, Class<T> responseClass)
	    {
			return invokeRestCall(requestObject, methodName, responseClass, isUseVersion2());
	    }
	/**
	 * 
	 * @param requestObject - object to be marshalled as xml, of class M
     * @param responseClass - response class
     * @return Response object of class T
     */
	public <M,T> RestMarshalledResponse<T> invokeRestCall(M requestObject, String methodName, Class<T> responseClass, boolean useVersion2)
	    {
		RestMarshalledResponse<T> result = new RestMarshalledResponse<T>();
		try
		    {
				// Marshalling happens before any network call, so a request that cannot be
				// marshalled never reaches the server.
				String xmlRequest = JAXBMarshallUtils.marshallXML2(requestObject);

				RestResponse response = executeRestRequest(xmlRequest,methodName,useVersion2);

				result = createMarshalledResponse(response, responseClass);
		    }
		catch (JAXBException exception)
		    {
				// Recorded on the returned result only: this thread's status on the client is not
				// updated, and nothing is thrown whatever the suppression mode.
				result.setStatusCode2(JAXB_REQUEST_PARSE_ERROR);
				result.setException(exception);
		    }
		catch (Exception e)
		    {
				// Classify onto the result first, then copy it into this thread's status, which
				// may throw in always-throw mode.
				classifyException(e,result);
				cacheResponseStatus(result);
				throwIfAlways();
		    }

		return result;
	    }
	public <T> RestMarshalledResponse<T> invokeXMLRestCall(String xmlRequest, String methodName, Class<T> responseClass)
	    {
			return invokeXMLRestCall(xmlRequest, methodName, responseClass, isUseVersion2());
	    }
	
	/** This is called by derived clients passing the xml request string
	 * @param xmlRequest
	 * @param methodName
	 * @param responseClass
	 */
	public <T> RestMarshalledResponse<T> invokeXMLRestCall(String xmlRequest, String methodName, Class<T> responseClass, boolean useVersion2)
	    {
		RestMarshalledResponse<T> result = new RestMarshalledResponse<>();
		try
		    {
			RestResponse response = executeRestRequest(xmlRequest,methodName,useVersion2);

			result = createMarshalledResponse(response, responseClass);
		    }
		catch (Exception e)
		    {
			classifyException(e,result);
			cacheResponseStatus(result);
			throwIfAlways();
		    }

		return result;
	    }
	
	/** Call targets passing parameters in the URL path as opposed to sending an XML body
	 * @param responseClass - response object 
	 * @param methodName - method name to invoke
	 * @param params - values appended to the URL path as separate path segments
	 * @return
	 */
	public <T> RestMarshalledResponse<T> executePathRequest(Class<T> responseClass, String methodName, Object... params)
		{
	    RestMarshalledResponse<T> result = new RestMarshalledResponse<T>();
		try
	        {
			RestResponse response = executePathRequest(methodName,params);

			result = createMarshalledResponse(response, responseClass);
	        }
		catch(Exception e)
	        {
			classifyException(e,result);
			cacheResponseStatus(result);
			throwIfAlways();
	        }

		return result;
		}
	
	/** Call targets passing parameters in the URL path as opposed to sending an XML body
	 * @param methodName - method name to invoke.
	 * @param params - values appended to the URL path as separate path segments
	 * @return
	 */
	public RestResponse executePathRequest( String methodName, Object... params)
	    {
		String pathSegment = extendURLPath(methodName,params);
		return executeGETRequest(pathSegment);
	    }

	/** Call targets passing parameters in the URL query . The proper form
	 * for the query string uses a leading question mark ? followed by name
	 * value pairs, for example ?Name=36511
	 * @param methodName - method name to invoke.
	 * @param params - pairs of name/value arguments (Strings) in the query
	 * @return
	 */
	public RestResponse executeQueryRequest( String methodName, Object... params)
	    {
		String querySegment = expandPathQuery(methodName,params);
		return executeGETRequest(querySegment);
	    }

	static String expandPathQuery(String methodName, Object... params )
		{
		// Params are read as name/value pairs, and an odd trailing element is ignored. For
		// example, ("find", "Name", 36511, "x", null) gives "find?Name=36511&x=", and no params
		// give "find?".
		int nPairs = params.length/2;
		
		StringBuffer result = new StringBuffer(methodName).append('?');
		
		for ( int ix = 0; ix < nPairs; ix++ )
		    {
			Object arg = params[ix*2];
			Object value = params[ix*2+1];
			// Each name must be a String. A null value becomes an empty value after '='.
			if ( !( arg instanceof String ) )
				throw new GKRuntimeException("Incorrect argument type for param name must be string - detected type was "+arg.getClass());
			
			if ( ix > 0 )
				result.append('&');
			// Names and values are form-encoded in UTF-8, so a space becomes '+'.
			result.append(URLEncoder.encode(arg.toString(), StandardCharsets.UTF_8)).append('=').append(value == null ? "" : URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
		    }
		
		return result.toString();
		}
	

	public RestResponse executeRestRequest(String xmlContent, String methodName)
	    {
		return executeRestRequest(xmlContent, methodName, isUseVersion2());
	    }
	/**
	 * Posts the xml content to the target method.
	 * @param xmlContent
	 * @param methodName
	 * @param useVersion2
	 * @return
	 */
	public RestResponse executeRestRequest(String xmlContent, String methodName, boolean useVersion2)
		{
			return executeRestRequest(xmlContent, methodName, CONTENT_XML, useVersion2);
		}

	public RestResponse executeRestRequest(String xmlContent, String methodName, String contentType, boolean useVersion2)
		{
		return executeRestRequest3(xmlContent,methodName,contentType);
		}

	public RestResponse executeGETRequest(String pathName)
		{
			// The path is appended to the application URL without the "{method}" template, so its
			// segments are not encoded here. Connection failures surface as a ProcessingException
			// from get().
			String url = getApplicationURL(pathName);

			Client client = getClient();

			WebTarget target = client.target(url);

			Response response = target.request().get();

			return createRestResponse(response);
		}

	public <T> RestMarshalledResponse<T> executeGETRequest(Class<T> responseClass, String pathName)
		{
			RestResponse response = executeGETRequest(pathName);
			return createMarshalledResponse(response, responseClass);
		}

	private <T> RestMarshalledResponse<T> createMarshalledResponse(RestResponse response, Class<T> responseClass)
		{
			
			// Caching the status here means a failed response can throw before the caller sees it,
			// depending on the suppression mode.
			RestMarshalledResponse<T> marshalledResponse = new RestMarshalledResponse<T>(response, responseClass);
			cacheResponseStatus(marshalledResponse);
			return marshalledResponse;
		}


	public RestResponse executeRestRequest3(String requestString, String methodName, String contentType)
		{

			// The method name fills the "{method}" template of the base target.
			WebTarget target = getWebTarget(methodName);

			Invocation.Builder builder = target.request();

			Entity<String> entity = Entity.entity(requestString, contentType);

			Response response = builder.post(entity);

			return createRestResponse(response);
		}
	private RestResponse createRestResponse(Response response)
	    {
		RestResponse restResponse = new RestResponse(response);
		cacheResponseStatus(restResponse);
		return restResponse;
	    }

	public String invokeGet(String method)
		{
			String result = null;
			RestResponse response = invokeGetResponse(method);
			// Returns null on failure when the suppression mode lets the failed response return.
			if ( response.isSuccess() )
			    result = response.getXmlContent();
			return result;
		}

	public RestResponse invokeGetResponse(String method)
	    {
		WebTarget target = getWebTarget(method);

		Invocation.Builder builder = target.request();

		Response response = builder.get();

		return createRestResponse(response);
	    }

	public boolean isPrimaryMode()
		{
		// False while no current host is assigned, including during the failover checks.
		return currentHostName != null && primaryHostName.equals(currentHostName);
		}
	
	public boolean isFailoverMode()
	    {
		return hasFailoverServer() && currentHostName != null && getFailoverHostName().equals(currentHostName);
	    }

    }
