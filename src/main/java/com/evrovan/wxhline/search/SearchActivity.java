/*
 * Runs a search screen with three modes tracked in mViewState: a home web page, a list under the
 * search box, and a result web page. Each keystroke goes through onSearchTextChanged. An empty box
 * shows recent queries from SearchHistoryDao and turns the search button into a cancel button.
 * Non-empty text restarts a 150 ms timer, after which mSuggRunnable asks SuggestionFetcher for
 * suggestions and hands them to SuggestionAdapter. startSearch saves the query, builds the result
 * URL for the search type passed in by gotoActivity, loads it and records an analytics event.
 */
package com.evrovan.wxhline.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.webview.helper.WebChromeClientBinder;
import com.evrovan.widget.SButton;
import com.evrovan.widget.SEditText;
import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SLinearLayout;
import com.evrovan.widget.SListView;
import com.evrovan.widget.SRelativeLayout;
import com.evrovan.widget.SWebView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.JSInvokerFactory;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.webview.CustomWebViewClient;
import com.evrovan.wxhline.base.widget.webview.ErrorPageWebView;
import com.evrovan.wxhline.base.widget.webview.ProgressWebChromeClient;
import com.evrovan.wxhline.base.widget.webview.WebProgressBarController;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.net.http.RequestHandle;
import com.wlx.common.util.KeyboardUtils;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends SwipeBackActivity implements
		View.OnClickListener, SuggestionAdapter.OnUpArrowClickListener {

	/**
	 * The extra carries the SearchType ordinal, and onCreate turns it back into the enum by
	 * indexing values().
	 */
	private static final String INTENT_KEY_SEARCHTYPE = "search_type";

	/**
	 * The three mode values are written to mViewState at the end of showUIHome, showUISugg and
	 * showUISearchResult, and read by onSearchClick.
	 */
	private static final int VIEW_HOME = 0;

	private static final int VIEW_SUGG = 1;

	private static final int VIEW_SEARCHRESULT = 2;

	/**
	 * At most this many recent queries are listed while the box is empty.
	 */
	private static final int HISTORY_COUNT_MAX = 5;

	private int mViewState = VIEW_HOME;

	/**
	 * This is the debounce delay in milliseconds. Each change removes the pending runnable and
	 * posts it again, so typing "abc" with 100 ms between keys sends one request, for "abc".
	 */
	private static final int QUERY_DELAY = 150;

	private SearchUrls.SearchType mSearchType;

	private ErrorPageWebView mWebViewHome;
	private ErrorPageWebView mWebViewResult;

	private SRelativeLayout mRlTitleContainer;
	private SLinearLayout mLlSuggContainer;
	private SEditText mEdit;
	private SImageButton mBtnBack;
	private SImageButton mBtnClear;
	private SButton mBtnSearch;

	/**
	 * Holds the latest suggestion request so cancelCurrentHttpRequest can abort it when the text
	 * changes or the activity is destroyed.
	 */
	private RequestHandle mCurrentRequestHandle;

	private SListView mListSugg;
	private SuggestionAdapter mSuggAdapter;

	private Handler mHandler = new Handler();

	private Runnable mSuggRunnable = new Runnable() {

		@Override
		public void run() {
			// The box is read when the timer fires, not when it was posted, so the request always
			// uses the latest text.
			final String query = mEdit.getText().toString().trim();
			mCurrentRequestHandle = SuggestionFetcher.getInstance()
					.fetchSuggestions(SearchActivity.this, query,
							new HttpCallback<List<String>>() {

								@Override
								public void onSuccess(List<String> result) {
									// A reply is applied only while the activity is alive and the
									// box still holds the same trimmed text. For example, a late
									// reply for "ab" arriving after the user typed "abc" is
									// dropped.
									if (!isFinishOrDestroy()
											&& query.equals(mEdit.getText()
													.toString().trim())) {
										mSuggAdapter.setList(result, true);

									}
								}

								@Override
								public void onFailure(FailedInfo failedInfo) {

									// A failure empties the list under the same guard, so an
									// outdated failure cannot wipe newer results.
									if (!isFinishOrDestroy()
											&& query.equals(mEdit.getText()
													.toString().trim())) {
										mSuggAdapter.clear();
									}
								}
							});

		}
	};

	private TextWatcher mSearchTextWatcher;

	public static void gotoActivity(Context context, SearchUrls.SearchType searchType) {
		Intent intent = new Intent();
		intent.setClass(context, SearchActivity.class);
		intent.putExtra(INTENT_KEY_SEARCHTYPE, searchType.ordinal());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// This depends on the enum keeping its order. An out-of-range ordinal throws, and a
		// missing extra falls back to the first constant.
		mSearchType = SearchUrls.SearchType.values()[getIntent().getIntExtra(
				INTENT_KEY_SEARCHTYPE, 0)];

		initView();

		// showUIHome moves focus to the title bar so the edit box starts unfocused. Focusing the
		// box later switches to the list mode.
		showUIHome();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both web views follow the activity lifecycle even while hidden.
		mWebViewHome.resume();
		mWebViewResult.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebViewHome.pause();
		mWebViewResult.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 因为mSuggRunnable可能是一个延时runnable，所以必须显式的在destroy的时候remove掉，否则，几秒之后执行，还做个毛
		mHandler.removeCallbacks(mSuggRunnable);

		mWebViewHome.destroy();
		mWebViewResult.destroy();
		mWebViewHome = null;
		mWebViewResult = null;

		// Aborts any suggestion request still running once the activity is gone.
		cancelCurrentHttpRequest();
	}

	private void initView() {
		mRlTitleContainer = (SRelativeLayout) findViewById(R.id.rl_search_titlebar_container);
		mLlSuggContainer = (SLinearLayout) findViewById(R.id.ll_search_sugg_container);

		mBtnBack = (SImageButton) findViewById(R.id.btn_search_titlebar_back);
		mBtnClear = (SImageButton) findViewById(R.id.btn_search_titlebar_clear);
		mBtnSearch = (SButton) findViewById(R.id.btn_search_titlebar_search);

		mBtnSearch.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		mListSugg = (SListView) findViewById(R.id.lv_search_sugg_list);
		// 清除历史记录带的尾巴
		View viewClearHistory = findViewById(R.id.ll_search_sugg_clearhistory);
		viewClearHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClearHistoryClick();
			}
		});

		// The clear-history footer view is handed to the adapter, which shows it only when the
		// list holds history.
		mSuggAdapter = new SuggestionAdapter(this, new ArrayList<String>(),
				this, viewClearHistory);
		mListSugg.setAdapter(mSuggAdapter);
		mListSugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row searches for that row's text directly.
				startSearch(mSuggAdapter.getItem(position));
			}
		});

		initEditText();

		initWebViewHome();
		initWebViewSearchResult();

	}

	private void initEditText() {
		mEdit = (SEditText) findViewById(R.id.edit_search_titlebar);

		mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Gaining focus switches to the list mode. showUIHome and showUISearchResult move
				// focus to the title bar, which lands in the else branch and hides the keyboard.
				if (hasFocus) {
					showUISugg();
				} else {
					KeyboardUtils.hideSoftInput(SearchActivity.this);
				}

			}
		});

		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search key only triggers a search when the raw text is non-empty.
				// For whitespace-only text the watcher has already set the button to cancel, so
				// onSearchClick takes the cancel path instead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(mEdit.getText().toString())) {
						onSearchClick();
					}
				}

				// Returning false lets the default editor action handling run as well.
				return false;
			}
		});

		mSearchTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The trimmed content of the whole box is used, not the changed range, so "  "
				// counts as empty.
				String query = mEdit.getText().toString().trim();

				onSearchTextChanged(query);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mEdit.addTextChangedListener(mSearchTextWatcher);
	}

	private void initWebViewHome() {
		NetErrorView viewNetError = new NetErrorView(this);
		viewNetError.setOnRefreshClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHomeRefreshClick();
			}
		});
		// The home page is loaded once here, and later only reloaded through its error page's
		// refresh button.
		mWebViewHome = (ErrorPageWebView) findViewById(R.id.webview_search_home);
		mWebViewHome.initErrorPage(viewNetError);
		mWebViewHome.loadUrl(SearchUrls.getSearchHomeUrl());
		mWebViewHome.setCustomWebViewClient(new CustomWebViewClient() {

			@Override
			protected boolean shouldOverrideUrlLoading(SWebView webView, String url) {

				// Only the home URL itself may load in this view. Any other link returns true, so
				// it is not loaded here and is only logged.
				if (url.equals(SearchUrls.getSearchHomeUrl())) {
					return false;
				} else {
					Logger.debug("url = " + url);
					return true;
				}
			}
		});

		// The home view gets no progress controller. The result view below is bound to the
		// progress bar views instead.
		ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(this,
				null);
		new WebChromeClientBinder(this, mWebViewHome, webChromeClient);
		// Both web views expose a JSInvoker to page scripts under JSInvoker.API_NAME.
		mWebViewHome.addJavascriptInterface(JSInvokerFactory.createInstance(this, mWebViewHome),
				JSInvoker.API_NAME);
	}

	private void initWebViewSearchResult() {
		NetErrorView viewNetError = new NetErrorView(this);
		viewNetError.setOnRefreshClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchResultRefreshClick();
			}
		});

		mWebViewResult = (ErrorPageWebView) findViewById(R.id.webview_search_result);
		mWebViewResult.initErrorPage(viewNetError);

		mWebViewResult.setCustomWebViewClient(new CustomWebViewClient() {

			@Override
			protected boolean shouldOverrideUrlLoading(SWebView webView, String url) {
				Logger.debug("url = " + url);
				return false;
			}

			@Override
			protected String processUrl(SWebView webView, String url) {
				return super.processUrl(webView, url);
			}
		});

		WebProgressBarController controller = new WebProgressBarController(
				this, findViewById(R.id.view_base_webview_progress),
				findViewById(R.id.progress_rl));
		ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(this,
				controller);
		new WebChromeClientBinder(this, mWebViewResult,
				webChromeClient);
		mWebViewResult.addJavascriptInterface(JSInvokerFactory.createInstance(this,
				mWebViewResult), JSInvoker.API_NAME);
	}

	private void showUISugg() {
		mLlSuggContainer.setVisibility(View.VISIBLE);
		mWebViewHome.setVisibility(View.GONE);
		mWebViewResult.setVisibility(View.GONE);

		// Refreshes the list for the current text so history or suggestions appear as soon as the
		// box gains focus.
		onSearchTextChanged(mEdit.getText().toString());

		mViewState = VIEW_SUGG;

	}

	private void showUIHome() {
		mBtnClear.setVisibility(View.GONE);
		mLlSuggContainer.setVisibility(View.GONE);
		mWebViewHome.setVisibility(View.VISIBLE);
		mWebViewResult.setVisibility(View.GONE);

		mRlTitleContainer.requestFocus();

		mViewState = VIEW_HOME;
	}

	private void showUISearchResult(String url) {
		mBtnClear.setVisibility(View.GONE);
		mLlSuggContainer.setVisibility(View.GONE);
		mWebViewHome.setVisibility(View.GONE);
		mWebViewResult.setVisibility(View.VISIBLE);

		// The URL is loaded unless the view is already showing its error page while offline. In
		// that case only a toast is shown and the error page stays.
		if (!(mWebViewResult.isShowErrorPage() && !NetworkUtil
				.isNetworkAvailable(this))) {
			mWebViewResult.loadUrl(url);
		} else {
			ToastUtils.show(this, R.string.network_no_alert);
		}

		// Taking focus from the box hides the keyboard through the focus listener.
		mRlTitleContainer.requestFocus();
		mViewState = VIEW_SEARCHRESULT;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_titlebar_search:
			onSearchClick();
			break;
		case R.id.btn_search_titlebar_back:
			onBackClick();
			break;
		case R.id.btn_search_titlebar_clear:
			onClearClick();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}

	private void onBackClick() {
		exit();
	}

	private void exit() {
		finish();
	}

	private void onClearClick() {
		// Emptying the box fires the watcher, which sets the cancel label, hides the clear button
		// and shows history.
		mEdit.setText("");
	}

	private void onSearchResultRefreshClick() {
		// tryRefresh returning false means no reload was started, so the user is told the network
		// is unavailable.
		if (!mWebViewResult.tryRefresh("")) {
			ToastUtils.show(this, R.string.network_no_alert);
		}
	}

	private void onHomeRefreshClick() {
		if (!mWebViewHome.tryRefresh("")) {
			ToastUtils.show(this, R.string.network_no_alert);
		}
	}

	private void onSearchClick() {
		// The button's label decides its role. As cancel, it closes the screen from home mode or
		// returns to home from list mode. With text present it searches.
		if (mBtnSearch.getText().equals(getString(R.string.cancel))) {
			if (mViewState == VIEW_HOME) {
				exit();
			} else if (mViewState == VIEW_SUGG) {
				showUIHome();
			} else {
				Logger.error("cannot reach here");
			}
		} else {
			startSearch(mEdit.getText().toString().trim());
		}
	}

	private void onClearHistoryClick() {
		CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(R.string.search_clear_history_message);
		dialog.setCallback(new CustomAlertDialog.Callback() {

			@Override
			public void onConfirm() {
				// Deletes every stored query, then empties the list, which also hides the footer.
				SearchHistoryDao.clearHistory();
				mSuggAdapter.clear();
			}
		});
		dialog.show();
	}

	private void startSearch(String query) {
		if (TextUtils.isEmpty(query)) {
			Logger.error("cannot reach here");
		} else {
			// An empty query or URL stops here without saving or loading anything.
			String url = SearchUrls.buildSearchUrl(query, mSearchType);
			if (TextUtils.isEmpty(url)) {
				Logger.error("cannot reach here");
			} else {
				KeyboardUtils.hideSoftInput(this);
				// Saving before the UI changes puts this query at the top of the next history
				// listing.
				SearchHistoryDao.saveQuery(query);

				if (!checkGotoDebugIfNessesary(query)) {
					// setText fires the watcher, which schedules a suggestion fetch for the query.
					// showUISearchResult hides the list right after.
					mEdit.setText(query);
					showUISearchResult(url);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("query_content", query);
					// Every type other than ARTICLE is reported as "pubnum".
					map.put("type", mSearchType == SearchUrls.SearchType.ARTICLE ? "article" : "pubnum");
					AnalyticsHelper.onEventWithMap("search", map);

				}

			}
		}
	}

	private boolean checkGotoDebugIfNessesary(String query) {
		return false;
	}

	private void onSearchTextChanged(String query) {

		if (TextUtils.isEmpty(query)) {
			mBtnSearch.setText(R.string.cancel);
			mBtnClear.setVisibility(View.GONE);
			showSearchHistory();
		} else {
			mBtnClear.setVisibility(View.VISIBLE);
			// The label is only changed when it currently reads cancel, so repeated keystrokes do
			// not reset it.
			if (mBtnSearch.getText().equals(getString(R.string.cancel))) {
				mBtnSearch.setText(R.string.search);
			}
			showSearchSugg();
		}
	}

	private void showSearchHistory() {
		List<String> listQueries = SearchHistoryDao
				.loadRecentQueries(HISTORY_COUNT_MAX);
		mSuggAdapter.setList(listQueries, false);
	}

	private void showSearchSugg() {
		// Offline, the list is emptied and no request is made. Online, any running request is
		// aborted and the timer is restarted.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			mSuggAdapter.clear();
		} else {
			cancelCurrentHttpRequest();
			mHandler.removeCallbacks(mSuggRunnable);
			mHandler.postDelayed(mSuggRunnable, QUERY_DELAY);
		}
	}

	private void cancelCurrentHttpRequest() {
		// Only unfinished requests are cancelled, and the cancel result is logged.
		if (mCurrentRequestHandle != null && !mCurrentRequestHandle.isFinished()) {
			Logger.debug("cancel sugg http request , result = "
					+ mCurrentRequestHandle.cancel(true));
		}
	}

	@Override
	public void onUpArrowClick(String query) {
		// The row text is copied into the box and fully selected, so the next key replaces it.
		// setText also fetches suggestions for the new text.
		mEdit.setText(query);
		mEdit.selectAll();
	}

}
