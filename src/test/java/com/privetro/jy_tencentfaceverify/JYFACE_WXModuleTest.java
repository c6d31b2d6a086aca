/*
 * Drives the module's JS entry points end to end under Robolectric. Each test calls a module
 * method with two JSCallbacks that append their answers to callback and callback2, waits for the
 * answers, then checks the JSON the module built. For OCR calls, callback gets the login answer
 * first. callback2 gets the card fields only after CaptureDriver has shown cards to the scan
 * screen. Face verification ends at the licence check, so only callback ever answers. setUp starts
 * StubServer and registers a back camera before it creates the host activity and binds a
 * WXSDKInstance to the module, so every module call has an instance to work with.
 */
package com.privetro.jy_tencentfaceverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.ui.component.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Awaits;
import testsupport.CaptureDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JYFACE_WXModuleTest {
    /**
     * Collects answers to the first callback: the login or parameter-check result. Tests read
     * index 0 as the first answer.
     */
    private final List<JSONObject> callback = new ArrayList<>();
    /**
     * Collects answers to the second callback, which carries the scan result. Its size is asserted
     * to prove the module answers exactly once.
     */
    private final List<JSONObject> callback2 = new ArrayList<>();
    private Activity host;
    private JYFACE_WXModule module;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        CaptureDriver.addBackCamera();
        host = Robolectric.setupActivity(Activity.class);
        module = new JYFACE_WXModule();
        // Assigned directly, as the Weex runtime would, so the module's instance is tied to the
        // host activity.
        module.mWXSDKInstance = new WXSDKInstance(host);
    }

    private JSCallback into(List<JSONObject> answers) {
        // The cast assumes the module always passes a JSONObject. Any other type fails the test
        // with a ClassCastException.
        return data -> answers.add((JSONObject) data);
    }

    /** After a JS OCR call: login answers on callback, then the scan screen reads the cards shown to it. */
    private JSONObject scan(String... cards) throws Exception {
        Awaits.until(() -> !callback.isEmpty());
        assertEquals("0", callback.get(0).getString("errorCode"));
        // Each string is one card face, written as key=value lines separated by \n. Passing two
        // strings covers both sides of an ID card.
        CaptureDriver.scan(host, cards);
        Awaits.until(() -> !callback2.isEmpty());
        assertEquals(1, callback2.size());
        assertEquals("0", callback2.get(0).getString("errorCode"));
        return callback2.get(0);
    }

    @Test
    public void faceVerificationStopsAtTheLicence() {
        // Even with every parameter filled in, the call stops at the licence: callback gets
        // errorCode "1" with code "11001", and callback2 stays empty because verification never
        // starts.
        JSONObject params = new JSONObject();
        params.put("faceId", "face123");
        params.put("agreementNo", "agreement1");
        params.put("openApiAppId", "IDA0001");
        params.put("openApiAppVersion", "1.0.0");
        params.put("openApiNonce", "nonce42");
        params.put("userId", "user7");
        params.put("userSign", "sign9");
        params.put("keyLicence", "licence");
        params.put("verifyMode", "REFLECTION");

        module.startWbFaceVerifySdk(params, into(callback), into(callback2));

        Awaits.until(() -> !callback.isEmpty());
        assertEquals("1", callback.get(0).getString("errorCode"));
        assertEquals("11001", callback.get(0).getString("code"));
        assertTrue(callback2.isEmpty());

        // Without a verifyMode the module falls back to ACT and still answers.
        params.remove("verifyMode");
        // Cleared so that the wait below sees only the answer to the second call.
        callback.clear();
        module.startWbFaceVerifySdk(params, into(callback), into(callback2));
        Awaits.until(() -> !callback.isEmpty());
        assertEquals("11001", callback.get(0).getString("code"));
    }

    @Test
    public void bankCardFieldsReachCallback2() throws Exception {
        // ocrParams sets the orderNo, which the result echoes back as its orderNo field.
        module.android_ocrBankCardOCRWithOptions(CaptureDriver.ocrParams("order1"), into(callback), into(callback2));
        JSONObject card = scan("bankcardNo=6222020200112233445\nbankcardValidDate=12/29");

        assertEquals("6222020200112233445", card.getString("bankcardNo"));
        assertEquals("12/29", card.getString("bankcardValidDate"));
        assertEquals("order1", card.getString("orderNo"));
        // The scanned card has no warning line, yet warningMsg comes back as "0", the same value
        // judgeEmpty gives for null.
        assertEquals("0", card.getString("warningMsg"));
    }

    @Test
    public void idCardFrontFieldsReachCallback2() throws Exception {
        module.android_ocrIDCardFrontSideOCRWithOptions(CaptureDriver.ocrParams("order2"), into(callback), into(callback2));
        JSONObject card = scan("name=ZHANG SAN\ncardNum=11010519491231002X\nsex=M");

        assertEquals("ZHANG SAN", card.getString("name"));
        assertEquals("11010519491231002X", card.getString("cardNum"));
        assertEquals("order2", card.getString("orderNo"));
    }

    @Test
    public void idCardBackFieldsReachCallback2() throws Exception {
        module.android_ocrIDCardBackSideOCRWithOptions(CaptureDriver.ocrParams("order3"), into(callback), into(callback2));
        JSONObject card = scan("office=CITY POLICE\nvalidDate=2015.01.01-2035.01.01");

        assertEquals("CITY POLICE", card.getString("office"));
        assertEquals("2015.01.01-2035.01.01", card.getString("validDate"));
        assertEquals("order3", card.getString("orderNo"));
    }

    @Test
    public void idCardBothSidesReachCallback2() throws Exception {
        module.android_ocrIDCardOCRWithOptions(CaptureDriver.ocrParams("order4"), into(callback), into(callback2));
        // The front face is shown first, then the back. The single result merges name from the
        // first card with validDate from the second.
        JSONObject card = scan("name=LI SI\ncardNum=110105199003071234", "office=CITY POLICE\nvalidDate=2015.01.01-2035.01.01");

        assertEquals("LI SI", card.getString("name"));
        assertEquals("2015.01.01-2035.01.01", card.getString("validDate"));
    }

    @Test
    public void missingFieldAnswersErrorCodeOneWithToast() {
        // An empty orderNo is refused synchronously, so nothing is awaited: callback already holds
        // its answer, a toast is shown, and callback2 is never called.
        module.android_ocrBankCardOCRWithOptions(CaptureDriver.ocrParams(""), into(callback), into(callback2));

        assertEquals(1, callback.size());
        assertEquals("1", callback.get(0).getString("errorCode"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("传入参数有误！"));
        assertTrue(callback2.isEmpty());
    }

    @Test
    public void failedScanAnswersErrorCodeOneOnCallback2() {
        // With no camera info, the scan screen cannot open a camera and shows a ConfirmDialog
        // instead.
        ShadowCamera.clearCameraInfo();
        module.android_ocrIDCardFrontSideOCRWithOptions(CaptureDriver.ocrParams("order5"), into(callback), into(callback2));
        Awaits.until(() -> !callback.isEmpty());
        // Login still succeeds, so after its answer the capture screen is opened by hand to reach
        // that dialog.
        CaptureDriver.open(host);

        // Clicking yes ends the scan, and callback2 answers errorCode "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.wbocr_button_yes).performClick();

        assertEquals(1, callback2.size());
        assertEquals("1", callback2.get(0).getString("errorCode"));

        // The dialog shows only the buttons whose text was set.
        ConfirmDialog noOnly = new ConfirmDialog(host).setNoText("取消");
        noOnly.show();
        assertEquals(View.GONE, noOnly.findViewById(R.id.wbocr_button_yes).getVisibility());
        assertEquals(View.VISIBLE, noOnly.findViewById(R.id.wbocr_button_no).getVisibility());
    }

    @Test
    public void judgeEmptyTurnsOnlyNullAndEmptyIntoZero() {
        // Only null and "" become "0". Whitespace is not trimmed, so " " passes through unchanged.
        assertEquals("0", module.judgeEmpty(null));
        assertEquals("0", module.judgeEmpty(""));
        assertEquals(" ", module.judgeEmpty(" "));
        assertEquals("abc", module.judgeEmpty("abc"));
    }
}
