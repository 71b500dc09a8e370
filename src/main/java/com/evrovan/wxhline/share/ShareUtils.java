/*
 * Registers the five share platforms with ShareSDK under string keys. Each PlatformSettings gets
 * an index, a key and secret (shared by the two platforms in each pair), the app name, and a
 * ShareIconItem whose type equals its key. ShareDialog reads these icon items back to build its
 * grid and passes an item's type to ShareSDK.getPlatform, so initShare has to run before any
 * ShareDialog is shown.
 */
package com.evrovan.wxhline.share;

import android.content.Context;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.share.core.PlatformSettings;
import com.evrovan.wxhline.share.core.ShareSDK;

import java.util.HashMap;

public class ShareUtils {

    private ShareUtils() {
    }

    private static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    private static final String QQ_APP_KEY = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_SECRET = "YOUR_QQ_APP_KEY";

    private static final String SINAWEIBO_APP_KEY = "YOUR_SINAWEIBO_APP_KEY";
    private static final String SINAWEIBO_APP_SECRET = "YOUR_SINAWEIBO_APP_SECRET";

    public static void initShare(Context context) {
        HashMap<String, PlatformSettings> map = new HashMap<>();
        // Keep each type argument identical to the map key put below, because tap routing and the
        // name checks in SharePlatformController depend on the two being equal.
        PlatformSettings weixin = new PlatformSettings(INDEX_WEIXIN, WEIXIN_APP_KEY, WEIXIN_APP_SECRET, context.getString(R.string.app_name));
        weixin.setAttachUIObject(createShareIconItem(context, "\u5fae\u4fe1", R.string.share_tab_weixin, R.drawable.read_sm_prompt_wx01));
        PlatformSettings weixinFriend = new PlatformSettings(INDEX_WEIXIN_FRIEND, WEIXIN_APP_KEY, WEIXIN_APP_SECRET, context.getString(R.string.app_name));
        weixinFriend.setAttachUIObject(createShareIconItem(context, "\u670b\u53cb\u5708", R.string.share_tab_weixin_friends, R.drawable.read_sm_prompt_pyq01));
        // The two QQ entries share one key and secret, as the two WEIXIN entries do.
        PlatformSettings qq = new PlatformSettings(INDEX_QQ, QQ_APP_KEY, QQ_APP_SECRET, context.getString(R.string.app_name));
        qq.setAttachUIObject(createShareIconItem(context, "QQ", R.string.share_tab_qq, R.drawable.read_sm_prompt_qq01));
        PlatformSettings qZone = new PlatformSettings(INDEX_QZone, QQ_APP_KEY, QQ_APP_SECRET, context.getString(R.string.app_name));
        qZone.setAttachUIObject(createShareIconItem(context, "QQ\u7a7a\u95f4", R.string.share_tab_qzone, R.drawable.read_sm_prompt_kj01));
        PlatformSettings sinaWeibo = new PlatformSettings(INDEX_WEIBO, SINAWEIBO_APP_KEY, SINAWEIBO_APP_SECRET, context.getString(R.string.app_name));
        sinaWeibo.setAttachUIObject(createShareIconItem(context, "\u65b0\u6d6a\u5fae\u535a", R.string.share_tab_sinaweibo, R.drawable.read_sm_prompt_wb01));
        map.put("\u5fae\u4fe1", weixin);
        map.put("\u670b\u53cb\u5708", weixinFriend);
        map.put("QQ", qq);
        map.put("QQ\u7a7a\u95f4", qZone);
        map.put("\u65b0\u6d6a\u5fae\u535a", sinaWeibo);
        ShareSDK.init(context, map);
    }

    /**
     * Resolves the title and drawable from resources once, at registration, and stores them on the
     * item.
     */
    private static ShareIconItem createShareIconItem(Context context, String type, int title, int icon) {
        ShareIconItem item = new ShareIconItem();
        item.setType(type);
        item.setTitle(context.getResources().getString(title));
        item.setShareIcon(context.getResources().getDrawable(icon));
        return item;
    }

    /**
     * Passed as the first PlatformSettings argument; each platform gets a distinct value from 0 to
     * 4.
     */
    private static final int INDEX_WEIXIN_FRIEND = 0;
    private static final int INDEX_WEIXIN = 1;
    private static final int INDEX_WEIBO = 2;
    private static final int INDEX_QQ = 3;
    private static final int INDEX_QZone = 4;

}
