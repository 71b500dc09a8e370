/*
 * Stores past search queries in one SQLite table through the default DatabaseManager operator, and
 * uses _id order as recency. saveQuery deletes any earlier copy before inserting, so each query
 * appears once, newest first. Errors are printed and swallowed, so callers get no exception and,
 * when loading, possibly an empty list.
 */
package com.evrovan.wxhline.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evrovan.wxhline.base.db.DatabaseHelper;
import com.evrovan.wxhline.base.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

	private static final String TABLE_NAME = "search_info";
	private static final String COLUMN_QUERY = "query";

	/**
	 * With INTEGER PRIMARY KEY and no id supplied, SQLite gives each insert a larger _id, which is
	 * what the descending order relies on.
	 */
	public static String buildCreateTableSql() {
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append("CREATE TABLE IF NOT EXISTS ");
		sbuffer.append(TABLE_NAME);
		sbuffer.append(" (_id INTEGER PRIMARY KEY , ");
		sbuffer.append(COLUMN_QUERY);
		sbuffer.append(" TEXT");
		sbuffer.append(")");
		return sbuffer.toString();

	}

	public static void saveQuery(String query) {
		try {
			DatabaseHelper.DbOperator operator = DatabaseManager.getDefaultOperator();
			// 先删除后插入，保证在query表中每个query只有一条，并且id是最大的
			operator.deleteRows(TABLE_NAME, COLUMN_QUERY + "=?",
					new String[] { query });
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_QUERY, query);
			operator.insertOrThrow(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<String> loadRecentQueries(int count) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			String sql = "";
			// A count of zero or less drops the limit and returns every row.
			if (count > 0) {
				sql = "select " + COLUMN_QUERY + " from " + TABLE_NAME
						+ " order by _id desc limit " + count;
			} else {
				sql = "select " + COLUMN_QUERY + " from " + TABLE_NAME + " order by _id desc";
			}
			DatabaseHelper.DbOperator operator = DatabaseManager.getDefaultOperator();
			cursor = operator.rawQuery(sql, null);
			// Rows arrive newest first. Saving "a", "b", then "a" again deletes the first "a" and
			// inserts it with id 3, so the result is "a", "b".
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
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

	public static void clearHistory() {
		try {
			DatabaseHelper.DbOperator operator = DatabaseManager.getDefaultOperator();
			// Only SQLException is caught here, unlike the other methods, which catch every
			// Exception.
			operator.execSql("DELETE FROM " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
