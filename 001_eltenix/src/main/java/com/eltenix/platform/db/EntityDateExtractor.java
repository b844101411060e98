/*
 * Builds a map from column 1 of each row to a date read from column 2. When rows share a key, the
 * later row overwrites the earlier one.
 */
package com.eltenix.platform.db;

import com.eltenix.platform.utils.CollectionUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * The Class EntityDateExtractor.
 *
 * @param <T> the generic type
 */
public class EntityDateExtractor<T> implements ResultSetExtractor<Map<T, Date>>{

	/* (non-Javadoc)
	 * @see org.springframework.jdbc.core.ResultSetExtractor#extractData(java.sql.ResultSet)
	 */
	@Override
	public Map<T, Date> extractData(ResultSet rowSet) throws SQLException, DataAccessException {
		Map<T,Date> result = CollectionUtils.newMap();
		// Set once, from the first row with a non-null column 2. A Number means epoch
		// milliseconds, so 1000 gives one second after the epoch. Until then, and for non-numbers,
		// rows are read with getDate.
		Boolean isTimeStamp = null;
		Object argDate = null;
		while(rowSet.next()) {
			//First attribute 
			@SuppressWarnings("unchecked")
			T subject = (T)rowSet.getObject(1);
			//Second attribute 
			if(isTimeStamp == null ) {
				argDate = rowSet.getObject(2);
				if(argDate != null) {
					isTimeStamp = argDate instanceof Number;
				}
			}
			Date date;
			if(isTimeStamp != null && isTimeStamp.booleanValue()) {
				long ts = rowSet.getLong(2);
				date = new Date(ts);
			}
			else {
				
				// getDate returns null for SQL NULL, so those keys map to null.
				date = rowSet.getDate(2);
			}
			result.put(subject, date);
		}
		return result;
	}
}
