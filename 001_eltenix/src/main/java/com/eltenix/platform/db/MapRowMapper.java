package com.eltenix.platform.db;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.MapPair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * The Class MapRowMapper.
 *
 * @param <T> the generic type
 * @param <M> the generic type
 */
public class MapRowMapper<T, M> implements RowMapper<MapPair<T, M>> {
	
	 /** The key and value indexes. */
 	int keyIndex, valueIndex;
	 
	 /** The result map. */
 	Map<T, M> resultMap = CollectionUtils.newMap();
	
	 /**
 	 * Instantiates a new map row mapper.
 	 */
 	public MapRowMapper() {
		 // Defaults to column 1 as key and column 2 as value; JDBC column indexes start at 1.
		 this(1, 2);
	 }
	 
	 /**
 	 * Instantiates a new map row mapper.
 	 *
 	 * @param keyIndex the key index
 	 * @param valueIndex the value index
 	 */
 	public MapRowMapper(int keyIndex, int valueIndex) {
		 this.keyIndex = keyIndex;
		 this.valueIndex = valueIndex;
	 }

	/* (non-Javadoc)
	 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
	 */
	@Override
	public MapPair<T, M> mapRow(ResultSet rs, int rowNum) throws SQLException {
		// These casts are unchecked, so a column of the wrong type fails only where the value is
		// later used as T or M.
		T first = (T)getKey( rs, keyIndex);
		M second =(M)getValue(rs, valueIndex);
		// Every row also goes into resultMap; a repeated key keeps the last row's value, while
		// each call still returns that row's own pair.
		resultMap.put(first,  second );;
		return new MapPair<T, M>(first, second);
	}

	/**
	 * Gets the map.
	 *
	 * @return the map
	 */
	public Map<T, M> getMap() {
		return resultMap;
	}

	/**
	 * Gets the key.
	 *
	 * @param rs the rs
	 * @param index the index
	 * @return the key
	 * @throws SQLException the SQL exception
	 */
	protected Object getKey(ResultSet rs, int index) throws SQLException {
		// Subclasses override getKey or getValue to read a typed column, as RowMappers does.
		return  rs.getObject(index);
	}

	/**
	 * Gets the value.
	 *
	 * @param rs the rs
	 * @param index the index
	 * @return the value
	 * @throws SQLException the SQL exception
	 */
	protected Object getValue(ResultSet rs, int index) throws SQLException {
		return  rs.getObject(index);
	}
}
