/*
 * Models one readable book: its text and an upper-case copy, descriptive metadata, timestamps, a
 * border colour index into the BorderColors palette, and reading state such as page progress, read
 * count and the finished flag. Three constructors build a book from scratch, from another Book, or
 * from an online library model, and each one starts session-specific parts such as shuffle key and
 * reading progress fresh. Setters that change reading state or text raise the dirty flag, while
 * plain metadata setters do not, so callers can tell when saving is needed. clone layers extra
 * reading state on top of the copy constructor, and the two static comparators order books newest
 * first.
 */
package app.model;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.firebase.Timestamp;

import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import types.BookType;

import app.ui.UiUtils;

import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryGeneratedBookModel;

/**
 * A book with its text, metadata and reading state.
 */
@SuppressWarnings("unused")
public class Book implements Cloneable {
    private String title;
    private String subtitle;
    private String author;
    private String publisher;
    private Timestamp dateAdded;
    private String credits;
    private String license;
    private Timestamp dateCreated;
    private Timestamp dateModified;
    /**
     * Public, and every constructor leaves it null; it is filled in from outside.
     */
    public Drawable coverDrawable;
    private BookType bookSource;
    private int borderColorIndex;
    private int shuffleKey;
    private float readingProgress;
    private int level;
    public String fileName = "";
    private String text;
    private String upperCaseText;
    private Locale language;
    private int pageCount;
    public int pageProgress;
    private int wordCount;
    /**
     * Set true by incrementReadCount, setText, setPageProgress, resetPageProgress,
     * setReadingProgress and setDateModified; apart from the constructors, only setDirty can clear
     * it.
     */
    private boolean dirty;
    private int readCount;
    private int position;
    /**
     * Every constructor sets it to -1; markUnfinished sets it to 0.
     */
    private int state;
    private boolean finished;
    public String coverSmallName;
    public String coverLargeName;
    public String sourceId;
    public String rating = "";
    public String libraryLink = "";

    public Book(String title, BookType bookSource, int borderColorIndex) {
        this.subtitle = "";
        this.state = -1;
        this.coverSmallName = "";
        this.coverLargeName = "";
        this.sourceId = "";
        this.title = title;
        this.author = "";
        this.publisher = "";
        this.credits = "";
        this.license = "";
        // The modified time starts at the epoch (zero seconds), so a new book sorts last under
        // byDateModified until that time is set.
        this.dateAdded = new Timestamp(0L, 0);
        this.dateCreated = Timestamp.now();
        this.dateModified = new Timestamp(new Date(0L));
        this.bookSource = bookSource;
        // Goes through the setter so an out-of-range index is replaced by the palette's next
        // index.
        this.setBorderColorIndex(borderColorIndex);
        // Each constructor draws a fresh random shuffle key, so even a copy gets a different one.
        this.shuffleKey = UiUtils.randomInt(0, 2147483646);
        this.readingProgress = 0.0F;
        this.language = new Locale("en");
        this.dirty = false;
        this.wordCount = 0;
        this.coverDrawable = null;
        this.pageCount = 0;
        // The read count starts at 1 from creation; markUnfinished raises it.
        this.readCount = 1;
        this.level = 0;
    }

    /**
     * Copies the text, metadata, file name and cover names, but not reading state: progress,
     * finished flag, read count, subtitle and the created and modified dates start fresh, and the
     * border colour comes from getNextColorIndex rather than from the source.
     */
    public Book(Book textBook) {
        this.subtitle = "";
        this.state = -1;
        this.coverSmallName = "";
        this.coverLargeName = "";
        this.sourceId = "";
        this.title = textBook.getTitle();
        this.author = textBook.getAuthor();
        this.publisher = textBook.getPublisher();
        this.dateAdded = textBook.getDateAdded();
        this.credits = textBook.getCredits();
        this.license = textBook.getLicense();
        this.dateCreated = Timestamp.now();
        this.dateModified = new Timestamp(new Date(0L));
        this.bookSource = textBook.getBookSource();
        this.borderColorIndex = BorderColors.instance.getNextColorIndex();
        this.shuffleKey = UiUtils.randomInt(0, 2147483646);
        this.readingProgress = 0.0F;
        this.text = textBook.getText();
        this.upperCaseText = textBook.getUpperCaseText();
        this.language = textBook.getLanguage();
        // The word count is recomputed as the number of whitespace-separated tokens after HTML
        // tags are removed.
        this.wordCount = UiUtils.stripHtmlTags(this.text).split("\\s+").length;
        this.coverDrawable = null;
        this.pageCount = textBook.getPageCount();
        this.dirty = false;
        this.readCount = 1;
        this.level = textBook.getLevel();
        this.fileName = textBook.fileName;
        this.coverSmallName = textBook.coverSmallName;
        this.coverLargeName = textBook.coverLargeName;
        this.sourceId = textBook.sourceId;
    }

    public Book(OnlineLibraryGeneratedBookModel bookModel) {
        this.subtitle = "";
        this.state = -1;
        this.coverSmallName = "";
        this.coverLargeName = "";
        this.sourceId = "";
        this.title = bookModel.getTitle();
        this.author = bookModel.getAuthor();
        this.publisher = bookModel.getPublisher();
        this.credits = bookModel.getCredits();
        this.license = bookModel.getLicense();
        this.dateAdded = bookModel.getDateCreated();
        this.dateCreated = bookModel.getDateCreated();
        this.dateModified = new Timestamp(new Date(0L));
        // Books from the online library model are always typed GENERATED, and their date added
        // equals their date created.
        this.bookSource = BookType.GENERATED;
        // getRandomColor returns a colour value rather than an index; setBorderColorIndex keeps it
        // only if it lies between 0 and palette length minus one, otherwise it uses the next
        // colour index.
        this.setBorderColorIndex(BorderColors.instance.getRandomColor());
        this.shuffleKey = UiUtils.randomInt(0, 2147483646);
        this.readingProgress = 0.0F;
        this.language = new Locale(bookModel.getLanguage());
        this.dirty = false;
        // The word count is taken from the model rather than counted from the text.
        this.wordCount = bookModel.getWordCount();
        this.coverDrawable = null;
        this.pageCount = 0;
        this.readCount = 1;
        this.level = bookModel.getLevel();
        this.text = bookModel.getBookText();
        this.coverSmallName = bookModel.getCoverSmallName();
        this.coverLargeName = bookModel.getCoverLargeName();
        this.sourceId = "";
    }

    public void incrementReadCount() {
        ++this.readCount;
        this.dirty = true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLanguage(Locale language) {
        this.language = language;
    }

    public void setText(String text) {
        // The upper-case copy is derived from the trimmed text, so the two stay in step.
        this.text = UiUtils.trimOrEmpty(text);
        this.upperCaseText = this.text.toUpperCase();
        this.wordCount = UiUtils.stripHtmlTags(text).split("\\s+").length;
        this.dirty = true;
    }

    public void setPageProgress(int pageProgress) {
        this.pageProgress = pageProgress;
        this.dirty = true;
    }

    public void setBorderColorIndex(int index) {
        BorderColors borderColors = BorderColors.instance;
        int[] colors = borderColors.getBorderColors();
        // The valid range is 0 to length minus one; with a seven-colour palette, 7 or -1 fall back
        // to getNextColorIndex.
        if (index >= 0 && index <= colors.length - 1) {
            this.borderColorIndex = index;
        } else {
            this.borderColorIndex = borderColors.getNextColorIndex();
        }

    }

    public void setDateCreated(Timestamp dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setReadingProgress(float readingProgress) {
        this.readingProgress = readingProgress;
        this.dirty = true;
    }

    public void setDateModified(Timestamp dateModified) {
        this.dateModified = dateModified;
        this.dirty = true;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setDateAdded(Timestamp dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Same effect as setPageProgress: it stores the page and marks the book dirty.
     */
    public void resetPageProgress(int pageProgress) {
        this.pageProgress = pageProgress;
        this.dirty = true;
    }

    @Override
    public Book clone() {
        // The copy constructor resets reading state, so the lines below restore the fields it does
        // not carry over; readingProgress, the shuffle key, the border colour and dirty keep the
        // copy constructor's fresh values.
        Book copy = new Book(this);
        copy.language = this.language;
        copy.pageProgress = this.pageProgress;
        copy.finished = this.finished;
        copy.position = this.position;
        copy.subtitle = this.subtitle;
        copy.state = this.state;
        copy.dateCreated = this.dateCreated;
        copy.dateModified = this.dateModified;
        copy.readCount = this.readCount;
        copy.fileName = this.fileName;
        return copy;
    }

    public void markUnfinished() {
        // Restarting a book: page progress goes to 0 and the read count rises by one, both marking
        // the book dirty, then state becomes 0 and the finished flag is cleared.
        this.resetPageProgress(0);
        this.incrementReadCount();
        this.state = 0;
        this.setFinished(false);
        Log.d("mydebug", "Unfinished a book");
    }

    public String getAuthor() {
        return this.author;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Locale getLanguage() {
        return this.language;
    }

    public String getText() {
        return this.text;
    }

    public int getPageProgress() {
        return this.pageProgress;
    }

    public int getBorderColorIndex() {
        return this.borderColorIndex;
    }

    public Timestamp getDateCreated() {
        return this.dateCreated;
    }

    public String getCredits() {
        return this.credits;
    }

    public float getReadingProgress() {
        return this.readingProgress;
    }

    public Timestamp getDateModified() {
        return this.dateModified;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLicense() {
        return this.license;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public Timestamp getDateAdded() {
        return this.dateAdded;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public int getReadCount() {
        return this.readCount;
    }

    // First 20 words of the text, followed by "...".
    public String getPreview() {
        // Line breaks written as <br> become spaces before tags are stripped, so words on either
        // side of a break stay separate.
        String[] words = UiUtils.stripHtmlTags(this.text.replaceAll("<br>", " ")).split("\\s+");
        String preview = "";
        int count;
        // At most 20 words are taken; a 5-word text yields those 5 words, each followed by a
        // space, then "...".
        if (words.length < 20) {
            count = words.length;
        } else {
            count = 20;
        }

        int index = 0;

        while(index < count) {
            preview = preview + words[index] + " ";
            ++index;
        }

        // Every U+263B character is removed from the finished preview.
        return (preview + "...").replace("\u263b", "");
    }

    public String getTitle() {
        return this.title;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public BookType getBookSource() {
        return this.bookSource;
    }

    public String getUpperCaseText() {
        return this.upperCaseText;
    }

    /**
     * Compares b2 to b1, which reverses natural Timestamp order and puts the newest dateCreated
     * first.
     */
    public static Comparator byDateCreated = new Comparator() {
        private final int compareDateCreated(Book b1, Book b2) {
            Timestamp dateCreated = b1.getDateCreated();
            return b2.getDateCreated().compareTo(dateCreated);
        }

        @Override
        public int compare(Object a, Object b) {
            return this.compareDateCreated((Book)a, (Book)b);
        }
    };

    /**
     * Same newest-first order, on dateModified; books still at the epoch default sort last.
     */
    public static Comparator byDateModified = new Comparator() {
        private final int compareDateModified(Book b1, Book b2) {
            Timestamp dateModified = b1.getDateModified();
            return b2.getDateModified().compareTo(dateModified);
        }

        @Override
        public int compare(Object a, Object b) {
            return this.compareDateModified((Book)a, (Book)b);
        }
    };
}
