/*
 * Stores share history in the SQLite table share_history. Each row holds an article link, the row
 * id returned by ArticleDao for that article, and the share time as a millisecond string. Saving
 * stores the article's JSON through ArticleDao and inserts the history row in one transaction.
 * queryAll joins back to the article data to rebuild NewsEntity objects, newest first. Deletes
 * remove history rows and ask ArticleDao to update the Share source flag for the affected links,
 * also inside a transaction. Exceptions are caught and printed, and turn into false, null or 0
 * results instead of being thrown.
 */
package com.evrovan.wxhline.sharehistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareHistoryDao {

    public static final String TABLE_NAME = "share_history";
    /**
     * 当前历史表中记录的newsLink，链接到articles表用于关联
     */
    public static final String COLUMN_LINK = "newsLink";

    /**
     * Holds the id returned by ArticleDao.insertOrUpdateArticle.
     */
    public static final String COLUMN_ARTICLE = "ref_article_id";

    /**
     * Stored as TEXT. Current millisecond values all have 13 digits, so sorting them as text gives
     * the same order as sorting them as numbers.
     */
    public static final String COLUMN_SHARE_TIME = "shareTime";

    /**
     * The link column has no unique constraint. Duplicate rows are avoided only by the isSaved
     * check in saveHistory.
     */
    public static String createTableSql() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_LINK).append(" TEXT ,").append(COLUMN_ARTICLE)
                .append(" INTEGER ,").append(COLUMN_SHARE_TIME).append(" TEXT").append(")");
        return buffer.toString();
    }

    /**
     * 保存历史登记
     */
    public static boolean saveHistory(NewsEntity entity) {
        // An entity whose link is already saved leaves result true without writing anything.
        boolean result = true;
        if (entity == null) {
            result = false;
        } else if (!isSaved(entity.getLink())) {
            // The article upsert and the history insert share one transaction.
            DatabaseManager.getDefaultOperator().beginTransaction();
            try {
                try {
                    long articleId = ArticleDao.insertOrUpdateArticle(entity.getLink(), entity.toJson().toString(), ArticleDao.ArticleSource.Share);
                    // -1 means the article write failed. In that case no history row is inserted
                    // and the result is false.
                    if (articleId != -1L) {
                        ContentValues cv = new ContentValues();
                        cv.put(ShareHistoryDao.COLUMN_LINK, entity.getLink());
                        cv.put(ShareHistoryDao.COLUMN_ARTICLE, articleId);
                        cv.put(ShareHistoryDao.COLUMN_SHARE_TIME, "" + System.currentTimeMillis());

                        long returnCode = DatabaseManager.getDefaultOperator().insertRow(TABLE_NAME, null, cv);
                        if (returnCode == -1L) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                    // This early return skips setTransactionSuccessful, but the finally block
                    // still calls endTransaction, so the transaction ends without being marked
                    // successful.
                    return result;
                }
                DatabaseManager.getDefaultOperator().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getDefaultOperator().endTransaction();
            }
        }
        return result;
    }

    public static boolean isSaved(String link) {
        Cursor cursor = null;
        try {
            // String.valueOf turns a null link into the text "null" for the query argument.
            cursor = DatabaseManager.getDefaultOperator().query(TABLE_NAME, null, COLUMN_LINK + "=?", new String[]{String.valueOf(link)}, null, null, null);
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static List<ShareHistoryItem> queryAll() {
        List<ShareHistoryItem> list = null;
        Cursor cursor = null;
        try {
            // The inner query, already sorted by shareTime, is passed to
            // ArticleDao.buildJoinQuery. The joined result is then sorted again by the same
            // column, newest first.
            String sql = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_NAME, ShareHistoryDao.COLUMN_SHARE_TIME);
            sql = ArticleDao.buildJoinQuery(ShareHistoryDao.COLUMN_ARTICLE, sql) + " ORDER BY " + COLUMN_SHARE_TIME + " DESC";
            cursor = DatabaseManager.getDefaultOperator().rawQuery(sql, null);
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String shareTime = cursor.getString(cursor.getColumnIndex(COLUMN_SHARE_TIME));
                // ref_content comes from the join and holds the article JSON that saveHistory
                // wrote.
                String content = cursor.getString(cursor.getColumnIndex("ref_content"));
                JSONObject json = new JSONObject(content);
                NewsEntity entity = NewsEntity.PARSER.fromJson(json);
                // Rows that parse to a null entity are skipped. A JSON error ends the loop, and
                // the items gathered so far are still returned.
                if (entity != null) {
                    ShareHistoryItem item = new ShareHistoryItem(shareTime, entity);
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // This is null only when the query fails before the list is created. An empty table gives
        // an empty list.
        return list;
    }

    public static void clearAll() {
        // Links are read before the DELETE because afterwards they would be gone. This read
        // happens outside the transaction.
        ArrayList<String> allLinks = queryAllLinks();
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            DatabaseManager.getDefaultOperator().execSql("DELETE FROM " + TABLE_NAME);
            // Updates the Share source flag for every link that was removed.
            ArticleDao.batchUpdateSourceFlag(allLinks, ArticleDao.ArticleSource.Share);
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }

    private static ArrayList<String> queryAllLinks() {
        Cursor cursor = null;
        ArrayList<String> list = null;
        try {
            String[] columns = {ShareHistoryDao.COLUMN_LINK};
            cursor = DatabaseManager.getDefaultOperator().query(TABLE_NAME, columns, null, null, null, null, null);
            if (cursor != null) {
                list = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursor.getString(cursor
                                .getColumnIndex(ShareHistoryDao.COLUMN_LINK)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public static boolean deleteByLink(String link) {
        boolean result = false;
        // A null or empty link returns false without touching the database.
        if (!TextUtils.isEmpty(link)) {
            // 删除历史表并删除articles表中对应的标识字段
            DatabaseManager.getDefaultOperator().beginTransaction();
            try {
                // sqlEscapeString quotes the link and escapes any quotes inside it, so it can be
                // placed inline in the SQL text.
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_LINK + " = " + DatabaseUtils.sqlEscapeString(link);
                result = DatabaseManager.getInstance().execSql(sql);
                // The article flag is updated only when execSql reports success.
                if (result) {
                    ArticleDao.updateSourceFlag(link, ArticleDao.ArticleSource.Share);
                }
                DatabaseManager.getDefaultOperator().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getDefaultOperator().endTransaction();
            }
        }
        return result;
    }

    /**
     * Counts rows by running a query and reading the cursor's size. Any error gives 0, so the
     * result is never negative.
     */
    public static int count() {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] columns = {ShareHistoryDao.COLUMN_LINK};
            cursor = DatabaseManager.getDefaultOperator().query(TABLE_NAME, columns, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }
}
