package com.eltenix.platform.db;

import com.eltenix.ist.abistools.DuplicatePairSet;
import com.eltenix.ist.abistools.SubjectPair;
import com.eltenix.ist.abistools.SubjectPair.PairMode;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The Class DuplicatePairMapper.
 */

public class DuplicatePairMapper implements RowMapper<SubjectPair> {

	/** The mode. */
	PairMode mode = PairMode.BIOGRAPHIC_SUBJECT;
	
	/** The attribute count. */
	int attributeCount = 0;
	
	/** The auto map attributes. */
	boolean autoMapAttributes = false;
	
	/** The pair set. */
	DuplicatePairSet pairSet = new DuplicatePairSet();
	
	/**
	 * Instantiates a new duplicate pair mapper.
	 */
	public DuplicatePairMapper() {
		// The no-argument constructor uses BIOGRAPHIC_BIOGRAPHIC, not the field's initial
		// BIOGRAPHIC_SUBJECT.
		this(PairMode.BIOGRAPHIC_BIOGRAPHIC);		
	}
	
	/**
	 * Instantiates a new duplicate pair mapper.
	 *
	 * @param mode the mode
	 */
	public DuplicatePairMapper(PairMode mode) {
		this.mode = mode;
	}
	
	/**
	 * Instantiates a new duplicate pair mapper.
	 *
	 * @param mode the mode
	 * @param attributeCount the attribute count
	 */
	public DuplicatePairMapper(PairMode mode, int attributeCount) {
		this.mode = mode;
		this.attributeCount = attributeCount;
	}
	
	/**
	 * Map row.
	 *
	 * @param rs the rs
	 * @param rowNum the row num
	 * @return the subject pair
	 * @throws SQLException the SQL exception
	 */
	@Override
	public SubjectPair mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		SubjectPair  result = null;
		ResultSetMetaData md = rs.getMetaData();
		int nFields = md.getColumnCount();
		
		// Derived only while attributeCount is 0, so the count taken from the first row is kept
		// for every later row and for any later query run with this mapper.
		if(this.isAutoMapAttributes() && attributeCount == 0) {
			// Assume two key fields, the remaining fields are attributes.
			attributeCount = nFields - 2;
		}
		
		String biographic1 ;
		long subject1;
		long subject2;
		String biographic2;
		
		// Columns 1 and 2 are always the pair keys; the mode only decides whether each is read as
		// a string or a long.
		switch(getMode()) {
		
		case BIOGRAPHIC_BIOGRAPHIC:
			biographic1 = rs.getString(1);
			biographic2 = rs.getString(2);
			result = new SubjectPair( biographic1,  biographic2);
			break;

		case BIOGRAPHIC_SUBJECT:
			biographic1 = rs.getString(1);
			// getLong returns 0 for an SQL NULL, so a missing subject becomes 0.
			subject2 = rs.getLong(2);
			result = new SubjectPair( biographic1,  subject2);
			break;
			
			
		case SUBJECT_SUBJECT:
			subject1 = rs.getLong(1);
			subject2 = rs.getLong(2);
			result = new SubjectPair( (Long)subject1,  (Long)subject2);
			break;
			
		case ID_ID:
			biographic1 = rs.getString(1);
			biographic2 = rs.getString(2);
			result = new SubjectPair( biographic1,  biographic2);
			break;
			
		default:
			result = new SubjectPair();
			break;				
		}
		
		// Attribute columns run from 3 to attributeCount + 2, clipped to the real column count.
		// Example: attributeCount 3 with 4 columns reads columns 3 and 4 into metadata slots 0 and
		// 1.
		int maxField = Math.min(nFields, attributeCount + 2);
		
		for(int ix=3; ix <= maxField; ix++) {
			int index = ix-3;
			Object obj = rs.getObject(ix);
			// A null column leaves its slot unset rather than storing null.
			if(obj != null) {
				result.setMetaData(index, obj);
			}
		}
		
		// Every mapped row also collects in pairSet, so a mapper reused for several queries keeps
		// adding to the same set.
		pairSet.add(result);
		return result;		
	}

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public PairMode getMode() {
		return mode;
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode the new mode
	 */
	public void setMode(PairMode mode) {
		this.mode = mode;
	}

	/**
	 * Gets the pair set.
	 *
	 * @return the pair set
	 */
	public DuplicatePairSet getPairSet() {
		return pairSet;
	}

	/**
	 * Checks if is auto map attributes.
	 *
	 * @return true, if is auto map attributes
	 */
	public boolean isAutoMapAttributes() {
		return autoMapAttributes;
	}

	/**
	 * Sets the auto map attributes.
	 *
	 * @param autoMapAttributes the new auto map attributes
	 */
	public void setAutoMapAttributes(boolean autoMapAttributes) {
		this.autoMapAttributes = autoMapAttributes;
	}
	
	/**
	 * Fetch duplicate view.
	 *
	 * @param tableOrView the table or view
	 * @param source the source
	 * @return the duplicate pair set
	 */
	public static DuplicatePairSet fetchDuplicateView(String tableOrView, DataSource source) {
		// The returned set is built from the query result, not from the mapper's pairSet; with
		// auto-mapping, every column after the first two is an attribute.
		String  sql = "select * from " + tableOrView;
		JdbcTemplate tmp = new JdbcTemplate(source);
		DuplicatePairMapper mapper = new DuplicatePairMapper(PairMode.BIOGRAPHIC_BIOGRAPHIC);
		mapper.setAutoMapAttributes(true);
		List<SubjectPair> pairs = tmp.query(sql, mapper);
		return new DuplicatePairSet(pairs);
	}
 }
