/*
 * Wraps one SQLiteDatabase handle and runs raw SQL on it, each method doing nothing when the
 * handle is closed. queryList and execSQL leave the handle open, while queryUnique and executeSQL
 * close it after one use, so calling the latter on a dictionary's shared handle would stop later
 * lookups on it.
 */
package com.youdao.sdk.chdict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbContext {

    private SQLiteDatabase db;

    public DbContext(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Leaves the database open: the dictionaries keep theirs from init to the next lookup.
     */
    public List<String[]> queryList(String sql, String[] selectionArgs) {
        // Every row becomes a String[] with one entry per result column, in cursor order; a closed
        // handle gives an empty list.
        List<String[]> list = new ArrayList<String[]>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            int columnCount = cursor.getColumnCount();
            String[] items = null;
            while (cursor.moveToNext()) {
                items = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    items[i] = cursor.getString(i);
                }
                list.add(items);
            }
            cursor.close();
        }
        return list;
    }

    public String queryUnique(String sql, String[] selectionArgs) {
        // Returns "" when the handle is closed or no row matches; only the first column of the
        // first row is read.
        String result = "";
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    public void executeSQL(String sql, String[] bindArgs) {
        if (db.isOpen()) {
            db.execSQL(sql, bindArgs);
            db.close();
        }
    }

    public void execSQL(String sql) {
        if (db.isOpen()) {
            db.execSQL(sql);
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }
}
