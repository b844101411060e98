package com.eltenix.abis.admin.dao;

import com.eltenix.platform.lamda.LambdaUtils;

import java.util.List;

public interface SubjectIDMapper  {

	long asBiometricID (String biographicId);
	String asBiographicID (long subjectId);
	
	
	
	// set an object which will take on the duties of SubjectIdMapper
	default void setMapperContext(Object context) {
		
	}
	
	/**
	 * Each id goes through asBiographicID, which for a BiometricSubjectMapper reaches
	 * getBiographicID by default.
	 */
	default List<String> mapToBiographic(Iterable<Long> biometricIds) {
		return LambdaUtils.transformList(biometricIds,r -> asBiographicID(r));
	}
	default List<Long> mapToBiometric(Iterable<String> biographicIds) {
		return LambdaUtils.transformList(biographicIds,r -> asBiometricID(r));
	}
}
