/*
 * Sends subscribe and unsubscribe requests to the server and, on success, brings local state in
 * line with the result. That means updating the account table, invalidating read history,
 * refreshing the default channel and setting account-state flags, then calling the caller's
 * callback and posting a FollowState event on EventBus. A failure is passed straight to the
 * caller's callback and changes nothing locally. The single instance is created lazily by
 * getInstance.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;

import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.db.ReadHistoryTable;
import com.evrovan.wxhline.read.entity.ChannelEntity;

import de.greenrobot.event.EventBus;

/**
 * Description：订阅管理
 * Detail：关注公众号模块管理
 *
 */
public class SubscribeManager {

    private static SubscribeManager sInstance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SubscribeManager getInstance() {
        if (sInstance == null) {
            sInstance = new SubscribeManager();
        }
        return sInstance;
    }

    private SubscribeManager() {

    }

    /**
     * Description: 订阅指定的公众号 Params: context - 上下文对象 openId - 需要订阅的公众号
     * name - 公众号名称 wx_num - 公众号微信号 callback -
     * 回调对象(对订阅请求结果回调通知) Returns: void
     */
    public void subscribe(
            Context context, final String openId, final String name, 
            final String source, final HttpCallback<GzhAccount> callback) {
        // On success the local table and read history are updated, then the default channel is
        // refreshed, the account flags are set, callback.onSuccess runs and FollowState(openId,
        // true) is posted. callback must not be null.
        ApiFactory.getApi().requestSubscribe(context, openId, name, source, new HttpCallback<GzhAccount>() {
            @Override
            public void onSuccess(GzhAccount t) {
                // Stores the account the server returned. insert first removes any row with the
                // same openid.
                AccountDao.insert(t);
                ReadHistoryTable.invalidate();
                ChannelManager.getInstance().refreshChannel(ChannelEntity.getDefaultChannelKey());
                AccountStateHelper.setSubscribeChanged(true);
                AccountStateHelper.setReadListChanged(true);
                callback.onSuccess(t);
                EventBus.getDefault().post(new FollowState(openId, true));
            }

            @Override
            public void onFailure(FailedInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });

    }

    /**
     * Works like subscribe, but uses requestSubscribeAction with action 2. On success it deletes
     * the local row by openId and posts FollowState(openId, false). callback must not be null.
     */
    public void unsubscribe(
            Context context, final String openId, final String name,
            final String source, final HttpCallback<Void> callback) {
        ApiFactory.getApi().requestSubscribeAction(context, openId, name, source, 2, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void t) {
                // deleteByOpenId marks the cached count dirty, so the next getCount recounts.
                AccountDao.deleteByOpenId(openId);
                ReadHistoryTable.invalidate();
                ChannelManager.getInstance().refreshChannel(ChannelEntity.getDefaultChannelKey());
                AccountStateHelper.setSubscribeChanged(true);
                AccountStateHelper.setReadListChanged(true);
                callback.onSuccess(t);
                // Posted only after the caller's onSuccess has returned.
                EventBus.getDefault().post(new FollowState(openId, false));
            }

            @Override
            public void onFailure(FailedInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }

}
