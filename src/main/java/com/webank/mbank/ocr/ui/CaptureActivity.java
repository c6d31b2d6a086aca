/*
 * The scan runs on the main thread, with one frame in flight at a time. A new frame is requested
 * only after the camera opens, after the previous frame's upload answers without a card, fails or
 * cannot be saved, or after the front side of a two-sided scan. The timeout, a camera error and a
 * recognised card all end the scan through finishWith, which reports once and then blocks every
 * later frame and answer. In Normal mode the front and back share a single timeout, started in
 * onCreate.
 */
package com.webank.mbank.ocr.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.camera.CameraManager;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetBankCardResult;
import com.webank.mbank.ocr.net.GetIDCardResult;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.ResultOfBank;
import com.webank.mbank.ocr.tools.CameraEnvironment;
import com.webank.mbank.ocr.ui.component.ConfirmDialog;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;
import com.webank.mbank.ocr.ui.component.StatusBarUtil;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Scan screen: camera preview under PreviewMaskView. Each requested frame is cut to the card
 * frame, saved as JPEG and uploaded; an answer without a card asks for the next frame, a card
 * ends the scan (ID card both sides: front, then back) with onFinish("0") to the SDK's listener.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, CameraManager.ErrorListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * PreviewCallback uses this as the message's what; the handler below treats every message it
     * gets as a frame.
     */
    public static final int MSG_PREVIEW_FRAME = 1;
    /**
     * These codes go to the scan listener's onFinish; "0" marks a card.
     */
    private static final String CODE_CAMERA_ERROR = "-20001";
    private static final String CODE_TIMEOUT = "-20002";

    private WbCloudOcrSDK sdk;
    private boolean isBankCard;
    /**
     * True only in BackSide mode, where the front is never scanned.
     */
    private boolean backSide;
    /**
     * Set once the front has been read in Normal mode; the next frames are then sent as the back
     * side.
     */
    private boolean frontDone;
    /**
     * Tracks whether the surface exists, so onResume knows whether it can open the camera at once.
     */
    private boolean hasSurface;
    private boolean torchOn;
    /**
     * Once set, frames, answers and the timeout are all ignored.
     */
    private boolean finished;
    private CameraManager cameraManager;
    private SurfaceView surfaceView;
    private PreviewMaskView maskView;
    private ConfirmDialog dialog;
    /** The JPEG of the frame being uploaded (one at a time); the result keeps its path. */
    private String framePath;

    /**
     * Runs on the main looper. The timeout is posted to the same handler, so one
     * removeCallbacksAndMessages(null) cancels both pending frames and the timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
            return true;
        }
    });

    /**
     * Fires scanTime ms after onCreate unless finishWith has already run and removed it.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWith(CODE_TIMEOUT, "扫描超时");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_ocr_capture_layout);
        sdk = WbCloudOcrSDK.getInstance();
        isBankCard = !sdk.isIDCard();
        backSide = sdk.getModeType() == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;

        // With no color given, the status bar and title are black.
        int barColor = sdk.getTitleBarColor() == null ? Color.BLACK : Color.parseColor(sdk.getTitleBarColor());
        StatusBarUtil.setStatusBarColor(this, barColor);
        TextView title = (TextView) findViewById(R.id.wbocr_title);
        title.setBackgroundColor(barColor);
        title.setText(sdk.getTitleBarContent());
        ((TextView) findViewById(R.id.wbocr_water_mask)).setText(sdk.getWaterMaskText());

        maskView = (PreviewMaskView) findViewById(R.id.wbocr_preview_mask);
        // The mask shows the back-side tip only in BackSide mode. Bank cards keep the mask's
        // default.
        if (!isBankCard) {
            maskView.setShouldFront(!backSide);
        }
        surfaceView = (SurfaceView) findViewById(R.id.wbocr_preview);
        cameraManager = new CameraManager(new WeakReference<>(this), this, isBankCard);
        findViewById(R.id.wbocr_torch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch state is tracked here, so every tap switches it.
                torchOn = !torchOn;
                if (torchOn) {
                    cameraManager.enableTorch();
                } else {
                    cameraManager.disableTorch();
                }
            }
        });
        // Started once, so the whole scan, both sides included, must end within scanTime.
        handler.postDelayed(timeout, sdk.getScanTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the surface may still exist and surfaceCreated will not fire again, so the
        // camera is opened directly.
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The preview callback is cleared before the stop and release, so no frame reaches a
        // released camera. The manager is reset so the next onResume opens a fresh one.
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            cameraManager.setCamera(null);
            cameraManager.setPreviewing(false);
        }
        // Mirrors onResume: the callback was added only while the surface did not yet exist.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the timeout and queued frames, so neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second open if the surface is created again while one is already
        // marked.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        cameraManager.startCamera(holder);
        // startCamera leaves the camera null when it fails. In that case nothing more is started
        // here.
        if (cameraManager.getCamera() == null) {
            return;
        }
        cameraManager.startPreview();
        focus();
        maskView.setFrameColor(true);
        maskView.invalidate();
        // The first frame request. Every later one comes from onFrame, onIDCardSide or nextFrame.
        cameraManager.requestPreviewFrame(handler);
    }

    @Override
    public void onError(CameraManager.ErrorInfo error) {
        final String message = error.getMessage();
        WLogger.e(TAG, "camera error " + error.getCode() + ": " + message);
        maskView.setFrameColor(false);
        maskView.invalidate();
        dialog = new ConfirmDialog(this).setDialogTitle("打开相机失败").setMessage("请检查相机权限后重试").setYesText("确定");
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onYesClick() {
                finishWith(CODE_CAMERA_ERROR, message);
            }

            @Override
            public void onNoClick() {
            }
        });
        dialog.show();
    }

    /**
     * A frame that was already queued can arrive after finishWith, so it is dropped here.
     */
    private void onFrame(byte[] data, int width, int height) {
        if (finished) {
            return;
        }
        // The side chooses the file name. Repeated frames of one side overwrite the same cache
        // file, while front and back keep separate files. In Normal mode this keeps the front
        // photo on disk while the back is scanned.
        String side = isBankCard ? "bank" : frontDone || backSide ? "back" : "front";
        File jpeg = new File(getCacheDir(), "wbocr_" + side + ".jpg");
        framePath = jpeg.getAbsolutePath();
        try {
            saveFrame(data, width, height, jpeg);
        } catch (IOException e) {
            WLogger.e(TAG, "frame not saved: " + e);
            // An unsaved frame is not uploaded; the next frame is requested instead.
            cameraManager.requestPreviewFrame(handler);
            return;
        }
        if (isBankCard) {
            GetBankCardResult.requestExec("api/ocr/bankcard?csrfToken=" + Param.getCsrfToken(), jpeg,
                    new Answer<GetBankCardResult.GetBankCardResultResponse>() {
                        @Override
                        void onCard(GetBankCardResult.GetBankCardResultResponse response) {
                            fillBankCard(response.result);
                            finishWith("0", response.msg);
                        }
                    });
        } else {
            // cardType "1" for the back side, "0" for the front.
            GetIDCardResult.requestExec("api/ocr/idcard?csrfToken=" + Param.getCsrfToken(), jpeg, "back".equals(side) ? "1" : "0",
                    sdk.getOcrFlag(), new Answer<GetIDCardResult.GetIDCardResultResponse>() {
                        @Override
                        void onCard(GetIDCardResult.GetIDCardResultResponse response) {
                            onIDCardSide(response);
                        }
                    });
        }
    }

    private void onIDCardSide(GetIDCardResult.GetIDCardResultResponse response) {
        EXIDCardResult card = sdk.getResultReturn();
        GetIDCardResult.Result side = response.result;
        // sign, orderNo and ocrId are overwritten by every side, so after two sides they hold the
        // back side's values.
        card.sign = side.sign;
        card.orderNo = side.orderNo;
        card.ocrId = side.ocrId;
        // In Normal mode after the front, the type is 0, meaning both sides. In BackSide mode it
        // is 2, back only.
        if (backSide || frontDone) {
            card.office = side.office;
            card.validDate = side.validDate;
            card.backWarning = side.warning;
            card.backMultiWarning = side.multiWarning;
            card.backClarity = side.clarity;
            card.backFullImageSrc = framePath;
            card.type = frontDone ? 0 : 2;
            finishWith("0", response.msg);
            return;
        }
        card.cardNum = side.cardNum;
        card.name = side.name;
        card.sex = side.sex;
        card.nation = side.nation;
        card.address = side.address;
        card.birth = side.birth;
        card.frontWarning = side.warning;
        card.frontMultiWarning = side.multiWarning;
        card.frontClarity = side.clarity;
        card.frontFullImageSrc = framePath;
        // Front only. It stays 1 when FrontSide mode ends here, and the back branch changes it
        // once a Normal scan's back side is read.
        card.type = 1;
        // Normal mode goes on to the back. The mask switches its tip, and the next frame is sent
        // as the back side.
        if (sdk.getModeType() == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal) {
            frontDone = true;
            maskView.setShouldFront(false);
            cameraManager.requestPreviewFrame(handler);
        } else {
            finishWith("0", response.msg);
        }
    }

    private void fillBankCard(ResultOfBank result) {
        EXBankCardResult card = sdk.getBankCardResult();
        card.ocrId = result.ocrId;
        card.orderNo = result.orderNo;
        card.bankcardNo = result.bankcardNo;
        card.bankcardValidDate = result.bankcardValidDate;
        card.clarity = result.clarity;
        card.warningCode = result.warningCode;
        card.warningMsg = result.warningMsg;
        card.multiWarningCode = result.multiWarningCode;
        card.multiWarningMsg = result.multiWarningMsg;
        // The photo path is the cache file just uploaded; it is not copied elsewhere.
        card.bankcardFullPhoto = framePath;
    }

    /**
     * Cuts the card frame out of the NV21 frame's Y plane (grey) and writes it as JPEG. The preview
     * is landscape and the screen portrait, so the screen's y runs along the preview's x.
     */
    private void saveFrame(byte[] data, int width, int height, File file) throws IOException {
        CameraEnvironment env = CameraEnvironment.getInstance(this);
        Point screen = env.getScreenResolution();
        // The same rectangle the mask draws, so the cut matches what the user lined up.
        Rect frame = isBankCard ? env.getBankCardFrameRect(screen) : env.getCardFrameRect(screen);
        // Example: a 1080x1920 screen and a 1920x1080 preview turn the ID frame (180, 384, 900,
        // 1536) into the cut (384, 180, 1536, 900), which is 1152 by 720 pixels. The image is
        // written in the preview's orientation and is not turned to match the screen.
        Rect cut = new Rect(frame.top * width / screen.y, frame.left * height / screen.x,
                frame.bottom * width / screen.y, frame.right * height / screen.x);
        int[] pixels = new int[cut.width() * cut.height()];
        for (int y = 0; y < cut.height(); y++) {
            for (int x = 0; x < cut.width(); x++) {
                // In NV21 the first width*height bytes are the Y plane. Each index reads the
                // luminance at column cut.left + x of row cut.top + y.
                int grey = data[(cut.top + y) * width + cut.left + x] & 0xff;
                // Repeats the grey byte into red, green and blue with full alpha. Grey 0x80
                // becomes 0xff808080.
                pixels[y * cut.width() + x] = 0xff000000 | grey * 0x010101;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, cut.width(), cut.height(), Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A failed compress is turned into an IOException, so onFrame treats it like any other
            // save error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG not written");
            }
        } finally {
            // Runs whether or not the write succeeded, so the bitmap's memory is freed every time.
            bitmap.recycle();
        }
    }

    /**
     * The answer may arrive after the scan ended, so the guard stops it from requesting frames on
     * a finished activity.
     */
    private void nextFrame(String tip) {
        if (finished) {
            return;
        }
        // Shows the server's msg, or a local retry text, over the preview.
        maskView.setTipInfo(tip);
        maskView.invalidate();
        focus();
        cameraManager.requestPreviewFrame(handler);
    }

    /** Where CameraConfig chose no continuous focus mode, the lens focuses only when asked. */
    private void focus() {
        Camera camera = cameraManager.getCamera();
        if (camera != null && !cameraManager.getCameraConfig().isContinuousFocus()) {
            camera.autoFocus(null);
        }
    }

    /**
     * The first caller wins. A timeout after a card, or a card after a timeout, reports nothing
     * more.
     */
    private void finishWith(String code, String msg) {
        if (finished) {
            return;
        }
        finished = true;
        // Drops the timeout and any queued frame, so neither can run after the result.
        handler.removeCallbacksAndMessages(null);
        WbCloudOcrSDK.IDCardScanResultListener listener = sdk.getIDCardScanResultListener();
        // With no listener set the result is only dropped, and the activity still closes.
        if (listener != null) {
            listener.onFinish(code, msg);
        }
        finish();
    }

    /** Recognition callback: code "0" with a result is a card, anything else asks for the next frame. */
    private abstract class Answer<T extends BaseResponse<?>> implements WeReq.WeCallback<T> {
        abstract void onCard(T response);

        @Override
        public void onStart(WeReq request) {
        }

        @Override
        public void onSuccess(WeReq request, T response) {
            // An upload started before finishWith can still answer afterwards, and that answer is
            // ignored.
            if (finished) {
                return;
            }
            if (response != null && "0".equals(response.code) && response.result != null) {
                onCard(response);
            } else {
                // A null response shows the local retry text. Otherwise the server's msg is shown,
                // even when it is null.
                nextFrame(response == null ? "识别失败，请重试" : response.msg);
            }
        }

        @Override
        public void onFailed(WeReq request, int netCode, int httpCode, String desc, IOException e) {
            WLogger.e(TAG, "recognition failed: " + desc);
            // A network failure never ends the scan by itself; the loop keeps going until a card
            // or the timeout.
            nextFrame("网络异常，请重试");
        }

        @Override
        public void onFinish() {
        }
    }
}
