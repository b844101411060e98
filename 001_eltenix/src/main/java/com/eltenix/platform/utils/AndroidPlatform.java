/*
 * Detects Android by looking for "android" or "dalvik" in JVM system properties and by trying to
 * load an Android-only class; the checks run in order and stop at the first that passes.
 */
package com.eltenix.platform.utils;

import java.util.Locale;

public class AndroidPlatform {
	static String[] androidPropSet = { "os.name", "java.vendor.url", "java.vendor" , "java.runtime.name" };

	static final String ANDROID_KEY = "android";
	static final String DALVIK_KEY = "dalvik";

	public static boolean isAndroidPlatform() {
		boolean status = hasAndroidSystemProp()  || isDalvikJVM() || hasAndroidClassLibrary();
		return status;
	}


	static boolean hasAndroidSystemProp() {
		boolean status = false;
		for (String prop : androidPropSet) {
			String value = System.getProperty(prop);
			if (value != null) {
				// Lowercased with Locale.ROOT so the match does not depend on the default locale.
				if (value.toLowerCase(Locale.ROOT).indexOf(ANDROID_KEY) != -1) {
					status = true;
					break;
				}
			}
		}
		return status;
	}


	static boolean isDalvikJVM() {
		boolean status = false;
		String value = System.getProperty("java.vm.vendor");
		if (value.toLowerCase(Locale.ROOT).indexOf(DALVIK_KEY) != -1) {
			status = true;
		}
		return status;
	}


	/**
	 * Finding the class by name counts as Android; ClassNotFoundException returns false.
	 */
	static boolean hasAndroidClassLibrary() {
		try {
			@SuppressWarnings("unused")
			Class<?> clazz = Class.forName("android.net.wifi.WifiConfiguration");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
