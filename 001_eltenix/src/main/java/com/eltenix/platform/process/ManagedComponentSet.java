/*
 * Marks a collection of managed components that callers can iterate as plain objects.
 */
package com.eltenix.platform.process;

public interface ManagedComponentSet extends Iterable<Object>{
}
