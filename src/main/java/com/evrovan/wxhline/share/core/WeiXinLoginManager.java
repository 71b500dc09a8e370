// share.core, the app's own thin layer over the social platforms. Behind it stands a plain stand-in for the WeChat sign-in service: on a device the login would go through WeChat; here it completes with a stand-in user on the main thread.
package com.evrovan.wxhline.share.core;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.utils.Logger;

import org.json.JSONException;

import de.greenrobot.event.EventBus;

public class WeiXinLoginManager implements LoginManager<WeixinUserInfoEntity> {

    /**
     * The nickname and avatar that every startLogin writes as the user.
     */
    private static final String STANDIN_NICKNAME = "微信用户";
    private static final String STANDIN_HEADIMGURL = "http://img.news.example/avatar/weixin_user.png";

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final WeiXinLoginManager sInstance = new WeiXinLoginManager();

    /**
     * Bound to the main looper, so startLogin's work runs on the main thread even when startLogin
     * is called from another thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static WeiXinLoginManager getInstance() {
        return sInstance;
    }

    private WeiXinLoginManager() {
    }

    @Override
    public boolean isLogin() {
        // Login state comes only from the AppPrefs flag, not from the stored user.
        return AppPrefs.getInstance().isWeixinLogin();
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    @Override
    public WeixinUserInfoEntity getUserInfo() {
        // After logout the flag is false, so the cleared info is never parsed.
        if (!isLogin()) {
            return null;
        }
        try {
            // A JSONException is printed and turned into null, so callers can get null even while
            // isLogin is true.
            return WeixinUserInfoEntity.fromJson(AppPrefs.getInstance().getWeixinUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Signing in needs the WeChat app.
     */
    @Override
    public boolean isSupport() {
        // Checks WEIXIN's package only; WEIXIN_MOMENTS uses the same one.
        return PlatformType.WEIXIN.isClientInstalled(WxhlineApplication.getInstance());
    }

    /**
     * The user comes back later on the main thread: it is stored, then posted on EventBus.
     */
    @Override
    public void startLogin() {
        // Posted rather than run inline, so the user always arrives after startLogin has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WeixinUserInfoEntity userInfo = new WeixinUserInfoEntity(STANDIN_NICKNAME, STANDIN_HEADIMGURL);
                // The info is written before the flag is set, so anyone who sees isLogin true can
                // already read the user.
                AppPrefs.getInstance().setWeixinUserInfo(userInfo.toJson());
                AppPrefs.getInstance().setWeixinLogin(true);
                Logger.d("login", "weixin login: " + userInfo.getNickname());
                // Subscribers receive the WeixinUserInfoEntity itself; this method posts no
                // failure event.
                EventBus.getDefault().post(userInfo);
            }
        });
    }

    @Override
    public void logout() {
        // The flag is cleared first, and getUserInfo checks it before parsing anything.
        AppPrefs.getInstance().setWeixinLogin(false);
        AppPrefs.getInstance().setWeixinUserInfo("");
    }
}
