package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.camera.CameraManager;
import com.webank.mbank.ocr.ui.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Plays the Android host's and the camera's part for the OCR scan screen. */
public class CaptureDriver {
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the CaptureActivity the host was asked to open, and then its preview surface. */
    public static CaptureActivity open(Activity host) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.wbocr_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    /** A preview frame (NV21) whose Y plane shows a QR code of the card's fields in the middle, or nothing. */
    public static void frame(CaptureActivity capture, String card) throws WriterException {
        Camera camera = ((CameraManager) ReflectionHelpers.getField(capture, "cameraManager")).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 200);
        if (card != null) {
            BitMatrix qr = new QRCodeWriter().encode(card, BarcodeFormat.QR_CODE, 150, 150);
            int left = (size.width - qr.getWidth()) / 2;
            int top = (size.height - qr.getHeight()) / 2;
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    nv21[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 20 : 235);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
