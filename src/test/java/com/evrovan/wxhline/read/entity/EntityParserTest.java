/*
 * Hand-written JSON goes through the static parsers of Chapter, NewsItem, NewsEntity, Channel,
 * CollectItem, BookInfo and GzhAccountList, and the tests read back the beans' getters. They cover
 * dispatch on type, defaults for absent keys and round trips through toJson. ARTICLE, a type 1
 * article, is the shared fixture for a chapter, a stored copy, a collected item and an account's
 * articles.
 */
package com.evrovan.wxhline.read.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.gzh.GzhAccountList;
import com.evrovan.wxhline.model.BookInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// The parsers read the server's `result` objects into the beans the screens show.
@RunWith(RobolectricTestRunner.class)
public class EntityParserTest {

    /**
     * read_num is a JSON number but is read back as the string "1234". video_type 1 makes isVideo
     * true, and tag carries a text and a color.
     */
    private static final String ARTICLE = "{\"type\":1,\"stream_id\":1042,\"key\":\"k1\",\"title\":\"T1\","
            + "\"link\":\"http://mp.example/s/a\",\"transcode_link\":\"http://search.news.example/wxpage/tc.php?url=a\","
            + "\"time\":\"2024-05-01 12:30\",\"read_num\":1234,\"img_list\":[\"http://img.example/a.jpg\"],"
            + "\"pub_source\":\"Acc\",\"video_type\":1,\"tag\":{\"text\":\"hot\",\"color\":\"ff5a5a\"}}";

    @Test
    public void chapterParsesArticlesAndCardsByType() throws Exception {
        // type 4 makes the card parse as a TopicCardEntity with its own news_list, more and topic,
        // while type 1 gives a NewsEntity.
        String card = "{\"type\":4,\"stream_id\":1040,\"title\":\"Topic\",\"channel_title\":\"Tech\","
                + "\"news_list\":[{\"type\":0,\"title\":\"In card\",\"link\":\"http://mp.example/s/c\"}],"
                + "\"more\":{\"text\":\"More\"},\"topic\":{\"scheme_type\":2,\"scheme_url\":\"http://t.example/\"}}";
        // Items come back in JSON order, so index 0 is the article and index 1 is the card.
        Chapter chapter = Chapter.parser.fromJson(new JSONObject("{\"news_list\":[" + ARTICLE + "," + card + "]}"));

        List<NewsItem> items = chapter.getNewsList();
        NewsEntity news = (NewsEntity) items.get(0);
        assertEquals(1, news.getType());
        assertEquals(1042, news.getStreamId());
        assertEquals("1234", news.getReadNum());
        assertEquals(Arrays.asList("http://img.example/a.jpg"), news.getImageUrls());
        assertEquals("Acc", news.getSource());
        assertTrue(news.isVideo());
        assertEquals("ff5a5a", news.getTagInfo().getColor());

        TopicCardEntity topicCard = (TopicCardEntity) items.get(1);
        assertEquals(4, topicCard.getType());
        assertEquals("In card", topicCard.getNewsList().get(0).getTitle());
        assertEquals("More", topicCard.getMoreInfo().getText());
        assertEquals("http://t.example/", topicCard.getTopic().getSchemeUrl());
    }

    @Test
    public void cardWithoutMoreOrTopicHidesBoth() throws Exception {
        // With more, topic and news_list absent, the card still has a more-info object with empty
        // text, so it can be read without a null check. topic is null and the list is empty.
        TopicCardEntity card = (TopicCardEntity) NewsItem.parse(new JSONObject("{\"type\":4,\"title\":\"Topic\"}"));

        assertEquals("", card.getMoreInfo().getText());
        assertNull(card.getTopic());
        assertTrue(card.getNewsList().isEmpty());
    }

    @Test
    public void storedArticleJsonReadsBackAsTheSameArticle() throws Exception {
        NewsEntity news = NewsEntity.PARSER.fromJson(new JSONObject(ARTICLE));

        // The stored form is toJson parsed again. Transcode link, time and tag are asserted on
        // their own as well as through equals.
        NewsEntity stored = NewsEntity.PARSER.fromJson(new JSONObject(news.toJson().toString()));

        assertEquals(news, stored);
        assertEquals(news.getTranscodeLink(), stored.getTranscodeLink());
        assertEquals(news.getTime(), stored.getTime());
        assertEquals("hot", stored.getTagInfo().getText());
    }

    @Test
    public void channelListCarriesKindsFlagsAndVersion() throws Exception {
        // version stays a string, and subscribed 1 becomes true.
        Channel channel = Channel.parser.fromJson(new JSONObject("{\"version\":\"3\",\"subscribed\":1,\"channel_list\":["
                + "{\"id\":1,\"name\":\"Rec\",\"select\":1,\"drag_enable\":0},"
                + "{\"id\":3,\"name\":\"Mine\",\"select\":1,\"drag_enable\":1,\"show_tips\":1},"
                + "{\"id\":4,\"subid\":1101,\"name\":\"City\",\"type\":1,\"select\":0,\"drag_enable\":1}]}"));

        assertEquals("3", channel.getVersion());
        assertTrue(channel.isSubscribed());
        List<ChannelEntity> channels = channel.getChannels();
        // For the first channel, drag_enable 0 makes it not editable, and a missing subid reads as
        // -1.
        assertTrue(channels.get(0).hasAdHeader());
        assertFalse(channels.get(0).isEditable());
        assertEquals(-1, channels.get(0).getSubId());
        // The second channel, id 3, matches the default channel key and keeps show_tips 1.
        assertTrue(channels.get(1).isSameKey(ChannelEntity.getDefaultChannelKey()));
        assertEquals(1, channels.get(1).getShowTips());
        ChannelEntity city = channels.get(2);
        // type 1 marks the local channel. isSameChannel holds against an entity with id 4 but sub
        // id 1200 and another name, so neither sub id nor name decides it.
        assertTrue(city.isLocalChannel());
        assertEquals(1101, city.getSubId());
        assertEquals(1, city.getType());
        assertFalse(city.isSelected());
        assertTrue(city.isSameChannel(new ChannelEntity(4, 1200, "Other", 0, 1, "0", 0)));
    }

    @Test
    public void collectItemSendsTheArticleAndReadsItBackFromFavorList() throws Exception {
        CollectItem sent = CollectItem.fromNews(NewsEntity.PARSER.fromJson(new JSONObject(ARTICLE)));
        // The favor entry wraps the item's extend JSON under news, next to collect_time. Parsing
        // reads both back: the time as the same string, and the link and title from the nested
        // article.
        JSONObject favor = new JSONObject().put("collect_time", "1714550000000")
                .put("news", new JSONObject(sent.getExtendJsonData()));

        CollectItem item = CollectItem.parser.fromJson(favor);

        assertEquals("1714550000000", item.getCollectTime());
        assertEquals("http://mp.example/s/a", item.getNewsLink());
        assertEquals("T1", item.getNews().getTitle());
    }

    @Test
    public void bookInfoLeavesMissingPartsNull() throws Exception {
        // Only start_page is given. The getters for the missing parts return null, not empty
        // strings.
        BookInfo info = BookInfo.parser.fromJson(new JSONObject("{\"start_page\":{\"image_url\":\"http://img.example/s.jpg\","
                + "\"type\":\"2\",\"result\":\"http://act.example/\"}}"));

        assertEquals("http://img.example/s.jpg", info.getStartPageImageUrl());
        assertEquals("2", info.getStartPageType());
        assertEquals("http://act.example/", info.getStartPageResult());
        assertNull(info.getActivitySchemeId());
        assertNull(info.getAdImageUrl());
    }

    @Test
    public void accountListKeepsOnlyArticlesStampedWithTheirAccount() throws Exception {
        // The account lists ARTICLE and a type 4 card among its articles, and only the article
        // survives.
        String account = "{\"account_openid\":\"oA\",\"account_name\":\"Acc\",\"update_time\":\"1714550000\","
                + "\"rec_article_list\":[" + ARTICLE + ",{\"type\":4,\"title\":\"card\"}]}";
        GzhAccountList list = GzhAccountList.parser.parseAccountList(
                new JSONObject("{\"account_cnt\":1,\"account_list\":[" + account + "]}"));

        GzhAccount parsed = list.getAccounts().get(0);
        assertEquals("oA", parsed.getOpenId());
        // update_time arrives in seconds and is read back in milliseconds: 1714550000 becomes
        // 1714550000000.
        assertEquals("1714550000000", parsed.getUpdateTime());
        assertEquals(1, parsed.getRecArticles().size());
        // Each kept article's JSON carries the account's openid as account_openid.
        assertEquals("oA", new JSONObject(parsed.getRecArticles().get(0).toJson().toString()).getString("account_openid"));
    }
}
