package com.evrovan.wxhline.read;

import com.evrovan.wxhline.read.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

// The articles marked "not interested" on the detail page, kept until the feed has dropped them.
public class NotInterestManager {
    private static final NotInterestManager sInstance = new NotInterestManager();

    private final List<NewsEntity> mNewsList = new ArrayList<NewsEntity>();

    public static NotInterestManager getInstance() {
        return sInstance;
    }

    public synchronized void add(NewsEntity news) {
        if (!mNewsList.contains(news)) {
            mNewsList.add(news);
        }
    }

    public synchronized boolean hasUninterestedNews() {
        return !mNewsList.isEmpty();
    }

    public synchronized List<NewsEntity> getUninterestedNews() {
        return new ArrayList<NewsEntity>(mNewsList);
    }

    public synchronized void clear() {
        mNewsList.clear();
    }
}
