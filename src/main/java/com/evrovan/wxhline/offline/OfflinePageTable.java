/*
 * Holds the offline_page table: one row per article key with its page file and its save time in
 * ms. OfflinePageLoader looks rows up and saves them. OfflineManager.start deletes rows older than
 * a cut-off and deletes their files. OfflineCacheManager.clearOfflineFiles empties the table after
 * removing the files.
 */
package com.evrovan.wxhline.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.wxhline.base.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线页面表: the article url, the file holding its transcoded page, and when it was saved
 */
public class OfflinePageTable {

    private static final String TABLE_NAME = "offline_page";
    private static final String FLD_URL = "url";
    private static final String FLD_FILE = "filePath";
    private static final String FLD_TIME = "saveTime";

    public static String createTableSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        // url is UNIQUE, so save deletes any old row before it inserts.
        sql.append(FLD_URL).append(" TEXT UNIQUE,");
        sql.append(FLD_FILE).append(" TEXT,");
        sql.append(FLD_TIME).append(" INTEGER");
        sql.append(")");
        return sql.toString();
    }

    /**
     * The file saved for url, or null.
     */
    static String queryFile(String url) {
        Cursor c = null;
        try {
            c = DatabaseManager.getDefaultOperator().query(TABLE_NAME, new String[] {FLD_FILE},
                    FLD_URL + "=?", new String[] {url}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * The delete and the insert are separate calls, so an article is resaved by replacing its row
     * and its time, which restarts its age.
     */
    static void save(String url, String file, long time) {
        DatabaseManager.getInstance().deleteRows(TABLE_NAME, FLD_URL + "=?", new String[] {url});
        ContentValues cv = new ContentValues();
        cv.put(FLD_URL, url);
        cv.put(FLD_FILE, file);
        cv.put(FLD_TIME, time);
        DatabaseManager.getInstance().insertRow(TABLE_NAME, cv);
    }

    /**
     * Deletes the rows saved before time and returns their files.
     */
    static List<String> deleteSavedBefore(long time) {
        List<String> files = new ArrayList<>();
        String where = FLD_TIME + "<?";
        String[] args = new String[] {String.valueOf(time)};
        Cursor c = null;
        try {
            c = DatabaseManager.getDefaultOperator().query(TABLE_NAME, new String[] {FLD_FILE},
                    where, args, null, null, null);
            while (c != null && c.moveToNext()) {
                files.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Runs even if the query failed; the rows are then deleted without their files in the
        // list.
        DatabaseManager.getInstance().deleteRows(TABLE_NAME, where, args);
        return files;
    }

    static void clear() {
        // Empties only the rows; the page files are removed by the caller, clearOfflineFiles.
        DatabaseManager.getInstance().deleteRows(TABLE_NAME, null, null);
    }
}
