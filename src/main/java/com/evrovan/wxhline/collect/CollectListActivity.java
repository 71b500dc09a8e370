package com.evrovan.wxhline.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.SimpleNewsListActivity;
import com.evrovan.wxhline.base.widget.LongClickDialog;
import com.evrovan.wxhline.base.widget.LongClickItem;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.wlx.common.util.TimeUtils;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

// The favourites, newest first: a tap opens the article, a long press offers to remove it.
public class CollectListActivity extends SimpleNewsListActivity<CollectItem> {
    private static final int ID_DELETE = 0;

    /** Posted when an article joins or leaves the favourites. */
    public static class CollectChangeEvent {
    }

    private LongClickDialog mLongClickDialog;
    private CollectItem mLongClickItem;

    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, CollectListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mLongClickItem = mAdapter.getItem(position);
                mLongClickDialog.show();
                return true;
            }
        });
        initLongClickDialog();

        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(CollectChangeEvent event) {
        loadData();
    }

    private void initLongClickDialog() {
        ArrayList<LongClickItem> items = new ArrayList<LongClickItem>();
        items.add(new LongClickItem(ID_DELETE, getString(R.string.delete_collect_news)));
        mLongClickDialog = new LongClickDialog(this, items);
        mLongClickDialog.setLongClickItemListener(new LongClickDialog.LongClickListener() {
            @Override
            public void onItemSelected(int id, Object data) {
                mLongClickDialog.dismiss();
                if (CollectNewsDao.deleteCollect(mLongClickItem.getNewsLink())) {
                    ToastUtils.show(CollectListActivity.this, R.string.delete_succeed);
                }
                loadData();
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.main_nav_collect;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.collect_list_empty;
    }

    @Override
    protected List<CollectItem> queryItems() {
        return CollectNewsDao.getCollectList();
    }

    @Override
    protected NewsEntity getNews(CollectItem item) {
        return item.getNews();
    }

    @Override
    protected String getSubtitle(CollectItem item) {
        return TimeUtils.formatTime(item.getCollectTime());
    }
}
