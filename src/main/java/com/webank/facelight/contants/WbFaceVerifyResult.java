/*
 * Carries either the server's scores or a WbFaceError to the result listener. Nothing ties the
 * fields together, so readers check isSuccess first.
 */
package com.webank.facelight.contants;

import java.io.Serializable;

/**
 * The outcome of one verification: on success the server's sign, liveRate and similarity, else the error.
 */
public class WbFaceVerifyResult implements Serializable {
    /**
     * True only when the compare answer had code "0" and a non-null result; in that case error
     * stays null and the score fields come from the server.
     */
    private boolean isSuccess;
    private String sign;
    private String liveRate;
    private String similarity;
    /**
     * On success it comes from the server's result, and on a failure in FaceVerifyActivity it
     * comes from Param. A cancel from FaceGuideActivity leaves it null.
     */
    private String orderNo;
    private WbFaceError error;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public void setLiveRate(String liveRate) {
        this.liveRate = liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public WbFaceError getError() {
        return error;
    }

    public void setError(WbFaceError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "WbFaceVerifyResult{isSuccess=" + isSuccess + ", sign='" + sign + "', liveRate='" + liveRate
                + "', similarity='" + similarity + "', orderNo='" + orderNo + "', error=" + error + "}";
    }
}
