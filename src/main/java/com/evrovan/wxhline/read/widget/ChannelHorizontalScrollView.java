/*
 * Holds a channel list and a focus index and draws them as STextView tabs inside one horizontal
 * LinearLayout. setChannelList only stores the list, so notifyDataSetChanaged must be called after
 * it to build the tabs. A focus change recolours every tab and posts a scroll that runs after
 * layout. Tab i always stands for list entry i, and both the click positions and
 * updateChannelSubIdAndName rely on that.
 */
package com.evrovan.wxhline.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.wlx.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of channel tabs over the news pages. The focused tab is coloured and scrolled into the
 * middle; a tap is reported with the tab's position.
 */
public class ChannelHorizontalScrollView extends HorizontalScrollView {

    /**
     * The scroll view's only child; the tab for list entry i sits at child index i.
     */
    private final LinearLayout mTabContainer;
    /**
     * Starts empty so the loops work before setChannelList is called. The caller's list reference
     * is kept, so later changes to it show only after notifyDataSetChanaged.
     */
    private List<ChannelEntity> mChannelList = new ArrayList<ChannelEntity>();
    private int mFocusIndex;
    private ItemClickListener mItemClickListener;

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which is what makes it
        // scrollable.
        addView(mTabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setChannelList(List<ChannelEntity> channelList) {
        mChannelList = channelList;
    }

    public List<ChannelEntity> getChannelList() {
        return mChannelList;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Rebuilds the tabs from the channel list.
     */
    public void notifyDataSetChanaged() {
        mTabContainer.removeAllViews();
        for (int i = 0; i < mChannelList.size(); i++) {
            mTabContainer.addView(createTab(mChannelList.get(i).getName(), i));
        }
        // Reapplies the kept focus index to the new tabs, since createTab sets no colour.
        showFocus();
    }

    /**
     * There is no bounds check: an index outside the tabs leaves every tab grey and skips the
     * scroll.
     */
    public void setFocus(int index) {
        mFocusIndex = index;
        showFocus();
    }

    /**
     * The first tab with an equal name wins; an unknown name leaves the focus unchanged.
     */
    public void setFocus(String channelName) {
        for (int i = 0; i < mChannelList.size(); i++) {
            if (mChannelList.get(i).getName().equals(channelName)) {
                setFocus(i);
                return;
            }
        }
    }

    /**
     * A channel whose city changed keeps its tab, under the new name.
     */
    public void updateChannelSubIdAndName(ChannelEntity channel) {
        // Every matching entry is updated in place, both the entity and the tab text. The tabs
        // must already be built from this list, because child i is cast and changed for each
        // match.
        for (int i = 0; i < mChannelList.size(); i++) {
            ChannelEntity tab = mChannelList.get(i);
            if (tab.isSameChannel(channel)) {
                tab.setSubId(channel.getSubId());
                tab.setName(channel.getName());
                ((STextView) mTabContainer.getChildAt(i)).setText(channel.getName());
            }
        }
    }

    /**
     * position is fixed when the tab is made, so the tabs must be rebuilt after the list changes
     * for clicks to report the right index.
     */
    private View createTab(String name, final int position) {
        STextView tab = new STextView(getContext());
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = ScreenUtils.dp2px(12.0F);
        tab.setPadding(padding, 0, padding, 0);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so the listener may be set before or after the tabs are
                // built.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        return tab;
    }

    private void showFocus() {
        // Every tab is recoloured, so the previously focused tab turns grey without being tracked.
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            ((STextView) mTabContainer.getChildAt(i)).setTextColor(getResources().getColor(
                    i == mFocusIndex ? R.color.text_34c751 : R.color.text_3c4052));
        }
        // Scrolled once laid out, so the tab's place is known.
        post(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable runs, so a later setFocus made before then scrolls to the
                // newest index.
                View tab = mTabContainer.getChildAt(mFocusIndex);
                if (tab != null) {
                    // Centres the tab. For example, a tab at left 500 and 100 wide, in a view 400
                    // wide, scrolls to 500 - (400 - 100) / 2 = 350, which places the tab at
                    // 150..250 of the visible 0..400.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    /**
     * Receives the tapped tab's view and its index in the channel list.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
