/*
 * Call reset before a test's first database use; it deletes the file and reopens the manager on a
 * new one.
 */
package com.evrovan.wxhline.base.db;

// Test support: the DatabaseManager singleton outlives each test's application, so each test
// gives it an empty database file of its own.
public class TestDatabases {

    public static void reset() {
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.context.deleteDatabase("weixinheadline.db");
        manager.openDatabase();
    }
}
