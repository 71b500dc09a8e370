/*
 * Subclasses supply a title, an empty-list text, the item query, and two mappings from an item to
 * its NewsEntity and to a subtitle. onCreate builds the title bar, an adapter whose rows show the
 * news title and the subtitle, and a tap that opens ReadDetailActivity. onCreate loads nothing;
 * the list fills only when loadData runs. loadData runs queryItems on BackgroundExecutor, then on
 * the callback replaces the whole list and shows the empty view when the list is empty. Results
 * that arrive after the screen is finishing are dropped.
 */
package com.evrovan.wxhline.base;

import android.content.Context;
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

// A titled list of articles with an empty view, read off the main thread each time it loads; a
// tap opens the article. The favourites and the read history are such lists.
public abstract class SimpleNewsListActivity<T> extends SwipeBackActivity {
    /**
     * Holds items of type T; rows read them only through getNews and getSubtitle.
     */
    protected EasyListAdapter<T, AdapterBinder> mAdapter;
    protected SListView mListView;
    private View mEmptyView;

    protected abstract int getTitleRes();

    protected abstract int getEmptyTextRes();

    /**
     * Called off the main thread from loadData, so it must not touch views.
     */
    protected abstract List<T> queryItems();

    /**
     * Used both for a row's title and for the article opened on a tap.
     */
    protected abstract NewsEntity getNews(T item);

    protected abstract String getSubtitle(T item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharehistory_list);

        // Unchecked cast: the layout's titlebar view must be a TitleBar of these widget types.
        TitleBar<SImageButton, STextView, View> titleBar = (TitleBar<SImageButton, STextView, View>) findViewById(R.id.titlebar);
        new TitleBarBinder<SImageButton, STextView, View>(this, titleBar).init().setTitle(getString(getTitleRes()));

        // The empty view is cast to TextView to set its text, so the layout must declare it as
        // one.
        mEmptyView = findViewById(R.id.sharehistory_list_empty_view);
        ((TextView) mEmptyView).setText(getEmptyTextRes());

        mAdapter = new EasyListAdapter<T, AdapterBinder>(this) {
            @Override
            protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int itemType) {
                return new ViewHolder<AdapterBinder>(context, parent, R.layout.adapter_common_list_no_pic) {
                    @Override
                    public void onBind(int position, AdapterBinder adapterBinder) {
                        // The item is looked up by the row's position in the adapter's current
                        // list.
                        T item = getItem(position);
                        ((TextView) get(R.id.tv_common_title)).setText(getNews(item).getTitle());
                        ((TextView) get(R.id.tv_common_date)).setText(getSubtitle(item));
                    }
                };
            }

            @Override
            protected AdapterBinder onCreateAdapterBinder() {
                // No binder is needed, so onBind receives null and reads only its item.
                return null;
            }
        };
        mListView = (SListView) findViewById(R.id.lv_sharehistory_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped item's article with ReadSource.ReadDetail.
                ReadDetailActivity.gotoActivity(SimpleNewsListActivity.this, getNews(mAdapter.getItem(position)), ReadSource.ReadDetail);
            }
        });
    }

    /**
     * Each call starts a fresh query and replaces the list, so a subclass can call it again to
     * refresh.
     */
    protected void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public Object doInBackground() {
                return queryItems();
            }

            @Override
            public void onPostExecute(Object result) {
                // The query can finish after the user has left; the result is then dropped rather
                // than put into a closing screen.
                if (isFinishOrDestroy()) {
                    return;
                }
                // Unchecked cast: the result is whatever queryItems returned.
                mAdapter.setList((List<T>) result);
                // The count is read after setList, so the empty view follows the new list.
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
