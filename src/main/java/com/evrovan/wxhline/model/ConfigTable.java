/*
 * Builds the CREATE statement for a "config" table of unique text keys with text values, using IF
 * NOT EXISTS so it is harmless to run on every database open.
 */
package com.evrovan.wxhline.model;

// Key/value settings table created with the other tables.
public class ConfigTable {

    public static String createTableSql() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE IF NOT EXISTS ").append("config")
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("key").append(" TEXT UNIQUE , ")
                .append("value").append(" TEXT")
                .append(")");
        return create.toString();
    }
}
