/*
 * Contract for scoring two first/last name pairs. By default a component is named by its class
 * short name, and registerAlgorithm files it in FuzzyMatcher's registry under that name.
 */
package com.eltenix.ist.abistools.biographic;

import com.eltenix.platform.utils.Commons;

public interface NameScoreAlgorithm {
	public FirstLastNameScore calculateNameScore(String firstName1, String lastName1, String firstName2, String lastName2);
	
    default public String getComponentName() {
    	return Commons.classShortName(this);
    }

    default void registerAlgorithm() {
    	FuzzyMatcher.registerNameScoreAlgorithm(this);
    }

}
