// Stand-in for epublib's Date: a book date in its written form (yyyy-MM-dd).
package nl.siegmann.epublib.domain;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Date {
    private final String value;

    public Date(java.util.Date date) {
        this(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
    }

    public Date(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
