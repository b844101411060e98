/*
 * Keeps CSV records in an in-memory list and creates blank records by reflection from a remembered
 * class. That class comes from the constructor argument, or from the first element of a wrapped
 * iterable. With the no-argument constructor it stays null, so creating instances throws
 * GKRuntimeException. Headers passed to importHeaders are discarded.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.Logging;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCSVRecordSet implements CSVRecord.CSVRecordSet {
	static Logger logger = LoggerFactory.getLogger(DefaultCSVRecordSet.class);

	public DefaultCSVRecordSet() {
	}
	
	/**
	 * A record whose add throws is logged and skipped. The prototype class is taken from the
	 * iterable's first element only when at least one record was stored.
	 */
	public DefaultCSVRecordSet(Iterable<? extends CSVExportable> records) {
		for(CSVExportable record: records) {
			try {
				recordSet.add(record);
			} catch (Exception e) {
				String errorStack = Logging.format(e);
				logger.error(errorStack);
			}
		}
		if(recordSet.size() > 0) {
			setClass(((CSVExportable) CollectionUtils.firstElement(records)).getClass());
		}
	}
	
	public DefaultCSVRecordSet(Class<? extends CSVExportable> clazz) {
		setClass(clazz);
	}

	private static final long serialVersionUID = 1L;

	Class<? extends CSVExportable> clazz = null;
	private void setClass(Class<? extends CSVExportable> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public CSVExportable newCSVExportableInstance() {
		try {
			// Needs an accessible no-argument constructor on the class; any reflection failure is
			// rethrown as GKRuntimeException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	List<CSVExportable> recordSet = CollectionUtils.newList();
	
	@Override
	public Iterable<CSVExportable> getCSVRecordIterator() {
		return recordSet;
	}

	@Override
	public void add(CSVExportable instance) {
		recordSet.add(instance);
	}

	@Override
	public int getRecordCount() {
		return recordSet.size();
	}
	
	@Override
	public CSVExportable getRecordInstance() {
		return getRecordCount() > 0? CollectionUtils.firstElement(recordSet) : newCSVExportableInstance();
	}

	@Override
	public void importHeaders(List<String> headers) {
	}

}
