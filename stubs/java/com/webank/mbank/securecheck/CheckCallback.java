// Stand-in for the emulator check's callback: the score (10 not x86, 0 check failed, else x86) and what it saw.
package com.webank.mbank.securecheck;

public interface CheckCallback {
    void callback(int score, String info);
}
