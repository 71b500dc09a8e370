/*
 * Lets the user choose the article font size while previewing it on a bundled sample page. The
 * activity reads the stored size from AppPrefs, applies it to the WebView through FontSizeHelper
 * and moves the FontSizeSetView slider to match. Each later slider change is saved to AppPrefs and
 * applied to the preview again.
 */
package com.evrovan.wxhline.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;

public class FontSizeSetActivity extends SwipeBackActivity {
    private WebView mWebView = null;

    public static void gotoActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, FontSizeSetActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontset);

        initView();
    }

    private void initView() {
        new TitleBarBinder(this, (TitleBar) findViewById(R.id.titlebar))
                .init().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        }).setTitle(getString(R.string.setting_article_font_size));

        mWebView = (WebView) findViewById(R.id.webview);
        FontSizeSetView fontSizeSetView = (FontSizeSetView) findViewById(R.id.change_font_size_view);

        // The same stored value drives both the preview and the slider position, so the two agree
        // when the screen opens.
        int currentFontSize = AppPrefs.getInstance().getArticleContentFontSize();
        FontSizeHelper.applyFontSize(mWebView, currentFontSize);
        // setDefaultFontSize only moves the slider and never calls the listener, so opening the
        // screen does not write the preference.
        fontSizeSetView.setDefaultFontSize(currentFontSize);

        // The slider fires this only when the user lets go of the thumb. The new size is saved
        // first and then applied, so the choice persists even if the user leaves at once.
        fontSizeSetView.setOnFontSizeChangeListener(new FontSizeSetView.OnFontSizeChangeListener() {
            @Override
            public void onFontSizeChanged(int fontSize) {
                AppPrefs.getInstance().setArticleContentFontSize(fontSize);
                FontSizeHelper.applyFontSize(mWebView, fontSize);
            }
        });

        // The sample page is loaded last, after the WebView and slider have been set up with the
        // current size.
        loadResourceFromAsserts();
    }

    private void exit() {
        finish();
    }

    private void loadResourceFromAsserts() {
        mWebView.loadUrl("file:///android_asset/setting/adjustfont.html");
    }
}
