/*
 * Holds the connection settings for a REST client: protocol, host, port, service path, heartbeat
 * method name and a map of method names. configureEndPoint pushes these settings onto a
 * GenericRestClient, and fromEndPoint reads host, port, path and the method map back from one.
 * setBaseURL splits a URL string into the separate fields, and getBaseURL rebuilds a URL from
 * them. toString serializes the whole config as JSON.
 */
package com.eltenix.platform.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltenix.platform.json.JsonUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FileUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RestClientConfig
{
  String protocol = "http";
  String hostname;
  int    port;
  String servicePath;
  
  String heartbeatMethod = "test";
  String testMethod = "test";
  
  /**
   * Maps a core method name to the name used on the endpoint; a name with no entry is used
   * unchanged.
   */
  Map<String,String> serviceMethods = CollectionUtils.newMap();
  
  public RestClientConfig()
  {
    
  }
  public RestClientConfig(GenericRestClient endPoint)
  {
    fromEndPoint(endPoint);
  }
  
  public String getHostName()
  {
    return hostname;
  }
  
  public void setHostName(String hostname)
  {
    this.hostname = hostname;
  }
  
  public String getProtocol()
  {
    return protocol;
  }
  
  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }
  
  
  public int getPort()
  {
    return port;
  }
  
  public void setPort(int port)
  {
    this.port = port;
  }

  
  public String getServicePath()
  {
    return servicePath;
  }
  
  public void setServicePath(String applicationPath)
  {
    this.servicePath = applicationPath;
  }
  
  
  public void setServiceMethod(String coreMethod, String endPoint)
  {
    getServiceMethods().put(coreMethod, endPoint);
  }
  
  public Map<String,String> getServiceMethods()
  {
    return serviceMethods;
  }

  public void setServiceMethods(Map<String,String> serviceMethods)
  {
    this.serviceMethods = serviceMethods;
  }
  
  public String getHeartbeatMethod()
  {
    return heartbeatMethod;
  }
  
  public void setHeartbeatMethod(String heartbeatMethodPath)
  {
    this.heartbeatMethod = heartbeatMethodPath;
  }
  
  /**
   * For example, with the entry "ping" to "status", "ping" gives "status", while "other" has no
   * entry and comes back as "other".
   */
  public String getRestMethodName(String methodName)
  {
    String nn = serviceMethods.get(methodName);
    return (nn == null) ? methodName : nn;
  }
  

  
  public void configureEndPoint(GenericRestClient endPoint)
  {
    endPoint.setHostName(getHostName());
    endPoint.setApplicationName(getServicePath());
    endPoint.setPort(getPort());
    endPoint.setHeartbeatMethod(getHeartbeatMethod());
    endPoint.applyMethodMappings(serviceMethods);
  }
  
  public void fromEndPoint(GenericRestClient endPoint)
  {
    this.setHostName(endPoint.getHostName());
    this.setPort(endPoint.getPort());
    this.setServicePath(endPoint.getApplicationName());
    
    // This stores the map object the endpoint returns instead of copying it, so later changes made
    // through either side are seen by both.
    this.serviceMethods = endPoint.getMethodMap().getMap();
  }
  
  /**
   * Placeholder config for when no real endpoint exists, marked by port -1 and fixed host and path
   * markers.
   */
  public static RestClientConfig getNullConfig()
  {
    RestClientConfig config = new RestClientConfig();
    config.setPort(-1);
    config.setHostName("UNDEFINED_HOST");
    config.setServicePath("UNDEFINED_PATH");
    return config;
  }
  
  public String toString()
  {
    String text = JsonUtils.jsonMarshall(this);
    return text;
  }
  
  @JsonIgnore
  public String getBaseURL()
  {
    String connection = GenericRestClient.getURLConnection(this.getProtocol(),this.getHostName(),this.getPort());
    String path = getServicePath();
    return FileUtils.mkFilePath(connection, path);
  }
  
  public void setBaseURL(String url) throws MalformedURLException
  {
    url = autoSetProtocol(url);
    URL u = new URL(url);
    protocol = u.getProtocol();
    this.hostname = u.getHost();
    this.port = u.getPort();
    this.servicePath = FileUtils.stripPathStart(u.getPath());
  }

  public static String autoSetProtocol(String url)
  {
    return (url.indexOf("://") > 0) ? url : "http://"+url;
  }
  
}
