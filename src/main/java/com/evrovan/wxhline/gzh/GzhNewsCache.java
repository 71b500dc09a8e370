/*
 * Caches up to ten articles per official account in an account_news table, whose rows point
 * through ref_article_id at article rows handled by ArticleDao. saveNews replaces an account's
 * whole set in one transaction. It reads the old keys, deletes the old rows, passes those keys to
 * ArticleDao.batchUpdateSourceFlag, then stores each new article with its link row.
 * loadNewsByOpenId reads them back newest first through ArticleDao's join, rebuilding each
 * NewsEntity and restoring its read state and stream id. Errors are caught and logged, never
 * thrown to callers.
 */
package com.evrovan.wxhline.gzh;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.utils.DividerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 公众号文章的本地缓存
@Deprecated
public class GzhNewsCache {

    /**
     * key holds the article link and ref_article_id the id returned by
     * ArticleDao.insertOrUpdateArticle; openid groups rows per account.
     */
    public static String createTableSql() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE IF NOT EXISTS ").append("account_news")
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("openid").append(" TEXT , ")
                .append("key").append(" TEXT , ")
                .append("stream_id").append(" INTEGER , ")
                .append("newsTime").append(" TEXT , ")
                .append("ref_article_id").append(" INTEGER")
                .append(")");
        return create.toString();
    }

    public static List<NewsItem> loadNewsByOpenId(String openId) {
        List<NewsItem> list = new ArrayList<NewsItem>();
        Cursor cursor = null;
        try {
            String query = String.format("SELECT * FROM %s WHERE %s=? ORDER BY %s DESC", "account_news"
                    , "openid", "newsTime");
            // The query is wrapped through ArticleDao.buildJoinQuery on ref_article_id; the loop
            // below reads ref_content and ref_readState from the resulting rows.
            query = ArticleDao.buildJoinQuery("ref_article_id", query) + " ORDER BY newsTime DESC";
            cursor = DatabaseManager.getDefaultOperator().rawQuery(query, new String[]{openId});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("ref_content"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ref_readState"));
                int streamId = cursor.getInt(cursor.getColumnIndex("stream_id"));
                // A null parse result only skips that row, but a JSON syntax error lands in the
                // catch and ends the load, returning the items read so far.
                NewsEntity newsItem = NewsEntity.PARSER.fromJson(new JSONObject(json));
                if (newsItem != null) {
                    newsItem.setReadState(readStatus);
                    newsItem.setStreamId(streamId);
                    list.add(newsItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released even when a row fails to parse.
                cursor.close();
            }
        }
        return list;
    }

    public static void saveNews(String openId, List<NewsItem> list) {
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            // The keys must be read before the delete below removes the rows they come from.
            List<String> keys = loadNewsKeys(openId);
            DatabaseManager.getInstance().deleteRows("account_news", "openid=?", new String[]{openId});
            ArticleDao.batchUpdateSourceFlag(keys, ArticleDao.ArticleSource.GzhNewsList);
            int saveCount = 0;
            for (NewsItem item : list) {
                // Divider entries are never stored and do not count toward the limit.
                if (item.getType() == DividerFactory.TYPE_DIVIDER) continue;
                if (saveNewsItem(openId, item)) {
                    saveCount++;
                    // Only successful saves count, e.g. 15 items with 2 failures still store 10:
                    // the first 10 that succeed.
                    if (saveCount >= 10) break;
                }
            }
            // Reached only when no exception escaped; otherwise endTransaction in finally closes
            // the transaction without this mark.
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }

    private static List<String> loadNewsKeys(String openId) {
        Cursor cursor = null;
        List<String> keyList = new ArrayList<String>();
        try {
            cursor = DatabaseManager.getDefaultOperator().query("account_news", new
                    String[]{"key"}, "openid=?", new String[]{openId}, null, null, null);
            while (cursor.moveToNext()) {
                keyList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyList;
    }

    /**
     * Stores one article and its account_news row inside its own transaction, nested within the
     * one saveNews opens. Returns true only when both the article upsert and the row insert give
     * an id other than -1.
     */
    private static boolean saveNewsItem(String openId, NewsItem newsItem) {
        boolean result = false;
        // The key is the link, as for the other sources, so the same URL always maps to the same article row.
        String key = newsItem.getLink();
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            long articleId = ArticleDao.insertOrUpdateArticle(key, newsItem.toJson().toString(), ArticleDao.ArticleSource.GzhNewsList);
            // An id of -1 means the article was not stored, so no link row is written and the item
            // does not count toward saveNews's limit.
            if (articleId != -1) {
                ContentValues values = new ContentValues();
                values.put("openid", openId);
                values.put("key", key);
                values.put("stream_id", newsItem.getStreamId());
                values.put("newsTime", newsItem.getTime());
                values.put("ref_article_id", articleId);
                long id = DatabaseManager.getDefaultOperator().insertRow("account_news", null, values);
                result = id != -1;
            }
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
        return result;
    }
}
