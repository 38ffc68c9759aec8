/*
 * Extracts a zip archive into a folder and checks text for Chinese characters. unzip reads the
 * entries in order and resolves each one to a canonical path that must lie under the target
 * folder. It creates directory entries itself and hands file entries to writeEntry, which copies
 * only the bytes of the current entry.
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
    // 缓冲器大小
    private static final int BUFFER = 4096;

    /**
     * Only the last folder level is created (mkdir, not mkdirs), so the parent of target must
     * already exist; an existing folder is reused.
     */
    public static void unzip(String path, String target) throws IOException {
        File file = new File(target);

        boolean accessFlag;
        if (!file.exists()) {
            accessFlag = file.mkdir();
        } else {
            accessFlag = true;
        }

        if (!accessFlag) {
            throw new IOException("cannot make unzip folder!");
        }
        ZipInputStream is = new ZipInputStream(new FileInputStream(path));
        ZipEntry entry;
        // Comparing each entry against this path plus a separator means a target of /a/dict
        // accepts /a/dict/x but rejects /a/dictx/y and paths that climb out with "..".
        String canonicalTarget = new File(target).getCanonicalPath();

        for (entry = is.getNextEntry(); entry != null; entry = is.getNextEntry()) {
            String filePath = target + (target.endsWith(File.separator) ? "" : File.separator) + entry.getName();
            // reject entries that would be written outside the target folder
            if (!new File(filePath).getCanonicalPath().startsWith(canonicalTarget + File.separator)) {
                is.close();
                throw new IOException("illegal zip entry: " + entry.getName());
            }

            // For a directory entry, a failed mkdir is an error only when the folder still does
            // not exist afterwards, so a folder that is already there passes.
            if (!entry.isDirectory()) {
                writeEntry(is, filePath);
            } else if (!new File(filePath).mkdir() && !new File(filePath).isDirectory()) {
                throw new IOException("cannot make unzip folder!");
            }
            is.closeEntry();
        }
        is.close();
    }

    /**
     * Parent folders are not created here, so they must already exist, for example from an earlier
     * directory entry; an existing file is overwritten.
     */
    private static void writeEntry(ZipInputStream is, String filePath) throws IOException {
        int count;
        byte data[] = new byte[BUFFER];
        BufferedOutputStream dest = null;
        dest = new BufferedOutputStream(new FileOutputStream(filePath));
        while ((count = is.read(data)) != -1) {
            dest.write(data, 0, count);
        }
        dest.close();
    }
    /**
     * Returns true as soon as one character falls in U+4E00 to U+9FA5, the common CJK ideograph
     * block; the pattern is compiled again on every call.
     */
    public static boolean containsChinese(String text){
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.find();
    }
}
