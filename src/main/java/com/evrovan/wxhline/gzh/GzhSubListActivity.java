/*
 * Shows the official accounts the user follows and lets the user open, unfollow or add one. On
 * creation it shows the accounts stored in AccountDao and starts the list's pull-to-refresh. When
 * nothing is stored, it shows the loading view and fetches from the network. A fetch replaces
 * mAccountList and redraws in onSuccess, while onComplete writes the result back to AccountDao.
 * mIsRefreshing stops a pull-down from starting a second fetch, and AccountStateHelper's changed
 * flag makes onResume reload from AccountDao.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evrovan.widget.SButton;
import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SListView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshBase;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;
import com.evrovan.wxhline.search.SearchActivity;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

//关注页面，公众号列表页
public class GzhSubListActivity extends SwipeBackActivity implements View.OnClickListener {

    /* UI相关 */
    private TitleBar<SImageButton, STextView, SImageButton> mTitleBar; // 标题栏
    private PullToRefreshListView mPtrList; // 下拉刷新控件
    private LoadingView mLoadingView; // 拉数据时的加载UI
    private NetErrorView mNetErrorView; // 拉数据时的出错UI
    private View mRlNoSubContainer; // 没有关注公众号时的UI
    private SButton mBtnAdd; // 添加公众号按钮

    private GzhSubListAdapter mListAdapter; // 公众号列表的适配器
    /**
     * Replaced as a whole by AccountDao reloads and by fetch results, and may be null after a
     * fetch; refreshGzhListUI hands the current list to the adapter.
     */
    private List<GzhAccount> mAccountList; // 公众号列表的数据

    /**
     * Set when a fetch starts and cleared in onSuccess and onFailure; pull-downs are ignored while
     * it is true.
     */
    private boolean mIsRefreshing = false;

    public static void gotoActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GzhSubListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzh_sub_list);
        initView();
        mAccountList = AccountDao.queryAll();
        // Stored accounts are shown at once, and the update is started through the list's
        // setRefreshing rather than by calling refreshGzhListFromNet directly.
        if (hasAccount()) {
            mListAdapter.setList(mAccountList);
            showListUI();
            mPtrList.setRefreshing();
        } else {
            // With no stored accounts the loading view covers the page until the first fetch
            // reports success or failure.
            showRefreshUI();
            refreshGzhListFromNet();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccountStateHelper.isAccountListChanged()) { // 判断公众号列表是否发生过改变
            // The flag is cleared before reloading so the same change is not reloaded again on the
            // next resume.
            AccountStateHelper.setAccountListChanged(false);
            mAccountList = AccountDao.queryAll();
            // Also switches to the empty-state view when the reloaded list is empty; a refresh is
            // started only when there are accounts.
            refreshGzhListUI();
            if (hasAccount()) {
                mPtrList.setRefreshing();
            }
        }
        AnalyticsHelper.onEvent("subscribe_page");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initTitleBar();
        // 加载中UI
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_base_loading);
        // 加载错误UI
        mNetErrorView = (NetErrorView) findViewById(R.id.failedview_base_loading);
        mNetErrorView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error view returns to the loading view and calls
                // refreshGzhListFromNet directly, without the mIsRefreshing check used for
                // pull-downs.
                showRefreshUI();
                refreshGzhListFromNet();
            }
        });
        // 没有关注列表的UI
        mRlNoSubContainer = findViewById(R.id.rl_gzh_list_none_container);
        mBtnAdd = (SButton) findViewById(R.id.btn_gzh_list_add);
        mBtnAdd.setOnClickListener(this);

        // 公众号列表
        mPtrList = (PullToRefreshListView) findViewById(R.id.ptr_gzh_list);
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SListView> refreshView) {
                // A pull-down while an earlier fetch has not yet reported success or failure does
                // nothing.
                if (!mIsRefreshing) {
                    AnalyticsHelper.onEvent("subscribe_page_pulldown_refresh");
                    refreshGzhListFromNet();
                }
            }
        });
        mPtrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The list's click position runs one ahead of the adapter index, so position - 1
                // picks the tapped account.
                final GzhAccount account = mListAdapter.getItem(position - 1);

                // Reported before the unread reset and navigation; with a null callback nothing
                // here waits for or reacts to the result.
                ApiFactory.getApi().requestSubscribeAction(GzhSubListActivity.this, account.getOpenId(), account.getName(), "account_rec_list", 3, null);
                // 更新未读数
                if (account.getUnreadCount() > 0) {
                    // 本次显示之前先清除未读状态
                    account.setUnreadCount(0);
                    // The in-memory count is cleared and the list redrawn first so the marker
                    // disappears at once; the stored count is updated in a task handed to
                    // BackgroundExecutor.
                    mListAdapter.notifyDataSetChanged();
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AccountDao.updateUnreadCount(account.getOpenId(), 0);
                        }
                    });
                }

                // Opens the article list of the tapped account; this happens whether or not it had
                // unread articles.
                GzhNewsListActivity.gotoActivity(GzhSubListActivity.this, account);
                AnalyticsHelper.onEvent("subscribe_page_item_click");
            }
        });
        // 长按取消关注
        mPtrList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final GzhAccount account = mListAdapter.getItem(position - 1);
                CustomAlertDialog dialog = new CustomAlertDialog(GzhSubListActivity.this);
                dialog.setCallback(new CustomAlertDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        final LoadingDialog loadingDialog = new LoadingDialog(GzhSubListActivity.this, new Handler());
                        loadingDialog.show();
                        // The loading dialog is dismissed in both callbacks, so it closes on
                        // success and on failure.
                        SubscribeManager.getInstance().unsubscribe(GzhSubListActivity.this, account.getOpenId(), account.getName(), "account_rec_list", new HttpCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                AnalyticsHelper.onEvent("subscrib_hold_disfollow");
                                loadingDialog.dismiss();
                                // GzhAccount does not override equals, so remove matches by
                                // identity. refreshGzhListUI then updates the title count or shows
                                // the empty state when the last account is gone.
                                mAccountList.remove(account);
                                refreshGzhListUI();
                                ToastUtils.show(GzhSubListActivity.this, R.string.gzh_unsub_success_tip);
                            }

                            @Override
                            public void onFailure(FailedInfo failedInfo) {
                                loadingDialog.dismiss();
                                Logger.error(failedInfo.toString());
                                ToastUtils.show(GzhSubListActivity.this, R.string.gzh_unsub_failed_tip);
                            }
                        });
                    }
                });
                dialog.show();
                // Falls back to a message without the name when the account name is empty.
                dialog.setMessage(!TextUtils.isEmpty(account.getName()) ? getString(R.string.gzh_cancel_sub_tip, account.getName()) : getString(R.string.gzh_cancel_sub_without_name_tip));
                return true;
            }
        });

        mListAdapter = new GzhSubListAdapter(this, new ArrayList<GzhAccount>());
        mPtrList.setAdapter(mListAdapter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar<SImageButton, STextView, SImageButton>) findViewById(R.id.titlebar);
        new TitleBarBinder(this, mTitleBar)
                .init()
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                }).setRightButton(R.drawable.gzh_list_titlebar_add_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent("subscribe_page_add");
                gotoSearchActivity();
            }
        }).setTitle(getString(R.string.gzh_list_sub_title));
    }

    // 列表中是否有元素
    private boolean hasAccount() {
        // mAccountList can be null, e.g. after a fetch whose result has no account list, so null
        // counts as empty.
        return mAccountList != null && mAccountList.size() > 0;
    }

    /** 刷新有无列表UI*/
    private void refreshGzhListUI() {
        mListAdapter.setList(mAccountList);
        if (hasAccount()) {
            // 更新标题栏的文本
            mTitleBar.getViewMiddle().setText(getString(R.string.gzh_list_sub_title_withnum, mAccountList.size()));
            showListUI();
        } else {
            mTitleBar.getViewMiddle().setText(getString(R.string.gzh_list_sub_title));
            showNoSubUI();
        }
    }

    private void refreshGzhListFromNet() {
        mIsRefreshing = true;
        ApiFactory.getApi().fetchSubscribedAccounts(this, 1, new HttpCallback<GzhAccountList>() {
            @Override
            public void onSuccess(GzhAccountList result) {
                updateAccountsUi(result);
            }

            @Override
            public void onComplete(GzhAccountList result) {
                saveAccounts(result);
            }

            void saveAccounts(final GzhAccountList result) {
                // A null or empty result clears AccountDao, so the next onCreate finds nothing
                // stored and goes straight to the loading view and a network fetch.
                if (result.getAccounts() != null && result.getAccounts().size() > 0) {
                    AccountDao.insertAll(result.getAccounts());
                } else {
                    // 返回的账号列表为空时，清空本地数据
                    AccountDao.deleteAll();
                }
            }

            void updateAccountsUi(final GzhAccountList result) {
                // Clearing the flag lets the next pull-down start a fetch again.
                mIsRefreshing = false;
                mPtrList.onRefreshComplete();
                // 直接使用结果的账号列表
                mAccountList = result.getAccounts();
                refreshGzhListUI();
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                mIsRefreshing = false;
                mPtrList.onRefreshComplete();
                Logger.error(failedInfo.toString());
                ToastUtils.show(GzhSubListActivity.this, R.string.network_refresh_fail);
                // Accounts already on screen stay visible after a failure; only an empty page
                // switches to the error view with its retry action.
                if (!hasAccount()) {
                    showNetErrorUI();
                }
            }
        });
    }

    private void gotoSearchActivity() {
        SearchActivity.gotoActivity(this, SearchUrls.SearchType.GZH);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * The title bar's back button and the system back key both end here.
     */
    private void exit() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the empty-state add button is registered with this listener; the title bar's
            // add button reaches gotoSearchActivity through its own listener.
            case R.id.btn_gzh_list_add:
                gotoSearchActivity();
                break;
        }
    }

    /**
     * Each of these four methods makes exactly one of the empty-state, list, loading and error
     * views visible and hides the other three.
     */
    private void showRefreshUI() {
        mRlNoSubContainer.setVisibility(View.GONE);
        mPtrList.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mNetErrorView.setVisibility(View.GONE);
    }

    private void showNetErrorUI() {
        mRlNoSubContainer.setVisibility(View.GONE);
        mPtrList.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mNetErrorView.setVisibility(View.VISIBLE);
    }

    private void showListUI() {
        mRlNoSubContainer.setVisibility(View.GONE);
        mPtrList.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mNetErrorView.setVisibility(View.GONE);
    }

    private void showNoSubUI() {
        mRlNoSubContainer.setVisibility(View.VISIBLE);
        mPtrList.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mNetErrorView.setVisibility(View.GONE);
    }
}
