/*
 * Thin wrapper around a JAX-RS Response. It reads the body once as a string and caches it, and it
 * exposes the status, checks on the media type and a formatted error message. Most methods use the
 * wrapped response, so it must first be given through the constructor or fromResponse.
 */
package com.eltenix.platform.rest;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status.Family;
import javax.ws.rs.core.Response.StatusType;

public class RestResponse
{
  String responseString;
  int statusCode;
  Response  response = null;
  
  public RestResponse()
  {
    
    
  }
  
  public RestResponse(Response response)
  {
    fromResponse(response);
  }
  
  public boolean isXml()
  {
    MediaType type = response.getMediaType();
    // Rebuilding the type from only its type and subtype drops parameters, so "application/xml;
    // charset=UTF-8" still matches.
    return new MediaType(type.getType(), type.getSubtype()).equals(MediaType.APPLICATION_XML_TYPE);
  }
  
  public boolean isJson()
  {
    MediaType type = response.getMediaType();
    return new MediaType(type.getType(), type.getSubtype()).equals(MediaType.APPLICATION_JSON_TYPE);
  }
  
  public String getXmlContent()
  {
    return getResponseString();
  }

  public String getResponseString()
  {
    // A JAX-RS entity stream can normally be read only once, so the first read is cached and later
    // calls reuse it.
    if (this.responseString == null)
    {
      this.responseString = this.response.readEntity(String.class);
    }
    return responseString;
  }

  
  public int getStatusCode()
  {
    return response.getStatus();
  }
  
  public boolean isSuccess()
  {
    // Only exactly 200 counts as success.
    return (getStatusCode() == 200);
  }
  
  public void fromResponse(Response response)
  {
    this.response = response;
  }

  public StatusType getStatusType()
  {
    return response.getStatusInfo();
  }
  
  public String getErrorMessage()
  {
    return getErrorMessage(getStatusType());
  }
  
  public String getErrorMessage(StatusType statusInfo)
  {
    Family family = statusInfo.getFamily();
    String  reasonPhrase = statusInfo.getReasonPhrase();
    int statusCode = statusInfo.getStatusCode();
    return getErrorMessage(statusCode,reasonPhrase,family);
    
  }
  
  private String getErrorMessage(int statusCode,String reasonPhrase,Family family)
  {
    // For example, 404 with reason "Not Found" gives "404:Not Found", then a second line
    // "CLIENT_ERROR:CLIENT_ERROR", because the enum's toString is its name.
    String result = statusCode + ":" + reasonPhrase;
    if (family != null)
    {
      String familyMessage = family.name() + ":"+family.toString();
      result = result + "\n" + familyMessage;
    }
    return result;
  }

}
