package com.evrovan.wxhline.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SListView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.EasyListAdapter;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.LongClickDialog;
import com.evrovan.wxhline.base.widget.LongClickItem;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.TimeUtils;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

// The favourites, newest first: a tap opens the article, a long press offers to remove it.
public class CollectListActivity extends SwipeBackActivity {
    private static final int ID_DELETE = 0;

    /** Posted when an article joins or leaves the favourites. */
    public static class CollectChangeEvent {
    }

    private CollectAdapter mAdapter;
    private View mEmptyView;
    private LongClickDialog mLongClickDialog;
    private CollectItem mLongClickItem;

    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, CollectListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharehistory_list);

        TitleBar<SImageButton, STextView, View> titleBar = (TitleBar<SImageButton, STextView, View>) findViewById(R.id.titlebar);
        new TitleBarBinder<SImageButton, STextView, View>(this, titleBar).init().setTitle(getString(R.string.main_nav_collect));

        mEmptyView = findViewById(R.id.sharehistory_list_empty_view);
        ((TextView) mEmptyView).setText(R.string.collect_list_empty);

        mAdapter = new CollectAdapter(this);
        SListView listView = (SListView) findViewById(R.id.lv_sharehistory_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReadDetailActivity.gotoActivity(CollectListActivity.this, mAdapter.getItem(position).getNews(), ReadSource.ReadDetail);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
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

    private void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public Object doInBackground() {
                return CollectNewsDao.getCollectList();
            }

            @Override
            public void onPostExecute(Object result) {
                if (isFinishOrDestroy()) {
                    return;
                }
                List<CollectItem> list = (List<CollectItem>) result;
                mAdapter.setList(list);
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private static class CollectAdapter extends EasyListAdapter<CollectItem, AdapterBinder> {
        CollectAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int itemType) {
            return new ViewHolder<AdapterBinder>(context, parent, R.layout.adapter_common_list_no_pic) {
                @Override
                public void onBind(int position, AdapterBinder adapterBinder) {
                    CollectItem item = getItem(position);
                    ((TextView) get(R.id.tv_common_title)).setText(item.getNews().getTitle());
                    ((TextView) get(R.id.tv_common_date)).setText(TimeUtils.formatTime(item.getCollectTime()));
                }
            };
        }

        @Override
        protected AdapterBinder onCreateAdapterBinder() {
            return null;
        }
    }
}
