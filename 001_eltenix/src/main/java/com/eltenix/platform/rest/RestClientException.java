/*
 * Runtime exception that carries an HTTP status code and an error message, and also serves as a
 * RestResponseParameter whose isSuccess is always false. A cause set through setCause goes into
 * its own field, and getCause prefers it over any cause given to the superclass constructor.
 * toString writes the class name, the status code and the message, then the cause's text, through
 * an ObjectFormatter.
 */
package com.eltenix.platform.rest;

import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.StringUtils;

public class RestClientException extends GKRuntimeException implements RestResponseParameter
{


  private static final long serialVersionUID = 1L;
  int statusCode = 0;
  String errorMessage;
  Throwable localCause = null;

  @Override
  public boolean isSuccess()
  {
    return false;
  }
  
  @Override
  public void setCause(Throwable t)
  {
    // This is kept apart from Throwable's own cause, which initCause can set only once, so it can
    // be replaced at any time.
    this.localCause = t;

  }

  public RestClientException(Exception ex)
  {
    super(ex);
  }


  public RestClientException(int statusCode,String errorMessage,Throwable cause)
  {
    setStatusCode(statusCode);
    setErrorMessage(errorMessage);
    if (cause != null)
    {
      this.setCause(cause);
    }
  }
  
  public synchronized Throwable getCause()
  {
    return (localCause != null) ? localCause : super.getCause();
  }
  
  @Override
  public int getStatusCode()
  {
    return statusCode;
  }
  
  @Override
  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }
  
  @Override
  public String getErrorMessage()
  {
    return errorMessage;
  }
  
  @Override
  public void setErrorMessage(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }
  
  
  public boolean isRestReturnCode()
  {
    // True only when a positive status arrived with no local or inherited cause. This is the same
    // rule as RestServiceUtils.isRestReturnCode.
    boolean is = ((this.getCause() == null) && (this.getStatusCode() > 0));
    return is;
  }
  
  public String toString()
  {
    ObjectFormatter local = new ObjectFormatter();
    String result = format(local);
    return result;
  }

  String getLocalMessage()
  {
    StringBuffer local = new StringBuffer();
    local.append(this.getClass().getName());
    // Zero means no status code was set, so the code is left out of the message.
    if (getStatusCode() != 0)
    {
      local.append(" statusCode " + describe(getStatusCode()));
    }
    if (!StringUtils.isNullString(errorMessage))
    {
      local.append("::" + this.getErrorMessage());
    }
    return local.toString();
  }
  
  /**
   * Subclasses can override this to show a code as a name instead of a number.
   */
  protected String describe(int code)
  {
    return String.valueOf(code);
  }
  
  private String format(ObjectFormatter formatter)
  {
    String local = getLocalMessage();
    formatter.println(local);
    if (getCause() != null)
    {
      formatter.print(getCause().toString());
    }
    return formatter.toString();
  }


}
