// Plain stand-in for the liveness engine's licence check: it always refuses, whatever the key.
package com.tencent.youtulivecheck;

import android.content.Context;

public class YoutuLiveCheck {
    /** Code of a licence that is not accepted. */
    public static final int LICENCE_REFUSED = -1;

    public static int initLicenceStr(Context context, String licence) {
        return LICENCE_REFUSED;
    }
}
