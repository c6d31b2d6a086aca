/*
 * Owns the camera lifecycle for the capture screen: opening a camera, setting display orientation,
 * attaching the preview surface, applying CameraConfig and registering the PreviewCallback that
 * receives frames. startCamera must run first, with a ready SurfaceHolder; startPreview and
 * requestPreviewFrame do anything only while a camera is held. Open and setup failures are
 * reported to the ErrorListener with code -11 and leave camera null, so a later startCamera can
 * try again. The torch methods change only the flash mode on the open camera.
 */
package com.webank.mbank.ocr.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.webank.mbank.ocr.tools.CameraEnvironment;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.normal.tools.WLogger;

import java.lang.ref.WeakReference;

/**
 * 相机相关控制
 */
@SuppressWarnings("deprecation")
public class CameraManager  {

    private static final String TAG = CameraManager.class.getSimpleName();

    private Context context;
    /**
     * Set true by startPreview once the camera starts; only setPreviewing can set it back, since
     * nothing here stops the preview.
     */
    private boolean previewing;
    private Point screenResolution;
    private CameraConfig cameraConfig;
    private Camera camera;
    /**
     * Filled by openCamera, and describes the opened camera when opening succeeds;
     * updateDisplayOrientation reads its facing and sensor orientation.
     */
    private Camera.CameraInfo cameraInfo;
    private PreviewCallback previewCallback;
    private ErrorListener listener;
    /**
     * A single instance is reused for every error, so the listener receives the same object each
     * time, with code and message overwritten.
     */
    private ErrorInfo errorInfo;


    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    public PreviewCallback getPreviewCallback() {
        return previewCallback;
    }


    public interface ErrorListener {

      void onError(ErrorInfo error);
    }

    /**
     * Error details handed to ErrorListener; code stays 0 and message stays null until notifyError
     * sets them.
     */
    public class ErrorInfo {

        private int code = 0;
        private String message = null;

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

    /**
     * Only the application context is kept, so the manager holds no strong reference to the
     * activity. The activity must still be alive here, because actRef.get() is dereferenced.
     * isShowDialog is passed to CameraConfig as its bank card switch and to PreviewCallback.
     */
    public CameraManager(WeakReference<CaptureActivity> actRef, ErrorListener listener, boolean isShowDialog) {

        WLogger.d(TAG, "CameraManager: ");
        this.previewing = false;
        this.context = actRef.get().getApplicationContext();
        this.screenResolution = CameraEnvironment.getInstance(this.context).getScreenResolution();
        this.cameraConfig = new CameraConfig(context,screenResolution,isShowDialog);
        this.previewCallback = new PreviewCallback(actRef, isShowDialog);
        this.errorInfo = new ErrorInfo();
        this.listener = listener;
    }

    /**
     * Does nothing when a camera is already held, so repeated calls keep the existing camera.
     */
    public void startCamera(SurfaceHolder holder) {

        if (null == camera) {
            try {
                // -1 is never a valid id, so openCamera skips the explicit-id branch and looks for
                // a back-facing camera.
                camera = openCamera(-1);
                if (null != camera) {
                    // Needs the cameraInfo that openCamera just filled; orientation is set before
                    // the surface is attached and before parameters are applied.
                    updateDisplayOrientation();
                    camera.setPreviewDisplay(holder);
                }else{

                    notifyError(-11,"Open Camera error:camera is null ");
                    return;
                }

                Camera.Parameters parameters;
                // A failure to read parameters releases the camera at once, so it is not left open
                // without settings.
                try {
                    parameters =  camera.getParameters();
                }catch (Exception e){
                    e.printStackTrace();
                    camera.release();
                    camera = null;
                    notifyError(-11,"get Camera.Parameters error:parameters is null ");
                    return;
                }

                // Preview size, format and focus are applied here; frames reach previewCallback
                // only after startPreview.
                cameraConfig.initFromCameraParameters(parameters,camera);
                camera.setPreviewCallback(previewCallback);

                WLogger.d(TAG, "setDesiredCameraParameters");
            } catch (Exception e) {

                // Any other failure, for example from setPreviewDisplay, releases the camera.
                // camera is cleared in finally even if release itself throws. A failure inside
                // Camera.open leaves camera null, so no release is attempted.
                if (null != camera) {
                    try{
                        camera.release();
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }finally {
                        camera = null;
                    }

                }

                notifyError(-11,"Open Camera error: " + e.toString());
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Combines sensor orientation and screen rotation into the preview rotation. A back camera
     * with sensor 90 at ROTATION_0 gives (90 - 0 + 360) % 360 = 90. A front camera with sensor 270
     * at ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0; the second step
     * accounts for the mirrored front image.
     */
    private void updateDisplayOrientation() {
        int sensorOrientation = cameraInfo.orientation;
        int displayOrientation = getWindowDisplay(context).getOrientation();
        int realDisplayAngle = getDegrees(displayOrientation);
        int finalOrientation = 0;
        if( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            finalOrientation = ( sensorOrientation + realDisplayAngle ) % 360;
            finalOrientation = (360-finalOrientation) % 360;
        }else{
            finalOrientation = (sensorOrientation - realDisplayAngle +360) % 360;
        }

        WLogger.d(TAG, "camera.setDisplayOrientation(result) " + finalOrientation );
        camera.setDisplayOrientation( finalOrientation );
    }

    /**
     * 获取屏幕大小
     *
     * @param context 上下文
     * @return 相机屏幕大小
     */
    private static Display getWindowDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    /**
     * 获取相机转动角度
     *
     * @param rotation 屏幕尺寸属性
     * @return 相机旋转角度
     */
    private static int getDegrees(int rotation) {
        // Any rotation value other than the four constants falls back to 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns null when the device reports no camera, or several with none facing back.
     * Camera.open can throw, and startCamera catches it. cameraInfo is replaced on every call.
     */
    private Camera openCamera(int id) {
        // do/while(false) acts as a block that break leaves as soon as a camera is chosen.
        Camera ret = null;
        do {
            cameraInfo = new Camera.CameraInfo();
            int num = Camera.getNumberOfCameras();
            if (num <= 0)
                break;

            // A single camera is opened whichever way it faces.
            if (1 == num) {
                ret = Camera.open(0);
                Camera.getCameraInfo(0,cameraInfo);
                break;
            }

            if (id >= 0 && id < num) {
                ret = Camera.open(id);
                Camera.getCameraInfo(id,cameraInfo);
                break;
            }

            // With several cameras and no valid id, the first back-facing one is opened.
            // cameraInfo is overwritten on each pass, so it ends up describing the camera that was
            // opened.
            for (int currentCamId = 0; currentCamId < num; ++currentCamId) {
                Camera.getCameraInfo(currentCamId,cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    ret = Camera.open(currentCamId);
                    WLogger.i(TAG, "打开相机成功");
                    break;
                }
            }
        } while (false);

        return ret;
    }

    /**
     * The listener may be null; the error is then only recorded in errorInfo.
     */
    private void notifyError(int code, String message) {

        errorInfo.setCode(code);
        errorInfo.setMessage(message);
        if (null != listener) {
            listener.onError(errorInfo);
        }
    }

    public void startPreview() {
        WLogger.d(TAG, "startPreview ---------");
        // Skipped when no camera is open or the preview has already started; an exception from
        // startPreview is printed and previewing stays false.
        if (null != camera && !previewing) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler reaches the callback only while a camera is held; calls made before startCamera
     * succeeds are ignored.
     */
    public void requestPreviewFrame(Handler handler) {

        if (camera != null) {
            previewCallback.setHandler(handler);
        }
    }

    /**
     * Reads the current parameters, changes only the flash mode and writes them back; a
     * RuntimeException from the camera is logged and the torch state is left as it was.
     */
    public void enableTorch(){
        if (camera != null) {
            try {
                Camera.Parameters parameter = camera.getParameters();
                parameter.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameter);
            } catch (RuntimeException re) {
                WLogger.w(TAG, "Could not set flash mode: " + re);
            }
        }
    }

    public void disableTorch(){
        if (camera != null) {
            try {
                Camera.Parameters parameter = camera.getParameters();
                parameter.setFlashMode( Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameter);
            } catch (RuntimeException re) {
                WLogger.w(TAG, "Could not set flash mode: " + re);
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }

}
