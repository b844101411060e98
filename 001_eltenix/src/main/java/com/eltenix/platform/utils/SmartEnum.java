/*
 * Declares an enum with no constants, so it has no values.
 */
package com.eltenix.platform.utils;

public enum SmartEnum {

}
