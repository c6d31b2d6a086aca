/*
 * Runs the OCR session as one shared instance. init takes the caller's bundle, rejects incomplete
 * input, fills Param and configures WeHttp. It then chains three asynchronous steps: the
 * phone-control fetch, the login and the authorization upload. Each step starts from the callback
 * of the one before it, so they run strictly in turn. Any refusal or network failure ends the
 * chain at the OcrLoginListener with a code. startActivityForOcr records the scan listener and
 * mode and renews the result holders. CaptureActivity reads all of these through the getters, and
 * it reads the csrfToken and ocrId that the login left in Param.
 */
package com.webank.mbank.ocr;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.webank.mbank.ocr.net.AuthUploadRequest;
import com.webank.mbank.ocr.net.CommonPhoneControlInfo;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetCdnInfoResponse;
import com.webank.mbank.ocr.net.OcrLoginRequest;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.SpecialPhoneControlInfo;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.IOException;
import java.io.Serializable;

/**
 * OCR entry: init checks the input, reads the phone-control file, logs in and uploads the
 * authorization record; startActivityForOcr then opens CaptureActivity, whose results land here.
 */
public class WbCloudOcrSDK {

    private static final String TAG = "WbCloudOcrSDK";
    private static final String API_BASE_URL = "https://api.example/";
    private static final String PHONE_CONTROL_URL = "https://cdn.example/ocr/PhoneControl.json";
    /** Code of a login or upload that got no usable answer. */
    private static final String NET_ERROR = "-10000";

    /**
     * Created lazily under the class lock. All session state lives in this one object, so a second
     * init replaces the first one's listener, input and options.
     */
    private static WbCloudOcrSDK instance;

    private InputData inputData;
    private OcrLoginListener loginListener;
    private IDCardScanResultListener scanResultListener;
    /**
     * These three defaults hold only until startActivityForOcr replaces them for each scan.
     */
    private WBOCRTYPEMODE modeType = WBOCRTYPEMODE.WBOCRSDKTypeNormal;
    private EXBankCardResult bankCardResult = new EXBankCardResult();
    private EXIDCardResult resultReturn = new EXIDCardResult();
    /**
     * False unless the phone-control answer sets autofocus to "1". Each init resets it before the
     * fetch.
     */
    private boolean shoudAutoFocus;
    private String titleBarColor;
    private String titleBarContent;
    private String waterMaskText;
    private String ocrFlag;
    /**
     * Milliseconds; CaptureActivity ends the scan with a timeout code after this long.
     */
    private long scanTime;

    public static synchronized WbCloudOcrSDK getInstance() {
        if (instance == null) {
            instance = new WbCloudOcrSDK();
        }
        return instance;
    }

    /**
     * Travels in the init bundle under the key "inputData". missingField requires all eight fields
     * to be non-null and non-empty.
     */
    public static class InputData implements Serializable {
        public final String orderNo;
        public final String appId;
        public final String openApiAppVersion;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final String ip;
        public final String gps;

        public InputData(String orderNo, String appId, String openApiAppVersion, String nonce, String userId, String sign, String ip, String gps) {
            this.orderNo = orderNo;
            this.appId = appId;
            this.openApiAppVersion = openApiAppVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.ip = ip;
            this.gps = gps;
        }
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String code, String msg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String code, String msg);
    }

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal, WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide
    }

    /**
     * A missing or empty input field answers "-20000" at once; otherwise the phone-control file,
     * the login and the authorization upload run in turn, and the last success calls
     * onLoginSuccess. A server's refusal is passed on with its code and msg.
     */
    public void init(Context context, Bundle data, OcrLoginListener listener) {
        loginListener = listener;
        // If the key is missing or holds no InputData object, the result is null and missingField
        // reports "inputData".
        inputData = (InputData) data.getSerializable("inputData");
        titleBarColor = data.getString("title_bar_color");
        titleBarContent = data.getString("title_bar_content");
        waterMaskText = data.getString("water_mask_text");
        // Defaults to 20000 ms, that is 20 seconds, when the bundle has no "scan_time".
        scanTime = data.getLong("scan_time", 20000L);
        ocrFlag = data.getString("ocr_flag");
        shoudAutoFocus = false;

        // Reports the first empty field in declaration order. With both appId and sign empty, the
        // listener gets "-20000" naming appId.
        String missing = missingField(inputData);
        if (missing != null) {
            WLogger.e(TAG, missing + " is empty");
            listener.onLoginFailed("-20000", "传入" + missing + "为空");
            return;
        }
        // Param is filled before any request, because the request bodies copy orderNo and
        // deviceInfo from it when they are built.
        Param.setOrderNo(inputData.orderNo);
        Param.setUserId(inputData.userId);
        // Device string in the form "di=<ANDROID_ID>;dt=Android;dv=<SDK
        // level>;dm=<model>;<ip>;<gps>".
        Param.setDeviceInfo("di=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + ";dt=Android;dv=" + Build.VERSION.SDK_INT + ";dm=" + Build.MODEL + ";" + inputData.ip + ";" + inputData.gps);
        WeHttp.config().timeout(14, 14, 14)
                .log(WeLog.Level.BASIC, true, false, null, new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("WeHttp", message);
                    }
                }).cookieWebView(context.getApplicationContext()).baseUrl(API_BASE_URL);
        // Starts the chain; the login begins only when this fetch ends.
        fetchPhoneControl();
    }

    /**
     * Returns the name of the first missing field, or null when all eight are filled.
     */
    private static String missingField(InputData in) {
        if (in == null) {
            return "inputData";
        }
        String[][] fields = {{"orderNo", in.orderNo}, {"appId", in.appId}, {"openApiAppVersion", in.openApiAppVersion},
                {"nonce", in.nonce}, {"userId", in.userId}, {"sign", in.sign}, {"ip", in.ip}, {"gps", in.gps}};
        for (String[] field : fields) {
            if (field[1] == null || field[1].length() == 0) {
                return field[0];
            }
        }
        return null;
    }

    /**
     * The entry for Build.MODEL, else other_phones, decides auto focus ("1"). A failed fetch keeps
     * the default and the login goes on.
     */
    private void fetchPhoneControl() {
        WeHttp.get(PHONE_CONTROL_URL).execute(GetCdnInfoResponse.class, new WeReq.WeCallback<GetCdnInfoResponse>() {
            @Override
            public void onStart(WeReq request) {
            }

            @Override
            public void onSuccess(WeReq request, GetCdnInfoResponse response) {
                if (response == null) {
                    return;
                }
                // other_phones is the default for every model that has no special entry.
                CommonPhoneControlInfo info = response.other_phones;
                if (response.special_phones != null) {
                    // The loop does not break, so when two entries name the same model, the last
                    // one wins. With no match and no other_phones, info stays null and auto focus
                    // stays off.
                    for (SpecialPhoneControlInfo special : response.special_phones) {
                        if (Build.MODEL.equals(special.model)) {
                            info = special;
                        }
                    }
                }
                WLogger.d(TAG, "phone control: " + info);
                shoudAutoFocus = info != null && "1".equals(info.autofocus);
            }

            @Override
            public void onFailed(WeReq request, int netCode, int httpCode, String desc, IOException e) {
                WLogger.w(TAG, "phone control not fetched: " + desc);
            }

            @Override
            public void onFinish() {
                // The login starts from onFinish rather than onSuccess, so it follows a failed
                // fetch as well as a good one.
                login();
            }
        });
    }

    private void login() {
        String url = "api/ocr/login?app_id=" + inputData.appId + "&version=" + inputData.openApiAppVersion
                + "&nonce=" + inputData.nonce + "&user_id=" + inputData.userId + "&sign=" + inputData.sign;
        OcrLoginRequest.requestExec(url, new Answer<OcrLoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(WeReq request, OcrLoginRequest.LoginResponse response) {
                // All four parts are required. The csrfToken goes into Param before uploadAuth
                // because the upload url reads it.
                if (response != null && "0".equals(response.code) && response.csrfToken != null && response.result != null) {
                    Param.setCsrfToken(response.csrfToken);
                    Param.setOcrId(response.result.ocrId);
                    uploadAuth();
                } else {
                    refused(response);
                }
            }
        });
    }

    private void uploadAuth() {
        // The token rides in the query string; the login stored it just before this call.
        AuthUploadRequest.requestExec("api/ocr/authUpload?csrfToken=" + Param.getCsrfToken(), new Answer<AuthUploadRequest.AuthUploadResponse>() {
            @Override
            public void onSuccess(WeReq request, AuthUploadRequest.AuthUploadResponse response) {
                if (response != null && "0".equals(response.code)) {
                    // The only place the chain reports success.
                    loginListener.onLoginSuccess();
                } else {
                    refused(response);
                }
            }
        });
    }

    /**
     * The server's code and msg are passed on only for a real refusal, that is a non-null code
     * other than "0". A login answered "0" but missing csrfToken or result, or a null response, is
     * reported as NET_ERROR.
     */
    private void refused(BaseResponse<?> response) {
        boolean answered = response != null && response.code != null && !"0".equals(response.code);
        WLogger.e(TAG, "login refused: " + (answered ? response.code + " " + response.msg : "no usable answer"));
        loginListener.onLoginFailed(answered ? response.code : NET_ERROR, answered ? response.msg : "服务器返回异常");
    }

    /** Login-step callback: a network failure is reported as NET_ERROR. */
    private abstract class Answer<T> implements WeReq.WeCallback<T> {
        @Override
        public void onStart(WeReq request) {
        }

        @Override
        public void onFailed(WeReq request, int netCode, int httpCode, String desc, IOException e) {
            WLogger.e(TAG, "login step failed: " + desc);
            loginListener.onLoginFailed(NET_ERROR, "网络异常: " + desc);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * The fields are set before the Intent, because CaptureActivity.onCreate reads them through
     * getInstance.
     */
    public void startActivityForOcr(Context context, IDCardScanResultListener listener, WBOCRTYPEMODE mode) {
        scanResultListener = listener;
        modeType = mode;
        // Fresh holders, so fields from an earlier scan never show in this one's result.
        bankCardResult = new EXBankCardResult();
        resultReturn = new EXIDCardResult();
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    public IDCardScanResultListener getIDCardScanResultListener() {
        return scanResultListener;
    }

    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    public EXBankCardResult getBankCardResult() {
        return bankCardResult;
    }

    public EXIDCardResult getResultReturn() {
        return resultReturn;
    }

    public boolean isShoudAutoFocus() {
        return shoudAutoFocus;
    }

    /**
     * True for Normal, FrontSide and BackSide; only BankSide counts as a bank card.
     */
    public boolean isIDCard() {
        return modeType != WBOCRTYPEMODE.WBOCRSDKTypeBankSide;
    }

    /** WBOCRTYPEMODE has no vehicle licence mode. */
    public boolean isVehicle() {
        return false;
    }

    public String getTitleBarColor() {
        return titleBarColor;
    }

    public String getTitleBarContent() {
        return titleBarContent;
    }

    public String getWaterMaskText() {
        return waterMaskText;
    }

    public long getScanTime() {
        return scanTime;
    }

    public String getOcrFlag() {
        return ocrFlag;
    }
}
