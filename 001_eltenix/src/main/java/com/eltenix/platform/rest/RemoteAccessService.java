package com.eltenix.platform.rest;

public interface RemoteAccessService extends RestResponseParameter {
	
	/**
	 * Negative codes mark client-side failures with no HTTP response, kept apart from real HTTP
	 * status codes.
	 */
	public static final int ProcessingException = -10;
	public static final int UnknownHostException = -11;
	public static final int ConnectException = -12;
	public static final int UnhandledException = -999;
	
	
	public static final int RestBadRequest = 400; //A client sent an invalid request.
	public static final int RestUnauthorizedRequest = 401; //The REST service has optional authentication and that authentication failed.
	public static final int RestForbiddenRequest = 403; //The REST service has optional authorization and that authorization failed.
	public static final int RestNotFoundRequest = 404; //Resource is not available.
	public static final int RestInternalServiceError = 500; //REST service encountered an error that was unanticipated by the REST service.
	public static final int RestServiceUnavailable = 503; //The REST Service is unable to handle the request due to overload or maintenance.

	public static final String ApplicationName = "abis-partner";
	
	/**
	 * NoSuppression always throws and SuppressAll never throws; for SuppressDefault both methods
	 * return false.
	 */
	public enum ExceptionSuppressionMode { NoSuppression, SuppressDefault, SuppressAll;
	 
		public boolean alwaysThrow()
		{
			return equals(NoSuppression);
		}
		
		public boolean neverThrow()
		{
			return equals(SuppressAll);
		}
	}
	
	String getHostName();
	int getPort();
	void setHostName(String hostname);
	void setFailoverHostName(String hostname);
	void setPort(int port);
	boolean testAvailable();
	String getLastErrorMessage();
	
	@Override
	public int getStatusCode();
	@Override
	public void setStatusCode(int code);
	
	@Override
	public boolean isSuccess();
	
	public String getDomainName();
	
	public ExceptionSuppressionMode getExceptionSuppressionMode();
	public void setExceptionSuppressionMode(ExceptionSuppressionMode mode);

	boolean checkFailover(boolean reconnect, long timeout);
	boolean checkFailover();

}
