/*
 * Lists the offline dictionaries, currently the single constant hh, with fixed metadata and a
 * decoder for stored values, plus mutable state filled at run time. ChDictor.init sets dbFile, db
 * and isAvailable on each constant, and ChDictUtils reads isAvailable, db and decrypteHandler
 * during lookups, so this state is shared process-wide by every caller. get maps a name to a
 * constant, returning null instead of throwing for an unknown or null name.
 */
package com.youdao.sdk.chdict;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public enum OfflineDictDB {
    hh("现代汉语大词典", 3, "http://downloads.example/k12dict/offlineDict/hh/3", "收录 113845 个词条", 17388803L, 57208832L,
            DecrypteHandler.hh, "have_xdhydcd");

    public String name;
    public int ver;
    public String url;
    public String recMsg;
    public long compressedSize;
    public long unCompressedSize;
    public DecrypteHandler decrypteHandler;
    public String logMsg;

    public boolean isAvailable;
    public boolean isOutDate;
    public File dbFile;
    public SQLiteDatabase db;

    private OfflineDictDB(String name, int ver, String url, String recMsg, long compressedSize, long unCompressedSize,
            DecrypteHandler decrypteHandler, String logMsg) {
        this.name = name;
        this.ver = ver;
        this.url = url;
        this.recMsg = recMsg;
        this.compressedSize = compressedSize;
        this.unCompressedSize = unCompressedSize;
        this.decrypteHandler = decrypteHandler;
        this.logMsg = logMsg;
    }

    public static OfflineDictDB get(String name) {
        try {
            OfflineDictDB db = OfflineDictDB.valueOf(name);
            return db;
        } catch (Exception e) {
            return null;
        }
    }

    static public interface DecrypteHandler {
        public String decrypt(String cipherText);

        public final static DecrypteHandler def = new DecrypteHandler() {

            @Override
            public String decrypt(String cipherText) {
                return cipherText;
            }
        };

        public final static DecrypteHandler hh = new DecrypteHandler() {

            @Override
            public String decrypt(String cipherText) {
                try {
                    char[] cipherBs = cipherText.toCharArray();
                    char[] plainBs = new char[cipherBs.length];
                    for (int i = 0; i < cipherBs.length; i++) {
                        // Each character is lowered by one code unit, so "b" becomes "a", whereas
                        // the def handler returns its input unchanged; a null input throws inside
                        // the try and yields null.
                        plainBs[i] = (char) (cipherBs[i] - 1);
                    }
                    return new String(plainBs);
                } catch (Exception e) {
                    return null;
                }
            }

        };
    }
}
