/*
 * Binds each followed account to a row of adapter_gzh_list_item: icon, name, latest article title,
 * update time and an unread marker. No AdapterBinder is used. onCreateAdapterBinder returns null
 * and onBind ignores its binder argument, so each row reads its account straight from the adapter
 * by position.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.EasyListAdapter;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.utils.BitmapUtil;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.ImageLoader;
import com.wlx.common.util.TimeUtils;

import java.util.List;

// 公众号列表的适配器
public class GzhSubListAdapter extends EasyListAdapter<GzhAccount, AdapterBinder>{

    public GzhSubListAdapter(Context context, List<GzhAccount> list) {
        super(context, list);
    }

    @Override
    protected AdapterBinder onCreateAdapterBinder() {
        return null;
    }

    @Override
    protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new ViewHolder<AdapterBinder>(context, parent, R.layout.adapter_gzh_list_item) {

            @Override
            public void onBind(int position, AdapterBinder binder) {
                GzhAccount account = GzhSubListAdapter.this.getItem(position);
                // The loaded icon bitmap goes through BitmapUtil.transform before it is shown.
                ImageLoadManager.getInstance().loadImage(account.getIcon(), (ImageView) get(R.id.iv_gzh_list_icon),new ImageLoader.BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return BitmapUtil.transform(bitmap);
                    }
                });
                setText(R.id.tv_gzh_list_name, account.getName());
                // An empty title, including one missing from the JSON, falls back to the
                // gzh_list_no_news text.
                setText(R.id.tv_gzh_list_newstitle, !TextUtils.isEmpty(account.getLatestTitle()) ? account.getLatestTitle() : getContext().getString(R.string.gzh_list_no_news));
                // "0000" is what the parser produces from an update_time of 0, so that case shows
                // no time. Any other value goes to TimeUtils.formatTime, and for parsed accounts
                // it is never null because "000" is always appended.
                setText(R.id.tv_gzh_list_newstime, account.getUpdateTime().equals("0000") ? "" : TimeUtils.formatTime(account.getUpdateTime()));
                // The marker only shows whether there are unread articles, not how many.
                if (account.getUnreadCount() > 0) {
                    setVisibility(R.id.iv_gzh_list_newscount, View.VISIBLE);
                } else {
                    setVisibility(R.id.iv_gzh_list_newscount, View.GONE);
                }
            }
        };
    }
}
