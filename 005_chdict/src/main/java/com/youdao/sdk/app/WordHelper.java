package com.youdao.sdk.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.youdao.sdk.common.logging.YouDaoLog;

/**
 * Opens more about a word: its dictionary web page in a browser, or the local dictionary app
 * through a deep link.
 */
public class WordHelper {

    /**
     * The dictionary site's word page, on the host of the dictionary's voice address.
     */
    public static final String WORD_DETAIL_URL = "http://dict.youdao.com/search";

    /**
     * The deep link that the local dictionary app answers.
     */
    public static final String DICT_DEEP_LINK = "youdao://dict";

    /**
     * The web page of a word; from and to are left out when null.
     */
    public static String getWordDetailUrl(String query, String le, String from, String to) {
        // appendQueryParameter encodes each value, so the query may hold spaces or Chinese.
        Uri.Builder builder = Uri.parse(WORD_DETAIL_URL).buildUpon()
                .appendQueryParameter("q", query)
                .appendQueryParameter("le", le)
                .appendQueryParameter("channel", YouDaoApplication.mAppKey);
        if (from != null) {
            builder.appendQueryParameter("from", from);
        }
        if (to != null) {
            builder.appendQueryParameter("to", to);
        }
        return builder.build().toString();
    }

    /**
     * Opens the word's web page for users of the Chinese interface.
     */
    public static void openMore(Context context, String query, String le, Language from, Language to) {
        // from and to must not be null here; a null code still just leaves its parameter out.
        open(context, Uri.parse(getWordDetailUrl(query, le, from.getCode(), to.getCode())));
    }

    /**
     * Opens the word's web page for other users, with plain language codes; url, when given, is
     * the page to open instead.
     */
    public static void openMore_Foreigner(Context context, String query, String url, String from, String to,
                                          String le) {
        // A given url is opened as it is, without the channel parameter.
        open(context, Uri.parse(url != null ? url : getWordDetailUrl(query, le, from, to)));
    }

    /**
     * Opens the word in the local dictionary app; false when no app on the device answers the link.
     */
    public static boolean openDeepLink(Context context, String query) {
        return open(context, Uri.parse(DICT_DEEP_LINK).buildUpon().appendQueryParameter("q", query).build());
    }

    private static boolean open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            YouDaoLog.w("No app opens " + uri);
            return false;
        }
    }
}
