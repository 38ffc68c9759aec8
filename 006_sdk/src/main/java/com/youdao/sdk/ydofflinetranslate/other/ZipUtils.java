/*
 * Extracts a zip archive into a folder and tests text for Chinese characters. unzip walks the
 * entries in order, makes a folder for each folder entry and streams each file entry through
 * writeEntry, stopping with an IOException at the first entry whose resolved path leaves the
 * output folder.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void unzip(String archive, String outputDir) throws IOException {
        File f = new File(outputDir);
        if (!f.exists()) {
            // mkdir makes only the last folder level, so the parent of outputDir must already
            // exist.
            boolean result = f.mkdir();
            if (!result) {
                throw new IOException("cannot make unzip folder!");
            }
        }
        // The separator is appended so that the prefix test cannot match a sibling folder: with
        // root "/a/dict/", an entry resolving to "/a/dictx/f" is refused.
        String outputRoot = new File(outputDir).getCanonicalPath() + File.separator;
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(archive));
        for (ZipEntry zipEntry = inputStream.getNextEntry(); zipEntry != null; zipEntry = inputStream.getNextEntry()) {
            String name = zipEntry.getName();
            String path = outputDir + (outputDir.endsWith(File.separator) ? "" : File.separator) + name;
            // reject entries that would be written outside the output folder
            if (!new File(path).getCanonicalPath().startsWith(outputRoot)) {
                inputStream.close();
                throw new IOException("zip entry outside unzip folder!");
            }
            if (!zipEntry.isDirectory()) {
                writeEntry(inputStream, path);
            } else {
                f = new File(path);
                // A folder left by an earlier extraction is used as it is.
                if (!f.mkdir() && !f.isDirectory()) {
                    throw new IOException("cannot make unzip folder!");
                }
            }
            inputStream.closeEntry();
        }
        inputStream.close();
    }

    private static void writeEntry(ZipInputStream inputStream, String path) throws IOException {
        // No parent folders are made here, so the folder of a file entry must already exist or be
        // created by an earlier entry.
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(path));
        byte[] buf = new byte[4096];
        int readLen = 0;
        // read returns -1 at the end of the current entry, not of the archive, so only this
        // entry's bytes are copied.
        while ((readLen = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, readLen);
        }
        outputStream.close();
    }

    public static boolean containsChinese(String query) {

        // One CJK unified ideograph from U+4E00 to U+9FA5; find succeeds if any single character
        // is in range, so "hi世" gives true.
        String regex = "[\\u4e00-\\u9fa5]";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(query);
        return matcher.find();

    }

}
