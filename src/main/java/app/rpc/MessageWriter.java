/*
 * Contract for writing a message to an output stream and returning an int.
 */
package app.rpc;

import java.io.OutputStream;

public interface MessageWriter {
    int writeTo(OutputStream outputStream);
}
