/*
 * Wraps a LoginManager and passes every call straight through, except startLogin, which checks
 * isSupport first.
 */
package com.evrovan.wxhline.share;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.share.core.LoginManager;
import com.wlx.common.util.ToastUtils;

// Signs in from a screen: hands each call to the platform's LoginManager, and asks for the platform's app when it is missing.
public class LoginController<T> implements LoginManager<T> {

    /**
     * Used only as the context for the toast.
     */
    private final BaseActivity mActivity;
    private final LoginManager<T> mLoginManager;

    public LoginController(BaseActivity activity, LoginManager<T> loginManager) {
        mActivity = activity;
        mLoginManager = loginManager;
    }

    @Override
    public boolean isLogin() {
        return mLoginManager.isLogin();
    }

    @Override
    public T getUserInfo() {
        return mLoginManager.getUserInfo();
    }

    @Override
    public boolean isSupport() {
        return mLoginManager.isSupport();
    }

    @Override
    public void startLogin() {
        // When isSupport is false, the call only shows a toast on the activity, and the inner
        // startLogin is never called.
        if (!mLoginManager.isSupport()) {
            ToastUtils.show(mActivity, R.string.main_login_weixin_plz_install_app);
        } else {
            mLoginManager.startLogin();
        }
    }

    @Override
    public void logout() {
        mLoginManager.logout();
    }
}
