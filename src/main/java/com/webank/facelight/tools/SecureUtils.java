/*
 * Static helpers with no shared state apart from one preferences file. They gather device facts
 * (id, battery, storage) for the login, check that text has the shape of Base64, and wrap a
 * symmetric key with RSA. Each device helper returns a fixed fallback instead of throwing; only
 * encryptAESKey lets its exceptions out.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Device facts for the login, the Base64 check of a source image, and the wrapping of the AES key.
 */
public class SecureUtils {
    /**
     * The server's RSA public key (2048 bits, X.509, Base64); only the server holds its private key.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApnM0WcUprkcWp4WmAGTZmjeoAvMKIzeAe2vUrzMrdog1hMB4velcWhx3m5XAvBry2DcLeORIftyYXRMSw7v3YvfRlijRUaXZz3482HnDIrgqHbIsIho1lKp9ZN8Zz4eFhuYb22dFwQpTWm5JXfjnBjURrsoj/3f9mwsi9zhRrJIOr5T6Sz56q7Ul5QHktuj8clLPktGgclxkx63e1yE5A0jii9IJIPRoV1LnQvsyH2zyCdaDlgDXnZLCMFzPbQGQpdTQ9DhbRhvVkky/uRCNV+ssCWhuKx6GNUNG6uWKL1Rse8P/rrlgrpD+BrxG0viZL6tpVngRLkYXCzjT9xexfQIDAQAB";

    public static boolean isBase64(String str) {
        if (str == null) {
            return false;
        }
        // Whitespace, including line breaks, is dropped first, so wrapped Base64 passes. What
        // remains must be a multiple of 4 long, with at most two '=' and only at the end. E.g.
        // "QUJD" passes, "QUJ" fails on length, and "QU=D" fails the pattern.
        String s = str.replaceAll("\\s", "");
        return s.length() % 4 == 0 && s.matches("[A-Za-z0-9+/]*={0,2}");
    }

    /**
     * ANDROID_ID, or else a random id kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("wbcf_device", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        if (id == null) {
            // The id is 32 hex characters, saved once and read back on later calls. apply() writes
            // in the background, but the in-memory preferences already hold the value for the next
            // call.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * Battery level in percent and whether it charges, e.g. "bl=80;bc=1".
     */
    public static String getPowerInfo(Context context) {
        // A null receiver only reads the last sticky battery broadcast, so nothing stays
        // registered.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "bl=-1;bc=-1";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // The level is scaled to percent, e.g. level 40 of scale 50 gives bl=80. A missing level
        // or a non-positive scale gives -1. Any non-zero plug type counts as charging.
        return "bl=" + (level < 0 || scale <= 0 ? -1 : level * 100 / scale) + ";bc=" + (plugged != 0 ? 1 : 0);
    }

    /**
     * Free and total space of the app's data folder in MB, e.g. "1024/32768".
     */
    public static String getStorageInfo(Context context) {
        try {
            StatFs fs = new StatFs(context.getFilesDir().getPath());
            // Integer division rounds down to whole MB, e.g. 1,610,612,735 free bytes give 1535.
            // Any RuntimeException, such as StatFs failing on the path, gives "-1/-1".
            return fs.getAvailableBytes() / (1024 * 1024) + "/" + fs.getTotalBytes() / (1024 * 1024);
        } catch (RuntimeException e) {
            return "-1/-1";
        }
    }

    /**
     * Encrypts the AES key with the server's public key (RSA/ECB/PKCS1Padding), Base64 without line breaks.
     */
    public static String encryptAESKey(Context context, byte[] aesKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        // PKCS#1 v1.5 padding takes at least 11 bytes, so with a 2048-bit key aesKey may be at
        // most 245 bytes. The output is always 256 bytes, which is 344 Base64 characters. The
        // padding is random, so the same key encrypts differently on each call.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(aesKey), Base64.NO_WRAP);
    }
}
