package com.evrovan.wxhline.read;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.wxhline.offline.OfflineUrlUtils;

// Links met inside article pages: the video app's links and links that point at the local proxy.
public class ReadLinkHelper {
    private static final String QQLIVE_PACKAGE = "com.tencent.qqlive";
    private static final String VIDEO_PAGE_URL = "http://v.qq.com/iframe/player.html";
    private static final String TRANSCODE_PATH = "/wxpage/tc.php";

    /** A link the video app opens (tenvideo2://..., qqlive://...). */
    public static boolean isQqLiveUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme != null && (scheme.startsWith("tenvideo") || scheme.equals("qqlive"));
    }

    public static boolean isQqLiveInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQLIVE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A web page that plays the video in the given size (dp); vid comes from the article, else from
     * the link's own video_id/vid. Null when neither has one.
     */
    public static String buildVideoPageUrl(String vid, String qqLiveUrl, int widthDp, int heightDp) {
        if (TextUtils.isEmpty(vid)) {
            Uri uri = Uri.parse(qqLiveUrl);
            vid = uri.isHierarchical() ? uri.getQueryParameter("video_id") : null;
            if (TextUtils.isEmpty(vid) && uri.isHierarchical()) {
                vid = uri.getQueryParameter("vid");
            }
        }
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        return VIDEO_PAGE_URL + "?vid=" + Uri.encode(vid) + "&width=" + widthDp + "&height=" + heightDp + "&auto=0";
    }

    /** A link into the local proxy: it only means something to the page it was served in. */
    public static boolean needsInterpret(String url) {
        return OfflineUrlUtils.isLocalServerUrl(url);
    }

    /**
     * The real address behind a proxy link: a transcoded article is its url parameter; any other
     * path belongs to the host of baseUrl. Null when that host is not known.
     */
    public static String interpretUrl(String baseUrl, String url) {
        Uri uri = Uri.parse(url);
        if (TRANSCODE_PATH.equals(uri.getPath()) && !TextUtils.isEmpty(uri.getQueryParameter("url"))) {
            return uri.getQueryParameter("url");
        }
        if (TextUtils.isEmpty(baseUrl) || OfflineUrlUtils.isLocalServerUrl(baseUrl)) {
            return null;
        }
        Uri base = Uri.parse(baseUrl);
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }
}
