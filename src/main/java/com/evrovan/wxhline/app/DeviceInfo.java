/*
 * Supplies device and install identifiers, each cached in a static field and recomputed only while
 * the cached value is empty. mid and uid are read from AppPrefs and, when absent, generated and
 * written back, so they survive restarts. IMSI and device id come from TelephonyManager and fall
 * back to "". The channel comes from manifest meta-data, and the source channel keeps the first
 * channel ever stored in prefs. checkSignature compares a hash of the app's signing signatures
 * with a fixed value.
 */
package com.evrovan.wxhline.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wlx.common.util.HashUtils;

import java.util.UUID;

/**
 * 保存设备信息
 *
 */
public class DeviceInfo {

    /**
     * 缓存设备 ID
     */
    private static String deviceId;

    /**
     * 移动运营商识别码
     */
    private static String imsi;

    /**
     * 缓存标识, @see {@link #getMid()}
     */
    private static String mid;

    /**
     * 缓存 UID
     */
    private static String uid;


    private static String channel;


    private static String sourceChannel;

    /**
     * Lookup goes in three steps: memory cache, then prefs, then a freshly generated value that is
     * saved. An empty cached value counts as missing.
     */
    public static String getMid() {
        if (TextUtils.isEmpty(mid)) {
            mid = AppPrefs.getInstance().getMid();
            if (TextUtils.isEmpty(mid)) {
                mid = generateMid();
                AppPrefs.getInstance().setMid(mid);
            }
        }
        return mid;
    }

    public static String getUid() {
        if (TextUtils.isEmpty(uid)) {
            uid = AppPrefs.getInstance().getUid();
            if (TextUtils.isEmpty(uid)) {
                uid = generateUid();
                AppPrefs.getInstance().setUid(uid);
            }
        }
        return uid;
    }

    public static String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            TelephonyManager tm = (TelephonyManager) (WxhlineApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE));
            // Set to "" before the query so that a missing service or a null id still yields "".
            // Because "" is empty, the query repeats on the next call.
            imsi = "";
            if (tm != null) {
                String subscriberId = tm.getSubscriberId();
                imsi = subscriberId == null ? "" : subscriberId;
            }
        }
        return imsi;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) (WxhlineApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE));
            // Same pattern as the IMSI: on a SecurityException the id stays "", and later calls
            // query again.
            deviceId = "";
            if (tm != null) {
                try {
                    String device = tm.getDeviceId();
                    deviceId = device == null ? "" : device;
                } catch (SecurityException e) {
                    // From API 29 apps may not read the device id; it stays "".
                }
            }
        }
        return deviceId;
    }

    public static String getChannel() {
        // This checks for null rather than empty. The "" returned when the meta-data is absent is
        // cached, while the null returned after a lookup failure causes a retry on the next call.
        if (channel == null) {
            channel = readUmengChannel();
        }
        return channel;
    }

    public static String getSourceChannel() {
        if (sourceChannel == null) {
            sourceChannel = loadSourceChannel();
        }
        return sourceChannel;
    }

    public static boolean checkSignature() {
        final String APP_SIGNATURE = "52f0ef499fb56b9517ebe184062704ca";
        // Both sides are lowercased, so differences in hex case do not affect the match.
        return APP_SIGNATURE.toLowerCase().equals(
            getSignatureHash(WxhlineApplication.getInstance()).toLowerCase());
    }

    /**
     * Appends the character form of each signing signature in order and hashes the joined string.
     * Returns null if the package lookup fails.
     */
    public static String getSignatureHash(Context context) {
        String appSignature = null;
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        String packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] sigs = packageInfo.signatures;
            for (Signature sig : sigs) {
                sb.append(sig.toCharsString());
            }
            appSignature = sb.toString();
            appSignature = HashUtils.hash(appSignature);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appSignature;
    }


    private static String generateMid() {
        TelephonyManager tm = (TelephonyManager) (WxhlineApplication.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE));
        String device = null;
        if (tm != null) {
            try {
                device = tm.getDeviceId();
            } catch (SecurityException e) {
                // From API 29 apps may not read the device id; the fallback below is used.
            }
        }
        // Without a device id, the current time in milliseconds is used instead.
        if (TextUtils.isEmpty(device)) {
            device = "" + System.currentTimeMillis();
        }
        // Only ids of 14 to 16 characters are used as they are. Anything else is cut to at most 13
        // characters and followed by "|" and the uid. For example, a 13-character time string t
        // becomes t + "|" + uid, which is 20 characters.
        if (device.length() > 16 || device.length() < 14) {
            if (device.length() > 13) {
                device = device.substring(0, 13);
            }
            String uid = getUid();
            device = device + "|" + uid;
        }

        // The result is the first four characters of the hash of the device string plus a fixed
        // suffix, followed by the device string itself. For example, a 15-character id gives a
        // 19-character mid.
        String mid = HashUtils.hash(device + "sogouapp");
        String magicprefix = mid.substring(0, 4);
        magicprefix += device;
        return magicprefix;
    }


    /**
     * 生成 6 位 UID
     */
    private static String generateUid() {
        // A random UUID string is 36 characters, so this always keeps the first six, which are
        // lowercase hex digits.
        String uid = UUID.randomUUID().toString();
        if (uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        return uid;
    }


    private static String readUmengChannel() {
        String channel = "";
        try {
            ApplicationInfo appInfo = WxhlineApplication.getInstance().getPackageManager()
                .getApplicationInfo(WxhlineApplication.getInstance().getPackageName(),
                    PackageManager.GET_META_DATA);
            // The meta-data value may be stored as an Integer or a String, and both become a
            // String. Any other type gives "".
            Object cid_obj = appInfo.metaData.get("UMENG_CHANNEL");
            channel = "";
            if (cid_obj != null) {
                if (cid_obj instanceof Integer) {
                    int channel_int = appInfo.metaData.getInt("UMENG_CHANNEL");
                    channel = "" + channel_int;
                } else if (cid_obj instanceof String) {
                    channel = "" + appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns null on lookup failure so that getChannel retries later.
            channel = null;
        }
        return channel;
    }

    public static String loadSourceChannel() {
        // Uses the inherited string accessors directly. Once a channel is stored, later calls
        // return it even if the manifest channel changes.
        String source_channel = AppPrefs.getInstance().getString("source_channel", "");
        if (TextUtils.isEmpty(source_channel)) {
            source_channel = getChannel();
            AppPrefs.getInstance().setString("source_channel", source_channel);
        }
        return source_channel;
    }

}
