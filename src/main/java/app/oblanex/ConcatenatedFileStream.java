/*
 * Reads a sequence of files as one continuous byte stream. The enumeration is walked lazily, with
 * one FileInputStream open at a time, and advance closes the current file before opening the next.
 * Reads that reach the end of a file move on to the next one, and -1 comes back only once the
 * enumeration is exhausted.
 */
package app.oblanex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class ConcatenatedFileStream extends InputStream {
    private final Enumeration fileEnumeration;
    private InputStream currentStream;

    public ConcatenatedFileStream(Enumeration fileEnumeration) throws IOException {
        this.fileEnumeration = fileEnumeration;
        // Opens the first file at once, so a missing first file fails inside the constructor.
        advance();
    }

    @Override
    public final void close() throws IOException {
        super.close();
        InputStream stream = this.currentStream;
        if (stream != null) {
            stream.close();
            this.currentStream = null;
        }
    }

    final void advance() throws IOException {
        InputStream stream = this.currentStream;
        if (stream != null) {
            stream.close();
        }
        Enumeration files = this.fileEnumeration;
        if (files.hasMoreElements()) {
            this.currentStream = new FileInputStream((File) files.nextElement());
        } else {
            // A null current stream is the end marker that both read methods test.
            this.currentStream = null;
        }
    }

    @Override
    public final int read() throws IOException {
        while (this.currentStream != null) {
            int i = currentStream.read();
            if (i != -1) {
                return i;
            }
            advance();
        }
        return -1;
    }

    @Override
    public final int read(byte[] buffer, int offset, int len) throws IOException {
        while (currentStream != null) {
            buffer.getClass();
            // These are the standard InputStream argument checks, but they run only while a file
            // is open; after the end, any arguments just give -1.
            if (offset < 0 || len < 0 || len > buffer.length - offset) {
                throw new IndexOutOfBoundsException();
            }
            if (len != 0) {
                while (currentStream != null) {
                    int length = currentStream.read(buffer, offset, len);
                    // Any result that is not positive, including -1, moves on to the next file, so
                    // a read with len above 0 returns either bytes or -1.
                    if (length > 0) {
                        return length;
                    }
                    advance();
                }
                return -1;
            }
            // With len 0 this returns 0 while a file is open, without touching the stream.
            return 0;
        }
        return -1;
    }
}
