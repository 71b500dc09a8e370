/*
 * Checks SearchHistoryDao's rules on a fresh database: saving a query again moves it to the front
 * instead of adding a second entry, the limit keeps only the newest, and clearHistory empties the
 * store.
 */
package com.evrovan.wxhline.search;

import com.evrovan.wxhline.base.db.TestDatabases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    @Test
    public void queriesListLastFirstUntilCleared() {
        TestDatabases.reset();
        SearchHistoryDao.saveQuery("天气");
        SearchHistoryDao.saveQuery("新闻");
        // Saving "天气" a second time leaves two entries, with it first.
        SearchHistoryDao.saveQuery("天气");
        assertEquals(Arrays.asList("天气", "新闻"), SearchHistoryDao.loadRecentQueries(10));
        assertEquals(Collections.singletonList("天气"), SearchHistoryDao.loadRecentQueries(1));

        SearchHistoryDao.clearHistory();
        assertEquals(Collections.<String>emptyList(), SearchHistoryDao.loadRecentQueries(10));
    }
}
