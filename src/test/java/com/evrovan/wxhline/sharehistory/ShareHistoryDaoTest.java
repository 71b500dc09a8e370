/*
 * Checks share-history storage against a freshly reset database. Two saved articles are both
 * listed, newest first, one of them can be deleted by link, and clearing empties the table.
 */
package com.evrovan.wxhline.sharehistory;

import android.os.SystemClock;

import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.read.entity.NewsEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareHistoryDaoTest {

    /**
     * Builds an entity through the app's own JSON parser from only a link and a title, using the
     * link as the title too.
     */
    private static NewsEntity news(String link) throws Exception {
        return NewsEntity.PARSER.fromJson(new JSONObject().put("link", link).put("title", link));
    }

    @Test
    public void sharedArticlesAreListedUntilDeletedOrCleared() throws Exception {
        // The reset runs first because the list size and counts below assume that no share was
        // saved before this test.
        TestDatabases.reset();
        assertTrue(ShareHistoryDao.saveHistory(news("http://mp.example/s/a")));
        // The one-second pause separates the two saves, so the newest-first order that queryAll is
        // expected to return does not rest on a tie.
        SystemClock.sleep(1000);
        assertTrue(ShareHistoryDao.saveHistory(news("http://mp.example/s/b")));
        assertTrue(ShareHistoryDao.isSaved("http://mp.example/s/a"));

        List<ShareHistoryItem> list = ShareHistoryDao.queryAll();
        assertEquals(2, list.size());
        assertEquals("http://mp.example/s/b", list.get(0).getLink());

        assertTrue(ShareHistoryDao.deleteByLink("http://mp.example/s/a"));
        assertFalse(ShareHistoryDao.isSaved("http://mp.example/s/a"));
        assertEquals(1, ShareHistoryDao.count());

        ShareHistoryDao.clearAll();
        assertEquals(0, ShareHistoryDao.count());
    }
}
