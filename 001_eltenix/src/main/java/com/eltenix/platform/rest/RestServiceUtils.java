/*
 * Static helpers for REST status handling, plus MethodMap, which renames the last segment of a
 * path by following a chain of mappings. restErrorMap gives names to the common error codes
 * defined in RemoteAccessService, and isCommonRestError tests whether a code is among them.
 * isRestReturnCode treats a positive status with no cause as a code returned by the server.
 */
package com.eltenix.platform.rest;

import com.eltenix.platform.configuration.ROCTableSet;
import com.eltenix.platform.utils.CollectionUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServiceUtils
{
  static Logger logger = LoggerFactory.getLogger(RestServiceUtils.class);
  
  ROCTableSet rocTableSet;
  
  /**
   * Filled once by the static block below; it is public and can be changed.
   */
  public static Map<Integer,String> restErrorMap = CollectionUtils.newMap();
  
  static
  {
    restErrorMap.put(RemoteAccessService.RestBadRequest,"RestBadRequest");
    restErrorMap.put(RemoteAccessService.RestUnauthorizedRequest,"RestUnauthorizedRequest");
    restErrorMap.put(RemoteAccessService.RestForbiddenRequest,"RestForbiddenRequest");
    restErrorMap.put(RemoteAccessService.RestNotFoundRequest,"RestNotFoundRequest");
    restErrorMap.put(RemoteAccessService.RestInternalServiceError,"RestInternalServiceError");
    restErrorMap.put(RemoteAccessService.RestServiceUnavailable,"RestServiceUnavailable");
    
  }
  
  public static boolean isCommonRestError(int statusCode)
  {
    return restErrorMap.containsKey(statusCode);
  }
  
  public void setRocTableSet(ROCTableSet rocTableSet)
  {
    this.rocTableSet = rocTableSet;
  }
  
  public static boolean isRestReturnCode(RestResponseParameter param)
  {
    // For example, the parse-error status -998 or any outcome that has a cause gives false.
    return ((param.getCause() == null) && (param.getStatusCode() > 0));
  }
  
  public static class MethodMap
  {
    Map<String,String> map = CollectionUtils.newMap();
   
    public String mapMethod(String key)
    {
      return mapPath(key);
    }
    
    public String mapPath(String path)
    {
      // Only the part after the last slash is mapped. For example, "api/ping" with "ping" mapped
      // to "status" gives "api/status". A slash at index 0, as in "/ping", fails the test, so the
      // whole "/ping" is looked up.
      int pos = path.lastIndexOf('/');
      String result = path;
      if (pos > 0)
      {
        String dir = path.substring(0,pos);
        String method = path.substring(pos+1);
        result = dir + '/' +resolveMapping(method);
      }
      else
      {
        result = resolveMapping(path);
      }
      return result;
    }
    
    // follows the chain of mappings until a key has no mapping or maps to itself
    private String resolveMapping(String key)
    {
      String result = key;
      String p = map.get(key);
      // For example, a to b and b to c resolves "a" to "c". The loop stops only at an unmapped key
      // or a key that maps to itself, so the mappings must not form a cycle of two or more keys.
      while ((p != null) && (!p.equals(result)))
      {
        result = p;
        p = map.get(result);
      }
      return result;
    }
    
    
    
    public void addMapping(String key,String path)
    {
      map.put(key, path);
    }
    
    public Map<String,String> getMap()
    {
      // Returns the live map, so changes made through it change the mapping.
      return map;
    }
  }
  
  
  
}
