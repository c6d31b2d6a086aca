/*
 * Called by FaceVerifyActivity at most once per screen, or by FaceGuideActivity on back; if no
 * listener is set, nobody is told.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

/**
 * Gets the result of a verification screen once it ends.
 */
public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
