/*
 * Base for the data-access objects: its constructor builds an OfflineDbHelper from the application
 * context, and createQuery wraps a given database in a SqlRunner.
 */
package com.youdao.sdk.chdict.other;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.youdao.sdk.app.YouDaoApplication;

public class DbAccessBase {

	private OfflineDbHelper helper;

	private String dbPath = Environment.getExternalStorageDirectory()
			+ "/security/db/data.db";

	public DbAccessBase() {
		helper = new OfflineDbHelper(
				YouDaoApplication.getApplicationContext());
	}

	public SqlRunner createQuery(SQLiteDatabase db) {
		return new SqlRunner(db);
	}

}
