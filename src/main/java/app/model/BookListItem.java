/*
 * Represents one row of a book list, which may wrap a Book or stand for a banner, import, scan or
 * library entry as chosen by ItemKind. The three constructors fill display fields from explicit
 * values, from a Book, or with empty defaults for non-book rows, and each picks a border colour
 * index. Static comparators order items by date, priority, pinning, rank or time added, and
 * getPreview computes a book's preview once and caches it.
 */
package app.model;

import android.graphics.drawable.Drawable;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.ui.UiUtils;

/**
 * An entry of a book list: a book, a banner or an import action.
 */
@SuppressWarnings("unused")
public class BookListItem implements Comparable {

    /**
     * Orders by dateModified, newest first. If either item has no book, it
     * falls back to title order.
     */
    public static Comparator byDateModified = (Comparator<BookListItem>) (a, b) -> {
        if (a.book != null && b.book != null) {
            Timestamp dateModified = a.book.getDateModified();
            return b.book.getDateModified().compareTo(dateModified);
        }
        return a.title.compareTo(b.title);
    };

    /**
     * Orders by dateCreated, newest first.
     */
    public static Comparator byDateCreated = (Comparator<BookListItem>) (a, b) -> {
        if (a.book != null && b.book != null) {
            Timestamp dateCreated = a.book.getDateCreated();
            return b.book.getDateCreated().compareTo(dateCreated);
        }
        return a.title.compareTo(b.title);
    };

    /**
     * priority acts as the position: lower values come first.
     */
    public static Comparator byPosition = (Comparator<BookListItem>) (a, b) -> Integer.compare(a.priority, b.priority);

    /**
     * Pinned items come first; among items with the same pinned state, lower priority comes first.
     */
    public static Comparator byPinnedThenPosition = (Comparator<BookListItem>) (a, b) -> {
        if (a.pinned == b.pinned) return Integer.compare(a.priority, b.priority);
        return Boolean.compare(b.pinned, a.pinned);
    };

    /**
     * Equal priorities are broken by rank, highest first, which reverses compareTo's ascending
     * rank order.
     */
    public static Comparator byPositionThenRank = (Comparator<BookListItem>) (a, b) -> {
        if (a.priority == b.priority) return Integer.compare(b.rank, a.rank);
        return Integer.compare(a.priority, b.priority);
    };

    /**
     * Equal priorities are broken by addedAt, most recent first.
     */
    public static Comparator byPositionThenAddedAt = (Comparator<BookListItem>) (a, b) -> {
        if (a.priority == b.priority) return b.addedAt.compareTo(a.addedAt);
        return Integer.compare(a.priority, b.priority);
    };

    public Book book;

    public ItemKind type;

    public String title;

    public String author;

    public int wordCount;

    public int rank;

    public String language;

    public List items;

    /**
     * null means the preview has not been computed yet; getPreview fills it from the book.
     */
    String cachedPreview = null;

    public Drawable cover;

    public int colorIndex;

    public boolean locked;

    public boolean expanded;

    public int priority;

    public boolean pinned = false;

    public boolean hidden = false;

    public String subtitle = "";

    public String thumbnailUrl = "";

    public String footer = "";

    public String caption = "";

    public String badge = "";

    public String hint = "";

    public String label = "";

    public String note = "";

    /**
     * Read by BookCollection.countVisibleBooks to decide whether the item counts.
     */
    public Boolean visible = Boolean.TRUE;

    /**
     * Defaults to the moment the item is created; no constructor overrides it.
     */
    public Timestamp addedAt = Timestamp.now();

    public BookListItem(Book book, ItemKind type, String title, String author,
                        int wordCount, int rank, String language, List books,
                        String cachedPreview, int priority, boolean locked,
                        String subtitle, String thumbnailUrl) {
        this.book = book;
        this.type = type;
        this.author = author;
        this.title = title;
        this.wordCount = wordCount;
        this.rank = rank;
        this.language = language;
        this.items = books;
        this.cachedPreview = cachedPreview;
        this.priority = priority;
        this.locked = locked;
        this.expanded = false;
        this.subtitle = subtitle;
        this.thumbnailUrl = thumbnailUrl;
        // A wrapped book lends its own border colour index; otherwise a random index is drawn, and
        // a NullPointerException during that draw falls back to index 0.
        if (book != null) {
            this.colorIndex = book.getBorderColorIndex();
        } else {
            try {
                this.colorIndex = UiUtils.randomInt(0, BorderColors.instance.getBorderColors().length - 1);
            } catch (NullPointerException e) {
                this.colorIndex = 0;
            }
        }
    }

    public BookListItem(Book book, ItemKind type) {
        this.book = book;
        this.type = type;
        // The book must be non-null here, since its title, author, word count and language are
        // read directly; cachedPreview stays null, so the preview is computed on first use.
        this.title = book.getTitle();
        this.author = book.getAuthor();
        this.wordCount = book.getWordCount();
        this.rank = 0;
        this.language = book.getLanguage().getLanguage();
        this.items = new ArrayList();
        this.priority = 0;
        this.locked = false;
        this.expanded = false;
        this.thumbnailUrl = "";
        this.subtitle = "";
        // Unlike the full constructor, this picks a random colour index even though a book is
        // present.
        this.colorIndex = UiUtils.randomInt(0, BorderColors.instance.getBorderColors().length - 1);
    }

    public BookListItem(ItemKind type) {
        this.book = null;
        this.type = type;
        this.title = "";
        this.author = "";
        this.wordCount = 0;
        this.rank = 0;
        this.language = "";
        this.items = new ArrayList();
        // An empty cached preview means getPreview returns it without touching the absent book.
        this.cachedPreview = "";
        // Scan and file-import rows get priority 100, so position-based comparators place them
        // after priority-0 rows.
        if (type != ItemKind.OCR_SCAN && type != ItemKind.IMPORT_FILE) {
            this.priority = 0;
        } else {
            this.priority = 100;
        }
        this.locked = false;
        this.thumbnailUrl = "";
        this.subtitle = "";
        this.expanded = false;
        this.colorIndex = UiUtils.randomInt(0, BorderColors.instance.getBorderColors().length - 1);
    }

    @Override
    public int compareTo(Object other) {
        return this.compareRank((BookListItem)other);
    }

    public int compareRank(BookListItem other) {
        return Integer.compare(this.rank, other.rank);
    }

    public String getPreview() {
        // The first call builds the preview from the book; later calls return the stored string
        // even if the book's text has changed.
        if (this.cachedPreview == null) {
            this.cachedPreview = this.book.getPreview();
        }

        return this.cachedPreview;
    }

    public enum ItemKind {
        /**
         * The numeric codes follow declaration order, 0 to 4, and getCode exposes them.
         */
        BOOK(0),
        BUY_BANNER(1),
        IMPORT_FILE(2),
        OCR_SCAN(3),
        LIBRARY(4);

        private final int code;

        ItemKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
