package com.youdao.sdk.other;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies data from an {@link java.io.InputStream} into an
     * {@link java.io.OutputStream}.
     *
     * @param in  the source input stream to copy from
     * @param out the destination output stream to copy to
     * @throws IOException if either stream is {@code null} or if an I/O error occurs
     */
    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        if (in == null || out == null) {
            throw new IOException("Unable to copy from or to a null stream.");
        }
        final int BUFFER_SIZE = 16384;
        final byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // Does not close or flush either stream; the caller owns them.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Fully reads <code>in</code> and copies its bytes to <code>buffer</code>. If the number of bytes
     * remaining in <code>in</code> is greater than the size of <code>buffer</code> the buffer will be
     * completely filled with data from <code>in</code>.
     *
     * @param in     the input stream to fully read from.
     * @param buffer the byte array to store the data read from <code>in</code>.
     * @throws IOException If the first byte cannot be read for any reason
     *                     other than the end of the file, if the input stream has been closed, or
     *                     if some other I/O error occurs.
     */
    public static void readFully(final InputStream in, final byte[] buffer) throws IOException {
        int bytesReadAccum = 0;
        while (true) {
            final int offset = bytesReadAccum;
            final int len = buffer.length - bytesReadAccum;
            // A zero-length buffer reads 0 bytes and then stops, because 0 >= 0.
            final int bytesRead = in.read(buffer, offset, len);
            // Stopping at end of stream is silent, so the caller cannot tell whether the buffer
            // was only partly filled.
            if (bytesRead == -1) {
                break;
            }

            bytesReadAccum += bytesRead;
            if (bytesReadAccum >= buffer.length) {
                break;
            }
        }
    }

    public static void closeQuietly(final Closeable cl) {
        if (cl == null) {
            return;
        }
        try {
            cl.close();
        } catch (final IOException ignored) {
            // Suppressed
        }
    }
}
