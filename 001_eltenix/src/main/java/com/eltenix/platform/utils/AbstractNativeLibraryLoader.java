/*
 * Exposes the settings of the AbstractNativeLibrary returned by getLibraryInstance (license,
 * activation, version mode, preload versions and properties) by passing each call through to it.
 * The version getters and setters reach the library's load-checked methods, so calling them loads
 * the native library.
 */
package com.eltenix.platform.utils;

import java.util.List;

public abstract class AbstractNativeLibraryLoader implements FormattedObject {
		
	protected abstract AbstractNativeLibrary getLibraryInstance();

	public boolean isLicenseAvailable() {
		return getLibraryInstance().isLicenseAvailable();
	}

	public void setLicenseAvailable(boolean licenseAvailable) {
		getLibraryInstance().setLicenseAvailable(licenseAvailable);
	}

	public List<Integer> getPreloadVersions() {
		return getLibraryInstance().getPreloadVersions();
	}
	
	public boolean isActivationEnabled() {
		return getLibraryInstance().isActivationEnabled();
	}
	
	public void setActivationEnabled(boolean setting) {
		getLibraryInstance().setActivationEnabled(setting);
	}

	/**
	 * Both the license flag and the activation flag must be true.
	 */
	public boolean isLoadOnStart() {
		return isLicenseAvailable() && isActivationEnabled();
	}
	
	public void setPreloadVersions(List<Integer> preloadVersions) {
		getLibraryInstance().setPreloadVersions(preloadVersions);
	}
	public VersionMode getVersionMode() {
		return getLibraryInstance().getVersionMode();
	}
	
	public void setVersionMode(VersionMode versionMode) {
		getLibraryInstance().setVersionMode(versionMode);
	}
	
	public void setProperty(String property, Object value) {
		getLibraryInstance().setLibraryProperty(property, value);
	}
	
	public int getActiveVersion() {
		return getLibraryInstance().getActiveVersion();
	}	

	public void setActiveVersion(int version) {
		getLibraryInstance().setActiveVersion(version);
	}

	
	public int getLatestVersion() {
		return getLibraryInstance().getLatestVersion();
	}	

	public void setLatestVersion(int version) {
		getLibraryInstance().setLatestVersion(version);
	}

	/**
	 * Parses a comma-separated list such as "4,5" into [4, 5] and replaces the preload versions. A
	 * token that is not an integer throws NumberFormatException before anything is replaced.
	 */
	public void setLoadVersionSpec(String versionSpec) {
		List<String> specTokens = Commons.getTokens(versionSpec, ",");
		
		List<Integer> loadVersions = CollectionUtils.newList();
		for (String specToken : specTokens) {
			int version = Integer.parseInt(specToken);
			loadVersions.add(version);
		}
		setPreloadVersions(loadVersions);
	}

	/**
	 * Uses the same parsing as setLoadVersionSpec but returns the list instead of storing it.
	 */
	public static List<Integer> parseIntegerString(String versionSpec) {
		List<String> specTokens = Commons.getTokens(versionSpec, ",");
		
		List<Integer> result = CollectionUtils.newList();
		for (String specToken : specTokens) {
			int version = Integer.parseInt(specToken);
			result.add(version);
		}
		return result;
	}

	@Override
	public void format(ObjectFormatter formatter) {
		getLibraryInstance().format(formatter);
	}

	
	public String toString() {
		return ObjectFormatter.format(this);
	}
}
