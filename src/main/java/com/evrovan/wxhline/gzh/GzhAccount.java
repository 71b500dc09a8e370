/*
 * Holds one official account read from the server's account JSON, along with its recommended
 * articles, and makes it shareable. The nested parser reads every field with opt* calls, so a
 * missing key gives an empty string or 0 rather than an exception. It then builds the recommended
 * list and passes everything to the single constructor. After construction only the unread count,
 * subscriber count and subscribed flag can change. Writing back to JSON is not supported: toJson
 * throws AppException, so instances come only from JSON or the constructor.
 */
package com.evrovan.wxhline.gzh;

import com.evrovan.wxhline.base.exception.AppException;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.share.IShareable;
import com.evrovan.wxhline.share.converter.IShareEntityConverter;
import com.evrovan.wxhline.share.converter.ShareGzhInfoEntityConverter;
import com.wlx.common.json.JsonEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 公众号实体，公众号列表中的元素
public class GzhAccount implements IShareable<GzhAccount>, JsonEntity, Serializable {

    /**
     * Shared parser with no state; GzhAccountList calls parseAccount on it for each element of an
     * account list.
     */
    public static final GzhAccountParser parser = new GzhAccountParser();

    public static class GzhAccountParser implements JsonEntity.Parser {
        @Override
        public Object fromJson(JSONObject json) {
            // Delegates to parseAccount, which callers can use directly to get the concrete type
            // without a cast.
            return parseAccount(json);
        }

        public GzhAccount parseAccount(JSONObject json) {
            String openId = json.optString("account_openid");
            String name = json.optString("account_name");
            int unreadCount = json.optInt("unread_article_cnt");
            String summary = json.optString("summary");
            String icon = json.optString("icon");
            int tag = json.optInt("tag");
            int identifyResult = json.optInt("identify_status");
            String identifyDetail = json.optString("identify_detail");
            int subscribeNum = json.optInt("subscribe_num");
            String wxNum = json.optString("account_wx_num");
            int isSubed = json.optInt("issubed");
            // Appending three zeros multiplies the digit string by 1000 without parsing it, e.g.
            // "1500000000" becomes "1500000000000" and "0" becomes "0000", which the list adapter
            // shows as no time.
            String updateTimeInMillis = json.optString("update_time") + "000";
            String latestTitle = json.optString("title_latest_article");

            // Only items that NewsItem.parse returns as a NewsEntity are kept, and each is stamped
            // with this account's name and openId before being added.
            ArrayList<NewsItem> rec_list = new ArrayList<NewsItem>();
            JSONArray articleArr = json.optJSONArray("rec_article_list");
            if (articleArr != null) {
                for (int j = 0, len = articleArr.length(); j < len; ++j) {
                    try {
                        NewsItem newsItem = NewsItem.parse(articleArr.getJSONObject(j));
                        if (newsItem != null && newsItem instanceof NewsEntity) {
                            ((NewsEntity) newsItem).setAccountName(name);
                            ((NewsEntity) newsItem).setOpenId(openId);
                            rec_list.add(newsItem);
                        }
                    } catch (JSONException e) {
                        // A malformed element is logged and skipped; the loop goes on with the
                        // remaining elements.
                        e.printStackTrace();
                    }
                }
            }
            // The argument order must match the constructor, where wxNum comes third, before
            // unreadCount, unlike the order in which the values are read above.
            return new GzhAccount(openId, name, wxNum, unreadCount, summary, icon, tag, identifyResult, identifyDetail, subscribeNum, isSubed, rec_list, updateTimeInMillis, latestTitle);

        }
    }

    private String openId; // 公众号的id，唯一识别公众号
    private String name; // 公众号名称
    private String wxNum; //账号的微信原始号
    private int unreadCount; // 未读文章数
    private String summary; // 账号简介
    private String icon; // 头像图片链接
    private int tag; // 官方标签
    private int identifyStatus; // 实名认证状态
    private String identifyDetail; // 实名认证的说明
    private int subscribeNum; // 订阅人数
    /**
     * Keeps the raw int from issubed; isSubscribed treats any nonzero value as subscribed, while
     * setSubscribed writes only 1 or 0.
     */
    private int subscribed; // 当前用户是否订阅
    private ArrayList<NewsItem> recArticles; // 文章列表数据
    private String updateTime; //该账号最新文章的发布（修改）时间
    private String latestTitle; //该账号最新文章的标题

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getWxNum() {
        return wxNum;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Only an identify_status of exactly 1 counts as verified; any other value, including a
     * missing key read as 0, does not.
     */
    public boolean isVerified() {
        return identifyStatus == 1;
    }

    public int getIdentifyStatus() {
        return identifyStatus;
    }

    public String getIdentifyDetail() {
        return identifyDetail;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public void setSubscribeNum(int subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public boolean isSubscribed() {
        return subscribed != 0;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed ? 1 : 0;
    }

    public ArrayList<NewsItem> getRecArticles() {
        return recArticles;
    }

    /**
     * Returns the string built by the parser, not a number, e.g. "0000" when the server sent 0.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public String getLatestTitle() {
        return latestTitle;
    }

    public GzhAccount(String open_id, String name, String wx_num, int unread_count, String summary, String icon, int tag
            , int identify_status, String identify_detail, int subscribe_num, int is_subed, ArrayList<NewsItem> rec, String up_time, String title_lat) {
        openId = open_id;
        this.name = name;
        wxNum = wx_num;
        unreadCount = unread_count;
        this.summary = summary;
        this.icon = icon;
        this.tag = tag;
        identifyStatus = identify_status;
        identifyDetail = identify_detail;
        subscribeNum = subscribe_num;
        subscribed = is_subed;
        recArticles = rec;
        updateTime = up_time;
        latestTitle = title_lat;
    }

    @Override
    public JSONObject toJson() {
        throw new AppException();// 不支持此方法
    }

    @Override
    public IShareEntityConverter<GzhAccount> createShareParamConverter() {
        return new ShareGzhInfoEntityConverter();
    }
}
