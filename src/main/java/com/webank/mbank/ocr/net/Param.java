/*
 * Process-wide static values, not tied to any instance. Each WbCloudOcrSDK.init overwrites
 * orderNo, userId and deviceInfo, and each login overwrites ocrId and csrfToken. Request bodies
 * copy them when built, and urls append csrfToken, so a later session's values replace an earlier
 * one's everywhere.
 */
package com.webank.mbank.ocr.net;

/**
 * Values of the current OCR session that the requests read; set by WbCloudOcrSDK.init and the login.
 */
public class Param {
    private static String orderNo;
    private static String name;
    private static String userId;
    private static String deviceInfo;
    /**
     * Null until a login succeeds.
     */
    private static String ocrId;
    /**
     * Appended to every request url after the login.
     */
    private static String csrfToken;

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        Param.orderNo = orderNo;
    }

    public static String getName() {
        return name;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        Param.userId = userId;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String deviceInfo) {
        Param.deviceInfo = deviceInfo;
    }

    public static String getOcrId() {
        return ocrId;
    }

    public static void setOcrId(String ocrId) {
        Param.ocrId = ocrId;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }
}
