/*
 * Keeps the read_history_list table, whose rows point at article rows through ref_article_id.
 * insert stores the article's JSON through ArticleDao and then writes a fresh history row.
 * queryAll joins back to the article table and rebuilds NewsEntity objects, newest first. Both go
 * through the default DatabaseManager operator, and both log and swallow failures, returning false
 * or an empty list.
 */
package com.evrovan.wxhline.readhistory;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The articles the user has opened, one row per link; the article itself is kept in the article table.
public class ReadHistoryListTable {

    private static final String TABLE_NAME = "read_history_list";

    /**
     * IF NOT EXISTS makes running the statement again harmless. newsLink is not unique, so insert
     * removes old rows for a link itself.
     */
    public static String createTableSql() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("newsLink").append(" TEXT , ")
                .append("ref_article_id").append(" INTEGER , ")
                .append("readTime").append(" INTEGER")
                .append(")");
        return create.toString();
    }

    /**
     * Records a read; reading the same link again moves it to the top.
     */
    public static boolean insert(NewsEntity entity) {
        boolean result = false;
        // The article write, the delete and the insert share one transaction, begun here and ended
        // in the finally block.
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            // A -1 id counts as a failed article write; no history row is written then, and the
            // method returns false.
            long articleId = ArticleDao.insertOrUpdateArticle(entity.getLink(), entity.toJson().toString(), ArticleDao.ArticleSource.History);
            if (articleId != -1) {
                // Deleting the earlier rows for the link before inserting keeps one row per link,
                // and the new readTime moves a re-read article to the top.
                DatabaseManager.getDefaultOperator().deleteRows(TABLE_NAME, "newsLink=?", new String[]{entity.getLink()});
                ContentValues values = new ContentValues();
                values.put("newsLink", entity.getLink());
                values.put("ref_article_id", articleId);
                values.put("readTime", System.currentTimeMillis());
                result = DatabaseManager.getDefaultOperator().insertRow(TABLE_NAME, null, values) != -1;
            }
            // Also reached when articleId is -1, in which case only the article step was
            // attempted.
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("insert read history exception : " + e);
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
        return result;
    }

    /**
     * The articles read, the last read first.
     */
    public static List<NewsEntity> queryAll() {
        List<NewsEntity> list = new ArrayList<NewsEntity>();
        Cursor cursor = null;
        try {
            // buildJoinQuery joins the history rows to the article table on ref_article_id; the
            // ref_content and ref_readState columns read below come from that join.
            String query = ArticleDao.buildJoinQuery("ref_article_id", "SELECT * FROM " + TABLE_NAME) + " ORDER BY readTime DESC";
            cursor = DatabaseManager.getDefaultOperator().rawQuery(query, null);
            while (cursor.moveToNext()) {
                // A row with bad JSON throws, which stops the loop; the rows parsed before it are
                // still returned.
                NewsEntity entity = NewsEntity.PARSER.fromJson(new JSONObject(cursor.getString(cursor.getColumnIndex("ref_content"))));
                entity.setReadState(cursor.getInt(cursor.getColumnIndex("ref_readState")));
                list.add(entity);
            }
        } catch (Exception e) {
            Logger.error("query read history exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
