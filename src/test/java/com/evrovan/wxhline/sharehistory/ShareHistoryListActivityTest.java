/*
 * Drives the share-history screen under Robolectric. Three shares are saved, the screen is reached
 * from the main activity's drawer row, and the test then checks four things in turn. They are the
 * newest-first list with its count in the title, a tap opening the article as a share read, a
 * long-press delete, and clear-all with both cancel and confirm, ending on the empty view. Each
 * step reuses the activity, list and title bar taken at the start.
 */
package com.evrovan.wxhline.sharehistory;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareHistoryListActivityTest {

    /**
     * Saves one share, then sleeps 5 ms so that successive saves are apart in time; the
     * newest-first order asserted below depends on that.
     */
    private static void share(String link, String title) throws Exception {
        ShareHistoryDao.saveHistory(NewsEntity.PARSER.fromJson(new JSONObject().put("link", link).put("title", title)));
        Thread.sleep(5);
    }

    @Test
    public void drawerRowListsSharesNewestFirstAndOpensDeletesAndClears() throws Exception {
        AppHost.startServer();
        // After the reset, the database holds exactly the three shares saved next, so the expected
        // count is 3.
        TestDatabases.reset();
        share("http://mp.news.example/s/1", "第一篇");
        share("http://mp.news.example/s/2", "第二篇");
        share("http://mp.news.example/s/3", "第三篇");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.findViewById(R.id.layout_main_nav_share).performClick();
        // Under Robolectric the click only records the started intent, so the list activity is
        // built from that intent here. Its rows arrive later, hence the wait for all three before
        // any row is read.
        ShareHistoryListActivity activity = AppHost.launch(AppHost.nextStarted());
        AppHost.waitUntil(() -> ((ListView) activity.findViewById(R.id.lv_sharehistory_list)).getCount() == 3);
        ListView list = activity.findViewById(R.id.lv_sharehistory_list);
        TitleBar<?, TextView, TextView> titleBar = activity.findViewById(R.id.titlebar);
        // The title is the list title followed by the row count in parentheses, "(3)" here; it is
        // checked again after each removal.
        assertEquals(activity.getString(R.string.sharehistory_list_title) + "(3)", titleBar.getViewMiddle().getText().toString());
        // Row 0 holds the last share made, which shows the newest-first order.
        assertEquals("第三篇", title(list, 0));

        // A tap opens the article, read as a share.
        shadowOf(list).performItemClick(0);
        // The tap on row 0 starts ReadDetailActivity with that row's entity and ReadSource.Share's
        // ordinal as the source. The -1 is only the default returned when the extra is absent.
        Intent opened = AppHost.nextStarted();
        assertEquals(ReadDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://mp.news.example/s/3", ((NewsEntity) opened.getSerializableExtra(ReadDetailActivity.INTENT_KEY_NEWSENTITY)).getLink());
        assertEquals(ReadSource.Share.ordinal(), opened.getIntExtra(ReadDetailActivity.INTENT_KEY_FROM, -1));

        // A long press offers open or delete.
        longPress(list, 1);
        AppHost.clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.delete_collect_news));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("第一篇", title(list, 1));
        assertEquals(activity.getString(R.string.sharehistory_list_title) + "(2)", titleBar.getViewMiddle().getText().toString());

        // Clear all asks first; cancel keeps the list.
        titleBar.getViewRight().performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.cancel));
        assertEquals(2, ShareHistoryDao.count());
        titleBar.getViewRight().performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.base_dialog_ok));
        assertEquals(0, ShareHistoryDao.count());
        // After clearing, the empty view shows, the clear-all control is hidden and the count
        // reads "(0)".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sharehistory_list_empty_view).getVisibility());
        assertEquals(View.GONE, titleBar.getViewRight().getVisibility());
        assertTrue(titleBar.getViewMiddle().getText().toString().endsWith("(0)"));
    }

    /**
     * Reads a row's title by asking the adapter for a new view at that position, so the result
     * does not depend on which rows the ListView has laid out.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_common_title)).getText().toString();
    }

    /**
     * Calls the list's long-click listener directly with a null view, so this works only while the
     * listener ignores its view argument.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
    }
}
