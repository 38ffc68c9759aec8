/*
 * Finds the folder holding the offline dictionary databases, opens each one read-only and routes
 * lookups to DictQuery. The folder comes from the constructor and is kept in a static field, so
 * the most recently built instance decides where init looks. init must run before lookup, because
 * lookup queries only the dictionaries whose isAvailable flag init has set.
 */
package com.youdao.sdk.chdict;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.chdict.other.DictQuery;
import com.youdao.sdk.chdict.other.OfflineDict;

import java.io.File;

/**
 * 中文词典入口，负责初始化本地离线词库并查询
 */
public class ChDictor {

    /**
     * An empty or null path falls back to the external-storage folder yuwen/backup; the field
     * initializer has already set defaultPath when this body runs.
     */
    public ChDictor(String dictFilePath) {
        if (!TextUtils.isEmpty(dictFilePath)) {
            backUpFolder = new File(dictFilePath);
        } else {
            backUpFolder = new File(defaultPath);
            String defaultPath = Environment.getExternalStorageDirectory().getPath()
                    + "/yuwen/backup/";
            Log.e(TAG, "The dictFilePath is null and Default path used:" + defaultPath);
        }
    }

    public ChDictor() {
        backUpFolder = new File(defaultPath);
    }

    private static File backUpFolder = null; // 本地数据库文件夹
    private static String OfflineDictStorePosition = null;// 本地数据库所在位置
    private String defaultPath = Environment.getExternalStorageDirectory().getPath()
            + "/yuwen/backup/";

    /**
     * 中文查询，返回查询的翻译结果
     *
     * @param query 待翻译的query
     */
    public void lookup(String query, DictListener listener) {
        // 离线 访问本地离线数据库
        DictQuery.query(query, listener);
    }

    private static final String TAG = "ChDictor";

    public void init() {
        long start = SystemClock.currentThreadTimeMillis();
        // The folder is recorded only if at least one expected database file exists in it;
        // otherwise the store position keeps its earlier value, which may be null.
        for (OfflineDict dict : OfflineDict.values()) {
            File subFile = new File(backUpFolder, dict.toString());
            if (subFile.exists()) {
                OfflineDictStorePosition = backUpFolder.toString();
                break;
            }
        }

        // A dictionary whose file is missing or fails to open is not marked available here, and
        // DictQuery then skips it.
        for (OfflineDict dict : OfflineDict.values()) {
            dict.dbFile = new File(OfflineDictStorePosition, dict.toString());
            if (dict.dbFile.exists()) {
                try {
                    dict.db = SQLiteDatabase.openDatabase(dict.dbFile.getAbsolutePath(), null,
                            SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                                    | SQLiteDatabase.CREATE_IF_NECESSARY);
                    dict.isAvailable = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("k12test", "Datar init time: " + (SystemClock.currentThreadTimeMillis() - start));
    }
}
