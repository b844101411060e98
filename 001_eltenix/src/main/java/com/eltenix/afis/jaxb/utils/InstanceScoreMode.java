/*
 * Score modes; InspectMatches treats every mode except LOG10_FAR as raw.
 */
package com.eltenix.afis.jaxb.utils;

public enum InstanceScoreMode {
    RAW,
    LOG10_FAR,
    COMPLETE
}
