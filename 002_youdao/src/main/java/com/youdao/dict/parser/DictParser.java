/*
 * Reads a block-compressed dictionary file. The constructors parse a header (type flags, ID,
 * title, counts) and a sorted level-1 index from a sequential stream, then close the file. Each
 * lookup binary-searches the level-1 words to pick a block. It then loads that block's level-2
 * word list through the shared DictL2IndexCache under the key "dictID:block" and reads one record
 * from the block's data area. Blocks are XOR-decoded with decode when the encryption bit is set,
 * then zlib-inflated with the shared Inflater. Each block or record read reopens the file through
 * openFile and calls closeFile afterwards.
 */
package com.youdao.dict.parser;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * 解释内容词典
 */
public class DictParser {

    /**
     * Index words equal to any entry here are skipped while collecting suggestions, and they do
     * not count toward the limit.
     */
    private static final List<String> SPECIAL_FINGERPRINTS = Arrays.asList("member_a",
            "member_b", "member_c", "member_d", "member_e", "成员甲", "成员乙", "牛逼", "唐七公子", "华胥引"
    );
    /**
     * Random-access handle for block reads. openFile opens it and closeFile sets it back to null,
     * so it is only valid between those two calls.
     */
    RandomAccessFile raFile = null;
    /**
     * One Inflater shared by every parser instance. inflate resets it before each use, so no state
     * carries over from one block to the next.
     */
    private static Inflater inflater = new Inflater();
    /**
     * 文件名字
     */
    private String fileName = null;

    /**
     * 数据读入
     */
    private DataInput in = null;

    /**
     * 基本信息
     */
    private DictFileReader.BasicInfo mBasicinfo = null;

    /**
     * 索引层1
     */
    private DictFileReader.Index1[] idx1;

    /**
     * Stored from the constructor, but getDictName returns the header title instead.
     */
    private String DictName;

    /**
     * When non-null, openFile copies the named asset into the cache directory and reads that copy
     * instead of treating the name as a file path.
     */
    Context mContext;

    /**
     * When true, openFile copies the asset again on every call, not only when the cached copy is
     * missing.
     */
    boolean updateDict;
    /**
     * querySuggests sets this before the first block is scanned. getSuggestsFromIndex2 clears it
     * once a non-matching word ends the run, which tells querySuggests whether the next block can
     * still hold matches.
     */
    private boolean isNeedContinue;

    /**
     * Puts the typed word at the front of the list and changes preSuggests in place. An empty list
     * yields a one-entry array holding the word with an empty definition.
     */
    public static LocalDictSuggest[] completeSuggestList(ArrayList<LocalDictSuggest> preSuggests,
                                                         String word) {
        LocalDictSuggest[] result = null;
        if (preSuggests.size() == 0) {
            result = LocalDictSuggest.emptyArray(word);
        } else {
            // If the first entry differs even when case is ignored, the word is inserted at index
            // 0 with an empty definition. At 20 entries the last one is dropped first, so the list
            // stays at 20 or fewer.
            if (!preSuggests.get(0).word.equalsIgnoreCase(word.toLowerCase())) {// first word in list is not the same
                // list is full, drop the last one
                if (preSuggests.size() == 20) {
                    preSuggests.remove(preSuggests.size() - 1);
                }
                LocalDictSuggest temp = new LocalDictSuggest(word, "");
                preSuggests.add(0, temp);
            } else {
                // When the first entry matches only if case is ignored, a later entry that matches
                // exactly is swapped to the front. The loop keeps going, so with several exact
                // matches the last one found ends up at index 0.
                if (preSuggests.size() > 1) {
                    for (int i = 1; i < preSuggests.size(); i++) {
                        if (preSuggests.get(i).word.equals(word)) {
                            LocalDictSuggest tmp = preSuggests.get(i);
                            preSuggests.set(i, preSuggests.get(0));
                            preSuggests.set(0, tmp);
                        }
                    }
                }
            }
            // The list holds at least one entry here, so toArray returns an array whose length
            // equals the list size.
            result = preSuggests.toArray(new LocalDictSuggest[1]);
        }
        return result;
    }

    /**
     * XORs each of the first len bytes with (3i²+7i+6) mod 63219, keeping only the low 8 bits; for
     * example, byte 0 gets 6, byte 1 gets 16 and byte 2 gets 32. XOR with the same sequence undoes
     * itself. The arithmetic is int, so above index 26,754 the product wraps, and any rewrite must
     * wrap the same way to read existing files.
     */
    public static void decode(byte[] data, int len) {
        int i = 0;
        for (i = 0; i < len; i++) {
            data[i] ^= (3 * i * i + 7 * i + 6) % 63219;
        }
    }

    /**
     * Decompresses a complete gzip stream into memory in 1024-byte reads. Any failure, including a
     * malformed header, is printed and yields null rather than partial data.
     */
    public static byte[] unGZip(byte[] data) {
        byte[] result = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, num);
            }
            result = baos.toByteArray();
            baos.flush();
            baos.close();
            gzip.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inflates a zlib stream with the shared Inflater and returns all of its output. On an
     * exception it returns an empty array and drops anything already inflated.
     */
    public static byte[] inflate(byte[] data) {
        byte[] output = new byte[0];

        inflater.reset();

        inflater.setInput(data);

        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            // A zlib stream that ends early keeps finished() false while inflate keeps returning
            // 0, so the loop also stops when no more input or a dictionary is needed.
            while (!inflater.finished()) {

                int got = inflater.inflate(buf);
                if (got == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }

                o.write(buf, 0, got);

            }
            output = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    /**
     * 打开字典文件并加载基本信息
     */
    public DictParser(String filename, String DictName) {
        fileName = filename;
        mBasicinfo = new DictFileReader.BasicInfo();
        this.DictName = DictName;
        // The stream is sequential, so the header must be read before the level-1 index. The file
        // is closed once both are in memory, and later reads reopen it.
        openFile();
        readBasicInfo();
        readIndex1();
        closeFile();

    }

    public DictParser(String filename, String DictName, Context context, boolean updateDict) {
        // Assigned before openFile runs, because openFile uses the cached asset copy only when
        // mContext is non-null.
        mContext = context;
        fileName = filename;
        mBasicinfo = new DictFileReader.BasicInfo();
        this.DictName = DictName;
        // Must also be set before openFile, which checks it to decide whether to copy the asset
        // again.
        this.updateDict = updateDict;
        openFile();
        readBasicInfo();
        readIndex1();
        closeFile();

    }

    public String getDictName() {
        // Returns the header title, which updateDictName may have replaced for three IDs. The
        // DictName constructor argument is not used here.
        return mBasicinfo.title;
    }

    public int getDictNum() {
        // The unsigned header count is cast to int, so a value above Integer.MAX_VALUE wraps to a
        // negative number.
        return (int) mBasicinfo.num;
    }

    public int getDictType() {
        return (int) mBasicinfo.type;
    }

    public int getDictID() {
        return (int) mBasicinfo.id;
    }

    /**
     * Maps the six built-in dictionary IDs to fixed values from -100 (EE) to -95 (HANYING), which
     * places them below any non-negative ID. Every other dictionary uses its own ID; for example,
     * ID 13 gives 13.
     */
    public int getDictPriority() {
        int ret;
        switch (getDictID()) {
            case OfflineDictManager.OFFLINE_DICT_ID_EE:
                ret = -100;
                break;
            case OfflineDictManager.OFFLINE_DICT_ID_HANYING:
                ret = -95;
                break;
            case OfflineDictManager.OFFLINE_DICT_ID_HH:
                ret = -96;
                break;
            case OfflineDictManager.OFFLINE_DICT_ID_SYNO:
                ret = -97;
                break;
            case OfflineDictManager.OFFLINE_DICT_ID_PHRASE:
                ret = -98;
                break;
            case OfflineDictManager.OFFLINE_DICT_ID_21DICT:
                ret = -99;
                break;
            default:
                ret = getDictID();
                break;
        }
        return ret;
    }

    /**
     * Masks the header type field. For example, type 0x1102 gives format code 2 (mask 31),
     * language 1 (mask 0x700, shifted right by 8) and a set encryption bit (0x1000).
     */
    private int getValue(int mask) {
        return (int) (mBasicinfo.type & mask);
    }

    /**
     * 是否为纯文本格式词库
     */
    public boolean isPureText() {
        // The low five bits hold a single format code, so at most one of isPureText, isHTMLDict,
        // isPronounce and isJSONString is true.
        int value = getValue(31);
        return value == 1;
    }

    public boolean isJSONString() {
        int value = getValue(31);
        return value == 4;
    }

    /**
     * 是否为发音格式词库
     */
    public boolean isPronounce() {
        int value = getValue(31);
        return value == 3;
    }

    /**
     * 是否为网页版本词库
     */
    public boolean isHTMLDict() {
        int value = getValue(31);
        return value == 2;
    }

    /**
     * 是否折叠
     */
    public boolean isFold() {
        // True when bit 0x40 is clear.
        int value = getValue(0x40);
        return value == 0;
    }

    /**
     * 是否是追加到基本翻译中
     */
    public boolean isAppendToBasicTrans() {
        int value = getValue(0x80);
        return value != 0;
    }

    /**
     * 获取语言类型
     */
    public int getLanguageID() {

        // Bits 8 to 10 give a language code from 0 to 7.
        return getValue(0x700) >> 8;
    }

    /**
     * 判断是否为加载更多模式
     */
    public boolean isLoadMoreMode() {
        int value = getValue(0x20);
        return value != 0;
    }

    public boolean isEncrypted() {
        int value = getValue(0x1000);
        return value != 0;
    }

    private boolean isCaseSensitive() {
        // Only the deluxe E2C dictionary passes true as the case-sensitivity flag to the level-2
        // lookup.
        return getDictID() == OfflineDictManager.OFFLINE_DICT_ID_DELUXE_E2C;
    }

    private boolean isDeluxeDict() {
        return getDictID() == OfflineDictManager.OFFLINE_DICT_ID_DELUXE_C2E
                || getDictID() == OfflineDictManager.OFFLINE_DICT_ID_DELUXE_E2C;
    }

    private boolean isPatchDict() {
        return getDictID() == OfflineDictManager.OFFLINE_DICT_ID_PATCH_E2C
                || getDictID() == OfflineDictManager.OFFLINE_DICT_ID_PATCH_C2E;
    }

    private String getEncodingMode() {
        int languageID = getLanguageID();
        // Codes other than 1 and 3 (that is, 0, 2 and 4 to 7) decode index words as US-ASCII.
        if (languageID != 1 && languageID != 3) {
            return "US-ASCII";
        }
        return "utf-8";
    }

    /**
     * 是否适合查询单词
     */
    public boolean isSuitable(String word) {
        int languageID = getLanguageID();

        // Only the first non-blank character decides. An empty or all-whitespace word makes charAt
        // throw StringIndexOutOfBoundsException. Language codes 4 to 7 fail both branches, so such
        // dictionaries are never suitable.
        if (word.trim().charAt(0) < 256) { // 英文
            if (languageID == 0 || languageID == 2) {
                return true;
            }
        } else { // 中文
            if (languageID == 1 || languageID == 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * 卸载词典并且完成相关资源的释放
     */
    public void destory() {
        // Closes only the random-access handle and swallows errors. Lookups still work afterwards,
        // because each block read reopens the file.
        try {
            if (raFile != null) {
                raFile.close();
                raFile = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 返回词典的索引词数目
     *
     * @return 索引词数目
     */
    public int getDictSize() {
        return (int) mBasicinfo.num;
    }

    /**
     * 打开相应文件
     */
    private void openFile() {
        try {
            File file = null;
            // Without a Context the name is a file path. With one, it names an asset that is
            // copied into the cache directory.
            if (mContext == null) {
                file = new File(fileName);
            } else {
                // The cache name is the text between the first '/' and the first '.', plus "aaaa"
                // and ".dat". For example, "dicts/ec.dict" has '/' at 5 and '.' at 8, so it
                // becomes "ecaaaa.dat".
                int start = fileName.indexOf("/") + 1;
                String name = fileName.substring(start, fileName.indexOf(".")) + "aaaa";
                file = new File(mContext.getCacheDir() + "/" + name + ".dat");
                if (!file.exists() || updateDict) {
                    InputStream inputStream = mContext.getAssets().open(fileName);
                    file = createTmp(inputStream);
                    inputStream.close();
                }
            }
            in = new DataInputStream(new FileInputStream(file));
            raFile = new RandomAccessFile(file, "r");

        } catch (Exception e) {
            // A failure is only printed. In that case in and raFile keep their previous values,
            // which are null after closeFile.
            e.printStackTrace();
        }
    }

    /**
     * Writes the asset stream to the same cache path openFile computes, replacing any existing
     * copy, and closes the input stream. Returns null if copying fails.
     */
    private File createTmp(InputStream inStream) {

        try {
            int start = fileName.indexOf("/") + 1;
            String name = fileName.substring(start, fileName.indexOf(".")) + "aaaa";
            File tempFile = new File(mContext.getCacheDir() + "/" + name + ".dat");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            byte[] buffer = new byte[1024];
            int len;
            FileOutputStream writeFile = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            while ((len = inStream.read(buf)) > 0) {
                writeFile.write(buf, 0, len);

            }
            writeFile.flush();
            inStream.close();

            writeFile.close();

            return tempFile;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关闭文件
     */
    private void closeFile() {

        // Both handles are closed and set to null independently, and close errors are ignored.
        if (in instanceof DataInputStream) {
            try {
                ((DataInputStream) in).close();
            } catch (IOException e) {
            }
            in = null;
        }
        if (raFile == null) {
            return;
        }
        try {

            raFile.close();
            raFile = null;
        } catch (IOException e) {
        }

    }

    // 更新词典名字
    private void updateDictName() {
        if (mBasicinfo == null) {
            return;
        }

        // Only these three IDs get a fixed title; all other dictionaries keep the title read from
        // the file.
        if (mBasicinfo.id == OfflineDictManager.OFFLINE_DICT_ID_HH) {
            mBasicinfo.title = "现代汉语大词典";
        } else if (mBasicinfo.id == OfflineDictManager.OFFLINE_DICT_ID_DELUXE_E2C) {
            mBasicinfo.title = "豪华版英汉词库";
        } else if (mBasicinfo.id == OfflineDictManager.OFFLINE_DICT_ID_DELUXE_C2E) {
            mBasicinfo.title = "豪华版汉英词库";
        }
    }

    /**
     * 读取基本信息
     */
    private void readBasicInfo() {
        byte[] buffer = new byte[256];

        try {
            // The fields must be read in exactly this file order, because each read continues
            // where the previous one stopped.
            mBasicinfo.type = DictFileReader.getUnsignedLong(in); // type flags
            mBasicinfo.id = DictFileReader.getUnsignedLong(in); // dict id
            mBasicinfo.title = DictFileReader.readString(in, buffer); // title
            mBasicinfo.content = DictFileReader.getUnsignedLong(in); // length of index content
            mBasicinfo.num = DictFileReader.getUnsignedLong(in); // number of index
            mBasicinfo.size = (int) DictFileReader.getUnsignedInt(in); // number of index block
            mBasicinfo.more = DictFileReader.readLongString(in); // more dict file

            updateDictName();
            // The header is printed to standard output every time a dictionary is loaded.
            String output = "mBasicinfo.type = " + mBasicinfo.type + "\n"
                    + "mBasicinfo.id = " + mBasicinfo.id + "\n"
                    + "mBasicinfo.title = " + mBasicinfo.title + "\n"
                    + "mBasicinfo.content = " + mBasicinfo.content + "\n"
                    + "mBasicinfo.num = " + mBasicinfo.num + "\n"
                    + "mBasicinfo.size = " + mBasicinfo.size + "\n"
                    + "mBasicinfo.more = " + mBasicinfo.more;
            System.out.println(output);
        } catch (Exception e) {
            // When a header read fails, the handle is closed and the file at fileName is deleted.
            // With a Context, that path is the asset name rather than the cached copy.
            try {
                raFile.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            raFile = null;
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
        }
    }

    /**
     * 读取1级索引
     */
    private void readIndex1() {
        // Continues the sequential read right after the header. Each entry is a
        // separator-terminated word followed by five unsigned ints describing one block. The
        // binary search needs these words in case-insensitive order. If reading fails partway,
        // idx1 keeps its full length, with null entries after the failure.
        int size = 0;
        try {
            int num = (int) DictFileReader.getUnsignedInt(in);
            idx1 = new DictFileReader.Index1[num];
            // 判断编码
            String encodingMode = getEncodingMode();
            for (int i = 0; i < num; i++) {
                idx1[i] = new DictFileReader.Index1();
                byte[] ba = DictFileReader.readByteArrayBySeperator(in);
                idx1[i].word = new String(ba, encodingMode);
                idx1[i].idxOffset = (int) DictFileReader.getUnsignedInt(in);
                idx1[i].idxNum = (int) DictFileReader.getUnsignedInt(in);
                idx1[i].idxLength = (int) DictFileReader.getUnsignedInt(in);
                idx1[i].dataOffset = (int) DictFileReader.getUnsignedInt(in);
                idx1[i].dataLength = (int) DictFileReader.getUnsignedInt(in);
                size += ba.length + 20;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询释义 注: 根据string 得到 索引层1的key值
     */
    public String queryDefinition(String word) {
        int index1;

        // The search returns the block whose first word is the greatest one not above word,
        // ignoring case, so word can only be in that block. -1 means word sorts before every
        // block.
        index1 = doBinarySearchIgnoreCaseImproved(word);
        if (index1 == -1) {
            return null;
        }

        String def = getDefinitionFromIndex2(word, index1);
        return def;
    }

    /**
     * 从层2索引获取词的在数据区的索引
     *
     * @param word
     * @param index1
     * @return
     */
    private String getDefinitionFromIndex2(String word, int index1) {
        int dataOffset = -1;
        String definition = null;
        String index2CacheKey = null;
        loadIndex2(index1);
        // Cache keys combine the dictionary ID and the block number; for example, ID 13 and block
        // 5 give "13:5". This keeps blocks of dictionaries with different IDs apart.
        index2CacheKey = getDictID() + ":" + index1;
        dataOffset = DictL2IndexCache.getInstance().getDataOffset(index2CacheKey, word,
                isCaseSensitive());
        if (dataOffset == DictL2IndexCache.WORD_NOT_FOUND) {
            return null;
        }
        // dataOffset is a position inside the inflated data block, not in the file.
        definition = loadData(index1, dataOffset);
        return definition;
    }

    /**
     * 从层2索引获取词片段
     *
     * @param word
     * @param index1
     * @param maxNumber
     * @param isExactMatch
     * @return
     */
    private ArrayList<LocalDictSuggest> getSuggestsFromIndex2(String word, int index1, int maxNumber,
                                                              boolean isExactMatch) {
        // Returns null when the start position is not found, the block is not cached, the start
        // lies past the end, or the first candidate does not match. Otherwise it returns up to
        // maxNumber consecutive matching entries.
        int beginIndex = -1;
        String index2CacheKey = null;
        loadIndex2(index1);
        index2CacheKey = getDictID() + ":" + index1;
        beginIndex = DictL2IndexCache.getInstance().getBeginIndex(index2CacheKey, word);
        if (beginIndex == DictL2IndexCache.WORD_NOT_FOUND) {
            return null;
        }
        if (!DictL2IndexCache.getInstance().isInCache(index2CacheKey)) {
            return null;
        }
        DictFileReader.Index2[] idx2 = DictL2IndexCache.getInstance().getIndex(index2CacheKey);
        if (beginIndex >= idx2.length) {
            return null;
        }
        ArrayList<LocalDictSuggest> result = new ArrayList<LocalDictSuggest>();
        // Candidates are lowercased before comparing, so word must be lowercase, which is how
        // querySuggests passes it.
        if (isMatch(idx2[beginIndex].word.toLowerCase(), word, isExactMatch)) {
            for (int i = beginIndex; i < idx2.length && result.size() < maxNumber; i++) {
                if (SPECIAL_FINGERPRINTS.contains(idx2[i].word)) {
                    continue;
                }
                // The first non-match ends the run and clears isNeedContinue, which tells
                // querySuggests not to search the next block.
                if (!isMatch(idx2[i].word.toLowerCase(), word, isExactMatch)) {
                    isNeedContinue = false;
                    return result;
                }
                LocalDictSuggest sg = new LocalDictSuggest();
                sg.word = idx2[i].word;

                int dataOffset = idx2[i].offset;
                // Each suggestion reads and inflates the whole data block again through loadData.
                String definition = loadData(index1, dataOffset);
                YDLocalDictEntity entity = null;
                try {
                    // The definition is the first translation when the JSON yields any, and the
                    // raw record otherwise. A record whose parse throws is silently left out of
                    // the results.
                    entity = YDLocalDictEntity.parseFromJSON(definition, word, "");
                    if (entity.translations.size() > 0) {
                        sg.definition = entity.translations.get(0);
                    } else {
                        sg.definition = definition;
                    }
                    result.add(sg);
                } catch (Exception e) {
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Exact mode needs equality and the other mode needs a prefix; for example, "app" matches
     * "apple" only in prefix mode.
     */
    private boolean isMatch(String candidate, String word, boolean isExactMatch) {
        if (isExactMatch) {
            return candidate.equals(word);
        }
        return candidate.startsWith(word);
    }

    /**
     * 根据传入的词获取搜索结果词典，此处区分两种情况，第一种情况是获取需要扩展、加载更多的，第二种情况是直接返回匹配的前面几个单词
     *
     * @param word,搜索输入的字符串
     */
    public LocalDictSuggest[] querySuggests(String word, boolean isExactMatch) {
        // oriWord keeps the caller's casing for the empty result and the front entry, while the
        // search itself uses the lowercased form.
        String oriWord = word;
        word = word.toLowerCase();
        int index1;
        index1 = doBinarySearchIgnoreCaseImproved(word);
        if (index1 == -1) {
            return LocalDictSuggest.emptyArray(oriWord);
        }
        // Returns at most 20 suggestions, the same cap that completeSuggestList keeps when it
        // inserts the typed word.
        int maxNumber = 20;
        isNeedContinue = true;
        ArrayList<LocalDictSuggest> preSuggests = getSuggestsFromIndex2(word, index1, maxNumber,
                isExactMatch);
        if (preSuggests == null) {
            return LocalDictSuggest.emptyArray(oriWord);
        }
        // When the first block ran out without a non-match and fewer than 20 were found, the
        // following block supplies the rest. For example, 15 from block 4 leaves room for 5 from
        // block 5. Only one extra block is tried, and only if one exists.
        if (isNeedContinue && preSuggests.size() < maxNumber && index1 < idx1.length - 1) {
            ArrayList<LocalDictSuggest> moreWords = getSuggestsFromIndex2(word, index1 + 1,
                    maxNumber - preSuggests.size(), isExactMatch);
            if (moreWords != null) {
                preSuggests.addAll(moreWords);
            }
        }
        LocalDictSuggest[] result = completeSuggestList(preSuggests, oriWord);
        return result;

    }

    /**
     * 加载数据
     */
    private String loadData(int pos1, int pos2) {
        // Reads the whole compressed data block of level-1 entry pos1, XOR-decodes it when the
        // encryption bit is set, inflates it and extracts the record at pos2. Returns an empty
        // string on an I/O error.
        openFile();

        int dataBlockOffset = idx1[pos1].dataOffset;
        int dataBlockLength = idx1[pos1].dataLength;
        int dataOffset = pos2;

        String ret = "";
        byte[] buffer = new byte[dataBlockLength];
        byte[] unZipedBuffer = null;

        try {
            raFile.seek(dataBlockOffset);
            raFile.read(buffer, 0, dataBlockLength);
            if (isEncrypted()) {
                decode(buffer, dataBlockLength);
            }
            unZipedBuffer = inflate(buffer);
            ret = getTranslation(unZipedBuffer, dataOffset);
            unZipedBuffer = null;
            buffer = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeFile();
        return ret;
    }

    /**
     * 加载发音数据
     */
    private byte[] loadDataBytes(int pos1, int pos2) {
        // Performs the same block read as loadData but returns the record's raw bytes through
        // getVoice.
        openFile();

        int dataBlockOffset = idx1[pos1].dataOffset;
        int dataBlockLength = idx1[pos1].dataLength;
        int dataOffset = pos2;

        byte[] buffer = new byte[dataBlockLength];
        byte[] unZipedBuffer = null;

        try {
            raFile.seek(dataBlockOffset);
            raFile.read(buffer, 0, dataBlockLength);
            if (isEncrypted()) {
                decode(buffer, dataBlockLength);
            }
            unZipedBuffer = inflate(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }
        closeFile();
        return getVoice(unZipedBuffer, dataOffset);
    }

    /**
     * Maps the top two bits of a record's first byte to the width of its length field: 0x00 gives
     * 1 byte, 0x40 gives 2, 0x80 gives 3 and 0xC0 gives 4. Callers pass flags & 0xC0, so one of
     * the four cases always applies.
     */
    private int calculateLength(int len) {
        switch (len) {
            case 0:
                len = 1;
                break;
            case 0x40:
                len = 2;
                break;
            case 0x80:
                len = 3;
                break;
            case 0xC0:
                len = 4;
                break;
        }

        return len;
    }

    /**
     * 获取数据
     */
    private String getTranslation(byte[] data, int pos) {
        // A position past the end of the inflated block yields an empty string.
        if (pos >= data.length) {
            return "";
        }

        byte flags = data[pos];
        int len = calculateLength(flags & 0xC0);
        // The record length is read from the len bytes starting at pos, and the text follows right
        // after them. For example, a first byte of 0x85 masks to 0x80, which gives a 3-byte length
        // field and text from pos + 3.
        int datalength = (int) DictFileReader.readUnsignedNum(data, pos, len);
        String ret = "";
        try {
            // A StringIndexOutOfBoundsException from readString is swallowed, leaving the empty
            // string as the result.
            ret = DictFileReader.readString(data, pos + len, datalength);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
        }
        return ret;
    }

    /**
     * Copies the datalength bytes that follow the length field. A position past the end yields
     * null, and a length that runs past the buffer throws ArrayIndexOutOfBoundsException from the
     * copy loop.
     */
    private byte[] getVoice(byte[] data, int pos) {
        if (pos >= data.length) {
            return null;
        }

        byte flags = data[pos];
        int len = calculateLength(flags & 0xC0);
        int datalength = (int) DictFileReader.readUnsignedNum(data, pos, len);
        byte[] ret = new byte[datalength];

        for (int i = 0; i < datalength; i++) {
            ret[i] = data[pos + len + i];
        }

        return ret;
    }

    /**
     * Decodes level-2 block pos only once and stores it in the shared cache; later calls for the
     * same key return at once.
     */
    private void loadIndex2(int pos) {
        String index2CacheKey = getDictID() + ":" + pos;
        if (DictL2IndexCache.getInstance().isInCache(index2CacheKey)) {
            return;
        }
        openFile();
        DictFileReader.Index2[] idx2 = new DictFileReader.Index2[idx1[pos].idxNum];

        // 读取二级索引块
        int offset = idx1[pos].idxOffset;
        int len = idx1[pos].idxLength;
        int num = idx1[pos].idxNum;

        byte[] buffer = new byte[len];
        byte[] unZipedBuf = null;
        try {
            raFile.seek(offset);
            raFile.read(buffer, 0, len);
            if (isEncrypted()) {
                decode(buffer, len);
            }
            unZipedBuf = inflate(buffer);
            int index = 0;
            String encodingMode = getEncodingMode();
            for (int i = 0; i < num; i++) {
                idx2[i] = new DictFileReader.Index2();
                // Each entry is a separator-terminated word followed by a 4-byte offset into the
                // block's inflated data. The +1 skips the separator byte.
                byte[] ba = DictFileReader.readByteArrayBySeperator(unZipedBuf, index);
                idx2[i].word = new String(ba, encodingMode);
                index += ba.length + 1;
                idx2[i].offset = (int) DictFileReader.readUnsignedInt(unZipedBuf, index);
                index += 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The array is cached even if decoding threw, so any entries after the failure stay null.
        DictL2IndexCache.getInstance().addToCache(index2CacheKey, idx2);
        closeFile();
    }

    /**
     * Writes every level-1 word, followed by each word in that block's level-2 list, lowercased
     * and CRLF-terminated, to both the writer and standard output. This loads every block into the
     * cache. The builder is cleared after each line, so the returned string is always empty.
     */
    public String doGetAllWord(BufferedWriter bufferedWriter) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < idx1.length; i++) {
            sb.append(idx1[i].word.toLowerCase());
            sb.append("\r\n");
            System.out.print(sb.toString());
            bufferedWriter.write(sb.toString());
            sb.delete(0, sb.length());

            loadIndex2(i);
            String index2CacheKey = getDictID() + ":" + i;
            DictFileReader.Index2[] index2 = DictL2IndexCache.getInstance().getIndex(index2CacheKey);
            for (int j = 0; j < index2.length; j++) {
                sb.append(index2[j].word.toLowerCase());
                sb.append("\r\n");
                System.out.print(sb.toString());
                bufferedWriter.write(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        return sb.toString();
    }

    /**
     * Returns the exact match, or else the last entry that sorts before o, ignoring case. For
     * example, with words a, f, m and o = "g", left ends at 2 and index 1 ("f") is returned. A
     * null word, an empty index, or an o that sorts before the first word gives -1.
     */
    private int doBinarySearchIgnoreCaseImproved(String o) {
        if (o == null) {
            return -1;
        }
        int left = 0;
        int right = idx1.length - 1;
        while (left <= right) {
            int mid = left + ((right - left) >> 1);
            int compare = idx1[mid].word.compareToIgnoreCase(o);
            if (compare == 0) {
                return mid;
            } else if (compare < 0) {
                left = mid + 1;
            } else if (compare > 0) {
                right = mid - 1;
            }
        }
        if (--left < 0) {
            return -1;
        } else {
            if (left < idx1.length) {
                return left;
            } else {
                return -1;
            }
        }
    }
}
