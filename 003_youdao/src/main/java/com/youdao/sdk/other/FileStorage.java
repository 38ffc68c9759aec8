/*
 * Reads and writes whole text files in the app's private file storage through a Context, using the
 * platform default charset in both directions. Both methods return quietly when the context is
 * null or the file name is empty: reading gives an empty string and writing does nothing. Any
 * IOException reaches the caller unchanged through rethrow.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

    public static String readFile(Context context, String fileName) throws IOException {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        try {
            FileInputStream fis = null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                fis = context.openFileInput(fileName);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read reports end of stream (-1); a zero-length
                // read would also end the loop.
                while ((len = fis.read(buffer)) > 0) {
                    bytes.write(buffer, 0, len);
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            // Decoding happens once at the end, so a multi-byte character split across two chunks
            // is still decoded as one character.
            return bytes.toString();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public static void writeFile(Context context, String fileName, String content) throws IOException {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any existing content of the file rather than appending to
                // it.
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fos.write((content).getBytes());
                fos.flush();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    // passes a checked exception on to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
