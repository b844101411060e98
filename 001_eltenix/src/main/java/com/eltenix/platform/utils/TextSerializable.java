package com.eltenix.platform.utils;

import java.io.Serializable;

/**
 * Implement conversion to and from a string representation of internal state.
 */
public interface TextSerializable extends Serializable
{
  /**
   * read state from the string argument.
   * 
   * @param text - write/read serialisation to this string representation.
   */
  public void fromString(String text);

  /**
   * return string representation of internal state. This representation can be recovered via {@link #fromString(String)}
   * method on this object.
   * 
   * @see java.lang.Object#toString()
   * @return String
   */
  public String toString();
}
