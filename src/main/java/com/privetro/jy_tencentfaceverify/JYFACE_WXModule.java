/*
 * Exposes five JS methods: one face verification run and four OCR scans, for a bank card, an ID
 * card back side, an ID card front side and both ID sides. Each method reads string params, packs
 * them with fixed screen and mode options into a Bundle, and passes that Bundle to init on an SDK
 * singleton together with a login listener. The SDK screen is started only from that listener's
 * onLoginSuccess. Its result listener copies the outcome into a JSONObject, passing text fields
 * through judgeEmpty, and sends it to callback2. Login errors go to callback with errorCode "1".
 * The SDK singletons and the Weex instance context are the only state the methods share.
 */
package com.privetro.jy_tencentfaceverify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;

/**
 * Weex module that bridges face verification and ID or bank card OCR to JS. Every method takes two
 * callbacks: callback carries the login outcome or early errors, and callback2 carries the result
 * of the verification or scan.
 */
public class JYFACE_WXModule extends WXSDKEngine.DestroyableModule {

    /**
     * Every method and listener below logs under this one tag, including the toString dump of each
     * successful OCR result.
     */
    static final String TAG = "JYFaceVerify";
    /**
     * uiThread = true makes Weex run this on the main thread, where the SDK screens are started
     * and toasts are shown.
     */
    @JSMethod(uiThread = true)
    public void startWbFaceVerifySdk(JSONObject params,final JSCallback callback,final JSCallback callback2) {
        // Only an Activity context goes on. Otherwise the method returns without invoking either
        // callback, so the JS side gets no reply at all.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        // Everything the face SDK needs travels in this Bundle: the InputData object and the
        // display and capture flags set below. initSdk receives the whole Bundle.
        final Bundle data = new Bundle();
        // Each key is read with getString, so a missing param becomes null and is handed on to
        // InputData unchecked. This method validates none of its params.
        String faceId =  params.getString("faceId");
        String agreementNo =  params.getString("agreementNo");
        String clientIp =  params.getString("clientIp");
        String gps =  params.getString("gps");
        String openApiAppId =  params.getString("openApiAppId");
        String openApiAppVersion =  params.getString("openApiAppVersion");
        String openApiNonce =  params.getString("openApiNonce");
        String userId =  params.getString("userId");
        String userSign =  params.getString("userSign");
        String keyLicence =  params.getString("keyLicence");
        //转换用户传入参数
        FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.ACT;
        // getString returns null for a missing key, so the constants are compared against it.
        String verifyMode = params.getString("verifyMode");
        // Matching is case-sensitive. Any value other than "ACT", "NUM" or "REFLECTION", such as
        // "act" or a missing verifyMode, falls back to ACT.
        if("ACT".equals(verifyMode)){
            mode = FaceVerifyStatus.Mode.ACT;
        }else if("NUM".equals(verifyMode)){
            mode = FaceVerifyStatus.Mode.NUM;
        }else if("REFLECTION".equals(verifyMode)){
            mode = FaceVerifyStatus.Mode.REFLECTION;
        }else{
            mode = FaceVerifyStatus.Mode.ACT;
        }

        // Every InputData argument except mode is a String, so swapping two of them still compiles
        // but gives the SDK the wrong value for a field. The order here decides which param the
        // SDK sees as which.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId,agreementNo,openApiAppId,openApiAppVersion,openApiNonce,userId,userSign,mode,keyLicence);
        // putSerializable compiles only because InputData is Serializable. It is the one
        // non-primitive entry in the Bundle.
        data.putSerializable("inputData", inputData);
        // **必须提供是否展示结果页
        data.putBoolean("showSuccessPage", false);
        data.putBoolean("showFailPage", false);
        // 设置主题颜色模式
        data.putString("colorMode", "white");
        // 必须提供比较类型
        data.putString("compareType", "idCard");
        // 必须提供视频上传方式
        data.putBoolean("videoUpload", false);
        // 必须提供视频录制回放校验方式
        data.putBoolean("videoCheck", false);

        // 必须提供是否检测活体时闭眼
        data.putBoolean("enableCloseEyes", true);
        // The SDK must log in first. Verification is started only from onLoginSuccess, never
        // directly after initSdk returns.
        WbCloudFaceVerifySdk.getInstance().initSdk(mWXSDKInstance.getContext(), data, new WbCloudFaceVeirfyLoginListner() {
            // Unlike the OCR methods, a successful login sends nothing to JS here. The first reply
            // comes only when verification finishes.
            @Override
            public void onLoginSuccess() {
                // 登录成功，拉起SDK
                Log.d(TAG,"登录成功，拉起SDK");
                // This uses the same instance context that passed the Activity check at the top,
                // and the verification screen is opened from it.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(mWXSDKInstance.getContext(), new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        // 刷脸识别结果回调
                        if (wbFaceVerifyResult != null) {
                            // Both branches invoke callback2 with the same object and differ only
                            // in the log line, so isSuccess affects logging alone.
                            if (wbFaceVerifyResult.isSuccess()) {
                                Log.d(TAG,"刷脸成功!");
                                // Success and failure both hand the raw result object to
                                // callback2. JS has to tell them apart from the object's own
                                // fields.
                                callback2.invoke(wbFaceVerifyResult);
                            } else {
                                Log.d(TAG,"刷脸失败！");
                                callback2.invoke(wbFaceVerifyResult);
                            }
                        } else {
                            // This JSONObject shadows the outer Bundle named data. A null result
                            // goes to callback, not callback2, with errorCode "1".
                            JSONObject data = new JSONObject();
                            // errorCode "1" is the same value the login failure path sends on
                            // callback. JS can tell the two apart only by the code and desc keys
                            // that login failure adds.
                            data.put("errorCode","1");
                            data.put("msg","失败");
                            // callback2 is not invoked when the result is null, so JS that listens
                            // only on callback2 gets no reply in that case.
                            callback.invoke(data);
                        }
                    }
                });
            }

            // On login failure verification never starts, and callback2 is not invoked on this
            // path.
            @Override
            public void onLoginFailed(WbFaceError wbFaceError) {
                // 登录失败
                JSONObject data = new JSONObject();
                // The domain is only logged. JS receives the code, the desc, and the reason under
                // "msg".
                Log.d(TAG,wbFaceError.getCode());
                Log.d(TAG,wbFaceError.getDesc());
                Log.d(TAG,wbFaceError.getDomain());
                Log.d(TAG,wbFaceError.getReason());
                data.put("errorCode","1");
                data.put("desc",wbFaceError.getDesc());
                data.put("code",wbFaceError.getCode());
                data.put("msg",wbFaceError.getReason());
                callback.invoke(data);
            }
        });
    }

    /**
     * Bank card scan. It follows the same login-then-start flow as the face method but uses the
     * OCR singleton. Login success is reported on callback before the scan result arrives on
     * callback2.
     */
    @JSMethod(uiThread = true)
    public void android_ocrBankCardOCRWithOptions(JSONObject params,final JSCallback callback,final JSCallback callback2) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        // The OCR methods read the keys appid, version, nonce and sign instead of the
        // openApi-prefixed keys the face method reads, so JS must send differently named params to
        // each kind of call.
        String orderNo =  params.getString("orderNo");
        String appId =  params.getString("appid");
        String openApiAppVersion =  params.getString("version");
        String nonce =  params.getString("nonce");
        String userId =  params.getString("userId");
        String sign =  params.getString("sign");

        // A new Bundle is built on each call, so options from an earlier call are never carried
        // into this one. It is passed whole to init and not changed after that.
        Bundle data = new Bundle();
        // The bank card path sets no ocr_flag, unlike the three ID card methods.
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo,appId,openApiAppVersion,nonce,userId,sign,"ip=xxx.xxx.xxx.xxx","lgt=xxx,xxx;lat=xxx.xxx");
        data.putSerializable("inputData",inputData);
        data.putString("title_bar_color", "#ffffff");// 标题的颜色，按照原生代码传颜色值
        data.putString("title_bar_content", "银行卡识别");// 标题的内容
        data.putString("water_mask_text", "仅供本次业务使用");// 中心文字内容
        data.putLong("scan_time",20000L);
        // init takes the Bundle and a login listener, and every reply to JS comes from inside that
        // listener. No code after this call in the method depends on the login outcome.
        WbCloudOcrSDK.getInstance().init(mWXSDKInstance.getContext(), data, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 登录成功，拉起SDK
                Log.d(TAG,"登录成功，开始开启SDK");
                // callback gets errorCode "0" as soon as login succeeds, before the scan has
                // started. It does not mean the card was read, because the scan result arrives
                // later on callback2.
                JSONObject data = new JSONObject();
                data.put("errorCode","0");
                callback.invoke(data);
                // The scan screen is started from the login success listener, and the bank card
                // mode is passed as the last argument. The IDCardScanResultListener type is used
                // for bank cards as well.
                WbCloudOcrSDK.getInstance().startActivityForOcr(mWXSDKInstance.getContext(), new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String code, String msg) {
                        // 证件回调
                        if ("0".equals(code)) {
                            // Only code "0" counts as success. Writing the check as "0".equals
                            // also sends a null code to the failure branch.
                            Log.d(TAG,"识别成功");
                            WbCloudOcrSDK.getInstance().getModeType();
                            // The bank card result is read from the SDK singleton. That getter
                            // belongs to the WBOCRSDKTypeBankSide mode passed below.
                            EXBankCardResult bankResult = WbCloudOcrSDK.getInstance().getBankCardResult();
                            Log.d(TAG,bankResult.toString());
                            JSONObject jsonObject = new JSONObject();
                            // judgeEmpty turns null or empty fields into "0", so JS never sees
                            // null or "". A field that is really "0" looks the same as a missing
                            // one.
                            jsonObject.put("ocrId",judgeEmpty(bankResult.ocrId));
                            jsonObject.put("bankcardNo",judgeEmpty(bankResult.bankcardNo));
                            jsonObject.put("bankcardValidDate",judgeEmpty(bankResult.bankcardValidDate));
                            jsonObject.put("orderNo",judgeEmpty(bankResult.orderNo));
                            jsonObject.put("warningCode",judgeEmpty(bankResult.warningCode));
                            jsonObject.put("warningMsg",judgeEmpty(bankResult.warningMsg));
                            // errorCode is the only key that never passes through judgeEmpty, so
                            // JS should check it before reading the card fields.
                            jsonObject.put("errorCode","0");
                            // This runs only after callback already got errorCode "0" at login, so
                            // a successful run replies once on each callback.
                            callback2.invoke(jsonObject);
                        } else {
                            Log.d(TAG,"识别失败");
                            JSONObject jsonObject = new JSONObject();
                            // On failure only errorCode "1" is sent. The SDK's code and msg are
                            // dropped.
                            jsonObject.put("errorCode","1");
                            callback2.invoke(jsonObject);
                        }
                    }
                }, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
            }

            // Login failure ends the flow. Only callback is invoked, the scan never starts and
            // callback2 stays silent.
            @Override
            public void onLoginFailed(String code, String msg) {
                // 登录失败
                if (code.equals("-20000")) {
                    // Both branches send the same payload, errorCode "1" plus the SDK msg, and
                    // differ only in the toast text. The raw code reaches the user only through
                    // the second toast and is never passed to JS.
                    Toast.makeText(mWXSDKInstance.getContext(), "传入参数有误！" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                } else {
                    Toast.makeText(mWXSDKInstance.getContext(), "登录OCR sdk失败！errorCode= " + code + " ;errorMsg=" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                }
            }
        });
    }
    /**
     * ID card back side. It takes the same params and follows the same flow as the bank card
     * method, but sets ocr_flag, scans in WBOCRSDKTypeBackSide mode and reads an EXIDCardResult.
     */
    @JSMethod(uiThread = true)
    public void android_ocrIDCardBackSideOCRWithOptions(JSONObject params,final JSCallback callback,final JSCallback callback2) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        String orderNo =  params.getString("orderNo");
        String appId =  params.getString("appid");
        String openApiAppVersion =  params.getString("version");
        String nonce =  params.getString("nonce");
        String userId =  params.getString("userId");
        String sign =  params.getString("sign");

        // The Bundles of the three ID card methods are identical. The methods differ only in the
        // mode passed to startActivityForOcr and in the keys copied from the result.
        Bundle data = new Bundle();
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo,appId,openApiAppVersion,nonce,userId,sign,"ip=xxx.xxx.xxx.xxx","lgt=xxx,xxx;lat=xxx.xxx");
        data.putSerializable("inputData",inputData);
        data.putString("title_bar_color", "#ffffff");// 标题的颜色，按照原生代码传颜色值
        data.putString("title_bar_content", "身份证识别");// 标题的内容
        data.putString("water_mask_text", "仅供本次业务使用");// 中心文字内容
        data.putLong("scan_time",20000L);
        // All three ID card methods set ocr_flag to "2". The bank card method does not.
        data.putString("ocr_flag", "2");
        WbCloudOcrSDK.getInstance().init(mWXSDKInstance.getContext(), data, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 登录成功，拉起SDK
                Log.d(TAG,"登录成功，开始开启SDK");
                // Inside this listener the JSONObject named data shadows the outer Bundle of the
                // same name. The Bundle has already gone to init by this point.
                JSONObject data = new JSONObject();
                data.put("errorCode","0");
                callback.invoke(data);
                WbCloudOcrSDK.getInstance().startActivityForOcr(mWXSDKInstance.getContext(), new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String code, String msg) {
                        // 证件回调
                        if ("0".equals(code)) {
                            Log.d(TAG,"识别成功");
                            WbCloudOcrSDK.getInstance().getModeType();
                            // ID card results come from getResultReturn, not getBankCardResult.
                            // The getter must match the mode passed to startActivityForOcr.
                            EXIDCardResult result = WbCloudOcrSDK.getInstance().getResultReturn();
                            Log.d(TAG,result.toString());
                            JSONObject data = new JSONObject();
                            // The back side reports only back-of-card fields: office, validity,
                            // back image, back warning, sign, orderNo and ocrId.
                            data.put("office",judgeEmpty(result.office));
                            data.put("validDate",judgeEmpty(result.validDate));
                            data.put("backFullImageSrc",judgeEmpty(result.backFullImageSrc));
                            data.put("backWarning",judgeEmpty(result.backWarning));
                            data.put("sign",judgeEmpty(result.sign));
                            data.put("orderNo",judgeEmpty(result.orderNo));
                            data.put("ocrId",judgeEmpty(result.ocrId));
                            // The success payload holds the seven judged fields plus errorCode
                            // "0". A blank field therefore shows as "0" rather than being absent.
                            data.put("errorCode","0");
                            callback2.invoke(data);
                        } else {
                            Log.d(TAG,"识别失败");
                            JSONObject data = new JSONObject();
                            // Failure sends errorCode "1" alone, and the SDK's code and msg are
                            // dropped as in the bank card path.
                            data.put("errorCode","1");
                            callback2.invoke(data);
                        }
                    }
                }, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide);
            }

            // Login failure is handled exactly as in the bank card method, with only callback
            // invoked.
            @Override
            public void onLoginFailed(String code, String msg) {
                // 登录失败
                if (code.equals("-20000")) {
                    Toast.makeText(mWXSDKInstance.getContext(), "传入参数有误！" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                } else {
                    Toast.makeText(mWXSDKInstance.getContext(), "登录OCR sdk失败！errorCode= " + code + " ;errorMsg=" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                }
            }
        });
    }
    /**
     * ID card front side. It is built like the back side method, and the only differences are the
     * WBOCRSDKTypeFrontSide mode and the fields copied from the result.
     */
    @JSMethod(uiThread = true)
    public void android_ocrIDCardFrontSideOCRWithOptions(JSONObject params,final JSCallback callback,final JSCallback callback2) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        String orderNo =  params.getString("orderNo");
        String appId =  params.getString("appid");
        String openApiAppVersion =  params.getString("version");
        String nonce =  params.getString("nonce");
        String userId =  params.getString("userId");
        String sign =  params.getString("sign");

        Bundle data = new Bundle();
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo,appId,openApiAppVersion,nonce,userId,sign,"ip=xxx.xxx.xxx.xxx","lgt=xxx,xxx;lat=xxx.xxx");
        data.putSerializable("inputData",inputData);
        data.putString("title_bar_color", "#ffffff");// 标题的颜色，按照原生代码传颜色值
        data.putString("title_bar_content", "身份证识别");// 标题的内容
        data.putString("water_mask_text", "仅供本次业务使用");// 中心文字内容
        data.putLong("scan_time",20000L);
        data.putString("ocr_flag", "2");
        WbCloudOcrSDK.getInstance().init(mWXSDKInstance.getContext(), data, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 登录成功，拉起SDK
                Log.d(TAG,"登录成功，开始开启SDK");
                JSONObject data = new JSONObject();
                data.put("errorCode","0");
                // callback is answered here with errorCode "0", so a login failure and a later
                // scan failure arrive on different callbacks.
                callback.invoke(data);
                WbCloudOcrSDK.getInstance().startActivityForOcr(mWXSDKInstance.getContext(), new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String code, String msg) {
                        // 证件回调
                        if ("0".equals(code)) {
                            Log.d(TAG,"识别成功");
                            WbCloudOcrSDK.getInstance().getModeType();
                            // All three ID card methods use this same getter. They differ only in
                            // which of its fields they copy below.
                            EXIDCardResult result = WbCloudOcrSDK.getInstance().getResultReturn();
                            Log.d(TAG,result.toString());
                            JSONObject data = new JSONObject();
                            // The front side reports the personal fields plus frontWarning, sign,
                            // orderNo and ocrId, but no validDate.
                            data.put("cardNum",judgeEmpty(result.cardNum));
                            data.put("name",judgeEmpty(result.name));
                            data.put("sex",judgeEmpty(result.sex));
                            data.put("nation",judgeEmpty(result.nation));
                            data.put("address",judgeEmpty(result.address));
                            data.put("birth",judgeEmpty(result.birth));
                            // frontWarning is the front side's counterpart of backWarning in the
                            // back side method. The both-sides method sends frontMultiWarning in
                            // its place.
                            data.put("frontWarning",judgeEmpty(result.frontWarning));
                            data.put("sign",judgeEmpty(result.sign));
                            data.put("orderNo",judgeEmpty(result.orderNo));
                            data.put("ocrId",judgeEmpty(result.ocrId));
                            data.put("errorCode","0");
                            callback2.invoke(data);
                        } else {
                            Log.d(TAG,"识别失败");
                            JSONObject data = new JSONObject();
                            data.put("errorCode","1");
                            callback2.invoke(data);
                        }
                    }
                }, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
            }

            // Login failure gives the same two toasts and the same errorCode "1" payload on
            // callback as the other OCR methods.
            @Override
            public void onLoginFailed(String code, String msg) {
                // 登录失败
                if (code.equals("-20000")) {
                    Toast.makeText(mWXSDKInstance.getContext(), "传入参数有误！" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                } else {
                    Toast.makeText(mWXSDKInstance.getContext(), "登录OCR sdk失败！errorCode= " + code + " ;errorMsg=" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                }
            }
        });
    }
    /**
     * Both ID card sides in one scan, using WBOCRSDKTypeNormal. Params, Bundle and login handling
     * match the other ID card methods, and only the reported fields differ.
     */
    @JSMethod(uiThread = true)
    public void android_ocrIDCardOCRWithOptions(JSONObject params,final JSCallback callback,final JSCallback callback2) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        String orderNo =  params.getString("orderNo");
        String appId =  params.getString("appid");
        String openApiAppVersion =  params.getString("version");
        String nonce =  params.getString("nonce");
        String userId =  params.getString("userId");
        String sign =  params.getString("sign");

        Bundle data = new Bundle();
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo,appId,openApiAppVersion,nonce,userId,sign,"ip=xxx.xxx.xxx.xxx","lgt=xxx,xxx;lat=xxx.xxx");
        data.putSerializable("inputData",inputData);
        data.putString("title_bar_color", "#ffffff");// 标题的颜色，按照原生代码传颜色值
        data.putString("title_bar_content", "身份证识别");// 标题的内容
        data.putString("water_mask_text", "仅供本次业务使用");// 中心文字内容
        data.putLong("scan_time",20000L);
        data.putString("ocr_flag", "2");
        WbCloudOcrSDK.getInstance().init(mWXSDKInstance.getContext(), data, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 登录成功，拉起SDK
                Log.d(TAG,"登录成功，开始开启SDK");
                JSONObject data = new JSONObject();
                data.put("errorCode","0");
                callback.invoke(data);
                WbCloudOcrSDK.getInstance().startActivityForOcr(mWXSDKInstance.getContext(), new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String code, String msg) {
                        // 证件回调
                        if ("0".equals(code)) {
                            Log.d(TAG,"识别成功");
                            WbCloudOcrSDK.getInstance().getModeType();
                            EXIDCardResult result = WbCloudOcrSDK.getInstance().getResultReturn();
                            Log.d(TAG,result.toString());
                            JSONObject data = new JSONObject();
                            // WBOCRSDKTypeNormal returns front and back fields together, including
                            // clarity and multi-warning values for each side. Unlike the
                            // single-side methods, it sends no orderNo or ocrId.
                            data.put("cardNum",judgeEmpty(result.cardNum));
                            data.put("name",judgeEmpty(result.name));
                            data.put("sex",judgeEmpty(result.sex));
                            data.put("nation",judgeEmpty(result.nation));
                            data.put("address",judgeEmpty(result.address));
                            // validDate is sent here as in the back side method, while the front
                            // side method leaves it out.
                            data.put("validDate",judgeEmpty(result.validDate));
                            data.put("birth",judgeEmpty(result.birth));
                            data.put("sign",judgeEmpty(result.sign));
                            // Clarity and multi-warning keys appear only in this method. The
                            // single-side methods send a plain frontWarning or backWarning.
                            data.put("frontClarity",judgeEmpty(result.frontClarity));
                            data.put("frontMultiWarning",judgeEmpty(result.frontMultiWarning));
                            data.put("backClarity",judgeEmpty(result.backClarity));
                            data.put("backMultiWarning",judgeEmpty(result.backMultiWarning));
                            data.put("errorCode","0");
                            callback2.invoke(data);
                        } else {
                            // As in the other scans, failure sends errorCode "1" alone on
                            // callback2, and the SDK's msg is not passed on.
                            Log.d(TAG,"识别失败");
                            JSONObject data = new JSONObject();
                            data.put("errorCode","1");
                            callback2.invoke(data);
                        }
                    }
                }, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal);
            }

            // Only callback is invoked on login failure, with the SDK msg under "msg" and
            // errorCode "1".
            @Override
            public void onLoginFailed(String code, String msg) {
                // 登录失败
                if (code.equals("-20000")) {
                    Toast.makeText(mWXSDKInstance.getContext(), "传入参数有误！" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                } else {
                    Toast.makeText(mWXSDKInstance.getContext(), "登录OCR sdk失败！errorCode= " + code + " ;errorMsg=" + msg, Toast.LENGTH_SHORT).show();
                    JSONObject data = new JSONObject();
                    data.put("errorCode","1");
                    data.put("msg",msg);
                    callback.invoke(data);
                }
            }
        });
    }

    /**
     * Maps null or empty strings to "0" and returns anything else unchanged. For example, null
     * gives "0", "" gives "0", " " stays " " because there is no trimming, and "abc" stays "abc".
     */
    public String judgeEmpty(String str){
        // null is checked first, so length() is only ever called on a non-null string.
        if (str == null){
            return "0";
        }else if (str.length() == 0){
            // An empty string gets the same "0" as null, so a caller cannot tell which of the two
            // the SDK returned.
            return "0";
        }else{
            return str;
        }
    }

    /**
     * The module holds no state of its own, so there is nothing to release here. The SDK
     * singletons are left as they are.
     */
    @Override
    public void destroy() {
    }
}
