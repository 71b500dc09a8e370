/*
 * Pairs a shared NewsEntity with its share time and gives accessors that never fail on a missing
 * article. With no article, title and link are "", video is false and the picture count is 0.
 * getShareTimeText turns the stored millisecond string into readable text followed by the share
 * label.
 */
package com.evrovan.wxhline.sharehistory;

import android.text.TextUtils;

import com.evrovan.wxhline.read.entity.NewsEntity;
import com.wlx.common.util.TimeUtils;

public class ShareHistoryItem {
    private String shareTime;
    private NewsEntity article;

    public NewsEntity getArticle() {
        return article;
    }

    public String getTitle() {
        if (article != null) {
            return article.getTitle();
        }
        return "";
    }

    public String getLink() {
        if (article != null) {
            return article.getLink();
        }
        return "";
    }

    public boolean isVideo() {
        if (article != null) {
            return article.isVideo();
        }
        return false;
    }

    /**
     * The adapter uses this value as the row's view type.
     */
    public int getPicCount() {
        if (article != null) {
            return article.getPicCount();
        }
        return 0;
    }


    public String getShareTime() {
        return shareTime;
    }

    public ShareHistoryItem(String share, NewsEntity article) {
        this.shareTime = share;
        this.article = article;
    }


    /**
     * An empty or null time gives "". A value that cannot be parsed is formatted as 0. For
     * example, "1500000000000" becomes TimeUtils.formatTime(1500000000000L) + " 分享".
     */
    public String getShareTimeText() {
        String dateText = "";
        if (!TextUtils.isEmpty(getShareTime())) {
            long time = 0;
            try {
                time = Long.valueOf(getShareTime());
            } catch (NumberFormatException e) {
                time = 0;
            }
            dateText = TimeUtils.formatTime(time) + " 分享";
        }
        return dateText;
    }

}
