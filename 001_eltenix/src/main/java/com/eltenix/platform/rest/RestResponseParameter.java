/*
 * Common view of a REST outcome, holding its status, message, success flag and cause, shared by
 * marshalled responses and client exceptions.
 */
package com.eltenix.platform.rest;

public interface RestResponseParameter
{
  int getStatusCode();
  String getErrorMessage();
  boolean isSuccess();
  
  void setStatusCode(int code);
  void setErrorMessage(String message);
  
  
  Throwable getCause();
  void setCause(Throwable value);
  boolean isRestReturnCode();
  
  /**
   * Copies the cause, status and message from another outcome, in that order, through this
   * object's setters.
   */
  default void copyFrom(RestResponseParameter p)
  {
    setCause(p.getCause());
    setStatusCode(p.getStatusCode());
    setErrorMessage(p.getErrorMessage());
  }

}
