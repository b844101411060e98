package com.eltenix.platform.db;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ListBatchChunker;
import com.eltenix.platform.utils.ProgressMonitor;
import com.eltenix.platform.utils.ProgressMonitorAdapter;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * Base DAO built on a DataSource and a LobHandler. Each JDBC call creates a new JdbcTemplate, so
 * setDataSource must be called before any query.
 */
public class SimpleJdbcDAO {

	static Logger logger = LoggerFactory.getLogger(SimpleJdbcDAO.class);
	LobHandler lobHandler;
	DataSource dataSource;
	ProgressMonitor progressMonitor = ProgressMonitorAdapter.nullMonitor();
	/**
	 * Batch size handed to ListBatchChunker by getChunker and filterExisting; it caps how many
	 * keys go into one IN (...) statement.
	 */
	private int chunkSize = 900;

	/**
	 * @return the lobHandler
	 */
	public LobHandler getLobHandler() {
		return lobHandler;
	}

	/**
	 * @param lobHandler the lobHandler to set
	 */
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}

	/**
	 * @return the dataSource
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public JdbcOperations getJdbcOperations() {
		return new JdbcTemplate(getDataSource());
	}
	
	public NamedParameterJdbcTemplate getNamedParameterTemplate() {
		return new NamedParameterJdbcTemplate(getDataSource());
	}
	
	/**
	 * Returns null on zero rows and throws GKRuntimeException on two or more. queryForList with a
	 * Class expects a single-column result.
	 */
	public <T> T queryForObject(String sql, Class<T> clazz) {
		List<T> objects = getJdbcOperations().queryForList(sql, clazz);
		int nRows = objects.size();
		switch (nRows) {
		case 0:
			return null;
		case 1:
			return objects.get(0);
		default:
			throw new GKRuntimeException("Unexpected multiple row result - expected 1 or 0 rows");
		}
	}

	public <T> T queryForObject(String sql, RowMapper<T> mapper) {
		List<T> objects = getJdbcOperations().query(sql, mapper);
		// Treats a null list like an empty one, so both return null.
		int nRows = CollectionUtils.isNullContainer(objects) ? 0 : objects.size();
		switch (nRows) {
		case 0:
			return null;
		case 1:
			return objects.get(0);
		default:
			throw new GKRuntimeException("Unexpected multiple row result - expected 1 or 0 rows");
		}
	}
	
	public int getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public <T> ListBatchChunker<T> getChunker(Iterable<T> collection) {
		return new ListBatchChunker<T>(collection, getChunkSize());
	}

	/**
	 * dataValue must not be null. Its length is passed so the LOB is written with an exact size.
	 */
	protected SqlLobValue asLobValue(byte[] dataValue) {
		LobHandler lobHandler = getLobHandler();
		ByteArrayInputStream bis = new ByteArrayInputStream(dataValue);
		SqlLobValue lobValue = new SqlLobValue(bis, dataValue.length, lobHandler);
		return lobValue;
	}

	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public void setProgressMonitor(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}
	
	/**
	 * Each call opens a new session context. The default null monitor means this works without
	 * setProgressMonitor.
	 */
	protected ProgressMonitor getMonitor(String context) {
		return getProgressMonitor().generateSessionContext(context);
	}
	
	/**
	 * Filtering function for WHERE e IN (..) SQL clause
	 * 
	 * @param table		-- the table to scan
	 * @param keyField	-- the keyField (must be actual field within table)
	 * @param idSet		-- the set of keys to check for
	 * @param clazz		-- the clazz (Type) of the keyField
	 * @param negate	-- if TRUE then return non-existing values from idSet.  If FALSE then return existing values from idSet
	 * 
	 * @return			-- list of keys from idSet that either exist(if negate == FALSE) or do not exist (if negate == TRUE) 
	 *  within the table/keyfield	
	 */
	public <T> List<T> filterExisting(String table, String keyField, Iterable<T> idSet, Class<T> clazz, boolean negate) {
		
	    // The size is read once, so every batch of this call uses the same value even if
	    // setChunkSize runs concurrently.
	    int chunkSize = getChunkSize();
		ListBatchChunker<T> chunker = new ListBatchChunker<T>(idSet, chunkSize);

	    //  Get list of id's that exist
	    List<T> result = CollectionUtils.newList();
	    while (chunker.hasMore()) {
	    	List<T> batchList = chunker.getNextBatch();
	    	String selectString = SQLUtils.sqlFilterKey(table, keyField, batchList);
	    	// One SELECT per batch. The result keeps whatever the database returns, in batch
	    	// order. An empty idSet runs no query.
	    	List<T> existList = getJdbcOperations().queryForList(selectString, clazz);
	    	result.addAll(existList);
	    }
	    
	    //  If we want non existing values then compute complement of result wrt idset
	    if (negate) {
	    	// The complement is taken against the whole idSet, which is iterated a second time
	    	// here. It must therefore be an Iterable that can be traversed again.
	    	result = CollectionUtils.complement(idSet, result);
	    }
	    
	    return result;
	}

	/**
	 * Query for single target object value
	 * 
	 * @param sql -- the SQL statement
	 * @param clazz -- the expected Java class
	 * @return the single row of result set - casted to T
	 * 
	 * @deprecated
	 */
	@Deprecated
	public <T> T queryForObject(String sql, Class<T> clazz, boolean allowNull) {
		// Spring's queryForObject throws EmptyResultDataAccessException on zero rows. allowNull
		// turns only that case into null; more than one row still throws.
		T result = null;
		try {
			result = getJdbcOperations().queryForObject(sql, clazz);
		} catch(EmptyResultDataAccessException e) {
			
			if( allowNull ) {
				result = null;
			} else {
				throw e;
			}
		}
		
		return result;
	}

	
	/**
	 * Query for single target object value
	 * 
	 * @param sql -- the SQL statement
	 * @param mapper -- a row mapper
	 * @return the single row of result set - casted to T
	 */
	public <T> T queryForObject(String sql, RowMapper<T> mapper, boolean allowNull) {
		T result = null;
		try {
			// As above: allowNull covers only the empty result.
			result = getJdbcOperations().queryForObject(sql, mapper);
		} catch(EmptyResultDataAccessException e) {
			
			if( allowNull ) {
				result = null;
			} else {
				throw e;
			}
		}
		
		return result;
	}

	
	/**
	 * Note -- this executes SQL directly generating a RecordEntrySet
	 */
	public static RecordEntry.RecordEntrySet createRecordSet(DataSource source, String sql) {
		JdbcOperations template = new JdbcTemplate(source);
		RecordEntry.RecordEntryMapper mapper = new RecordEntry.RecordEntryMapper();
		List<RecordEntry> entryList = template.query(sql, mapper);
		return new RecordEntry.RecordEntrySet(entryList);
	}

	public static <T> List<T> queryForRecords(DataSource source, String sql, RowMapper<T> rowMapper) {
		JdbcOperations template = new JdbcTemplate(source);
		return template.query(sql, rowMapper);
	}

	public List<RecordEntry> querySqlRecords(String sql) {
		// The full SQL text is logged at info level on every call.
		logger.info("SQL:"+sql);
		RecordEntry.RecordEntryMapper mapper = new RecordEntry.RecordEntryMapper();
		return getJdbcOperations().query(sql, mapper);
	}

}
