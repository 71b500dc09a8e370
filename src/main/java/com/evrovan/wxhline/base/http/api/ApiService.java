package com.evrovan.wxhline.base.http.api;

import android.content.Context;

import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.gzh.GzhAccountList;
import com.evrovan.wxhline.model.BookInfo;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.model.Channel;
import com.evrovan.wxhline.read.model.ChannelEntity;
import com.evrovan.wxhline.read.model.Chapter;
import com.evrovan.wxhline.read.model.CityEntity;
import com.evrovan.wxhline.read.model.NewsEntity;

import java.util.List;

/**
 * Results come back through the HttpCallback argument, not return values.
 */
public interface ApiService {

    void fetchBookInfo(int bookId, HttpCallback<BookInfo> callback);

    void fetchGzhDetail(Context context, int bookId, HttpCallback<GzhAccountList> callback);

    /**
     * With HttpCallback<Void>, only success or failure carries meaning; a Void value can only be
     * null.
     */
    void submitAction(Context context, int action, String extra, HttpCallback<Void> callback);

    /**
     * type and from are adjacent ints, so swapping them still compiles.
     */
    void fetchChapter(Context context, int id, String extras, ChannelEntity channelEntity, boolean hasDot, int type, int from, HttpCallback<Chapter> callback);

    void fetchChapterByUrl(Context context, int id, String urlarg, String extras, int type, int from, HttpCallback<Chapter> callback);

    void fetchCollectList(Context context, HttpCallback<List<CollectItem>> callback);

    void addCollect(Context context, CollectItem newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void updateReadProgress(Context context, NewsEntity newsEntity, ReadSource readSource, long reportDots, HttpCallback<Void> callback);

    void saveReadRecord(Context context, NewsEntity newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void fetchGzhArticles(Context context, String uinkey, int offset, HttpCallback<GzhAccount> responseCallback);

    void reportEvent(Context context, String bizType, String readId, String dataExtend, int needSave, HttpCallback<Void> callback);

    void fetchGzhInfo(Context context, String uinkey, String name, String wxnum, HttpCallback<GzhAccount> responseCallback);

    void uploadBookmarks(Context context, List<ChannelEntity> bookmarks, HttpCallback<Void> callback);

    /**
     * No callback, so the caller learns neither result nor failure.
     */
    void setSyncEnabled(Context context, boolean enabled);

    void fetchSyncState(Context context, boolean stored, HttpCallback<Channel> callback);

    void fetchReadConfig(Context context, int bookId, HttpCallback<Channel> callback);

    void fetchReadHistory(Context mContext, HttpCallback<CityEntity> callback);

    void removeFromShelf(Context context, NewsEntity newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void fetchReadStatus(Context context, int id, HttpCallback<Channel> callback);

    void updateBookmark(Context mContext, NewsEntity newsEntity, ReadSource readSource, HttpCallback<Void> callback);

    void deleteBook(Context mContext, int bookid, HttpCallback<Void> httpCallback);

    /**
     * Also has no callback.
     */
    void clearCache(Context context, String key);
}
