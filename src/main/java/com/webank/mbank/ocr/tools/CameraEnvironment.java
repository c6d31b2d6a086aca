/*
 * Holds the geometry shared by the mask and the frame cutting. Both card frames are computed from
 * the screen size alone, in portrait screen pixels. CaptureActivity.saveFrame scales the same
 * rectangle onto the preview, so the drawn frame and the uploaded cut stay in step. One instance
 * serves the whole process.
 */
package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen size, the card frames drawn over the preview (portrait screen coordinates) and the
 * preview size once chosen.
 */
public class CameraEnvironment {

    /**
     * Built from the application context, so no Activity is kept alive by the singleton.
     */
    private static CameraEnvironment instance;

    private final Context context;
    /**
     * Null until setCameraResolution is called.
     */
    private Point cameraResolution;

    private CameraEnvironment(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CameraEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new CameraEnvironment(context);
        }
        return instance;
    }

    public Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Read fresh on every call, so it follows the current display metrics.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public Point getScreenSize() {
        return getScreenResolution();
    }

    /**
     * ID card frame: the card stands upright (the tip is drawn turned), two thirds of the screen
     * width wide and 1.6 times as high, centred. Example: 1080x1920 gives (180, 384, 900, 1536).
     */
    public Rect getFramingRect(Point screen) {
        // Integer division truncates. A 1000 px wide screen gives 666 wide and 1065 high, since
        // 666 * 8 / 5 is 1065.6.
        int width = screen.x * 2 / 3;
        int height = width * 8 / 5;
        int left = (screen.x - width) / 2;
        int top = (screen.y - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public Rect getCardFrameRect(Point screen) {
        return getFramingRect(screen);
    }

    /**
     * Bank card frame: lying across the screen, 1/12 of the width from each side, 3:2, its top a
     * quarter down. Example: 1080x1920 gives (90, 480, 990, 1080).
     */
    public Rect getBankCardFramingRect(Point screen) {
        int left = screen.x / 12;
        int width = screen.x - 2 * left;
        int top = screen.y / 4;
        // The height is two thirds of the width. On a narrow, short screen the rectangle can reach
        // below the screen's bottom edge, because nothing clamps it.
        return new Rect(left, top, left + width, top + width * 2 / 3);
    }

    public Rect getBankCardFrameRect(Point screen) {
        return getBankCardFramingRect(screen);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void setCameraResolution(Point cameraResolution) {
        this.cameraResolution = cameraResolution;
    }
}
