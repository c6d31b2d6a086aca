/*
 * Sends a POST to the given URL with a JSON body built from RequestParam and delivers the parsed
 * AuthUploadResponse to the callback. RequestParam copies order number, name and user id from
 * Param when it is constructed. toJson emits userId and orderNo. Result has no fields, so the
 * response's typed payload carries no data.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthUploadRequest {
    public static void requestExec(String authUpload, WeReq.WeCallback<AuthUploadResponse> callback) {
        RequestParam param = new RequestParam();
        WeHttp.post(authUpload).bodyJson(param).execute(AuthUploadResponse.class, callback);
    }

    public static class AuthUploadResponse extends BaseResponse<Result> {


    }

    public static class Result implements Serializable {

    }

    public static class RequestParam extends Param {

        public String orderNo;
        public String name;
        public String userId;

        public RequestParam() {
            orderNo = getOrderNo();
            name = getName();
            userId = getUserId();
        }

        public String toJson() {
            HashMap<String, Object> params = new HashMap<>();

            params.put("userId",userId);
            params.put("orderNo", orderNo);


            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString();
        }
    }

}
