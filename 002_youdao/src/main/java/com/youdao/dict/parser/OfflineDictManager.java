/*
 * Holds shared constants for the offline dictionaries: numeric dictionary IDs, status strings and
 * token values, plus a callback interface for load, delete and query events. DictParser compares
 * the ID read from a file header against these constants to choose fixed priorities, replacement
 * titles and case-sensitive lookup. Apart from the interface and one list field, the class holds
 * only constants.
 */
package com.youdao.dict.parser;

import java.util.ArrayList;

public class OfflineDictManager {
    public static final int OFFLINE_DICT_ID_TRANS = 17;

    /**
     * 美音
     */
    public static final int OFFLINE_DICT_ID_VOICE_US = 0x0B;

    /**
     * 英音
     */
    public static final int OFFLINE_DICT_ID_VOICE_UK = 0x0C;

    /**
     * DictParser treats this ID as the only case-sensitive dictionary. Both deluxe IDs also get
     * fixed titles in updateDictName.
     */
    public static final int OFFLINE_DICT_ID_DELUXE_E2C = 0x0D;
    public static final int OFFLINE_DICT_ID_DELUXE_C2E = 0x0E;

    /**
     * DictParser.isPatchDict checks for these IDs.
     */
    public static final int OFFLINE_DICT_ID_PATCH_E2C = 0x0F;
    public static final int OFFLINE_DICT_ID_PATCH_C2E = 0x10;

    /**
     * These six IDs get fixed priorities in DictParser.getDictPriority, from -100 for EE to -95
     * for HANYING. HH also gets a fixed title.
     */
    public static final int OFFLINE_DICT_ID_EE = 7; // 英英
    public static final int OFFLINE_DICT_ID_HANYING = 8; // 汉英
    public static final int OFFLINE_DICT_ID_HH = 9; // 现代汉语大词典
    public static final int OFFLINE_DICT_ID_21DICT = 2; // 21世纪
    public static final int OFFLINE_DICT_ID_SYNO = 4; // 同义词典
    public static final int OFFLINE_DICT_ID_PHRASE = 5; // phrase

    /**
     * 声音
     */
    public static final int OFFLINE_DICT_TYPE_VOICE = 3;

    public static final int DICT_NOT_FOUND = -1;
    public static final int OFFLINE_DICT_21_CENTURE = 0X02; // 21世纪版
    /**
     * Not the same value as OFFLINE_DICT_ID_SYNO (4); only the ID constants are compared in
     * DictParser.
     */
    public static final int OFFLINE_DICT_SYNO = 0Xc2; // 同义词典
    public static final int OFFLINE_DICT_PHRASE = 0X05; // phrase

    public static final String LOAD_OFFLINE_DICT_SUCCEED = "check_md5_suceed";
    public static final String LOAD_OFFLINE_DICT_FAIL = "check_md5_fail";
    public static final String LOAD_OFFLINE_DICT_EXCEPTION = "load_offline_dict_error";

    public static final int OFFLINE_DIC_LOADING_TOKEN = 0;
    public static final int OFFLINE_DICT_QUERY_TOKEN = 1;
    public static final int OFFLINE_DICT_DELETE_TOKEN = 2;

    public static final String DELETE_SUCCESS = "success";
    public static final String DELETE_FAILED = "failed";

    public static final String PRONOUNCE_SUCCESS = "pronounce_success"; // 发音成功
    public static final String PRONOUNCE_FAILED = "pronounce_failed"; // 发音失败

    private static final String VOICE_PATH = "offlinedictemp";
    private static final String TAG = "DictManager";

    private static final int DICT_USAGE_UNUSED = 0;
    private static final int DICT_USAGE_USED = 1;

    private ArrayList<DictParser> dicts = null;

    /**
     * The end callbacks for load and delete carry a state string, and the query callbacks carry an
     * int token.
     */
    public static interface BigDictEventHandler {

        public void beforeLoadDict(int pid);

        public void endLoadDict(int pid, String state);

        public void endDeleteDict(int pid, String state);

        public void beforeQuery(int token);

        public void getQueryResult(String result, int token);

        public void endQuery(int token);
    }
}
