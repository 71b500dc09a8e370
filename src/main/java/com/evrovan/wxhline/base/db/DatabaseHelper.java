/*
 * Opens the app's SQLite file at schema version 2 and shares one DbOperator with every caller. The
 * constructor always creates the operator and then calls openDatabase, which builds the OpenHelper
 * that DbOperator.ensureOpen later relies on to reopen a closed database, so openDatabase must run
 * before any operator call. OpenHelper creates all tables on first open and adds the version 2
 * tables on upgrade. On a downgrade or a failed upgrade it drops and recreates every table, losing
 * stored rows.
 */
package com.evrovan.wxhline.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.wxhline.collect.CollectNewsDao;
import com.evrovan.wxhline.gzh.AccountDao;
import com.evrovan.wxhline.gzh.GzhNewsCache;
import com.evrovan.wxhline.model.ConfigTable;
import com.evrovan.wxhline.offline.OfflineCacheManager;
import com.evrovan.wxhline.offline.OfflinePageTable;
import com.evrovan.wxhline.read.db.ChannelDao;
import com.evrovan.wxhline.read.db.CityDbHelper;
import com.evrovan.wxhline.read.db.ReadHistoryTable;
import com.evrovan.wxhline.readhistory.ReadHistoryListTable;
import com.evrovan.wxhline.search.SearchHistoryDao;
import com.evrovan.wxhline.sharehistory.ShareHistoryDao;

import java.util.ArrayList;

public class DatabaseHelper {
    /**
     * Static, so openDatabase calls from any instance are serialised.
     */
    private static final Object lock = new Object();
    private OpenHelper openHelper;
    protected Context context;
    protected DbOperator operator;

    public DatabaseHelper(Context ctx) {
        this.context = ctx;
        // operator is still null here, so a new DbOperator is always made; having no database yet
        // it reports closed, so openDatabase runs every time.
        if (this.operator == null) {
            this.operator = new DbOperator();
        }
        if (!this.operator.isOpen()) {
            this.openDatabase();
        }
    }

    public DbOperator getOperator() {
        return operator;
    }

    public void openDatabase() throws SQLException {
        // A fresh OpenHelper replaces the previous one on every call, outside the lock.
        openHelper = new OpenHelper(context);
        synchronized (lock) {
            try {
                // An already open database is closed before reopening; getWritableDatabase is
                // where SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade.
                if (null != operator && operator.isOpen()) {
                    operator.closeDatabase();
                }
                final SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
                operator.setDatabase(sqLiteDatabase);
            } catch (Exception ex) {
                // 打开失败时等待后重试一次
                try {
                    // One retry after 1.5 seconds; if it also fails the error is only printed, and
                    // the operator keeps whatever database it had, possibly null or closed, until
                    // ensureOpen tries again.
                    Thread.sleep(1500);
                    if (null != operator && operator.isOpen()) {
                        operator.closeDatabase();
                    }
                    final SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
                    operator.setDatabase(sqLiteDatabase);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }
    }

    protected class OpenHelper extends SQLiteOpenHelper {
        Context context = null;

        public OpenHelper(Context ctx) {
            // Raising the version number here triggers onUpgrade on existing installs, and
            // lowering it triggers onDowngrade.
            super(ctx, "weixinheadline.db", null, 2);
            this.context = ctx;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Runs one CREATE statement per table; if one throws, onCreate fails and
         * getWritableDatabase throws into openDatabase's retry.
         */
        private void createAllTables(SQLiteDatabase db) {
            db.execSQL(ReadHistoryTable.createTableSql());
            db.execSQL(CollectNewsDao.createTableSql());
            db.execSQL(ChannelDao.getCreateTableSql());
            db.execSQL(SearchHistoryDao.buildCreateTableSql());
            db.execSQL(AccountDao.createTableSql());
            db.execSQL(GzhNewsCache.createTableSql());
            db.execSQL(ReadHistoryListTable.createTableSql());
            db.execSQL(OfflinePageTable.createTableSql());
            db.execSQL(OfflineCacheManager.createTableSql());
            db.execSQL(ConfigTable.createTableSql());
            db.execSQL(ShareHistoryDao.createTableSql());
            db.execSQL(ArticleDao.createTableSql());
            db.execSQL(CityDbHelper.createTableSql());
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int old, int now) {
            // Overridden so a downgrade rebuilds the schema instead of failing; all rows are lost,
            // and errors are printed and swallowed.
            try {
                dropAllTables(db);
                createAllTables(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int old, int now) {
            try {
                if (now > old) {
                    // Only a target version of 2 has steps, which from version 1 means
                    // createMissingTables; any other target does nothing.
                    switch (now) {
                        case 2:
                            createMissingTables(db);
                            break;
                    }
                } else if (old > now) {
                    dropAllTables(db);
                    createAllTables(db);
                }
            } catch (Exception e) {
                // 升级失败时重建所有表
                dropAllTables(db);
                createAllTables(db);
                e.printStackTrace();
            }
        }

        /**
         * Brings a version 1 database to version 2 by creating the newer tables and running
         * ChannelDao's alter statements for channelId and channelSubid; a statement that throws
         * skips the rest and sends onUpgrade to its drop-and-recreate path.
         */
        private void createMissingTables(SQLiteDatabase db) {
            db.execSQL(ArticleDao.createTableSql());
            db.execSQL(CollectNewsDao.createTableSql());
            db.execSQL(ReadHistoryListTable.createTableSql());
            db.execSQL(ShareHistoryDao.createTableSql());
            db.execSQL(ChannelDao.getAlterTableSql("channelId"));
            db.execSQL(ChannelDao.getAlterTableSql("channelSubid"));
            db.execSQL(GzhNewsCache.createTableSql());
            db.execSQL(CityDbHelper.createTableSql());
            db.execSQL(ReadHistoryTable.createTableSql());
        }

        private void dropAllTables(SQLiteDatabase db) {
            // Drops every user table found in sqlite_master, ignoring constraint errors per table,
            // then drops article once more; IF EXISTS makes that second drop a no-op when the loop
            // already removed it.
            ArrayList<String> tableNames = listTableNames(db);
            for (String tableName : tableNames) {
                try {
                    db.execSQL(String.format("DROP TABLE IF EXISTS %s ;", tableName));
                } catch (SQLiteConstraintException ignored) {
                }
            }
            db.execSQL(String.format("DROP TABLE IF EXISTS %s ;", "article"));
        }

        public ArrayList<String> listTableNames(SQLiteDatabase db) {
            Cursor curCount = null;
            ArrayList<String> tableNames = new ArrayList<>();
            try {
                // Names come back sorted; android_metadata and sqlite_sequence are skipped so the
                // drop loop leaves these system tables alone.
                curCount = db.rawQuery("select name from sqlite_master where type='table'" + " order by name", null);
                if (curCount != null) {
                    while (curCount.moveToNext()) {
                        String nametable = curCount.getString(0);
                        if (!nametable.equals("android_metadata") && !nametable.equals("sqlite_sequence")) {
                            tableNames.add(nametable);
                        }
                    }
                }
            } finally {
                if (curCount != null) {
                    curCount.close();
                }
            }
            return tableNames;
        }
    }

    /**
     * Inner class, so ensureOpen can reach the outer openHelper; each data method calls ensureOpen
     * first and then hands the call straight to SQLiteDatabase, letting its exceptions through.
     */
    public class DbOperator {
        private SQLiteDatabase database = null;

        public void ensureOpen() {
            if (database == null || !database.isOpen()) {
                // Reopening goes through openHelper, which is null until openDatabase has run;
                // locking is turned off only on this path, not for a database given through
                // setDatabase.
                database = openHelper.getWritableDatabase();
                database.setLockingEnabled(false);
            }
        }

        public void execSql(String sql) throws SQLException {
            ensureOpen();
            database.execSQL(sql);
        }

        public Cursor rawQuery(String query, String[] selectionArgs) {
            ensureOpen();
            return database.rawQuery(query, selectionArgs);
        }

        public boolean isOpen() {
            return database != null && database.isOpen();
        }

        /**
         * Expects a non-null database; openDatabase calls it only after isOpen returned true.
         */
        private void closeDatabase() {
            database.close();
        }

        public void setDatabase(SQLiteDatabase db) {
            database = db;
        }

        public Cursor query(String table, String[] projection, String where, String[] whereArgs, String groupBy, String having, String orderBy) {
            ensureOpen();
            return database.query(table, projection, where, whereArgs, groupBy, having, orderBy);
        }

        public Cursor queryWithLimit(String table, String[] projection, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
            ensureOpen();
            return database.query(table, projection, where, whereArgs, groupBy, having, orderBy, limit);
        }

        public int update(String table, ContentValues value, String where, String[] whereArgs) {
            ensureOpen();
            return database.update(table, value, where, whereArgs);
        }

        public long insertRow(String table, String nullColumnHack, ContentValues values) {
            ensureOpen();
            // insert reports failure by returning -1, while insertOrThrow below throws
            // SQLException instead.
            return database.insert(table, nullColumnHack, values);
        }

        public int deleteRows(String table, String where, String[] whereArgs) {
            ensureOpen();
            return database.delete(table, where, whereArgs);
        }

        /**
         * Follows SQLiteDatabase's order: begin, setTransactionSuccessful once the work succeeded,
         * then end in every case; ending without the success mark rolls the work back.
         */
        public void beginTransaction() {
            ensureOpen();
            database.beginTransaction();
        }

        public void setTransactionSuccessful() {
            ensureOpen();
            database.setTransactionSuccessful();
        }

        public void endTransaction() {
            ensureOpen();
            database.endTransaction();
        }

        public void insertOrThrow(String table, String nullColumnHack, ContentValues values) {
            ensureOpen();
            database.insertOrThrow(table, nullColumnHack, values);
        }
    }
}
