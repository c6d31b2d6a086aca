/*
 * Builds the login request. Its JSON body copies orderNo and deviceInfo from Param, which
 * WbCloudOcrSDK.init sets before it calls this.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;

/**
 * OCR login: app_id, version, nonce, user_id and sign ride in the url; the answer brings the
 * csrfToken and the ocrId of this session.
 */
public class OcrLoginRequest {
    public static void requestExec(String url, WeReq.WeCallback<LoginResponse> callback) {
        WeHttp.post(url).bodyJson(new RequestParam()).execute(LoginResponse.class, callback);
    }

    /**
     * csrfToken sits beside the result rather than inside it. The login accepts the answer only
     * when both are present.
     */
    public static class LoginResponse extends BaseResponse<Result> {
        public String csrfToken;
    }

    public static class Result implements Serializable {
        public String ocrId;
    }

    /**
     * The fields are read from Param in the constructor, not when the request is sent.
     */
    public static class RequestParam extends Param {
        public String orderNo;
        public String deviceInfo;

        public RequestParam() {
            orderNo = getOrderNo();
            deviceInfo = getDeviceInfo();
        }
    }
}
