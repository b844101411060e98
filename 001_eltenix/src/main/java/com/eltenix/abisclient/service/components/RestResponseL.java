/*
 * Wraps a JAX-RS Response and reads the status, body and error text from it on each call, so
 * fromResponse or the Response constructor must run before any getter is used.
 */
package com.eltenix.abisclient.service.components;

import javax.ws.rs.core.Response;

/**
 * Rest-like response returned from non-convertible HTTP completion
 */
public class RestResponseL {
  String xmlContent;
  int statusCode;
  Response response = null;

  public RestResponseL() {

  }

  public RestResponseL(Response response) {
    fromResponse(response);
  }

  private boolean isVersion2() {
    return false;
  }

  public String getXmlContent() {
    // Reads the entity anew on every call; a JAX-RS entity stream that has not been buffered can
    // be read only once, so callers should call this once and keep the string.
    return response.readEntity(String.class);
  }

  public int getStatusCode() {
    return response.getStatus();
  }

  public boolean isSuccess() {
    return getStatusCode() == 200;
  }

  public void fromResponse(Response response) {
    this.response = response;
  }

  public Response.StatusType getStatusType() {
    return response.getStatusInfo();
  }

  public String getErrorMessage() {
    return getErrorMessage(getStatusType());
  }

  private String getErrorMessage(Response.StatusType statusInfo) {
    // Code and reason phrase are joined with no separator, and the family is appended after a
    // newline, e.g. a 404 gives "404Not Found\nCLIENT_ERROR:CLIENT_ERROR", since the Family enum's
    // toString returns its name.
    String result = statusInfo.getStatusCode() + statusInfo.getReasonPhrase();
    if (statusInfo.getFamily() != null) {
      result += "\n" + getErrorMessage(statusInfo.getFamily());
    }
    return result;
  }

  private String getErrorMessage(Response.Status.Family family) {
    return family.name() + ":" + family.toString();
  }

}
