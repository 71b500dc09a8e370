// Stand-in for the app's remote servers (news server): the encrypted-JSON API of top.news.example.
package com.evrovan.newsserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class NewsApi {

    private static final class ApiError extends RuntimeException {
        ApiError(String msg) {
            super(msg);
        }
    }

    private final NewsData data;

    NewsApi(NewsData data) {
        this.data = data;
    }

    // The reply text, or null for an endpoint that does not exist.
    String handle(String endpoint, String queryMid, String body) {
        Map<String, Object> req;
        try {
            req = Json.parseObject(NewsServer.decodeReq(body));
        } catch (IllegalArgumentException e) {
            return fail("bad req: " + e.getMessage());
        }
        String mid = queryMid != null && !queryMid.isEmpty() ? queryMid : Json.asString(req.get("mid"));
        if (mid == null || mid.isEmpty()) {
            return fail("missing mid");
        }
        NewsData.User user = data.user(mid);
        int action = (int) Json.asLong(req.get("action"), 0);
        Map<String, Object> result;
        try {
            switch (endpoint) {
                case "config": result = config(); break;
                case "channel": result = channel(user, action, req); break;
                case "data": result = news(user, action, req); break;
                case "hobby": result = record(user, "hobby " + action + " " + req.get("target")); break;
                case "location": result = location(user, action, req); break;
                case "accountlist": result = accountList(user); break;
                case "accountinfo": result = accountInfo(user, req); break;
                case "accountact": result = accountAct(user, action, req); break;
                case "account": result = accountNews(action, req); break;
                case "usercenter": result = userCenter(user, action); break;
                case "useract": result = userAct(user, action, req); break;
                case "upload": result = record(user, "upload " + req.get("data_type") + " " + req.get("data")); break;
                default: return null;
            }
        } catch (ApiError e) {
            return fail(e.getMessage());
        }
        return Json.write(NewsData.map("status", 1, "msg", "ok", "result", result));
    }

    private static String fail(String msg) {
        return Json.write(NewsData.map("status", 0, "msg", msg, "result", NewsData.map()));
    }

    private static String require(Map<String, Object> req, String key) {
        String value = Json.asString(req.get(key));
        if (value == null || value.isEmpty()) {
            throw new ApiError("missing " + key);
        }
        return value;
    }

    private NewsData.Channel channelOf(Object id) {
        NewsData.Channel c = data.channelById.get((int) Json.asLong(id, -1));
        if (c == null) {
            throw new ApiError("no such channel: " + id);
        }
        return c;
    }

    private NewsData.Account accountOf(String openid) {
        NewsData.Account a = data.accountById.get(openid);
        if (a == null) {
            throw new ApiError("no such account: " + openid);
        }
        return a;
    }

    private Map<String, Object> record(NewsData.User user, String event) {
        synchronized (user) {
            user.events.add(event);
        }
        return NewsData.map();
    }

    // ---- wire shapes ----

    // type: 0 no picture, 1 one picture, 2 three pictures.
    static Map<String, Object> newsJson(NewsData.Article a) {
        Map<String, Object> m = NewsData.map(
                "type", a.images.isEmpty() ? 0 : a.images.size() < 3 ? 1 : 2,
                "stream_id", a.streamId,
                "key", md5(a.link()),
                "title", a.title,
                "link", a.link(),
                "transcode_link", a.transcodeLink(),
                "time", a.timeText(),
                "read_num", (a.streamId * 7919) % 100000,
                "img_list", new ArrayList<>(a.images),
                "summary", a.digest(),
                "pub_source", a.source,
                "appendix", "sid=" + a.streamId,
                "openlink", a.link(),
                "channel", a.channel,
                "video_type", 0,
                "scheme_type", 0,
                "scheme_url", "");
        if (a.streamId % 7 == 0) {
            m.put("tag", NewsData.map("icon", "", "text", "热", "color", "ff5a5a"));
        }
        if (a.account != null) {
            m.put("account_openid", a.account.openid);
            m.put("account_name", a.account.name);
        }
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String gzhUrl(NewsData.Account a) {
        return "http://accounts.news.example/gzhwap?openid=" + NewsServer.urlEncode(a.openid);
    }

    private Map<String, Object> accountJson(NewsData.Account a, NewsData.User user, boolean withArticles) {
        boolean subscribed;
        int unread;
        synchronized (user) {
            subscribed = user.follows.contains(a.openid);
            unread = subscribed ? user.unread.getOrDefault(a.openid, 0) : 0;
        }
        List<Object> rec = new ArrayList<>();
        if (withArticles) {
            for (int i = 0; i < 3 && i < a.articles.size(); i++) {
                rec.add(newsJson(a.articles.get(i)));
            }
        }
        NewsData.Article latest = a.articles.isEmpty() ? null : a.articles.get(0);
        return NewsData.map(
                "account_openid", a.openid,
                "account_name", a.name,
                "account_wx_num", a.wxNum,
                "unread_article_cnt", unread,
                "summary", a.summary,
                "icon", a.icon(),
                "tag", a.tag,
                "identify_status", a.verified ? 1 : 0,
                "identify_detail", a.identifyDetail,
                "subscribe_num", a.subscribeNum,
                "issubed", subscribed ? 1 : 0,
                "update_time", latest == null ? "0" : String.valueOf(latest.time),
                "title_latest_article", latest == null ? "" : latest.title,
                "rec_article_list", rec);
    }

    // The local channel (kind "local") carries the user's city as its name and subid. type: 0 plain,
    // 1 new channel, 2 added by the user.
    private Map<String, Object> channelJson(NewsData.Channel c, NewsData.User user, boolean selected) {
        boolean local = "local".equals(c.kind);
        NewsData.City city = local ? data.cityById.get(user.cityId) : null;
        int type = user.added.contains(c.id) ? 2 : c.isNew ? 1 : 0;
        return NewsData.map(
                "id", c.id,
                "subid", city != null ? city.subid : -1,
                "name", city != null ? city.name : c.name,
                "type", type,
                "select", selected ? 1 : 0,
                "drag_enable", c.fixed ? 0 : 1,
                "show_tips", type == 1 && !selected ? 1 : 0);
    }

    // All channels in bar order, the user's bar first; the subscription channel only while the user follows
    // an account. The caller holds the user's lock.
    private Map<String, Object> channelResult(NewsData.User user, int subscribed) {
        List<Integer> bar = new ArrayList<>(data.channelList(user));
        boolean follows = !user.follows.isEmpty();
        List<Object> list = new ArrayList<>();
        for (int id : bar) {
            NewsData.Channel c = data.channelById.get(id);
            if (follows || !"gzh".equals(c.kind)) {
                list.add(channelJson(c, user, true));
            }
        }
        for (NewsData.Channel c : data.channels) {
            if (!bar.contains(c.id) && (follows || !"gzh".equals(c.kind))) {
                list.add(channelJson(c, user, false));
            }
        }
        return NewsData.map("version", String.valueOf(user.channelVersion), "subscribed", subscribed, "channel_list", list);
    }

    private Map<String, Object> cityJson(NewsData.City c) {
        return NewsData.map("subid", c.subid, "name", c.name, "pinyin", c.pinyin);
    }

    private Map<String, Object> chapter(List<NewsData.Article> page) {
        List<Object> list = new ArrayList<>();
        for (NewsData.Article a : page) {
            list.add(a.cardOf != 0 ? cardJson(a) : newsJson(a));
        }
        return NewsData.map("news_list", list);
    }

    private Map<String, Object> cardJson(NewsData.Article card) {
        List<Object> news = new ArrayList<>();
        for (NewsData.Article a : data.topic(card.cardOf, 3)) {
            news.add(newsJson(a));
        }
        return NewsData.map(
                "type", 4,
                "stream_id", card.streamId,
                "key", "card-" + card.streamId,
                "time", card.timeText(),
                "title", card.title,
                "channel_title", data.channelById.get(card.cardOf).name,
                "news_list", news,
                "more", NewsData.map("text", "查看更多"),
                "topic", NewsData.map("scheme_type", 1, "scheme_url", String.valueOf(card.cardOf)));
    }

    // ---- endpoints ----

    // Scheme "2" opens a web page.
    private Map<String, Object> config() {
        return NewsData.map(
                "start_page", NewsData.map("image_url", NewsData.IMAGE_HOST + "/splash/start.png", "type", "2",
                        "result", NewsData.SEARCH_HOST + "/wxpage/act.html"),
                "activity", NewsData.map("scheme_id", "2", "scheme_param", NewsData.SEARCH_HOST + "/wxpage/act.html"),
                "ad", NewsData.map("image_url", NewsData.IMAGE_HOST + "/ad/banner.png", "scheme_type", "2",
                        "scheme_url", NewsData.SEARCH_HOST + "/wxpage/ad.html"));
    }

    private Map<String, Object> channel(NewsData.User user, int action, Map<String, Object> req) {
        if (req.containsKey("channel_list")) {
            if (!(req.get("channel_list") instanceof List)) {
                throw new ApiError("channel_list is not a list");
            }
            List<Integer> ids = new ArrayList<>();
            for (Object id : (List<?>) req.get("channel_list")) {
                ids.add(channelOf(id).id);
            }
            synchronized (user) {
                user.channels = ids;
                user.added.retainAll(ids);
                user.channelVersion++;
                return channelResult(user, 0);
            }
        }
        if (req.containsKey("channel_id")) {
            NewsData.Channel c = channelOf(req.get("channel_id"));
            synchronized (user) {
                List<Integer> list = data.channelList(user);
                if (action == 2) {
                    if (!list.contains(c.id)) {
                        list = new ArrayList<>(list);
                        list.add(c.id);
                        user.channels = list;
                        user.added.add(c.id);
                        user.channelVersion++;
                    }
                } else if (action != 1) {
                    throw new ApiError("unknown action " + action);
                }
                return channelResult(user, data.channelList(user).contains(c.id) ? 1 : 0);
            }
        }
        synchronized (user) {
            return channelResult(user, 0);
        }
    }

    private Map<String, Object> news(NewsData.User user, int action, Map<String, Object> req) {
        NewsData.Channel c = channelOf(req.get("channel"));
        List<NewsData.Article> articles;
        synchronized (user) {
            articles = data.channelArticles(c, user.cityId, user.follows);
        }
        return chapter(NewsData.page(articles, action, Json.asLong(req.get("end_stream_id"), 0),
                Json.asString(req.get("start_time")), Json.asLong(req.get("start_stream_id"), 0)));
    }

    private Map<String, Object> location(NewsData.User user, int action, Map<String, Object> req) {
        if (action == 2) {
            NewsData.City c = data.cityById.get((int) Json.asLong(req.get("selected_city_id"), -1));
            if (c == null) {
                throw new ApiError("no such city: " + req.get("selected_city_id"));
            }
            synchronized (user) {
                user.cityId = c.subid;
            }
            return NewsData.map();
        }
        if (action == 3) {
            List<Object> list = new ArrayList<>();
            for (NewsData.City c : data.cities) {
                list.add(cityJson(c));
            }
            return NewsData.map("city_list", list);
        }
        synchronized (user) {
            return cityJson(data.cityById.get(user.cityId));
        }
    }

    private Map<String, Object> accountList(NewsData.User user) {
        List<String> follows;
        synchronized (user) {
            follows = new ArrayList<>(user.follows);
        }
        List<Object> list = new ArrayList<>();
        for (String openid : follows) {
            list.add(accountJson(data.accountById.get(openid), user, true));
        }
        return NewsData.map("account_cnt", list.size(), "account_list", list);
    }

    private Map<String, Object> accountInfo(NewsData.User user, Map<String, Object> req) {
        return NewsData.map("account_info", accountJson(accountOf(require(req, "account_openid")), user, true));
    }

    private Map<String, Object> accountAct(NewsData.User user, int action, Map<String, Object> req) {
        NewsData.Account a = accountOf(require(req, "target_account_openid"));
        synchronized (user) {
            switch (action) {
                case 1:
                    // The answer is the account as it stood before the follow.
                    Map<String, Object> before = accountJson(a, user, true);
                    if (!user.follows.contains(a.openid)) {
                        user.follows.add(0, a.openid);
                        user.unread.put(a.openid, Math.min(3, a.articles.size()));
                        countFollower(a, 1);
                    }
                    user.events.add("follow " + a.openid + " from " + req.get("source"));
                    return NewsData.map("account_info", before);
                case 2:
                    if (user.follows.remove(a.openid)) {
                        countFollower(a, -1);
                    }
                    user.unread.remove(a.openid);
                    user.events.add("unfollow " + a.openid + " from " + req.get("source"));
                    return NewsData.map();
                case 3:
                    user.unread.put(a.openid, 0);
                    return NewsData.map();
                default:
                    throw new ApiError("unknown action " + action);
            }
        }
    }

    private static void countFollower(NewsData.Account a, int change) {
        synchronized (a) {
            a.subscribeNum += change;
        }
    }

    private Map<String, Object> accountNews(int action, Map<String, Object> req) {
        NewsData.Account a = accountOf(require(req, "account_openid"));
        return chapter(NewsData.page(a.articles, action, Json.asLong(req.get("end_stream_id"), 0),
                Json.asString(req.get("start_time")), Json.asLong(req.get("start_stream_id"), 0)));
    }

    private Map<String, Object> userCenter(NewsData.User user, int action) {
        if (action != 1) {
            throw new ApiError("unknown action " + action);
        }
        synchronized (user) {
            return NewsData.map("favor_list", new ArrayList<>(user.favourites));
        }
    }

    private Map<String, Object> userAct(NewsData.User user, int action, Map<String, Object> req) {
        String link = require(req, "target_link");
        synchronized (user) {
            switch (action) {
                case 3:
                    removeFavourite(user, link);
                    user.favourites.add(0, NewsData.map("collect_time", String.valueOf(System.currentTimeMillis()),
                            "news", collectedNews(req, link)));
                    break;
                case 4:
                    removeFavourite(user, link);
                    break;
                case 5:
                    user.events.add("share " + link);
                    break;
                case 7:
                    user.events.add("not interested " + link);
                    break;
                case 8:
                    user.events.add("read " + link + " " + Json.asLong(req.get("duration"), 0) + "s");
                    break;
                default:
                    throw new ApiError("unknown action " + action);
            }
        }
        return NewsData.map();
    }

    private static void removeFavourite(NewsData.User user, String link) {
        for (Iterator<Map<String, Object>> it = user.favourites.iterator(); it.hasNext(); ) {
            if (link.equals(((Map<?, ?>) it.next().get("news")).get("link"))) {
                it.remove();
            }
        }
    }

    // The article as the client sent it in extend_json_data (a NewsEntity JSON string), else rebuilt from the
    // request's fields.
    @SuppressWarnings("unchecked")
    private static Map<String, Object> collectedNews(Map<String, Object> req, String link) {
        Object extend = req.get("extend_json_data");
        if (extend instanceof Map) {
            return withLink((Map<String, Object>) extend, link);
        }
        if (extend instanceof String) {
            try {
                return withLink(Json.parseObject((String) extend), link);
            } catch (IllegalArgumentException e) {
                // rebuilt below
            }
        }
        Map<String, Object> news = NewsData.map("link", link, "title", req.get("target_title"));
        for (String key : new String[]{"appendix", "pub_source", "openlink", "img_list", "channel", "type", "video_type"}) {
            if (req.containsKey(key)) {
                news.put(key, req.get(key));
            }
        }
        return news;
    }

    private static Map<String, Object> withLink(Map<String, Object> news, String link) {
        news.put("link", link);
        return news;
    }
}
