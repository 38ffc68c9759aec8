/*
 * A lazily created singleton that reads key/value rows from a dictionary's data table through a
 * DbContext built on the caller's database handle.
 */
package com.youdao.sdk.chdict;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbOperate extends DbSupport {

    private static DbOperate dbInstance;

    private DbOperate() {
    }

    public static synchronized DbOperate getDbInstance() {
        if (dbInstance == null) {
            dbInstance = new DbOperate();
        }

        return dbInstance;
    }

    /**
     * Synchronized on the single instance, so queries from concurrent lookup threads run one at a
     * time; each row's first column becomes the key and the second the value.
     */
    public synchronized List<KeyVal> listKeyVals(SQLiteDatabase db, String key) {
        String sql = "select key,val from data where key=?";
        List<String[]> datas = getDbContext(db).queryList(sql, new String[] { key });

        List<KeyVal> rs = new ArrayList<KeyVal>();
        for (String[] data : datas) {
            String k = data[0];
            String v = data[1];
            rs.add(new KeyVal(k, v));
        }
        return rs;
    }
}
