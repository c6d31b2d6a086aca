/*
 * Chooses the camera preview size and applies preview, focus and metering settings to an opened
 * camera for an OCR scan screen. The constructor fixes the scan frame from the shared
 * CameraEnvironment, using either the bank card frame or the general one. initFromCameraParameters
 * must run once the camera is open. It reuses a preview size cached in CameraEnvironment, or
 * computes one with findBestPreviewSize and caches it, and then calls setDesiredParameters.
 * setDesiredParameters writes everything back in one setParameters call. getFocusRect turns the
 * frame into camera area coordinates for focus and metering.
 */
package com.webank.mbank.ocr.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.tools.CameraEnvironment;
import com.webank.normal.tools.WLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 *  相机配置
 */
public class CameraConfig {

    private static final String TAG = CameraConfig.class.getSimpleName();
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    private final Context context;
    private CameraEnvironment environment;

    private Point screenResolution;
    private Point cameraResolution;

    /**
     * Starts false and becomes true only when setDesiredParameters picks one of the two continuous
     * focus modes; nothing here sets it back to false.
     */
    private boolean continuousFocus;

    /**
     * Scan frame in screen pixels, fixed at construction; getFocusRect scales it against
     * screenResolution, so both must describe the same screen.
     */
    private Rect framingRect;

    public CameraConfig(Context  context,Point screenResolution,boolean isBankCard) {
        this.continuousFocus = false;
        this.context = context;
        this.screenResolution = screenResolution;
        this.environment = CameraEnvironment.getInstance(this.context);
        // isBankCard selects which framing rectangle CameraEnvironment supplies for this screen
        // size.
        if (isBankCard) {
            this.framingRect = environment.getBankCardFramingRect(screenResolution);
        } else {
            this.framingRect = environment.getFramingRect(screenResolution);
        }
    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    void initFromCameraParameters(Camera.Parameters parameters, Camera camera) {

        // The chosen size is stored in the CameraEnvironment singleton, so later CameraConfig
        // instances skip the search and reuse the first result.
        if (environment.getCameraResolution() == null) {
            cameraResolution = findBestPreviewSize(parameters,screenResolution);
            environment.setCameraResolution(cameraResolution);
        }else {
            cameraResolution = environment.getCameraResolution();
        }
        setDesiredParameters(parameters, camera);
    }

    /**
     * Drops sizes under 153600 pixels and sizes whose shape differs too much from the screen, then
     * takes the largest size left. A size that matches the screen exactly with its axes swapped
     * returns at once. If nothing passes, it falls back to 640x480 when the device lists it,
     * otherwise to the camera's current preview size.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters,Point screenResolution) {

        Camera.Size defaultPreviewSize = parameters.getPreviewSize();
        WLogger.d(TAG, "camera default resolution " + defaultPreviewSize.width + "x"
                + defaultPreviewSize.height);
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if(supportedPreviewSizes == null) {
            WLogger.w(TAG, "Device returned no supported preview sizes; using default");
            return new Point(defaultPreviewSize.width, defaultPreviewSize.height);
        } else {
            // Filtering works on a sorted copy, so removals leave the list returned by the
            // parameters unchanged.
            List<Camera.Size> sizes = new ArrayList<>(supportedPreviewSizes);
            // Orders sizes by pixel count, largest first, so the first size left after filtering
            // is the largest suitable one.
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                public int compare(Camera.Size a, Camera.Size b) {
                    int aPixels = a.height * a.width;
                    int bPixels = b.height * b.width;
                    if(bPixels < aPixels) {
                        return -1;
                    } else if(bPixels > aPixels) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            double screenAspectRatio =  (double)screenResolution.x / (double)screenResolution.y;
            Iterator<Camera.Size> it = sizes.iterator();
            while(it.hasNext()) {
                Camera.Size supportedPreviewSize = it.next();
                int realWidth = supportedPreviewSize.width;
                int realHeight = supportedPreviewSize.height;
                // Example: 480x320 is exactly 153600 pixels and stays; 400x300 is 120000 pixels
                // and is dropped.
                if(realWidth * realHeight < 153600) {
                    it.remove();
                } else {
                    // Preview height over width is compared with screen x over y. For a 1080x1920
                    // screen that ratio is 0.5625. A 1920x1080 preview gives 0.5625 and is kept. A
                    // 1280x960 preview gives 0.75, which is 0.1875 off, and is dropped.
                    double aspectRatio = (double)realHeight / (double)realWidth;
                    if(Math.abs(aspectRatio - screenAspectRatio) > 0.15D) {
                        it.remove();
                    } else if(realHeight == screenResolution.x && realWidth == screenResolution.y) {
                        Point bestSize = new Point(realWidth, realHeight);
                        WLogger.d(TAG, "found preview resolution exactly matching screen resolutions: " + bestSize);
                        return bestSize;
                    }
                }
            }
            // No exact match was found; the list now holds only sizes that passed both tests,
            // largest first.
            if(!sizes.isEmpty()) {
                Camera.Size size = sizes.get(0);
                Point bestSize = new Point(size.width, size.height);
                WLogger.d(TAG, "using largest suitable preview resolution: " + bestSize);
                return bestSize;
            } else {
                if(sizes.isEmpty()) {
                    // Nothing passed the filters, so the unfiltered list is searched for 640x480.
                    Iterator<Camera.Size> unfiltered = supportedPreviewSizes.iterator();

                    while(unfiltered.hasNext()) {
                        Camera.Size size = unfiltered.next();
                        if(size.width == 640 && size.height == 480) {
                            return new Point(size.width, size.height);
                        }
                    }
                }
                // Last resort is the preview size the parameters already held.
                Point bestSize = new Point(defaultPreviewSize.width, defaultPreviewSize.height);
                WLogger.i(TAG, "No suitable preview resolutions, using default: " + bestSize);
                return bestSize;
            }
        }
    }

    public boolean isContinuousFocus() {
        return continuousFocus;
    }

    /**
     * Applies cameraResolution as the preview size, NV21 frames and a focus mode, so
     * cameraResolution must already be set, as initFromCameraParameters does. Any exception is
     * printed and swallowed. Settings made on the Parameters object before the failure then never
     * reach the camera, because setParameters is the final step.
     */
    void setDesiredParameters(Camera.Parameters parameters,Camera camera) {

        try {
            WLogger.d(TAG, "Setting preview size: " + this.cameraResolution);
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            parameters.setPreviewFormat(ImageFormat.NV21);

            //判断是否是金立手机
            if(hasGioneeAccountActivity()||WbCloudOcrSDK.getInstance().isShoudAutoFocus()){
                WLogger.d(TAG, "FOCUS_MODE_AUTOFUCUS" + WbCloudOcrSDK.getInstance().isShoudAutoFocus());
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }else {

                // Otherwise the first supported mode wins, in this order: continuous video,
                // continuous picture, auto, then fixed.
                List<String> modes = parameters.getSupportedFocusModes();
                if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    continuousFocus = true;
                    WLogger.d(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO");
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    continuousFocus = true;
                    WLogger.d(TAG, "FOCUS_MODE_CONTINUOUS_PICTURE");
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    WLogger.d(TAG, "FOCUS_MODE_AUTO");
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                    WLogger.d(TAG, "FOCUS_MODE_FIXED");
                }
            }

            // Focus is aimed at the scan frame with the maximum area weight of 1000, and only when
            // the device supports focus areas. Metering uses the same area only if metering areas
            // are supported as well.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> middleArea = new ArrayList<>();
                Rect focusRect = getFocusRect();
                Camera.Area focusArea = new Camera.Area(focusRect, 1000);
                middleArea.add(focusArea);
                parameters.setFocusAreas(middleArea);
                if (parameters.getMaxNumMeteringAreas() > 0) parameters.setMeteringAreas(middleArea);
            }

            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取扫描框区域
     *
     * @return 扫描范围
     */
    public Rect getFocusRect() {
        // Maps screen pixels into the camera area space of -1000 to 1000 on each axis. Example: a
        // 1080x1920 screen with a frame at left 90, top 480, width 900 and height 960 gives y
        // -500, x -834, h 1000 and w 1666, with integer division truncating.
        int y = -1000 + (2000 * framingRect.top / screenResolution.y);
        int x = -1000 + (2000 * framingRect.left / screenResolution.x);
        int h = (2000 * framingRect.height() / screenResolution.y);
        int w = (2000 * framingRect.width() / screenResolution.x);

        // Axes are swapped: the frame's vertical position becomes the area's left and right,
        // matching the swapped width and height used in findBestPreviewSize. The example above
        // yields Rect(-500, -834, 500, 832).
        return new Rect(y, x, y + h, x + w);
    }

    /**
     * 是否是金立手机
     *
     * @return 是否为金立手机 true - 金立手机
     * false - 不是金立手机
     */
    public boolean hasGioneeAccountActivity() {
        // True when an installed app exposes an activity with this exact component name; the check
        // is an intent query through the package manager.
        Intent intent = new Intent();
        intent.setClassName("com.gionee.account", "com.gionee.account.activity.LoginActivity");
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }


}
