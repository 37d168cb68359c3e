/*
 * Describes one collection of books from the online library: display texts, cover, counts,
 * ordering index, version, language and the ids of its books. Public fields are set directly; the
 * constructor fills most of them and defaults the ids to an empty list, the names to empty strings
 * and active to true. countVisibleBooks resolves ids through OnlineLibrary, and byCompleted sorts
 * completed collections ahead of the rest.
 */
package app.model;

import app.firestore.OnlineLibrary;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A named collection of books from the online library.
 */
@SuppressWarnings("unused")
public class BookCollection {

    public String title;

    public String coverName;

    public int totalBooks;

    public int index;

    public boolean completed;

    public Date dateCreated;

    public int version;

    public String language;

    public String description;

    public ArrayList<String> bookIds;

    public String name;

    public String nameSl;

    public String nameEn;

    public Boolean active;

    public Drawable icon;

    public List items;

    public BookCollection(String title, String coverName, int totalBooks, int index, List items, Date dateCreated, int version, String language, String description, boolean completed) {
        this.bookIds = new ArrayList<>();
        this.name = "";
        this.nameSl = "";
        this.nameEn = "";
        this.active = Boolean.TRUE;
        this.title = title;
        this.coverName = coverName;
        this.totalBooks = totalBooks;
        this.index = index;
        this.items = items;
        this.dateCreated = dateCreated;
        this.version = version;
        this.language = language;
        this.description = description;
        this.completed = completed;
    }

    // Completed collections first.
    private static final int compareCompleted(BookCollection c1, BookCollection c2) {
        return Boolean.compare(c2.completed, c1.completed);
    }

    /**
     * Parses text in the pattern yyyy-MM-dd'T'HH:mm using the device's default locale; if parsing
     * fails, the error is logged and the epoch date (zero milliseconds) is returned.
     */
    public static Date parseDate(String input) {
        Date date = new Date(0L);
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());

        try {
            date = parser.parse(input);
        } catch (ParseException e) {
            Log.e("mydebug", "Error parsing the date created for collection. Expected format: yyyy-MM-dd'T'HH:mm , received: " + input);
        }

        return date;
    }

    public final int countVisibleBooks() {
        int res = 0;

        // Ids that OnlineLibrary cannot resolve, or whose item is not visible, add nothing; a
        // repeated id is counted each time it appears.
        for (String bookId : this.bookIds) {
            BookListItem b = OnlineLibrary.INSTANCE.getBookByDocId(bookId);
            if (b != null && b.visible) {
                res++;
            }
        }

        return res;
    }

    public static Comparator byCompleted = (Comparator<BookCollection>) BookCollection::compareCompleted;
}
