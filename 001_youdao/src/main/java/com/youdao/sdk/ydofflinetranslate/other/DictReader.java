/*
 * Opens a dictionary file and reads its header and sorted block index once, then answers lookups
 * by reading one block at a time from disk. A lookup picks the index entry whose key is the last
 * one not after the query. It loads that block's word list into the shared WordCache under
 * "id:index" and asks the cache for the word's offset. It then reads and inflates the block's
 * meanings and decodes the entry at that offset. Each block read reopens and closes the file, and
 * when a Context is given the file is a copy of an asset in the cache directory.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import android.content.Context;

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
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class DictReader {

    private String dictName = null;
    private String path = null;
    /**
     * Sequential stream, read only while the constructor reads the header and index.
     */
    private DataInput input = null;
    private DictFormat.BasicInfo info = null;
    private DictFormat.IndexItem[] items = null;
    /**
     * Static, so all readers share one Inflater; inflate resets it before each use.
     */
    private static Inflater inflater = new Inflater();
    RandomAccessFile dataFile = null;
    private static final List<String> names;

    static {
        names = Arrays.asList("amber", "birch", "cedar", "delta", "Echo",
                "小明", "丽丽", "牛逼", "唐七公子", "华胥引");
    }

    Context context;
    /**
     * When true, every openFile call copies the asset again, including the calls made for each
     * lookup.
     */
    boolean overwrite;

    public DictReader(String path, String dictName) {
        this.path = path;
        info = new DictFormat.BasicInfo();
        this.dictName = dictName;

        // readBasicInfo must come before readIndex: both read the same stream in order, and index
        // keys are decoded with the encoding taken from the header flags.
        openFile();

        readBasicInfo();
        readIndex();
        closeFile();
    }

    public DictReader(String filepath, String dictName, Context context,
                      boolean overwrite) {
        this.context = context;
        this.path = filepath;
        info = new DictFormat.BasicInfo();
        this.dictName = dictName;
        this.overwrite = overwrite;

        openFile();

        readBasicInfo();
        readIndex();
        closeFile();
    }

    /**
     * XORs byte i with the low eight bits of (3*i*i + 7*i + 6) % 63219, for example 6 for i = 0
     * and 16 for i = 1; applying it twice restores the input.
     */
    public static void decode(byte[] bytes, int length) {
        int i = 0;
        while (i < length) {
            bytes[i] ^= (((i * i * 3) + (7 * i) + 6) % 63219);
            i++;
        }
    }

    /**
     * Any failure is printed and leaves an empty array, so callers then find no words or an empty
     * meaning.
     */
    public static byte[] inflate(byte[] data) {
        byte[] output = new byte[0];

        inflater.reset();
        inflater.setInput(data);

        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int i = inflater.inflate(buf);
                // No output while the inflater wants more input or a preset dictionary means the
                // data cannot finish; throwing ends a loop that would otherwise never exit.
                if (i == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException();
                }
                o.write(buf, 0, i);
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

    public int getId() {
        return (int) info.id;
    }

    private int getFlag(int mask) {
        return (int) (info.flags & mask);
    }

    public int getLang() {
        // Mask 1792 keeps bits 8 to 10, giving a value from 0 to 7; flags 0x100 yields 1.
        return getFlag(1792) >> 8;
    }

    public boolean isEncrypted() {
        // When bit 12 is set, each block goes through decode before inflate.
        return getFlag(4096) != 0;
    }

    private boolean isExtended() {
        return getId() == 13;
    }

    private String getEncoding() {
        // This choice applies only to index and word keys; readEntry always decodes meanings as
        // UTF-8.
        int lang = getLang();
        if (lang == 1
                || lang == 3) {
            return "utf-8";
        } else {
            return "US-ASCII";
        }
    }

    private void openFile() {
        InputStream inputStream = null;
        try {
            File file = null;
            if (context == null) {
                file = new File(path);
            } else {
                // For path "dicts/ec.dat" the name between the first slash and the first dot is
                // "ec", so the copy is cacheDir/ecaaaa.dat; with no slash the name starts at index
                // 0.
                int i = path.indexOf("/") + 1;
                String dir = path.substring(i, path.indexOf("."));
                String fileName = dir + "aaaa";
                file = new File(context.getCacheDir() + "/" + fileName
                        + ".dat");
                if (!file.exists() || overwrite) {
                    inputStream = context.getAssets().open(path);
                    file = copyAssetToCache(inputStream);
                    inputStream.close();
                }
            }
            input = new DataInputStream(new FileInputStream(file));
            dataFile = new RandomAccessFile(file, "r");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same cache name as openFile, replaces any old copy, copies in 1024-byte chunks
     * and closes both streams; on failure it prints the error and returns null.
     */
    private File copyAssetToCache(InputStream inputStream) {
        try {
            int i = path.indexOf("/") + 1;
            String dir = path.substring(i, path.indexOf("."));
            String fileName = dir + "aaaa";
            File outputFile = new File(context.getCacheDir() + "/" + fileName
                    + ".dat");
            if (outputFile.exists()) {
                outputFile.delete();
            }
            byte[] buffer = new byte[1024];
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            byte[] data = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, length);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both handles are nulled after closing, and readMeaning treats a null dataFile after openFile
     * as a failure to open.
     */
    private void closeFile() {
        if (input instanceof DataInputStream) {
            try {
                ((DataInputStream) input).close();
            } catch (IOException e) {
            }
            input = null;
        }
        if (dataFile == null) {
            return;
        }
        try {
            dataFile.close();
            dataFile = null;
        } catch (IOException e) {
        }
    }

    /**
     * For ids 9, 13 and 14, a fixed title replaces the one read from the header.
     */
    private void fillTitle() {
        if (info == null) {
            return;
        }
        if (info.id == 9L) {
            info.title = "现代汉语大词典";
        } else if (info.id == 13L) {
            info.title = "豪华版英汉词库";
        } else if (info.id == 14L) {
            info.title = "豪华版汉英词库";
        }
    }

    /**
     * Header layout, all little-endian: 8-byte flags, 8-byte id, a title with a one-byte length,
     * 8-byte content, 8-byte num, 4-byte size, then more with a four-byte length. On any failure
     * the data handle is closed and the file named by path is deleted if it exists.
     */
    private void readBasicInfo() {
        byte[] buffer = new byte[256];
        try {
            info.flags = DictFormat.readInt64LE(input);
            info.id = DictFormat.readInt64LE(input);
            info.title = DictFormat.readPrefixedString(input, buffer);
            info.content = DictFormat.readInt64LE(input);
            info.num = DictFormat.readInt64LE(input);
            info.size = (int) DictFormat.readInt32LE(input);
            info.more = DictFormat.readLengthPrefixedString(input);
            fillTitle();
            String msg = "mBasicinfo.type = " + info.flags + "\n"
                    + "mBasicinfo.id = " + info.id + "\n"
                    + "mBasicinfo.title = " + info.title + "\n"
                    + "mBasicinfo.content = " + info.content + "\n"
                    + "mBasicinfo.num = " + info.num + "\n"
                    + "mBasicinfo.size = " + info.size + "\n"
                    + "mBasicinfo.more = " + info.more;
            System.out.println(msg);
        } catch (Exception e) {
            try {
                if (dataFile != null) {
                    dataFile.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            dataFile = null;
            File file = null;
            file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
        }
    }

    /**
     * After the header come a four-byte count and then, for each entry, a tab-terminated key and
     * five four-byte little-endian ints. An exception stops the loop and leaves the later slots
     * null.
     */
    private void readIndex() {
        int i = 0, total = 0;
        try {
            int count = (int) DictFormat.readInt32LE(input);
            items = new DictFormat.IndexItem[count];

            String enc = getEncoding();
            for (i = 0; i < count; i++) {
                items[i] = new DictFormat.IndexItem();

                byte[] buffer = DictFormat.readTerminatedBytes(input);
                items[i].key = new String(buffer, enc);
                items[i].wordsOffset = (int) DictFormat.readInt32LE(input);
                items[i].wordCount = (int) DictFormat.readInt32LE(input);
                items[i].wordsSize = (int) DictFormat.readInt32LE(input);
                items[i].contentOffset = (int) DictFormat.readInt32LE(input);
                items[i].contentSize = (int) DictFormat.readInt32LE(input);
                total += (buffer.length + 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 词条查询
     *
     * @param key 被查词条
     * @return 词条翻译
     */
    public String lookup(String key) {
        // Returns null when key is null, sorts before every index key, or is absent from its
        // block; readMeaning returns an empty string when the file cannot be reopened.
        int item_index = binarySearch(key);
        if (item_index == -1) {
            return null;
        }
        return lookupWithIndex(key, item_index);
    }

    private String lookupWithIndex(String key, int index) {
        loadWordsFor(index);

        // Dictionary id 13 and block 5 give the cache key "13:5", the same key loadWordsFor stores
        // under.
        String dictID = getId() + ":" + index;
        int pos = WordCache.getInstance().lookupOffset(dictID, key,
                isExtended());
        if (pos == -1) {
            return null;
        }
        return readMeaning(index, pos);
    }

    private String readMeaning(int item_index, int offset) {
        openFile();
        if (dataFile == null) {
            closeFile();
            return "";
        }

        // The meanings block is read whole, decoded if flagged and inflated, and the entry is
        // taken at offset inside the inflated bytes.
        int pos = items[item_index].contentOffset;
        int size = items[item_index].contentSize;
        byte[] content = new byte[size];
        String result = "";
        try {
            dataFile.seek(pos);
            dataFile.read(content, 0, size);

            if (isEncrypted()) {
                decode(content, size);
            }
            byte[] decompressed = inflate(content);
            result = readEntry(decompressed, offset);
            content = null;
            decompressed = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeFile();
        return result;
    }

    // 首字节高两位表示长度字段占用的字节数
    private int decodeFlag(int f) {
        // readEntry passes only the top two bits, so one of the four cases always matches, giving
        // widths of 1 to 4 bytes.
        switch (f) {
            case 0:
                f = 1;
                break;
            case 64:
                f = 2;
                break;
            case 128:
                f = 3;
                break;
            case 192:
                f = 4;
                break;
            default:
                break;
        }
        return f;
    }

    /**
     * An entry is a length of 1 to 4 bytes followed by that many UTF-8 bytes. Bytes 40 03 61 62 63
     * have top bits 64, so the length takes 2 bytes: (0x40 & 63) << 8 | 3 = 3, and the text is
     * "abc". An offset past the end, or a length that runs past the array, yields an empty string.
     */
    private String readEntry(byte[] entries, int offset) {
        if (offset >= entries.length) {
            return "";
        }
        int flag = entries[offset] & 192;
        int decoded = decodeFlag(flag);
        int size = (int) DictFormat.readPackedLong(entries, offset, decoded);
        String value = "";
        try {
            value = DictFormat
                    .decodeString(entries, offset + decoded, size);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
        }
        return value;
    }

    /**
     * For each word, the inflated word block holds a tab-terminated key in the dictionary's
     * encoding and a four-byte big-endian offset into the meanings block. The array is cached even
     * if parsing stopped early.
     */
    private void loadWordsFor(int index) {
        String key = getId() + ":" + index;
        if (WordCache.getInstance().contains(key)) {
            return;
        }

        openFile();

        DictFormat.WordOffset[] words = new DictFormat.WordOffset[items[index].wordCount];
        int pos = items[index].wordsOffset;
        int size = items[index].wordsSize;
        int count = items[index].wordCount;
        byte[] content = new byte[size];
        try {
            dataFile.seek(pos);
            dataFile.read(content, 0, size);
            if (isEncrypted()) {
                decode(content, size);
            }
            byte[] decoded = inflate(content);
            int offset = 0;
            String enc = getEncoding();
            for (int i = 0; i < count; i++) {
                words[i] = new DictFormat.WordOffset();

                byte[] buffer = DictFormat.readTerminatedBytes(decoded,
                        offset);
                words[i].key = new String(buffer, enc);

                // The plus one steps past the tab; for key "cat" the next word starts 3 + 1 + 4 =
                // 8 bytes later.
                offset += buffer.length + 1;

                words[i].offset = (int) DictFormat.readInt32BE(decoded,
                        offset);
                offset += 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WordCache.getInstance().put(key, words);
        closeFile();
    }

    /**
     * Case-insensitive search over the sorted index keys that returns the block whose key is the
     * last one not after the query. With keys a, m, t and query k, the loop ends with low = 1, so
     * block 0 is chosen.
     */
    private int binarySearch(String key) {
        if (key == null) {
            return -1;
        }
        int low = 0, high = items.length - 1;
        while (low <= high) {
            int mid = low + ((high - low) >> 1);

            final int cmp = items[mid].key.compareToIgnoreCase(key);
            if (cmp == 0) {
                return mid;
            } else if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            }
        }
        // low is now the insertion point, so one less is the last key before the query; a query
        // before the first key gives -1 and one after the last gives the last block.
        --low;
        if (low < 0) {
            return -1;
        }
        return low < items.length ? low : -1;
    }

}
