/*
 * Shows the about screen: a title bar whose back button finishes the activity, a version label
 * built from the application's static version name, and a WebView that renders a bundled HTML page
 * from the app's assets. Callers open it through gotoActivity, and onCreate must set the layout
 * before init looks up its views.
 */
package com.evrovan.wxhline.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;

public class AboutActivity extends SwipeBackActivity {
    private WebView mWebView = null;

    /**
     * A null context makes this a no-op instead of throwing.
     */
    public static void gotoActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AboutActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because init finds its views by id and findViewById
        // returns null before setContentView.
        setContentView(R.layout.activity_about);

        init();
    }

    private void init() {
        new TitleBarBinder(this, (TitleBar) findViewById(R.id.titlebar))
                .init().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        }).setTitle(getString(R.string.setting_about));

        STextView versionView = (STextView) findViewById(R.id.app_version);
        // The label is the literal prefix followed by WxhlineApplication.versionName, so it shows
        // whatever that static field holds at this moment.
        versionView.setText("版本:v" + WxhlineApplication.versionName);

        mWebView = (WebView) findViewById(R.id.webview);

        // This has to run after mWebView is assigned on the previous line, or loadUrl would be
        // called on null.
        loadResourceFromAsserts();
    }

    private void exit() {
        finish();
    }

    /**
     * 显示关于信息的Webview
     */
    public void showAboutWebview() {
        // Posts the load to the UI thread, because WebView methods must run on that thread; this
        // lets the method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadResourceFromAsserts();
            }
        });
    }
    
    private void loadResourceFromAsserts() {
        mWebView.loadUrl("file:///android_asset/setting/about.html");
    }
}
