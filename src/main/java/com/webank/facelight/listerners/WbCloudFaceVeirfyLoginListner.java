/*
 * Success carries no payload; failure detail arrives only through the WbFaceError.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

/**
 * Told whether init ended in a usable login (then verification may start) or in an error.
 */
public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
