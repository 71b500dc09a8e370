/*
 * Turns each ApiService call into one POST on a named server endpoint through the RequestSender
 * singleton. Each method builds its request body in an anonymous ParamsBuilder, which adds an
 * action code and request fields on top of the common base parameters. The reply is parsed in one
 * of three ways: from the whole result object, from one key inside it, or as a list under a key. A
 * null parser with a Void callback is used where the result does not matter. The only state shared
 * outside RequestSender is the ChannelManager's cached hobby list, which fetchChapter and
 * loadGzhNews both read and then clear.
 */
package com.evrovan.wxhline.base.http.api;

import android.content.Context;

import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.gzh.GzhAccountList;
import com.evrovan.wxhline.model.BookInfo;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.entity.Channel;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.Chapter;
import com.evrovan.wxhline.read.entity.CityEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every call is independent, and its outcome reaches the caller only through the
 * HttpCallback it passes.
 */
class ApiImpl implements ApiService {

    @Override
    public void fetchSubscribedAccounts(Context context, final int action, HttpCallback<GzhAccountList> callback) {
        // The caller's action goes through unchanged. With no parse key, GzhAccountList.parser
        // reads the whole result object.
        RequestSender.getInstance().send(context, callback, "accountlist", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                putAction(body, action);
            }
        }, GzhAccountList.parser);
    }

    @Override
    public void fetchChannels(Context context, final boolean needCatList, HttpCallback<Channel> callback) {
        // Four methods post to "channel" and differ only by body. This one sends needcatlist
        // alone, uploadChannels sends channel_list, and subscribeChannel/loadChannelInfo send
        // channel_id with action 2 or 1.
        RequestSender.getInstance().send(context, callback, "channel", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                body.put("needcatlist", needCatList);
            }
        }, Channel.parser);
    }

    @Override
    public void uploadChannels(Context context, final List<ChannelEntity> channels, HttpCallback<Void> callback) {
        // Only channel IDs are sent, in list order. An empty list sends an empty channel_list
        // array, and the reply is not parsed.
        RequestSender.getInstance().send(context, callback, "channel", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                JSONArray array = new JSONArray();
                for (ChannelEntity channel : channels) {
                    array.put(channel.getChannelId());
                }
                body.put("channel_list", array);
            }
        }, null);
    }

    @Override
    public void subscribeChannel(Context context, final int channelId, HttpCallback<Channel> callback) {
        RequestSender.getInstance().send(context, callback, "channel", new RequestSender.ParamsBuilder() {

            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                body.put("channel_id", channelId);
                // Action 2 is what separates this request from loadChannelInfo, which sends the
                // same channel_id with action 1.
                putAction(body, 2);
            }
        }, Channel.parser);
    }

    @Override
    public void loadChannelInfo(Context context, final int channelId, HttpCallback<Channel> callback) {
        RequestSender.getInstance().send(context, callback, "channel", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                body.put("channel_id", channelId);
                putAction(body, 1);
            }
        }, Channel.parser);
    }

    @Override
    public void fetchCollectList(Context context, HttpCallback<List<CollectItem>> callback) {
        // sendList parses each element of result.favor_list with CollectItem.parser and delivers
        // them as one List. Action 1 on "usercenter" selects the favourites list.
        RequestSender.getInstance().sendList(context, callback, "usercenter",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, 1);
                    }
                }, CollectItem.parser, "favor_list");
    }

    @Override
    public void setSyncEnabled(Context context, boolean enabled) {
        // Sends nothing to the server; it only switches the shared HTTP client holder on or off
        // for this context.
        RequestSender.getInstance().setEnabled(context, enabled);
    }

    @Override
    public void updateChannel(Context context, final int action, final String target, HttpCallback<Void> callback) {
        // Both action and target go to the "hobby" endpoint exactly as the caller gives them, and
        // the reply is not parsed.
        RequestSender.getInstance().send(context, callback, "hobby",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, action);
                        body.put("target", target);
                    }
                }, null);
    }

    private void postUserAction(Context context, int action, NewsEntity news, ReadSource source, HttpCallback<Void> callback) {
        // -1 is the marker that postUserActionWithDuration uses to leave out the duration key.
        postUserActionWithDuration(context, action, news, source, -1, callback);
    }

    // A duration of -1 means no duration is sent
    private void postUserActionWithDuration(Context context, final int action, final NewsEntity news,
                                            final ReadSource readSource, final long duration, HttpCallback<Void> callback) {
        // All per-article user actions share the "useract" endpoint and differ only by action
        // code. The codes are 7 for reportNotInterested, 4 for reportUncollect, 5 for reportShare
        // and 8 for reportReadDuration.
        RequestSender.getInstance().send(context, callback, "useract",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        // news and readSource are dereferenced here, while RequestSender builds
                        // the body. If either is null, the NullPointerException is caught there
                        // and reported through callback.onFailure, and no request is sent.
                        putAction(body, action);
                        body.put("appendix", news.getAppendix());
                        body.put("target_link", news.getLink());
                        body.put("target_title", news.getTitle());
                        body.put("source", readSource.getName());
                        // Only exactly -1 is left out, so a duration of 0 is still sent as
                        // "duration":0.
                        if (duration != -1) {
                            body.put("duration", duration);
                        }
                    }
                }, null);

    }

    @Override
    public void reportCollect(Context context, final CollectItem item, final ReadSource readSource, HttpCallback<Void> callback) {
        // Builds its own body instead of using postUserActionWithDuration. Along with the four
        // common fields under action 3, it adds the publish source, open link, image list,
        // channel, type, video type and extend data.
        RequestSender.getInstance().send(context, callback, "useract",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, 3);
                        body.put("appendix", item.getNews().getAppendix());
                        body.put("target_link", item.getNews().getLink());
                        body.put("target_title", item.getNews().getTitle());
                        body.put("source", readSource.getName());
                        body.put("pub_source", item.getNews().getSource());
                        body.put("openlink", item.getNews().getOpenLink());
                        // Wraps the article's image URLs in a JSON array so they go out as an
                        // array, not a single string.
                        body.put("img_list", new JSONArray(item.getNews().getImageUrls()));
                        body.put("channel", item.getNews().getChannel());
                        body.put("type", item.getNews().getType());

                        body.put("video_type", item.getNews().getVideoType());
                        body.put("extend_json_data", item.getExtendJsonData());
                    }
                }, null);
    }

    @Override
    public void reportNotInterested(Context context, NewsEntity news, ReadSource readSource, HttpCallback<Void> callback) {
        postUserAction(context, 7, news, readSource, callback);
    }

    @Override
    public void reportUncollect(Context context, NewsEntity news, ReadSource readSource, HttpCallback<Void> callback) {
        postUserAction(context, 4, news, readSource, callback);
    }

    @Override
    public void reportReadDuration(Context context, NewsEntity news, ReadSource readSource, long duration, HttpCallback<Void> callback) {
        postUserActionWithDuration(context, 8, news, readSource, duration, callback);
    }

    @Override
    public void reportShare(Context context, NewsEntity news, ReadSource readSource, HttpCallback<Void> callback) {
        postUserAction(context, 5, news, readSource, callback);
    }

    @Override
    public void fetchChapter(Context context,
                             final int action, final String startTime, final ChannelEntity channel, final boolean needCatList,
                             final int startStreamId, final int endStreamId, HttpCallback<Chapter> callback) {
        RequestSender.getInstance().send(context, callback, "data",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, action);
                        // The start fields are sent only for action 2. For example, action 1 with
                        // endStreamId 40 sends action 1 and end_stream_id 40, with no start_time
                        // or start_stream_id.
                        if (action == 2) {
                            body.put("start_time", startTime);
                            body.put("start_stream_id", startStreamId);
                        }
                        body.put("end_stream_id", endStreamId);
                        // The cached hobby list is sent once, then cleared
                        ArrayList<ChannelEntity> hobbyList = ChannelManager.getInstance().getCachedList();
                        // Nothing is added when the cache is null or empty. Keys are sent here,
                        // while the channel field below sends a channel ID.
                        if (hobbyList != null && !hobbyList.isEmpty()) {
                            JSONArray array = new JSONArray();
                            for (ChannelEntity hobby : hobbyList) {
                                array.put(hobby.getKey());
                            }
                            body.put("hobby_list", array);
                            // The cache is cleared while the body is being built, before any reply
                            // arrives, so the next fetchChapter or loadGzhNews sends no hobby_list
                            // unless the cache is set again.
                            ChannelManager.getInstance().setCachedList(null);
                        }
                        body.put("channel", channel.getChannelId());
                        body.put("needcatlist", needCatList);

                    }
                }, Chapter.parser);
    }

    @Override
    public void getGzhInfo(Context context, final String globalAccountBiz, final int action,
                                 HttpCallback<GzhAccount> callback) {
        // Calls sendRequest directly to pass the parse key. GzhAccount.parser therefore reads
        // result.account_info, not the whole result object.
        RequestSender.getInstance().sendRequest(context, callback, "accountinfo",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        body.put("account_openid", globalAccountBiz);
                        putAction(body, action);
                    }
                }, GzhAccount.parser, "account_info");
    }

    @Override
    public void requestSubscribeAction(Context context, final String accountBiz, final String targetAccountName, final String source,
                            final int action, final HttpCallback<Void> callback) {
        // Sends the caller's action and passes no parser, so only success or failure reaches the
        // Void callback.
        RequestSender.getInstance().send(context, callback, "accountact", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                body.put("target_account_openid", accountBiz);
                body.put("target_account_name", targetAccountName);
                body.put("source", source);
                putAction(body, action);
            }
        }, null);
    }

    @Override
    public void requestSubscribe(final Context context, final String targetAccountBiz,
                             final String targetAccountName, final String source,
                             HttpCallback<GzhAccount> callback) {
        // Uses the same "accountact" endpoint as requestSubscribeAction, but the action is fixed
        // at 1 and the GzhAccount is parsed from result.account_info. requestSubscribeAction sends
        // the caller's action and parses nothing.
        RequestSender.getInstance().sendRequest(context, callback, "accountact", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                body.put("target_account_openid", targetAccountBiz);
                body.put("target_account_name", targetAccountName);
                body.put("source", source);
                putAction(body, 1);
            }
        }, GzhAccount.parser, "account_info");
    }

    @Override
    public void loadGzhNews(Context context, int action, final String startTime,
                                 final String accountBiz, final int startStreamId, final int endStreamId,
                                 HttpCallback<Chapter> callback) {
        // Builds the same body as fetchChapter, including the start fields only for action 2 and
        // the one-time hobby list. It posts to "account" and sends account_openid instead of
        // channel and needcatlist.
        RequestSender.getInstance().send(context, callback, "account",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, action);
                        if (action == 2) {
                            body.put("start_time", startTime);
                            body.put("start_stream_id", startStreamId);
                        }
                        body.put("end_stream_id", endStreamId);
                        // The cached hobby list is sent once, then cleared
                        ArrayList<ChannelEntity> hobbyList = ChannelManager.getInstance().getCachedList();
                        if (hobbyList != null && !hobbyList.isEmpty()) {
                            JSONArray array = new JSONArray();
                            for (ChannelEntity hobby : hobbyList) {
                                array.put(hobby.getKey());
                            }
                            body.put("hobby_list", array);
                            ChannelManager.getInstance().setCachedList(null);
                        }
                        body.put("account_openid", accountBiz);
                    }
                }, Chapter.parser);
    }

    @Override
    public void sendRequest(final int action, HttpCallback<BookInfo> callback) {
        // Uses the overload without a Context, so RequestSender posts with a null context. Putting
        // "action" directly has the same effect as putAction.
        RequestSender.getInstance().send(callback, "config", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                body.put("action", action);
            }
        }, BookInfo.parser);
    }

    @Override
    public void clearCache(Context context, final String data) {
        // The context argument is not passed on. The request uses its own callback, which only
        // logs the outcome, so callers are never told the result.
        RequestSender.getInstance().send(new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logger.log("success.");
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                Logger.log("failure.");
            }
        }, "upload",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        // data_type 1 labels the payload sent to "upload". The data string is sent
                        // as given.
                        body.put("data_type", 1);
                        body.put("data", data);
                    }
                }, null);
    }

    @Override
    public void getCurrentCity(Context context, HttpCallback<CityEntity> callback) {
        // Action 1 on "location" with a CityEntity parser. switchCity uses action 2 on the same
        // endpoint.
        RequestSender.getInstance().send(context, callback, "location",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, 1);
                    }
                }, CityEntity.parser);
    }

    @Override
    public void switchCity(Context context, final int id, HttpCallback<Void> callback) {
        // Action 2 on "location" sets the selected city by ID, and the reply is not parsed.
        RequestSender.getInstance().send(context, callback, "location", new RequestSender.ParamsBuilder() {
            @Override
            protected void fillParams(JSONObject body) throws JSONException {
                putAction(body, 2);
                body.put("selected_city_id", id);
            }
        }, null);
    }

    @Override
    public void fetchCityList(Context context, HttpCallback<List<CityEntity>> callback) {
        // Action 3 on "location": the cities the local channel can show, under result.city_list.
        RequestSender.getInstance().sendList(context, callback, "location",
                new RequestSender.ParamsBuilder() {
                    @Override
                    protected void fillParams(JSONObject body) throws JSONException {
                        putAction(body, 3);
                    }
                }, CityEntity.parser, "city_list");
    }
}
