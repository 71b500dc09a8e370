/*
 * Holds a type, fixed at construction, and a value string that is set afterwards. For every type
 * the value is kept in url. The constructor is package-private, so outside code gets instances
 * from SchemeFactory.
 */
package com.evrovan.wxhline.base.scheme;

/**
 * A page the server points to: a type id and its value (a url, a channel id, an account openid).
 * WxhlineScheme opens it.
 */
public class Scheme {

    /** The value is a channel id: the channel's own list. */
    public static final int TYPE_CHANNEL = 1;
    /** The value is a url: a web page. */
    public static final int TYPE_WEB = 2;
    /** The value is an article's link: the article page. */
    public static final int TYPE_ARTICLE = 3;
    /** The value is an account's openid: the account page. */
    public static final int TYPE_ACCOUNT = 4;

    private final int type;
    /**
     * Holds the value for every type, including channel ids and openids, not only urls. It is null
     * until setUrl is called.
     */
    private String url;

    /**
     * Package-private, so SchemeFactory is the way in from outside the package.
     */
    Scheme(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Scheme{type=" + type + ", url=" + url + "}";
    }
}
