/*
 * Describes one news channel, either from the server's channel list or built in code, with its id,
 * subid, name, type and display flags. The id fixes the channel's key, its kind and its identity.
 * getKey is the id as text, the value ReadHistoryTable stores as channelKey, and equals and
 * hashCode compare ids alone. selected, animating and mark are toggled through setters while
 * channels move between the lists.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONObject;

import java.io.Serializable;

// One news channel; its kind (recommend, followed accounts, local city) comes from its fixed id.
public class ChannelEntity implements Serializable {

    /**
     * Fixed channel ids. The text form of ID_DEFAULT is also the channelKey that
     * ReadHistoryTable.invalidate clears.
     */
    private static final int ID_RECOMMEND = 1;
    private static final int ID_DEFAULT = 3;
    private static final int ID_LOCAL = 4;

    /**
     * The two type values setSubscribed writes.
     */
    private static final int TYPE_PLAIN = 0;
    private static final int TYPE_SUBSCRIBED = 2;

    private int id;
    private int subId;
    private String name;
    private int type;
    private boolean selected;
    private boolean dragEnable;
    private int showTips;
    private int mark;
    private int sortIndex;
    private boolean animating;

    /**
     * channelType goes through Integer.parseInt, so a non-numeric string throws
     * NumberFormatException.
     */
    public ChannelEntity(int channelId, int channelSubid, String channelName, int channelSelect,
                         int isDragEnable, String channelType, int isShowTips) {
        this(channelId, channelSubid, channelName, channelSelect, isDragEnable, Integer.parseInt(channelType), isShowTips);
    }

    ChannelEntity(JSONObject json) {
        // A missing subid becomes -1. Other missing ints become 0, which means not selected, not
        // draggable and type 0.
        this(json.optInt("id"), json.optInt("subid", -1), json.optString("name"), json.optInt("select"),
                json.optInt("drag_enable"), json.optInt("type"), json.optInt("show_tips"));
    }

    private ChannelEntity(int id, int subId, String name, int select, int dragEnable, int type, int showTips) {
        this.id = id;
        this.subId = subId;
        this.name = name;
        // Only the value 1 turns select and drag_enable on.
        this.selected = select == 1;
        this.dragEnable = dragEnable == 1;
        this.type = type;
        this.showTips = showTips;
    }

    /**
     * The followed-accounts channel, shown first when present.
     */
    public static ChannelEntity getDefault() {
        // Gives id 3, subid -1, an empty name, selected and not draggable, so isEditable is false
        // for it.
        return new ChannelEntity(ID_DEFAULT, -1, "", 1, 0, TYPE_PLAIN, 0);
    }

    public static String getDefaultChannelKey() {
        return String.valueOf(ID_DEFAULT);
    }

    public int getChannelId() {
        return id;
    }

    public String getKey() {
        return String.valueOf(id);
    }

    public boolean isSameKey(String key) {
        return getKey().equals(key);
    }

    public boolean isSameChannel(ChannelEntity other) {
        // Compares ids only: a null other gives false, and a differing name or subid does not
        // matter.
        return other != null && id == other.id;
    }

    public boolean isDefault() {
        return id == ID_DEFAULT;
    }

    public boolean isLocalChannel() {
        return id == ID_LOCAL;
    }

    public boolean hasAdHeader() {
        return id == ID_RECOMMEND;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubscribed(boolean subscribed) {
        type = subscribed ? TYPE_SUBSCRIBED : TYPE_PLAIN;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDraggable() {
        return dragEnable;
    }

    /**
     * A fixed channel, or one still moving between the lists, cannot be added or removed.
     */
    public boolean isEditable() {
        // A draggable channel returns false while animating is set, and true again after
        // setAnimating(false).
        return dragEnable && !animating;
    }

    public int getShowTips() {
        return showTips;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public boolean isUpdated() {
        // Only mark 1 counts as updated; setMark is the only writer in this class.
        return mark == 1;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    // A channel moving between the lists leaves a blank cell behind.
    public boolean isPlaceholder() {
        return animating;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelEntity && isSameChannel((ChannelEntity) o);
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares ids alone, so equal channels share a hash.
        return id;
    }

    @Override
    public String toString() {
        return "ChannelEntity{id=" + id + ", subId=" + subId + ", name=" + name + ", type=" + type
                + ", selected=" + selected + ", dragEnable=" + dragEnable + ", showTips=" + showTips + "}";
    }
}
