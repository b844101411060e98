// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of ABISClientLibrary. Algorithm versions 600 (legacy), 700 (Android) and 800 (latest).
 * No licence can be had here: every licence activation (activate=true) is refused with an ABISClientException;
 * server mode (activate=false) asks for none and runs.
 */
public class ABISClientLibraryNatives {

	static Logger logger = LoggerFactory.getLogger(ABISClientLibraryNatives.class);

	static final int LEGACY_VERSION = 600;
	static final int ANDROID_VERSION = 700;
	static final int LATEST_VERSION = 800;

	/** versions enabled (in server mode, without activation) */
	static final Set<Integer> enabled = ConcurrentHashMap.newKeySet();
	static int activeVersion;
	static int enrollmentVersion;
	static int verificationVersion;

	static ABISClientException refuseActivation(String what) {
		logger.error("Licence activation refused for {}: no licence is available to the SDK stand-in", what);
		return new ABISClientException("Licence activation refused for " + what + ": no licence available",
				ErrorStatusCodes.ABIS_CLIENT_UNKNOWN_ERROR);
	}

	public static void activateComponents() {
		throw refuseActivation("components");
	}

	public static void initializeSDK(Object securityToken, int version, boolean activate) {
		checkVersion(version);
		if (activate)
			throw refuseActivation("version " + version);
		ImageContextSDKNatives.initializeLibrary(securityToken, false, ImageContextSDKNatives.configurationPath, 0);
		enabled.add(version);
		activeVersion = version;
		enrollmentVersion = version;
		verificationVersion = version;
		logger.info("SDK stand-in running in server mode, version {}, server mode access {}", version,
				ImageContextSDKNatives.getSDKProperty("serverModeAccess"));
	}

	static void checkVersion(int version) {
		if (!isRegistered(version))
			throw new ABISClientException("Unknown algorithm version " + version, ErrorStatusCodes.INVALID_PARAMETER);
	}

	public static void activateVersion(int version, boolean activate) {
		checkVersion(version);
		if (activate)
			throw refuseActivation("version " + version);
		enabled.add(version);
	}

	public static boolean isActivated(int version) {
		return enabled.contains(version);
	}

	public static boolean isRegistered(int version) {
		return version == LEGACY_VERSION || version == ANDROID_VERSION || version == LATEST_VERSION;
	}

	public static int getLegacyVersion() {
		return LEGACY_VERSION;
	}

	public static int getAndroidVersion() {
		return ANDROID_VERSION;
	}

	public static int getLatestVersion() {
		return LATEST_VERSION;
	}

	public static int getActiveVersion() {
		return activeVersion;
	}

	public static void setEnrollmentVersion(int version) {
		checkVersion(version);
		enrollmentVersion = version;
		activeVersion = version;
	}

	public static void setVerificationVersion(int version) {
		checkVersion(version);
		verificationVersion = version;
	}

	public static void setConfigurationPath(String path) {
		ImageContextSDKNatives.setConfigurationPath(path);
	}

	/** The version references are made with: the enrolment version, else the latest */
	static int enrollmentVersion() {
		return enrollmentVersion != 0 ? enrollmentVersion : LATEST_VERSION;
	}

	static void shutdown() {
		enabled.clear();
		activeVersion = 0;
		enrollmentVersion = 0;
		verificationVersion = 0;
	}
}
