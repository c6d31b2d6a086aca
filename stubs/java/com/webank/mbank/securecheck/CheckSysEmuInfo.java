// Stand-in for the emulator check's answer from system properties: how many emulator signs were seen, and which.
package com.webank.mbank.securecheck;

public class CheckSysEmuInfo {
    private final int score;
    private final String scoreInfo;

    public CheckSysEmuInfo(int score, String scoreInfo) {
        this.score = score;
        this.scoreInfo = scoreInfo;
    }

    public int getScore() {
        return score;
    }

    public String getScoreInfo() {
        return scoreInfo;
    }
}
