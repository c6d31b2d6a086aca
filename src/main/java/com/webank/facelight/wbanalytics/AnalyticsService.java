/*
 * Writes usage events to the debug log, and only while StatConfig.isStatEnabled() is true.
 * startStatService keeps the app key and channel in static fields, and every later event line
 * carries them. The Context and the eventId are never used to send anything; they only shape the
 * log text.
 */
package com.webank.facelight.wbanalytics;

import android.content.Context;

import com.webank.normal.tools.WLogger;

import java.util.Properties;

/**
 * Records usage events in the log while StatConfig enables it; no report is sent anywhere.
 */
public class AnalyticsService {
    private static String appKey;
    private static String channel;

    /**
     * The key and channel are stored even while logging is off, so events logged after a later
     * enable still show them.
     */
    public static void startStatService(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        if (StatConfig.isStatEnabled()) {
            WLogger.d("AnalyticsService", "stat service started: " + appKey + "/" + channel);
        }
    }

    /**
     * Called before startStatService, the line shows null/null for key and channel.
     */
    public static void trackCustomEvent(Context context, String eventId, String label, Properties properties) {
        if (StatConfig.isStatEnabled()) {
            WLogger.d("AnalyticsService", "event " + eventId + " [" + appKey + "/" + channel + "] label=" + label
                    + " props=" + properties);
        }
    }
}
