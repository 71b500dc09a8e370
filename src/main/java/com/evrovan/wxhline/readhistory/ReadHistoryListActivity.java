package com.evrovan.wxhline.readhistory;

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
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.wlx.common.async.BackgroundExecutor;

import java.util.List;

// The articles read, the last read first; a tap opens one again.
public class ReadHistoryListActivity extends SwipeBackActivity {
    private HistoryAdapter mAdapter;
    private View mEmptyView;

    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, ReadHistoryListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharehistory_list);

        TitleBar<SImageButton, STextView, View> titleBar = (TitleBar<SImageButton, STextView, View>) findViewById(R.id.titlebar);
        new TitleBarBinder<SImageButton, STextView, View>(this, titleBar).init().setTitle(getString(R.string.main_nav_history));

        mEmptyView = findViewById(R.id.sharehistory_list_empty_view);
        ((TextView) mEmptyView).setText(R.string.readhistory_list_empty);

        mAdapter = new HistoryAdapter(this);
        SListView listView = (SListView) findViewById(R.id.lv_sharehistory_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReadDetailActivity.gotoActivity(ReadHistoryListActivity.this, mAdapter.getItem(position), ReadSource.ReadDetail);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading an article again moves it to the top, so the list is read each time it shows.
        loadData();
    }

    private void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public Object doInBackground() {
                return ReadHistoryListTable.queryAll();
            }

            @Override
            public void onPostExecute(Object result) {
                if (isFinishOrDestroy()) {
                    return;
                }
                mAdapter.setList((List<NewsEntity>) result);
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private static class HistoryAdapter extends EasyListAdapter<NewsEntity, AdapterBinder> {
        HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int itemType) {
            return new ViewHolder<AdapterBinder>(context, parent, R.layout.adapter_common_list_no_pic) {
                @Override
                public void onBind(int position, AdapterBinder adapterBinder) {
                    NewsEntity news = getItem(position);
                    ((TextView) get(R.id.tv_common_title)).setText(news.getTitle());
                    ((TextView) get(R.id.tv_common_date)).setText(news.getSource());
                }
            };
        }

        @Override
        protected AdapterBinder onCreateAdapterBinder() {
            return null;
        }
    }
}
