/*
 * Stream helpers. copyStream pushes any failure out unchecked through sneakyThrow, readFully fills
 * a buffer until it is full or the stream ends, and closeQuietly closes while swallowing
 * IOException.
 */
package com.youdao.sdk.other;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    /**
     * Copies in 16 KB chunks until EOF and neither flushes nor closes either stream. A null stream
     * raises an IOException that escapes unchecked even though no throws clause is declared.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            if (is == null || os == null) {
                throw new IOException("Unable to copy from or to a null stream.");
            }
            byte[] buffer = new byte[16384];
            int bytes = -1;
            while ((bytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytes);
            }
        } catch (Throwable t) {
            throw IoUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Stops once the buffer is full or at EOF. On an early EOF it returns silently with the rest
     * of the buffer untouched. A zero-length buffer reads 0 bytes and stops at once.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int count = 0, offset = 0;
        final int length = buffer.length;
        while ((count = in.read(buffer, offset, length - offset)) != -1) {
            offset += count;
            if (offset >= length) {
                break;
            }
        }
    }

    /**
     * Null is a no-op; only IOException is swallowed, and runtime exceptions from close still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler demands no
        // declaration. The cast is erased, so the original checked throwable propagates unchanged;
        // the return type only lets callers write "throw".
        throw (T) thrown;
    }
}
