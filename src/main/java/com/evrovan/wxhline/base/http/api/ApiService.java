/*
 * Declares the app's server operations. Most take a Context, and each reports its outcome through
 * an HttpCallback whose type argument is the decoded result. Calls typed HttpCallback<Void> return
 * no payload, so only success or failure matters to the caller. setSyncEnabled and clearCache take
 * no callback, so callers get no result from them. The shared implementation comes from
 * ApiFactory.getApi.
 */
package com.evrovan.wxhline.base.http.api;

import android.content.Context;

import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.gzh.GzhAccountList;
import com.evrovan.wxhline.model.BookInfo;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.entity.Channel;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.Chapter;
import com.evrovan.wxhline.read.entity.CityEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;

import java.util.List;

public interface ApiService {

    /**
     * Unlike the other methods, this one takes no Context.
     */
    void sendRequest(int action, HttpCallback<BookInfo> callback);

    void fetchSubscribedAccounts(Context context, int action, HttpCallback<GzhAccountList> callback);

    void updateChannel(Context context, int action, String target, HttpCallback<Void> callback);

    /**
     * startStreamId and endStreamId are adjacent ints, so swapping them still compiles.
     */
    void fetchChapter(Context context, int action, String startTime, ChannelEntity channel, boolean needCatList, int startStreamId, int endStreamId, HttpCallback<Chapter> callback);

    /**
     * Uses the same time and stream-id paging parameters as fetchChapter, but takes an account biz
     * string in place of a ChannelEntity and the needCatList flag.
     */
    void loadGzhNews(Context context, int action, String startTime, String accountBiz, int startStreamId, int endStreamId, HttpCallback<Chapter> callback);

    void fetchCollectList(Context context, HttpCallback<List<CollectItem>> callback);

    void reportCollect(Context context, CollectItem item, ReadSource readSource, HttpCallback<Void> callback);

    void reportReadDuration(Context context, NewsEntity newsEntity, ReadSource readSource, long duration, HttpCallback<Void> callback);

    void reportNotInterested(Context context, NewsEntity newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void getGzhInfo(Context context, String globalAccountBiz, int action, HttpCallback<GzhAccount> responseCallback);

    void requestSubscribeAction(Context context, String accountBiz, String targetAccountName, String source, int action, HttpCallback<Void> callback);

    /**
     * Takes the same inputs as requestSubscribeAction without the action code, and yields a
     * GzhAccount instead of nothing.
     */
    void requestSubscribe(Context context, String targetAccountBiz, String targetAccountName, String source, HttpCallback<GzhAccount> responseCallback);

    void uploadChannels(Context context, List<ChannelEntity> channels, HttpCallback<Void> callback);

    void setSyncEnabled(Context context, boolean enabled);

    void fetchChannels(Context context, boolean needCatList, HttpCallback<Channel> callback);

    /**
     * subscribeChannel and loadChannelInfo both take an int channel id and return a Channel.
     */
    void subscribeChannel(Context context, int channelId, HttpCallback<Channel> callback);

    void getCurrentCity(Context mContext, HttpCallback<CityEntity> callback);

    void reportUncollect(Context context, NewsEntity newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void loadChannelInfo(Context context, int id, HttpCallback<Channel> callback);

    void reportShare(Context mContext, NewsEntity newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void switchCity(Context mContext, int id, HttpCallback<Void> httpCallback);

    void fetchCityList(Context context, HttpCallback<List<CityEntity>> callback);

    void clearCache(Context context, String data);
}
