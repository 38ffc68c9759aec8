/*
 * Lists the offline dictionaries, each with fixed descriptive and size data plus mutable runtime
 * state: ChDictor.init sets dbFile, db and isAvailable, and DictQuery reads db, isAvailable and
 * decrypteHandler. Because enum constants are single shared instances, that state is global to the
 * process.
 */
package com.youdao.sdk.chdict.other;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 离线词典信息
 *
 */
public enum OfflineDict {
    /**
     * The only constant; its stored values are read through SHIFT_BACK.
     */
    hh("现代汉语大词典", 3, "http://codown.youdao.com/k12dict/offlineDict/hh/3",
            "收录 113845 个词条", 17388803, 57208832, DecryptHandler.SHIFT_BACK, "have_xdhydcd"),;

    public String name;
    public int ver;
    public String url;
    public String recMsg;
    public String logMsg;

    public long compressedSize;
    public long unCompressedSize;

    public DecryptHandler decrypteHandler;

    public boolean isAvailable; // 是否可以使用
    public boolean isOutDate;// 是否过期
    public File dbFile;
    public SQLiteDatabase db;

    OfflineDict(String name, int ver, String url, String recMsg, long compressedSize,
                long unCompressedSize, DecryptHandler decrypteHandler, String logMsg) {
        this.name = name;
        this.ver = ver;
        this.url = url;
        this.recMsg = recMsg;
        this.compressedSize = compressedSize;
        this.unCompressedSize = unCompressedSize;
        this.decrypteHandler = decrypteHandler;
        this.logMsg = logMsg;
    }

    /**
     * Returns null instead of throwing for an unknown or null name.
     */
    public static OfflineDict get(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }

    // for decrypte
    public interface DecryptHandler {
        String decrypt(String text);

        DecryptHandler IDENTITY = new DecryptHandler() {
            @Override
            public String decrypt(String text) {
                return text;
            }
        };

        /**
         * Subtracts one from every character code, so 'b' becomes 'a'; a null text raises an
         * exception that is turned into a null result.
         */
        DecryptHandler SHIFT_BACK = new DecryptHandler() {
            @Override
            public String decrypt(String text) {
                try {
                    char[] chars = text.toCharArray();
                    char[] dest = new char[chars.length];
                    for (int i = 0; i < chars.length; i++) {
                        dest[i] = (char) (chars[i] - 1);
                    }
                    return new String(dest);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }
}
