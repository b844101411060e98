/*
 * Adapts a boolean unit of work to a Spring TransactionCallback. doInTransaction stores the status
 * for the current thread, runs the subclass's executeTransaction, and marks the transaction
 * rollback-only when that returns false or throws. Subclasses can read the stored status through
 * getTransactionStatus while executeTransaction runs.
 */
package com.eltenix.platform.db;

import com.eltenix.platform.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * The Class AbstractTransaction.
 */
public abstract class AbstractTransaction implements TransactionCallback <Boolean>, TransactionPredicate {
	
	static Logger logger = LoggerFactory.getLogger(AbstractTransaction.class);

	 
	/**
	 * Holds one status per thread, so threads sharing one instance do not see each other's status.
	 * Nothing clears it after doInTransaction returns.
	 */
	ThreadLocal<TransactionStatus> localStatus = new ThreadLocal<TransactionStatus>();
	
	/**
	 * Do in transaction.
	 *
	 * @param status the status
	 * @return the boolean
	 */
	public Boolean doInTransaction(TransactionStatus status) {
		setTransactionStatus(status);
		boolean result = false;
		
		try {
			result = executeTransaction();
		}
		catch ( Exception ue) {
			logger.error("Rolling back on unhandled excrption");
			logger.error(Logging.format(ue));
			result = false;
		}
		// A caught exception has already set result to false here, so a throw also ends in
		// rollback and is not passed back to the caller.
		if(!result) {
			status.setRollbackOnly();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.eltenix.platform.db.TransactionPredicate#setTransactionStatus(org.springframework.transaction.TransactionStatus)
	 */
	@Override
	public void setTransactionStatus(TransactionStatus status) {
		localStatus.set(status);
	}

	/**
	 * Gets the transaction status.
	 *
	 * @return the transaction status
	 */
	protected TransactionStatus getTransactionStatus() {
		return localStatus.get();
	}
	
	/* (non-Javadoc)
	 * @see com.eltenix.platform.db.TransactionPredicate#executeTransaction()
	 */
	@Override
	public abstract boolean executeTransaction() throws Exception;

}
