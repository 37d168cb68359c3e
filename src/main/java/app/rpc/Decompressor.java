/*
 * Contract for a decoder that names its message encoding and wraps an input stream.
 */
package app.rpc;

import java.io.IOException;
import java.io.InputStream;

public interface Decompressor {
    String getMessageEncoding();

    InputStream decompress(InputStream inputStream) throws IOException;
}
