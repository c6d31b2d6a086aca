/*
 * Opens the first front camera in NV21 and takes the first preview frame that arrives. It then
 * stops the camera and uploads a grey JPEG of that frame through FaceCompareRequest. Camera and
 * surface can become ready in either order, so openCamera and surfaceCreated each start the
 * preview when the other is already there. Three flags keep the flow single-shot: frameTaken stops
 * further frames and reopening, and resultSent lets deliver pass on only the first result. Every
 * exit (success, failure or back) goes through deliver, which finishes the screen.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.webank.facelight.R;
import com.webank.facelight.Request.FaceCompareRequest;
import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Front camera preview with the tip of the mode; one preview frame is saved as JPEG and uploaded, and
 * the server's answer becomes the result handed to the SDK's result listener.
 */
public class FaceVerifyActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "FaceVerifyActivity";

    /**
     * Held only between openCamera and releaseCamera; it is null whenever no camera is open.
     */
    private Camera camera;
    /**
     * Set by the surface callbacks; openCamera starts the preview only when it is true.
     */
    private boolean surfaceReady;
    /**
     * Set on the first usable frame and never cleared, so onResume does not reopen the camera once
     * a frame was taken.
     */
    private boolean frameTaken;
    /**
     * Guards deliver, so the listener hears at most one result per screen.
     */
    private boolean resultSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_face_verify_layout);
        WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        TextView tip = (TextView) findViewById(R.id.wbcf_verify_tip);
        // The mode changes only the tip, while capture and upload are the same for every mode. NUM
        // shows the lip string, or an empty one when the SDK holds none.
        if (sdk.getCompareMode() == FaceVerifyStatus.Mode.ACT) {
            tip.setText(R.string.wbcf_tip_act);
        } else if (sdk.getCompareMode() == FaceVerifyStatus.Mode.NUM) {
            tip.setText(getString(R.string.wbcf_tip_num, sdk.getLipString() == null ? "" : sdk.getLipString()));
        } else {
            tip.setText(R.string.wbcf_tip_light);
        }
        ((SurfaceView) findViewById(R.id.wbcf_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a frame is taken or a result is sent the camera is not reopened, so returning from
        // the background during the upload leaves the preview off.
        if (!frameTaken && !resultSent) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause; a pause before the first frame means the camera opens
        // afresh on resume.
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // The loop stops at the first front-facing camera, so the lowest index wins; id stays -1
        // when there is none.
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        try {
            if (id < 0) {
                // Thrown here so that a missing front camera takes the same failure path as a
                // camera that will not open.
                throw new RuntimeException("no front camera");
            }
            camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            boolean hd = FaceVerifyConfig.getInstance().isUse720P();
            List<Camera.Size> sizes = p.getSupportedPreviewSizes();
            // The wanted size is 1280x720 with 720P on, else 640x480. Only an exact match is set;
            // if the camera lists neither, its default preview size stays. A null size list skips
            // the search.
            for (int i = 0; sizes != null && i < sizes.size(); i++) {
                Camera.Size s = sizes.get(i);
                if (s.width == (hd ? 1280 : 640) && s.height == (hd ? 720 : 480)) {
                    p.setPreviewSize(s.width, s.height);
                }
            }
            // saveJpeg relies on this format: in NV21 the first width*height bytes are the Y
            // plane.
            p.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(p);
            // Frames arrive on the looper of the thread that opened the camera, here the main
            // thread, so the flags are read and written on one thread.
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (surfaceReady) {
                SurfaceView view = (SurfaceView) findViewById(R.id.wbcf_preview);
                camera.setPreviewDisplay(view.getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            WLogger.e(TAG, "open camera failed: " + e);
            // The camera is released before the failure is reported, so finishing the screen never
            // leaves it open.
            releaseCamera();
            fail("WBFaceErrorDomainNativeProcess", "41002", "打开相机失败", e.toString());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is removed first, so no frame arrives during stopPreview and
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes later calls, such as onPause after a frame was taken, do
            // nothing.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before the camera check, so an openCamera that runs later still attaches the
        // display.
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                releaseCamera();
                fail("WBFaceErrorDomainNativeProcess", "41002", "打开相机失败", e.toString());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a reopened camera waits for the next surfaceCreated instead of using a
        // surface that is gone.
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Only the first non-null frame is used; later ones are dropped.
        if (frameTaken || resultSent || data == null) {
            return;
        }
        // Set before the camera is released or the upload starts, so nothing reopens the camera or
        // uploads again.
        frameTaken = true;
        // The size is read while the camera is still open, because calls on a released Camera
        // throw.
        Camera.Size size = cam.getParameters().getPreviewSize();
        releaseCamera();
        // The name carries the current time in milliseconds, so repeated runs do not overwrite
        // each other in the cache folder.
        File pic = new File(getCacheDir(), "wbcf_face_" + System.currentTimeMillis() + ".jpg");
        try {
            saveJpeg(data, size.width, size.height, pic);
        } catch (IOException e) {
            fail("WBFaceErrorDomainNativeProcess", "41003", "图片处理失败", e.toString());
            return;
        }
        WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        // The path is stored on the SDK before the upload, so it is set even when the upload
        // fails.
        sdk.setPicPath(pic.getPath());
        // A relative url; app_id and version come from Param and are appended as they stand,
        // without URL encoding.
        String url = "api/idap/v2/faceCompare?app_id=" + Param.getAppId() + "&version=" + Param.getVersion();
        FaceCompareRequest.requestExec(url, sdk.isDesensitizationMode(), pic, new WeReq.WeCallback<FaceCompareRequest.CompareResponse>() {
            @Override
            public void onStart(WeReq request) {
            }

            @Override
            public void onSuccess(WeReq request, FaceCompareRequest.CompareResponse response) {
                // Success needs code "0" and a non-null result. A response with another code, e.g.
                // "1", fails with that code and msg as the reason. A null response, or a null
                // code, gives 31200; the reason is "no response" or the msg.
                if (response == null || !"0".equals(response.code) || response.result == null) {
                    fail("WBFaceErrorDomainCompareServer", response == null || response.code == null ? "31200" : response.code,
                            "验证失败", response == null ? "no response" : response.msg);
                    return;
                }
                FaceCompareRequest.Result r = response.result;
                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(true);
                result.setSign(r.sign);
                result.setLiveRate(r.liveRate);
                result.setSimilarity(r.similarity);
                result.setOrderNo(r.orderNo);
                deliver(result);
            }

            @Override
            public void onFailed(WeReq request, int netCode, int httpCode, String desc, IOException e) {
                // Every network failure maps to 31100; the reason carries httpCode and desc, but
                // not netCode or the exception.
                fail("WBFaceErrorDomainCompareNetwork", "31100", "网络异常", "上传时网络异常 code=" + httpCode + "; msg=" + desc);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The NV21 frame's Y plane as grey pixels, compressed to JPEG.
     */
    private static void saveJpeg(byte[] nv21, int width, int height, File file) throws IOException {
        // Rejects a frame shorter than its stated size. E.g. a 640x480 frame needs at least 307200
        // bytes, while a full NV21 frame of that size has 460800.
        if (nv21.length < width * height) {
            throw new IOException("frame too short: " + nv21.length);
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The mask turns the signed byte into 0..255, e.g. byte -128 becomes 128 and the pixel
            // becomes 0xff808080.
            int y = nv21[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality is 90 of 100; a false return from compress becomes an IOException, which
            // onPreviewFrame reports as 41003.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("jpeg compress failed");
            }
        } finally {
            // Runs whether compress worked or not, so the stream is closed and the bitmap's pixels
            // are released either way.
            out.close();
            bitmap.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen itself: deliver finishes it, and once a result was sent,
        // back does nothing.
        fail("WBFaceErrorDomainNativeProcess", "41000", "用户取消", "用户在验证中返回");
    }

    private void fail(String domain, String code, String desc, String reason) {
        WbFaceError error = new WbFaceError();
        error.setDomain(domain);
        error.setCode(code);
        error.setDesc(desc);
        error.setReason(reason);
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        // Failures carry the current orderNo from Param, while successes take orderNo from the
        // server's result.
        result.setOrderNo(Param.getOrderNo());
        result.setError(error);
        deliver(result);
    }

    private void deliver(WbFaceVerifyResult result) {
        // A second result is dropped here, e.g. a back press while the upload answer is still on
        // its way.
        if (resultSent) {
            return;
        }
        resultSent = true;
        WLogger.d(TAG, "result: " + result);
        // The listener is read at delivery time, so whichever one was set last on the SDK is told;
        // with none set, the result is only logged.
        WbCloudFaceVeirfyResultListener listener = WbCloudFaceVerifySdk.getInstance().getWbFaceVerifyResultListener();
        if (listener != null) {
            listener.onFinish(result);
        }
        // finish runs after the listener returns, so the listener runs while this screen is still
        // current.
        finish();
    }
}
