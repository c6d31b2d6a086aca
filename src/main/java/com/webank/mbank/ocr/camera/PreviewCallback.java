/*
 * Passes preview frames on one at a time. After a frame is sent, the handler is cleared, so the
 * camera's later frames are dropped until CameraManager.requestPreviewFrame sets a handler again.
 */
package com.webank.mbank.ocr.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.webank.mbank.ocr.ui.CaptureActivity;

import java.lang.ref.WeakReference;

/**
 * Hands one preview frame to the handler set by CameraManager.requestPreviewFrame, then waits for
 * the next request. The message carries the NV21 bytes and the preview width and height.
 */
public class PreviewCallback implements Camera.PreviewCallback {

    /**
     * A weak reference, so this callback never keeps a closed activity alive. Frames stop once the
     * activity is gone or finishing.
     */
    private final WeakReference<CaptureActivity> actRef;
    private Handler handler;

    public PreviewCallback(WeakReference<CaptureActivity> actRef, boolean isBankCard) {
        this.actRef = actRef;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CaptureActivity activity = actRef.get();
        if (handler == null || activity == null || activity.isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // arg1 is the preview width and arg2 the height; CaptureActivity's handler unpacks them in
        // that order.
        handler.obtainMessage(CaptureActivity.MSG_PREVIEW_FRAME, size.width, size.height, data).sendToTarget();
        handler = null;
    }
}
