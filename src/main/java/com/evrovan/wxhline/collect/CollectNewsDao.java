/*
 * Stores and reads the user's collected news in the collect_news table, whose rows hold a link, a
 * collect time and the id of an article row that ArticleDao keeps with the news JSON. Saving
 * writes the article through ArticleDao and then a collect row pointing at it; listing joins back
 * to the article rows and rebuilds NewsEntity objects from their stored content. Deleting removes
 * the collect row and then updates the Collect source flag for that link in ArticleDao. Most
 * methods catch and print their own exceptions and signal failure through a false, zero or null
 * result.
 */
package com.evrovan.wxhline.collect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 负责收藏表的操作
 */
public class CollectNewsDao {

    private static final String TABLE_NAME = "collect_news";
    private static final String FLD_LINK = "newsLink";
    private static final String FLD_COLLECT_TIME = "collectTime";
    private static final String FLD_ARTICLE = "ref_article_id";

    /**
     * IF NOT EXISTS lets this run against a database that already has the table. newsLink carries
     * no unique constraint, so saveCollect's isCollected check is what keeps one row per link.
     */
    public static String createTableSql() {

        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(FLD_LINK).append(" TEXT ,");
        sql.append(FLD_ARTICLE).append(" INTEGER ,");
        sql.append(FLD_COLLECT_TIME).append(" TEXT");
        sql.append(")");

        return sql.toString();
    }

    /**
     * 获得总的收藏数量
     */
    public static int getCollectCount() {
        // Counts by fetching the newsLink column of all rows and reading the cursor size; a failed
        // query or a null cursor leaves the answer at 0.
        int total = 0;
        Cursor c = null;
        try {
            String[] columns = new String[] {
                FLD_LINK
            };

            c = DatabaseManager.getDefaultOperator().query(TABLE_NAME, columns, null, null, null, null, null);

            if (c != null) {
                total = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }

        return total;
    }

    public static boolean isCollected(String link) {
        boolean ret = false;
        if (TextUtils.isEmpty(link)) {
            return false;
        }

        Cursor c = null;
        try {

            String select = FLD_LINK + "=?";
            String[] selectionArgs = new String[] {
                link
            };
            c = DatabaseManager.getDefaultOperator().query(TABLE_NAME, null, select, selectionArgs, null, null, null);
            // A null cursor throws here, and the catch below turns that into false.
            if (c.getCount() > 0) {
                // 如果存在
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    public static List<CollectItem> getCollectList() {

        Cursor c = null;
        List<CollectItem> infoList = null;

        try {

            String innerQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_NAME, FLD_COLLECT_TIME);
            // The inner query sorts collects newest first and ArticleDao.buildJoinQuery joins them
            // to their article rows; sorting again on collectTime keeps that order in the joined
            // result.
            String sql = ArticleDao.buildJoinQuery(FLD_ARTICLE, innerQuery) + " ORDER BY " + FLD_COLLECT_TIME + " DESC";

            c = DatabaseManager.getDefaultOperator().rawQuery(sql, null);
            // Created only after the query returns, so a failure before this point gives null
            // rather than an empty list.
            infoList = new ArrayList<CollectItem>();
            while (c.moveToNext()) {

                String time = c.getString(c.getColumnIndex(FLD_COLLECT_TIME));

                // ref_content is read from the joined article row and holds the JSON written by
                // saveCollect; a row whose JSON cannot be parsed throws, which ends the loop and
                // returns the items read so far.
                String content = c.getString(c.getColumnIndex("ref_content"));
                NewsEntity entity = NewsEntity.PARSER.fromJson(new JSONObject(content));

                if (entity != null) {
                    CollectItem item = new CollectItem(time, entity);
                    infoList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return infoList;
    }

    public static boolean saveCollect(final CollectItem item) {

        boolean ret = true;
        if (item == null) {
            return false;
        }

        // 已经收藏过了
        if (isCollected(item.getNewsLink())) {
            // An existing collect for this link counts as success and nothing is written.
            return ret;
        }

        DatabaseManager.getDefaultOperator().beginTransaction();

        try {
            try {

                String link = item.getNewsLink();
                // The article row is written first because the collect row stores its id; an id of
                // -1 means ArticleDao wrote nothing, so no collect row follows and the result is
                // false.
                long articleId = ArticleDao.insertOrUpdateArticle(link, item.getNews().toJson().toString(),
                    ArticleDao.ArticleSource.Collect);
                if (articleId != -1) {
                    ContentValues cv = new ContentValues();
                    cv.put(FLD_LINK, link);
                    cv.put(FLD_ARTICLE, articleId);
                    cv.put(FLD_COLLECT_TIME, item.getCollectTime());
                    long id = DatabaseManager.getDefaultOperator().insertRow(TABLE_NAME, null, cv);
                    if (id == -1) {
                        ret = false;
                    }
                } else {
                    ret = false;
                }

            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
                // The transaction is still marked successful below: one that ends unsuccessful
                // would roll back the whole of a saveCollectList it is nested in.
            }
            try {
                DatabaseManager.getDefaultOperator().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
        return ret;

    }

    public static void saveCollectList(List<CollectItem> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        // One outer transaction wraps every saveCollect, each of which opens its own nested one;
        // the per-item results are discarded, so the caller cannot tell which items were skipped.
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {

            for (CollectItem t : list) {
                saveCollect(t);
            }
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }

    public static boolean deleteCollect(String link) {
        boolean result = false;
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            StringBuffer sql = new StringBuffer();
            // sqlEscapeString wraps the link in single quotes and doubles any quote inside it, so
            // a link a'b becomes 'a''b' in the statement.
            sql.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ").append(FLD_LINK).append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(link));

            // ArticleDao's source flag is updated only when execSql reports that the delete
            // succeeded.
            result = DatabaseManager.getInstance().execSql(sql.toString());
            if (result) {
                ArticleDao.updateSourceFlag(link, ArticleDao.ArticleSource.Collect);
            }
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DatabaseManager.getDefaultOperator().endTransaction();
        }

        return result;
    }

}
