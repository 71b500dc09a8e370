/*
 * Switches on the scheme's type and calls the gotoActivity of the matching screen with the
 * scheme's value and the back-to type. The fragment overload differs only for channels, which it
 * opens for a result; every other type goes through the activity overload with back type 0.
 * Channel ids are matched against ChannelManager's selected list first, then its unselected list.
 * An id found in neither gets a placeholder entity built from the id.
 */
package com.evrovan.wxhline.base.scheme;

import android.app.Activity;

import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.gzh.GzhDetailActivity;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ReadChannelActivity;
import com.evrovan.wxhline.read.activity.ReadCommonWebActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.fragment.ReadNewsFragment;
import com.evrovan.wxhline.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// Opens the screen a scheme points to.
public class WxhlineScheme {

    /**
     * backToActivityType is passed on to the screen opened: 1 (from the splash screen) makes it
     * go to the main screen when it closes.
     */
    public static void gotoActivity(Activity activity, Scheme scheme, int backToActivityType) {
        Logger.debug("WxhlineScheme -> gotoActivity " + scheme);
        switch (scheme.getType()) {
            case Scheme.TYPE_CHANNEL:
                // findChannel parses the value as a channel id.
                ReadChannelActivity.gotoActivity(activity, findChannel(scheme.getUrl()), backToActivityType);
                break;
            case Scheme.TYPE_WEB:
                ReadCommonWebActivity.gotoActivity(activity, scheme.getUrl(), backToActivityType);
                break;
            case Scheme.TYPE_ARTICLE:
                try {
                    // The detail screen takes a NewsEntity, so one is built from a JSON object
                    // that holds only the link.
                    NewsEntity news = NewsEntity.PARSER.fromJson(new JSONObject().put("link", scheme.getUrl()));
                    ReadDetailActivity.gotoActivity(activity, news, backToActivityType, ReadSource.Channel);
                } catch (JSONException e) {
                    // On this path nothing opens, and only the log records it.
                    Logger.error("WxhlineScheme -> bad article scheme : " + e);
                }
                break;
            case Scheme.TYPE_ACCOUNT:
                GzhDetailActivity.gotoActivity(activity, scheme.getUrl(), backToActivityType);
                break;
            default:
                Logger.warn("WxhlineScheme -> unknown scheme type " + scheme.getType());
                // Nothing opens, so a start from the splash screen still reaches the main screen.
                if (backToActivityType == BaseActivity.BACK_TO_MAIN) {
                    MainActivity.gotoActivity(activity);
                }
                break;
        }
    }

    /**
     * From a channel list: a channel opens for a result under requestCode, so the list can offer
     * to add it; other schemes open as from its activity.
     */
    public static void gotoActivity(ReadNewsFragment fragment, Scheme scheme, int requestCode) {
        if (scheme.getType() == Scheme.TYPE_CHANNEL) {
            ReadChannelActivity.gotoActivityForResult(fragment, findChannel(scheme.getUrl()), requestCode);
        } else {
            // Type 0: the opened screen returns to the list when it closes.
            gotoActivity(fragment.getActivity(), scheme, 0);
        }
    }

    // The channel with that id from the channel lists; a channel not listed there gets no name.
    private static ChannelEntity findChannel(String id) {
        // The value must be a decimal integer; otherwise parseInt throws NumberFormatException.
        int channelId = Integer.parseInt(id);
        ChannelManager manager = ChannelManager.getInstance();
        // Selected channels are searched first, so an id present in both lists resolves to the
        // selected entry.
        for (ChannelEntity channel : manager.getSelectedList()) {
            if (channel.getChannelId() == channelId) {
                return channel;
            }
        }
        for (ChannelEntity channel : manager.getUnselectedList()) {
            if (channel.getChannelId() == channelId) {
                return channel;
            }
        }
        // Placeholder carrying the id and an empty name; the other arguments are fixed values.
        return new ChannelEntity(channelId, -1, "", 0, 1, "0", 0);
    }
}
