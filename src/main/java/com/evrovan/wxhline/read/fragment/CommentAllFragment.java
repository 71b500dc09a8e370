/*
 * Shows the comments page of one article in an SWebView created with each view. onCreateView reads
 * the sid argument, binds the web clients and the JSInvoker bridge, and loads the all-comments url
 * from SearchUrls for that sid. onDestroyView destroys the view and clears mWebView, which
 * refreshCommentAsync checks before asking the activity's comment controller to refresh. It casts
 * its activity to ReadDetailActivity and BaseActivity, so it must be hosted by one.
 */
package com.evrovan.wxhline.read.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.evrovan.widget.SWebView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.JSInvokerFactory;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.webview.helper.WebChromeClientBinder;

// Page 1 of an article: the all-comments page of the article's sid, whose JS bridge writes and replies.
public class CommentAllFragment extends ReadDetailActivity.AbsReadDetailFragment {
    private SWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String sid = getArguments().getString(ReadDetailActivity.ARGS_KEY_SID);

        mWebView = new SWebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient());
        new WebChromeClientBinder(getActivity(), mWebView, new WebChromeClient());
        // The bridge object is registered under JSInvoker.API_NAME, the name the page's script
        // uses to reach it.
        mWebView.addJavascriptInterface(JSInvokerFactory.createInstance((BaseActivity) getActivity(), mWebView), JSInvoker.API_NAME);
        mWebView.loadUrl(SearchUrls.getAllCommentsUrl(sid));
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        // Destroying the WebView frees it along with the view. Nulling the field afterwards makes
        // later refresh calls do nothing.
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }

    public void refreshCommentAsync() {
        // Before its view exists the page has nothing to refresh; it loads the latest when created.
        if (mWebView != null) {
            ((ReadDetailActivity) getActivity()).getCyCommentController().refreshComments(mWebView);
        }
    }

    @Override
    public void onBackPressed() {
        ((ReadDetailActivity) getActivity()).switchToReadFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.comment_all_title);
    }

    @Override
    public void onRefreshClickInTitleBar() {
        // The event is logged before the refresh, even when the view is gone and nothing is
        // refreshed.
        AnalyticsHelper.onEvent("reading_reviews_top_refresh");
        refreshCommentAsync();
    }

    @Override
    protected void doTrackPv() {
        AnalyticsHelper.onEvent("reading_reviews_page");
    }
}
