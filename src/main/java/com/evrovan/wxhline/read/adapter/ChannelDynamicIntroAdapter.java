/*
 * Renders a reorderable grid of channel entities as plain name cells, using a layout that holds a
 * single text view. getView recycles the holder kept in each cell's tag and sets only the channel
 * name, so the text colour and background come from the layout. The private helper follows the
 * same edit-mode rule as the main channel grid, but it puts the background on the text view
 * itself.
 */
package com.evrovan.wxhline.read.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.widget.drag.BaseDynamicGridAdapter;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.widget.ChannelView;

import java.util.List;

public class ChannelDynamicIntroAdapter extends BaseDynamicGridAdapter  {

    /**
     * Context kept only for resolving colours in the helper.
     */
    private Context mContext;
    private ChannelIntroItemListener mAdapterItemListListener;

    public ChannelDynamicIntroAdapter(Context context, List<?> items, int columnCount){
        super(context, items, columnCount);
        this.mContext = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelIntroViewHolder holder = null;
        // Items must be ChannelEntity instances; anything else fails this cast.
        ChannelEntity item = (ChannelEntity)getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so the root layout parameters of
            // adapter_read_channel_intro are ignored until the grid attaches the view.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.adapter_read_channel_intro, null);
            holder = new ChannelIntroViewHolder();
            holder.moreText = (STextView) convertView
                    .findViewById(R.id.tv_read_channel_item_more);
            convertView.setTag(holder);
        } else {
            holder = (ChannelIntroViewHolder) convertView.getTag();
        }

        //文字
        holder.moreText.setText(item.getName());

        return convertView;
    }

    /**
     * In edit mode, fixed channels get the no-drag background with 666666 text, and draggable ones
     * get the dragging background with 333333 text. Outside edit mode all cells share one
     * background and only the text colour varies. isDraggable decides both branches, so exactly
     * one branch of each pair runs.
     */
    private void separateShowIfIsDragEnableBackground(ChannelEntity item, ChannelIntroViewHolder holder) {
        if(ChannelView.isEdit){
            if(!item.isDraggable()){
                //固定不可拖动
                holder.moreText.setBackgroundResource(R.drawable.read_channel_no_drag_bg_selecter);
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_666666));
            } else if(item.isDraggable()){
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_333333));
                //可拖动
                holder.moreText.setBackgroundResource(R.drawable.read_channel_bg_draging_selecter);
            }
        } else {
            //文字颜色
            if(!item.isDraggable()){
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_666666));
            } else if(item.isDraggable()){
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_333333));
            }
            //背景
            holder.moreText.setBackgroundResource(R.drawable.read_channel_bg_selecter);
        }
    }

    /**
     * Stored as the cell's tag so that a recycled view reuses its text view lookup.
     */
    private class ChannelIntroViewHolder {
        STextView moreText;
    }

    public interface ChannelIntroItemListener {
    }

    public ChannelIntroItemListener getAdapterItemListListener() {
        return mAdapterItemListListener;
    }

    public void setAdapterItemListListener(ChannelIntroItemListener mAdapterItemListListener) {
        this.mAdapterItemListListener = mAdapterItemListListener;
    }
}
