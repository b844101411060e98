package com.eltenix.platform.monitor;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.GKRuntimeException;

import java.util.Collection;
import java.util.List;

/**
 * Interface to define attributes for exporting info to the 
 * Dashboard.   
 */
public interface DashboardMonitorObject {
	
	/**
	 * Every default here can be overridden. The defaults are no refresh period, no page and no
	 * packets.
	 */
	public default int getRefreshPeriod() {
		return 0;
	}
	
	public default String getPageName() {
		return null;
	}
	
	public default Collection<String> getPacketNames() {
		return CollectionUtils.<String>newList();
	}

	public default void setPacketName(String tabPage) {
		setPacketNames(CollectionUtils.singleValueList(tabPage));
	}
	
	/**
	 * This default throws, so setPacketName and setPacketSpecification also fail unless an
	 * implementer overrides this method.
	 */
	public default void setPacketNames(Collection<String> pages) {
		throw new GKRuntimeException("setTabPages not implemented");
	}

	public default void setPacketSpecification(String pageSpecification) {
		// This is the inverse of getPacketSpecification, which joins the packet names with commas.
		List<String> pages = Commons.getTokens(pageSpecification,null);
		setPacketNames(pages);
	}
	
	public default String getPacketSpecification() {
		return CollectionUtils.containerToString(getPacketNames(),",");
	}

	
	/* Ask for fields to be included as columns in dashboard.
	 * 
	 */
	public default String[] getMonitorFields() {
		return new String[] {};
	}

	
	/* Ask for tags to be included as columns in dashboard.
	 * 
	 */
	public default String[] getMonitorTags() {
		return new String[] {};  
	}
}
