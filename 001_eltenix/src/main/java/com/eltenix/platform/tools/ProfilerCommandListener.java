/*
 * Handles commands in the Profiler category received through FileQueueRelay, switching the
 * Profiler on or off and saving its results to a file.
 */
package com.eltenix.platform.tools;

import com.eltenix.platform.utils.Profiler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProfilerCommandListener extends FileQueueRelay.AbstractFileQueueListener {
	public final static String EnableProfiler =  "Profiler.enable";
	public final static String ExportProfiler =  "Profiler.export";
	public final static String ProfilerCategory = "Profiler";
	
	static Logger logger = LoggerFactory.getLogger(ProfilerCommandListener.class);
	
	public ProfilerCommandListener() {
		super(ProfilerCategory);
	}

	
	@Override
	protected String processCommand(String functor, List<String> arguments) {
		boolean processed = false;
		if  (functor.equals(EnableProfiler)) {
			enableProfiler(arguments);
			processed = true;
		} else if  (functor.equals(ExportProfiler)) {
			exportProfile(arguments);
			processed = true;
		} 
		return Boolean.toString(processed) ;
	}


	/**
	 * With exactly one argument, Boolean.parseBoolean decides, so any text other than true (in any
	 * case) disables. With zero or several arguments the profiler is enabled.
	 */
	private void enableProfiler(List<String> arguments) {
		boolean enabled = true;
		
		if (arguments.size() == 1 ) {
			enabled = Boolean.parseBoolean(arguments.get(0));
		}
		logger.info("Enabling performance profiler "+enabled);
		Profiler.setEnabled(enabled);
	}

	/**
	 * The file name is ProfileExport unless exactly one argument is given.
	 */
	private void exportProfile(List<String> arguments) {
		logger.info("Exporting performance profiler");
		String fileName = "ProfileExport";
		if (arguments.size() == 1 ) {
			fileName = arguments.get(0);
		}
		Profiler.saveResults(fileName);
	}

}
