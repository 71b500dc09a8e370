/*
 * Stores the subscribed public accounts in the SQLite table account_info and keeps the table's row
 * count in two static fields. createTableSql gives the schema, and insert and fromCursor use the
 * same column names to write a row and read it back. insert replaces any row with the same openid
 * inside a transaction. insertAll empties the table and inserts each account within one outer
 * transaction. Writes that change the number of rows either mark countDirty or set cachedCount
 * directly, so getCount queries the table only when the cached value may be stale.
 */
package com.evrovan.wxhline.gzh;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.base.db.DatabaseHelper.DbOperator;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：公众号账号数据管理
 * Detail：管理公众号账号的数据库的操作
 *
 */
public class AccountDao {

    /**
     * -1 means the count has never been loaded (or its last read failed), so the next getCount
     * call queries the table.
     */
    private static int cachedCount = -1;
    /**
     * Set to true by insert, insertAll and deleteByOpenId. getCount re-queries the table when it
     * is true and then clears it.
     */
    private static boolean countDirty = false;

    /**
     * The columns tag, identify_status, unread_article_cnt and subnum default to 0. The column is
     * spelled "summery" here and in insert and fromCursor, so all three must change together.
     */
    public static String createTableSql() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE IF NOT EXISTS ").append("account_info")
        .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("openid")
        .append(" TEXT , ").append("name").append(" TEXT , ")
        .append("wxnum").append(" TEXT , ").append("summery")
        .append(" TEXT , ").append("iconurl").append(" TEXT , ")
        .append("tag").append(" INTEGER default 0 , ")
        .append("identify_status").append(" INTEGER default 0 , ")
        .append("identify_detail").append(" TEXT , ")
        .append("unread_article_cnt").append(" INTEGER default 0 , ")
        .append("subnum").append(" INTEGER default 0 , ")
        .append("rec_news_title").append(" TEXT , ")
        .append("rec_news_time").append(" TEXT")
        .append(")");
        return create.toString();
    }
    
    /**
     * Description: getCount(获取用户当前订阅公众号的数量)
     * Detail：在缓存中有订阅公众号数量缓存，该方法优选从缓存中取订阅公众号数量，
     *              如缓存丢失，会重新从DB中取得。
     *              (当订阅公众号数据发生变更时，会修改countDirty标识，从DB中重新取值)
     */
    public static int getCount() {
        // Example: on the first call cachedCount is -1, so the table is counted, say 5 rows, and 5
        // is cached. If insert then sets countDirty, the next call counts again. A failed count
        // caches -1 and returns it, so the call after that retries.
        if (cachedCount == -1 || countDirty) {
            cachedCount = queryCount();
            countDirty = false;
        }
        Logger.info("subCount : " + cachedCount);
        return cachedCount;
    }

    /**
     * Any query error is caught and yields -1, so getCount reads the table again next time.
     */
    private static int queryCount() {
        Cursor cursor = null;
        DbOperator operator = DatabaseManager.getDefaultOperator();
        int count = 0;
        try {
            // COUNT(*) returns one row; if moveToNext still finds none, count stays 0.
            cursor = operator.rawQuery("SELECT COUNT(*) FROM account_info", null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = -1;
        } finally {
            // Runs in finally, so the cursor is closed even when the query threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        Logger.info("count : " + count);
        return count;
    }

    /**
     * Description: insertAll(同步订阅列表给数据库)
     */
    public static void insertAll(List<GzhAccount> accounts) {
        Logger.debug("addall");
        DbOperator dbOperator = DatabaseManager.getDefaultOperator();
        // deleteAll and every insert run between this begin and endTransaction.
        // setTransactionSuccessful is reached only if no exception escapes them; insert reports
        // failure by returning false, which does not stop the loop. An empty list leaves the table
        // empty.
        dbOperator.beginTransaction();
        try {
            deleteAll();
            for (GzhAccount account : accounts) {
                insert(account);
            }
            dbOperator.setTransactionSuccessful();
            // Marks the count dirty so the next getCount counts the new rows instead of returning
            // the 0 that deleteAll cached.
            countDirty = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbOperator.endTransaction();
        }
    }
    
    /**
     * Description: insert(插入公众号账号)
     */
    public static boolean insert(GzhAccount gzhAccount) {
        Logger.debug("add");
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            // Deleting first keeps a single row per openid: inserting an account with the same
            // openid twice leaves one row, holding the later values.
            deleteByOpenId(gzhAccount.getOpenId());
            ContentValues record = new ContentValues();
            record.put("openid", gzhAccount.getOpenId());
            record.put("name", gzhAccount.getName());
            record.put("wxnum", gzhAccount.getWxNum());
            record.put("iconurl", gzhAccount.getIcon());
            record.put("summery", gzhAccount.getSummary());
            record.put("tag", gzhAccount.getTag());
            record.put("identify_status", gzhAccount.getIdentifyStatus());
            record.put("identify_detail", gzhAccount.getIdentifyDetail());
            record.put("unread_article_cnt", gzhAccount.getUnreadCount());
            record.put("subnum", gzhAccount.getSubscribeNum());
            record.put("rec_news_title", gzhAccount.getLatestTitle());
            record.put("rec_news_time", gzhAccount.getUpdateTime());
            // Set before the insert runs, so even a failed insert forces the next getCount to
            // recount.
            countDirty = true;
            // Committed only with the new row, so a failed insert keeps the old one.
            boolean inserted = DatabaseManager.getInstance().insertRow("account_info", record);
            if (inserted) {
                DatabaseManager.getDefaultOperator().setTransactionSuccessful();
            }
            return inserted;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }
    
    /**
     * Description: queryByOpenId(查询当前公众号)
     */
    public static GzhAccount queryByOpenId(String openId) {
        DbOperator dbOperator = DatabaseManager.getDefaultOperator();
        GzhAccount gzhAccount = null;
        // openId is bound as a ? argument. Returns the first matching row, or null if there is
        // none. Query exceptions are not caught and reach the caller, but the cursor is still
        // closed.
        String sql = String.format("SELECT * FROM %s WHERE %s=?", "account_info", "openid");
        Cursor cursor = null;
        try {
            cursor = dbOperator.rawQuery(sql, new String[]{openId});
            if (cursor.moveToNext()) {
                gzhAccount = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gzhAccount;
    }
    
    /**
     * Description: queryAll(查询所有订阅的公众号)
     */
    public static List<GzhAccount> queryAll() {
        Logger.debug("queryAll");
        DbOperator dbOperator = DatabaseManager.getDefaultOperator();
        List<GzhAccount> accountList = new ArrayList<GzhAccount>();
        // There is no ORDER BY, so the list follows SQLite's row order. An empty table gives an
        // empty list, not null.
        String sql = String.format("SELECT * FROM %s", "account_info");
        Cursor cursor = null;
        try {
            cursor = dbOperator.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                accountList.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountList;
    }
    
    /**
     * Description: updateUnreadCount(更新当前公众号中的未读文章数)
     */
    public static void updateUnreadCount(String openId, int count) {
        Logger.debug("updateUnreadArticalCount");
        DbOperator dbOperator = DatabaseManager.getDefaultOperator();
        try {
            ContentValues record = new ContentValues();
            record.put("unread_article_cnt", count);
            // Changes only unread_article_cnt on rows whose openid matches; if no row matches,
            // nothing changes. The row count is unaffected, so the count cache is left alone.
            dbOperator.update("account_info", record, "openid=?", new String[]{openId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: deleteByOpenId(删除指定的公众号)
     */
    public static boolean deleteByOpenId(String openId) {
        Logger.debug("deleteByOpenId");
        String[] whereArgs = {openId};
        // Set before the delete, whatever it returns.
        countDirty = true;
        return DatabaseManager.getInstance().deleteRows(
                "account_info", "openid=?",
                whereArgs);
    }
    
    public static boolean deleteAll() {
        Logger.debug("deleteAll");
        // Sets the cached count to 0 directly instead of marking it dirty. Until a write sets
        // countDirty, getCount then returns 0 without querying.
        cachedCount = 0;
        return DatabaseManager.getInstance().deleteRows(
                "account_info", null,
                null);
    }
    
    /**
     * Description: fromCursor(从Cursor中取得订阅公众号记录对应对象)
     * Detail：从游标指定的位置获取订阅公众号账号记录，并返回表示账号的对象
     */
    private static GzhAccount fromCursor(Cursor cursor) {
        // Reads each column by name through getColumnIndex, so the column order of SELECT * does
        // not matter. The cursor must already be positioned on a row.
        String openId = cursor
                .getString(cursor.getColumnIndex("openid"));
        String name = cursor.getString(cursor
                .getColumnIndex("name"));
        String wx_num = cursor.getString(cursor
                .getColumnIndex("wxnum"));
        String icon = cursor
                .getString(cursor.getColumnIndex("iconurl"));
        String desc = cursor.getString(cursor
                .getColumnIndex("summery"));
        int tag = cursor.getInt(cursor
                .getColumnIndex("tag"));
        int identifyStatus = cursor.getInt(cursor
                .getColumnIndex("identify_status"));
        String idetifyDetail = cursor.getString(cursor
                .getColumnIndex("identify_detail"));
        int unreadCnt = cursor.getInt(cursor
                .getColumnIndex("unread_article_cnt"));
        int subCnt = cursor
                .getInt(cursor.getColumnIndex("subnum"));
        String recNewsTitle = cursor.getString(cursor
                .getColumnIndex("rec_news_title"));
        String recNewsTime = cursor.getString(cursor
                .getColumnIndex("rec_news_time"));
        ArrayList<NewsItem> recArticles = null;
        // The constant 1 and the null article list do not come from the table.
        return new GzhAccount(openId, name, wx_num, unreadCnt, desc, icon, tag,
                identifyStatus, idetifyDetail, subCnt, 1, recArticles, recNewsTime,
                recNewsTitle);
    }
    
}
