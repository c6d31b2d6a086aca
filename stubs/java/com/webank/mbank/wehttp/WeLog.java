// Stand-in for the HTTP client's logging settings.
package com.webank.mbank.wehttp;

public class WeLog {
    public enum Level {NONE, BASIC, HEADERS, BODY}

    public interface Logger {
        void log(String message);
    }
}
