/*
 * Contract for work run in a transaction, given its TransactionStatus.
 */
package com.eltenix.platform.db;

import org.springframework.transaction.TransactionStatus;

public interface TransactionPredicate {
	public boolean executeTransaction() throws Exception ;
	public void setTransactionStatus(TransactionStatus status);

}
