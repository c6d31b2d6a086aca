/*
 * Builds the sign-in body from Param and the caller's flags, posts it as JSON, and returns a
 * LoginResponse whose csrfToken and Result drive the later steps. The identity sent is decided
 * once: compareType is checked first, then the desensitization flag, then whether an identity is
 * at hand.
 */
package com.webank.facelight.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;

/**
 * Signs in for one verification: the url carries app_id, version, nonce, user_id and sign; the body
 * carries the order, the device and, by compare type, the faceId or the (encrypted) identity.
 */
public class LoginRequest {

    public static void requestExec(String url, String compareType, boolean desensitization, boolean hasUserInfo,
                                   WeReq.WeCallback<LoginResponse> callback) {
        RequestParam param = new RequestParam();
        param.compareType = compareType;
        // Branch order matters: "none" wins over desensitization, so no faceId is sent even in
        // that mode. Example: compareType "idCard" with desensitization false sends name, idType,
        // idNo and encryptedAESKey. Any other type with hasUserInfo false sends none of them.
        if ("none".equals(compareType)) {
            // nothing to compare against
        } else if (desensitization) {
            param.faceId = Param.getFaceId();
        } else if ("idCard".equals(compareType) || hasUserInfo) {
            param.name = Param.getName();
            param.idType = Param.getIdType();
            param.idNo = Param.getIdNo();
            param.encryptedAESKey = Param.getEncryptedAESKey();
        }
        // Sent as JSON, unlike the compare request, which carries a file.
        WeHttp.post(url).bodyJson(param).execute(LoginResponse.class, callback);
    }

    public static class RequestParam {
        public String orderNo = Param.getOrderNo();
        public String deviceInfo = Param.getDeviceInfo();
        public String compareType;
        public String faceId;
        public String name;
        public String idType;
        public String idNo;
        public String encryptedAESKey;
    }

    public static class LoginResponse extends BaseResponse<Result> {
        /**
         * FaceCompareRequest reads its token from Param.getCsrfToken(), so this value has to be
         * stored in Param before the compare request is built.
         */
        public String csrfToken;
    }

    public static class Result implements Serializable {
        public String needAuth;
        public String needLogReport;
        public String activeType;
        public String lips;
        public String protocolName;
        public String protocolCorpName;
    }
}
