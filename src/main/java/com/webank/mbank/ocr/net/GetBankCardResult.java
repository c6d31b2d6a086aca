/*
 * Posts a bank card image with its order context to the given URL and hands the parsed
 * ResultOfBank payload to the callback. requestExec builds a RequestParam, whose constructor
 * copies orderNo and ocrId from Param. It then adds device info from Param and the image file.
 * toJson holds only the text fields, with force fixed at "0", and leaves out the image file.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  获取银行卡的信息
 */
public class GetBankCardResult {

    public static void requestExec(String url, File bankCardImage, WeReq.WeCallback<GetBankCardResultResponse> callback) {
        RequestParam param = new RequestParam();
        param.deviceInfo = Param.getDeviceInfo();
        param.bankcardImage = bankCardImage;

        WeHttp.post(url).body(param).execute(GetBankCardResultResponse.class, callback);
    }

    public static class GetBankCardResultResponse extends BaseResponse<ResultOfBank> {}

    /**
     * orderNo and ocrId are final and set at construction; deviceInfo and bankcardImage are
     * assigned afterwards by requestExec.
     */
    public static class RequestParam extends Param {
        public final String orderNo;
        public String deviceInfo;
        public final String force = "0";
        public File bankcardImage;
        public final String ocrId;

        public RequestParam() {
            orderNo = getOrderNo();
            ocrId = getOcrId();
        }

        public String toJson() {
            Map<String, String> pars = new HashMap<>();

            pars.put("orderNo", orderNo);
            pars.put("deviceInfo", deviceInfo);
            pars.put("ocrId", ocrId);
            pars.put("force", force);

            JSONObject jsonObject = new JSONObject(pars);
            return jsonObject.toString();
        }
    }
}
