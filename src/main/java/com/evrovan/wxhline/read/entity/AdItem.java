/*
 * Parses a card row from JSON into its title, a nested NewsEntity list and a MoreEntity footer.
 * toJson writes the same keys back, so the stored JSON rebuilds the same card. Its package-private
 * constructor runs as the parent of TopicCardEntity, which NewsItem.parse builds for type-4 rows.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// A card row (type 4): a title, a few articles and a "more" footer.
public class AdItem extends NewsItem {

    private String channelTitle;
    private ArrayList<NewsEntity> newsList;
    private MoreEntity moreInfo;

    AdItem(JSONObject json) {
        super(json);
        channelTitle = json.optString("channel_title");
        // newsList is never null: a missing news_list leaves it empty.
        newsList = new ArrayList<NewsEntity>();
        JSONArray array = json.optJSONArray("news_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                newsList.add(new NewsEntity(array.optJSONObject(i)));
            }
        }
        // MoreEntity accepts a missing "more" object, so moreInfo is never null and toJson can
        // always call it.
        moreInfo = new MoreEntity(json.optJSONObject("more"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("channel_title", channelTitle);
        JSONArray array = new JSONArray();
        for (NewsEntity news : newsList) {
            array.put(news.toJson());
        }
        json.put("news_list", array);
        json.put("more", moreInfo.toJson());
        return json;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    /**
     * Returns the internal list, so a caller's change alters this card and its next toJson.
     */
    public List<NewsEntity> getNewsList() {
        return newsList;
    }

    public MoreEntity getMoreInfo() {
        return moreInfo;
    }
}
