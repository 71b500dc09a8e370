/*
 * Renders each cell of a reorderable channel grid, and its look depends on the entity and on the
 * static edit flag ChannelView.isEdit. getView recycles a holder stored in the view's tag and
 * notifies the optional listener with the bound view. It then either blanks a placeholder cell or
 * fills in the name, the new-tip icon, the close area, the background and the text colour. The two
 * private helpers read ChannelView.isEdit on every call, so toggling the flag takes effect only
 * when the grid rebinds its cells. canReorder lets the base grid refuse drags on channels that are
 * not draggable.
 */
package com.evrovan.wxhline.read.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.widget.SImageView;
import com.evrovan.widget.SLinearLayout;
import com.evrovan.widget.SRelativeLayout;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.widget.drag.BaseDynamicGridAdapter;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.widget.ChannelView;

import java.util.List;

public class ChannelDynamicAdapter extends BaseDynamicGridAdapter {
    private Context mContext;
    /**
     * Optional hook set through setAdapterItemListListener; while it is null, no callback is made.
     */
    private ChannelItemListener mAdapterItemListListener;

    public ChannelDynamicAdapter(Context context, List<?> items, int columnCount){
        super(context, items, columnCount);
        this.mContext = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder = null;
        // Every item is cast to ChannelEntity, so a list holding any other type fails here with a
        // ClassCastException.
        ChannelEntity item = (ChannelEntity)getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the root of
            // adapter_read_channel are ignored until the grid adds the view.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.adapter_read_channel, null);
            holder = new ChannelViewHolder();
            holder.itemLayout = (SRelativeLayout) convertView
                    .findViewById(R.id.rl_read_channel_item_layout);
            holder.moreText = (STextView) convertView
                    .findViewById(R.id.tv_read_channel_item_more);
            holder.tipsImage = (SImageView) convertView
                    .findViewById(R.id.iv_read_channel_item_tips);
            holder.closeLayout = (SLinearLayout) convertView
                    .findViewById(R.id.ll_read_channel_item_close);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        // Called before the content below is set, so for a recycled cell the listener sees what
        // was bound at its previous position.
        if(mAdapterItemListListener != null) {
            mAdapterItemListListener.onItemViewBound(position, convertView);
        }

        //特定情况处理
        if(item.isPlaceholder()){   //占位
            // A placeholder shows no text or tip and uses the edit background. Its close area is
            // INVISIBLE rather than GONE, so the cell keeps the same layout as a real channel.
            holder.moreText.setText("");
            holder.tipsImage.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.read_channel_edit_bg);
            holder.closeLayout.setVisibility(View.INVISIBLE);
        } else { //特定处理完成后
            //文字
            holder.moreText.setText(item.getName());
            //new标志
            holder.tipsImage.setVisibility(item.getShowTips() == 1 ? View.VISIBLE : View.GONE);
            //关闭图片
            checkIfShowCloseImage(item, holder, position);
            //选择背景
            separateShowIfIsDragEnableBackground(item, holder);
            //更新过得
            if(item.isUpdated()){
                // Green marks updated channels; it runs after the helper, so it overrides the
                // 333333 or 666666 colour chosen there.
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_34c751));
            }
        }

        return convertView;
    }

    @Override
    public boolean canReorder(int position) {
        // The base grid asks this per position, and only draggable channels may be moved.
        return ((ChannelEntity) getItem(position)).isDraggable();
    }

    /**
     * In edit mode, fixed channels get the no-drag background with grey 666666 text, and draggable
     * ones get the dragging background with darker 333333 text. Outside edit mode every cell
     * shares one background and only the text colour differs. Because isDraggable decides both
     * branches, exactly one branch of each if/else-if pair runs.
     */
    private void separateShowIfIsDragEnableBackground(ChannelEntity item, ChannelViewHolder holder) {
        if(ChannelView.isEdit){
            if(!item.isDraggable()){
                //固定不可拖动
                holder.itemLayout.setBackgroundResource(R.drawable.read_channel_no_drag_bg_selecter);
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_666666));
            } else if(item.isDraggable()){
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_333333));
                //可拖动
                holder.itemLayout.setBackgroundResource(R.drawable.read_channel_bg_draging_selecter);
            }
        } else {
            //文字颜色
            if(!item.isDraggable()){
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_666666));
            } else if(item.isDraggable()){
                holder.moreText.setTextColor(mContext.getResources().getColor(R.color.text_333333));
            }
            //背景
            holder.itemLayout.setBackgroundResource(R.drawable.read_channel_bg_selecter);
        }
    }

    /**
     * The close area ends up visible only when ChannelView.isEdit is true and the channel is
     * draggable; otherwise it is INVISIBLE and keeps its space in the cell.
     */
    private void checkIfShowCloseImage(ChannelEntity item, ChannelViewHolder holder, int position) {
        //关闭图片
        holder.closeLayout.setVisibility(View.VISIBLE);
        if(ChannelView.isEdit){
            if(item.isDraggable()){
                holder.closeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.closeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.closeLayout.setVisibility(View.INVISIBLE);
        }
        
    }

    /**
     * Implemented by the grid's owner to receive each cell right after its views are looked up and
     * before its content is set.
     */
    public interface ChannelItemListener {
        public void onItemViewBound(int position, View convertView);
    }

    /**
     * Cached in the cell's tag so that recycled views skip the findViewById lookups.
     */
    private class ChannelViewHolder {
        SRelativeLayout itemLayout;
        STextView moreText;
        SImageView tipsImage;
        SLinearLayout closeLayout;
    }

    public ChannelItemListener getAdapterItemListListener() {
        return mAdapterItemListListener;
    }

    public void setAdapterItemListListener(ChannelItemListener mAdapterItemListListener) {
        this.mAdapterItemListListener = mAdapterItemListListener;
    }
}
