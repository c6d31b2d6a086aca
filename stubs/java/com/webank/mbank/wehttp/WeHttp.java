// Stand-in for the SDK's HTTP client: a small working one over HttpURLConnection and fastjson.
package com.webank.mbank.wehttp;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;

public class WeHttp {
    private static final Config CONFIG = new Config();

    public static Config config() {
        return CONFIG;
    }

    public static WeReq get(String url) {
        return new WeReq(CONFIG, "GET", url);
    }

    public static WeReq post(String url) {
        return new WeReq(CONFIG, "POST", url);
    }

    public static class Config {
        int connectTimeoutMs = 10000;
        int readTimeoutMs = 10000;
        WeLog.Level level = WeLog.Level.NONE;
        WeLog.Logger logger;
        String baseUrl = "";

        /** Timeouts in seconds; the write timeout is covered by the read timeout here. */
        public Config timeout(long connect, long read, long write) {
            connectTimeoutMs = (int) (connect * 1000);
            readTimeoutMs = (int) (Math.max(read, write) * 1000);
            return this;
        }

        public Config log(WeLog.Level level, boolean prettyLog, boolean logTag, Object tag, WeLog.Logger logger) {
            this.level = level;
            this.logger = logger;
            return this;
        }

        /** Keeps the session cookies the server sets, as a WebView would. */
        public Config cookieWebView(Context context) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
            return this;
        }

        public Config baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }
}
