/*
 * Renders channel cells for a reorderable grid. Each cell shows the name in fixed 333333 text and
 * a tip icon that is visible only when getShowTips() returns exactly 1; any other value hides it
 * with GONE. getView reuses the holder stored in the cell's tag and notifies the optional listener
 * before filling the cell.
 */
package com.evrovan.wxhline.read.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.widget.SImageView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.widget.drag.BaseDynamicGridAdapter;
import com.evrovan.wxhline.read.entity.ChannelEntity;

import java.util.List;

public class ChannelDynamicMoreAdapter extends BaseDynamicGridAdapter  {

    /**
     * Used only to resolve the text colour on every bind.
     */
    private Context mContext;
    private ChannelMoreItemListener mAdapterItemListListener;

    public ChannelDynamicMoreAdapter(Context context, List<?> items, int columnCount){
        super(context, items, columnCount);
        this.mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelMoreViewHolder holder = null;
        // Every item is cast to ChannelEntity; a list holding other types fails here.
        ChannelEntity item = (ChannelEntity)getItem(position);
        if (convertView == null) {
            // A null parent means the root layout parameters are ignored until the grid attaches
            // the view.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.adapter_read_channel_more, null);
            holder = new ChannelMoreViewHolder();
            holder.moreText = (STextView) convertView
                    .findViewById(R.id.tv_read_channel_item_more);
            holder.tipsImage = (SImageView) convertView
                    .findViewById(R.id.iv_read_channel_item_tips);
            convertView.setTag(holder);
        } else {
            holder = (ChannelMoreViewHolder) convertView.getTag();
        }

        // Runs before the colour, text and tip are set, so for a recycled cell the listener sees
        // the contents from its previous position.
        if(mAdapterItemListListener != null) {
            mAdapterItemListListener.onItemViewBound(position, convertView);
        }

        //文字
        holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_333333));
        holder.moreText.setText(item.getName());
        //new标志
        holder.tipsImage.setVisibility(item.getShowTips() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Kept in the cell's tag so that the text and tip views are looked up only once per inflated
     * cell.
     */
    private class ChannelMoreViewHolder {
        STextView moreText;
        SImageView tipsImage;
    }

    /**
     * Lets the grid's owner adjust each cell as it is bound; it is set through
     * setAdapterItemListListener and may stay null.
     */
    public interface ChannelMoreItemListener {
        public void onItemViewBound(int position, View convertView);
    }

    public ChannelMoreItemListener getAdapterItemListListener() {
        return mAdapterItemListListener;
    }

    public void setAdapterItemListListener(ChannelMoreItemListener mAdapterItemListListener) {
        this.mAdapterItemListListener = mAdapterItemListListener;
    }
}
