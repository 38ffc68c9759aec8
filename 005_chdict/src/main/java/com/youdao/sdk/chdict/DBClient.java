/*
 * Checks preconditions and runs the offline lookup on a new thread. searchOfflineDict returns
 * without any callback when the listener is null, and calls onError synchronously with a null
 * error code when offline authorization fails. Otherwise it starts a thread that calls
 * ChDictUtils.lookup, records a statistic and delivers the list through onResult on that thread,
 * not the caller's.
 */
package com.youdao.sdk.chdict;

import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.Stats;

import java.util.List;

/**
 * 该类提供本地数据库查询，查询在新线程中执行
 */
public class DBClient {

    public static final String[] WordSearchTypes = new String[] { "ancientWord", "wordBasic", "wordNet",
                                                                 "hh", "baike" };

    public static final String[] WordsSearchTypes = new String[] { "ancientWords", "wordsBasic", "wordsNet",
                                                                   "idiom", "hh", "baike", "classicalHint3_0" };

    /**
     * 本地数据库查询
     * 
     * @param q
     * @param listener
     */
    static void searchOfflineDict(final String q, final DictListener listener) {
        if (listener == null) {
            Log.w("ChDictor", "listener can not be null!");
            return;
        }

        // 如果授权不合法客户端直接返回
        if (!Auth.isOfflineAuth()) {
            String info = "This application may be not init or authorized,please use YouDaoApplication init";
            Log.e("ChDictor", info);
            listener.onError(q, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 本地查询
                List<ChDictTranslate> chTs = ChDictUtils.lookup(q);
                // The statistic reads "failed" for an empty list, which also covers lookup errors,
                // since lookup returns an empty list when it fails.
                String logMsg = chTs.size() < 1 ? "failed" : "successed";
                Stats.doOtherStatistics("querysdk_chdictquery", q, logMsg, Language.CHINESE, Language.CHINESE);
                listener.onResult(chTs);
            }

        }).start();
    }

}
