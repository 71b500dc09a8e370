package com.evrovan.wxhline.read;

import android.app.Activity;

import com.evrovan.wxhline.read.activity.ReadDetailActivity;

import java.util.ArrayList;
import java.util.List;

// The article screens that are open; a comment's result reaches a screen only while it is registered.
public class ReadListenerRegistry {
    private static final ReadListenerRegistry sInstance = new ReadListenerRegistry();

    private final List<ReadDetailActivity> mActivities = new ArrayList<ReadDetailActivity>();

    public static ReadListenerRegistry getInstance() {
        return sInstance;
    }

    public void register(ReadDetailActivity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void unregister(ReadDetailActivity activity) {
        mActivities.remove(activity);
    }

    public boolean isRegistered(Activity activity) {
        return mActivities.contains(activity);
    }
}
