/*
 * Holds the three parts of the server config, each as its own object or null, in a lazily created
 * singleton. On first use getInstance restores the last config from the preferences through the
 * same BookInfo.parser the server answer uses. setConfig then replaces all three parts for this
 * run and writes the config back in the server's JSON shape. getStartPageConfig, getEntry and
 * getAd read the current objects. setAdClosed changes the banner object held now.
 */
package com.evrovan.wxhline.config;

import android.text.TextUtils;

import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.model.AdItem;
import com.evrovan.wxhline.model.BookInfo;
import com.evrovan.wxhline.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's config: the start page ad, the drawer's activities entry and the list banner ad.
 * The last config received is kept in the preferences, so the next start has its start page
 * before the new config arrives.
 */
public class AdManager {

    private static final String PREF_KEY_CONFIG = "base_config";

    /**
     * Created on the first getInstance call and never replaced, so the three fields below are the
     * only copy of the config in memory.
     */
    private static AdManager sInstance;

    private StartPageConfig mStartPageConfig;
    private ActivityConfig mEntry;
    private AdItem mAd;

    public static synchronized AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
            // Runs inside the synchronized getInstance, so no caller can get the instance before
            // the saved config has been applied.
            sInstance.loadSavedConfig();
        }
        return sInstance;
    }

    private void loadSavedConfig() {
        // The empty default marks "nothing saved yet", and then all three parts stay null until
        // setConfig is called.
        String saved = AppPrefs.getInstance().getString(PREF_KEY_CONFIG, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                // Reads the saved text with the server's own parser, which is why toJson must
                // write exactly the keys that parser looks for.
                apply(BookInfo.parser.fromJson(new JSONObject(saved)));
            } catch (JSONException e) {
                Logger.error("AdManager -> saved config unreadable : " + e);
            }
        }
    }

    /**
     * Takes a config from the server for this run and keeps it for the next start.
     */
    public void setConfig(BookInfo info) {
        // Applied before the save, so if writing the JSON fails the new config still serves this
        // run and only the next start misses it.
        apply(info);
        try {
            AppPrefs.getInstance().setString(PREF_KEY_CONFIG, toJson(info).toString());
        } catch (JSONException e) {
            Logger.error("AdManager -> config not saved : " + e);
        }
    }

    // A part the server left out reads as null in BookInfo, and as no config here.
    private void apply(BookInfo info) {
        // Each part is decided by its one key field alone. If a part is present but lacks that
        // key, parsing gives "" rather than null, so a config object is still built, with an empty
        // url or id.
        mStartPageConfig = info.getStartPageImageUrl() == null ? null
                : new StartPageConfig(info.getStartPageImageUrl(), info.getStartPageType(), info.getStartPageResult());
        mEntry = info.getActivitySchemeId() == null ? null
                : new ActivityConfig(info.getActivitySchemeId(), info.getActivitySchemeParam());
        mAd = info.getAdImageUrl() == null ? null
                : new AdItem(info.getAdImageUrl(), info.getAdSchemeType(), info.getAdSchemeUrl());
    }

    // The server's own shape, so BookInfo.parser reads it back.
    private static JSONObject toJson(BookInfo info) throws JSONException {
        // Writes only the parts that came with a non-null key field, so a part that was missing
        // stays missing after the save and reload.
        JSONObject json = new JSONObject();
        if (info.getStartPageImageUrl() != null) {
            json.put("start_page", new JSONObject().put("image_url", info.getStartPageImageUrl())
                    .put("type", info.getStartPageType()).put("result", info.getStartPageResult()));
        }
        if (info.getActivitySchemeId() != null) {
            json.put("activity", new JSONObject().put("scheme_id", info.getActivitySchemeId())
                    .put("scheme_param", info.getActivitySchemeParam()));
        }
        if (info.getAdImageUrl() != null) {
            json.put("ad", new JSONObject().put("image_url", info.getAdImageUrl())
                    .put("scheme_type", info.getAdSchemeType()).put("scheme_url", info.getAdSchemeUrl()));
        }
        return json;
    }

    public StartPageConfig getStartPageConfig() {
        return mStartPageConfig;
    }

    public ActivityConfig getEntry() {
        return mEntry;
    }

    public AdItem getAd() {
        return mAd;
    }

    /**
     * Acts on the AdItem held now, and apply replaces it with a fresh one, so a closed flag lasts
     * only until the next config arrives.
     */
    public void setAdClosed(boolean closed) {
        mAd.setClosed(closed);
    }
}
