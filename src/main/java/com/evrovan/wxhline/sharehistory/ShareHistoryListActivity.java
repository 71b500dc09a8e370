/*
 * A screen that lists share history. onCreate builds the title bar, the list and the long-press
 * dialog, then loads rows from ShareHistoryDao on an AsyncTask and passes them to the adapter
 * through updateData. A tap is handled by the adapter. A long press stores the row id and offers
 * open or delete. The title bar's right button asks for confirmation and then clears the whole
 * table. After each change the screen updates the empty view, the visibility of the clear button
 * and the title count, which buildTitle reads from the database.
 */
package com.evrovan.wxhline.sharehistory;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SListView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.LongClickDialog;
import com.evrovan.wxhline.base.widget.LongClickItem;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.ReadSource;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareHistoryListActivity extends SwipeBackActivity {

    private TitleBar<SImageButton, STextView, STextView> mTitleBar;
    private STextView mClearBtn = null;
    private View mEmptyView = null;

    private ShareHistoryAdapter mShareHistoryListAdapter = null;
    private SListView mListView = null;
    private LongClickDialog mLongClickdialog;
    /**
     * The id the list reports for the long-pressed row; it is later used as an index into the
     * adapter.
     */
    private long currListId;

    /**
     * These ids are given to the LongClickItems and come back as the id in onItemSelected.
     */
    private static final int ID_OPEN = 0; // 打开网页
    private static final int ID_DELETE = 1; // 删除

    public static void gotoActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ShareHistoryListActivity.class);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharehistory_list);
        initView();
        // Loading must come after initView because updateData uses mEmptyView, mClearBtn and the
        // adapter.
        loadDataFromDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent("share_page");
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        TitleBarBinder binder = new TitleBarBinder(this, mTitleBar);
        binder.init().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        }).setTitle(buildTitle()).setRightButton(getString(R.string.clear_all), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllAlert();
            }
        });

        // The right title-bar view is the clear button. It is shown only while there is data.
        mClearBtn = mTitleBar.getViewRight();

        mEmptyView = findViewById(R.id.sharehistory_list_empty_view);
        initItemLongClickDialog();

        mListView = (SListView) findViewById(R.id.lv_sharehistory_list);
        mShareHistoryListAdapter = new ShareHistoryAdapter(this);
        mListView.setAdapter(mShareHistoryListAdapter);
        mListView.setOnItemClickListener(mShareHistoryListAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView reports -1 for header and footer rows, so those fall through and the
                // long press is not consumed.
                if (id > -1) {
                    currListId = id;
                    mLongClickdialog.show();
                    return true;
                }
                return false;
            }
        });

    }

    private void loadDataFromDB() {
        // The query runs on a background thread, and its result is applied on the UI thread in
        // onPostExecute.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                // The cast works because execute is called with a Void[] array, which becomes the
                // varargs array.
                return queryHistory((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showHistory((List<ShareHistoryItem>) o);
            }

            protected List<ShareHistoryItem> queryHistory(Void... args) {
                return ShareHistoryDao.queryAll();
            }

            protected void showHistory(List<ShareHistoryItem> list) {
                updateData(list);
            }
        }.execute(new Void[0]);
    }

    private void showDeleteAllAlert() {
        CustomAlertDialog.showDialog(this, R.string.tips, R.string.sharehistory_list_delete_all_hint, new CustomAlertDialog.Callback() {

            @Override
            public void onConfirm() {
                deleteAll();
            }
        });
    }

    private void updateData(List<ShareHistoryItem> data) {
        // A null list, which queryAll returns on failure, or an empty list shows the empty view,
        // hides the clear button and clears the adapter.
        if (data != null && data.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mClearBtn.setVisibility(View.VISIBLE);
            mShareHistoryListAdapter.setList(data);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mClearBtn.setVisibility(View.GONE);
            mShareHistoryListAdapter.setList(null);
        }
    }

    private void initItemLongClickDialog() {
        ArrayList<LongClickItem> items = new ArrayList<>();
        LongClickItem item = new LongClickItem(ID_OPEN, getString(R.string.start_read));
        items.add(item);

        LongClickItem deleteItem = new LongClickItem(ID_DELETE, getString(R.string.delete_collect_news));
        items.add(deleteItem);

        mLongClickdialog = new LongClickDialog(this, items);
        mLongClickdialog.setLongClickItemListener(new LongClickDialog.LongClickListener() {
            @Override
            public void onItemSelected(int id, Object data) {

                if (mShareHistoryListAdapter == null || mShareHistoryListAdapter.getCount() == 0) {
                    return;
                }

                // Ignores a stored index that is no longer inside the adapter's current list.
                if ((int) currListId >= mShareHistoryListAdapter.getCount()) {
                    return;
                }

                ShareHistoryItem listItem = mShareHistoryListAdapter.getItem((int) currListId);

                switch (id) {
                    case ID_OPEN:
                        AnalyticsHelper.onEvent("share_hold_open");
                        ReadDetailActivity.gotoActivity(ShareHistoryListActivity.this, listItem.getArticle(), ReadSource.Share);
                        break;
                    case ID_DELETE:
                        AnalyticsHelper.onEvent("share_hold_delete");
                        // The toast is shown whatever the database delete returned.
                        deleteData(listItem);

                        ToastUtils.show(ShareHistoryListActivity.this, R.string.delete_succeed);
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed after either action, but not after the early returns
                // above.
                mLongClickdialog.dismiss();
            }
        });
    }

    /**
     * The database row is deleted first. The same instance from getItem is then removed from the
     * adapter, which matches items by instance.
     */
    private void deleteData(ShareHistoryItem item) {
        ShareHistoryDao.deleteByLink(item.getLink());
        mShareHistoryListAdapter.deleteData(item);

        // Views change only when the list becomes empty; otherwise they stay as they are.
        if (mShareHistoryListAdapter.getCount() == 0) {
            mClearBtn.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        refreshTitle();
    }

    /**
     * The screen is set to empty whatever the outcome of clearAll.
     */
    private void deleteAll() {
        AnalyticsHelper.onEvent("share_page_empty");
        ShareHistoryDao.clearAll();
        updateData(null);
        refreshTitle();
    }

    private void refreshTitle() {
        STextView tv = mTitleBar.getViewMiddle();
        tv.setText(buildTitle());
    }

    private String buildTitle() {
        String tmpTitle = getString(R.string.sharehistory_list_title);
        int tmpCount = ShareHistoryDao.count();

        // count() never goes below 0, so the suffix is always added; for example, 3 rows gives
        // "<title>(3)".
        if (tmpCount >= 0) {
            tmpTitle = tmpTitle + "(" + tmpCount + ")";
        }
        return tmpTitle;
    }

    /**
     * Finishes the screen and plays the slide-out-to-right animation.
     */
    private void exit() {
        finish();
        this.overridePendingTransition(R.anim.activity_no_move,
                R.anim.activity_out_to_right);
    }
}
