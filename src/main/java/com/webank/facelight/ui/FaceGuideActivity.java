/*
 * The step between login and the camera. Its text is built from the protocol corp and protocol
 * name the SDK holds. The agree button hands over to FaceVerifyActivity, and back reports a cancel
 * to the SDK's result listener. That listener is read only at the moment back is pressed, so it
 * must be set on the SDK before then.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.webank.facelight.R;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

/**
 * Shows the agreement the login named; agreeing opens the verification, going back ends it as failed.
 */
public class FaceGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_face_guide_layout);
        WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        ((TextView) findViewById(R.id.wbcf_protocol_text)).setText(
                getString(R.string.wbcf_protocol_text, sdk.getProtocolCorpName(), sdk.getProtocolName()));
        findViewById(R.id.wbcf_agree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide finishes right after starting the verification screen, so back there
                // does not return here; the zero transitions hide the switch.
                startActivity(new Intent(FaceGuideActivity.this, FaceVerifyActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no listener the cancel is dropped silently, and the screen still closes.
        WbCloudFaceVeirfyResultListener listener = WbCloudFaceVerifySdk.getInstance().getWbFaceVerifyResultListener();
        if (listener != null) {
            WbFaceError error = new WbFaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            // This is the same code as a cancel during verification, and only reason tells the two
            // apart. orderNo is left null here, unlike in FaceVerifyActivity's failures.
            error.setCode("41000");
            error.setDesc("用户取消");
            error.setReason("用户未同意授权协议");
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsSuccess(false);
            result.setError(error);
            listener.onFinish(result);
        }
        // super.onBackPressed() is not called; finish() alone closes the screen.
        finish();
    }
}
