/*
 * Keeps the in-memory channel state: the full source list split into selected ("my channels") and
 * unselected lists, plus news items cached per channel key and a cached channel list.
 * setSourceList splits the source by each entity's selected flag and notes whether any unselected
 * channel asks for tips. Editing then goes through moveToSelected, updateChannel and markChannel,
 * and the other methods read the lists. saveChannels persists the result through
 * ChannelDao.replaceAllChannels on a background thread, selected channels first with their
 * positions as sort index and unselected ones after with -1.
 */
package com.evrovan.wxhline.read;

import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.read.db.ChannelDao;

import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelManager {

	/**
	 * Shared instance, created on the first getInstance call; the constructor is public too, so
	 * other instances can exist beside it.
	 */
	private static ChannelManager instance;

	/**
	 * 全频道列表
	 */
	private List<ChannelEntity> sourceList;

	/**
	 * 已选频道列表
	 */
	private List<ChannelEntity> selectedList;

	/**
	 * 备选频道列表
	 */
	private List<ChannelEntity> unselectedList;

	/**
	 * News items cached per channel key; putExtras and getExtras take any id string, while
	 * removeExtras looks up by the entity's getKey(), so removal only finds entries stored under
	 * that key.
	 */
	private final HashMap<String, List<NewsItem>> extrasByKey;

	/**
	 * Becomes true during a split once any unselected channel has showTips 1; nothing in this
	 * class sets it back to false, not even clearAll.
	 */
	private boolean hasTips;

	/**
	 * Held only for callers to get and set; clearAll leaves it as it is.
	 */
	private ArrayList<ChannelEntity> cachedList;

	public static ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	public ChannelManager() {
		sourceList = new ArrayList<ChannelEntity>();
		selectedList = new ArrayList<ChannelEntity>();
		unselectedList = new ArrayList<ChannelEntity>();
		extrasByKey = new HashMap<String, List<NewsItem>>();
		cachedList = new ArrayList<ChannelEntity>();
	}

	/**
	 * ChannelView marks only the channel on show while it edits; here selected means "in my
	 * channels", so the flags are set again from the lists.
	 */
	public void setSelectedList(List<ChannelEntity> list) {
		// The caller's list is kept by reference and its entities' flags are changed in place.
		selectedList = list;
		for (ChannelEntity channel : list) {
			channel.setSelected(true);
		}
	}

	public void setUnselectedList(List<ChannelEntity> list) {
		unselectedList = list;
		for (ChannelEntity channel : list) {
			channel.setSelected(false);
		}
	}

	public void setSourceList(List<ChannelEntity> source) {
		// Empties the previous source list object in place before the reference is swapped, so
		// anyone still holding that old list sees it empty.
		sourceList.clear();
		sourceList = source;
		splitSourceList();
	}

	public List<ChannelEntity> getSelectedList() {
		return selectedList;
	}

	/**
	 * Matches by isSameChannel rather than object identity; returns -1 for a null argument or no
	 * match.
	 */
	public int indexOf(ChannelEntity channelEntity) {
		if (channelEntity != null) {
			if (selectedList != null) {
				int size = selectedList.size();
				for (int i = 0; i < size; i++) {
					if (selectedList.get(i).isSameChannel(channelEntity)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public ChannelEntity getItemAt(int index) {
		// Out-of-range indexes give null instead of an exception, e.g. index 3 on a 3-item list.
		if (null == selectedList || selectedList.isEmpty() || index < 0
				|| index >= selectedList.size()) {
			return null;
		}
		return selectedList.get(index);
	}

	public ChannelEntity findChannel(ChannelEntity channelEntity) {
		if(channelEntity != null){
			for (int i = 0; i < selectedList.size(); i++) {
				if (selectedList.get(i).isSameChannel(channelEntity)) {
					return selectedList.get(i);
				}
			}
			// With no match, and likewise for a null argument, the first selected channel is
			// returned in its place.
			return selectedList.get(0);
		}
		return selectedList.get(0);
	}

	public List<ChannelEntity> getUnselectedList() {
		return unselectedList;
	}

	/**
	 * Copies sub id and name onto the first entity whose channel id matches, in the selected list
	 * and again in the source list; matching is by channel id alone, so a differing sub id does
	 * not stop the copy.
	 */
	public void updateChannel(ChannelEntity channelEntity) {
		if (channelEntity != null) {
			if (selectedList != null && selectedList.size() > 0) {
				for (ChannelEntity tmp : selectedList) {
					if (tmp != null && channelEntity.getChannelId() == tmp.getChannelId()) {
						tmp.setSubId(channelEntity.getSubId());
						tmp.setName(channelEntity.getName());
						break;
					}
				}
			}

			if (sourceList != null && sourceList.size() > 0) {
				for (ChannelEntity tmp : sourceList) {
					if (tmp != null && channelEntity.getChannelId() == tmp.getChannelId()) {
						tmp.setSubId(channelEntity.getSubId());
						tmp.setName(channelEntity.getName());
						break;
					}
				}
			}
		}
	}

	/**
	 * Moves only when the channel exists in sourceList, is not flagged selected, is in the
	 * unselected list and not yet in the selected list; index goes to List.add, so it must lie in
	 * 0..selected size, e.g. 4 on a 4-item list appends.
	 */
	public void moveToSelected(ChannelEntity source, int index) {
		if (source == null || sourceList == null) {
			return;
		}
		ChannelEntity sourceEntity = null;
		for (ChannelEntity temp : sourceList) {
			if (temp == null) {
				continue;
			}
			if (source.isSameChannel(temp)) {
				sourceEntity = temp;
				break;
			}
		}
		// The entity found in sourceList, not the argument, is used, so contains and remove depend
		// on that same object sitting in the unselected list.
		if (sourceEntity != null && !sourceEntity.isSelected()) {
			if (unselectedList.contains(sourceEntity)) {
				if (!selectedList.contains(sourceEntity)) {
					sourceEntity.setSelected(true);
					unselectedList.remove(sourceEntity);
					selectedList.add(index, sourceEntity);
				}
			}
		}
	}

	/**
	 * Looks only at selected channels, comparing by isSameKey.
	 */
	public boolean containsKey(String key) {
		for (ChannelEntity channel : selectedList) {
			if (channel.isSameKey(key)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsSelected(ChannelEntity source) {
		if (source == null) {
			return false;
		}
		if (selectedList != null && selectedList.size() > 0) {
			for (ChannelEntity tmp : selectedList) {
				if (tmp != null) {
					if (source.isSameChannel(tmp)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets mark 1 on the first matching selected channel; other lists are not touched.
	 */
	public void markChannel(ChannelEntity channelEntity) {
		if (channelEntity != null) {
			if (selectedList != null && selectedList.size() > 0) {
				for (ChannelEntity tmp : selectedList) {
					if (tmp != null) {
						if (channelEntity.isSameChannel(tmp)) {
							tmp.setMark(1);
							break;
						}
					}
				}
			}
			return;
		}
	}

	private void splitSourceList() {
		// An empty or null source leaves both derived lists unchanged.
		if (sourceList == null || sourceList.size() == 0) {
			return;
		}
		if (selectedList == null) {
			selectedList = new ArrayList<ChannelEntity>();
		} else {
			selectedList.clear();
		}
		if (unselectedList == null) {
			unselectedList = new ArrayList<ChannelEntity>();
		} else {
			unselectedList.clear();
		}

		// Source order is kept within each list, and every channel lands in exactly one of the
		// two.
		for (ChannelEntity channel : sourceList) {
			if (channel.isSelected()) {
				selectedList.add(channel);
			} else {
				unselectedList.add(channel);
				if (!hasTips && channel.getShowTips() == 1) {
					hasTips = true;
				}
			}
		}
	}

	public boolean hasTipItems() {
		return hasTips;
	}

	/**
	 * Compares the given list's selected entries, in order, with the current selection; empty
	 * input gives false and an empty current selection gives true. Example: the same channels with
	 * two of them swapped differ at the first swapped index, so true.
	 */
	public boolean isSelectionChanged(ArrayList<ChannelEntity> list) {
		if (ListUtils.isEmpty(list)) {
			return false;
		}
		if (ListUtils.isEmpty(selectedList)) {
			return true;
		}

		List<ChannelEntity> newlist = new ArrayList<ChannelEntity>();
		for (ChannelEntity tmp : list) {
			if (tmp.isSelected()) {
				newlist.add(tmp);
			}
		}
		// A different count of selected entries means changed without comparing any entries.
		if (selectedList.size() == newlist.size()) {
			int size = selectedList.size();
			for (int i = 0; i < size; i++) {
				ChannelEntity mine = selectedList.get(i);
				ChannelEntity it = newlist.get(i);
				if (!mine.isSameChannel(it)) {
					return true;
				}
				if (!mine.getName().equals(it.getName())) {
					return true;
				}
				if (mine.isSelected() != it.isSelected()) {
					return true;
				}
				if (mine.getShowTips() != it.getShowTips()) {
					return true;
				}
			}

			return false;
		}
		return true;
	}

	public void saveChannels() {
		// The lists are read when the task runs, not when saveChannels is called, so edits made in
		// between are saved too.
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 重新设置所有数据的顺序
				ArrayList<ChannelEntity> list = new ArrayList<ChannelEntity>();
				// Sort index is the position in the selected list, e.g. selected [A, B] get 0 and
				// 1; unselected channels all get -1.
				for (int i = 0; i < getSelectedList().size(); i++) {
					ChannelEntity ce = getSelectedList().get(i);
					ce.setSortIndex(i);
					ce.setSelected(true);
					list.add(ce);
				}
				for (int i = 0; i < getUnselectedList().size(); i++) {
					ChannelEntity ce = getUnselectedList().get(i);
					ce.setSortIndex(-1);
					ce.setSelected(false);
					list.add(ce);
				}
				ChannelDao.replaceAllChannels(list);
			}
		});
	}

	public void putExtras(String id, List<NewsItem> extras) {
		extrasByKey.put(id, extras);
	}

	public void removeExtras(ChannelEntity channelEntity) {
		extrasByKey.remove(channelEntity.getKey());
	}

	public List<NewsItem> getExtras(String id) {
		return extrasByKey.get(id);
	}

	/**
	 * Drops the channel's cached news, so its page loads the list again.
	 */
	public void refreshChannel(String key) {
		extrasByKey.remove(key);
	}

	public ArrayList<ChannelEntity> getCachedList() {
		return cachedList;
	}

	public void setCachedList(ArrayList<ChannelEntity> cachedList) {
		this.cachedList = cachedList;
	}
	
	/**
	 * Empties the three channel lists and the news cache; cachedList and the tips flag stay as
	 * they are.
	 */
	public void clearAll(){
		sourceList.clear();
		selectedList.clear();
		unselectedList.clear();
		extrasByKey.clear();
	}

}
