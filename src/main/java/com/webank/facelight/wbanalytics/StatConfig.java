/*
 * One process-wide switch that AnalyticsService reads before it writes any log line.
 */
package com.webank.facelight.wbanalytics;

/**
 * Whether events are recorded at all.
 */
public class StatConfig {
    /**
     * Volatile, so a change made on one thread is seen on the others; false until
     * setStatEnabled(true) is called.
     */
    private static volatile boolean statEnabled;

    public static void setStatEnabled(boolean enabled) {
        statEnabled = enabled;
    }

    public static boolean isStatEnabled() {
        return statEnabled;
    }
}
