/*
 * Holds the parsed reply of the channel request. parser turns channel_list into ChannelEntity
 * objects and reads version and subscribed. The private constructor leaves parser as the only way
 * to build one.
 */
package com.evrovan.wxhline.read.entity;

import com.wlx.common.bean.JsonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The channel endpoint's answer: the full channel list, its version, and whether the asked channel is subscribed.
public class Channel {

    public static final JsonBean.Parser<Channel> parser = new JsonBean.Parser<Channel>() {
        @Override
        public Channel fromJson(JSONObject json) throws JSONException {
            ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
            JSONArray array = json.optJSONArray("channel_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which fails the whole parse.
                    channels.add(new ChannelEntity(array.getJSONObject(i)));
                }
            }
            // A missing version becomes the empty string. subscribed is true only for the value 1,
            // so a missing field means false.
            return new Channel(channels, json.optString("version"), json.optInt("subscribed") == 1);
        }
    };

    private ArrayList<ChannelEntity> channels;
    private String version;
    private boolean subscribed;

    private Channel(ArrayList<ChannelEntity> channels, String version, boolean subscribed) {
        this.channels = channels;
        this.version = version;
        this.subscribed = subscribed;
    }

    public ArrayList<ChannelEntity> getChannels() {
        return channels;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
