/*
 * Builds a version 1 database file by hand, with a channel table that has no channel id column
 * plus the search history table, then lets DatabaseManager open it and checks that the upgrade
 * keeps both tables' rows and adds the newer tables.
 */
package com.evrovan.wxhline.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.collect.CollectNewsDao;
import com.evrovan.wxhline.read.db.ChannelDao;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.search.SearchHistoryDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void versionOneDatabaseOpensAtVersionTwoWithItsRows() throws Exception {
        DatabaseManager manager = DatabaseManager.getInstance();
        // Deleted first so the hand-built file is the one the manager opens.
        manager.context.deleteDatabase("weixinheadline.db");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(manager.context.getDatabasePath("weixinheadline.db"), null);
        v1.execSQL("CREATE TABLE weixin_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, channelName TEXT, "
                + "channelType TEXT, channelSelect INTEGER default 0, isDragEnable INTEGER default 0, isShowTips INTEGER default 0)");
        v1.execSQL(SearchHistoryDao.buildCreateTableSql());
        // channelSelect 1 comes back as isSelected, and with no id column the channel id comes
        // back as -1.
        v1.execSQL("INSERT INTO weixin_channel (channelName, channelType, channelSelect) VALUES (?, ?, ?)", new Object[]{"科技", "0", 1});
        v1.execSQL("INSERT INTO search_info (query) VALUES (?)", new Object[]{"天气"});
        // Version 1 is stored in the file so opening compares it with the current version; closing
        // releases the file for the manager.
        v1.setVersion(1);
        v1.close();

        manager.openDatabase();

        List<ChannelEntity> channels = ChannelDao.queryAllChannels();
        assertEquals(1, channels.size());
        assertEquals("科技", channels.get(0).getName());
        assertEquals(-1, channels.get(0).getChannelId());
        assertTrue(channels.get(0).isSelected());
        // The single query inserted under the old table comes back from loadRecentQueries(0).
        assertEquals(Collections.singletonList("天气"), SearchHistoryDao.loadRecentQueries(0));
        // The tables version 2 added are there too.
        NewsEntity news = NewsEntity.PARSER.fromJson(new JSONObject().put("link", "http://mp.example/s/v2"));
        // Saving a favourite succeeds only because its table now exists.
        assertTrue(CollectNewsDao.saveCollect(CollectItem.fromNews(news)));
    }
}
