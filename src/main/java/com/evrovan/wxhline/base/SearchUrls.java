/*
 * Builds the server URLs the app loads for search, suggestions, feedback, reports, comments and
 * static pages, all from fixed host strings through getBaseHost() or getDefaultHost(). Two host
 * tables map an integer id to a Pair of host URL and label, and their list and lookup methods work
 * on the label, not the URL. Static mutable state lives for the process: getReportUrl reads the
 * per-id URL cache, and getSearchHomeUrl reads the optional home-page override.
 */
package com.evrovan.wxhline.base;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 搜索相关url
 */
public class SearchUrls {
    /**
     * Appended as the pid parameter to every URL that buildSearchUrl returns.
     */
    private static String pid = "YOUR_PID";
    /**
     * Filled by cacheUrl and read by getReportUrl; entries are never removed, and a later cacheUrl
     * with the same id replaces the earlier URL.
     */
    private static final Map<String, String> urlCache = new HashMap<>();
    /**
     * Empty means the default hot page; set through setSearchUrlOverride.
     */
    private static String searchUrlOverride = "";

    private static Map<Integer, Pair<String, String>> topHosts = new HashMap<>();
    private static Map<Integer, Pair<String, String>> searchHosts = new HashMap<>();

    static {
        topHosts.put(0, new Pair<>("http://top.news.example", ""));
        topHosts.put(1, new Pair<>("http://standalone.news.example", ""));

        searchHosts.put(0, new Pair<>("http://search.news.example", ""));
        searchHosts.put(1, new Pair<>("http://dev.news.example", "线下张三的虚机"));
    }

    public static List<String> getTopHostList() {
        List<String> names = new ArrayList<>();
        // Collects the second element of each Pair, the label; both top-host labels are empty, so
        // this yields two empty strings in HashMap iteration order.
        for (Pair<String, String> p : topHosts.values()) {
            names.add(p.second);
        }
        return names;
    }

    public static List<String> getSearchHostList() {
        List<String> names = new ArrayList<>();
        for (Pair<String, String> p : searchHosts.values()) {
            names.add(p.second);
        }
        return names;
    }

    public static String getTopHost(int hostId) {
        // Returns the label, not the URL; an id with no entry, such as 2, makes get return null
        // and the call throws NullPointerException.
        return topHosts.get(hostId).second;
    }

    public static String getSearchHost(int hostId) {
        return searchHosts.get(hostId).second;
    }

    public static int indexOfTopHost(String host) {
        for(int idx : topHosts.keySet()) {
            // Matches against the label, so indexOfTopHost("") returns whichever key the HashMap
            // iterates first, and a host URL or null finds nothing and gives -1.
            if(topHosts.get(idx).second.equals(host)) {
                return idx;
            }
        }
        return -1;
    }

    public static int indexOfSearchHost(String host) {
        for(int idx : searchHosts.keySet()) {
            if(searchHosts.get(idx).second.equals(host)) {
                return idx;
            }
        }
        return -1;
    }

    public static String getWxTopHost() {
        return "http://top.news.example";
    }

    public static String getDefaultHost() {
        return "http://search.news.example";
    }

    public static String getBaseHost() {
        return "http://search.news.example";
    }

    public static String getSearchHomeUrl() {
        String url;
        if(TextUtils.isEmpty(searchUrlOverride)) {
            url = getBaseHost() + "/wxpage/hot.php";
        } else {
            url = searchUrlOverride;
        }
        // The mid parameter is always joined with '?', whether the URL is the default page or the
        // override.
        url += "?mid=" + DeviceInfo.getMid();
        Logger.info("search url = " + url);
        return url;
    }

    public static void setSearchUrlOverride(String urlOverride) {
        searchUrlOverride = urlOverride;
    }

    public static String buildGzhUrl(String openId) {
        return "http://accounts.news.example/gzhwap?openid=" + openId;
    }

    public static String buildSearchUrl(String query, SearchType type) {
        String retUrl = "";
        try {
            // URLEncoder turns spaces into '+' and other non-ASCII bytes of the UTF-8 form into
            // %XX escapes, e.g. "a b" becomes "a+b"; a null query throws NullPointerException,
            // which is not caught here.
            String encodeQuery = URLEncoder.encode(query, "utf-8");
            // Only GZH picks the account search module; ARTICLE and a null type both fall to the
            // article module.
            if (type == SearchType.GZH) {
                retUrl = getGzhSearchUrl() + encodeQuery;
            } else {
                retUrl = getArticleSearchUrl() + encodeQuery;
            }

            retUrl += "&pid=" + pid;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retUrl;
    }

    public static String buildSuggestUrl(String query) {
        String retUrl = "";
        try {
            String encodeQuery = URLEncoder.encode(query, "utf-8");
            retUrl = getDefaultHost()
                    + "/sugg?channel=weixin&query=" + encodeQuery;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retUrl;
    }

    public static String getFeedbackUrl() {
        return getBaseHost() + "/wxpage/feedback.php";
    }

    private static String getArticleSearchUrl() {
        return getBaseHost() + "/wxpage/search.php?module=article&query=";
    }

    private static String getGzhSearchUrl() {
        return getBaseHost() + "/wxpage/search.php?module=gzh&query=";
    }

    public enum SearchType {
        GZH,
        ARTICLE,
    }

    public static void cacheUrl(String id, String url) {
        urlCache.put(id, url);
    }

    public static String getReportUrl(String id) {
        String url = urlCache.get(id);
        // Both a missing id and a cached empty string fall back to the report-nil page.
        if (TextUtils.isEmpty(url)) {
        	url = getBaseHost() + "/wxpage/report-nil.html";
        }

        return url;
    }

    public static String getOfflineMapUrl() {
        return getBaseHost() + "/wxpage/wxt_map.json";
    }

    public static String getPageUrl(String pageName) {
        return getBaseHost() + "/wxpage/"+pageName;
    }

    public static String getAllCommentsUrl(String sid) {
        StringBuilder sb = new StringBuilder(getBaseHost());
        sb.append("/wxpage/all-comments.php?sid=").append(sid);
        return sb.toString();
    }

    public static String getTinyUrlPrefix() {
        StringBuilder sb = new StringBuilder();
        // Returns only the prefix; the caller appends the target URL.
        sb.append(getDefaultHost()).append("/gettiny?url=");
        return sb.toString();
    }
}
