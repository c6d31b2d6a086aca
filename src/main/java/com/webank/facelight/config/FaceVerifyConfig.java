/*
 * Keeps process-wide camera choices in one eagerly built instance; FaceVerifyActivity reads
 * isUse720P when it opens the camera.
 */
package com.webank.facelight.config;

/**
 * Camera settings decided during init: the 720P preview and whether preview data is kept.
 */
public class FaceVerifyConfig {
    private static final FaceVerifyConfig INSTANCE = new FaceVerifyConfig();

    private boolean use720P;
    private boolean savePreviewData;

    public static FaceVerifyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing sets the flag back to false, so once it is enabled every later camera open asks for
     * 1280x720.
     */
    public void enableUse720P() {
        use720P = true;
    }

    public boolean isUse720P() {
        return use720P;
    }

    public void setSavePreviewData(boolean savePreviewData) {
        this.savePreviewData = savePreviewData;
    }
}
