/*
 * Stands in for the camera and the user so that tests can drive the OCR scan screen under
 * Robolectric. addBackCamera registers a shadow back camera. open starts the CaptureActivity from
 * the intent the host tried to start and fires its preview surface callbacks. frame hands the
 * screen's open camera a synthetic NV21 frame that carries a QR code. scan chains these for
 * several cards, waiting between them for the back-side tip, and ocrParams builds the page's
 * request fields.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.camera.CameraManager;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Plays the Weex page's, the Android host's and the camera's part for the OCR scan screen. */
public class CaptureDriver {
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // 90 degrees, as a back camera reports on a portrait device.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the CaptureActivity the host was asked to open, and then its preview surface. */
    public static CaptureActivity open(Activity host) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.wbocr_preview)).getFakeSurfaceHolder();
        // Iterates a copy, since a callback may change the holder's list while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The fake holder does not call its callbacks itself, so the surface is reported
            // created here.
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    /** Opens the scan screen and shows it each card in turn, the next once the screen asks for the card's back. */
    public static void scan(Activity host, String... cards) throws WriterException {
        CaptureActivity capture = open(host);
        PreviewMaskView mask = (PreviewMaskView) capture.findViewById(R.id.wbocr_preview_mask);
        for (int i = 0; i < cards.length; i++) {
            // From the second card on, waits until the mask shows the national emblem tip, meaning
            // the screen now asks for the back.
            if (i > 0) {
                Awaits.until(() -> capture.getString(R.string.wb_ocr_national_emblem_image_tip).equals(mask.getTipInfo()));
            }
            frame(capture, cards[i]);
        }
    }

    /** What a Weex page passes to the module's OCR methods. */
    public static JSONObject ocrParams(String orderNo) {
        JSONObject params = new JSONObject();
        params.put("orderNo", orderNo);
        params.put("appid", "IDA0001");
        params.put("version", "1.0.0");
        params.put("nonce", "nonce42");
        params.put("userId", "user7");
        params.put("sign", "sign9");
        return params;
    }

    /** The camera the scan screen has open. */
    public static Camera camera(CaptureActivity capture) {
        // cameraManager is private to the activity, so it is read by reflection.
        return ((CameraManager) ReflectionHelpers.getField(capture, "cameraManager")).getCamera();
    }

    /** A preview frame (NV21) whose Y plane shows a QR code of the card's fields in the middle, or nothing. */
    public static void frame(CaptureActivity capture, String card) throws WriterException {
        Camera camera = camera(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by a half-size interleaved VU plane: a 640×480
        // preview takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 200);
        if (card != null) {
            BitMatrix qr = new QRCodeWriter().encode(card, BarcodeFormat.QR_CODE, 150, 150);
            // Centres the code; for a 640-wide preview, left is (640 − 150) / 2 = 245, so the
            // preview must be at least 150 pixels each way.
            int left = (size.width - qr.getWidth()) / 2;
            int top = (size.height - qr.getHeight()) / 2;
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    // Writes only Y bytes, row by row at (top + y) * width + left + x: dark
                    // modules 20 and light ones 235, so the chroma bytes stay 200.
                    nv21[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 20 : 235);
                }
            }
        }
        // Delivers the frame to the preview callback the screen set on the camera.
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
