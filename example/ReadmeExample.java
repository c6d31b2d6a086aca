/*
 * Drives the module end to end under Robolectric with native graphics: StubServer is started, a
 * back camera is registered, and a plain Activity hosts the WXSDKInstance handed to the module.
 * Then each exposed JS method is called in turn. Every callback passed in prints its payload and
 * appends it to answers. The test waits on the growth of that one list rather than on a particular
 * callback, so the calls must run one after another. The face call goes first and only its first
 * answer is awaited. The OCR calls follow, each fed frames through CaptureDriver.
 */
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.privetro.jy_tencentfaceverify.JYFACE_WXModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Awaits;
import testsupport.CaptureDriver;

/**
 * README's example: plays the Weex host (an Activity, a WXSDKInstance on it, the module), the Android host (it starts the
 * scan screen the module asked for) and the camera (frames showing a QR code that the server stand-in reads as the card),
 * calls each JS method and prints what each callback receives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadmeExample {
    /**
     * Every callback payload in arrival order, shared by all calls; ocr() finds a call's answers
     * by the index it recorded first, which holds only while calls do not overlap.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity host;
    private JYFACE_WXModule module;

    /**
     * Tags each line with the method and with which of the two callbacks answered, so the output
     * shows which path the module took.
     */
    private JSCallback print(String method, String callback) {
        return data -> {
            System.out.println(method + " " + callback + ": " + data);
            answers.add(data);
        };
    }

    /**
     * Looks the method up by name, since every OCR method takes (JSONObject, JSCallback,
     * JSCallback); an exception thrown inside comes out wrapped in InvocationTargetException and
     * fails the test. The first answer must be a JSONObject: an errorCode other than "0" ends the
     * call there, else the cards are scanned and a second answer is awaited. The last call passes
     * an empty order number and no cards.
     */
    private void ocr(String method, JSONObject params, String... cards) throws Exception {
        int before = answers.size();
        module.getClass().getMethod(method, JSONObject.class, JSCallback.class, JSCallback.class)
                .invoke(module, params, print(method, "callback"), print(method, "callback2"));
        Awaits.until(() -> answers.size() > before);
        if (!"0".equals(((JSONObject) answers.get(before)).getString("errorCode"))) {
            return;
        }
        CaptureDriver.scan(host, cards);
        Awaits.until(() -> answers.size() > before + 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("server stand-in at " + StubServer.start());
        // Registered before the activity is built, so a camera exists whenever one is looked for.
        CaptureDriver.addBackCamera();
        host = Robolectric.setupActivity(Activity.class);
        module = new JYFACE_WXModule();
        // The module reaches the Activity through this instance, so it is set before any JS method
        // is called.
        module.mWXSDKInstance = new WXSDKInstance(host);

        JSONObject face = new JSONObject();
        face.put("faceId", "face123");
        face.put("agreementNo", "agreement1");
        face.put("openApiAppId", "IDA0001");
        face.put("openApiAppVersion", "1.0.0");
        face.put("openApiNonce", "nonce42");
        face.put("userId", "user7");
        face.put("userSign", "sign9");
        face.put("keyLicence", "licence");
        face.put("verifyMode", "ACT");
        module.startWbFaceVerifySdk(face, print("startWbFaceVerifySdk", "callback"), print("startWbFaceVerifySdk", "callback2"));
        // Only the first answer of the face call is awaited, so the OCR calls start while the face
        // flow may still be open.
        Awaits.until(() -> !answers.isEmpty());

        // Each card is the text of one QR code in key=value lines; the front-and-back call takes
        // two cards, front first.
        ocr("android_ocrBankCardOCRWithOptions", CaptureDriver.ocrParams("order1"), "bankcardNo=6222020200112233445\nbankcardValidDate=12/29");
        ocr("android_ocrIDCardFrontSideOCRWithOptions", CaptureDriver.ocrParams("order2"), "name=ZHANG SAN\ncardNum=11010519491231002X\nsex=M\nnation=HAN");
        ocr("android_ocrIDCardBackSideOCRWithOptions", CaptureDriver.ocrParams("order3"), "office=CITY POLICE\nvalidDate=2015.01.01-2035.01.01");
        ocr("android_ocrIDCardOCRWithOptions", CaptureDriver.ocrParams("order4"), "name=LI SI\ncardNum=110105199003071234",
                "office=CITY POLICE\nvalidDate=2015.01.01-2035.01.01");
        ocr("android_ocrBankCardOCRWithOptions", CaptureDriver.ocrParams(""));
    }
}
