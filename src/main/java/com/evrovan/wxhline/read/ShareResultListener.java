package com.evrovan.wxhline.read;

import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.share.DefaultSharePlatformActionListener;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.sharehistory.ShareHistoryDao;

import java.util.HashMap;

// A share of an article: once it completes, the article goes into the share history and the share is reported.
public class ShareResultListener extends DefaultSharePlatformActionListener {

    private final NewsEntity mNewsEntity;
    private final ReadSource mFrom;

    public ShareResultListener(NewsEntity newsEntity, ReadSource from) {
        mNewsEntity = newsEntity;
        mFrom = from;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        super.onComplete(platform, action, res);
        ShareHistoryDao.saveHistory(mNewsEntity);
        ApiFactory.getApi().reportShare(WxhlineApplication.getInstance(), mNewsEntity, mFrom, null);
    }
}
