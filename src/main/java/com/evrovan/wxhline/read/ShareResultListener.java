package com.evrovan.wxhline.read;

import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.share.DefaultSharePlatformActionListener;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.sharehistory.ShareHistoryDao;

import java.util.HashMap;

// A share of an article: once it completes, the article goes into the share history.
public class ShareResultListener extends DefaultSharePlatformActionListener {

    private final NewsEntity mNewsEntity;

    public ShareResultListener(NewsEntity newsEntity) {
        mNewsEntity = newsEntity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        super.onComplete(platform, action, res);
        ShareHistoryDao.saveHistory(mNewsEntity);
    }
}
