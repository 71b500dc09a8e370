/*
 * Keeps the chosen local-channel city in a single-row SQLite table. createTableSql gives the
 * schema, and saveCity replaces whatever row is there inside one transaction.
 */
package com.evrovan.wxhline.read.db;

import android.content.ContentValues;

import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.read.entity.CityEntity;

// The city the user last switched the local channel to.
public class CityDbHelper {

    private static final String TABLE_NAME = "city";

    /**
     * subid defaults to -1 when no value is given, and _id autoincrements.
     */
    public static String createTableSql() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("subid").append(" INTEGER default -1 , ")
                .append("name").append(" TEXT , ")
                .append("pinyin").append(" TEXT")
                .append(")");
        return create.toString();
    }

    public static boolean saveCity(CityEntity city) {
        DatabaseManager.getDefaultOperator().beginTransaction();
        try {
            // Clearing every row first keeps at most one city in the table.
            DatabaseManager.getDefaultOperator().deleteRows(TABLE_NAME, null, null);
            ContentValues values = new ContentValues();
            values.put("subid", city.getSubId());
            values.put("name", city.getName());
            values.put("pinyin", city.getPinyin());
            // True only when the insert returned a row id; -1 means the insert failed.
            boolean saved = DatabaseManager.getDefaultOperator().insertRow(TABLE_NAME, null, values) != -1;
            DatabaseManager.getDefaultOperator().setTransactionSuccessful();
            return saved;
        } finally {
            // Runs even when a step throws; in that case setTransactionSuccessful was never
            // reached, so the delete is not marked successful.
            DatabaseManager.getDefaultOperator().endTransaction();
        }
    }
}
