/*
 * Prepares a face verification session in one process-wide singleton and then opens the
 * verification screens. init (raw mode) or initSdk (desensitization mode) sets up logging, crash
 * reporting, the HTTP client and an emulator score, then checks the caller's Bundle and copies its
 * values into Param. It then starts two independent requests: a CDN fetch of detection thresholds
 * chosen by verify mode, and a login built from nonce, userId and sign. Both callbacks end in
 * canStartFaceVerify, which reports login success only after both have finished and the emulator
 * check passes. Any parameter or login failure goes to the login listener as a coded error. After
 * success, startWbFaceVeirifySdk opens a screen, and the session state stays readable through this
 * object's getters.
 */
package com.webank.facelight.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.webank.facelight.Request.GetReflcetLightScore;
import com.webank.facelight.Request.LoginRequest;
import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceGuideActivity;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.wbanalytics.AnalyticsService;
import com.webank.facelight.wbanalytics.StatConfig;
import com.webank.mbank.securecheck.CheckCallback;
import com.webank.mbank.securecheck.CheckSysEmuInfo;
import com.webank.mbank.securecheck.EmulatorCheck;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;
import com.webank.normal.tools.secure.AESEncrypt;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统一入口
 */
public class WbCloudFaceVerifySdk {
    /**
     * 是否确保开启视频录制
     */
    private boolean videoCheck;
    /**
     * 是否上传视频
     */
    private boolean uploadVideo;
    /**
     * 是否开启播放音效
     */
    private boolean playVoice;
    /**
     * Replaced on every init that supplies a Bundle, possibly by null when the "inputData" key is
     * absent. checkParams reads all of its fields, and getOrderNo and initLoginRequest read it
     * later. Before the first such init it is null.
     */
    private InputData inputData;
    /**
     * Theme value handed out by getColorMode. initConfig sets "black" on every init, and
     * checkParams then replaces it from the Bundle's colorMode key, which also falls back to
     * "black". So "black" is the value whenever the caller does not choose one.
     */
    private String colorMode;

    /**
     * Created on the first getInstance call and never cleared in this class, so every field below
     * lives as long as the process and is shared by all sessions.
     */
    private static WbCloudFaceVerifySdk sdkInstance = null;


    /**
     * 验证方式（默认光线验证）
     * 光线、动作、数字
     */
    private FaceVerifyStatus.Mode verifyMode = FaceVerifyStatus.Mode.REFLECTION;
    /**
     * 光线差分阈值
     */
    private String lightDiffScore = "150";
    /**
     * 本机型是否在控制名单中
     */
    private boolean inGreyList;

    /**
     * Starts true and is cleared only by a match in the CDN record list.
     */
    private boolean deviceCanRecord = true;

    /**
     * Face size and pose limits, exposed as strings through the getLightFace* getters. The
     * defaults are area 0.2 to 0.5, yaw and pitch -15 to 15, and roll -10 to 10. A non-empty CDN
     * value replaces each one. The action config fills the area limits from its Act-suffixed
     * fields, and a per-appId entry can replace the area limits once more after that.
     */
    private String faceAreaMin = "0.2";
    private String faceAreaMax = "0.5";
    private String faceYawMin = "-15";
    private String faceYawMax = "15";
    private String facePitchMin = "-15";
    private String facePitchMax = "15";
    private String faceRollMin = "-10";
    private String faceRollMax = "10";

    /**
     * Landmark limits, each "0.5" by default. The light config fills them from the plain
     * androidFacePoints fields, and the action config fills them from the Act-suffixed ones.
     */
    private String facePointsPercent = "0.5";
    private String facePointsVis = "0.5";
    /**
     * Thresholds are kept as strings because the CDN overrides arrive as strings. emulatorScore is
     * parsed with Integer.parseInt in checkEmulator.
     */
    private String emulatorScore = "3";
    /**
     * Brightness limit, "10" by default. A non-empty androidFaceLux from either config replaces
     * it, and getLightLux hands it out.
     */
    private String lightLux = "10";
    /**
     * Written only through setLightSensor. Nothing in the init or request code of this class
     * changes it.
     */
    private boolean lightSensor;
    /**
     * needAuth and needLogReport are "0"/"1" flags replaced by the login result when it supplies
     * them.
     */
    private String needAuth = "0";
    /**
     * canStartFaceVerify turns statistics on only when this is exactly "1". startWbFaceVeirifySdk
     * shows the guide screen only when needAuth is exactly "1". Any other text, null excluded,
     * counts as off.
     */
    private String needLogReport = "0";
    /**
     * Read from the Bundle's enableCloseEyes key on each init that has a Bundle. An absent key
     * gives false.
     */
    private boolean enableCloseEyes;
    private int blinkSafetyLevel;

    /**
     * Both start empty and are replaced by the login result's protocol names only when the server
     * sends them non-null. A login that omits them keeps the values from an earlier login in this
     * process.
     */
    private String protocolName = "";
    private String protocolCorpName = "";

    /**
     * Both read from the Bundle on each init with a Bundle, and an absent key gives true. This
     * object only stores them for isShowSuccessPage and isShowFailPage.
     */
    private boolean showSuccessPage;
    private boolean showFailPage;
    /**
     * Written and read only through setVideoPath and getVideoPath. The init and request code never
     * touches it, so a value stays until it is set again.
     */
    private String videoPath = "";
    /**
     * true-去敏感模式（使用faceId）
     * false-原始模式
     */
    private boolean desensitizationMode;

    /**
     * Null until the first init that has a Bundle. After that it is the Bundle's compareType,
     * "idCard" when absent. "none" skips the identity checks in both modes. In desensitization
     * mode every other value takes the faceId path, and in raw mode "idCard" and "sourceImage"
     * choose the identity checks. It is also passed to the login request.
     */
    private String compareType;
    /**
     * Like videoPath, it is set and read only through its own setter and getter.
     */
    private String picPath = "";
    /**
     * srcPhotoType and srcPhotoString are filled only in the sourceImage branch of checkParams,
     * straight from the Bundle keys sourcePhotoType and sourcePhotoStr. Other compare types leave
     * them as an earlier init set them.
     */
    private String srcPhotoType = "";
    private String srcPhotoString = "";

    /**
     * 活体算法模型路径
     */
    private String ytModelLoc = "";
    /**
     * 比对控制
     */
    private int retryCount;
    /**
     * Counts attempts within one session. initConfig sets it to 0 on each init, and
     * addControlCount raises it by one per call.
     */
    private int controlCount;
    /**
     * finishedVerify and everFace change only through their setters, and initConfig does not reset
     * them. A value written in one session is therefore still there at the start of the next.
     */
    private boolean finishedVerify;
    private boolean everFace;
    /**
     * Set from the login result's activeType in ACT mode without a null check, so a result with no
     * activeType stores null here. setActivityTypes can also replace it.
     */
    private String activityTypes;
    /**
     * Set from the login result in NUM mode, with spaces removed, but only when the result carries
     * lips. setLipString can also replace it.
     */
    private String lipString;
    /**
     * 标记是否进行加密
     */
    private boolean encrypt;
    /**
     * Read from the Bundle's cameraSwitch key, false when absent, and handed out by getCamSwitch.
     */
    private boolean cameraSwitch;

    /**
     * validateAppPermission sets it to true, and nothing in this class sets it back to false.
     */
    private boolean init;
    /**
     * Read from the Bundle's isEnableLog key before any setup step, because initWeHttp uses it for
     * both the local logger and the HTTP body logging.
     */
    private boolean enableLog;
    private boolean sitEnv;
    /**
     * configFetched and loginOk are the two halves of the gate in canStartFaceVerify. The CDN
     * callback sets the first and a successful login sets the second.
     */
    private boolean configFetched;
    private boolean loginOk;
    /**
     * Only stored and returned through setReset and isReset. Nothing in the init or request code
     * reads it.
     */
    private boolean reset;
    /**
     * When true, the emulator score comes from the synchronous property read instead of the isX86
     * callback. It is read only when a Bundle is given, so an init with a null Bundle keeps the
     * previous choice.
     */
    private boolean enableSimpleEmulatorCheck;
    /**
     * Passed to LoginRequest.requestExec together with compareType and desensitizationMode, so the
     * login request depends on it.
     */
    private boolean hasUserInfo;
    /**
     * 模拟器可疑分数
     */
    private int suspectScore;

    static {
        // Native libraries load when the class is initialized, which happens on the first
        // getInstance(). A missing library throws UnsatisfiedLinkError at that point.
        System.loadLibrary("YTNextCV");
        // The two libraries load in order. If the first load throws, the second is never attempted
        // and the class fails to initialize.
        System.loadLibrary("YTFaceReflect");
    }

    /**
     * True once an init has reached validateAppPermission, even if that login was never sent or
     * failed.
     */
    public boolean isInit() {
        return init;
    }

    public boolean isEnableCloseEyes() {
        return enableCloseEyes;
    }

    /**
     * Each entry point sets this first: initSdk sets true and init sets false. It chooses between
     * the faceId path and the name/idNo paths in checkParams, and it is sent with the login.
     */
    public boolean isDesensitizationMode() {
        return desensitizationMode;
    }

    public int getBlinkSafetyLevel() {
        return blinkSafetyLevel;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public String getLipString() {
        return lipString;
    }

    public void setLipString(String lipString) {
        this.lipString = lipString;
    }

    /**
     * True once encryptUserInfo has replaced name and idNo in Param with ciphertext. Nothing here
     * resets it, so a later init without identity fields still reports true.
     */
    public boolean isEncrypt() {
        return encrypt;
    }

    public String getCompareType() {
        return compareType;
    }

    public String getActivityTypes() {
        return activityTypes;
    }

    public void setActivityTypes(String activityTypes) {
        this.activityTypes = activityTypes;
    }

    public boolean isEverFace() {
        return everFace;
    }

    public void setIsEverFace(boolean isEverFace) {
        this.everFace = isEverFace;
    }

    /**
     * True once a light config response has listed this device model in its control list. A later
     * response without the model does not clear it.
     */
    public boolean isInGreyList() {
        return inGreyList;
    }

    /**
     * initConfig sets it to 0 at each init. Otherwise only setRetryCount changes it.
     */
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getControlCount() {
        return controlCount;
    }

    /**
     * Reset to 0 only by initConfig.
     */
    public void addControlCount() {
        this.controlCount += 1;
    }

    public boolean isFinishedVerify() {
        return finishedVerify;
    }

    public void setIsFinishedVerify(boolean isFinishedVerify) {
        this.finishedVerify = isFinishedVerify;
    }

    /**
     * Returned as a string: "150" right after initConfig, or the CDN androidLightScore once a
     * fetch with a non-empty value has finished. The action config writes the same field.
     */
    public String getLightDiffScore() {
        return lightDiffScore;
    }

    public String getSrcPhotoType() {
        return srcPhotoType;
    }

    public String getSrcPhotoString() {
        return srcPhotoString;
    }

    public boolean isShowSuccessPage() {
        return showSuccessPage;
    }

    public boolean isShowFailPage() {
        return showFailPage;
    }

    /**
     * Returns the final value after checkParams has applied the fixed model list and the CDN
     * record list. Both can only turn upload off.
     */
    public boolean isUploadVideo() {
        return uploadVideo;
    }

    /**
     * Can never be true while isUploadVideo is false, because checkParams forces videoCheck off
     * whenever upload is off, and both fields are written only there.
     */
    public boolean isCheckVideo() {
        return videoCheck;
    }

    /**
     * Can return null after an init whose Bundle lacks ytModelLoc, because the plain getString
     * replaces the "" default with null.
     */
    public String getYtModelLoc() {
        return ytModelLoc;
    }

    public String getProtocolCorpName() {
        return protocolCorpName;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public boolean isSitEnv() {
        return sitEnv;
    }

    /**
     * All getLightFace* values are the raw strings from the defaults or the CDN. Callers must
     * parse them, and a malformed CDN value reaches them unchanged.
     */
    public String getLightFaceAreaMin() {
        return faceAreaMin;
    }

    public String getLightFaceAreaMax() {
        return faceAreaMax;
    }

    public String getLightFaceYawMin() {
        return faceYawMin;
    }

    public String getLightFaceYawMax() {
        return faceYawMax;
    }

    public String getLightFacePitchMin() {
        return facePitchMin;
    }

    public String getLightFacePitchMax() {
        return facePitchMax;
    }

    public String getLightFaceRollMin() {
        return faceRollMin;
    }

    public String getLightFaceRollMax() {
        return faceRollMax;
    }

    public String getLightPointsPercent() {
        return facePointsPercent;
    }

    public String getLightPointsVis() {
        return facePointsVis;
    }

    /**
     * checkEmulator also parses this value as an int. A CDN value that is not a decimal integer
     * makes that parse throw.
     */
    public String getLightEmulatorScore() {
        return emulatorScore;
    }

    public String getLightLux() {
        return lightLux;
    }

    public boolean isHasUserInfo() {
        return hasUserInfo;
    }

    public boolean isLightSensor() {
        return lightSensor;
    }

    public void setLightSensor(boolean lightSensor) {
        this.lightSensor = lightSensor;
    }

    /**
     * Lazily creates the one process-wide instance. Everything set by init stays in it across
     * verifications until overwritten.
     */
    public static WbCloudFaceVerifySdk getInstance() {
        // Once the instance exists, this check returns without taking the lock.
        if (sdkInstance == null) {
            synchronized (WbCloudFaceVerifySdk.class) {
                // Checked again inside the lock, so two threads that both passed the first check
                // create only one instance between them.
                if (sdkInstance == null) {
                    sdkInstance = new WbCloudFaceVerifySdk();
                }
            }
        }
        return sdkInstance;
    }

    /**
     * Serializable so it can travel in the init Bundle under "inputData". The first constructor
     * carries name, idType and idNo for raw mode, and the second carries a faceId for
     * desensitization mode. Fields a constructor does not take stay null.
     */
    public static class InputData implements Serializable {
        /**
         * 用户姓名
         */
        public String userName = null;
        /**
         * 证件类型
         */
        public String idType = null;
        /**
         * 用户身份证号
         */
        public String idNo = null;
        /**
         * 用户faceId
         */
        public String faceId = null;
        /**
         * 订单号
         */
        public final String agreementNo;
        /**
         * 接入方的appId
         */
        public final String openApiAppId;
        /**
         * 用户的userId
         */
        public final String openApiUserId;
        /**
         * 接入方传入的版本
         */
        public final String openApiAppVersion;
        /**
         * 本次请求的随机数，必填
         */
        public final String openApiNonce;
        /**
         * 签名
         */
        public final String openApiSign;
        /**
         * 验证模式：光线/动作/数字
         */
        public final FaceVerifyStatus.Mode verifyMode;

        /**
         * 活体检测licence
         */
        public final String keyLicence;


        /**
         * Raw-mode form. faceId stays null, so if this object is passed to initSdk, checkParams
         * reports an empty faceId (11000), unless compareType is "none".
         */
        public InputData(String userName, String idType, String idNo, String agreementNo,
                         String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.userName = userName;
            this.idType = idType;
            this.idNo = idNo;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /**
         * Desensitization form. userName, idType and idNo stay null, so a raw-mode init with
         * compareType "idCard" stops at the empty userName with 11000.
         */
        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }


        /**
         * Writes all twelve fields in plain text, with null values shown as the word null.
         * Identity values and the sign are included as given.
         */
        @Override
        public String toString() {
            return "InputData{" +
                    "userName='" + userName + '\'' +
                    ", idType='" + idType + '\'' +
                    ", idNo='" + idNo + '\'' +
                    ", faceId='" + faceId + '\'' +
                    ", agreementNo='" + agreementNo + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    ", verifyMode=" + verifyMode +
                    ", keyLicence='" + keyLicence + '\'' +
                    '}';
        }
    }

    /**
     * 实施初始化准备
     *
     * @param data 参数
     */
    public void init(final Context context, final Bundle data, final WbCloudFaceVeirfyLoginListner loginLis) {
        // Raw mode: identity fields come from inputData according to compareType. The log and
        // emulator flags are read first because initWeHttp and getEmulatorCheckScore use them.
        // initConfig runs before checkParams so the caller's Bundle can override its defaults.
        WLogger.d("WbCloudFaceVerifySdk", "init");
        // Must be set before checkParams, which branches on it. It is also passed to the login
        // request when that is sent.
        desensitizationMode = false;
        // Replaces any earlier listener. Callbacks still pending from an earlier init read this
        // field when they fire, so they also report to the new listener.
        this.loginListener = loginLis;
        // With a null Bundle both flags keep their values from an earlier init, and checkParams
        // then reports 11000 for the missing input.
        if (data != null) {
            enableLog = data.getBoolean("isEnableLog", false);
            enableSimpleEmulatorCheck = data.getBoolean("enableSimpleEmulatorCheck", false);
        }
        initCrashReport(context);//使用bugLy的全局handler统一异常处理
        initWeHttp(context);//初始化网络请求库设置
        getEmulatorCheckScore(context);//执行模拟器检测
        initConfig();//初始化配置
        checkParams(context, data);//检查参数
    }


    /**
     * Same sequence as init, but in desensitization mode, where a faceId replaces name and idNo
     * unless compareType is "none".
     */
    public void initSdk(final Context context, final Bundle bundle, WbCloudFaceVeirfyLoginListner loginListener) {
        WLogger.d("WbCloudFaceVerifySdk", "initSdk");
        // The only difference from init. checkParams takes the faceId branch for every compareType
        // except "none", and the login carries true for this flag.
        desensitizationMode = true;
        this.loginListener = loginListener;
        if (bundle != null) {
            enableLog = bundle.getBoolean("isEnableLog", false);
            enableSimpleEmulatorCheck = bundle.getBoolean("enableSimpleEmulatorCheck", false);
        }
        initCrashReport(context);//使用bugLy的全局handler统一异常处理
        initWeHttp(context);//初始化网络请求库设置
        getEmulatorCheckScore(context);//执行模拟器检测
        initConfig();//初始化配置
        checkParams(context, bundle);//检查参数
    }

    /**
     * Must run after enableLog is read. Each init with logging on writes to a new log file named
     * with the current time in milliseconds.
     */
    private void initWeHttp(final Context context) {
        // Turns the SDK's own logger on or off before the HTTP client is configured, so request
        // logs and SDK logs follow the same switch.
        WLogger.setEnable(enableLog, "cloud face");
        if (enableLog) {
            WLogger.localLogFileName("WeCloudFaceLog_" + System.currentTimeMillis());
        }
        // Fixed to "pro" in this method, so the first base URL is chosen. The same constant
        // appears again in the config fetches and the crash-report setup.
        String netEnv = "pro";
        String baseUrl = null;
        if (netEnv.equals("pro")) {
            baseUrl = "https://api.example/";
        } else if (netEnv.equals("sit")) {
            baseUrl = "https://api-test.example/";
        }
        // Full bodies are logged only when logging is enabled.
        WeLog.Level level = enableLog ? WeLog.Level.BODY : WeLog.Level.NONE;
        // Applies three timeouts of 14, the log level, a logger that forwards each line to WLogger
        // under the WeHttp tag, cookieWebView with the application context, and the base URL to
        // the shared client config. Later relative request paths depend on that base URL.
        WeHttp.config().timeout(14, 14, 14)
                .log(level, true, false, null, new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("WeHttp", message);
                    }
                }).cookieWebView(context.getApplicationContext()).baseUrl(baseUrl);
    }


    /**
     * 模拟器检测
     */
    private void getEmulatorCheckScore(final Context context) {
        // Taken before either path, so both can log how long the check took.
        final long startTime = System.currentTimeMillis();
        // With the simple check the score is computed in place from system properties. Otherwise
        // it is set inside the isX86 callback.
        if (enableSimpleEmulatorCheck) {
            WLogger.d("WbCloudFaceVerifySdk", "getEmulatorCheckScore simple");
            // Runs synchronously, so suspectScore is final before init moves on to initConfig and
            // checkParams.
            CheckSysEmuInfo info = EmulatorCheck.readSysProperty(context);
            int score = info.getScore();
            String infoStr = info.getScoreInfo();
            long endTime = System.currentTimeMillis();
            WLogger.d("WbCloudFaceVerifySdk", "simple check score=" + score + "\ninfo：" + infoStr + "\n耗时：" + (endTime - startTime) + "\n");
            suspectScore = score;
        } else {
            WLogger.d("WbCloudFaceVerifySdk", "getEmulatorCheckScore");
            // In this path suspectScore is written only when the callback runs. Until then it
            // keeps the value from an earlier init, or 0 on the first, and checkEmulator reads
            // whatever value is there when the gate opens.
            EmulatorCheck.isX86(context, new CheckCallback() {
                public void callback(int checkScore, String info) {
                    final long endTime = System.currentTimeMillis() - startTime;
                    WLogger.d("WbCloudFaceVerifySdk", "checkScore=" + checkScore + "\ninfo：" + info + "\n耗时：" + endTime + "\n");
                    // A score of 0 means the x86 check itself failed, so the score falls back to
                    // the system property read. 10 means not x86 and maps to 0. Any other value
                    // maps to 10.
                    if (checkScore == 0) {
                        WLogger.d("WbCloudFaceVerifySdk", "emulator check exception!need simple check!");
                        long start2 = System.currentTimeMillis();
                        // The same system-property read as the simple path, used here only as the
                        // fallback when the x86 check reports 0.
                        CheckSysEmuInfo crInfo2 = EmulatorCheck.readSysProperty(context);
                        int score2 = crInfo2.getScore();
                        String info2 = crInfo2.getScoreInfo();
                        long endTime2 = System.currentTimeMillis();
                        WLogger.d("WbCloudFaceVerifySdk", "simple check score=" + score2 + "\ninfo：" + info2 + "\n耗时：" + (endTime2 - start2) + "\n");
                        suspectScore = score2;
                    } else if (checkScore == 10) {
                        WLogger.d("WbCloudFaceVerifySdk", "NOT x86.");
                        suspectScore = 0;
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "x86 check true.");
                        suspectScore = 10;
                    }

                }
            });
        }
    }

    /**
     * 是否运行在模拟器上
     */
    private boolean checkEmulator() {
        WLogger.d("WbCloudFaceVerifySdk", "checkEmulator");
        // emulatorScore comes from the CDN as a string and must hold a decimal integer, because
        // parseInt throws NumberFormatException otherwise. The device counts as an emulator only
        // when the suspect score is strictly above it. With the default 3, an x86 result of 10
        // fails and 0 passes.
        final int emulatorScore = Integer.parseInt(getLightEmulatorScore());
        WLogger.d("WbCloudFaceVerifySdk", "checkEmulator score=" + emulatorScore + ",suspectScore=" + suspectScore);
        // Equal scores pass. A suspectScore of 3 against the default threshold 3 is not treated as
        // an emulator, while 4 would be.
        if (suspectScore > emulatorScore) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化配置参数
     */
    private void initConfig() {
        // Resets the per-session counters, the login/config flags and the light threshold so a new
        // init does not inherit them. Other thresholds fetched earlier are kept until the next
        // fetch overwrites them.
        retryCount = 0;
        controlCount = 0;
        loginOk = false;
        configFetched = false;
        WLogger.d("WbCloudFaceVerifySdk", "initConfig retryCount=" + retryCount + "; controlCount=" + controlCount);
        // Overwritten by checkParams whenever a Bundle is given.
        colorMode = "black";
        lightDiffScore = "150";
    }

    /**
     * 拉取光线验证设置信息
     */
    private void getConfigLightScoreInfo(final Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "getConfigLightScoreInfo");
        String netEnv = "pro";
        String url = null;
        if (netEnv.equals("pro")) {
            url = "https://cdn.example/faceid/LightScore.json";
        } else if (netEnv.equals("sit")) {
            url = "https://api-test.example/s/LightScore.json";
        }
        WLogger.d("WbCloudFaceVerifySdk", "start getConfigLightScoreInfo request");
        // Both outcomes set configFetched and then call canStartFaceVerify. onStart and onFinish
        // do nothing, so all of the work happens in onFailed and onSuccess.
        GetReflcetLightScore.requestExec(url, new WeReq.WeCallback<GetReflcetLightScore.GetLightScoreResponse>() {
            @Override
            public void onStart(WeReq request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailed(WeReq request, int netCode, int httpCode, String errorDesc, IOException e) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息失败，code=" + httpCode + "; msg=" + errorDesc);
                // A failed fetch still counts as fetched. Verification then proceeds with the
                // current thresholds instead of blocking.
                configFetched = true;
                canStartFaceVerify(context);
            }

            @Override
            public void onSuccess(WeReq request, GetReflcetLightScore.GetLightScoreResponse response) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息 onSuccess");
                if (response != null) {
                    // The light and NUM modes read the New-suffixed area fields and the plain
                    // point fields. The action config reads Act-suffixed fields for those instead.
                    // Score, pose, lux and emulator fields are the same in both configs.
                    String score = response.androidLightScore;
                    String areaMax = response.androidFaceAreaMaxNew;
                    String areaMin = response.androidFaceAreaMinNew;
                    String yawMax = response.androidFaceYawMax;
                    String yawMin = response.androidFaceYawMin;
                    String pitchMax = response.androidFacePitchMax;
                    String pitchMin = response.androidFacePitchMin;
                    String rollMax = response.androidFaceRollMax;
                    String rollMin = response.androidFaceRollMin;
                    String vis = response.androidFacePointsVis;
                    String percent = response.androidFacePointsPercent;
                    String lux = response.androidFaceLux;
                    String emulatorScore = response.androidEmulatorScore;
                    // An empty or missing value keeps the current threshold, which may be a
                    // default or a value from an earlier fetch.
                    if (TextUtils.isEmpty(score)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的lightScore为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的lightScore=" + score);
                        lightDiffScore = score;
                    }
                    if (TextUtils.isEmpty(areaMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMax=" + areaMax);
                        faceAreaMax = areaMax;
                    }
                    if (TextUtils.isEmpty(areaMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMin=" + areaMin);
                        faceAreaMin = areaMin;
                    }
                    if (TextUtils.isEmpty(yawMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMax=" + yawMax);
                        faceYawMax = yawMax;
                    }
                    if (TextUtils.isEmpty(yawMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMin=" + yawMin);
                        faceYawMin = yawMin;
                    }
                    if (TextUtils.isEmpty(pitchMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMax=" + pitchMax);
                        facePitchMax = pitchMax;
                    }
                    if (TextUtils.isEmpty(pitchMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMin=" + pitchMin);
                        facePitchMin = pitchMin;
                    }
                    if (TextUtils.isEmpty(rollMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMax=" + rollMax);
                        faceRollMax = rollMax;
                    }
                    if (TextUtils.isEmpty(rollMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMin=" + rollMin);
                        faceRollMin = rollMin;
                    }
                    if (TextUtils.isEmpty(vis)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsVis为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsVis=" + vis);
                        facePointsVis = vis;
                    }
                    if (TextUtils.isEmpty(percent)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsPercent为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsPercent=" + percent);
                        facePointsPercent = percent;
                    }
                    if (TextUtils.isEmpty(emulatorScore)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceEmulatorScore为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceEmulatorScore=" + emulatorScore);
                        WbCloudFaceVerifySdk.this.emulatorScore = emulatorScore;
                    }
                    if (TextUtils.isEmpty(lux)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceLux为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceLux=" + lux);
                        lightLux = lux;
                    }
                    // Only a true value leads to the version comparison. With false, 720P is left
                    // as FaceVerifyConfig already has it.
                    Boolean use720P = Boolean.valueOf(response.androidUseHighPixel);
                    if (use720P) {
                        WLogger.d("WbCloudFaceVerifySdk", "需要判断是否使用720P");
                        int threshold = response.highPixelAndroidVersionThresgold;
                        // Thresholds below 14 are treated as invalid and replaced by 21.
                        if (threshold < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            WLogger.e("WbCloudFaceVerifySdk", "thresgold=" + threshold + ",阈值异常;设置为默认值21");
                            threshold = Build.VERSION_CODES.LOLLIPOP;
                        }
                        int androidVer = Build.VERSION.SDK_INT;
                        WLogger.d("WbCloudFaceVerifySdk", "本机androidVer =" + androidVer + ";阈值thresgold =" + threshold);
                        // In NUM mode the light config never enables 720P.
                        if (!verifyMode.equals(FaceVerifyStatus.Mode.NUM)) {
                            // This condition equals androidVer > threshold, so 720P is enabled
                            // when the device API level is at or below the threshold. With the
                            // fallback threshold 21, API 21 gets 720P and API 22 does not.
                            if (androidVer >= threshold && androidVer != threshold) {
                                WLogger.d("WbCloudFaceVerifySdk", "this devise dont use 720p");
                            } else {
                                WLogger.d("WbCloudFaceVerifySdk", "this devise use 720p");
                                // This class only ever switches 720P on, never off, so once one
                                // fetch enables it no later fetch in this process disables it
                                // here.
                                FaceVerifyConfig.getInstance().enableUse720P();
                            }
                        } else {
                            WLogger.d("WbCloudFaceVerifySdk", "NUM MODE:dont use 720p");
                        }
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "不需要使用720P");
                    }
                    // Both lists must be present. If either one is null, neither the control check
                    // nor the record check runs and both flags keep their current values.
                    if (response.androidLightControlList != null && response.androidLightRecordList != null) {
                        List controlList = response.androidLightControlList;
                        List recordList = response.androidLightRecordList;
                        // List.toString gives square brackets with ", " between entries. The
                        // replacement chain below relies on exactly that form: spaces are stripped
                        // first, then quotes are added around each comma and bracket.
                        String controlListStr = controlList.toString().trim();
                        String recordListStr = recordList.toString().trim();
                        // Turns List.toString output into a quoted array so a model matches only a
                        // whole entry. For example, [MI 6, X20] becomes ["MI6","X20"]. A device
                        // model "MI 6" becomes "MI6" in quotes and matches, while "MI" alone does
                        // not. Matching is case-sensitive, and spaces are removed on both sides.
                        controlListStr = controlListStr.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                        recordListStr = recordListStr.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                        String model = Build.MODEL;
                        WLogger.d("WbCloudFaceVerifySdk", "model=" + model);
                        model = model.replace(" ", "");
                        model = "\"" + model + "\"";
                        WLogger.d("WbCloudFaceVerifySdk", "after model=" + model);
                        if (controlListStr.contains(model)) {
                            // inGreyList and deviceCanRecord are only moved away from their
                            // defaults here. Nothing in this class restores them, so a match lasts
                            // for the life of the singleton.
                            inGreyList = true;
                            WLogger.d("WbCloudFaceVerifySdk", "isInGreyList =" + inGreyList);
                        }
                        // The record list can only lower deviceCanRecord. checkParams reads it
                        // during the next init to force video upload off.
                        if (recordListStr.contains(model)) {
                            deviceCanRecord = false;
                            WLogger.d("WbCloudFaceVerifySdk", "isDeviceCanRecord = " + deviceCanRecord);
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn cant get greyList");
                    }
                    // Per-appId overrides are applied after the general values, so they win. Only
                    // the face area bounds can be overridden. If several entries carry the same
                    // appId, the last one wins.
                    GetReflcetLightScore.specialSet[] ids = response.specialAppIdSet;
                    if (ids != null && ids.length != 0) {
                        WLogger.d("WbCloudFaceVerifySdk", "need special appId set!");
                        for (int i = 0; i < ids.length; i++) {
                            String appId = ids[i].appId;
                            if (!TextUtils.isEmpty(appId) && appId.equals(Param.getAppId())) {
                                WLogger.d("WbCloudFaceVerifySdk", "appId matched!");
                                // Empty entries are skipped, so a matching appId can replace one
                                // area limit while the other keeps the general CDN value or its
                                // default.
                                if (!TextUtils.isEmpty(ids[i].androidFaceAreaMax)) {
                                    faceAreaMax = ids[i].androidFaceAreaMax;
                                    WLogger.d("WbCloudFaceVerifySdk", "update androidFaceAreaMax：" + faceAreaMax);
                                }
                                if (!TextUtils.isEmpty(ids[i].androidFaceAreaMin)) {
                                    faceAreaMin = ids[i].androidFaceAreaMin;
                                    WLogger.d("WbCloudFaceVerifySdk", "update androidFaceAreaMin：" + faceAreaMin);
                                }
                            }
                        }
                    }
                }
                // Also reached when response is null, in which case every threshold keeps its
                // current value.
                configFetched = true;
                WLogger.d("WbCloudFaceVerifySdk", "isGetConfig true");
                canStartFaceVerify(context);
            }
        });
    }

    /**
     * 拉取动作验证设置信息
     */
    private void getConfigActScoreInfo(final Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "getConfigActScoreInfo");
        String netEnv = "pro";
        String url = null;
        if (netEnv.equals("pro")) {
            url = "https://cdn.example/faceid/FaceActConfig.json";
        } else if (netEnv.equals("sit")) {
            url = "https://api-test.example/s/FaceActConfig.json";
        }
        WLogger.d("WbCloudFaceVerifySdk", "start getConfigActScoreInfo request");
        // Uses the same response type and request helper as the light config. Only the choice of
        // area and point fields and the list handling differ.
        GetReflcetLightScore.requestExec(url, new WeReq.WeCallback<GetReflcetLightScore.GetLightScoreResponse>() {
            @Override
            public void onStart(WeReq request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailed(WeReq request, int netCode, int httpCode, String errorDesc, IOException e) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息失败，code=" + httpCode + "; msg=" + errorDesc);
                // Handled like the light-config failure: configFetched is set, so a successful
                // login can still open the gate with the current thresholds.
                configFetched = true;
                canStartFaceVerify(context);
            }

            @Override
            public void onSuccess(WeReq request, GetReflcetLightScore.GetLightScoreResponse response) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息 onSuccess");
                if (response != null) {
                    String score = response.androidLightScore;
                    // The action config reads the Act-suffixed area and point fields. Score, pose,
                    // lux and emulator fields are shared with the light config.
                    String areaMax = response.androidFaceAreaMaxAct;
                    String areaMin = response.androidFaceAreaMinAct;
                    String yawMax = response.androidFaceYawMax;
                    String yawMin = response.androidFaceYawMin;

                    String pitchMax = response.androidFacePitchMax;
                    String pitchMin = response.androidFacePitchMin;
                    String rollMax = response.androidFaceRollMax;
                    String rollMin = response.androidFaceRollMin;
                    String vis = response.androidFacePointsVisAct;
                    String percent = response.androidFacePointsPercentAct;
                    String lux = response.androidFaceLux;
                    String emulatorScore = response.androidEmulatorScore;

                    if (TextUtils.isEmpty(score)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的lightScore为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的lightScore=" + score);
                        lightDiffScore = score;
                    }
                    if (TextUtils.isEmpty(areaMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMax=" + areaMax);
                        faceAreaMax = areaMax;
                    }
                    if (TextUtils.isEmpty(areaMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMin=" + areaMin);
                        faceAreaMin = areaMin;
                    }
                    if (TextUtils.isEmpty(yawMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMax=" + yawMax);
                        faceYawMax = yawMax;
                    }
                    if (TextUtils.isEmpty(yawMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMin=" + yawMin);
                        faceYawMin = yawMin;
                    }
                    if (TextUtils.isEmpty(pitchMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMax=" + pitchMax);
                        facePitchMax = pitchMax;
                    }
                    if (TextUtils.isEmpty(pitchMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMin=" + pitchMin);
                        facePitchMin = pitchMin;
                    }
                    if (TextUtils.isEmpty(rollMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMax=" + rollMax);
                        faceRollMax = rollMax;
                    }
                    if (TextUtils.isEmpty(rollMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMin=" + rollMin);
                        faceRollMin = rollMin;
                    }
                    if (TextUtils.isEmpty(vis)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsVis为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsVis=" + vis);
                        facePointsVis = vis;
                    }
                    if (TextUtils.isEmpty(percent)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsPercent为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsPercent=" + percent);
                        facePointsPercent = percent;
                    }
                    if (TextUtils.isEmpty(emulatorScore)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceEmulatorScore为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceEmulatorScore=" + emulatorScore);
                        WbCloudFaceVerifySdk.this.emulatorScore = emulatorScore;
                    }
                    if (TextUtils.isEmpty(lux)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceLux为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceLux=" + lux);
                        lightLux = lux;
                    }
                    Boolean use720P = Boolean.valueOf(response.androidUseHighPixel);
                    if (use720P) {
                        WLogger.d("WbCloudFaceVerifySdk", "需要判断是否使用720P");
                        int threshold = response.highPixelAndroidVersionThresgold;
                        if (threshold < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            WLogger.e("WbCloudFaceVerifySdk", "thresgold=" + threshold + ",阈值异常;设置为默认值21");
                            threshold = Build.VERSION_CODES.LOLLIPOP;
                        }
                        int androidVer = Build.VERSION.SDK_INT;
                        WLogger.d("WbCloudFaceVerifySdk", "本机androidVer =" + androidVer + ";阈值thresgold =" + threshold);
                        // Unlike the light config there is no NUM-mode check here, because this
                        // path is reached only in ACT mode.
                        if (androidVer >= threshold && androidVer != threshold) {
                            WLogger.d("WbCloudFaceVerifySdk", "this devise dont use 720p");
                        } else {
                            WLogger.d("WbCloudFaceVerifySdk", "this devise use 720p");
                            FaceVerifyConfig.getInstance().enableUse720P();
                        }
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "不需要使用720P");
                    }
                    // Only the record list is consulted here. The control list and inGreyList are
                    // left untouched in action mode.
                    if (response.androidLightRecordList != null) {
                        List recordList = response.androidLightRecordList;
                        String recordListStr = recordList.toString().trim();
                        recordListStr = recordListStr.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                        String model = Build.MODEL;
                        WLogger.d("WbCloudFaceVerifySdk", "model=" + model);
                        model = model.replace(" ", "");
                        model = "\"" + model + "\"";
                        if (recordListStr.contains(model)) {
                            deviceCanRecord = false;
                            WLogger.d("WbCloudFaceVerifySdk", "isDeviceCanRecord = " + deviceCanRecord);
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn cant get greyList");
                    }
                    // The per-appId area overrides also apply in action mode and replace the
                    // Act-suffixed area values read above, again with the last matching entry
                    // winning.
                    GetReflcetLightScore.specialSet[] ids = response.specialAppIdSet;
                    if (ids != null && ids.length != 0) {
                        WLogger.d("WbCloudFaceVerifySdk", "need special appId set!");
                        for (int i = 0; i < ids.length; i++) {
                            String appId = ids[i].appId;
                            if (!TextUtils.isEmpty(appId) && appId.equals(Param.getAppId())) {
                                WLogger.d("WbCloudFaceVerifySdk", "appId matched!");
                                if (!TextUtils.isEmpty(ids[i].androidFaceAreaMax)) {
                                    faceAreaMax = ids[i].androidFaceAreaMax;
                                    WLogger.d("WbCloudFaceVerifySdk", "update androidFaceAreaMax：" + faceAreaMax);
                                }
                                if (!TextUtils.isEmpty(ids[i].androidFaceAreaMin)) {
                                    faceAreaMin = ids[i].androidFaceAreaMin;
                                    WLogger.d("WbCloudFaceVerifySdk", "update androidFaceAreaMin：" + faceAreaMin);
                                }
                            }
                        }
                    }
                }
                configFetched = true;
                WLogger.d("WbCloudFaceVerifySdk", "isGetConfig true");
                canStartFaceVerify(context);
            }
        });
    }

    /**
     * 登录和配置都完成后，检查模拟器并通知登录结果
     */
    private void canStartFaceVerify(final Context context) {
        // Re-applied on every call. needLogReport only changes after login, so the call that
        // completes the pair applies the login result.
        if (needLogReport.equals("1")) {
            WLogger.i("WbCloudFaceVerifySdk", "enable startStatService");
            StatConfig.setStatEnabled(true);
        } else {
            WLogger.i("WbCloudFaceVerifySdk", "disable startStatService");
            StatConfig.setStatEnabled(false);
        }
        // The statistics service starts on every call, after the enable flag has been applied,
        // whether or not the gate below passes. It therefore runs once for each of the two request
        // callbacks.
        AnalyticsService.startStatService(context, "YOUR_ANALYTICS_APP_KEY", "standard");
        WLogger.d("WbCloudFaceVerifySdk", "canStartFaceVerify");
        // Login and the CDN config are two independent requests whose callbacks both end here, so
        // this gate passes only on the second arrival, whichever one it is. Both flags are cleared
        // after a reported success and by initConfig at each init, so a later init must complete
        // both requests again.
        if (loginOk && configFetched) {
            // Runs only after both requests have finished, so any emulatorScore from this init's
            // CDN response is already in place when it is parsed.
            if (checkEmulator()) {
                WLogger.e("WbCloudFaceVerifySdk", "check is emulor!");
                // On the emulator path the two flags are not cleared, and no success event is
                // tracked. The device-domain error 11007 is the only report.
                if (loginListener != null) {
                    if (loginListener != null) {
                        WbFaceError error = new WbFaceError();
                        error.setDomain("WBFaceErrorDomainDevices");
                        error.setCode("11007");
                        error.setDesc("不支持非手机环境中运行");
                        error.setReason("检测到运行环境为模拟器，需要在真机上进行识别！");
                        loginListener.onLoginFailed(error);
                    }
                }
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "check emulator pass");
                // With no listener, as after release, nothing is tracked, no success is reported
                // and both flags stay set until the next initConfig.
                if (loginListener != null) {
                    // The event name follows verifyMode. A mode outside the three handled still
                    // reaches onLoginSuccess, but no event is tracked for it.
                    if (verifyMode.equals(FaceVerifyStatus.Mode.ACT)) {
                        AnalyticsService.trackCustomEvent(context, "active_loginsdk_success", null, null);
                    } else if (verifyMode.equals(FaceVerifyStatus.Mode.REFLECTION)) {
                        AnalyticsService.trackCustomEvent(context, "light_loginsdk_success", null, null);
                    } else if (verifyMode.equals(FaceVerifyStatus.Mode.NUM)) {
                        AnalyticsService.trackCustomEvent(context, "num_loginsdk_success", null, null);
                    }
                    // Fires once per login/config pair. The flags are cleared right after, so a
                    // repeated callback cannot report success a second time.
                    loginListener.onLoginSuccess();
                    loginOk = false;
                    configFetched = false;
                }
            }

        }
    }

    /**
     * 使用bugLy的全局handler统一异常处理
     *
     * @param context
     */
    private static void initCrashReport(final Context context) {
        // On each crash, manifest meta-data entries whose keys start with wb_version_ are attached
        // to the report.
        final Context appContext = context.getApplicationContext();
        // The same version text is set again on the user strategy below and is written into
        // deviceInfo as wv, so all three should change together.
        CrashReport.setSdkExtraData(appContext, "YOUR_BUGLY_APP_ID", "v3.1.7");

        // 设置异常回调
        final CrashReport.CrashHandleCallback crashHandleCallback = new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> map = new HashMap<String, String>();
                try {
                    ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.EMPTY is used when the manifest has no meta-data, so the loop runs
                    // zero times and an empty map is returned.
                    Bundle bundle = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        if (key != null && key.startsWith("wb_version_")) {
                            // Bundle.getString gives null for a matching key whose value is not a
                            // string, and that null is stored in the map.
                            map.put(key, bundle.getString(key));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return map;
            }
        };
        // The strategy must hold the callback, channel, package name and version before
        // initCrashReport receives it below.
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(appContext);
        userStrategy.setCrashHandleCallback(crashHandleCallback);
        String netEnv = "pro";
        userStrategy.setAppChannel(netEnv);
        userStrategy.setAppPackageName(context.getApplicationContext().getPackageName());
        userStrategy.setAppVersion("v3.1.7");
        CrashReport.putUserData(appContext, "webank", netEnv);
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, userStrategy);
    }

    /**
     * 解析参数并更新到相应的对象属性
     */
    private void checkParams(final Context context, final Bundle data) {
        WLogger.d("WbCloudFaceVerifySdk", "checkParams");
        if (data != null) {
            WLogger.d("WbCloudFaceVerifySdk", "start read setting");
            // The "inputData" entry must be an InputData or absent, since it is cast directly. Any
            // other Serializable type throws ClassCastException.
            inputData = (InputData) data.getSerializable("inputData");
            showSuccessPage = data.getBoolean("showSuccessPage", true);
            showFailPage = data.getBoolean("showFailPage", true);
            // Bundle.getString with a default returns "black" only when the key is absent or maps
            // to null. An empty string is kept as given.
            colorMode = data.getString("colorMode", "black");
            videoCheck = data.getBoolean("videoCheck", false);
            // Video upload defaults to on. The overrides below can only turn it off.
            uploadVideo = data.getBoolean("videoUpload", true);
            // Read from the Bundle's playVoice key, true when absent, and handed out by
            // isPlayVoice.
            playVoice = data.getBoolean("playVoice", true);
            enableCloseEyes = data.getBoolean("enableCloseEyes", false);
            // Bundle.getString returns null when the key is absent, replacing the "" default.
            ytModelLoc = data.getString("ytModelLoc");
            cameraSwitch = data.getBoolean("cameraSwitch", false);
            // An absent blinkSafety key reads as 0.
            blinkSafetyLevel = data.getInt("blinkSafety");
            // 以下机型不支持录制视频，关闭视频上传
            if (android.os.Build.MODEL.equalsIgnoreCase("vivo Y928") ||
                    android.os.Build.MODEL.equalsIgnoreCase("HUAWEI MT2-C00") ||
                    android.os.Build.MODEL.equalsIgnoreCase("Coolpad Y70-C") ||
                    android.os.Build.MODEL.equalsIgnoreCase("Philips I928") ||
                    android.os.Build.MODEL.equalsIgnoreCase("TCL S720T") ||
                    android.os.Build.MODEL.equalsIgnoreCase("HUAWEI G750-T01")) {
                WLogger.e("WbCloudFaceVerifySdk", "not support record video");
                uploadVideo = false; // 不上传视频
            }
            WLogger.d("WbCloudFaceVerifySdk", "checkParams check isDeviceCanRecord");
            // deviceCanRecord is read before this init starts its config request, so it reflects a
            // record list fetched by an earlier init in this process. On the first init it is
            // still true.
            if (!deviceCanRecord) {
                uploadVideo = false;
            }
            WLogger.d("WbCloudFaceVerifySdk", "checkParams check isUploadVideo");
            // Video check requires upload. Once upload is off for any of the reasons above, the
            // check is forced off too, so this must follow both upload overrides.
            if (!uploadVideo) {
                videoCheck = false;
            }

            // Must come after the final uploadVideo value is settled.
            FaceVerifyConfig.getInstance().setSavePreviewData(uploadVideo);
            // initConfig does not reset compareType, so this read sets it for the whole session.
            // The "idCard" default applies when the key is absent.
            compareType = data.getString("compareType", "idCard");
            WLogger.d("WbCloudFaceVerifySdk", "finish read setting");

            if (inputData != null) {
                WLogger.d("WbCloudFaceVerifySdk", "start read param");
                // 传入参数校验
                if (!(TextUtils.isEmpty(inputData.openApiAppId))) {
                    // Must precede the config request below, whose callback compares special
                    // appIds against Param.getAppId().
                    Param.setAppId(inputData.openApiAppId);
                    WLogger.d("WbCloudFaceVerifySdk", "Param.setAppId");

                    // verifyMode must be known before choosing the config source and the compare
                    // mode below.
                    if (null == inputData.verifyMode) {
                        WLogger.e("WbCloudFaceVerifySdk", "mInputData.verifyMode is null!");
                        notifyLoginFailed("11000", "传入参数为空", "传入verifyMode为空,需要指定光线/动作/数字模式");
                        return;
                    }
                    // Stored on the singleton. The config callbacks, the gate's event tracking and
                    // the login result handling all branch on this value later.
                    verifyMode = inputData.verifyMode;
                    WLogger.d("WbCloudFaceVerifySdk", "Param.setCompareMode");
                    // NUM mode uses the light config file, while ACT mode uses the action file.
                    if (verifyMode.equals(FaceVerifyStatus.Mode.REFLECTION)) {
                        // The config request starts before the remaining parameters are validated.
                        // If a later check fails, its callback still arrives, but without loginOk
                        // the gate in canStartFaceVerify does nothing.
                        getConfigLightScoreInfo(context);
                        Param.setCompareMode("lightDiff");
                    } else if (verifyMode.equals(FaceVerifyStatus.Mode.ACT)) {
                        getConfigActScoreInfo(context);
                        Param.setCompareMode("middle");
                    } else if (verifyMode.equals(FaceVerifyStatus.Mode.NUM)) {
                        getConfigLightScoreInfo(context);
                        Param.setCompareMode("seniorFour");
                    } else {
                        // Reached only for a Mode value outside the three handled. No config
                        // request starts in that case, so configFetched stays false.
                        notifyLoginFailed("11005", "传入参数有误", "传入verifyMode有误，请再次确认");
                        return;
                    }

                    if (!(TextUtils.isEmpty(inputData.openApiAppVersion))) {
                        Param.setVersion(inputData.openApiAppVersion);
                        WLogger.d("WbCloudFaceVerifySdk", " Param.setVersion");
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "openApiAppVersion is null!");
                        notifyLoginFailed("11000", "传入参数为空", "传入openApiAppVersion为空");
                        return;
                    }
                    if (!(TextUtils.isEmpty(inputData.keyLicence))) {
                        // A licence result of 0 means valid. Any other value is reported inside
                        // the failure reason.
                        int keyValid = YoutuLiveCheck.initLicenceStr(context, inputData.keyLicence);
                        if (keyValid == 0) {
                            WLogger.d("WbCloudFaceVerifySdk", " Param valid keyLicence");
                        } else {
                            WLogger.e("WbCloudFaceVerifySdk", "keyLicence is not valid!keyValid=" + keyValid);
                            notifyLoginFailed("11001", "传入keyLicence不可用", "传入keyLicence不可用(" + keyValid + ")");
                            return;
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "keyLicence is null!");
                        notifyLoginFailed("11000", "传入参数为空", "传入keyLicence为空");
                        return;
                    }

                    if (!(TextUtils.isEmpty(inputData.agreementNo))) {
                        String orderNo = inputData.agreementNo;
                        // Order numbers are limited to 32 characters.
                        if (orderNo.length() > 32 || orderNo.length() == 0) {
                            WLogger.e("WbCloudFaceVerifySdk", "OrderNo error");
                            notifyLoginFailed("11006", "订单号异常", "订单号不能为0或者超过32位");
                            return;
                        } else {
                            Param.setOrderNo(inputData.agreementNo);
                            WLogger.d("WbCloudFaceVerifySdk", " Param.setOrderNo");
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "agreementNo is null!");
                        notifyLoginFailed("11000", "传入参数为空", "传入agreementNo为空");
                        return;
                    }
                    // 设置设备信息并登录
                    if (compareType.equals("none")) {
                        WLogger.d("WbCloudFaceVerifySdk", "NONE");
                        // A false return means encryptUserInfo has already reported 11008, so no
                        // login request is sent.
                        if (initDeviceInfo(context)) {
                            validateAppPermission(context);
                        }
                    } else if (desensitizationMode) {
                        WLogger.d("WbCloudFaceVerifySdk", "isDesensitization");
                        // 去敏感模式
                        if (TextUtils.isEmpty(inputData.faceId)) {
                            // A missing faceId reports 11000, and no login follows.
                            WLogger.e("WbCloudFaceVerifySdk", "faceId is null!");
                            notifyLoginFailed("11000", "传入参数为空", "传入faceId为空");
                        } else {
                            Param.setFaceId(inputData.faceId);
                            WLogger.d("WbCloudFaceVerifySdk", "Param.setFaceId");
                            if (initDeviceInfo(context)) {
                                validateAppPermission(context);
                            }
                        }
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "no Desensitization");
                        if (compareType.equals("idCard")) {
                            WLogger.d("WbCloudFaceVerifySdk", "ID_CARD");
                            if (!(TextUtils.isEmpty(inputData.userName))) {
                                Param.setName(inputData.userName);
                                WLogger.d("WbCloudFaceVerifySdk", "Param.setName");
                            } else {
                                WLogger.e("WbCloudFaceVerifySdk", "userName is null!");
                                notifyLoginFailed("11000", "传入参数为空", "传入userName为空");
                                return;
                            }
                            if (!(TextUtils.isEmpty(inputData.idType))) {
                                Param.setIdType(inputData.idType);
                                WLogger.d("WbCloudFaceVerifySdk", "Param.setIdType");
                            } else {
                                WLogger.e("WbCloudFaceVerifySdk", "idType is null!");
                                notifyLoginFailed("11000", "传入参数为空", "传入idType为空");
                                return;
                            }
                            // 进行身份证校验
                            if (!(TextUtils.isEmpty(inputData.idNo))) {
                                String idno = inputData.idNo;
                                // A lowercase x is upper-cased first, so only the upper-case form
                                // is validated and stored.
                                if (idno.contains("x")) {
                                    idno = idno.replace('x', 'X');
                                }
                                // The number is accepted only when the validator returns it
                                // unchanged. Any other return value is taken as the error text and
                                // passed on as the failure reason.
                                String result = IdentifyCardValidate.validate_effective(idno);
                                if (result.equals(idno)) {
                                    Param.setIdNo(idno);
                                    WLogger.d("WbCloudFaceVerifySdk", "Param.setIdNo");
                                    if (initDeviceInfo(context)) {
                                        validateAppPermission(context);
                                    }
                                } else {
                                    WLogger.e("WbCloudFaceVerifySdk", result);
                                    notifyLoginFailed("11002", "身份证格式不正确", result);
                                }
                            } else {
                                WLogger.e("WbCloudFaceVerifySdk", "idNo is null!");
                                notifyLoginFailed("11000", "传入参数为空", "传入idNo为空");
                            }
                        } else if (compareType.equals("sourceImage")) {
                            WLogger.d("WbCloudFaceVerifySdk", "SRC_IMG");
                            // Read from the Bundle, not from inputData. The plain getString gives
                            // null when a key is absent, and the emptiness checks below catch
                            // that.
                            srcPhotoType = data.getString("sourcePhotoType");
                            srcPhotoString = data.getString("sourcePhotoStr");
                            WLogger.d("WbCloudFaceVerifySdk", "start check srcPhotoType");
                            // 校验比对源类型
                            if (TextUtils.isEmpty(srcPhotoType)) {
                                WLogger.e("WbCloudFaceVerifySdk", "srcPhotoType is null");
                                notifyLoginFailed("11000", "传入参数为空", "传入srcPhotoType为空");
                                return;
                            }
                            WLogger.d("WbCloudFaceVerifySdk", "start check srcPhotoString");
                            // 校验比对源图片数据，失败返回参数错误
                            if (TextUtils.isEmpty(srcPhotoString)) {
                                WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is null");
                                notifyLoginFailed("11000", "传入参数为空", "未传入比对源图片，传入srcPhotoString为空");
                                return;
                            }
                            WLogger.d("WbCloudFaceVerifySdk", "start check srcPhotoString encode & length");
                            // The Base64 format is checked before the length limit, so an
                            // oversized string that is not Base64 reports 11003.
                            if (!SecureUtils.isBase64(srcPhotoString)) {
                                WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is not BASE64 encoded!");
                                notifyLoginFailed("11003", "使用自带对比源，传入参数错误(非base64)", "传入srcPhotoString不是base64 string");
                                return;
                            }
                            // The limit counts Base64 characters, not decoded bytes: 3,000,000
                            // characters decode to at most 2,250,000 bytes.
                            if (srcPhotoString.length() > 3 * 1000000) {
                                WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is tooLarge，the length is " + srcPhotoString.length());
                                notifyLoginFailed("11004", "使用自带对比源，传入参数错误(超过3M)", "传入srcPhotoString超过3M，太大！");
                                return;
                            }
                            WLogger.d("WbCloudFaceVerifySdk", "finish check srcPhotoType&srcPhotoString");
                            // With neither name nor idNo, the comparison runs against the source
                            // image alone. The empty Param values make encryptUserInfo skip
                            // encryption. Supplying either one makes name, idType and idNo all
                            // required.
                            if (TextUtils.isEmpty(inputData.userName) && TextUtils.isEmpty(inputData.idNo)) {
                                // hasUserInfo is assigned only in this sourceImage branch, so for
                                // other compare types it keeps whatever an earlier init left.
                                hasUserInfo = false;
                                Param.setName("");
                                Param.setIdNo("");
                                WLogger.d("WbCloudFaceVerifySdk", "no sensitive info");
                                if (initDeviceInfo(context)) {
                                    validateAppPermission(context);
                                }
                            } else {
                                // Once either name or idNo is given, the same three checks as the
                                // idCard branch apply. hasUserInfo becomes true only after the ID
                                // number passes validation.
                                WLogger.d("WbCloudFaceVerifySdk", "check img src info");
                                if (!(TextUtils.isEmpty(inputData.userName))) {
                                    Param.setName(inputData.userName);
                                    WLogger.d("WbCloudFaceVerifySdk", "img src setName");
                                } else {
                                    WLogger.e("WbCloudFaceVerifySdk", "userName is null!");
                                    notifyLoginFailed("11000", "传入参数为空", "传入userName为空");
                                    return;
                                }
                                if (!(TextUtils.isEmpty(inputData.idType))) {
                                    Param.setIdType(inputData.idType);
                                    WLogger.d("WbCloudFaceVerifySdk", "img src setIdType");
                                } else {
                                    WLogger.e("WbCloudFaceVerifySdk", "idType is null!");
                                    notifyLoginFailed("11000", "传入参数为空", "传入idType为空");
                                    return;
                                }
                                // 进行身份证校验
                                if (!(TextUtils.isEmpty(inputData.idNo))) {
                                    String idno = inputData.idNo;
                                    if (idno.contains("x")) {
                                        idno = idno.replace('x', 'X');
                                    }
                                    String result = IdentifyCardValidate.validate_effective(idno);
                                    if (result.equals(idno)) {
                                        hasUserInfo = true;
                                        Param.setIdNo(idno);
                                        WLogger.d("WbCloudFaceVerifySdk", "img src setIdNo");
                                        if (initDeviceInfo(context)) {
                                            validateAppPermission(context);
                                        }
                                    } else {
                                        WLogger.e("WbCloudFaceVerifySdk", result);
                                        notifyLoginFailed("11002", "身份证格式不正确", result);
                                    }
                                } else {
                                    WLogger.e("WbCloudFaceVerifySdk", "idNo is null!");
                                    notifyLoginFailed("11000", "传入参数为空", "传入idNo为空");
                                }
                            }
                        }
                    }
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "openApiAppId is null!");
                    notifyLoginFailed("11000", "传入参数为空", "传入openApiAppId为空");
                    return;
                }
            } else {
                WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
                notifyLoginFailed("11000", "传入参数为空", "传入InputData对象为空");
            }
        } else {
            // A null Bundle and a Bundle without inputData both report the same 11000 error, so
            // the listener cannot tell the two apart.
            WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
            notifyLoginFailed("11000", "传入参数为空", "传入InputData对象为空");
        }
    }

    /**
     * 通知登陆异常
     *
     * @param code   错误码
     * @param desc   错误描述
     * @param reason 错误原因
     */
    private void notifyLoginFailed(String code, String desc, String reason) {
        // All parameter errors use the WBFaceErrorDomainParams domain. Nothing is reported when no
        // login listener is set.
        if (loginListener != null) {
            WbFaceError error = new WbFaceError();
            error.setDomain("WBFaceErrorDomainParams");
            error.setCode(code);
            error.setDesc(desc);
            error.setReason(reason);
            loginListener.onLoginFailed(error);
        }
    }

    /**
     * 设置设备信息
     */
    private boolean initDeviceInfo(Context context) {
        // 获取唯一硬件 ID
        String newDeviceId = SecureUtils.getDeviceId(context);
        // The API level as decimal text, for example API 30 gives dv=30.
        String systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        WLogger.d("WbCloudFaceVerifySdk", "deviceModel=" + model);
        String powerInfo = SecureUtils.getPowerInfo(context);
        String storeInfo = SecureUtils.getStorageInfo(context);
        // Layout: di=<id>;dt=Android;dv=<API level>;dm=<model>;<power
        // info>;st=<storage>;wv=v3.1.7. powerInfo is inserted without a key prefix.
        String deviceInfo = "di=" + newDeviceId + ";dt=" + "Android"
                + ";dv=" + systemVersion + ";dm=" + model + ";" +
                powerInfo + ";st=" + storeInfo + ";wv=" + "v3.1.7";
        Param.setDeviceInfo(deviceInfo);
        WLogger.d("WbCloudFaceVerifySdk", "deviceInfo=" + Param.getDeviceInfo());
        // Runs after the identity fields are in Param, since it reads them back. false: no login.
        return encryptUserInfo(context);
    }

    /**
     * 如果传了身份证号和姓名，需要加密之后才可以发请求
     */
    private boolean encryptUserInfo(Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "encryptUserInfo");
        String name = Param.getName();
        String id = Param.getIdNo();

        // Both name and idNo must be present to encrypt. If either is empty, the Param values are
        // sent as they are and encrypt is left unchanged.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            WLogger.d("WbCloudFaceVerifySdk", "name and id are null,no need encrypt.");
            //名字和身份证为空不需要加密
            return true;
        }

        //随机生成秘钥
        String tempKey = AESEncrypt.generateKey();
        WLogger.d("WbCloudFaceVerifySdk", "get AESKey");
        // If encryptAESKey returns null without throwing, Param gets a null key, the fields below
        // stay plain, and true is still returned.
        String enAESKey = null;
        try {
            //对随机秘钥进行加密，生成最终的AESKey
            enAESKey = SecureUtils.encryptAESKey(context, tempKey.getBytes("utf8"));
            WLogger.d("WbCloudFaceVerifySdk", "get enAESKey");
            Param.setEncryptedAESKey(enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e("WbCloudFaceVerifySdk", "encryptClientRandomKey failed:" + e.getLocalizedMessage());
            // Reported as 11008 through notifyLoginFailed. false makes every caller skip
            // validateAppPermission, so no login follows.
            notifyLoginFailed("11008", "加密失败", "encryptClientRandomKey failed:" + e.getLocalizedMessage());
            return false;
        }
        if (enAESKey != null) {
            WLogger.d("WbCloudFaceVerifySdk", "start encrypt");
            try {
                // Each value is Base64-encoded, then AES-encrypted with the temporary key, then
                // Base64-encoded again. Base64.DEFAULT inserts line breaks every 76 characters and
                // ends with a newline, so the encoded strings carry them.
                String base64Name = Base64.encodeToString(name.getBytes("utf8"), Base64.DEFAULT);
                String base64ID = Base64.encodeToString(id.getBytes("utf8"), Base64.DEFAULT);
                // Both fields use the same temporary key, and each result is Base64-encoded again
                // below before it replaces the plain value.
                byte[] nameBytes = AESEncrypt.encrypt(base64Name, "utf8", tempKey.getBytes("utf8"));
                byte[] idBytes = AESEncrypt.encrypt(base64ID, "utf8", tempKey.getBytes("utf8"));
                String encryptName = Base64.encodeToString(nameBytes, Base64.DEFAULT);
                String encryptId = Base64.encodeToString(idBytes, Base64.DEFAULT);
                WLogger.d("WbCloudFaceVerifySdk", "finish encrypt");
                // The ciphertext overwrites the plain values in Param, so later readers of
                // Param.getName and Param.getIdNo see the encrypted form.
                Param.setName(encryptName);
                Param.setIdNo(encryptId);
                // encrypt is only ever set to true in this class.
                encrypt = true;
                WLogger.d("WbCloudFaceVerifySdk", "param set encry info");
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e("WbCloudFaceVerifySdk", "encrypt exception:" + e.getMessage());
                notifyLoginFailed("11008", "加密失败", "encrypt exception:" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化请求
     */
    private String initLoginRequest() {
        WLogger.d("WbCloudFaceVerifySdk", "initLoginRequest");
        // Nonce, userId and sign are checked only here, after all other parameters and the
        // encryption step. Each missing one reports 11000 and returns null, so no login is sent.
        if (inputData.openApiNonce != null && inputData.openApiNonce.length() != 0) {
            String nonce = inputData.openApiNonce;
            WLogger.d("WbCloudFaceVerifySdk", "nonce ok");
            if (inputData.openApiUserId != null && inputData.openApiUserId.length() != 0) {
                // userId is written to Param before the sign check, so it stays stored even when a
                // missing sign stops the login.
                Param.setUserId(inputData.openApiUserId);
                String userId = inputData.openApiUserId;
                WLogger.d("WbCloudFaceVerifySdk", "user_id ok");
                if (inputData.openApiSign != null && inputData.openApiSign.length() != 0) {
                    String sign = inputData.openApiSign;
                    WLogger.d("WbCloudFaceVerifySdk", "sign ok");
                    WLogger.d("WbCloudFaceVerifySdk", "return url");
                    // Values are appended without URL encoding, so they must already be valid
                    // inside a query string.
                    return "api/idap/v2/ssoLogin?app_id=" + Param.getAppId() +
                            "&version=" + Param.getVersion() +
                            "&nonce=" + nonce + "&user_id=" + userId +
                            "&sign=" + sign;
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "openApiSign is null!");
                    notifyLoginFailed("11000", "传入参数为空", "传入openApiSign为空");

                    return null;
                }
            } else {
                WLogger.e("WbCloudFaceVerifySdk", "openApiUserId is null!");
                notifyLoginFailed("11000", "传入参数为空", "传入openApiUserId为空");

                return null;
            }
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "openApiNonce is null!");
            notifyLoginFailed("11000", "传入参数为空", "传入openApiNonce为空");
            return null;
        }
    }


    /**
     * 登录鉴权
     */
    private void validateAppPermission(final Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "validateAppPermission");
        // Set before the URL is built, so isInit() is true even when a missing nonce, userId or
        // sign stops the login.
        init = true;//允许接口调用
        String url = initLoginRequest();
        if (url != null) {
            WLogger.d("WbCloudFaceVerifySdk", "start login request");
            // compareType, desensitizationMode and hasUserInfo are passed with the URL. The
            // callback runs later and reads verifyMode and loginListener as they are at that
            // moment.
            LoginRequest.requestExec(url, compareType, desensitizationMode, hasUserInfo, new WeReq.WeCallback<LoginRequest.LoginResponse>() {
                @Override
                public void onStart(WeReq request) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailed(WeReq request, int netCode, int httpCode, String errorDesc, IOException e) {
                    // A network failure reports 21100 in the login-network domain. loginOk stays
                    // false, so a config callback that arrives later cannot open the gate.
                    WLogger.e("WbCloudFaceVerifySdk", "LoginRequest failed! " + errorDesc);
                    if (loginListener != null) {
                        WbFaceError error = new WbFaceError();
                        error.setDomain("WBFaceErrorDomainLoginNetwork");
                        error.setCode("21100");
                        error.setDesc("网络异常");
                        error.setReason("登陆时网络异常，onFail! code=" + httpCode + "; msg=" + errorDesc);
                        loginListener.onLoginFailed(error);
                    }
                }

                @Override
                public void onSuccess(WeReq request, LoginRequest.LoginResponse response) {
                    WLogger.d("WbCloudFaceVerifySdk", "login onSuccess");
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.code)) {
                            // Only the exact text "0" counts as success. Any other non-empty code
                            // goes to the listener as the error code, with the server message as
                            // both desc and reason.
                            if (response.code.equals("0")) {
                                // Result fields overwrite stored values only when non-null.
                                // Anything the server omits keeps its default or its value from an
                                // earlier login.
                                LoginRequest.Result result = response.result;
                                if (result != null) {
                                    if (verifyMode.equals(FaceVerifyStatus.Mode.ACT)) {
                                        WLogger.i("WbCloudFaceVerifySdk", "loginRequest activeType =" + result.activeType);
                                        activityTypes = result.activeType;
                                    } else if (verifyMode.equals(FaceVerifyStatus.Mode.NUM)) {
                                        if (result.lips != null) {
                                            WLogger.i("WbCloudFaceVerifySdk", "loginRequest lips =" + result.lips);
                                            // Spaces are removed from the lip string, e.g. "1 2 3
                                            // 4" becomes "1234".
                                            String newLip = result.lips.replaceAll(" ", "");
                                            WLogger.i("WbCloudFaceVerifySdk", "loginRequest new lips =" + newLip);
                                            lipString = newLip;
                                        }
                                    }
                                    if (result.needLogReport != null) {
                                        // These take effect later: needLogReport in the
                                        // canStartFaceVerify call just below, and needAuth when
                                        // startWbFaceVeirifySdk chooses a screen.
                                        needLogReport = result.needLogReport;
                                    }
                                    if (result.needAuth != null) {
                                        needAuth = result.needAuth;
                                    }
                                    if (result.protocolName != null) {
                                        protocolName = result.protocolName;
                                    }
                                    if (result.protocolCorpName != null) {
                                        protocolCorpName = result.protocolCorpName;
                                    }
                                }
                                // A code of 0 without csrfToken still fails with 21200. loginOk is
                                // set only when a token is present.
                                if (response.csrfToken != null) {
                                    Param.setCsrfToken(response.csrfToken);
                                    loginOk = true;
                                    WLogger.d("WbCloudFaceVerifySdk", "isLoginOk true");
                                    // If the config request has already finished, this call opens
                                    // the gate. Otherwise the config callback opens it when it
                                    // arrives.
                                    canStartFaceVerify(context);
                                } else {
                                    WLogger.w("WbCloudFaceVerifySdk", "csrfToken is null!");
                                    if (loginListener != null) {
                                        WbFaceError error = new WbFaceError();
                                        error.setDomain("WBFaceErrorDomainLoginServer");
                                        error.setCode("21200");
                                        error.setDesc("网络异常");
                                        error.setReason("网络异常-csrfToken is null!");
                                        loginListener.onLoginFailed(error);
                                    }
                                }
                            } else {
                                WLogger.w("WbCloudFaceVerifySdk", "baseResponse code:" + response.code + "; Msg: " + response.msg);
                                if (loginListener != null) {
                                    WbFaceError error = new WbFaceError();
                                    error.setDomain("WBFaceErrorDomainLoginServer");
                                    error.setCode(response.code);
                                    error.setDesc(response.msg);
                                    error.setReason(response.msg);
                                    loginListener.onLoginFailed(error);
                                }
                            }
                        } else {
                            // A null response, a null or empty code, and a code of 0 without
                            // csrfToken all report 21200 in the login-server domain. Only the
                            // reason text tells the cases apart.
                            WLogger.w("WbCloudFaceVerifySdk", "baseResponse.code is null!");
                            if (loginListener != null) {
                                WbFaceError error = new WbFaceError();
                                error.setDomain("WBFaceErrorDomainLoginServer");
                                error.setCode("21200");
                                error.setDesc("网络异常");
                                error.setReason("网络异常-baseResponse.code is null!");
                                loginListener.onLoginFailed(error);
                            }
                        }
                    } else {
                        WLogger.w("WbCloudFaceVerifySdk", "baseResponse is null!");
                        if (loginListener != null) {
                            WbFaceError error = new WbFaceError();
                            error.setDomain("WBFaceErrorDomainLoginServer");
                            error.setCode("21200");
                            error.setDesc("网络异常");
                            error.setReason("网络异常-baseResponse is null!");
                            loginListener.onLoginFailed(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * 启动人脸识别SDK
     */
    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener wbFaceVerifyResultListener) {
        // context must be an Activity, because it is cast to one after the screen is started.
        this.resultListener = wbFaceVerifyResultListener;
        // needAuth "1" from login puts the guide screen before verification. Any other value,
        // including the default "0", opens verification directly.
        if (needAuth.equals("1")) {
            // Both branches build an explicit Intent that carries no extras, so the opened screen
            // gets nothing from this call beyond the class to start.
            Intent intent = new Intent();
            intent.setClass(context, FaceGuideActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, FaceVerifyActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 释放资源接口
     */
    public void release() {
        // Only the listeners are dropped. Configuration, counters and inputData stay in the
        // singleton.
        WLogger.d("WbCloudFaceVerifySdk", "release");
        if (loginListener != null) {
            // Request callbacks that fire after release find a null listener and report nothing,
            // though they still set their flags.
            loginListener = null;
        }
        if (resultListener != null) {
            resultListener = null;
        }
    }

    /**
     * Read from the Bundle's playVoice key on each init with a Bundle, true when absent.
     */
    public boolean isPlayVoice() {
        return playVoice;
    }

    /**
     * Returns verifyMode: REFLECTION until an init with an InputData that has a non-null
     * verifyMode replaces it.
     */
    public FaceVerifyStatus.Mode getCompareMode() {
        return verifyMode;
    }

    /**
     * One field shared by all request callbacks of every pending init, and read at the moment each
     * callback fires.
     */
    private WbCloudFaceVeirfyLoginListner loginListener;
    /**
     * Set by startWbFaceVeirifySdk, handed out by getWbFaceVerifyResultListener and cleared by
     * release.
     */
    private WbCloudFaceVeirfyResultListener resultListener;

    public boolean getCamSwitch() {
        return cameraSwitch;
    }

    /**
     * inputData must already be set from a processed Bundle. Before that this throws
     * NullPointerException.
     */
    public String getOrderNo() {
        return inputData.agreementNo;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Returns "black" after initConfig unless the Bundle supplied another colorMode.
     */
    public String getColorMode() {
        return colorMode;
    }

    /**
     * Null before the first startWbFaceVeirifySdk call and again after release.
     */
    public WbCloudFaceVeirfyResultListener getWbFaceVerifyResultListener() {
        return resultListener;
    }
}
