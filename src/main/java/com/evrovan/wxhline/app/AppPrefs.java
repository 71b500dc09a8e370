/*
 * Stores the app's settings and flags in the "weixinheadline" SharedPreferences file, using the
 * typed getters and setters inherited from PreferenceStore. One shared instance is built lazily
 * from the application object, so every caller uses the same backing file. Each accessor pairs a
 * fixed key with a default, and the getter returns that default until the setter first writes. A
 * few keys are built by appending a caller's value, and the float window defaults are recomputed
 * from the screen size on every read while unset.
 */
package com.evrovan.wxhline.app;

import android.content.Context;

import com.wlx.common.util.ScreenUtils;

/**
 * App 使用的 preference
 *
 */
public class AppPrefs extends PreferenceStore {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization makes that creation happen once even with concurrent
     * callers. The application instance must already exist at that point.
     */
    private static class InstanceHolder {
        private static final AppPrefs instance = new AppPrefs(WxhlineApplication.getInstance());
    }

    public static AppPrefs getInstance() {
        return InstanceHolder.instance;
    }

    private AppPrefs(Context context) {
        super(context, "weixinheadline");
    }


    /**
     * The mid and uid accessors are package-private because DeviceInfo reads them and writes a
     * generated value only when the stored one is empty, so "" here means not generated yet.
     */
    String getMid() {
        return getString("mid", "");
    }

    void setMid(String mid) {
        setString("mid", mid);
    }

    String getUid() {
        return getString("uid", "");
    }

    void setUid(String uid) {
        setString("uid", uid);
    }

    /**
     * Defaults to 1, while the wap selector below defaults to 0. The shown code only stores the
     * index, so its meaning is up to the callers.
     */
    public int getDebugServerWeixin() {
        return getInt("debug_server_weixin", 1);
    }

    public void setDebugServerWeixin(int server) {
        setInt("debug_server_weixin", server);
    }

    public int getDebugServerWap() {
        return getInt("debug_server_wap", 0);
    }

    public void setDebugServerWap(int server) {
        setInt("debug_server_wap", server);
    }

    public boolean isDebugLoadProxyCache() {
        return getBoolean("debug_load_proxy_cache", true);
    }

    public void setDebugLoadProxyCache(boolean enabled) {
        setBoolean("debug_load_proxy_cache", enabled);
    }

    /**
     * Its setter sits below, after the webview debuggable pair, and it uses the same key.
     */
    public boolean isDebugLoadImgUseJsBase64() {
        return getBoolean("debug_load_img_use_jsbase64", false);
    }

    public boolean isDebugWebviewDebuggable() {
        return getBoolean("debug_webview_debuggable", false);
    }

    public void setDebugWebviewDebuggable(boolean enabled) {
        setBoolean("debug_webview_debuggable", enabled);
    }

    public void setDebugLoadImgUseJsBase64(boolean enabled) {
        setBoolean("debug_load_img_use_jsbase64", enabled);
    }

    /**
     * Unlike the other flags, the caller supplies the default, so the same unset key can read true
     * at one call site and false at another.
     */
    public boolean isChannelManagerPageIntro(boolean defaultValue) {
        return getBoolean("channel_manager_page_intro", defaultValue);
    }

    public void setChannelManagerPageIntro(boolean enabled) {
        setBoolean("channel_manager_page_intro", enabled);
    }

    /**
     * The guide flags read false until a setter records that the guide was shown.
     */
    public boolean isReadDetailSwipebackGuideShown() {
        return getBoolean("read_detail_swipeback_guide_shown", false);
    }

    public void setReadDetailSwipebackGuideShown(boolean shown) {
        setBoolean("read_detail_swipeback_guide_shown", shown);
    }

    public boolean isReadDetailShareskillGuideShown() {
        return getBoolean("read_detail_shareskill_guide_shown", false);
    }

    public void setReadDetailShareskillGuideShown(boolean shown) {
        setBoolean("read_detail_shareskill_guide_shown", shown);
    }

    /**
     * This flag reads true until something writes false.
     */
    public boolean isChannelDataUpload() {
        return getBoolean("flag_is_channel_data_upload", true);
    }

    public void setChannelDataUpload(boolean uploaded) {
        setBoolean("flag_is_channel_data_upload", uploaded);
    }

    public void setWeixinUserInfo(String userinfo) {
        setString("weixin_user_info", userinfo);
    }

    public String getWeixinUserInfo() {
        return getString("weixin_user_info", "");
    }

    public boolean isWeixinLogin() {
        return getBoolean("is_weixin_login", false);
    }

    public void setWeixinLogin(boolean login) {
        setBoolean("is_weixin_login", login);
    }

    /**
     * The first-time flags in this part default to true, so a fresh install counts as the first
     * time until a setter clears the flag.
     */
    public boolean isFirstSubAccount() {
        return getBoolean("is_first_sub_account", true);
    }

    public void setFirstSubAccount(boolean first) {
        setBoolean("is_first_sub_account", first);
    }

    public boolean isShareFirstUseSkill() {
        return getBoolean("share_first_use_skill", true);
    }

    public void setShareFirstUseSkill(boolean first) {
        setBoolean("share_first_use_skill", first);
    }

    /**
     * Empty means no platform has been stored yet.
     */
    public String getShareSkillPlatform() {
        return getString("share_skill_platform", "");
    }

    public void setShareSkillPlatform(String platform) {
        setString("share_skill_platform", platform);
    }

    public boolean isLoadCollectDataFromNetserver() {
        return getBoolean("flag_load_collect_data_from_netserver", false);
    }

    public void setLoadCollectDataFromNetserver(boolean loadFromNetServer) {
        setBoolean("flag_load_collect_data_from_netserver", loadFromNetServer);
    }

    public boolean isAllowPushMsg() {
        return getBoolean("flag_is_allow_push_msg", true);
    }

    public void setAllowPushMsg(boolean allow) {
        setBoolean("flag_is_allow_push_msg", allow);
    }

    public void setOfflineCachePointer(int pointer) {
        setInt("offline_cache_pointer", pointer);
    }

    /**
     * The pointer reads 0 until the first write.
     */
    public int getOfflineCachePointer() {
        return getInt("offline_cache_pointer", 0);
    }

    public void setArticleContentFontSize(int index) {
        setInt("setting_article_content_font_size", index);
    }

    /**
     * The default index is 2 until a size is chosen. The stored value is an index, not a point
     * size.
     */
    public int getArticleContentFontSize() {
        return getInt("setting_article_content_font_size", 2);
    }

    /**
     * 0 means no launch time has been recorded yet.
     */
    public long getFirstLaunchTime() {
        return getLong("version_update_first_start_app_time", 0);
    }

    public void setFirstLaunchTime(long start_time) {
        setLong("version_update_first_start_app_time", start_time);
    }

    /**
     * Each apk name gets its own entry. For example, "a.apk" is stored under
     * "version_update_download_status_a.apk", and entries for other names stay until they are
     * overwritten.
     */
    public boolean isVersionDownloaded(String apk_name) {
        return getBoolean("version_update_download_status_" + apk_name, false);
    }

    public void setVersionDownloaded(String apk_name, boolean isDownloaded) {
        setBoolean("version_update_download_status_" + apk_name, isDownloaded);
    }

    public int getVersionUpdateOnlineVersionCode() {
        return getInt("version_update_online_version_code", 0);
    }

    public void setVersionUpdateOnlineVersionCode(int version_code) {
        setInt("version_update_online_version_code", version_code);
    }

    public int getVersionUpdateCancelTimes() {
        return getInt("version_update_cancel_times", 0);
    }

    public void setVersionUpdateCancelTimes(int cancel_times) {
        setInt("version_update_cancel_times", cancel_times);
    }

    /**
     * The caller's date string is returned unchanged when nothing is stored.
     */
    public String getVersionUpdateLastCancelTime(String date) {
        return getString("version_update_last_cancel_time", date);
    }

    public void setVersionUpdateLastCancelTime(String date) {
        setString("version_update_last_cancel_time", date);
    }

    /**
     * Backed by the version_update_is_allow_auto_update key, and reads true until that key holds
     * false.
     */
    public boolean isInstallDialogEnabled() {
        return getBoolean("version_update_is_allow_auto_update", true);
    }

    /**
     * The key includes the url's hash, so every distinct url gets its own entry.
     */
    public boolean isAdImageDownloaded(String urlHash) {
        return getBoolean("splash_ad_img_download_status_" + urlHash, false);
    }

    public void setAdImageDownloaded(String urlHash, boolean isDownloaded) {
        setBoolean("splash_ad_img_download_status_" + urlHash, isDownloaded);
    }

    /**
     * While unset, the default is computed on each read as screen width minus 12 dp in pixels. For
     * example, width 1080 at 3 px per dp gives 1080 - 36 = 1044. The value tracks the screen size
     * until setFloatWindowX stores one.
     */
    public int getFloatWindowX() {
        return getInt("float_window_x", ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(12.0F));
    }

    public void setFloatWindowX(int x) {
        setInt("float_window_x", x);
    }

    /**
     * The default is five sixths of the screen height, truncated to int. For example, 1920 * 5 / 6
     * = 1600.
     */
    public int getFloatWindowY() {
        return getInt("float_window_y", (int) (ScreenUtils.getScreenHeight() * 5.f / 6));
    }

    public void setFloatWindowY(int y) {
        setInt("float_window_y", y);
    }

    /**
     * Empty means no check time has been stored.
     */
    public String getCheckIsCityChangedTimeAnchor() {
        return getString("check_is_city_changed_time_anchor", "");
    }

    public void setCheckIsCityChangedTimeAnchor(String checkTime) {
        setString("check_is_city_changed_time_anchor", checkTime);
    }

    public String getChannelListNotifyVersion() {
        return getString("channel_list_notify_version", "");
    }

    /**
     * -1 stands for no recorded city subid, both here and in the switched value below.
     */
    public int getSwitchBeforeCitySubid() {
        return getInt("switch_before_city_subid", -1);
    }

    public void setSwitchBeforeCitySubid(int id) {
        setInt("switch_before_city_subid", id);
    }

    public int getSwitchedCitySubid() {
        return getInt("switched_city_subid", -1);
    }

    public void setSwitchedCitySubid(int id) {
        setInt("switched_city_subid", id);
    }

    /**
     * The setter for getChannelListNotifyVersion is kept apart from its getter but uses the same
     * key.
     */
    public void setChannelListNotifyVersion(String channelNotifyVersion) {
        setString("channel_list_notify_version", channelNotifyVersion);
    }

    public boolean isChannelListNotifyShown() {
        return getBoolean("channel_list_notify_shown", false);
    }

    public void setChannelListNotifyShown(boolean shown) {
        setBoolean("channel_list_notify_shown", shown);
    }

}
