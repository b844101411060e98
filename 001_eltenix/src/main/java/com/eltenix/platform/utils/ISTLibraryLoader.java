/*
 * Front end to ISTLibrary: init skips the call after its first success, while initialize always
 * delegates and relies on ISTLibrary's own flag.
 */
package com.eltenix.platform.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISTLibraryLoader {
    static Logger logger = LoggerFactory.getLogger(ISTLibraryLoader.class);

    final static String ISTCommonsLibrary = "ISTCommonJNI";

    static boolean flgLoaded = false;


    public static void init() {
        if (! flgLoaded) {
            ISTLibrary.checkInitialized();
            flgLoaded = true;
        }
    }

    public void initialize() {
        ISTLibrary.checkInitialized();
        return;
    }



}
