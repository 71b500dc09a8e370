/*
 * Shows an optional start-page ad and then hands off to the first real screen. onCreate asks
 * getAdImageFilePath for a cached ad image. If one is ready, the ad layout appears and a delayed
 * message moves on after three seconds unless the user skips or taps the ad first; if not,
 * navigation happens at once. An image not yet cached is downloaded in the background for a later
 * launch, and AppPrefs tracks its readiness with a flag keyed by the URL's hash. Whichever path
 * leaves first removes the pending message and nulls mHandler, so the timer cannot fire after
 * that.
 */
package com.evrovan.wxhline.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.http.HttpClientHolder;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.scheme.Scheme;
import com.evrovan.wxhline.base.scheme.SchemeFactory;
import com.evrovan.wxhline.base.scheme.WxhlineScheme;
import com.evrovan.wxhline.config.AdManager;
import com.evrovan.wxhline.config.BaseConfigRequest;
import com.evrovan.wxhline.config.StartPageConfig;
import com.evrovan.wxhline.utils.CacheDirs;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.net.http.handler.FileResponseHandler;
import com.wlx.common.util.HashUtils;

import java.io.File;

import org.apache.http.Header;

public class SplashActivity extends BaseActivity {
    /**
     * MSG_ID_GOTO_MAIN is the message that triggers gotoMainActivity. RESIDENCE_TIME_AD is how
     * many milliseconds the ad stays on screen before that message fires.
     */
    private static final int MSG_ID_GOTO_MAIN = 1;
    private static final long RESIDENCE_TIME_AD = 3000;

    /**
     * 从shortcut进来
     */
    public static final int FROM_SHORTCUT = 1;
    /**
     * Intent extra read in onCreate. A value equal to FROM_SHORTCUT logs an analytics event, and a
     * missing extra reads as 0.
     */
    public static final String INTENT_KEY_FROM = "from";

    private Handler mHandler;

    {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ID_GOTO_MAIN:
                        gotoMainActivity();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getIntExtra(INTENT_KEY_FROM, 0) == FROM_SHORTCUT) {
            AnalyticsHelper.onEvent("home_icon");
        }

        // Only schedules the base config request, which is sent 500 ms later through a handler on
        // this thread.
        getBaseConfig();

        // 初始化统计
        AnalyticsHelper.init(this);

        String path = getAdImageFilePath();
        // A null path means no ad and immediate navigation. That covers no config, an empty image
        // URL, or an image not yet flagged and present on disk.
        boolean showAd = !TextUtils.isEmpty(path);
        if (showAd) {
            setContentView(R.layout.activity_splash_ad);

            ImageView adImageView = (ImageView) findViewById(R.id.iv_splash_ad);
            adImageView.setImageURI(Uri.fromFile(new File(path)));
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.debug("SplashActivity -> StartPageConfig ad img is clicked.");

                    onAdClick();

                    AnalyticsHelper.onEvent("home_lauchpage_advertisement");
                }
            });

            findViewById(R.id.splash_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.debug("SplashActivity -> StartPageConfig skip is clicked.");
                    gotoMainActivity();
                    AnalyticsHelper.onEvent("home_lauchpage_app");
                }
            });
            // After 3000 ms the handler calls gotoMainActivity, unless a skip or ad click has
            // already removed this message.
            mHandler.sendEmptyMessageDelayed(MSG_ID_GOTO_MAIN, RESIDENCE_TIME_AD);
            AnalyticsHelper.onEvent("home_lauchpage");
        } else {
            gotoMainActivity();
        }
    }

    /**
     * Returns a path only when the image for the configured URL is flagged as downloaded in
     * AppPrefs and also exists on disk. Otherwise it returns null, and when a URL exists it starts
     * a download so that a later launch can show the image.
     */
    private String getAdImageFilePath() {
        Logger.debug("SplashActivity -> getAdImageFilePath.");
        String path = null;

        final StartPageConfig config = AdManager.getInstance().getStartPageConfig();
        if (config != null) {
            Logger.debug("SplashActivity -> getAdImageFilePath, StartPageConfig : " + config.toString());

            String imageUrl = config.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // The cache file name is the URL's hash plus .jpg, so a new URL maps to a new file
                // and an unchanged URL reuses the cached one.
                String fileName = HashUtils.hash(imageUrl);
                String filePath = CacheDirs.getCacheDir() + fileName + ".jpg";

                if (AppPrefs.getInstance().isAdImageDownloaded(fileName) && CacheDirs.fileExists(filePath)) {
                    path = filePath;
                } else {
                    try {
                        final File file = new File(filePath);
                        HttpClientHolder.getInstance().download(imageUrl, new FileResponseHandler(file) {
                            @Override
                            public void onStart() {
                                Logger.debug("SplashActivity -> downloadAdImage  -> onStart.");
                                // The flag is cleared when the download starts and set only on
                                // success. A partial file left by a failed download is therefore
                                // not used, because the check above needs both the flag and the
                                // file.
                                AppPrefs.getInstance().setAdImageDownloaded(fileName, false);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {
                                Logger.debug("SplashActivity -> downloadAdImage  -> onSuccess.");
                                AppPrefs.getInstance().setAdImageDownloaded(fileName, true);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                                Logger.debug("SplashActivity -> downloadAdImage  -> onFailure.");
                                AppPrefs.getInstance().setAdImageDownloaded(fileName, false);
                            }
                        });
                    } catch (Exception | Error e) {
                    }
                }
            }
        }

        return path;
    }

    /**
     * Opens the ad's target only when the config gives both a type and a result. The type string
     * is parsed as an int to choose the Scheme, and the result becomes its URL. Without both, it
     * falls back to normal navigation.
     */
    private void onAdClick() {
        String type = "";
        String result = "";
        StartPageConfig config = AdManager.getInstance().getStartPageConfig();
        if (config != null) {
            type = config.getType();
            result = config.getResult();
        }

        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(result)) {
            Logger.debug("SplashActivity -> onAdClick ad type : " + type);
            Logger.debug("SplashActivity -> onAdClick ad result : " + result);

            if (mHandler != null) {
                // The pending auto-navigation is cancelled first, so the timer cannot open the
                // main screen on top of the ad's target.
                mHandler.removeMessages(MSG_ID_GOTO_MAIN);
                mHandler = null;
            }

            Logger.trace();
            Scheme scheme = SchemeFactory.create(Integer.parseInt(type));
            scheme.setUrl(result);
            WxhlineScheme.gotoActivity(this, scheme, BACK_TO_MAIN);

            overridePendingTransition(0, 0);
            finish();
            Logger.verbose("Devtester gotoWxhlineSchemeFromOutside");
        } else {
            gotoMainActivity();
        }
    }

    /**
     * On first run it goes to IntroductionActivity and clears the flag, so later launches skip it.
     * Only the MainActivity path records the cold-start resume time.
     */
    private void gotoMainActivity() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ID_GOTO_MAIN);
            mHandler = null;
        }

        Intent intent;
        if (AppPrefs.getInstance().getBoolean("flag_need_show_introduce_page", true)) {
            AppPrefs.getInstance().setBoolean("flag_need_show_introduce_page", false);
            intent = new Intent(this, IntroductionActivity.class);
        } else {
            ColdStartTimer.getInstance().recordResume();
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a message still pending when the activity is destroyed, so gotoMainActivity does
        // not run afterwards.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ID_GOTO_MAIN);
        }
    }

    private void getBaseConfig() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiFactory.getApi().sendRequest(1,
                        new BaseConfigRequest());
            }
        }, 500);
    }
}
