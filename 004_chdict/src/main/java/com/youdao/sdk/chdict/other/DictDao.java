/*
 * Singleton that looks a key up in a dictionary database's data table and turns each matching row
 * into a DictRow of key and stored value.
 */
package com.youdao.sdk.chdict.other;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类只用于离线方式
 */
public class DictDao extends DbAccessBase {

    private static DictDao instance = null;

    private DictDao() {
    }

    public synchronized static DictDao getInstance() {
        if (instance == null) {
            instance = new DictDao();
        }
        return instance;
    }

    /**
     * Synchronized on the class instance, so lookups from several query threads run one at a time;
     * a closed database yields an empty list, since SqlRunner then returns no rows.
     */
    public synchronized List<DictRow> queryByKey(SQLiteDatabase db, String key) {
        SqlRunner query = createQuery(db);
        String sql = "select key,val from data where key=?";
        String[] selectionArgs = {key};
        List<String[]> result = query.runQuery(sql, selectionArgs);
        List<DictRow> ret = new ArrayList<DictRow>();
        for (String[] cols : result) {
            String word = cols[0];
            String json = cols[1];
            DictRow row = new DictRow(word, json);
            ret.add(row);
        }
        return ret;
    }

}
