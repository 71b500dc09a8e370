/*
 * Checks the favourites DAO on its own. Two favourites built from minimal JSON are saved and come
 * back newest first, and deleting by link clears both the collected flag and the count.
 */
package com.evrovan.wxhline.collect;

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
public class CollectNewsDaoTest {

    /**
     * Only link and title go into the JSON; the time string given to CollectItem is what the list
     * is ordered by.
     */
    private static CollectItem item(String time, String link, String title) throws Exception {
        return new CollectItem(time, NewsEntity.PARSER.fromJson(new JSONObject().put("link", link).put("title", title)));
    }

    @Test
    public void savedFavouritesListNewestFirstUntilDeleted() throws Exception {
        // Starting from an empty database makes the counts of 2 and then 1 exact.
        TestDatabases.reset();
        assertTrue(CollectNewsDao.saveCollect(item("1714550000000", "http://mp.example/s/old", "旧")));
        assertTrue(CollectNewsDao.saveCollect(item("1714560000000", "http://mp.example/s/new", "新")));
        assertTrue(CollectNewsDao.isCollected("http://mp.example/s/old"));

        List<CollectItem> list = CollectNewsDao.getCollectList();
        assertEquals(2, list.size());
        // The item saved second carries the larger time string, 1714560000000 against
        // 1714550000000, so it is first.
        assertEquals("新", list.get(0).getNews().getTitle());
        // The older item keeps the time string it was saved with, unchanged by the save.
        assertEquals("1714550000000", list.get(1).getCollectTime());

        assertTrue(CollectNewsDao.deleteCollect("http://mp.example/s/old"));
        assertFalse(CollectNewsDao.isCollected("http://mp.example/s/old"));
        // After the older link is deleted, only the newer favourite remains, so the count is 1.
        assertEquals(1, CollectNewsDao.getCollectCount());
    }
}
