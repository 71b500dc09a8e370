/*
 * Checks that the read history lists articles last read first and that a row opens the article
 * again. Two articles from a five-item feed are opened through ReadDetailTest's helpers, with a
 * second of app time between them. The history screen is then started from the intent that
 * gotoActivity queued and launched with AppHost, and its rows and the intent a tap starts are
 * checked.
 */
package com.evrovan.wxhline.readhistory;

import android.content.Intent;
import android.widget.ListView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.activity.ReadDetailTest;
import com.evrovan.wxhline.read.entity.NewsEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

// The read history the drawer opens.
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryListTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        TestDatabases.reset();
        ReadDetailTest.bindReadHttpService();
    }

    @Test
    public void articlesReadAreListedLastReadFirstAndOpenAgain() {
        List<NewsEntity> feed = ReadDetailTest.feed(5);
        ReadDetailTest.open(feed.get(1));
        // Waiting for the first history row before the second open keeps the two entries from
        // being saved together.
        AppHost.waitUntil(() -> ReadHistoryListTable.queryAll().size() == 1);
        // A second of app time between the opens keeps the two read times distinct, so the order
        // is decided.
        AppHost.idleFor(1000);
        ReadDetailTest.open(feed.get(0));

        ReadHistoryListActivity.gotoActivity(RuntimeEnvironment.getApplication());
        ReadHistoryListActivity activity = AppHost.launch(AppHost.nextStarted());
        ListView list = (ListView) activity.findViewById(R.id.lv_sharehistory_list);
        AppHost.waitUntil(() -> list.getCount() == 2);
        assertEquals(feed.get(0), list.getItemAtPosition(0));
        assertEquals(feed.get(1), list.getItemAtPosition(1));

        // Position 1 is the article read first; no row view is needed for an item click.
        list.performItemClick(null, 1, 1);
        Intent opened = AppHost.nextStarted();
        assertEquals(ReadDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(feed.get(1), opened.getSerializableExtra(ReadDetailActivity.INTENT_KEY_NEWSENTITY));
    }
}
