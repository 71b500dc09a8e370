package com.evrovan.wxhline.collect;

import com.evrovan.wxhline.read.entity.NewsEntity;
import com.wlx.common.bean.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

// A collected (favourite) article and when it was collected (epoch ms as a string).
public class CollectItem {

    public static final JsonBean.Parser<CollectItem> parser = new JsonBean.Parser<CollectItem>() {
        @Override
        public CollectItem fromJson(JSONObject json) throws JSONException {
            return new CollectItem(json.optString("collect_time"), NewsEntity.PARSER.fromJson(json.getJSONObject("news")));
        }
    };

    private String collectTime;
    private NewsEntity news;

    public CollectItem(String collectTime, NewsEntity news) {
        this.collectTime = collectTime;
        this.news = news;
    }

    public static CollectItem fromNews(NewsEntity news) {
        return new CollectItem(String.valueOf(System.currentTimeMillis()), news);
    }

    public String getCollectTime() {
        return collectTime;
    }

    public NewsEntity getNews() {
        return news;
    }

    public String getNewsLink() {
        return news.getLink();
    }

    /**
     * The whole article, for the server to keep with the favourite and send back in favor_list.
     */
    public String getExtendJsonData() throws JSONException {
        return news.toJson().toString();
    }
}
