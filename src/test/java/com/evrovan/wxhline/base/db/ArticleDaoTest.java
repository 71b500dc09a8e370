/*
 * Checks that an article saved from several places shares one row and one read flag:
 * ArticleDao.updateReadState by link marks it read wherever it is listed, dropping favourites,
 * share history and account cache leaves the channel list's copy read, and only clearing the last
 * source lets the row go so a new save reads unread.
 */
package com.evrovan.wxhline.base.db;

import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.collect.CollectNewsDao;
import com.evrovan.wxhline.gzh.GzhNewsCache;
import com.evrovan.wxhline.read.db.ReadHistoryTable;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.sharehistory.ShareHistoryDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArticleDaoTest {

    private static final String LINK = "http://mp.example/s/abc";

    @Test
    public void articleSavedBySourcesKeepsReadStateUntilItsLastSourceIsRemoved() throws Exception {
        // Reset first, since the test counts on no row for this link existing beforehand.
        TestDatabases.reset();
        ChannelEntity channel = new ChannelEntity(5, -1, "科技", 1, 1, "0", 0);
        // Only link, title and stream_id are set; every later call refers to the article by its
        // link.
        NewsEntity news = NewsEntity.PARSER.fromJson(new JSONObject().put("link", LINK).put("title", "标题").put("stream_id", 7));
        List<NewsItem> list = Collections.<NewsItem>singletonList(news);
        ReadHistoryTable.saveNews(channel, list);
        GzhNewsCache.saveNews("oAbc", list);
        // The same entity is also stored as a favourite and in share history, so four sources now
        // hold it.
        assertTrue(CollectNewsDao.saveCollect(CollectItem.fromNews(news)));
        assertTrue(ShareHistoryDao.saveHistory(news));

        ArticleDao.updateReadState(LINK, true);
        assertEquals(1, ReadHistoryTable.loadNews(channel, 0, 10).get(0).getReadState());
        assertEquals(1, GzhNewsCache.loadNewsByOpenId("oAbc").get(0).getReadState());

        // Each removal clears only its own flag: the news list still holds the row.
        assertTrue(CollectNewsDao.deleteCollect(LINK));
        assertTrue(ShareHistoryDao.deleteByLink(LINK));
        // Saving an empty list for the account counts as taking the account cache's copy away.
        GzhNewsCache.saveNews("oAbc", Collections.<NewsItem>emptyList());
        assertEquals(1, ReadHistoryTable.loadNews(channel, 0, 10).get(0).getReadState());

        // With no source left the row is deleted, so saving the article again starts unread.
        ReadHistoryTable.clear(channel);
        // Clearing the channel removed the last source, so this save builds a new row.
        ReadHistoryTable.saveNews(channel, list);
        assertEquals(0, ReadHistoryTable.loadNews(channel, 0, 10).get(0).getReadState());
    }
}
