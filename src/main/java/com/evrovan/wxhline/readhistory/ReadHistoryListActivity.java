/*
 * Supplies SimpleNewsListActivity's hooks for the reading history: the title and empty-list text,
 * and the rows from ReadHistoryListTable.queryAll. Each row is its own news entity, with the
 * source as its subtitle.
 */
package com.evrovan.wxhline.readhistory;

import android.content.Context;
import android.content.Intent;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.SimpleNewsListActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;

import java.util.List;

// The articles read, the last read first; a tap opens one again.
public class ReadHistoryListActivity extends SimpleNewsListActivity<NewsEntity> {

    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, ReadHistoryListActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.main_nav_history;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.readhistory_list_empty;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading an article again moves it to the top, so the list is read each time it shows.
        loadData();
    }

    @Override
    protected List<NewsEntity> queryItems() {
        // Returns queryAll's list, which is empty rather than null when the read fails.
        return ReadHistoryListTable.queryAll();
    }

    @Override
    protected NewsEntity getNews(NewsEntity item) {
        // History rows are already news entities, so no conversion is needed.
        return item;
    }

    @Override
    protected String getSubtitle(NewsEntity item) {
        return item.getSource();
    }
}
