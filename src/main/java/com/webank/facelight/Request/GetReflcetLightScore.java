/*
 * Issues a plain GET to the given url and parses the body into GetLightScoreResponse. No Param
 * value and no body are sent, so the url must already name the file to fetch.
 */
package com.webank.facelight.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;

import java.util.List;

/**
 * Fetches the liveness thresholds file (light or action) from the CDN.
 */
public class GetReflcetLightScore {

    public static void requestExec(String url, WeReq.WeCallback<GetLightScoreResponse> callback) {
        WeHttp.get(url).execute(GetLightScoreResponse.class, callback);
    }

    /**
     * Thresholds stay as the strings the file holds, and nothing here checks their form; only
     * highPixelAndroidVersionThresgold is typed int.
     */
    public static class GetLightScoreResponse {
        public String androidLightScore;
        public String androidFaceAreaMaxNew;
        public String androidFaceAreaMinNew;
        public String androidFaceAreaMaxAct;
        public String androidFaceAreaMinAct;
        public String androidFaceYawMax;
        public String androidFaceYawMin;
        public String androidFacePitchMax;
        public String androidFacePitchMin;
        public String androidFaceRollMax;
        public String androidFaceRollMin;
        public String androidFacePointsVis;
        public String androidFacePointsPercent;
        public String androidFacePointsVisAct;
        public String androidFacePointsPercentAct;
        public String androidFaceLux;
        public String androidEmulatorScore;
        public String androidUseHighPixel;
        public int highPixelAndroidVersionThresgold;
        public List<String> androidLightControlList;
        public List<String> androidLightRecordList;
        /**
         * Each entry carries its own appId; picking the entry for the current app is left to the
         * reader of this response.
         */
        public specialSet[] specialAppIdSet;
    }

    /**
     * Face area bounds that replace the general ones for one appId.
     */
    public static class specialSet {
        public String appId;
        public String androidFaceAreaMax;
        public String androidFaceAreaMin;
    }
}
