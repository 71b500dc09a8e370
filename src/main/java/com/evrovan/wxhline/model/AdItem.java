/*
 * Banner ad built by AdManager from a BookInfo with a non-null ad image url. The image and scheme
 * fields are fixed; only the closed flag changes, through AdManager.setAdClosed.
 */
package com.evrovan.wxhline.model;

// The banner ad over the recommend channel's list: its image, the scheme a tap opens, and whether the user closed it.
public class AdItem {

    private final String imageUrl;
    private final String schemeType;
    private final String schemeUrl;
    /**
     * Starts false and is never saved, so every new AdItem, including the one made from a restored
     * config, starts open.
     */
    private boolean closed;

    public AdItem(String imageUrl, String schemeType, String schemeUrl) {
        this.imageUrl = imageUrl;
        this.schemeType = schemeType;
        this.schemeUrl = schemeUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSchemeType() {
        return schemeType;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
