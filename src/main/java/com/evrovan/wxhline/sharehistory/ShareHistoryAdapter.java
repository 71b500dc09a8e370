/*
 * Shows share-history entries in a list and opens the article detail screen when a row is tapped.
 * Each row's layout is picked from the item's picture count: 0 gives the text-only layout, 2 gives
 * the three-image layout, and every other count gives the single-image layout. Every holder first
 * binds the title and share-time text through the shared ListItemHolder.onBind. That call also
 * stores the row's item in a field, which the subclasses then read to load images. The adapter
 * also acts as the list's item-click listener and offers deleteData to remove one entry from
 * memory.
 */
package com.evrovan.wxhline.sharehistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.EasyListAdapter;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.base.widget.MutilLineTextView;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.ReadSource;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.RecyclingImageView;
import com.wlx.common.util.ScreenUtils;

public class ShareHistoryAdapter extends EasyListAdapter<ShareHistoryItem, AdapterBinder> implements AdapterView.OnItemClickListener {

    @Override
    public int getItemViewType(int position) {
        // The raw picture count becomes the view type. ListView needs the type to be below
        // getViewTypeCount (6), so counts are expected to fall in 0..5.
        ShareHistoryItem item = getList().get(position);
        return item.getPicCount();
    }

    public ShareHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int layoutType) {
        switch (layoutType) {
            case 0:
                return new NoPicHolder(context, parent, R.layout.adapter_common_list_no_pic);
            case 2:
                return new MorePicHolder(context, parent, R.layout.adapter_common_list_more_pic);
            default:
                return new OnePicHolder(context, parent, R.layout.adapter_common_list_one_pic);
        }
    }

    @Override
    protected AdapterBinder onCreateAdapterBinder() {
        // No binder is created. None of the holders reads the obj argument; each fetches its data
        // by position instead.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Six types are reserved although there are only three holder classes. Counts 1, 3, 4 and
        // 5 all build a OnePicHolder, but each count is recycled as its own type.
        return 6;
    }

    private abstract class ListItemHolder extends ViewHolder<AdapterBinder> {
        /**
         * Set on every bind. Subclasses read it only after calling super.onBind, so that call must
         * come first.
         */
        ShareHistoryItem item;

        public ListItemHolder(Context context, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
        }

        @Override
        public void onBind(int position, AdapterBinder obj) {
            item = ShareHistoryAdapter.this.getItem(position);
            bindTitle();
            bindDate();
        }

        public void bindTitle() {
            MutilLineTextView tvTitle = (MutilLineTextView) get(R.id.tv_common_title);
            tvTitle.setText(item.getTitle());
        }

        public void bindDate() {
            setText(R.id.tv_common_date, item.getShareTimeText());
        }
    }

    /**
     * Binds only the title and date that the base class already handles.
     */
    private class NoPicHolder extends ListItemHolder {
        public NoPicHolder(Context context, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
        }

        @Override
        public void onBind(int position, AdapterBinder obj) {
            super.onBind(position, obj);
        }
    }

    private class OnePicHolder extends ListItemHolder {
        public OnePicHolder(Context context, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
        }

        @Override
        public void onBind(int position, AdapterBinder obj) {
            super.onBind(position, obj);

            NewsEntity entity = item.getArticle();

            // The badge is set to GONE for non-video items so a recycled row does not keep a stale
            // badge.
            setVisibility(R.id.iv_common_item_tv, item.isVideo() ? View.VISIBLE : View.GONE);

            // Any exception, such as a null article reaching entity.getImageUrls(), is swallowed
            // and the placeholder stays.
            try {
                // The placeholder is set before loading so a recycled row never shows the previous
                // row's picture, and it stays when there is no URL.
                setImageResource(R.id.iv_common_item_thumble, R.drawable.home_default_pic_6_01);
                // Only the first URL is used, even if the article has more.
                if (entity.getImageUrls() != null && entity.getImageUrls().size() >= 1) {
                    ImageLoadManager.getInstance().loadImage(entity.getImageUrls().get(0), (ImageView) get(R.id.iv_common_item_thumble));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sizes one of the three thumbnails so that three fit across the screen.
     */
    private void setFrameLayoutScale(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        int homeImageMargin = ScreenUtils.dp2px(4.0f);
        int listViewPadding = ScreenUtils.dp2px(14.0f);
        int imageInterval = ScreenUtils.dp2px(14.0f);
        // For example, a 1080px screen at density 3 gives margin 12, padding 42 and interval 42,
        // so (1080 - 24 - 42 - 42) / 3 = 324.
        int imageWidth = (ScreenUtils.getScreenWidth() - 2 * homeImageMargin - listViewPadding - imageInterval) / 3;
        // Height is width * 11 / 14. Multiplying before dividing keeps precision: 324 * 11 / 14 =
        // 254 after integer division.
        layoutParams.height = imageWidth * 11 / 14;
        layoutParams.width = imageWidth;
        v.setLayoutParams(layoutParams);
    }

    private class MorePicHolder extends ListItemHolder {
        public MorePicHolder(Context context, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
        }

        @Override
        public void onBind(int position, AdapterBinder obj) {
            super.onBind(position, obj);

            NewsEntity entity = item.getArticle();
            // Sizes are applied on every bind, before the images are set.
            setFrameLayoutScale(get(R.id.iv_common_list_item_1));
            setFrameLayoutScale(get(R.id.iv_common_list_item_2));
            setFrameLayoutScale(get(R.id.iv_common_list_item_3));
            setImageResource(R.id.iv_common_list_item_1, R.drawable.home_default_pic_6_01);
            setImageResource(R.id.iv_common_list_item_2, R.drawable.home_default_pic_6_01);
            setImageResource(R.id.iv_common_list_item_3, R.drawable.home_default_pic_6_01);

            // At most three URLs are shown; extra ones are ignored, and empty slots keep the
            // placeholder.
            if (entity.getImageUrls() != null) {
                int size = entity.getImageUrls().size();
                if (size > 0) {
                    ImageLoadManager.getInstance().loadImage(entity.getImageUrls().get(0), (RecyclingImageView) get(R.id.iv_common_list_item_1));
                }
                if (size > 1) {
                    ImageLoadManager.getInstance().loadImage(entity.getImageUrls().get(1), (RecyclingImageView) get(R.id.iv_common_list_item_2));
                }
                if (size > 2) {
                    ImageLoadManager.getInstance().loadImage(entity.getImageUrls().get(2), (RecyclingImageView) get(R.id.iv_common_list_item_3));
                }
            }

        }
    }

    /**
     * ShareHistoryItem does not override equals, so only the same instance is matched and removed.
     * The list is refreshed even when nothing was removed.
     */
    public void deleteData(ShareHistoryItem item) {
        if (getList() != null && getList().contains(item)) {
            getList().remove(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position is used directly as the index into the adapter's list.
        ShareHistoryItem listItem = getItem(i);
        ReadDetailActivity.gotoActivity(getContext(), listItem.getArticle(), ReadSource.Share);
        AnalyticsHelper.onEvent("share_page_article_click");
    }
}
