/*
 * Exercises the favourite toggle on an article page and the favourites list screen end to end,
 * against the locally started server. Before each test, setUp starts the server, clears the local
 * databases and binds the read HTTP service. The test then favourites two articles, checks the
 * local DAO and the server's copy, and opens the favourites screen. There it checks newest-first
 * order, tap-to-open and long-press removal. Last, it unticks the article's toggle and checks that
 * the favourites screen, still open, empties. serverFavourites asks the server through the app's
 * API and blocks until its callback answers.
 */
package com.evrovan.wxhline.collect;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.activity.ReadDetailTest;
import com.evrovan.wxhline.read.entity.NewsEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The favourite toggle on an article, and the favourites list the drawer opens.
@RunWith(RobolectricTestRunner.class)
public class CollectListTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        // A clean database keeps favourites from earlier tests out, so the exact list counts of 2,
        // 1 and 0 below hold.
        TestDatabases.reset();
        ReadDetailTest.bindReadHttpService();
    }

    /** The links of the favourites the server keeps for this device. */
    private static List<String> serverFavourites() {
        final List<String> links = new ArrayList<>();
        // The callback can only write through a captured final reference, so a one-element array
        // carries the flag back to the waiting thread.
        final boolean[] done = new boolean[1];
        ApiFactory.getApi().fetchCollectList(RuntimeEnvironment.getApplication(), new HttpCallback<List<CollectItem>>() {
            @Override
            public void onSuccess(List<CollectItem> items) {
                for (CollectItem item : items) {
                    links.add(item.getNews().getLink());
                }
                done[0] = true;
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                // A failure answer becomes an AssertionError instead of passing as an empty list
                // that would wrongly satisfy a "not contains" check.
                throw new AssertionError(String.valueOf(failedInfo));
            }
        });
        // Blocks until onSuccess has filled the list, so callers always get the server's full
        // answer.
        AppHost.waitUntil(() -> done[0]);
        return links;
    }

    private static String link(ListView list, int position) {
        // The list's adapter holds CollectItem rows, so the cast reaches the wrapped NewsEntity's
        // link.
        return ((CollectItem) list.getItemAtPosition(position)).getNews().getLink();
    }

    @Test
    public void favouritesJoinAndLeaveAndAreListedNewestFirst() {
        List<NewsEntity> feed = ReadDetailTest.feed(2);
        NewsEntity first = feed.get(2);
        NewsEntity second = feed.get(3);
        ReadDetailTest.open(first).get().findViewById(R.id.btn_read_detail_collect).performClick();
        // The pause gives the second favourite a later collect moment than the first, which the
        // newest-first check at positions 0 and 1 relies on.
        AppHost.idleFor(1000);
        ReadDetailActivity detail = ReadDetailTest.open(second).get();
        View collect = detail.findViewById(R.id.btn_read_detail_collect);
        collect.performClick();
        assertTrue(collect.isSelected());
        // The local DAO is updated at the click, while the server is updated asynchronously, hence
        // the wait below.
        assertTrue(CollectNewsDao.isCollected(second.getLink()));
        AppHost.waitUntil(() -> serverFavourites().contains(second.getLink()));
        assertTrue(serverFavourites().contains(first.getLink()));

        CollectListActivity.gotoActivity(RuntimeEnvironment.getApplication());
        CollectListActivity activity = AppHost.launch(AppHost.nextStarted());
        ListView list = (ListView) activity.findViewById(R.id.lv_sharehistory_list);
        // The screen loads its rows asynchronously after launch, so the count is polled rather
        // than read once.
        AppHost.waitUntil(() -> list.getCount() == 2);
        assertEquals(second.getLink(), link(list, 0));
        assertEquals(first.getLink(), link(list, 1));

        // Row 0 is the newest favourite, the second article, so the started intent must carry that
        // same entity.
        list.performItemClick(null, 0, 0);
        Intent opened = AppHost.nextStarted();
        assertEquals(ReadDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, opened.getSerializableExtra(ReadDetailActivity.INTENT_KEY_NEWSENTITY));

        // A long press offers to remove one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // The delete row is found by its label text in the dialog's window, not by id, and the
        // first match is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> rows = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(rows, activity.getString(R.string.delete_collect_news), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        AppHost.waitUntil(() -> list.getCount() == 1);
        // Long-press position 1 was the older favourite, the first article, so that one is gone
        // from the DAO.
        assertFalse(CollectNewsDao.isCollected(first.getLink()));

        // Leaving the favourites on the article empties the list.
        collect.performClick();
        // The toggle still belongs to the detail activity opened earlier; a second click unselects
        // it and removes the favourite.
        assertFalse(collect.isSelected());
        assertFalse(CollectNewsDao.isCollected(second.getLink()));
        // The favourites screen was not reopened, so reaching zero shows it follows removals made
        // elsewhere.
        AppHost.waitUntil(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sharehistory_list_empty_view).getVisibility());
        // The server removal is asynchronous, so the server's list is polled until the link has
        // left it.
        AppHost.waitUntil(() -> !serverFavourites().contains(second.getLink()));
    }
}
