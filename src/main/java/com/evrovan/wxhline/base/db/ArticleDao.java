/*
 * Keeps one article row per URL, keyed by the MD5 of the URL, holding content, read state and a
 * bitmask of ArticleSource flags for the lists that refer to it. insertOrUpdateArticle adds a
 * flag, and updateSourceFlag or batchUpdateSourceFlag clear it, after which rows whose mask is 0
 * are deleted. buildJoinQuery lets other queries pick up read state and content by joining on _id.
 */
package com.evrovan.wxhline.base.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.wxhline.utils.Logger;
import com.evrovan.wxhline.utils.SqlUtils;
import com.wlx.common.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;

public class ArticleDao {
    public static String createTableSql() {
        StringBuffer buff = new StringBuffer();
        // The UNIQUE md5 column keeps one row per URL; readState and source start at 0, meaning
        // unread and referenced by no list.
        buff.append("CREATE TABLE IF NOT EXISTS ").append("article").append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("md5").append(" TEXT UNIQUE,")
                .append("content").append(" TEXT ,")
                .append("readState").append(" INTEGER default 0 ,")
                .append("source").append(" INTEGER default 0")
                .append(")");
        return buff.toString();
    }

    public static long insertOrUpdateArticle(String url, String content, ArticleSource articleSource) {
        long retId;
        Cursor cursor = null;
        try {
            String md5 = Md5Utils.md5(url);
            String[] projection = {
                    "_id",
                    "md5",
                    "source"
            };
            String selection = "md5=?";
            String[] selectionArgs = {
                    md5
            };
            String sortOrder = null;
            cursor = DatabaseManager.getDefaultOperator().query("article", projection, selection, selectionArgs, null, null, sortOrder);

            // An existing row keeps its _id and the new flag is ORed in, e.g. a row saved from
            // NewsList (1) and then from Collect (16) ends with source 17.
            if (cursor.moveToNext()) {
                long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                int flag = cursor.getInt(cursor.getColumnIndex("source"));
                ContentValues cv = new ContentValues();
                flag |= articleSource.getFlag();
                cv.put("source", flag);
                // Content is overwritten only for NewsList; other sources keep whatever content is
                // stored.
                if (articleSource == ArticleSource.NewsList) {
                    cv.put("content", content);
                }
                DatabaseManager.getDefaultOperator().update("article", cv, selection, selectionArgs);
                retId = itemId;
            } else {
                ContentValues values = new ContentValues();
                values.put("md5", md5);
                values.put("content", content);
                values.put("source", articleSource.getFlag());
                // insertRow returns the new row id, or -1 if SQLite rejects the insert.
                retId = DatabaseManager.getDefaultOperator().insertRow("article", null, values);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the query before the cursor is set, also
            // yields -1; the finally block closes the cursor only when one was obtained.
            retId = -1;
            Logger.error("insertOrUpdate article exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retId;
    }

    public static boolean updateSourceFlag(String url, ArticleSource articleSource) {
        String md5 = Md5Utils.md5(url);
        // Clears the flag's bit in SQL, e.g. source 17 & ~16 leaves 1; the MD5 is placed inside
        // quotes in the statement text rather than bound as an argument.
        String updateSql = String.format("UPDATE %s SET %s=%s WHERE %s='%s'",
                "article",
                "source",
                "source & ~" + articleSource.getFlag(),
                "md5"
                , md5);
        DatabaseManager.getDefaultOperator().execSql(updateSql);
        // A row left with source 0 is referenced by nothing and is deleted; true means that row
        // was removed, false means it still has other flags or did not exist.
        int count = DatabaseManager.getDefaultOperator()
                .deleteRows("article", "md5=? AND " + "source" + "=?", new String[]{md5, "0"});
        return count == 1;
    }

    public static int batchUpdateSourceFlag(List<String> urlList, ArticleSource articleSource) {
        List<String> md5List = new ArrayList<>(urlList.size());
        for (String url : urlList) {
            md5List.add(Md5Utils.md5(url));
        }
        // The clause built by SqlUtils.buildInClause from the MD5 list, with 1000 and true as
        // given, is used as the whole WHERE text.
        String whereStr = SqlUtils.buildInClause("md5", md5List, 1000, true);
        String whereStatement = String.format("UPDATE %s SET %s=%s WHERE %s",
                "article",
                "source",
                "source & ~" + articleSource.getFlag(),
                whereStr
        );
        DatabaseManager.getDefaultOperator().execSql(whereStatement);
        // The delete is not limited to the given URLs: every row whose source is 0 is removed, and
        // the return value counts them all.
        return DatabaseManager.getDefaultOperator()
                .deleteRows("article", "source" + "=?", new String[]{"0"});
    }

    public static void updateReadState(String url, boolean hasRead) {
        String md5 = Md5Utils.md5(url);
        ContentValues cv = new ContentValues();
        cv.put("readState", hasRead ? 1 : 0);
        String where = "md5=?";
        String[] whereArgs = {
                md5
        };
        // Only an existing row changes; for an unknown URL no row is updated and none is created.
        DatabaseManager.getDefaultOperator().update("article", cv, where, whereArgs);
    }

    public static String buildJoinQuery(String uniqKey, String subRetTable) {
        // Wraps the sub-query as tmpRetTable and left-joins article on tmpRetTable.uniqKey =
        // article._id, e.g. uniqKey "aid" gives ON tmpRetTable.aid = article._id; rows with no
        // article keep their columns and get null ref_readState and ref_content.
        String retSql = String.format("SELECT %1$s.*, %2$s." + "readState" + " as " + "ref_" + "readState" + ", %2$s." + "content" + " as " + "ref_content" + " FROM (%3$s) %1$s LEFT OUTER JOIN %2$s ON %1$s.%4$s = %2$s._id",
                "tmpRetTable", "article", subRetTable, uniqKey);
        Logger.debug("sql = " + retSql);
        return retSql;
    }

    public enum ArticleSource {
        /**
         * Each flag is a distinct bit (1, 2, 4, 8, 16), so any set of sources fits in the single
         * source integer.
         */
        NewsList(1),
        GzhNewsList(2),
        History(1 << 2),
        Share(1 << 3),
        Collect(1 << 4);

        private int flag;

        ArticleSource(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }
}
