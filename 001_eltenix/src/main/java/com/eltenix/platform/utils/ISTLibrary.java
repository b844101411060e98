/*
 * Loads the ISTCommonJNI native library once and runs its native initialisation, then logs whether
 * the native side reports 64-bit Windows.
 */
package com.eltenix.platform.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISTLibrary {
    static Logger logger = LoggerFactory.getLogger(ISTLibrary.class);

    static final String ISTCommonsLibrary = "ISTCommonJNI";

    private static boolean flgLoaded = false;


    /**
     * The flag is set only after loading and initCPP succeed, so a failure leaves it false and the
     * next call retries.
     */
    public static void checkInitialized() {
        if (! flgLoaded) {
            loadLibrary();
            initCPP();
            boolean is64 = isWin64();
            logger.info("WIndows os is " + (is64 ? "win36" : "win32"));
            flgLoaded = true;
        }
    }


    private native static void initCPP();

    private static void loadLibrary() {
        logger.info("Loading system library " + ISTCommonsLibrary);
        System.loadLibrary(ISTCommonsLibrary);
        logger.info("System library " + ISTCommonsLibrary + " loaded");
    }


    public native static boolean isWin64();
}
