/*
 * Provides a curtain-style panel for managing channels: a draggable grid of subscribed channels
 * and a list of unsubscribed ones beneath it. setData builds both adapters and setChannelTopBar
 * wires the edit button and title flipper, so both must run before the user interacts with the
 * panel. Outside edit mode, tapping a grid item selects it and collapses the panel, and tapping a
 * list item animates it into the grid. In edit mode, close icons move grid items back to the list.
 * Each move freezes further edits until its animation ends and sends an update request. On
 * collapse, both adapters' item lists go to ChannelManager and the listener receives the selected
 * channel.
 */
package com.evrovan.wxhline.read.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.evrovan.widget.SLinearLayout;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.widget.ExpandListView;
import com.evrovan.wxhline.base.widget.drag.DynamicGridView;
import com.evrovan.wxhline.read.adapter.ChannelDynamicAdapter;
import com.evrovan.wxhline.read.adapter.ChannelDynamicMoreAdapter;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道选择View
 */
public class ChannelView extends CurtainView {

	public static final String EXTRA_MORE_CHANNEL_LIST = "moreChannelList";
	public static final String EXTRA_CHANNEL = "channel";
	public static final String EXTRA_EDIT_CHANNEL_LIST = "editChannelList";
	/**
	 * Column count handed to both the grid adapter and the unselected-list adapter.
	 */
	public static final int CHANNEL_COLUMN_NUM = 4;
	public final static String LAST_SHOW_CHANNEL = "last_show_channel";
	public static boolean isDissmissTest = false;
	// 是否处于编辑状态
	public static boolean isEdit;
	public int firstShowPosition;
	public int lastShowPosition;
	private Context mContext;
	private ChannelDynamicAdapter mEditAdapter;
	private ChannelDynamicMoreAdapter mMoreAdapter;
	private ScrollView mChannelListScrollView;
	private DynamicGridView mSelectedChannelGridView;
	/** 未选频道列表 */
	private ExpandListView mUnSelectChannelListView;

	private Animation mCollapseAnimation;
	private Animation mExpandAnimation;
	private Animation animationUp;
	private Animation animationDown;
	// 非编辑容器
	private SLinearLayout mMoreChannelContainer;
	// 编辑/完成
	private STextView mSortDeleteBtn;
	private SLinearLayout mStatusFlipperLayout;
	// 未选频道为空时显示的提示
	private STextView mNoDataHint;
	// 已选频道列表
	private List<ChannelEntity> mChannelList = new ArrayList<ChannelEntity>();
	// 未选频道列表
	private List<ChannelEntity> mMoreList = new ArrayList<ChannelEntity>();
	/**
	 * Most recently added channel; starts as the channel from setData and feeds mChannel when the
	 * next channel is added.
	 */
	private ChannelEntity mLastAddChannel;
	/** 当前选中的频道 */
	private ChannelEntity mChannel;
	private ChannelViewStatusListener onChannelViewStatusChangeListener;
	/**
	 * True while a move animation runs; the list click listener and the grid close buttons both
	 * ignore input while it is set.
	 */
	private boolean isFrozen;

	/**
	 * The one- and two-argument constructors chain here, so init() runs exactly once per instance.
	 */
	public ChannelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ChannelView(Context context) {
		this(context, null);
		mContext = context;
	}

	public ChannelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	/**
	 * Each call replaces both lists and creates new adapters; a null channel leaves
	 * mLastAddChannel at its previous value.
	 */
	public void setData(List<ChannelEntity> channelList, List<ChannelEntity> moreList, ChannelEntity channel) {
		mChannelList = channelList;
		mMoreList = moreList;
		mChannel = channel;
		if (channel != null) {
			mLastAddChannel = channel;
		}
		showSelectedChannel();
		initData();
	}

	private void init() {
		// With attachToRoot true, inflate returns this view itself, so the lookups below search
		// the inflated children.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_channelview, this, true);
		mChannelListScrollView = (ScrollView) view.findViewById(R.id.sv_read_channel);
		mSelectedChannelGridView = (DynamicGridView) view.findViewById(R.id.grid_read_channel);
		mUnSelectChannelListView = (ExpandListView) view.findViewById(R.id.lv_read_channel_more);
		mMoreChannelContainer = (SLinearLayout) view.findViewById(R.id.ll_read_channel_more);
		mNoDataHint = (STextView) view.findViewById(R.id.tv_read_channel_alert);

		initAnimation();
		setListener();

	}

	private void initAnimation() {
		mExpandAnimation = AnimationUtils.loadAnimation(mContext, R.anim.read_channel_expand);
		mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Expand ends visible; collapse ends INVISIBLE rather than GONE, so the view keeps
				// its layout space.
				setVisibility(View.VISIBLE);
			}
		});

		mCollapseAnimation = AnimationUtils.loadAnimation(mContext, R.anim.read_channel_collapse);
		mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 收起后 setVisibility INVISIBLE
				setVisibility(View.INVISIBLE);
			}
		});

		// Applied to both children of the title flipper: up when entering edit mode, down when
		// leaving it.
		animationUp = AnimationUtils.loadAnimation(mContext, R.anim.read_channel_push_up);
		animationDown = AnimationUtils.loadAnimation(mContext, R.anim.read_channel_push_down);
	}

	private void setListener() {
		mSelectedChannelGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { // 长按进入编辑状态。
				// Only enters edit mode. startChannelTitleAnimation runs before isEdit flips, so
				// it picks the up animation. Returning false leaves the event unconsumed.
				if (isEdit == false) {
					startChannelTitleAnimation();
					mSortDeleteBtn.setText(getResources().getString(R.string.complete));
					mMoreChannelContainer.setVisibility(View.GONE); // 未选频道隐藏
					showAllItemCloseIcon(); // 显示所有item的右上角的叉叉。
				}
				return false;
			}
		});

		mSelectedChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (! isEdit){
					// The bounds check guards only the analytics call; the position is passed on
					// unchecked.
					if (position >= 0 && position < mEditAdapter.getCount()) {
						AnalyticsHelper.onEventWithParam("home_channel_select_ready_ad","channel_name", ((ChannelEntity) mEditAdapter.getItem(position)).getName());
					}
                    handleSelectedChannelItemClickEvent(position);
                }
			}
		});

		mUnSelectChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Adds only a valid, editable item, and only while no move animation is running.
				if (position < mMoreAdapter.getItems().size() && position >= 0 && !isFrozen && ((ChannelEntity) mMoreAdapter.getItem(position)).isEditable()) {
					// Caps the grid at 24 channels: at 24 items 24 > 23 shows the toast and stops;
					// at 23 the add proceeds and reaches 24.
					if (mEditAdapter.getItems().size() > 23) {
						ToastUtils.show(mContext, mContext.getString(R.string.read_channel_no_add_alert));
						return;
					}
					STextView moreTextView = (STextView) view.findViewById(R.id.tv_read_channel_item_more);
					// The row's text view, not the whole row, is what plays the move animation.
					removeChannel(position, moreTextView, true);
				}
			}
		});
	}


	/**
	 * 标记当前选中的频道
	 */
	private void showSelectedChannel() {
		// Clears every flag, then marks mChannel itself and, when the list holds an equal entity,
		// that list element too. This keeps a single selection even if mChannel is a different
		// instance.
		for (int i = 0; i < mChannelList.size(); i++) {
			mChannelList.get(i).setSelected(false);
		}
		if (this.mChannel != null) {
			this.mChannel.setSelected(true);
			int i = this.mChannelList.indexOf(this.mChannel); // 将角标设置为true
			if (mChannelList.contains(mChannel))
            {
                mChannelList.get(i).setSelected(true);
            }
        }
	}

	private void initData() {
		mEditAdapter = new ChannelDynamicAdapter(mContext, mChannelList, CHANNEL_COLUMN_NUM);
		mSelectedChannelGridView.setAdapter(mEditAdapter);
		setGridViewListener();

		// 初始化未选频道列表
		mMoreAdapter = new ChannelDynamicMoreAdapter(mContext, mMoreList, CHANNEL_COLUMN_NUM);
		mUnSelectChannelListView.setAdapter(mMoreAdapter);
		showNoMoreDataHint(); // 为空则显示提示。
	}

	private void setGridViewListener() {
		mEditAdapter.setAdapterItemListListener(new ChannelDynamicAdapter.ChannelItemListener() {
			@Override
			public void onItemViewBound(final int position, final View itemView) {
				// Called for every bound item view; the close handler captures the position at
				// bind time.
				SLinearLayout itemCloseBtn = (SLinearLayout) itemView.findViewById(R.id.ll_read_channel_item_close);
				itemCloseBtn.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(View v) {
						// Uses the same monitor as the synchronized frozenEditStatus, so the
						// frozen check and the freeze cannot interleave.
						synchronized (ChannelView.this) {
							if (isEdit) {
								if (position < mEditAdapter.getItems().size() && position >= 0 && !isFrozen && ((ChannelEntity) mEditAdapter.getItem(position)).isEditable()) {
									STextView itemTextView = (STextView) itemView.findViewById(R.id.tv_read_channel_item_more);
									if (((ChannelEntity) mEditAdapter.getItem(position)).isSelected()) {
										// When the selected channel is deleted, selection moves to
										// the first channel before the removal, or to the second
										// when the first is the one deleted.
										itemTextView.setTextColor(getResources().getColor(R.color.text_333333));// 删除当前选中的频道时，改为选中第一个频道
										// Example: deleting position 0 of 5 selects index 1;
										// deleting position 3 selects index 0. With a single item,
										// 0 is chosen, which is the item being removed.
										int first = position == 0 && mEditAdapter.getCount() > 1 ? 1 : 0;
										resetCurrentShowItem(first);
										mChannel = (ChannelEntity) mEditAdapter.getItem(first);
									}
									removeChannel(position, itemView, false);
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Clears every selection flag and sets exactly one. The index must be within the adapter's
	 * items, or ArrayList.get throws. The cast requires getItems to return an ArrayList.
	 */
	private void resetCurrentShowItem(int index) {
		if (mEditAdapter != null) {
			ArrayList<ChannelEntity> itemList = (ArrayList<ChannelEntity>) mEditAdapter.getItems();
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).setSelected(false);
			}
			itemList.get(index).setSelected(true);
		}
	}


	/**
	 * 选中已选频道中指定位置的频道并收起
	 */
	public void handleSelectedChannelItemClickEvent(int position) {
		// The position comes straight from the grid click. collapse() is inherited from
		// CurtainView.
		resetCurrentShowItem(position);
		mEditAdapter.notifyDataSetChanged();
		collapse();
	}

	/**
	 * When isAddAction is true, the item moves from the unselected list into the grid; otherwise
	 * it moves from the grid to the list. In both directions the item joins the target adapter
	 * when the animation starts and leaves the source when it ends, so it sits in both lists for
	 * the animation's duration.
	 */
	private void removeChannel(final int position, final View view, final boolean isAddAction) {
		Logger.d("alice", "isfrozen = true");
		// Set before the early return below. Besides the animation end, reset() and
		// startChannelTitleAnimation() also clear it.
		frozenEditStatus(true); // 动画执行期间冻结编辑
		final Animation remove = AnimationUtils.loadAnimation(mContext, R.anim.read_channel_remove);
		final String channelName;
		if (!isAddAction) {
			final ChannelEntity channel = (ChannelEntity) mEditAdapter.getItem(position);
			channelName = channel.getName();
			if (isEdit && (channel == null || !channel.isEditable())) {
				return;
			}
			// 数据统计
			AnalyticsHelper.onEventWithParam("home_channel_select_delete","channel_name",channel.getName());
			// Names are compared. Removing the last-added channel makes mLastAddChannel fall back
			// to mChannel.
			if (mLastAddChannel != null && channel.getName().equals(mLastAddChannel.getName())) {
				mLastAddChannel = mChannel;
			}
			// 添加到更多频道中
			remove.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					channel.setAnimating(true);
					mMoreAdapter.add(channel);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@SuppressLint("ResourceAsColor")
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal from the grid waits for the animation end so the item view stays in
					// place while it animates.
					mEditAdapter.remove(channel);
					channel.setAnimating(false);
					channel.setSubscribed(false);
					channel.setSelected(false);
					showNoMoreDataHint();
					mMoreAdapter.notifyDataSetChanged();

					Logger.d("alice", "isfrozen = false");
					frozenEditStatus(false);
					mEditAdapter.notifyDataSetChanged();
				}
			});
			view.startAnimation(remove);

		} else { // 添加频道
			final ChannelEntity channel = (ChannelEntity) mMoreAdapter.getItem(position);
			// Shifts the chain by one. Example: setData with A gives mLastAddChannel A; adding B
			// makes mChannel A and mLastAddChannel B; adding C then makes mChannel B.
			mChannel = mLastAddChannel;
			mLastAddChannel = channel;
			channelName = channel.getName();
			// 数据统计
			AnalyticsHelper.onEventWithParam("home_channel_select_add","channel_name",channel.getName());
			remove.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					channel.setAnimating(true);
					mEditAdapter.add(channel);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@SuppressLint("ResourceAsColor")
				@Override
				public void onAnimationEnd(Animation animation) {
					mMoreAdapter.remove(channel);
					mMoreAdapter.notifyDataSetChanged();
					channel.setAnimating(false);
					channel.setSubscribed(true);
					// After an add, the newly added channel becomes the only selected item in the
					// grid.
					ArrayList<ChannelEntity> channelList = (ArrayList<ChannelEntity>) mEditAdapter.getItems();
					for (int i = 0; i < mEditAdapter.getItems().size(); i++) {
						channelList.get(i).setSelected(false);// 将mEditAdapter的角标设置为false
					}
					Logger.i("bob", "mEditAdapter.size = " + mMoreAdapter.getItems().size());
					channel.setSelected(true);
					showNoMoreDataHint();
					mEditAdapter.notifyDataSetChanged();
					frozenEditStatus(false);
				}
			});
			view.startAnimation(remove);
		}
		// Runs for both directions as soon as the animation starts, not when it ends. Both
		// callbacks are empty, so the local lists stay changed whatever the outcome.
		ApiFactory.getApi().updateChannel(mContext, 2, channelName, new HttpCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
			}

			@Override
			public void onFailure(FailedInfo errorInfo) {
			}
		});
	}

	/**
	 * Synchronized on the view, matching the block in the close-button handler.
	 */
	private synchronized void frozenEditStatus(boolean frozen) {
		isFrozen = frozen;
	}

	/**
	 * 未选频道为空时显示提示，否则隐藏
	 */
	private void showNoMoreDataHint() {
		// INVISIBLE keeps the hint's space reserved when the list has items.
		if (mMoreAdapter.getItems().size() < 1) {
			mNoDataHint.setVisibility(View.VISIBLE);
		} else {
			mNoDataHint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the flag first, so the item views rebound by notifyDataSetChanged see the new edit
	 * state.
	 */
	private void showAllItemCloseIcon() { // 显示所有item的叉叉
		isEdit = true;
		if (mEditAdapter != null) {
			mEditAdapter.notifyDataSetChanged();
		}
	}

	private void dissmissAllItemCloseIcon() {// 隐藏所有item的叉叉
		isEdit = false;
		if (mEditAdapter != null) {
			mEditAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the first grid item flagged selected, or null when there is no adapter, no items or
	 * no selection.
	 */
	private ChannelEntity getCurrentShowingChannel() {
		if (mEditAdapter != null && mEditAdapter.getItems() != null) {
			for (int i = 0; i < mEditAdapter.getItems().size(); i++) {
				ChannelEntity channel = ((ArrayList<ChannelEntity>) mEditAdapter.getItems()).get(i);
				if (channel.isSelected()) {
					return channel;
				}
			}
		}
		return null;
	}

	public void setChannelViewStatusChangeListener(ChannelViewStatusListener channelViewStatusChangeListener) {
		this.onChannelViewStatusChangeListener = channelViewStatusChangeListener;
	}

	/**
	 * Must run before any long press or edit toggle, since those paths use mSortDeleteBtn and
	 * mStatusFlipperLayout without a null check.
	 */
	public void setChannelTopBar(SLinearLayout botView) {
		mSortDeleteBtn = (STextView) botView.findViewById(R.id.tv_read_list_channel_delete_btn); // 编辑/完成按钮。
		mStatusFlipperLayout = (SLinearLayout) botView.findViewById(R.id.ll_read_list_flipper);
		/** 编辑状态切换按钮的点击 */
		mSortDeleteBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shows the pressed style; UP restores it and toggles edit mode. Returning
				// true keeps the whole gesture with this listener.
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mSortDeleteBtn.setBackgroundResource(R.drawable.read_channel_deselect_btn_bg_pressed);
					mSortDeleteBtn.setTextColor(mContext.getResources().getColor(R.color.white)); // 点击时候改为白色。
				} else if (action == MotionEvent.ACTION_UP) {
					// Called before isEdit changes, so the animation direction reflects the state
					// being left.
					startChannelTitleAnimation();
					mSortDeleteBtn.setBackgroundResource(R.drawable.read_channel_deselect_btn_bg_normal);
					mSortDeleteBtn.setTextColor(mContext.getResources().getColor(R.color.text_3c4052)); // 抬起时恢复颜色
					if (isEdit) { // 处于编辑状态
						// The later setText below replaces this text, so read_channel_delete is
						// what the button shows.
						mSortDeleteBtn.setText(getResources().getString(R.string.edit)); // 如果处于编辑状态，就取消编辑状态
						mMoreChannelContainer.setVisibility(View.VISIBLE); // 退出编辑状态，显示未选频道
						dissmissAllItemCloseIcon(); // 取消编辑状态
						mSortDeleteBtn.setText(mContext.getString(R.string.read_channel_delete));
					} else { // 没有处于编辑状态
						mSortDeleteBtn.setText(getResources().getString(R.string.complete)); // 否则设置为成编辑状态
						mMoreChannelContainer.setVisibility(View.GONE);
						showAllItemCloseIcon();
						mSortDeleteBtn.setText(mContext.getString(R.string.complete_string));
						AnalyticsHelper.onEvent("home_channel_select_sort_delete");
					}
				}
				return true;
			}
		});
	}

	/**
	 * 退出编辑状态并解除冻结
	 */
	public void reset() {
		// Does the same exit from edit mode as the button, plus the down animation. It always
		// clears the frozen flag, even outside edit mode.
		if (isEdit) {
			mSortDeleteBtn.setText(getResources().getString(R.string.edit)); // 如果处于编辑状态，就取消编辑状态
			mMoreChannelContainer.setVisibility(View.VISIBLE);
			dissmissAllItemCloseIcon(); // 取消编辑状态
			mSortDeleteBtn.setText(mContext.getString(R.string.read_channel_delete));
			mStatusFlipperLayout.getChildAt(0).startAnimation(animationDown);
			mStatusFlipperLayout.getChildAt(1).startAnimation(animationDown);
		}
		Logger.d("alice", "isfrozen = " + isFrozen);
		frozenEditStatus(false);
	}


	/**
	 * Direction follows the current isEdit value; every caller flips the flag only after this
	 * runs. It also clears the frozen flag.
	 */
	private void startChannelTitleAnimation() {
		if (!isEdit) {
			mStatusFlipperLayout.getChildAt(0).startAnimation(animationUp);
			mStatusFlipperLayout.getChildAt(1).startAnimation(animationUp);
		} else {
			mStatusFlipperLayout.getChildAt(0).startAnimation(animationDown);
			mStatusFlipperLayout.getChildAt(1).startAnimation(animationDown);
		}
		Logger.d("alice", "isfrozen = " + isFrozen);
		frozenEditStatus(false);
	}

	/**
	 * 频道列表是否改变
	 */
	private boolean isEditListChanged() {
		// Compares names in order. Example: sizes 5 and 6 give true; [A,B,C] against [A,C,B] gives
		// true at index 1; identical name sequences give false.
		if (mEditAdapter.getItems().size() == mChannelList.size()) {
			for (int i = 0; i < mChannelList.size(); i++) {
				if (!((ChannelEntity) mEditAdapter.getItems().get(i)).getName().equals(mChannelList.get(i).getName()))
					return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 显示后的回调
	 */
	@Override
	protected void expandCondition() {
		// Each expand scrolls the channel list back to the top.
		if (onChannelViewStatusChangeListener != null) {
			onChannelViewStatusChangeListener.onExpanded();
		}
		if (mChannelListScrollView != null) {
			mChannelListScrollView.scrollTo(0, 0);
		}
	}

	/**
	 * 关闭后回调
	 */
	@Override
	protected void collapseCondition() {
		// The close work runs before onCollapsed, so listeners see the saved lists and
		// onChannelClosed first.
		closeChannelView();
		if (onChannelViewStatusChangeListener != null) {
			onChannelViewStatusChangeListener.onCollapsed();
		}
	}

	private void closeChannelView() {
		ChannelEntity channel = getCurrentShowingChannel();
		// With no selected channel, the lists are not saved, edit mode is not left and
		// onChannelClosed is skipped; onCollapsed still fires.
		if (channel == null) {
			return;
		}
		/**
		 * 设置自定义订阅栏目
		 */
		ChannelManager.getInstance().setSelectedList(mEditAdapter.getItems());
		ChannelManager.getInstance().setUnselectedList(mMoreAdapter.getItems());

		if (isEdit) {
			dissmissAllItemCloseIcon();
		}
		if (mMoreChannelContainer != null) {
			mMoreChannelContainer.setVisibility(View.VISIBLE);
		}
		if (mSortDeleteBtn != null) {
			mSortDeleteBtn.setText(mContext.getString(R.string.read_channel_delete));
		}
		// 关闭回调（当前的频道、是否有改变）
		if (onChannelViewStatusChangeListener != null) {
			onChannelViewStatusChangeListener.onChannelClosed(channel, isEditListChanged());
		}
	}

	/**
	 * onExpanded fires after each expand; on collapse, onChannelClosed (only when a channel is
	 * selected) comes before onCollapsed.
	 */
	public interface ChannelViewStatusListener {
		void onExpanded();

		void onChannelClosed(ChannelEntity channel, boolean isListChanged);

		void onCollapsed();
	}
}
