package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.service.RestServiceUtils;
import com.eltenix.platform.rest.RestResponseParameter;
import com.eltenix.platform.utils.DebugUtils;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.Logging;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest-like response returned from non-convertible HTTP completion
 */
public class RestMarshalledResponseL<T> implements RestResponseParameter {
  /**
   * Negative codes cannot clash with HTTP statuses. Once stored in statusCode2 they take over from
   * the response status, so isSuccess becomes false.
   */
  public static final int JAXB_REQUEST_PARSE_ERROR = -999;
  public static final int JAXB_RESPONSE_PARSE_ERROR = -998;


  static Logger logger = LoggerFactory.getLogger(RestMarshalledResponseL.class);

  /**
   * Zero means no override, and getStatusCode then falls back to the underlying response. Setting
   * 0 therefore clears an earlier override.
   */
  int statusCode2 = 0;
  T responseObject = null;
  String errorMessage = null;
  RestResponseL restResponse;
  Throwable cause;

  public RestMarshalledResponseL() {

  }

  /**
   * @param restResponse
   *          the underlying rest response
   * @param responseClass
   *          the class the response content is unpacked into
   */
  public RestMarshalledResponseL(RestResponseL restResponse, Class<T> responseClass) {
    fromRestResponse(restResponse, responseClass);
  }

  public void fromRestResponse(RestResponseL restResponse, Class<T> responseClass) {
    this.restResponse = restResponse;
    String xmlResponse = null;

    // Only a 200 response is unpacked; for any other status responseObject stays null. This needs
    // restResponse to be non-null, because with no override the status is read from it.
    if (isSuccess()) {
      // Reads the JAX-RS entity, which can generally be consumed only once unless it was buffered.
      xmlResponse = restResponse.getXmlContent();

      responseObject = unpackResponseClass(xmlResponse, responseClass);

    }

  }

  @SuppressWarnings("unchecked")
  T unpackResponseClass(String textResponse, Class<T> responseClass) {
    T responseObject = null;
    // String returns the text as is. Boolean never fails: any text other than "true" (ignoring
    // case), including null, becomes false.
    if (responseClass.equals(String.class)) {
      responseObject = (T) textResponse;
    } else if (responseClass.equals(Boolean.class)) {
      Boolean result = Boolean.valueOf(textResponse);
      responseObject = (T) result;
    } else if (responseClass.equals(Integer.class)) {
      try {
        Integer result = Integer.valueOf(textResponse);
        responseObject = (T) result;
      } catch (NumberFormatException exception) {
        logger.error(Logging.format(exception));
        // Only the exception's toString is kept as the error message; the cause field is not set
        // here.
        setException(exception);
        setStatusCode2(JAXB_RESPONSE_PARSE_ERROR);
      }
    } else {
      try {
        responseObject = JAXBMarshallUtils.unmarshallXML(responseClass, textResponse);
      } catch (JAXBException exception) {
        // The raw text is dumped to a timestamped file before the stack trace is logged, so the
        // payload can be inspected.
        logXMLError(textResponse);

        String errorStack = Logging.format(exception);
        logger.error(errorStack);

        setException(exception);
        setStatusCode2(JAXB_RESPONSE_PARSE_ERROR);
      }
    }
    return responseObject;
  }

  private void logXMLError(String textResponse) {
    String fileName = DebugUtils.genObjectFileName("restResponseError", "xml");
    try {
      fileName = FileUtils.applyTimestamp(fileName);
      // Any failure while writing the dump is swallowed, so the parse error is still recorded.
      FileUtils.stringToFile(textResponse, fileName);
    } catch (Exception ignore) {
    }
  }

  /**
   * @return the errorMessage
   */
  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * @param errorMessage
   *          the errorMessage to set
   */
  @Override
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Status code from the base rest response
   */
  public int getResponseStatus() {
    // Fails with a NullPointerException on an instance built with the no-arg constructor and never
    // given a response.
    return restResponse.getStatusCode();
  }

  /**
   * Most of the time, this will be the status code from the response
   * 
   * At times, processing may intervene and a new status code may be generated.
   * In these cases, this may be the status code produced/prepersisted by
   * processing.
   */
  @Override
  public int getStatusCode() {
    // For example, a 200 response whose body fails to parse reports -998 here, not 200.
    return statusCode2 != 0 ? statusCode2 : getResponseStatus();
  }

  /**
   * Used to set a status code from an exception
   * 
   * @param statusCode
   *          Some code (rest return code or http code) accurately reflecting
   *          the nature of the response
   */
  public void setStatusCode2(int statusCode) {
    this.statusCode2 = statusCode;
  }

  /**
   * Used to set a status code from an exception
   * 
   * @param value
   *          Some code (rest return code or http code) accurately reflecting
   *          the nature of the response
   */
  @Override
  public void setStatusCode(int value) {
    setStatusCode2(value);
  }

  @Override
  public boolean isSuccess() {
    int statusCode = getStatusCode();
    return statusCode == 200;
  }

  public T getResponseObject() {
    return responseObject;
  }

  public void setException(Exception exception) {
    setErrorMessage(exception.toString());
  }

  @Override
  public Throwable getCause() {
    return cause;
  }

  @Override
  public void setCause(Throwable cause) {
    this.cause = cause;
  }

  @Override
  public boolean isRestReturnCode() {
    return RestServiceUtils.isRestReturnCode(this);
  }

}
