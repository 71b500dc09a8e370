/*
 * Parses one page of a news list. parser reads news_list and sends every row through
 * NewsItem.parse, so type-4 rows become TopicCardEntity and all other rows NewsEntity. A missing
 * news_list gives an empty page, while a row that is not a JSON object throws JSONException and
 * fails the whole page.
 */
package com.evrovan.wxhline.read.entity;

import com.wlx.common.bean.JsonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// One page of a news list (channel data or an account's articles), rows parsed by their type.
public class Chapter {

    public static final JsonBean.Parser<Chapter> parser = new JsonBean.Parser<Chapter>() {
        @Override
        public Chapter fromJson(JSONObject json) throws JSONException {
            List<NewsItem> newsList = new ArrayList<NewsItem>();
            JSONArray array = json.optJSONArray("news_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    newsList.add(NewsItem.parse(array.getJSONObject(i)));
                }
            }
            return new Chapter(newsList);
        }
    };

    private List<NewsItem> newsList;

    private Chapter(List<NewsItem> newsList) {
        this.newsList = newsList;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<NewsItem> getNewsList() {
        return newsList;
    }
}
