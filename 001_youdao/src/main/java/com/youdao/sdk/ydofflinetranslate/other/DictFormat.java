/*
 * Static helpers that read the binary dictionary format, plus three plain records its reader
 * fills: the file header, one index entry per block, and one word-to-offset pair. The DataInput
 * methods read the header and index in order from a stream. The byte-array methods parse blocks
 * that have already been read, decoded and inflated in memory. Integers in the stream are
 * little-endian, word offsets inside blocks are big-endian, and strings built here always use the
 * fixed UTF-8 encoding.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DictFormat {

    /**
     * Used only by readString and decodeString; the reader decodes index and word keys with its
     * own per-dictionary encoding instead.
     */
    private static String encoding = "utf-8"; // 默认解码方式

    public static class BasicInfo {
        public long flags; // 标志位
        public long id; // 词典ID
        public long content;
        public long num;
        public int size; // 大小
        String title; // 词典名
        String more;
    }

    /**
     * The offsets are absolute file positions that the reader passes to seek; each size is the
     * byte length of a block as stored, before decoding and inflating.
     */
    public static class IndexItem {
        public String key; // 索引
        public int wordsOffset; // 词条压缩块在文件中的偏移量
        public int wordCount; // 词条个数
        public int wordsSize; // 词条压缩块的大小
        public int contentOffset; // 释义数据块在文件中的偏移量
        public int contentSize; // 释义数据块的大小
    }

    /**
     * offset points into the inflated meanings block of the index entry this word list came from.
     */
    public static class WordOffset {
        public String key; // 词条key
        public int offset; // 词条内容offset
    }

    public DictFormat() {
    }

    // 读到0x09为止，返回之前的字节
    public static byte[] readTerminatedBytes(DataInput in) throws IOException {
        // The tab is consumed but not returned; if the stream ends first, readByte throws
        // EOFException.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte b = in.readByte();
        while (b != 9) {// != '\t'
            buffer.write(b);
            b = in.readByte();
        }
        return buffer.toByteArray();
    }

    /**
     * Nothing is advanced for the caller, which must add the returned length plus one to step past
     * the tab; a missing tab runs off the array and throws.
     */
    public static byte[] readTerminatedBytes(byte[] data, int offset) {
        int skipped = 0;
        byte b = data[offset++];
        while (b != 9) {// != '\t'
            ++skipped;
            b = data[offset++];
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The loop leaves offset one past the tab, so this backs up to the start: for "ab\t" at 0,
        // offset ends at 3 and the copy starts at 3 - 1 - 2 = 0 with length 2.
        buffer.write(data, offset - 1 - skipped, skipped);
        return buffer.toByteArray();
    }

    public static String decodeString(byte[] bytes, int offset, int len)
            throws UnsupportedEncodingException {
        return new String(bytes, offset, len, encoding);
    }

    public static long readInt32BE(byte[] data, int offset) {
        int b1 = data[offset++];
        int b2 = data[offset++];
        int b3 = data[offset++];
        int b4 = data[offset++];
        // Bytes 00 00 01 02 give 258; the result is computed as an int and then widened to long,
        // so a first byte of 0x80 or more yields a negative value.
        return ((b1 & 0xff) << 24) | ((b2 & 0xff) << 16)
                | ((b3 & 0xff) << 8) | (b4 & 0xff);
    }

    // 读取一个长度为1～4字节的大端数字，首字节的高两位不属于数值
    public static long readPackedLong(byte[] bytes, int offset, int countBytes) {
        long value = 0;
        if (countBytes > 4)
            return -1;
        int shift = 24;
        // With 2 bytes, shift starts at 24 - 16 = 8, so 0x41 0x02 gives (0x41 & 63) << 8 | 0x02 =
        // 258; a count above 4 returns -1 before this.
        shift = shift - 8 * (4 - countBytes);// 换算shift
        int idx = 0;
        while (idx < countBytes) {
            int byte_value = bytes[offset++];
            if (idx == 0) {
                byte_value &= 63;
            }
            value |= (byte_value & 0xff) << shift;
            shift -= 8;
            idx++;
        }
        return value;
    }

    /**
     * The length is an unsigned byte, so buffer must hold at least that many bytes. readBasicInfo
     * passes 256.
     */
    public static String readPrefixedString(DataInput in, byte[] buffer)
            throws IOException {
        int length = in.readUnsignedByte();
        return readString(in, length, buffer);
    }

    public static String readString(DataInput in, int length, byte[] buffer)
            throws IOException {
        in.readFully(buffer, 0, length);
        return new String(buffer, 0, length, encoding);
    }

    public static String readLengthPrefixedString(DataInput in) throws IOException {
        String result = null;
        int length = 0;
        try {
            // The four-byte little-endian length sizes the buffer exactly; a length of 0 gives an
            // empty string.
            length = (int) readInt32LE(in);
            byte[] buffer = new byte[length];
            result = readString(in, length, buffer);
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    // 读取一个4字节整数，dict格式是小端高字节在高位
    public static long readInt32LE(DataInput in) throws IOException {
        byte[] bytes = new byte[4];
        in.readFully(bytes, 0, 4);
        int b1 = bytes[0];
        int b2 = bytes[1];
        int b3 = bytes[2];
        int b4 = bytes[3];
        // Bytes 02 01 00 00 give 258; as in readInt32BE, a last byte of 0x80 or more comes back
        // negative.
        return ((b4 & 0xff) << 24) | ((b3 & 0xff) << 16)
                | ((b2 & 0xff) << 8) | (b1 & 0xff);
    }

    public static long readInt64LE(DataInput in) throws IOException {
        byte[] bytes = new byte[8];
        in.readFully(bytes, 0, 8);
        int b8 = bytes[0];
        int b7 = bytes[1];
        int b6 = bytes[2];
        int b5 = bytes[3];
        int b4 = bytes[4];
        int b3 = bytes[5];
        int b2 = bytes[6];
        int b1 = bytes[7];
        // bytes[0] is the least significant byte; each byte is cast to long before shifting so the
        // upper 32 bits are kept.
        return ((long) (b1 & 0xff) << 56) | ((long) (b2 & 0xff) << 48)
                | ((long) (b3 & 0xff) << 40) | ((long) (b4 & 0xff) << 32)
                | ((long) (b5 & 0xff) << 24) | ((long) (b6 & 0xff) << 16)
                | ((long) (b7 & 0xff) << 8) | (long) (b8 & 0xff);
    }
}
