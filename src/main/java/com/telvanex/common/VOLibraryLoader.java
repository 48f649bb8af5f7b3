package com.telvanex.common;

import java.io.File;

/**
 * Loads the player engine library once per process. A library that cannot be loaded is only
 * logged: the classes that declare natives still initialise, and their first native call throws
 * UnsatisfiedLinkError, which is where the application reports a missing SDK.
 */
public final class VOLibraryLoader {

    private static final String TAG = "VOLibraryLoader";

    private static final String LIBRARY_NAME = "voplayer";

    private static boolean loaded = false;

    /**
     * The bare library name; the file is "lib" + name + ".so".
     */
    public static String getLibraryName() {
        return LIBRARY_NAME;
    }

    /**
     * Returns true once the library is loaded; later calls do not load it again.
     */
    public static synchronized boolean load() {
        if (!loaded) {
            try {
                System.loadLibrary(LIBRARY_NAME);
                loaded = true;
            } catch (UnsatisfiedLinkError | SecurityException error) {
                VOLogger.e(TAG, "could not load lib" + LIBRARY_NAME + ".so: " + error.getMessage());
            }
        }
        return loaded;
    }

    /**
     * Used by the classes other than VOPlayer that declare natives; they share the one library.
     */
    public static boolean loadLibraries() {
        return load();
    }

    /**
     * The Amlogic codec type needs the device's Amlogic codec library.
     */
    public static boolean isAmlSupported() {
        return new File("/system/lib/libamcodec.so").exists() || new File("/system/lib64/libamcodec.so").exists();
    }
}
