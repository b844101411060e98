/*
 * Contract for a REST service client: target host, port and failover host, status and error of the
 * last call, domain name, and exception suppression. Its constants give negative codes for
 * client-side failures and the HTTP status codes the clients check.
 */
package com.eltenix.abisclient.service;

/**
 * A Generic RemoteAccess Service interface This can be implemented by
 * individual REST Service client
 * 
 *
 */
public interface RemoteAccessServiceL extends RestResponseParameterL {

	public static final String ApplicationName = "abis-partner";

	/**
	 * Negative values cannot collide with HTTP status codes, so a status below zero marks a
	 * failure on the client side.
	 */
	public static final int ProcessingException = -10;
	public static final int UnknownHostException = -11;
	public static final int ConnectException = -12;
	public static final int UnhandledException = -999;

	public static final int RestBadRequest = 400;
	public static final int RestUnauthorizedRequest = 401;
	public static final int RestForbiddenRequest = 403;
	public static final int RestNotFoundRequest = 404;
	public static final int RestInternalServiceError = 500;

	public static final int RestServiceUnavailable = 503;


	public String getHostName();

	public int getPort();

	public void setHostName(String hostName);
	
	public void setFailoverHostName(String failOverHostName);

	public void setPort(int port);

	public boolean testAvailable();

	public String getLastErrorMessage();

	public int getStatusCode();

	public void setStatusCode(int statusCode);

	public boolean isSuccess();

	public String getDomainName();

	
	public static enum ExceptionSuppressionMode {

			NoSuppression,
			SuppressDefault,
			SuppressAll
			;
			
			/**
			 * NoSuppression is the only mode that always throws and SuppressAll the only one that
			 * never throws; SuppressDefault answers false to both checks.
			 */
			public boolean alwaysThrow() {
				return this.equals(ExceptionSuppressionMode.NoSuppression);
			}
			
			public boolean neverThrow() {
				return this.equals(ExceptionSuppressionMode.SuppressAll);
			}
			
	}

	public  ExceptionSuppressionMode getExceptionSuppressionMode();

	public void setExceptionSuppressionMode(ExceptionSuppressionMode mode);
	
	public boolean checkFailover(boolean tryToggle , long connectionTimeOut) ;

	
	
	public boolean checkFailover() ;

}
