// Stand-in for the app's remote servers (news server): the data files and the per-mid state kept while it runs.
package com.evrovan.newsserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class NewsData {

    static final int PAGE_SIZE = 10;
    static final String ARTICLE_HOST = "http://mp.news.example";
    static final String IMAGE_HOST = "http://img.news.example";
    static final String SEARCH_HOST = "http://search.news.example";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Shanghai"));

    static final class Channel {
        int id;
        String name;
        String kind;
        boolean byDefault;
        boolean fixed;
        boolean isNew;
    }

    static final class City {
        int subid;
        String name;
        String pinyin;
    }

    static final class Account {
        String openid;
        String name;
        String wxNum;
        String summary;
        int tag;
        boolean verified;
        String identifyDetail;
        // Changed as follows and unfollows arrive (NewsApi.countFollower).
        volatile long subscribeNum;
        boolean defaultFollow;
        final List<Article> articles = new CopyOnWriteArrayList<>();

        String icon() {
            return IMAGE_HOST + "/icon/" + openid + ".png";
        }
    }

    static final class Article {
        int streamId;
        long time;
        String title;
        String source;
        Account account;
        int channel;
        int city;
        // A topic card (shown in channel `channel`) gathering the newest articles of channel cardOf; 0 for articles.
        int cardOf;
        final List<String> images = new ArrayList<>();

        String link() {
            return ARTICLE_HOST + "/s/" + streamId;
        }

        String transcodeLink() {
            return SEARCH_HOST + "/wxpage/tc.php?url=" + NewsServer.urlEncode(link());
        }

        // "yyyy-MM-dd HH:mm" in Beijing time: shown as is, sent back as start_time, ordered as text.
        String timeText() {
            return TIME.format(Instant.ofEpochSecond(time));
        }

        String digest() {
            return title + "。" + source + "为你整理了要点。";
        }
    }

    // Per-mid state; every access holds the User's own lock.
    static final class User {
        final List<String> follows = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        final List<Map<String, Object>> favourites = new ArrayList<>();
        List<Integer> channels;
        final Set<Integer> added = new HashSet<>();
        int channelVersion = 1;
        int cityId;
        final List<String> events = new ArrayList<>();
    }

    // An article's comments on the comments service, oldest first, under the topic id given to its sid.
    static final class Topic {
        long id;
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id;
        long replyId; // the comment answered, or 0
        String content;
    }

    final List<Channel> channels = new ArrayList<>();
    final Map<Integer, Channel> channelById = new HashMap<>();
    final List<City> cities = new ArrayList<>();
    final Map<Integer, City> cityById = new HashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> accountById = new HashMap<>();
    // Newest first; articles are published while the server runs.
    final List<Article> articles = new CopyOnWriteArrayList<>();
    final Map<Integer, Article> articleById = new ConcurrentHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    // Topics by article sid; every access holds this map's lock.
    final Map<String, Topic> topics = new HashMap<>();
    long lastCommentId;

    @SuppressWarnings("unchecked")
    NewsData(Path dir) throws IOException {
        for (Object o : (List<Object>) Json.parse(read(dir.resolve("channels.json")))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Channel c = new Channel();
            c.id = (int) Json.asLong(m.get("id"), 0);
            c.name = Json.asString(m.get("name"));
            c.kind = Json.asString(m.get("kind"));
            c.byDefault = Json.asBoolean(m.get("default"));
            c.fixed = Json.asBoolean(m.get("fixed"));
            c.isNew = Json.asBoolean(m.get("new"));
            channels.add(c);
            channelById.put(c.id, c);
        }
        for (Object o : (List<Object>) Json.parse(read(dir.resolve("cities.json")))) {
            Map<String, Object> m = (Map<String, Object>) o;
            City c = new City();
            c.subid = (int) Json.asLong(m.get("subid"), 0);
            c.name = Json.asString(m.get("name"));
            c.pinyin = Json.asString(m.get("pinyin"));
            cities.add(c);
            cityById.put(c.subid, c);
        }
        for (Object o : (List<Object>) Json.parse(read(dir.resolve("accounts.json")))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Account a = new Account();
            a.openid = Json.asString(m.get("openid"));
            a.name = Json.asString(m.get("name"));
            a.wxNum = Json.asString(m.get("wx_num"));
            a.summary = Json.asString(m.get("summary"));
            a.tag = (int) Json.asLong(m.get("tag"), 0);
            a.verified = Json.asBoolean(m.get("verified"));
            a.identifyDetail = Json.asString(m.get("identify_detail"));
            a.subscribeNum = Json.asLong(m.get("subscribe_num"), 0);
            a.defaultFollow = Json.asBoolean(m.get("default_follow"));
            accounts.add(a);
            accountById.put(a.openid, a);
        }
        Map<String, Object> file = Json.parseObject(read(dir.resolve("articles.json")));
        long baseTime = Json.asLong(file.get("base_time"), 0);
        long step = Json.asLong(file.get("step_minutes"), 60) * 60;
        List<Object> list = (List<Object>) file.get("articles");
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> m = (Map<String, Object>) list.get(i);
            Article a = new Article();
            // The file lists the newest first; stream ids grow with time.
            a.streamId = 10000 + list.size() - i;
            a.time = baseTime - i * step;
            a.title = Json.asString(m.get("t"));
            a.channel = (int) Json.asLong(m.get("c"), 0);
            a.city = (int) Json.asLong(m.get("city"), 0);
            a.cardOf = (int) Json.asLong(m.get("card"), 0);
            a.account = accountById.get(Json.asString(m.get("a")));
            a.source = a.account != null ? a.account.name : a.cardOf != 0 ? "" : Json.asString(m.get("s"));
            long img = Json.asLong(m.get("img"), 0);
            for (int n = 1; n <= img; n++) {
                a.images.add(IMAGE_HOST + "/a/" + a.streamId + "/" + n + ".png");
            }
            if (a.account != null) {
                a.account.articles.add(a);
            }
            articles.add(a);
            articleById.put(a.streamId, a);
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    // A new article, newer than all others, in a channel's list (and the recommended one).
    synchronized Article publish(int channel, String title, String source) {
        Article newest = articles.get(0);
        Article a = new Article();
        a.streamId = newest.streamId + 1;
        a.time = newest.time + 60;
        a.title = title;
        a.source = source;
        a.channel = channel;
        articles.add(0, a);
        articleById.put(a.streamId, a);
        return a;
    }

    // The same, written by an account: it heads the account's own list too.
    synchronized Article publish(int channel, String title, Account account) {
        Article a = publish(channel, title, account.name);
        a.account = account;
        account.articles.add(0, a);
        return a;
    }

    synchronized void withdraw(int streamId) {
        Article a = articleById.remove(streamId);
        if (a != null) {
            articles.remove(a);
            if (a.account != null) {
                a.account.articles.remove(a);
            }
        }
    }

    User user(String mid) {
        synchronized (users) {
            User u = users.get(mid);
            if (u == null) {
                u = new User();
                u.cityId = cities.get(0).subid;
                for (Account a : accounts) {
                    if (a.defaultFollow) {
                        u.follows.add(a.openid);
                        u.unread.put(a.openid, Math.min(3, a.articles.size()));
                    }
                }
                users.put(mid, u);
            }
            return u;
        }
    }

    List<Integer> channelList(User u) {
        if (u.channels != null) {
            return u.channels;
        }
        List<Integer> ids = new ArrayList<>();
        for (Channel c : channels) {
            if (c.byDefault) {
                ids.add(c.id);
            }
        }
        return ids;
    }

    // The articles a channel shows for a user, newest first: the local channel follows the user's city,
    // the subscription channel the followed accounts, the recommended one mixes every channel but the local one.
    List<Article> channelArticles(Channel channel, int cityId, List<String> follows) {
        List<Article> out = new ArrayList<>();
        for (Article a : articles) {
            boolean in;
            switch (channel.kind) {
                case "local": in = a.city == cityId; break;
                case "gzh": in = a.account != null && follows.contains(a.account.openid); break;
                case "recommend": in = a.city == 0; break;
                default: in = a.channel == channel.id;
            }
            if (in) {
                out.add(a);
            }
        }
        return out;
    }

    // action 1: the newest page above endStreamId (the newest item the client holds; <= 0 for a first page).
    // action 2: the page older than (startTime, startStreamId), the oldest item the client holds; startTime is
    // the item's time text, or epoch seconds/ms.
    static List<Article> page(List<Article> newestFirst, int action, long endStreamId, String startTime, long startStreamId) {
        List<Article> out = new ArrayList<>();
        if (startTime != null && startTime.matches("\\d{9,}")) {
            long t = Long.parseLong(startTime);
            startTime = TIME.format(Instant.ofEpochSecond(t > 100000000000L ? t / 1000 : t));
        }
        for (Article a : newestFirst) {
            if (out.size() == PAGE_SIZE) {
                break;
            }
            boolean take;
            if (action == 2) {
                if (startTime != null && !startTime.isEmpty()) {
                    int cmp = a.timeText().compareTo(startTime);
                    take = cmp < 0 || (cmp == 0 && startStreamId > 0 && a.streamId < startStreamId);
                } else {
                    take = startStreamId > 0 && a.streamId < startStreamId;
                }
            } else {
                take = endStreamId <= 0 || a.streamId > endStreamId;
            }
            if (take) {
                out.add(a);
            }
        }
        return out;
    }

    // The newest articles of a channel, as a topic card lists them.
    List<Article> topic(int channel, int max) {
        List<Article> out = new ArrayList<>();
        for (Article a : articles) {
            if (a.channel == channel && a.cardOf == 0 && out.size() < max) {
                out.add(a);
            }
        }
        return out;
    }

    List<Article> search(String query) {
        List<Article> out = new ArrayList<>();
        if (query.isEmpty()) {
            return out;
        }
        for (Article a : articles) {
            if (a.cardOf == 0 && (a.title.contains(query) || a.source.contains(query))) {
                out.add(a);
            }
        }
        return out;
    }

    List<Account> searchAccounts(String query) {
        List<Account> out = new ArrayList<>();
        if (query.isEmpty()) {
            return out;
        }
        for (Account a : accounts) {
            if (a.name.contains(query) || a.wxNum.contains(query) || a.summary.contains(query)) {
                out.add(a);
            }
        }
        return out;
    }

    // Titles and account names starting with the query, accounts first, at most ten.
    List<String> suggestions(String query) {
        List<String> out = new ArrayList<>();
        if (query.isEmpty()) {
            return out;
        }
        for (Account a : accounts) {
            if (a.name.startsWith(query) && out.size() < 10) {
                out.add(a.name);
            }
        }
        for (Article a : articles) {
            if (a.cardOf == 0 && a.title.startsWith(query) && !out.contains(a.title) && out.size() < 10) {
                out.add(a.title);
            }
        }
        return out;
    }

    Article articleByLink(String link) {
        if (link == null || !link.startsWith(ARTICLE_HOST + "/s/")) {
            return null;
        }
        try {
            Article a = articleById.get(Integer.parseInt(link.substring((ARTICLE_HOST + "/s/").length())));
            return a == null || a.cardOf != 0 ? null : a;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
