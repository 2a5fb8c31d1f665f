package com.valmezo.itmooc.itmoocandroid;

import android.app.Application;

import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

/**
 * Holds what every screen shares: where the backend answers, the session id and CSRF token that
 * MainActivity fetches, and the signed-in user (null when signed out).
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private volatile String sessionId = "";
    private volatile String csrfToken = "";
    private volatile UserBean userBean;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The backend's root, without a trailing slash: the app_root setting, which a run on this
     * machine may override with the system property app.root.
     */
    public String getAppRoot() {
        return System.getProperty("app.root", getString(R.string.app_root));
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
