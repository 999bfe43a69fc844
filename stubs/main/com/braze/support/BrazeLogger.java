// Stand-in for the Braze SDK's logger settings.
package com.braze.support;

public class BrazeLogger {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
