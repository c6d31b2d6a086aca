/*
 * Builds the compare upload from the shared Param values plus the image file, posts it, and hands
 * the parsed CompareResponse to the caller's callback. The identity that goes along depends on the
 * desensitization flag: either the faceId alone, or name, id type, id number and encrypted key.
 */
package com.webank.facelight.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.io.Serializable;

/**
 * Uploads the captured face image (multipart) for the liveness check and the comparison.
 */
public class FaceCompareRequest {

    public static void requestExec(String url, boolean desensitization, File facePic,
                                   WeReq.WeCallback<CompareResponse> callback) {
        RequestParam param = new RequestParam();
        // The two sets never travel together; the fields of the set not chosen stay null.
        if (desensitization) {
            param.faceId = Param.getFaceId();
        } else {
            param.name = Param.getName();
            param.idType = Param.getIdType();
            param.idNo = Param.getIdNo();
            param.encryptedAESKey = Param.getEncryptedAESKey();
        }
        param.facePic = facePic;
        WeHttp.post(url).body(param).execute(CompareResponse.class, callback);
    }

    /**
     * The field initializers copy csrfToken, orderNo, compareMode and deviceInfo from Param when
     * the object is built, so Param must hold them before requestExec runs.
     */
    public static class RequestParam {
        public String csrfToken = Param.getCsrfToken();
        public String orderNo = Param.getOrderNo();
        public String compareMode = Param.getCompareMode();
        public String deviceInfo = Param.getDeviceInfo();
        public String faceId;
        public String name;
        public String idType;
        public String idNo;
        public String encryptedAESKey;
        public File facePic;
    }

    public static class CompareResponse extends BaseResponse<Result> {
    }

    /**
     * On success FaceVerifyActivity copies these four fields into a WbFaceVerifyResult.
     */
    public static class Result implements Serializable {
        public String sign;
        public String liveRate;
        public String similarity;
        public String orderNo;
    }
}
