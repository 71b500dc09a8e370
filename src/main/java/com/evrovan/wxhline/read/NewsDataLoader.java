package com.evrovan.wxhline.read;

import android.content.Context;
import android.os.Bundle;

import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.read.db.ReadHistoryTable;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.Chapter;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one channel's news list, filling the caller's list in place. A refresh asks the server
 * for the items newer than the list's newest; loading more asks it for the items older than the
 * list's oldest. Every page the server sends is stored for the channel, and the stored items
 * stand in when the server has nothing older or cannot be reached.
 */
public class NewsDataLoader {

    /** Items per page as the server sends them: a full page of newer items may not reach the list. */
    private static final int PAGE_SIZE = 10;

    private static final int ACTION_NEWER = 1;
    private static final int ACTION_OLDER = 2;

    /** Group titles the list adds itself; they have no place in the paging. */
    private static final int TYPE_GROUP_TITLE = -1;

    /** LoadMoreCallback.onLoadDataFromDb: the server had nothing older. */
    public static final int PULLUP_DB_INCONTINUITY_STREAMID_AND_NET_NODATA = 2;
    /** LoadMoreCallback.onLoadDataFromDb: the server could not be reached. */
    public static final int PULLUP_DB_NET_FAILED = 3;
    /** LoadMoreCallback.onNoData: nothing older on the server or stored. */
    public static final int PULLUP_NODATA_NET_SUCCESS_DB_NODATA = 1;
    /** LoadMoreCallback.onNoData: the server sent only items the list already has. */
    public static final int PULLUP_NODATA_NET_SUCCESS_ALLREADY_IN_LIST = 2;
    /** LoadMoreCallback.onNoData: the server could not be reached and nothing older is stored. */
    public static final int PULLUP_NODATA_NET_FAILED_DB_NODATA = 3;

    private static final String KEY_HAS_MORE_DATA = "news_data_loader_has_more_data";

    private final Context mContext;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mHasMoreData = true;

    NewsDataLoader(Context context) {
        mContext = context;
    }

    public void restoreState(Bundle state) {
        mHasMoreData = state.getBoolean(KEY_HAS_MORE_DATA, true);
    }

    public void saveState(Bundle state) {
        state.putBoolean(KEY_HAS_MORE_DATA, mHasMoreData);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    public boolean isLoading() {
        return mRefreshing || mLoadingMore;
    }

    public boolean canLoadMore() {
        return mHasMoreData;
    }

    public void loadData(List<NewsItem> list, ChannelEntity channel, LoadResultCallback callback) {
        refreshData(list, channel, callback);
    }

    public void loadData(List<NewsItem> list, ChannelEntity channel, LoadMoreCallback callback) {
        loadMoreData(list, channel, callback);
    }

    /**
     * The channel's newest stored page, added to the list and handed to the listener.
     */
    public void loadInitData(final List<NewsItem> list, final ChannelEntity channel, final OnLoadListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public Object doInBackground() {
                return loadOlderFromDb(channel, Integer.MAX_VALUE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                ArrayList<NewsItem> items = (ArrayList<NewsItem>) result;
                list.addAll(items);
                listener.onLoadFinished(items);
            }
        });
    }

    public void refreshData(final List<NewsItem> list, final ChannelEntity channel, final LoadResultCallback callback) {
        mRefreshing = true;
        final NewsItem newest = firstItem(list);
        ApiFactory.getApi().fetchChapter(mContext, ACTION_NEWER, "", channel, false, 0,
                newest == null ? 0 : newest.getStreamId(), new HttpCallback<Chapter>() {
                    @Override
                    public void onComplete(Chapter chapter) {
                        // Runs on the parsing thread, before onSuccess.
                        ReadHistoryTable.saveNews(channel, chapter.getNewsList());
                    }

                    @Override
                    public void onSuccess(Chapter chapter) {
                        mRefreshing = false;
                        List<NewsItem> fresh = notInList(list, chapter.getNewsList());
                        if (fresh.isEmpty()) {
                            callback.onLoadNoData();
                            return;
                        }
                        // A full page may stop short of the list's newest item. The new page then
                        // starts the list over, and the items in between come by loading more.
                        boolean continuous = newest != null && chapter.getNewsList().size() < PAGE_SIZE;
                        if (!continuous) {
                            list.clear();
                            mHasMoreData = true;
                        }
                        list.addAll(0, fresh);
                        callback.onLoadData(fresh.size(), continuous);
                    }

                    @Override
                    public void onFailure(FailedInfo failedInfo) {
                        Logger.debug("NewsDataLoader -> refresh failed : " + failedInfo);
                        mRefreshing = false;
                        callback.onLoadFailed();
                    }
                });
    }

    public void loadMoreData(final List<NewsItem> list, final ChannelEntity channel, final LoadMoreCallback callback) {
        mLoadingMore = true;
        NewsItem oldest = lastItem(list);
        final int oldestStreamId = oldest == null ? Integer.MAX_VALUE : oldest.getStreamId();
        ApiFactory.getApi().fetchChapter(mContext, ACTION_OLDER, oldest == null ? "" : oldest.getTime(), channel,
                false, oldest == null ? 0 : oldest.getStreamId(), 0, new HttpCallback<Chapter>() {
                    @Override
                    public void onComplete(Chapter chapter) {
                        ReadHistoryTable.saveNews(channel, chapter.getNewsList());
                    }

                    @Override
                    public void onSuccess(Chapter chapter) {
                        List<NewsItem> older = notInList(list, chapter.getNewsList());
                        if (!older.isEmpty()) {
                            mLoadingMore = false;
                            list.addAll(older);
                            callback.onLoadDataFromNet();
                        } else if (!chapter.getNewsList().isEmpty()) {
                            mLoadingMore = false;
                            mHasMoreData = false;
                            callback.onNoData(PULLUP_NODATA_NET_SUCCESS_ALLREADY_IN_LIST);
                        } else {
                            loadMoreFromDb(list, channel, oldestStreamId, callback,
                                    PULLUP_DB_INCONTINUITY_STREAMID_AND_NET_NODATA, PULLUP_NODATA_NET_SUCCESS_DB_NODATA);
                        }
                    }

                    @Override
                    public void onFailure(FailedInfo failedInfo) {
                        Logger.debug("NewsDataLoader -> load more failed : " + failedInfo);
                        loadMoreFromDb(list, channel, oldestStreamId, callback,
                                PULLUP_DB_NET_FAILED, PULLUP_NODATA_NET_FAILED_DB_NODATA);
                    }
                });
    }

    private void loadMoreFromDb(final List<NewsItem> list, final ChannelEntity channel, final int oldestStreamId,
                                final LoadMoreCallback callback, final int fromDbCode, final int noDataCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public Object doInBackground() {
                return loadOlderFromDb(channel, oldestStreamId);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                mLoadingMore = false;
                ArrayList<NewsItem> older = (ArrayList<NewsItem>) result;
                if (older.isEmpty()) {
                    // Only a server that has nothing more ends the list; after a failure it may
                    // be asked again.
                    mHasMoreData = noDataCode == PULLUP_NODATA_NET_FAILED_DB_NODATA;
                    callback.onNoData(noDataCode);
                } else {
                    list.addAll(older);
                    callback.onLoadDataFromDb(fromDbCode);
                }
            }
        });
    }

    // Up to a page of the channel's stored items older than the given stream id, newest first.
    private static ArrayList<NewsItem> loadOlderFromDb(ChannelEntity channel, int streamId) {
        ArrayList<NewsItem> older = new ArrayList<NewsItem>();
        int offset = 0;
        List<NewsItem> rows = ReadHistoryTable.loadNews(channel, offset, PAGE_SIZE);
        while (!rows.isEmpty() && older.size() < PAGE_SIZE) {
            for (NewsItem item : rows) {
                if (item.getStreamId() < streamId && older.size() < PAGE_SIZE) {
                    older.add(item);
                }
            }
            offset += rows.size();
            rows = ReadHistoryTable.loadNews(channel, offset, PAGE_SIZE);
        }
        return older;
    }

    private static List<NewsItem> notInList(List<NewsItem> list, List<NewsItem> items) {
        List<NewsItem> fresh = new ArrayList<NewsItem>();
        for (NewsItem item : items) {
            if (!list.contains(item)) {
                fresh.add(item);
            }
        }
        return fresh;
    }

    private static NewsItem firstItem(List<NewsItem> list) {
        for (NewsItem item : list) {
            if (item.getType() != TYPE_GROUP_TITLE) {
                return item;
            }
        }
        return null;
    }

    private static NewsItem lastItem(List<NewsItem> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getType() != TYPE_GROUP_TITLE) {
                return list.get(i);
            }
        }
        return null;
    }

    public interface OnLoadListener {
        void onLoadFinished(ArrayList<NewsItem> newsItems);
    }

    public interface LoadResultCallback {
        void onLoadNoData();

        void onLoadData(int newDataCount, boolean isContinuityStreamId);

        void onLoadFailed();
    }

    public interface LoadMoreCallback {
        void onLoadDataFromDb(int value);

        void onNoData(int value);

        void onLoadDataFromNet();
    }
}
