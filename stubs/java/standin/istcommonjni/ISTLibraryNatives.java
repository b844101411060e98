// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

/**
 * Stand-in for the natives of com.eltenix.platform.utils.ISTLibrary.
 */
public class ISTLibraryNatives {

	static volatile boolean initialized = false;

	public static void initCPP() {
		initialized = true;
	}

	/**
	 * True when the library runs as a 64-bit build, that is in a 64-bit JVM
	 */
	public static boolean isWin64() {
		return is64Bit();
	}

	static boolean is64Bit() {
		return "64".equals(System.getProperty("sun.arch.data.model")) || System.getProperty("os.arch", "").contains("64");
	}
}
