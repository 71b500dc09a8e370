/*
 * Caches each channel's news list in the read_history table. There is one row per article per
 * channel, holding channelKey (the channel id as text), stream_id, articleKey, and ref_article_id,
 * which points at the row ArticleDao keeps with the article's JSON. saveNews writes the article
 * through ArticleDao first and then its history row; loadNews joins back to rebuild NewsItems with
 * their read state. All deletions go through delete, which also clears the NewsList source flag on
 * articles that no history row refers to any more. SQL failures are logged through Logger rather
 * than thrown.
 */
package com.evrovan.wxhline.read.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The news lists already loaded per channel; each row points at its article in the article table.
public class ReadHistoryTable {

    private static final String TABLE_NAME = "read_history";

    public static String createTableSql() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("channelKey").append(" TEXT , ")
                .append("stream_id").append(" INTEGER , ")
                .append("articleKey").append(" TEXT , ")
                .append("ref_article_id").append(" INTEGER")
                .append(")");
        return create.toString();
    }

    /**
     * Stores a page of the channel's list; group titles (type -1) are not stored.
     */
    public static void saveNews(ChannelEntity channel, List<NewsItem> list) {
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            for (NewsItem item : list) {
                if (item.getType() == -1) continue;
                String key = articleKey(item);
                long articleId = ArticleDao.insertOrUpdateArticle(key, item.toJson().toString(), ArticleDao.ArticleSource.NewsList);
                // When ArticleDao returns -1 the article was not stored, so no history row is
                // written to point at it.
                if (articleId == -1) continue;
                // Deleting the same channel and article first keeps one row per pair. The new row
                // carries this item's stream id, so an article sent again moves to its latest
                // position.
                DatabaseManager.getDefaultOperator().deleteRows(TABLE_NAME, "channelKey=? AND articleKey=?",
                        new String[]{channel.getKey(), key});
                ContentValues values = new ContentValues();
                values.put("channelKey", channel.getKey());
                values.put("stream_id", item.getStreamId());
                values.put("articleKey", key);
                values.put("ref_article_id", articleId);
                DatabaseManager.getDefaultOperator().insertRow(TABLE_NAME, null, values);
            }
            // Reached only when the whole loop ran. An exception jumps to the catch and leaves the
            // transaction unmarked before endTransaction.
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("save news exception : " + e);
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }

    /**
     * Newest first (larger stream id), with each article's read state.
     */
    public static List<NewsItem> loadNews(ChannelEntity channel, int offset, int count) {
        List<NewsItem> list = new ArrayList<NewsItem>();
        Cursor cursor = null;
        try {
            // The placeholders are bound in order: channelKey, then LIMIT count, then OFFSET
            // offset. For example, offset 20 with count 10 picks the 21st to 30th rows by
            // descending stream id.
            String query = String.format("SELECT * FROM %s WHERE %s=? ORDER BY %s DESC LIMIT ? OFFSET ?",
                    TABLE_NAME, "channelKey", "stream_id");
            // The page is cut inside the query handed to buildJoinQuery. ORDER BY stream_id DESC
            // is appended again to the combined query so the result stays newest first.
            query = ArticleDao.buildJoinQuery("ref_article_id", query) + " ORDER BY stream_id DESC";
            cursor = DatabaseManager.getDefaultOperator().rawQuery(query,
                    new String[]{channel.getKey(), "" + count, "" + offset});
            while (cursor.moveToNext()) {
                // ref_content and ref_readState come from the joined article row. The stored JSON
                // goes through NewsItem.parse, so cards come back as TopicCardEntity.
                NewsItem item = NewsItem.parse(new JSONObject(cursor.getString(cursor.getColumnIndex("ref_content"))));
                item.setReadState(cursor.getInt(cursor.getColumnIndex("ref_readState")));
                list.add(item);
            }
        } catch (Exception e) {
            // A failure part-way returns the items read so far, possibly none.
            Logger.error("load news exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static void deleteByStreamIds(List<String> streamIds, ChannelEntity channel) {
        // Builds one placeholder per id, with the channel key bound first; three ids give "?,?,?"
        // and args [channelKey, id1, id2, id3].
        StringBuilder in = new StringBuilder();
        String[] args = new String[streamIds.size() + 1];
        args[0] = channel.getKey();
        for (int i = 0; i < streamIds.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = streamIds.get(i);
        }
        delete("channelKey=? AND stream_id IN (" + in + ")", args);
    }

    public static void clear(ChannelEntity channel) {
        delete("channelKey=?", new String[]{channel.getKey()});
    }

    /**
     * Drops the followed-accounts channel's list, which changes with the followed accounts.
     */
    public static void invalidate() {
        delete("channelKey=?", new String[]{ChannelEntity.getDefaultChannelKey()});
    }

    /**
     * Deletes the rows, then takes the news-list flag off the articles no other row still uses.
     */
    private static void delete(String where, String[] whereArgs) {
        DatabaseManager.getDefaultOperator().beginTransaction();
        Cursor cursor = null;
        try {
            // Keys are read before the delete because afterwards the rows that name them are gone.
            List<String> keys = new ArrayList<String>();
            cursor = DatabaseManager.getDefaultOperator().query(TABLE_NAME, new String[]{"articleKey"},
                    where, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
            cursor.close();
            DatabaseManager.getDefaultOperator().deleteRows(TABLE_NAME, where, whereArgs);
            List<String> unused = new ArrayList<String>();
            for (String key : keys) {
                // A key still found here is used by another history row, such as the same article
                // cached under another channel, so its flag stays.
                cursor = DatabaseManager.getDefaultOperator().query(TABLE_NAME, new String[]{"_id"},
                        "articleKey=?", new String[]{key}, null, null, null);
                if (cursor.getCount() == 0) {
                    unused.add(key);
                }
                cursor.close();
            }
            // Only the unreferenced keys lose the NewsList flag, inside the same transaction as
            // the row delete.
            ArticleDao.batchUpdateSourceFlag(unused, ArticleDao.ArticleSource.NewsList);
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("delete read history exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }

    // The article's link is its key in the article table; a card has no link and uses its own key.
    private static String articleKey(NewsItem item) {
        return item instanceof NewsEntity ? item.getLink() : item.getKey();
    }
}
