// share.core, the app's own thin layer over the social platforms: signing in through a platform.
package com.evrovan.wxhline.share.core;

public interface LoginManager<T> {

    boolean isLogin();

    T getUserInfo();

    /**
     * When this is false, LoginController shows a toast instead of calling startLogin.
     */
    boolean isSupport();

    void startLogin();

    void logout();
}
