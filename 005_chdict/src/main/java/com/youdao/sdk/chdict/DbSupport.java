/*
 * Hands out DbContext wrappers for several databases: a handle passed in, the writable database of
 * an OfflineDbHelper created in the constructor, or a database opened read-write at a given path,
 * defaulting to DB_PATH under external storage. The constructor reads the application context from
 * YouDaoApplication, so the first DbOperate.getDbInstance needs that context to be set.
 */
package com.youdao.sdk.chdict;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.chdict.other.OfflineDbHelper;

/**
 * 打开指定路径下数据库或创建新数据库
 */
public class DbSupport {

    /**
     * 功能简介：sqlite数据库名称
     */
    public static final String SYSTEM_DATABASE_NAME = "ydchdictoffline.db";
    /**
     * 功能简介：sqlite数据库版本
     */
    public static final int SYSTEM_DATABASE_VERSION = 1;
    /**
     * 功能简介：存储的数据库
     */
    public static final String DB_PATH = "/security/db/data.db";
    /**
     * 功能简介：路径
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
    /**
     * 功能简介：数据库连接
     */
    private OfflineDbHelper dbConnection;

    public DbSupport() {
        dbConnection = new OfflineDbHelper(YouDaoApplication.getApplicationContext());
    }

    /**
     * commom
     */

    public DbContext getDbContext(SQLiteDatabase db) {
        // This overload wraps the given handle without opening or closing it, which is the path
        // DbOperate uses for the dictionaries opened in ChDictor.init.
        DbContext context = new DbContext(db);
        return context;
    }

    /**
     * for system db
     */
    public DbContext getSystemDbContext() {
        DbContext context = new DbContext(dbConnection.getWritableDatabase());
        return context;
    }

    /**
     * for default db
     */
    public DbContext getDefaultDbContext() {
        DbContext context = new DbContext(getDefaultDB());
        return context;
    }

    /**
     * for other db
     */
    public DbContext getDbContext(String path) {
        DbContext context = new DbContext(getDB(path));
        return context;
    }

    /**
     * for default db
     */
    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    /**
     * for other db
     */
    public SQLiteDatabase getDB(String path) {
        // Opens read-write without the create flag, so the file must already exist at that path.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
