/*
 * Runs WbCloudOcrSDK the way the module does. It calls init with a Bundle holding InputData and
 * options, starts the capture screen from onLoginSuccess, feeds frames through CaptureDriver, and
 * reads the result from the SDK's getters. Each ended scan adds one completion code to finished,
 * with "0" meaning success. A login failure sets loginFailed instead, and no screen opens.
 * Background work is awaited with Awaits, while the scan timeout is driven by advancing the main
 * looper's clock.
 */
package com.webank.mbank.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import testsupport.Awaits;
import testsupport.CaptureDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WbCloudOcrSDKTest {
    private final WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
    /**
     * Holds the codes passed to the finish callback, in order. Its size shows the callback fired
     * only once.
     */
    private final List<String> finished = new ArrayList<>();
    private String loginFailed;
    private Activity host;
    private CaptureActivity capture;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        CaptureDriver.addBackCamera();
        host = Robolectric.setupActivity(Activity.class);
    }

    /** As the module does: init, and on login success startActivityForOcr; then the screen's surface appears. */
    private void scan(WBOCRTYPEMODE mode, String orderNo) {
        Bundle data = new Bundle();
        data.putSerializable("inputData", new WbCloudOcrSDK.InputData(orderNo, "IDA0001", "1.0.0", "nonce42", "user7", "sign9",
                "ip=xxx.xxx.xxx.xxx", "lgt=xxx,xxx;lat=xxx.xxx"));
        data.putString("title_bar_color", "#ffffff");
        data.putString("title_bar_content", "身份证识别");
        data.putString("water_mask_text", "仅供本次业务使用");
        // The scan time is in milliseconds. scanPastScanTimeEndsWithNonZeroCode depends on this
        // 20000.
        data.putLong("scan_time", 20000L);
        data.putString("ocr_flag", "2");
        sdk.init(host, data, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                sdk.startActivityForOcr(host, (code, msg) -> finished.add(code), mode);
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                loginFailed = code;
            }
        });
        // Waits for either outcome. peekNextStartedActivity does not consume the intent, which
        // stays for CaptureDriver.open.
        Awaits.until(() -> loginFailed != null || shadowOf(host).peekNextStartedActivity() != null);
        // On a login failure, capture stays null, so tests that expect this branch must not touch
        // the screen.
        if (loginFailed != null) {
            return;
        }
        capture = CaptureDriver.open(host);
    }

    private void frame(String card) throws Exception {
        CaptureDriver.frame(capture, card);
    }

    private PreviewMaskView mask() {
        return (PreviewMaskView) capture.findViewById(R.id.wbocr_preview_mask);
    }

    @Test
    public void bankCardFrameWithoutCardThenCard() throws Exception {
        scan(WBOCRTYPEMODE.WBOCRSDKTypeBankSide, "order1");
        // The default model does not turn on autofocus.
        assertFalse(sdk.isShoudAutoFocus());
        // A frame with no card keeps the scan running and only puts a tip on the mask, so nothing
        // finishes.
        frame(null);
        Awaits.until(() -> mask().getTipInfo().startsWith("未识别到卡片"));
        assertTrue(finished.isEmpty());

        frame("bankcardNo=6222020200112233445\nbankcardValidDate=12/29\nwarningCode=0");
        Awaits.until(() -> !finished.isEmpty());
        assertEquals(Arrays.asList("0"), finished);
        EXBankCardResult card = sdk.getBankCardResult();
        assertEquals("6222020200112233445", card.bankcardNo);
        assertEquals("12/29", card.bankcardValidDate);
        assertEquals("order1", card.orderNo);
        assertNotNull(card.ocrId);
        // The result is read from the SDK's getters, and the screen is finishing.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void idCardFront() throws Exception {
        scan(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide, "order2");
        frame("name=ZHANG SAN\ncardNum=11010519491231002X\nsex=M\nbirth=19491231\nwarning=0");
        Awaits.until(() -> !finished.isEmpty());
        assertEquals(Arrays.asList("0"), finished);
        EXIDCardResult card = sdk.getResultReturn();
        // A front-only scan gives type 1 and leaves back-side fields such as office null.
        assertEquals(1, card.type);
        assertEquals("ZHANG SAN", card.name);
        assertEquals("11010519491231002X", card.cardNum);
        assertEquals("0", card.frontWarning);
        assertEquals("order2", card.orderNo);
        assertNull(card.office);
    }

    @Test
    public void idCardBothSides() throws Exception {
        scan(WBOCRTYPEMODE.WBOCRSDKTypeNormal, "order3");
        frame("name=LI SI\ncardNum=110105199003071234\nclarity=95");
        // After the front face, the tip switches to the national emblem side, and the scan does
        // not finish yet.
        Awaits.until(() -> capture.getString(R.string.wb_ocr_national_emblem_image_tip).equals(mask().getTipInfo()));
        assertTrue(finished.isEmpty());

        frame("office=CITY POLICE\nvalidDate=2015.01.01-2035.01.01\nclarity=90");
        Awaits.until(() -> !finished.isEmpty());
        assertEquals(Arrays.asList("0"), finished);
        EXIDCardResult card = sdk.getResultReturn();
        // A two-sided scan gives type 0, with clarity kept separately for each face.
        assertEquals(0, card.type);
        assertEquals("LI SI", card.name);
        assertEquals("95", card.frontClarity);
        assertEquals("CITY POLICE", card.office);
        assertEquals("90", card.backClarity);
    }

    @Test
    public void emptyOrderNoIsRefusedBeforeAnyRequest() {
        scan(WBOCRTYPEMODE.WBOCRSDKTypeBankSide, "");
        // An empty orderNo fails with "-20000" before any request is made, and no activity is
        // started.
        assertEquals("-20000", loginFailed);
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void phoneControlFileTurnsOnAutoFocusForListedModel() {
        // The model name "MI 8" turns on autofocus, both as the flag and as a request on the
        // camera the screen opened.
        ShadowBuild.setModel("MI 8");
        scan(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide, "order5");
        assertTrue(sdk.isShoudAutoFocus());
        assertTrue(shadowOf(CaptureDriver.camera(capture)).hasRequestedAutoFocus());
    }

    @Test
    public void cameraErrorEndsThroughDialogWithNonZeroCode() {
        // Without camera info, the capture screen shows a dialog. Confirming it ends the scan with
        // a non-zero code and finishes the screen.
        ShadowCamera.clearCameraInfo();
        scan(WBOCRTYPEMODE.WBOCRSDKTypeBankSide, "order6");
        ShadowDialog.getLatestDialog().findViewById(R.id.wbocr_button_yes).performClick();
        assertEquals(1, finished.size());
        assertNotEquals("0", finished.get(0));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void scanPastScanTimeEndsWithNonZeroCode() {
        scan(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide, "order7");
        // The scan time is 20000 ms. Nothing ends at 19000 ms, and the next 1000 ms reaches the
        // limit and ends the scan with a non-zero code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19000));
        assertTrue(finished.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, finished.size());
        assertNotEquals("0", finished.get(0));
    }
}
