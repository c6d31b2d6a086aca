/*
 * Sends one ID card photo for recognition. Session fields come from Param, and the chosen side and
 * flag are added to the request.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.io.Serializable;

/**
 *  获取身份证一面的信息
 */
public class GetIDCardResult {

    /**
     * cardType "0" is the front (portrait) side, "1" the back (national emblem) side.
     */
    public static void requestExec(String url, File idcardImage, String cardType, String ocrFlag, WeReq.WeCallback<GetIDCardResultResponse> callback) {
        RequestParam param = new RequestParam();
        param.idcardImage = idcardImage;
        param.cardType = cardType;
        param.ocrFlag = ocrFlag;
        WeHttp.post(url).body(param).execute(GetIDCardResultResponse.class, callback);
    }

    /**
     * Carries code, msg and a Result, as read through the BaseResponse fields.
     */
    public static class GetIDCardResultResponse extends BaseResponse<Result> {}

    /**
     * One side's fields: front sides fill name to birth, back sides office and validDate.
     */
    public static class Result implements Serializable {
        public String ocrId;
        public String orderNo;
        public String sign;
        public String cardNum;
        public String name;
        public String sex;
        public String nation;
        public String address;
        public String birth;
        public String office;
        public String validDate;
        public String warning;
        public String multiWarning;
        public String clarity;
    }

    /**
     * orderNo, ocrId and deviceInfo are copied from Param when the object is built. It must
     * therefore be created after the login has stored the ocrId; built earlier, it sends null.
     */
    public static class RequestParam extends Param {
        public final String orderNo;
        public final String ocrId;
        public final String deviceInfo;
        public String cardType;
        public String ocrFlag;
        public File idcardImage;

        public RequestParam() {
            orderNo = getOrderNo();
            ocrId = getOcrId();
            deviceInfo = getDeviceInfo();
        }
    }
}
