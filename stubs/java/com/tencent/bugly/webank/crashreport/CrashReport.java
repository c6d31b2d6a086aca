// Plain stand-in for the crash-report service: a process-wide uncaught-exception handler that logs the crash with the callback's map.
package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final Map<String, String> extraData = new HashMap<>();
    private static volatile UserStrategy strategy;
    private static boolean installed;

    public interface CrashHandleCallback {
        Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack);
    }

    public static class UserStrategy {
        private CrashHandleCallback callback;
        private String appChannel;
        private String appPackageName;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    public static synchronized void setSdkExtraData(Context context, String appId, String version) {
        extraData.put("sdk:" + appId, version);
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        extraData.put(key, value);
    }

    /** The handler is installed once; a later call only replaces the strategy it reports with. */
    public static synchronized void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
        strategy = userStrategy;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            UserStrategy s = strategy;
            Map<String, String> map = null;
            try {
                if (s != null && s.callback != null) {
                    map = s.callback.onCrashHandleStart(0, error.getClass().getName(), error.getMessage(),
                            Log.getStackTraceString(error));
                }
            } catch (Throwable t) {
                Log.e(TAG, "crash callback failed", t);
            }
            synchronized (CrashReport.class) {
                Log.e(TAG, "crash in " + thread.getName() + " [" + appId + (s == null ? "" : " " + s.appPackageName + " "
                        + s.appVersion + " " + s.appChannel) + "] data=" + extraData + " callback=" + map, error);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
