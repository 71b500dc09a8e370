package com.evrovan.wxhline.read;

import android.content.Context;

// Gives each news list its own loader.
public class NewsDataLoaderFactory {

    public static NewsDataLoader create(Context context) {
        return new NewsDataLoader(context);
    }
}
