// Stand-in for the SDK's logger: android.util.Log while enabled, and a copy of each line in the local log file once named.
package com.webank.normal.tools;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WLogger {
    private static boolean enable = true;
    private static String prefix = "";
    private static File logFile;

    public static void setEnable(boolean enable, String prefix) {
        WLogger.enable = enable;
        WLogger.prefix = prefix == null ? "" : prefix;
    }

    public static void localLogFileName(String name) {
        logFile = new File(System.getProperty("java.io.tmpdir"), name + ".log");
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (!enable) {
            return;
        }
        Log.println(priority, tag, prefix + " " + msg);
        if (logFile != null) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("WLogger", "cannot write " + logFile + ": " + e);
            }
        }
    }
}
