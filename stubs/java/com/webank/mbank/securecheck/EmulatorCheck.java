// Stand-in for the emulator check: scores emulator signs in Build fields and system properties, and the CPU ABI.
package com.webank.mbank.securecheck;

import android.content.Context;
import android.os.Build;

public class EmulatorCheck {
    private static final int NOT_X86 = 10;
    private static final int X86 = 5;
    private static final int CHECK_FAILED = 0;

    /** One point for each emulator sign. */
    public static CheckSysEmuInfo readSysProperty(Context context) {
        StringBuilder info = new StringBuilder();
        int score = 0;
        score += sign(info, "fingerprint", Build.FINGERPRINT, "generic", "emulator", "vbox");
        score += sign(info, "model", Build.MODEL, "google_sdk", "Emulator", "Android SDK built for");
        score += sign(info, "manufacturer", Build.MANUFACTURER, "Genymotion");
        score += sign(info, "hardware", Build.HARDWARE, "goldfish", "ranchu", "vbox86");
        score += sign(info, "product", Build.PRODUCT, "sdk", "emulator", "vbox86p");
        score += sign(info, "ro.kernel.qemu", systemProperty("ro.kernel.qemu"), "1");
        return new CheckSysEmuInfo(score, info.length() == 0 ? "no emulator sign" : info.toString());
    }

    /** Calls back 10 when the primary ABI is not x86, 5 when it is, 0 when it cannot be read. */
    public static void isX86(Context context, CheckCallback callback) {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0 || abis[0] == null) {
            callback.callback(CHECK_FAILED, "abi unknown");
        } else if (abis[0].startsWith("x86")) {
            callback.callback(X86, "abi=" + abis[0]);
        } else {
            callback.callback(NOT_X86, "abi=" + abis[0]);
        }
    }

    private static int sign(StringBuilder info, String name, String value, String... marks) {
        for (String mark : marks) {
            if (value != null && value.contains(mark)) {
                info.append(name).append('=').append(value).append(';');
                return 1;
            }
        }
        return 0;
    }

    private static String systemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
