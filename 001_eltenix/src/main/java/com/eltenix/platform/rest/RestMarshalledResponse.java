/*
 * Wraps a RestResponse and turns its body into an object of class T. fromRestResponse stores the
 * response and unpacks the body only when the status is 200; the requested class and the content
 * decide whether it becomes a String, Boolean, Integer, JSON or XML object. A parse failure keeps
 * the exception text as the error message and sets a local status of JAXB_RESPONSE_PARSE_ERROR.
 * That local status then overrides the HTTP status in getStatusCode, so isSuccess becomes false.
 */
package com.eltenix.platform.rest;

import com.eltenix.platform.json.JsonUtils;
import com.eltenix.platform.utils.DebugUtils;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.Logging;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestMarshalledResponse<T> implements RestResponseParameter
{
  static Logger logger = LoggerFactory.getLogger(RestMarshalledResponse.class);
  
  
  int statusCode = 0;
  T   responseObject = null;
  String errorMessage = null;
  RestResponse restResponse;
  Throwable cause;
  
  /**
   * This code is negative, so it never matches an HTTP status and fails the positive-status test
   * in isRestReturnCode.
   */
  public static final int JAXB_RESPONSE_PARSE_ERROR          = -998;

  
  
  public RestMarshalledResponse()
  {
    
  }
  
  public RestMarshalledResponse(RestResponse response,Class<T> responseClass)
  {
    fromRestResponse(response,responseClass);
  }
  
  public void fromRestResponse(RestResponse response,Class<T> responseClass)
  {
    this.restResponse = response;
    String xmlResponse = null;
    // isSuccess reads the stored response, so it must be assigned first. On a failed response the
    // body is never read and responseObject stays null.
    if (this.isSuccess())
    {
      xmlResponse = response.getXmlContent();
      this.responseObject = unpackResponseClass(xmlResponse,responseClass);

    }
    
  }
  
  @SuppressWarnings("unchecked")
  T unpackResponseClass(String textResponse, Class<T> responseClass)
  {
    T responseObject = null;
    
    // Requested classes are checked first, so String, Boolean and Integer never reach the
    // empty-body check or the JSON and XML parsing.
    if (responseClass.equals(String.class))
    {
      responseObject = (T) textResponse;
    }
    else if (responseClass.equals(Boolean.class))
    {
       // Boolean.valueOf yields true only for "true" in any case; any other text, including "1" or
       // an empty body, yields false and never an error.
       Boolean result = Boolean.valueOf(textResponse);
       responseObject = (T) result;
    }
    else if (responseClass.equals(Integer.class))
    {
      try
      {
        // For example, "42" gives 42. Text such as " 42" or an empty body throws instead, which
        // logs the error, sets the parse-error status and returns null.
        Integer result = Integer.valueOf(textResponse);
        responseObject = (T) result;
      }
      catch (NumberFormatException exception)
      {
        logger.error(Logging.format(exception));
        setException(exception);
        setStatusCode2(JAXB_RESPONSE_PARSE_ERROR);
      }
    }
    else if (textResponse.isEmpty())
    {
      // For any other class, an empty body gives null with no error status.
      responseObject = null;
    }
    else if ((textResponse.charAt(0) == '{')|| restResponse.isJson())
    {
      // JSON object
      responseObject = JsonUtils.jsonUnmarshall(responseClass, textResponse);
    }
    else 
    {
      try
      {
        // Any body not handled above is parsed as XML.
        responseObject = JAXBMarshallUtils.unmarshallXML2(   responseClass, textResponse);
      }
      catch (JAXBException exception)
      {
        // The body that failed to parse is saved to a timestamped file. Any error while writing it
        // is swallowed, so it cannot hide the parse error.
        logXMLError(textResponse);
        String errorStack = Logging.format(exception);
        logger.error(errorStack);
        setException(exception);
        setStatusCode2(JAXB_RESPONSE_PARSE_ERROR);
      }
    }
    
    return responseObject;
    
  }
  
  private void logXMLError(String textResponse)
  {
    String fileName = DebugUtils.genObjectFileName("restResponseError", "xml");
    try
    {
      fileName = FileUtils.applyTimestamp(fileName);
      FileUtils.stringToFile(textResponse, fileName);
    }
    catch (Exception e)
    {
      
    }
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
  
  public int getResponseStatus()
  {
    return restResponse.getStatusCode();
  }
  
  @Override
  public int getStatusCode()
  {
    // A locally set status wins. Zero means unset and falls through to the HTTP status, which
    // needs restResponse to be non-null.
    return (statusCode != 0) ? statusCode  :  getResponseStatus();
  }
  
  public void setStatusCode2(int statusCode)
  {
    this.statusCode = statusCode;
  }
  
  public void setStatusCode(int code)
  {
    setStatusCode2(code);
  }
  
  @Override
  public boolean isSuccess()
  {
    int statusCode = getStatusCode();
    // Only exactly 200 counts as success, so 201 or 204 does not.
    return (statusCode == 200);
  }
  
  
  public T getResponseObject()
  {
    return responseObject;
  }
  
  public void setResponseObject(T responseObject)
  {
    this.responseObject = responseObject;
  }
  
  public void setException(Exception exception)
  {
    // Only the exception's text is kept; the cause field is left as it was.
    this.setErrorMessage(exception.toString());
  }
  
  @Override
  public Throwable getCause()
  {
   return this.cause;
  }
  
  @Override
  public void setCause(Throwable cause)
  {
    this.cause = cause;
    
  }
  
  public boolean isRestReturnCode()
  {
    return RestServiceUtils.isRestReturnCode(this);
    
  }
  
  
}
