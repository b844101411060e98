/*
 * Repeatedly asks its BeanScriptor to scan the script while the stopped flag stays false, pausing
 * between scans; a failing scan is logged and the loop carries on.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.Commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BeanScriptScannerThread implements Runnable {

	static Logger logger = LoggerFactory.getLogger(BeanScriptScannerThread.class);

	long interval;

	BeanScriptor scriptor;

	boolean stopped = false;

	/**
	 * 
	 * @param scriptor scriptor whose script is scanned
	 * @param interval wait between scans, in milliseconds
	 */
	public BeanScriptScannerThread(BeanScriptor scriptor, long interval) {
		this.scriptor = scriptor;
		this.interval = interval;

	}

	@Override
	public void run() {
		while (!stopped) {
			logger.trace("Running bean scanner loop");
			try {
				try {
					scriptor.scanProcessScript();
				} finally {
					// Waiting in finally keeps the pause even after a failed scan, so repeated
					// errors cannot spin the loop without delay.
					Commons.waitMillis(interval);
				}
			} catch (Exception e) {

				logger.error("Extraordinary error on bean scriptor. The show contininues!");
			}
		}

		logger.info("Exiting task");

	}

}
