/*
 * Rewrites and reads image links in article HTML for the local proxy. rewriteImageLinks points
 * each absolute img src at localhost:port/dllocalimg with the original link URL-encoded in the url
 * parameter. isOfflineUrl and toImageUri recognise such a link and take the original back out.
 * getImageLinks lists the same originals for OfflineManager to load into the image cache.
 */
package com.evrovan.wxhline.offline;

import android.net.Uri;

import com.evrovan.wxhline.app.AppPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links between article pages, the local proxy (ReadHttpService) and the image cache. A page's image
 * link http://img/x.jpg is served by the proxy as http://localhost:port/dllocalimg?url=http%3A%2F%2Fimg%2Fx.jpg
 */
public class OfflineUrlUtils {

    private static final String LOCAL_HOST = "localhost";
    private static final String IMAGE_PATH = "/dllocalimg";
    /**
     * Group 1 runs from <img up to the equals sign, group 2 is the opening quote, and group 3 is
     * an absolute http or https link. The \2 makes the closing quote match the opening one, so
     * relative and data: sources are left alone.
     */
    private static final Pattern IMG_SRC = Pattern.compile(
            "(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])(https?://[^\"']+)\\2", Pattern.CASE_INSENSITIVE);

    public static boolean isLocalServerUrl(String url) {
        // Only http links to localhost with a port count; the port number itself is not checked.
        return url != null && url.startsWith("http://" + LOCAL_HOST + ":");
    }

    /**
     * Whether url is an image link that the proxy serves from the image cache.
     */
    public static boolean isOfflineUrl(String url) {
        // Also requires the /dllocalimg path, so other proxy links such as pages are not treated
        // as images.
        return isLocalServerUrl(url) && Uri.parse(url).getPath().startsWith(IMAGE_PATH);
    }

    /**
     * The original image link behind a proxy image link.
     */
    public static String toImageUri(String url) {
        // getQueryParameter decodes the value, undoing the URLEncoder.encode in rewriteImageLinks,
        // so the result is the link the image cache loaded.
        return Uri.parse(url).getQueryParameter("url");
    }

    /**
     * The link the image cache knows the image by, for screens outside the page.
     */
    public static String toLocalUrl(String url) {
        return toImageUri(url);
    }

    /**
     * Article images come through the JS bridge (weixin_loadImg) rather than the proxy.
     */
    public static boolean isNoImageMode() {
        return AppPrefs.getInstance().isDebugLoadImgUseJsBase64();
    }

    public static boolean containsImageLinks(String content) {
        return IMG_SRC.matcher(content).find();
    }

    /**
     * The absolute image links of a page, in order.
     */
    static List<String> getImageLinks(String content) {
        List<String> links = new ArrayList<>();
        Matcher m = IMG_SRC.matcher(content);
        while (m.find()) {
            // &amp; is turned back into & so the listed link is the same one rewriteImageLinks
            // encodes, and both resolve to one cache entry.
            links.add(unescape(m.group(3)));
        }
        return links;
    }

    /**
     * Points every absolute &lt;img src&gt; at the proxy listening on port.
     */
    public static String rewriteImageLinks(String content, int port) throws UnsupportedEncodingException {
        Matcher m = IMG_SRC.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String local = "http://" + LOCAL_HOST + ":" + port + IMAGE_PATH + "?url="
                    + URLEncoder.encode(unescape(m.group(3)), "utf-8");
            // quoteReplacement is needed because a link may contain $ or \, which
            // appendReplacement would otherwise read as group references or escapes.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + local + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String unescape(String attr) {
        // Only &amp; is decoded; other entities in a link stay as they are.
        return attr.replace("&amp;", "&");
    }
}
