package com.eltenix.platform.db;

/**
 * The Class PredicateTransaction.
 */
public class PredicateTransaction extends AbstractTransaction {
	
	/** The predicate. */
	TransactionPredicate predicate;
	
	/**
	 * Instantiates a new predicate transaction.
	 *
	 * @param predicate the predicate
	 */
	public PredicateTransaction(TransactionPredicate predicate) {
		this.predicate = predicate;
	}
	
	/* (non-Javadoc)
	 * @see com.eltenix.platform.db.AbstractTransaction#executeTransaction()
	 */
	@Override
	public boolean executeTransaction() throws Exception {
		// Only the execution is delegated; the status is set on this wrapper, not passed to the
		// wrapped predicate.
		return predicate.executeTransaction();
	}
}
