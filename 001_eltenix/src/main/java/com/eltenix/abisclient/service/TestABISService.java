/*
 * Adds test-time operations to the ABIS service: domain deletion and commit, remote commands,
 * reset, connection waiting, subject migration and domain flags.
 */
package com.eltenix.abisclient.service;

public interface TestABISService extends GenkeyABISService {

	boolean deleteDomainSubjects(String domainName);

	boolean commitSubjectDeletes();

	int remoteCommand(String string);

	int systemReset();

	String waitABISConnection(long timeout, long interval);

	ABISResponse migrateSubject(String fileName);

	boolean isApplyDomain();

	void setApplyDomain(boolean applyDomain);

	void setEnforceDomainFiltering(boolean applyFiltering);

	boolean isEnforceDomainFiltering();

}
