package com.eltenix.platform.configuration;

import java.io.Serializable;

public interface IROCTableSet extends Serializable {
	/**
	 * 
	 * @param workchainIndex index of the transaction workchain
	 * 
	 * @param biometricIndex
	 * 
	 * @return potentially null table object
	 */
	IROCTable getROCTable(int workchainIndex, int biometricIndex);
	String getAlgorithm();
	String getVersion();
	
	/**
	 * 
	 * @return disambiguate null object
	 */
	public default boolean isNull() {
		// A null-object implementation overrides this with true, letting callers test for it
		// instead of comparing with null.
		return false;
	}
}
