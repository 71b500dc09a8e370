/*
 * Holds the fields every news-list row shares, plus the static parse that picks a subclass by
 * type. Subclasses call the protected constructor first and extend toJson with their own keys, so
 * a row written by toJson and read by parse comes back as the same class. readState is not part of
 * the JSON; ReadHistoryTable sets it from the article table after parsing.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// One row of a news list: an article (NewsEntity) or a card (TopicCardEntity); type is the row's view type.
public abstract class NewsItem implements Serializable {

    public static final int TYPE_CARD = 4;

    private int type;
    private String key;
    private int streamId;
    private String time;
    private String title;
    private String link;
    private int readState;

    protected NewsItem(JSONObject json) {
        // Missing ints read as 0 and missing strings as the empty string, so no key is required.
        type = json.optInt("type");
        key = json.optString("key");
        streamId = json.optInt("stream_id");
        time = json.optString("time");
        title = json.optString("title");
        link = json.optString("link");
    }

    /**
     * Builds the row's class from its type: cards become TopicCardEntity, everything else NewsEntity.
     */
    public static NewsItem parse(JSONObject json) throws JSONException {
        // Any type other than 4, including -1 group titles, takes the article path.
        if (json.optInt("type") == TYPE_CARD) {
            return new TopicCardEntity(json);
        }
        return NewsEntity.PARSER.fromJson(json);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("key", key);
        json.put("stream_id", streamId);
        json.put("time", time);
        json.put("title", title);
        json.put("link", link);
        return json;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
