/*
 * Checks ChannelManager's test for a changed selection and ChannelDao's channel table. A full
 * replace keeps the new list's order and drops channels missing from it, and single-channel
 * updates of selection, tips, name and sub id read back by query.
 */
package com.evrovan.wxhline.read.db;

import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.entity.ChannelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelDaoTest {

    /**
     * Only id, sub id, name, selection and tips vary; the fifth and sixth constructor arguments
     * stay 1 and "0".
     */
    private static ChannelEntity channel(int id, int subId, String name, int select, int tips) {
        return new ChannelEntity(id, subId, name, select, 1, "0", tips);
    }

    @Test
    public void aServerListWithUnselectedChannelsAmongTheSelectedIsUnchangedWhileItsSelectionIs() {
        ChannelManager manager = ChannelManager.getInstance();
        manager.setSelectedList(new ArrayList<ChannelEntity>(Arrays.asList(channel(1, -1, "推荐", 1, 0), channel(5, -1, "科技", 1, 0))));
        ArrayList<ChannelEntity> server = new ArrayList<ChannelEntity>(Arrays.asList(
                channel(2, -1, "财经", 0, 0), channel(1, -1, "推荐", 1, 0), channel(5, -1, "科技", 1, 0)));
        // 财经 is unselected, so putting it in front leaves the selection unchanged.
        assertFalse(manager.isSelectionChanged(server));
        server.get(2).setName("数码");
        // Renaming the selected 科技 in place does count as a change.
        assertTrue(manager.isSelectionChanged(server));
    }

    @Test
    public void replacedChannelsKeepTheirOrderAndTakeUpdates() {
        TestDatabases.reset();
        ChannelDao.replaceAllChannels(new ArrayList<ChannelEntity>(Arrays.asList(
                channel(1, -1, "推荐", 1, 0), channel(5, -1, "科技", 1, 0), channel(2, -1, "财经", 0, 0))));
        // The second replace returns true and leaves only its own three rows, in its order. 财经
        // from the first list is gone, and 北京 arrives with sub id 1101.
        assertTrue(ChannelDao.replaceAllChannels(new ArrayList<ChannelEntity>(Arrays.asList(
                channel(5, -1, "科技", 1, 0), channel(1, -1, "推荐", 1, 0), channel(4, 1101, "北京", 0, 0)))));

        ArrayList<ChannelEntity> all = ChannelDao.queryAllChannels();
        assertEquals(3, all.size());
        assertEquals("科技", all.get(0).getName());
        assertEquals("推荐", all.get(1).getName());
        assertEquals(1101, all.get(2).getSubId());

        // The false argument, not the entity's select of 1, sets the stored selection of channel
        // 5.
        assertTrue(ChannelDao.updateChannelSelected(channel(5, -1, "科技", 1, 0), false));
        ChannelDao.updateChannelTips(channel(1, -1, "推荐", 1, 1));
        // Channel 4 takes the new name and sub id 1201, and queryChannelById returns the updated
        // row.
        assertTrue(ChannelDao.updateChannelNameAndSubid(channel(4, 1201, "上海", 0, 0)));

        all = ChannelDao.queryAllChannels();
        assertFalse(all.get(0).isSelected());
        assertEquals(1, all.get(1).getShowTips());
        assertEquals("上海", all.get(2).getName());
        assertEquals(1201, all.get(2).getSubId());
        assertEquals("上海", ChannelDao.queryChannelById(4).getName());
    }
}
