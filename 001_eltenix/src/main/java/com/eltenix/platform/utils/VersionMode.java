/*
 * Four named version modes; no behaviour is attached to them here.
 */
package com.eltenix.platform.utils;

public enum VersionMode {
    Legacy, Current, BackwardCompatible, DeferredLoading,
}
