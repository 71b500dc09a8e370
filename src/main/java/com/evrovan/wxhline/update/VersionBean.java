/*
 * Plain holder, filled through its setters and read by the update dialogs, DefenseChecker and
 * DownloadNotifier. A few getters derive their values rather than returning a field as stored.
 */
package com.evrovan.wxhline.update;

import com.evrovan.wxhline.utils.CacheDirs;

/**
 * The server's answer to the update check: one field per element of its version XML.
 */
public class VersionBean {

    /**
     * Compared with the stored code in UpdateNoticeDialog.canShow to tell which version was last
     * offered.
     */
    private int versionCode;
    private String content;
    private String updateUrl;
    /**
     * Left at 0 unless the answer sets it.
     */
    private int control;
    private String appVersion;
    private String updateTime;
    private String fileSize;
    /**
     * True when the user must install this version.
     */
    private boolean forceUpgrade;
    private boolean downloadBackground;
    private String noDownloadBackgroundChannel;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * The apk's address: the updateurl text without the whitespace around it.
     */
    public String getDownloadUrl() {
        // A null value stays null; otherwise whitespace such as a trailing newline from the XML
        // text is removed.
        return updateUrl == null ? null : updateUrl.trim();
    }

    /**
     * 1 asks the app to check its signature (see DefenseChecker).
     */
    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The version shown to the user, from appversion.
     */
    public String getVersionName() {
        return appVersion;
    }

    /**
     * Where the apk of this version is downloaded to: one file per version in the cache dir.
     */
    public String getApkPath() {
        // E.g. appversion 5.2.1 gives the cache dir plus wxhline_5.2.1.apk. The same version
        // always maps to the same path, so a new download overwrites the old file and
        // InstallDialog finds it; a null appVersion gives wxhline_null.apk.
        return CacheDirs.getCacheDir() + "wxhline_" + appVersion + ".apk";
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public boolean isDownloadBackground() {
        return downloadBackground;
    }

    public void setDownloadBackground(boolean downloadBackground) {
        this.downloadBackground = downloadBackground;
    }

    /**
     * The channels that must not download in the background, as the server lists them.
     */
    public String getNoDownloadBackgroundChannel() {
        return noDownloadBackgroundChannel;
    }

    public void setNoDownloadBackgroundChannel(String noDownloadBackgroundChannel) {
        this.noDownloadBackgroundChannel = noDownloadBackgroundChannel;
    }

    @Override
    public String toString() {
        // Meant for logs; the url goes through getDownloadUrl, so it appears trimmed.
        return "VersionBean{versionCode=" + versionCode + ", versionName=" + appVersion + ", url=" + getDownloadUrl()
                + ", force=" + forceUpgrade + ", background=" + downloadBackground + ", control=" + control + "}";
    }
}
