// Stand-in for epublib's Resource: one file of a book (a section's XHTML), held in memory.
package nl.siegmann.epublib.domain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Resource {
    private final String href;
    private byte[] data = new byte[0];
    private String title;

    public Resource(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
