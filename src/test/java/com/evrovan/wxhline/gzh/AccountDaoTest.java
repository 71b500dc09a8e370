/*
 * Checks that the followed-accounts DAO keeps one row per openId. Inserting an openId already
 * stored replaces that row instead of adding one, and unread updates, lookups and deletes all go
 * by openId.
 */
package com.evrovan.wxhline.gzh;

import com.evrovan.wxhline.base.db.TestDatabases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    private static GzhAccount account(String openId, String name, int unread) {
        return new GzhAccount(openId, name, "wx_" + openId, unread, "简介", "http://img.example/" + openId + ".jpg", 0,
                1, "认证", 100, 1, null, "1714550000000", "最新文章");
    }

    @Test
    public void followedAccountsAreStoredOnePerOpenId() {
        TestDatabases.reset();
        AccountDao.insertAll(Arrays.asList(account("o1", "甲", 2), account("o2", "乙", 0)));
        assertEquals(2, AccountDao.getCount());

        // Same openId o1 with a new name and an unread count of 5; the count staying at 2 shows a
        // replacement, not a second row.
        AccountDao.insert(account("o1", "甲改", 5));
        List<GzhAccount> all = AccountDao.queryAll();
        assertEquals(2, all.size());
        assertEquals(2, AccountDao.getCount());
        GzhAccount o1 = AccountDao.queryByOpenId("o1");
        assertEquals("甲改", o1.getName());
        // The icon and latest title are the same in both versions of o1, so they must survive the
        // replacement.
        assertEquals("http://img.example/o1.jpg", o1.getIcon());
        assertEquals("最新文章", o1.getLatestTitle());

        AccountDao.updateUnreadCount("o1", 0);
        assertEquals(0, AccountDao.queryByOpenId("o1").getUnreadCount());

        // Removing o2 leaves only o1, so the lookup is null and the count is 1.
        AccountDao.deleteByOpenId("o2");
        assertNull(AccountDao.queryByOpenId("o2"));
        assertEquals(1, AccountDao.getCount());
    }
}
