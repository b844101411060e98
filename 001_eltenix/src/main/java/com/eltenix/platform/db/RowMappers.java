/*
 * Both mappers inherit the getObject key read and read the value column with a typed getter. By
 * default the key is column 1 and the value is column 2.
 */
package com.eltenix.platform.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Holder class for commonly used row mappers.
 */
public class RowMappers {

	
	public static class IntValueMapper extends MapRowMapper<String,Integer> {
		public IntValueMapper() {
			this(1, 2);
		}
		
		public IntValueMapper(int keyIndex, int valueIndex) {
			super(keyIndex, valueIndex);
		}
		
		@Override
		protected Object getValue(ResultSet rs, int index) throws SQLException {
			// getInt returns 0 for SQL NULL, so a NULL value is stored as 0.
			return  rs.getInt(index);
		}
	}
	
	public static class DateValueMapper extends MapRowMapper<String,Date> {
		public DateValueMapper() {
			this(1, 2);
		}
		public DateValueMapper(int keyIndex, int valueIndex) {
			super(keyIndex, valueIndex);
		}
		
		@Override
		protected Object getValue(ResultSet rs, int index) throws SQLException {
			// Returns a java.sql.Date, or null for SQL NULL.
			return  rs.getDate(index);
		}
	}
}
