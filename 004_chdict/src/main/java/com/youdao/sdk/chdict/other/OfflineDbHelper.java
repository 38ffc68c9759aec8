/*
 * Describes the application database ydchdictoffline.db at version 1 for SQLiteOpenHelper;
 * onCreate and onUpgrade do nothing, so no tables are made here.
 */
package com.youdao.sdk.chdict.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper{
    
    public OfflineDbHelper(Context context) {
        super(context, "ydchdictoffline.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
