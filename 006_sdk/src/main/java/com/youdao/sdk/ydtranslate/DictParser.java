/*
 * Looks up words in an offline dictionary held by a native library and parses each raw entry into
 * a WordInfo. The first lookup that finds the dictionary unopened has open extract the data
 * archive into the dictionary folder and open the native index; the shared status then lets later
 * lookups skip this, while a failed open is retried on the next call. A match whose word equals
 * the query has its slash-separated text split by parseFromRaw, and parseSubTask takes a level,
 * explanations and forms from the rest.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydofflinetranslate.other.WordInfo;
import com.youdao.sdk.ydofflinetranslate.other.ZipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DictParser {

    private static final int OPEN_FAILED = -1;

    private static final int FILE_CORRUPTED = -2;

    private static final int OPEN_SUCCEEDED = 0;

    private static int mDictFileOpenStatus = OPEN_FAILED;

    /**
     * Paths are joined by plain concatenation, so this folder, and any folder given to
     * setDataFile, must end with a separator.
     */
    private static String offLineDataFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";

    static void setDataFile(String path) {
        // Null or empty paths leave the current folder in place; a new folder matters only until
        // the dictionary has been opened.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        offLineDataFilePath = path;
    }

    private static int open(String path) {
        String zipPath = path + "localdict.datx";
        try {
            // A failed extraction is only printed, and the native open still runs on whatever
            // files the folder already holds.
            ZipUtils.unzip(zipPath, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return open(path + "yddict.idx", path);
    }

    private static native int open(String index_file, String dataPath);

    public static native boolean check(Context context);

    private static native ArrayList<SYDDictResult> lookUp(Context context, String word, int maxMatches);

    public static WordInfo lookUp(String word) {
        return lookUp(
                YouDaoApplication.getApplicationContext(), offLineDataFilePath, word);
    }

    public static WordInfo lookUp(Context context, String dictFilePath, String word) {
        if (context != null && word != null) {
            if (!check(context)) {
                Log.e("EngWordTranslator", "This app is not authorized");
                return null;
            }
            // Checked again under the class lock so only one thread opens the dictionary;
            // dictFilePath is read only while open runs, and later calls use the dictionary
            // already opened whatever path they pass.
            if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                synchronized (DictParser.class) {
                    if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                        mDictFileOpenStatus = open(dictFilePath);
                        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                            return null;
                        }
                    }
                }
            }
            // At most two matches are asked for; the first whose word equals the query exactly,
            // case included, is parsed and returned.
            ArrayList<SYDDictResult> results = lookUp(context, word, 2);
            if (results != null && results.size() > 0) {
                WordInfo wordInfo;
                for (SYDDictResult r : results) {
                    boolean foundSameWord = r.getStrWord().equals(word);
                    if (foundSameWord) {
                        Stats.doOtherStatistics("querysdk_lookup", word, "successed");
                        wordInfo = parseFromRaw(r);
                        return wordInfo;
                    }
                }
            }
            Stats.doOtherStatistics("querysdk_lookup", word, "failed");
            return null;
        } else {
            Log.e("EngWordTranslator", "This application may be not init or word null,"
                    + "please use YouDaoApplication init");
            return null;
        }
    }

    private static WordInfo parseFromRaw(SYDDictResult raw) {

        if (raw == null) {
            return null;
        }

        WordInfo wordInfo = new WordInfo();
        wordInfo.word = raw.getStrWord();

        String rawInterp = raw.getStrInterp();

        if (rawInterp == null) {
            return null;
        }
        String[] segs = rawInterp.split("/");

        if (ZipUtils.containsChinese(wordInfo.word)) {
            // split drops trailing empty strings, so the last segment, and with it the sub-task,
            // is never empty and parseSubTask's charAt stays in range.
            if (segs.length < 3) {
                return null;
            }

            String phonetic = segs[1];

            String subTask = "";

            // Segments from index 2 are joined back with "/" so slashes inside the sub-task
            // survive: "x/py/a/b" gives phonetic "py" and sub-task "a/b".
            for (int i = 2; i < segs.length; i++) {
                if (i == segs.length - 1) {
                    subTask += segs[i];
                } else {
                    subTask += segs[i] + "/";
                }
            }

            parseSubTask(wordInfo, subTask);

            if (wordInfo.forms.size() == 0) {
                return null;
            }

            wordInfo.phonetic = phonetic;

        } else {

            if (segs.length < 4) {
                return null;
            }

            // For other words the first segment must be exactly three characters and its middle
            // one becomes the example, so "abc" gives "b"; the sub-task then starts at index 3.
            if (TextUtils.isEmpty(segs[0]) || segs[0].length() != 3) {
                return null;
            }

            String example = segs[0].substring(1, 2);

            String partOfSpeech = segs[1];

            String translation = segs[2];

            String subTask = "";

            for (int i = 3; i < segs.length; i++) {
                if (i == segs.length - 1) {
                    subTask += segs[i];
                } else {
                    subTask += segs[i] + "/";
                }
            }

            parseSubTask(wordInfo, subTask);

            if (wordInfo.forms.size() == 0) {
                return null;
            }

            wordInfo.example = example;
            wordInfo.phonetic = translation;
            wordInfo.partOfSpeech = partOfSpeech;
            wordInfo.translation = translation;

        }

        return wordInfo;
    }

    private static void parseSubTask(WordInfo wordInfo, String subTaskString) {
        String tmp = subTaskString;
        // A trailing "[n]" is cut off and parsed as the level, so "f$#@1:x[3]" gives level 3 and
        // leaves "f$#@1:x".
        if (subTaskString.charAt(subTaskString.length() - 1) == ']') {
            int lastOpenBracePos = subTaskString.lastIndexOf('[');
            String levelStr = subTaskString.substring(lastOpenBracePos + 1, subTaskString.length() - 1);
            tmp = subTaskString.substring(0, lastOpenBracePos);
            if (levelStr.length() > 0) {
                wordInfo.level = Integer.parseInt(levelStr);
            }
        }
        String[] parts = tmp.split("\\$#@");
        String exp = null;
        if (parts.length > 1) {
            exp = parts[1];
        }
        if (!TextUtils.isEmpty(exp)) {
            // The regex matches a backslash followed by n in the text, not a newline character.
            String[] exps = exp.split("\\\\n");
            for (String entry : exps) {
                String[] tokens = entry.split(":");
                // Only entries with exactly one colon, such as "2:go", become explanations, and
                // the part before the colon must be an integer.
                if (tokens.length == 2) {
                    WordInfo.Explanation explanation = new WordInfo.Explanation(Integer.parseInt(tokens[0]), tokens[1]);
                    wordInfo.explanations.add(explanation);
                }
            }
        }
        if (parts.length > 0) {
            String[] lines = parts[0].split("\\\\n");
            ArrayList<String> forms = new ArrayList<>();
            // The first backslash-n separated line, the text before any "$#@", is skipped and each
            // later line becomes a form, so three lines give two forms.
            forms.addAll(Arrays.asList(lines).subList(1, lines.length));
            wordInfo.forms = forms;
        }
    }

    static {
        // Runs when the class is first used, loading the library behind open, check and the native
        // lookUp.
        System.loadLibrary("dict-parser");
    }
}
