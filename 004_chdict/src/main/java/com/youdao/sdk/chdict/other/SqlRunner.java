/*
 * Runs a raw SQL query against one database and copies every result row into a String array, one
 * element per column, each read as text.
 */
package com.youdao.sdk.chdict.other;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqlRunner {

    private SQLiteDatabase database;

    public SqlRunner(SQLiteDatabase database) {
        this.database = database;
    }

    public List<String[]> runQuery(String sql, String[] selectionArgs) {
        List<String[]> result = new ArrayList<String[]>();
        // A closed database yields an empty list rather than an error; the cursor is closed only
        // after all rows are copied.
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery(sql, selectionArgs);
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String[] columnValues = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    columnValues[i] = cursor.getString(i);
                }
                result.add(columnValues);
            }
            cursor.close();
        }
        return result;
    }
}
