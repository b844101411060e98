/*
 * Wraps a native library, loading it with System.loadLibrary on first use and initialising it with
 * a list of algorithm versions. Subclasses supply the lib primitives, and the public version
 * methods call libCheckLoaded first, so loading happens lazily. Properties set before
 * initialisation are kept in propertyMap and pushed to the library by applyLibraryProperties
 * inside libraryIntialize; after that, reads and writes go to the library directly. The versions
 * passed to libInitialize come from preloadVersions, or from versionMode when
 * CollectionUtils.isNullContainer holds for that list.
 */
package com.eltenix.platform.utils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNativeLibrary  implements FormattedObject {
	static Logger logger = LoggerFactory.getLogger( AbstractNativeLibrary.class );
	
	public static int DefaultLegacyVersion = 4;

	
	protected abstract void libSetSystemProperty(String key, String value);

	protected abstract String libGetSystemProperty(String key);

	protected abstract String getLibraryName();

	protected abstract void libInitialize(List<Integer> versions);

	protected abstract void libClose();

	protected abstract int libGetLegacyVersion();

	protected abstract int libGetActiveVersion();

	protected abstract void  libSetActiveVersion(int version);
	
	protected abstract int libGetLatestVersion();

	protected abstract void  libSetLatestVersion(int version);

	/**
	 * The default refuses the call, so setLegacyVersion works only where a subclass overrides
	 * this.
	 */
	protected void  libSetLegacyVersion(int value) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * When false, libraryIntialize marks the library initialised without calling libInitialize.
	 */
	boolean licenseAvailable = true;
	boolean activationEnabled = true;
	

	protected PropertyMap propertyMap = new PropertyMap();
	boolean initialized = false;
	boolean loaded = false;
	boolean versionsInit = false;
	
	boolean preferLegacyVersion = false;
	
	/**
	 * The versions handed to libInitialize; addLoadVersion appends to this same list.
	 */
	List<Integer> preloadVersions = CollectionUtils.newList();
	
	VersionMode versionMode = VersionMode.DeferredLoading;
	
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	
	public boolean isLoaded() {
		return loaded;
	}

	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	
	public boolean isPreferLegacyVersion() {
		return preferLegacyVersion;
	}

	
	public void setPreferLegacyVersion(boolean preferLegacyVersion) {
		this.preferLegacyVersion = preferLegacyVersion;
	}

	
	public VersionMode getVersionMode() {
		return versionMode;
	}

	
	public void setVersionMode(VersionMode versionMode) {
		this.versionMode = versionMode;
	}
	
	
	public int getAlgorithmVersion() {
		return getLatestVersion();
	}

	public void setLatestVersion(int version) {
		libCheckLoaded();
		libSetLatestVersion(version);
	}
	
	public int getLatestVersion() {
		libCheckLoaded();
		return libGetLatestVersion();
	}
	

	public int getLegacyVersion() {
		libCheckLoaded();
		return libGetLegacyVersion();
	}

	public void setLegacyVersion(int legacyVersion) {
		libCheckLoaded();
		libSetLegacyVersion(legacyVersion);
	}


	public void setActiveVersion(int version) {
		libCheckLoaded();
		libSetActiveVersion(version);
	}
	
	
	public int getActiveVersion() {
		libCheckLoaded();
		return libGetActiveVersion();
	}
	
	
	/**
	 * Chooses the legacy version when useLegacy is true, otherwise the active one; either path
	 * loads the library first.
	 */
	public int getLegacyVersion(boolean useLegacy) {
		int result;
		if (useLegacy)
			result = getLegacyVersion();
		else
			result = getActiveVersion();
		return result;
	}


	/**
	 * Before initialisation the value is queued in propertyMap; afterwards it is sent to the
	 * library as text, where a null value throws NullPointerException.
	 */
	public void setSystemProperty( String key, Object value) {
		if  (!isInitialized()) {
			setLibraryProperty(key,value);
		} else {
			libSetSystemProperty(key, value.toString());
		}
	}
	

	public boolean isActivationEnabled() {
		return activationEnabled;
	}


	public void setActivationEnabled(boolean activationEnabled) {
		this.activationEnabled = activationEnabled;
	}
	
	
	public boolean isLicenseAvailable() {
		return licenseAvailable;
	}


	public void setLicenseAvailable(boolean licenseAvailable) {
		this.licenseAvailable = licenseAvailable;
	}

	public String getSystemProperty(String keyName) {
		return getSystemProperty(keyName,false);
	}
	
	/**
	 * With forceInit the library is initialised first, so the value comes from the library rather
	 * than from the queued properties.
	 */
	public String getSystemProperty(String keyName, boolean forceInit) {
		String result;
		if (forceInit)
			libCheckInitialized();
		if (isInitialized()) {
			result = libGetSystemProperty(keyName);
		} else {
			result = propertyMap.getProperty(keyName);
		}
		return result;
	}
	

	/**
	 * After initialisation the value is dropped with a warning, because queued properties are only
	 * applied during initialisation.
	 */
	public void setLibraryProperty(String key, Object value) {
		if (isInitialized())
			logger.warn("Cannot set library properties after initialization for "+key+" to "+value);
		else
			propertyMap.setPropertyObject(key, value);
	}
	

	/**
	 * Sends every queued property to the library as key and value strings, loading the library
	 * first if needed.
	 */
	public void applyLibraryProperties() {
		libCheckLoaded();
		for (Map.Entry<Object, Object> entry : propertyMap.entrySet()) {

			libSetSystemProperty(entry.getKey().toString(), entry.getValue().toString());
		}
	}
	

	/**
	 * The flag is set even when libraryLoad only logged a failure, so a failed load is not tried
	 * again.
	 */
	public void libCheckLoaded() {
		if ( ! isLoaded() ) {
			libraryLoad();
			setLoaded(true);
		}		
	}
	
	
	public void libCheckInitialized() {
		if ( ! isInitialized() ) {
			libraryIntialize();
		}		
	}
	
	/**
	 * Exceptions are logged and not rethrown.
	 */
	protected void libraryLoad() {	
		try {
			String libraryName = getLibraryName();
			logger.info("Loading library with name "+libraryName);
			
			System.loadLibrary(libraryName);
			logger.info("Library "+libraryName+" successfully loaded");
		} catch (Exception e) {
			logger.error("Library load failure",Logging.format(e));
		}	
	}

	/**
	 * Synchronised, and it rechecks isInitialized after loading, so concurrent callers initialise
	 * once. Properties are applied before libInitialize so the library has them at start-up.
	 */
	protected synchronized void libraryIntialize() {
		libCheckLoaded();
		if ( isInitialized() ) return;
		

		applyLibraryProperties();
		if ( ! isLicenseAvailable()) {
			setInitialized(true);
			return;
		}
		
    	
		List<Integer> loadVersions = getLoadVersions();
		
		libInitialize(loadVersions);
		setInitialized(true);
	}
	
	/**
	 * Does nothing if the library was never loaded. Otherwise it clears initialized but leaves
	 * loaded true, so a later libraryIntialize reinitialises without reloading.
	 */
	protected synchronized void libraryClose() {
		if (!isLoaded()) {
			return;
		}
		
		libClose();
		setInitialized(false);
	}
	
	public List<Integer> getPreloadVersions() {
		return preloadVersions;
	}


	public void setPreloadVersions(List<Integer> preloadVersions) {
		this.preloadVersions = preloadVersions;
	}


	private List<Integer> getLoadVersions() {
		if (CollectionUtils.isNullContainer(preloadVersions)) {
			registerDefaultLoadVersions();
		}
		return preloadVersions;
	}
	
	
	/**
	 * For example, BackwardCompatible with legacy 4 and active 5 yields [4, 5]. DeferredLoading or
	 * any other mode adds nothing and leaves the list as it was.
	 */
	private void registerDefaultLoadVersions() {
		switch (getVersionMode()) {
		case Legacy:
			addLoadVersion(getLegacyVersion());
			break;
		case Current:
			addLoadVersion(getActiveVersion());
			break;
		case BackwardCompatible:
			addLoadVersion(getLegacyVersion());
			addLoadVersion(getActiveVersion());
			break;
		default:
			break;
		}
	}


	/**
	 * Duplicates are skipped with a warning, so each version appears once; equal legacy and active
	 * versions give one entry.
	 */
	private void addLoadVersion(int version) {
		if (!preloadVersions.contains(version)) {
			logger.info("Loading version "+version);
			preloadVersions.add(version);
		} else {
			logger.warn("Skipping preloaded "+version);
		}
	}
	
	
	/**
	 * Property names handed to ObjectFormatter's reflected formatting; subclasses can change the
	 * set through getFormatProperties.
	 */
	static final String FormatProperties[] = { "initialized",  "loaded","versionMode", "legacyVersion", "currentVersion","useLegacy" , "useCurrent","preloadVersions" , "preferLegacyVersion", "algorithmVersion","activeLibraryVersion" 	};
	
	/**
	 * The queued library properties are appended under a header only when there are any.
	 */
	@Override
	public void format(ObjectFormatter formatter) {
		List<String> formatProperties = getFormatProperties();
		formatter.formatReflectedProperties(this, formatProperties);
		if (propertyMap.size() > 0 ) {
			String propMapText = CollectionUtils.mapToString(propertyMap);
			formatter.printHeader("Library properties");
			formatter.println(propMapText);
		}
	}

	protected List<String> getFormatProperties() {
		return Commons.arrayToList(FormatProperties);
	}

	
	public String toString() {
		return ObjectFormatter.format(this);
	}
}
