/*
 * Immutable start page ad built by AdManager from a BookInfo with a non-null image url. It carries
 * the image and the type and result values of the scheme a tap opens.
 */
package com.evrovan.wxhline.config;

// The start page ad: its image, and the scheme (type id and value) a tap opens.
public class StartPageConfig {

    private final String imageUrl;
    private final String type;
    private final String result;

    StartPageConfig(String imageUrl, String type, String result) {
        this.imageUrl = imageUrl;
        this.type = type;
        this.result = result;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    /**
     * Shows all three values, which helps when checking what AdManager restored from the
     * preferences.
     */
    @Override
    public String toString() {
        return "StartPageConfig{imageUrl=" + imageUrl + ", type=" + type + ", result=" + result + "}";
    }
}
