/*
 * Static helpers for the weixin_channel table through DatabaseManager: SQL text to create the
 * table or add a column, reads that turn rows into ChannelEntity objects, updates of single
 * fields, and a full replace of all rows. Writes are mostly keyed by channel id together with sub
 * id, except the name and sub id update, which matches on channel id alone. replaceAllChannels
 * deletes every row and inserts the given list inside one transaction on the default operator. The
 * table has no sort index column, so positions set by callers are not stored as a value.
 */
package com.evrovan.wxhline.read.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.utils.Logger;

import java.util.ArrayList;

public class ChannelDao {

	// /////////////////////////////
	// construct table
	// /////////////////////////////
	public static String getCreateTableSql() {
		// Id columns default to -1 and flag columns to 0; _id is the only key, so several rows can
		// share a channel id.
		StringBuffer create = new StringBuffer();
		create.append("CREATE TABLE IF NOT EXISTS ")
				.append("weixin_channel")
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("channelId").append(" INTEGER default -1 , ")
				.append("channelSubid")
				.append(" INTEGER default -1 , ")
				.append("channelName").append(" TEXT , ")
				.append("channelType").append(" TEXT , ")
				.append("channelSelect")
				.append(" INTEGER default 0 , ")
				.append("isDragEnable")
				.append(" INTEGER default 0 , ")
				.append("isShowTips")
				.append(" INTEGER default 0").append(")");

		return create.toString();
	}

	/**
	 * Adds one id column with the same -1 default as the create statement.
	 */
	public static String getAlterTableSql(String column) {
		// Example: getAlterTableSql("x") gives "ALTER TABLE weixin_channel ADD COLUMN x INTEGER
		// default -1".
		StringBuffer add = new StringBuffer();
		add.append("ALTER TABLE ").append("weixin_channel")
				.append(" ADD COLUMN ").append(column)
				.append(" INTEGER default -1");

		return add.toString();
	}

	// /////////////////////////////
	// query data
	// /////////////////////////////
	/**
	 * Returns null when the table is empty or the read fails, never a partial list.
	 */
	public static ArrayList<ChannelEntity> queryAllChannels() {
		Cursor cursor = null;
		ArrayList<ChannelEntity> arrayList = null;
		try {
			cursor = DatabaseManager.getDefaultOperator().query("weixin_channel",
					null, null, null, null, null, null);

			if (cursor != null) {
				// On an empty table moveToFirst fails and arrayList stays null rather than
				// becoming an empty list.
				if (cursor.moveToFirst()) {
					// 获取行数
					int count = cursor.getCount();
					arrayList = new ArrayList<ChannelEntity>();
					for (int i = 0; i < count; i++) {
						// The constructor takes select and drag flags before the type, which
						// differs from the table's column order.
						ChannelEntity entity = new ChannelEntity(
								cursor.getInt(cursor
										.getColumnIndex("channelId")),
								cursor.getInt(cursor
										.getColumnIndex("channelSubid")),
								cursor.getString(cursor
										.getColumnIndex("channelName")),
								cursor.getInt(cursor
										.getColumnIndex("channelSelect")),
								cursor.getInt(cursor
										.getColumnIndex("isDragEnable")),
								cursor.getString(cursor
										.getColumnIndex("channelType")),
								cursor.getInt(cursor
										.getColumnIndex("isShowTips")));
						
						Logger.log(entity.toString());

						arrayList.add(entity);

						// The cursor is advanced after each row, and the loop is bounded by the
						// count read before the first row.
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the rows already read.
			arrayList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * Reads only the first row with this channel id, whatever its sub id; null when there is no
	 * such row or the query fails.
	 */
	public static ChannelEntity queryChannelById(int id) {
		ChannelEntity entity = null;
		Cursor cursor = null;
		try {
			final String[] projections = new String[] {
					"channelId", "channelSubid",
					"channelName", "channelSelect",
					"isDragEnable", "channelType",
					"isShowTips" };

			String selection = "channelId =?";
			String[] selectionArgs = new String[] {
					"" + id };
			cursor = DatabaseManager.getDefaultOperator().query("weixin_channel",
					projections, selection, selectionArgs, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					entity = new ChannelEntity(
							cursor.getInt(cursor
									.getColumnIndex("channelId")),
							cursor.getInt(cursor
									.getColumnIndex("channelSubid")),
							cursor.getString(cursor
									.getColumnIndex("channelName")),
							cursor.getInt(cursor
									.getColumnIndex("channelSelect")),
							cursor.getInt(cursor
									.getColumnIndex("isDragEnable")),
							cursor.getString(cursor
									.getColumnIndex("channelType")),
							cursor.getInt(cursor
									.getColumnIndex("isShowTips")));
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entity;
	}

	// /////////////////////////////
	// update data
	// /////////////////////////////
	public static boolean updateChannelSelected(ChannelEntity entity,
			boolean isSelected) {
		int rowsNum;

		ContentValues values = new ContentValues();
		// The boolean is stored as an integer value, which the reads take back with getInt.
		values.put("channelSelect", isSelected);

		// Both ids must match, so a channel whose sub id has changed is not found here.
		String whereClause = "channelId =? and channelSubid =?";
		String[] whereArgs = { "" + entity.getChannelId(), "" + entity.getSubId() };

		rowsNum = DatabaseManager.getDefaultOperator().update(
				"weixin_channel", values, whereClause, whereArgs);
		// True when at least one row changed; insertChannel uses this to decide whether it must
		// insert.
		return rowsNum > 0;
	}

	public static void updateChannelTips(ChannelEntity entity) {
		// Rows whose channel id is 3 are not written; there is no return value, so a missing row
		// goes unnoticed.
		if (entity.getChannelId() != 3) {
			ContentValues values = new ContentValues();
			values.put("isShowTips", entity.getShowTips());
			String whereClause = "channelId =? and channelSubid =?";
			String[] whereArgs = new String[] { "" + entity.getChannelId(),
					"" + entity.getSubId() };

			DatabaseManager.getDefaultOperator().update(
					"weixin_channel", values, whereClause, whereArgs);
		}
	}

	// /////////////////////////////
	// replace data
	// /////////////////////////////
	public static boolean updateChannelNameAndSubid(ChannelEntity entity) {
		int rowsNum;

		ContentValues values = new ContentValues();
		values.put("channelSubid", entity.getSubId());
		values.put("channelName", entity.getName());
		// Matches on channel id only, so every row with that id gets the new sub id and name.
		String whereClause = "channelId =? ";
		String[] whereArgs = { "" + entity.getChannelId() };
		rowsNum = DatabaseManager.getDefaultOperator().update(
				"weixin_channel", values, whereClause, whereArgs);
		// The list read here is not used; the method returns based on the update count.
		queryAllChannels();
		return rowsNum > 0;
	}

	/**
	 * Synchronized so two background saves cannot interleave their delete and insert steps.
	 */
	public static synchronized boolean replaceAllChannels(
			ArrayList<ChannelEntity> saveList) {
		Logger.log("saveChannelList.");
		ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		// The transaction is opened before the delete; setTransactionSuccessful is reached only if
		// every row was built and inserted without an exception, and endTransaction runs either
		// way.
		DatabaseManager.getDefaultOperator().beginTransaction();
		try {
			deleteAllChannels();
			for (ChannelEntity entity : saveList) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("channelId", entity.getChannelId());
				contentValues.put("channelSubid", entity.getSubId());
				contentValues.put("channelName", entity.getName());
				contentValues.put("channelType",
						entity.getType());
				contentValues.put("channelSelect",
						entity.isSelected());
				contentValues.put("isDragEnable",
						entity.isDraggable());
				contentValues.put("isShowTips",
						entity.getShowTips());
				contentValuesList.add(contentValues);
			}

			DatabaseManager.getInstance().insertRows(
					"weixin_channel", contentValuesList);

			DatabaseManager.getDefaultOperator().setTransactionSuccessful();

			// Returning here still runs the finally block, so the transaction is always ended.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getDefaultOperator().endTransaction();
		}
		// Reached only after an exception, which is printed.
		return false;
	}

	/**
	 * Marks the channel's row selected or not; a channel not yet in the table is added at the end.
	 */
	public static boolean insertChannel(ChannelEntity entity, boolean isSelected) {
		// Tries an update first; a new row is inserted only when no row matched both ids.
		if (updateChannelSelected(entity, isSelected)) {
			return true;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("channelId", entity.getChannelId());
		contentValues.put("channelSubid", entity.getSubId());
		contentValues.put("channelName", entity.getName());
		contentValues.put("channelType", entity.getType());
		contentValues.put("channelSelect", isSelected);
		contentValues.put("isDragEnable", entity.isDraggable());
		contentValues.put("isShowTips", entity.getShowTips());
		// A -1 result from insertRow counts as failure.
		return DatabaseManager.getDefaultOperator().insertRow("weixin_channel", null, contentValues) != -1;
	}

	// /////////////////////////////
	// remove data
	// /////////////////////////////
	public static void clearNews(ChannelEntity entity) {
		// Only clears the channel's read history through ReadHistoryTable; channel rows are not
		// touched.
		ReadHistoryTable.clear(entity);
	}

	public static boolean deleteAllChannels() {
		// A null where clause deletes every row in the table.
		return DatabaseManager.getInstance().deleteRows(
				"weixin_channel", null, null);
	}

}
