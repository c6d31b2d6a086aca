/*
 * Holds one verification's values in static fields, so every request built afterwards sees the
 * latest set, and a second verification overwrites the first. The request classes read these
 * values in field initializers and at build time, so each setter must run before the request that
 * sends its value. Nothing is synchronized, and every value is null until it is set.
 */
package com.webank.facelight.Request;

/**
 * The values of the current verification, shared by the requests that send them.
 */
public class Param {
    /**
     * Goes into the query string of the compare url, together with version.
     */
    private static String appId;
    private static String version;
    /**
     * Sent by both requests, and copied into failure results by FaceVerifyActivity.
     */
    private static String orderNo;
    private static String userId;
    private static String name;
    private static String idType;
    private static String idNo;
    /**
     * Sent instead of the identity fields when desensitization is on.
     */
    private static String faceId;
    private static String compareMode;
    /**
     * Sent with the compare upload; it stays null until set.
     */
    private static String csrfToken;
    private static String deviceInfo;
    /**
     * Sent with name, idType and idNo whenever those go out.
     */
    private static String encryptedAESKey;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Param.appId = appId;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        Param.version = version;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        Param.orderNo = orderNo;
    }

    public static void setUserId(String userId) {
        Param.userId = userId;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        Param.name = name;
    }

    public static String getIdType() {
        return idType;
    }

    public static void setIdType(String idType) {
        Param.idType = idType;
    }

    public static String getIdNo() {
        return idNo;
    }

    public static void setIdNo(String idNo) {
        Param.idNo = idNo;
    }

    public static String getFaceId() {
        return faceId;
    }

    public static void setFaceId(String faceId) {
        Param.faceId = faceId;
    }

    public static String getCompareMode() {
        return compareMode;
    }

    public static void setCompareMode(String compareMode) {
        Param.compareMode = compareMode;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String deviceInfo) {
        Param.deviceInfo = deviceInfo;
    }

    public static String getEncryptedAESKey() {
        return encryptedAESKey;
    }

    public static void setEncryptedAESKey(String encryptedAESKey) {
        Param.encryptedAESKey = encryptedAESKey;
    }
}
