package com.telvanex.common;

import android.util.Log;

/**
 * Provide logging mechanism
 */
public final class VOLogger {

    /**
     * When true, every info, debug and verbose message, call-stack line and method trace is logged
     * at warning priority instead. They then still show where lower priorities are filtered out.
     */
    private static boolean forceMinPriority = false;

    /**
     * Print an Error log
     *
     * @param tag     tag name
     * @param message log to print
     */
    public static final void e(final String tag, final String message) {
        Log.e(tag, message);
    }

    /**
     * Print a Warning log
     *
     * @param tag     tag name
     * @param message log to print
     */
    public static final void w(final String tag, final String message) {
        Log.w(tag, message);
    }

    /**
     * Print an Info log
     *
     * @param tag     tag name
     * @param message log to print
     */
    public static final void i(final String tag, final String message) {
        if (true == forceMinPriority)
            Log.w(tag, message);
        else
            Log.i(tag, message);
    }

    /**
     * Print a Debug log
     *
     * @param tag     tag name
     * @param message log to print
     */
    public static final void d(final String tag, final String message) {
        if (true == forceMinPriority)
            Log.w(tag, message);
        else
            Log.d(tag, message);
    }


    /**
     * Print a Verbose log
     *
     * @param tag     tag name
     * @param message log to print
     */
    public static final void v(final String tag, final String message) {
        if (true == forceMinPriority)
            Log.w(tag, message);
        else
            Log.v(tag, message);
    }

    /**
     * Print the current call stack
     *
     * @param tag        tag name
     * @param methodName name of the original method
     */
    public static final void logCallStack(final String tag, final String methodName) {
        // The trace also holds the frames of the stack capture and of this method, so the first
        // lines show the logging itself rather than the caller.
        for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
            if (true == forceMinPriority)
                Log.w(tag, "STACK @ " + methodName + " | " + ste.getClassName() + "." + ste.getMethodName());
            else
                Log.d(tag, "STACK @ " + methodName + " | " + ste.getClassName() + "." + ste.getMethodName());
        }
    }

    /**
     * Print a Method call
     *
     * @param tag        tag name
     * @param methodName name of the method
     * @param params     method parameters
     */
    public static final void logMethod(final String tag, final String methodName, Object... params) {
        String tmpStr = new String(methodName + "(");
        for (int i = 0; i < params.length; i++) {
            // No separator goes after the last parameter, so logMethod(tag, "play", 1, "a") logs
            // "play(1, a)" and no parameters log "play()".
            if (i == params.length - 1) { // Last param
                tmpStr += params[i];
            } else {
                tmpStr += params[i] + ", ";
            }
        }
        tmpStr += ")";
        if (true == forceMinPriority)
            Log.w(tag, tmpStr);
        else
            Log.d(tag, tmpStr);
    }

    /**
     * This is one static switch, so it changes the priority for every tag at once.
     */
    public static void setForceMinPriority(boolean force) {
        forceMinPriority = force;
    }
}
