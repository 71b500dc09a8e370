/*
 * Immutable holder for the drawer's activities entry. Its package-private constructor means it is
 * built inside the config package, as AdManager.apply does whenever a config carries a scheme id.
 */
package com.evrovan.wxhline.config;

// The drawer's activities entry: the scheme (id and value) it opens.
public class ActivityConfig {

    private final String schemeId;
    private final String schemeParam;

    ActivityConfig(String schemeId, String schemeParam) {
        this.schemeId = schemeId;
        this.schemeParam = schemeParam;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public String getSchemeParam() {
        return schemeParam;
    }
}
