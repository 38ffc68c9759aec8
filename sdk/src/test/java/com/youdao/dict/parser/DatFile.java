/*
 * Builds a small dictionary file for the parser tests. The entries are sorted ignoring case. Each
 * word goes into a key index with a big-endian offset into a data stream of length-prefixed JSON
 * records, and both streams are zlib-compressed. A little-endian header goes in front of the two
 * blocks; it names the first key and gives the offsets and sizes of both compressed blocks. write
 * does all of this in one call, with littleEndian and zlib as its helpers.
 */
package com.youdao.dict.parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Deflater;

/**
 * Writes a one-block .dat dictionary in the format DictParser reads: a JSON dictionary with
 * UTF-8 keys, each entry {"word":[{"phone":..,"trs":[{"tr":[{"l":{"i":[translation]}}]}]}]}.
 */
public class DatFile {

    public static File write(File file, int dictId, Map<String, String[]> phoneAndTranslation) throws IOException {
        // The TreeMap sorts keys ignoring case, so the index order is fixed whatever order the
        // caller's map has; two keys equal but for case collapse into one entry, keeping the first
        // key with the later value.
        Map<String, String[]> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        entries.putAll(phoneAndTranslation);
        ByteArrayOutputStream index2 = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Map.Entry<String, String[]> entry : entries.entrySet()) {
            index2.write(entry.getKey().getBytes(StandardCharsets.UTF_8));
            index2.write(0x09);
            int offset = data.size();
            // The offset is where this entry's record starts in the uncompressed data stream,
            // written high byte first, unlike the header fields.
            index2.write(new byte[]{(byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset});
            byte[] json = ("{\"word\":[{\"phone\":\"" + entry.getValue()[0] + "\",\"trs\":[{\"tr\":[{\"l\":{\"i\":[\""
                    + entry.getValue()[1] + "\"]}}]}]}]}").getBytes(StandardCharsets.UTF_8);
            // A two-byte length prefix: 0x40 ORed with the length's high byte, then its low byte,
            // since write(int) keeps only the low eight bits; a 300-byte record gets 0x41 0x2C.
            data.write(0x40 | (json.length >> 8));
            data.write(json.length);
            data.write(json);
        }
        byte[] zippedIndex2 = zlib(index2.toByteArray());
        byte[] zippedData = zlib(data.toByteArray());
        // Throws NoSuchElementException on an empty map, so at least one entry is required.
        byte[] firstKey = entries.keySet().iterator().next().getBytes(StandardCharsets.UTF_8);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Eight bytes, low first: 04 01 then six zeros.
        littleEndian(out, 4 | (1 << 8), 8);
        littleEndian(out, dictId, 8);
        byte[] title = "test".getBytes(StandardCharsets.UTF_8);
        out.write(title.length);
        out.write(title);
        littleEndian(out, 0, 8);
        littleEndian(out, entries.size(), 8);
        littleEndian(out, 0, 4);
        littleEndian(out, 0, 4);
        littleEndian(out, 1, 4);
        out.write(firstKey);
        out.write(0x09);
        // The 20 covers the five four-byte fields written next, so idxOffset lands on the first
        // byte of the compressed index; for the test's three words the header so far is 49 bytes,
        // plus the six-byte first key and its tab, giving 56 + 20 = 76.
        int idxOffset = out.size() + 20;
        littleEndian(out, idxOffset, 4);
        littleEndian(out, entries.size(), 4);
        littleEndian(out, zippedIndex2.length, 4);
        // The compressed data block starts right after the compressed index.
        littleEndian(out, idxOffset + zippedIndex2.length, 4);
        littleEndian(out, zippedData.length, 4);
        out.write(zippedIndex2);
        out.write(zippedData);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(out.toByteArray());
        }
        return file;
    }

    /**
     * Writes the lowest byte first, shifting by 8 more bits each step; 76 written in four bytes
     * comes out 4C 00 00 00.
     */
    private static void littleEndian(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }

    private static byte[] zlib(byte[] input) {
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();
        // One deflate call fills a buffer of the input's size plus 64 bytes, and only the bytes it
        // reports are copied out; the default Deflater emits the zlib header and checksum.
        byte[] buffer = new byte[input.length + 64];
        int length = deflater.deflate(buffer);
        deflater.end();
        byte[] result = new byte[length];
        System.arraycopy(buffer, 0, result, 0, length);
        return result;
    }
}
