/*
 * Declares a condition that takes no argument and yields true or false.
 */
package com.eltenix.platform.utils;

public interface PredicateTest {

   boolean test();
}
