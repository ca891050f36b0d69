package com.dalsaria.ad.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Told by DatabaseHelper when the database version changes, to drop the old tables.
 */
public interface DbUpgradeListener {
    /**
     * Runs inside onUpgrade; DatabaseHelper makes tables again on their next use.
     */
    void dropTable(SQLiteDatabase db);
}
