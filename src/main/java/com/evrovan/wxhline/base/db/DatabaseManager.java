/*
 * Makes DatabaseHelper an app-wide singleton built with the WxhlineApplication instance as
 * context, and adds wrappers that catch every exception and report it as false. The instance is
 * created when SingletonHolder is first initialised, on the first getInstance or
 * getDefaultOperator call; JVM class initialisation makes that happen once even with concurrent
 * callers.
 */
package com.evrovan.wxhline.base.db;

import android.content.ContentValues;
import android.content.Context;

import com.evrovan.wxhline.app.WxhlineApplication;

import java.util.ArrayList;

public class DatabaseManager extends DatabaseHelper {

    private DatabaseManager(Context ctx) {
        super(ctx);
    }

    public static DatabaseManager getInstance() {
        return DatabaseManager.SingletonHolder.instance;
    }

    public static DbOperator getDefaultOperator() {
        return DatabaseManager.getInstance().getOperator();
    }

    /**
     * true means no exception was thrown, not that any row changed; the same holds for every
     * boolean method here, so an insert that returns -1 still gives true.
     */
    public boolean updateRows(String tableName, ContentValues cv, String where, String[] whereArgs) {
        boolean result = true;
        try {
            operator.update(tableName, cv, where, whereArgs);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean insertRow(String tableName, ContentValues cv) {
        boolean result = true;
        try {
            operator.insertRow(tableName, null, cv);
            // The caller's ContentValues is emptied after the insert and cannot be reused.
            cv.clear();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public boolean insertRows(String tableName, ArrayList<ContentValues> values) {
        boolean result = true;
        try {
            // No transaction: if one insert throws, earlier rows stay, later ones are skipped, and
            // the result is false.
            for (ContentValues value : values) {
                operator.insertRow(tableName, null, value);
                value.clear();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public boolean deleteRows(String tableName, String where, String[] whereArgs) {
        boolean result = true;
        try {
            operator.deleteRows(tableName, where, whereArgs);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public boolean execSql(String sql) {
        boolean result = true;
        try {
            operator.execSql(sql);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public void execSqlQuietly(String sql) {
        try {
            operator.execSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class SingletonHolder {
        private static DatabaseManager instance = new DatabaseManager(WxhlineApplication.getInstance());
    }
}
