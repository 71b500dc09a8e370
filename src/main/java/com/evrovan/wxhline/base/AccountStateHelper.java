/*
 * Holds three process-wide flags in static fields, so one screen can set a flag and another can
 * read it later. Each flag has two setters with different names that write the same field. No code
 * here clears a flag; it stays set until some caller passes false. Login state itself is not
 * stored here and is read from AppPrefs on each call.
 */
package com.evrovan.wxhline.base;

import com.evrovan.wxhline.app.AppPrefs;

// Flags that tell screens to reload after an account change made on another screen.
public class AccountStateHelper {

    /**
     * A logout the drawer has not shown yet.
     */
    private static volatile boolean logoutPending;

    /**
     * The followed accounts changed, so the gzh channel must load a fresh list.
     */
    private static volatile boolean accountChanged;

    /**
     * The followed accounts changed, so the account list must reload.
     */
    private static volatile boolean accountListChanged;

    public static boolean isLogoutPending() {
        return logoutPending;
    }

    public static void setLogoutPending(boolean pending) {
        logoutPending = pending;
    }

    /**
     * Settings calls this after a logout; the drawer shows it through isLogoutPending.
     */
    public static void setLoginStateChanged(boolean changed) {
        // Writes the same field as setLogoutPending.
        logoutPending = changed;
    }

    public static boolean isLoggedIn() {
        // Read from preferences on every call, so it always matches what AppPrefs holds.
        return AppPrefs.getInstance().isWeixinLogin();
    }

    public static boolean isAccountChanged() {
        return accountChanged;
    }

    public static void setAccountChanged(boolean changed) {
        accountChanged = changed;
    }

    /**
     * A follow or unfollow changes what the gzh channel lists.
     */
    public static void setReadListChanged(boolean changed) {
        // Writes the same field as setAccountChanged.
        accountChanged = changed;
    }

    public static boolean isAccountListChanged() {
        return accountListChanged;
    }

    public static void setAccountListChanged(boolean changed) {
        accountListChanged = changed;
    }

    /**
     * A follow or unfollow changes the followed-account list.
     */
    public static void setSubscribeChanged(boolean changed) {
        // Writes the same field as setAccountListChanged.
        accountListChanged = changed;
    }
}
