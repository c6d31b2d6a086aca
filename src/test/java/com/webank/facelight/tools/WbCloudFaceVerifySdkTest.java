/*
 * Exercises WbCloudFaceVerifySdk through initSdk, init, startWbFaceVeirifySdk and release. initSdk
 * reads an InputData from the Bundle key "inputData", checks its parameters, fetches light
 * thresholds (the wait treats "150" as not yet fetched), and then fails at the licence with code
 * 11001. The listener stores that failure in error. To test past the licence, the tests put login
 * state into Param and drive FaceVerifyActivity with one preview frame, reading the result handed
 * to the start listener. needAuth is changed on the sdk object itself and is put back afterwards.
 */
package com.webank.facelight.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.webank.facelight.R;
import com.webank.facelight.Request.LoginRequest;
import com.webank.facelight.Request.Param;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.ui.FaceGuideActivity;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus.Mode;
import com.webank.mbank.wehttp.WeReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;
import testsupport.Awaits;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WbCloudFaceVerifySdkTest {
    /**
     * The object comes from getInstance. Fields changed on it by reflection are restored in a
     * finally block so they do not leak into other tests.
     */
    private final WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
    private Activity host;
    /**
     * Holds the last WbFaceError passed to onLoginFailed. It is reset to null whenever a listener
     * is made, so an earlier failure cannot satisfy a later check.
     */
    private WbFaceError error;

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the verification screen finds a front camera.
        ShadowCamera.addCameraInfo(0, front);
    }

    /** The Bundle the module builds, given its inputData. */
    private static Bundle bundle(WbCloudFaceVerifySdk.InputData in) {
        // Only inputData differs between tests. All the other options stay fixed.
        Bundle b = new Bundle();
        b.putSerializable("inputData", in);
        b.putBoolean("showSuccessPage", false);
        b.putBoolean("showFailPage", false);
        b.putString("colorMode", "white");
        b.putString("compareType", "idCard");
        b.putBoolean("videoUpload", false);
        b.putBoolean("videoCheck", false);
        b.putBoolean("enableCloseEyes", true);
        return b;
    }

    private static Bundle face(String orderNo, String appId, Mode mode, String licence) {
        return bundle(new WbCloudFaceVerifySdk.InputData("FACE1", orderNo, appId, "1.0.0", "nonce1", "user1", "sign1", mode, licence));
    }

    private WbCloudFaceVeirfyLoginListner listener() {
        error = null;
        return new WbCloudFaceVeirfyLoginListner() {
            public void onLoginSuccess() {
                // No test supplies an accepted licence, so reaching success would mean the licence
                // check had been skipped.
                throw new AssertionError("licence passed");
            }

            public void onLoginFailed(WbFaceError e) {
                error = e;
            }
        };
    }

    /** initSdk as the module calls it; when the config fetch started, waits for it. */
    private String initSdk(Bundle b, boolean fetches) {
        sdk.initSdk(host, b, listener());
        // Pass fetches as false for inputs refused before the config request starts. Otherwise the
        // wait on the score would never end.
        if (fetches) {
            Awaits.until(() -> !"150".equals(sdk.getLightDiffScore()));
        }
        // A NullPointerException here means no failure was reported.
        return error.getCode();
    }

    @Test
    public void goodInputFetchesLightThresholdsAndStopsAtLicence() {
        // REFLECTION mode reads the reflection values of the fetched config, and licence "key" is
        // then refused with 11001.
        assertEquals("11001", initSdk(face("ORDER1", "APP1", Mode.REFLECTION, "key"), true));
        assertEquals("120", sdk.getLightDiffScore());
        assertEquals("0.61", sdk.getLightFaceAreaMax());
        assertEquals("0.31", sdk.getLightFaceAreaMin());
        assertEquals("0.62", sdk.getLightPointsVis());
        assertEquals("0.63", sdk.getLightPointsPercent());
        assertEquals("-18", sdk.getLightFaceYawMin());
        assertEquals("30", sdk.getLightLux());
    }

    @Test
    public void actModeTakesActFieldsAndSpecialAppIdOverridesArea() {
        // ACT mode reads different values for diff score, face area max and point checks.
        initSdk(face("ORDER1", "APP1", Mode.ACT, "key"), true);
        assertEquals("130", sdk.getLightDiffScore());
        assertEquals("0.66", sdk.getLightFaceAreaMax());
        assertEquals("0.67", sdk.getLightPointsVis());
        assertEquals("0.68", sdk.getLightPointsPercent());
        // For APPSPECIAL only the face area bounds change. Points visibility keeps the ACT value
        // 0.67.
        initSdk(face("ORDER1", "APPSPECIAL", Mode.ACT, "key"), true);
        assertEquals("0.76", sdk.getLightFaceAreaMax());
        assertEquals("0.26", sdk.getLightFaceAreaMin());
        assertEquals("0.67", sdk.getLightPointsVis());
    }

    @Test
    public void missingParametersAreRefusedBeforeTheLicence() {
        // A missing licence still lets the fetch start, so this call waits. A missing appId is
        // refused before the fetch, so that call does not wait.
        assertEquals("11000", initSdk(face("ORDER1", "APP1", Mode.REFLECTION, null), true));
        assertTrue(error.getReason().contains("keyLicence"));
        assertEquals("11000", initSdk(face("ORDER1", null, Mode.REFLECTION, "key"), false));
        assertTrue(error.getReason().contains("openApiAppId"));
        assertEquals("11000", initSdk(bundle(new WbCloudFaceVerifySdk.InputData(
                "FACE1", "ORDER1", "APP1", null, "n", "u", "s", Mode.REFLECTION, "key")), true));
        assertTrue(error.getReason().contains("openApiAppVersion"));
        // A Bundle with no inputData at all gives a reason that mentions InputData.
        assertEquals("11000", initSdk(new Bundle(), false));
        assertTrue(error.getReason().contains("InputData"));
    }

    @Test
    public void rawModeInitReachesTheLicence() {
        // The longer InputData, carrying a name and an identity number, goes through init instead
        // of initSdk. A number ending in lower-case x still reaches the licence, and
        // desensitization mode stays off.
        sdk.init(host, bundle(new WbCloudFaceVerifySdk.InputData("张三", "01", "11010519491231002x", "ORDER2",
                "APP1", "1.0.0", "nonce1", "user1", "sign1", Mode.NUM, "key")), listener());
        Awaits.until(() -> !"150".equals(sdk.getLightDiffScore()));
        assertEquals("11001", error.getCode());
        assertFalse(sdk.isDesensitizationMode());
    }

    @Test
    public void releaseDropsBothListeners() {
        initSdk(face("ORDER1", "APP1", Mode.REFLECTION, "key"), true);
        // A result listener is set before release, so the test proves release clears it as well as
        // the private loginListener, which is read by reflection.
        sdk.startWbFaceVeirifySdk(host, r -> { });
        sdk.release();
        assertNull(sdk.getWbFaceVerifyResultListener());
        assertNull(ReflectionHelpers.getField(sdk, "loginListener"));
    }

    /** Behind the licence: a token from the stand-in's login and the order number, then one camera frame. */
    @Test
    public void verificationUploadsOneFrameAndNeedsAnIssuedToken() throws IOException {
        initSdk(face("ORDER3", "APP1", Mode.REFLECTION, "key"), true);
        // A one-element array lets the callback object write the token back to the test.
        final String[] token = new String[1];
        // Logs in directly to get a csrfToken that was actually issued. The verification below
        // succeeds only with that token in Param, alongside faceId and orderNo.
        LoginRequest.requestExec("api/idap/v2/ssoLogin?app_id=APP1&version=1.0.0&nonce=n&user_id=u&sign=s",
                "idCard", true, false, new WeReq.WeCallback<LoginRequest.LoginResponse>() {
                    public void onStart(WeReq r) {
                    }

                    public void onSuccess(WeReq r, LoginRequest.LoginResponse response) {
                        token[0] = response.csrfToken;
                    }

                    public void onFailed(WeReq r, int n, int h, String d, IOException e) {
                        throw new AssertionError(d);
                    }

                    public void onFinish() {
                    }
                });
        Awaits.until(() -> token[0] != null);
        Param.setCsrfToken(token[0]);
        Param.setFaceId("FACE1");
        Param.setOrderNo("ORDER3");
        WbFaceVerifyResult ok = verify();
        assertTrue(String.valueOf(ok), ok.isSuccess());
        assertEquals("ORDER3", ok.getOrderNo());
        // The result carries a 64-character sign and the path of the captured picture.
        assertEquals(64, ok.getSign().length());
        byte[] jpeg = Files.readAllBytes(new File(sdk.getPicPath()).toPath());
        // FF D8 is the JPEG start-of-image marker, so the saved file begins as a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // The same upload with a token that was never issued fails with 400102.
        Param.setCsrfToken("forged");
        WbFaceVerifyResult refused = verify();
        assertFalse(refused.isSuccess());
        assertEquals("400102", refused.getError().getCode());
    }

    /** needAuth "1" from the login puts the agreement first: back ends as failed, agreeing opens the verification. */
    @Test
    public void needAuthOpensTheGuideFirst() {
        // needAuth is set by reflection instead of through a login. The finally block puts back
        // "0" so other tests go straight to verification.
        ReflectionHelpers.setField(sdk, "needAuth", "1");
        try {
            final WbFaceVerifyResult[] out = new WbFaceVerifyResult[1];
            sdk.startWbFaceVeirifySdk(host, r -> out[0] = r);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(FaceGuideActivity.class.getName(), started.getComponent().getClassName());

            // The first guide screen is closed with back and reports 41000. A second screen built
            // from the same intent is agreed to, which starts FaceVerifyActivity.
            Robolectric.buildActivity(FaceGuideActivity.class, started).setup().get().onBackPressed();
            assertEquals("41000", out[0].getError().getCode());

            FaceGuideActivity guide = Robolectric.buildActivity(FaceGuideActivity.class, started).setup().get();
            guide.findViewById(R.id.wbcf_agree_button).performClick();
            assertEquals(FaceVerifyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setField(sdk, "needAuth", "0");
        }
    }

    private WbFaceVerifyResult verify() {
        final WbFaceVerifyResult[] out = new WbFaceVerifyResult[1];
        sdk.startWbFaceVeirifySdk(host, r -> out[0] = r);
        // Builds the activity from the intent that startWbFaceVeirifySdk started on host, then
        // reads the camera the screen opened.
        FaceVerifyActivity screen = Robolectric.buildActivity(FaceVerifyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 NV21 frame: a full luma plane
        // plus chroma at a quarter of the pixel count, times two.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Fills the frame with varying values instead of leaving it all zeros.
            frame[i] = (byte) (i % 251);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Awaits.until(() -> out[0] != null);
        // The result arrives and the screen is finishing, so one frame ends the whole
        // verification.
        assertTrue(screen.isFinishing());
        return out[0];
    }
}
