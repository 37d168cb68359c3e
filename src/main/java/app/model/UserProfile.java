/*
 * Represents one reader profile: identity fields, reading level and language, settings, and
 * in-memory lists of books, sessions and pending finished-book records. Lookups scan the books
 * list linearly and treat a book's subtitle as its id. Session queries filter the sessions list
 * either by book id and read count or by today's date. The list getters hand out the live fields,
 * so callers that add to them change the profile directly. A static comparator orders profiles by
 * lower-cased name.
 */
package app.model;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import si.alvovel.kobi.kobi.data_objects.firestore_db.FinishedBookModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.GlobalSettingsModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LocalUserModel;

import types.BookType;

public final class UserProfile {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Built once in the static block below; it compares lower-cased names, so "anna" and "Anna"
     * tie.
     */
    private static Comparator nameComparator;
    private boolean archived;
    private ArrayList<Book> books;
    private int buddyIndex;
    private String documentId;
    private boolean modified;
    private String name;
    private ArrayList<FinishedBookModel> pendingSessions;
    private String readingLanguage;
    private int readingLevel;
    private GlobalSettingsModel settings;
    private ArrayList<Session> sessions;

    static {
        Function<Object, String> keyExtractor = (user) -> {
            return (String) NameLowercaseKey.INSTANCE.invoke(user);
        };
        nameComparator = Comparator.comparing(keyExtractor);
    }

    /**
     * Books start empty whatever the stored model holds. Level, language and the archived flag are
     * then taken from the model, replacing the defaults set by the four-argument constructor.
     */
    public UserProfile(String documentId, LocalUserModel localUserModel) {
        this(documentId, localUserModel.getName(), new ArrayList(), localUserModel.getBuddyIndex());
        readingLevel = localUserModel.getReadingLevel();
        readingLanguage = localUserModel.getReadingLanguage();
        archived = localUserModel.getArchived();
    }

    /**
     * The books list is stored as passed, not copied, so later changes to that list show through
     * getBooks.
     */
    public UserProfile(String documentId, String name, ArrayList books, int buddyIndex) {
        this.documentId = documentId;
        this.name = name;
        this.books = books;
        this.buddyIndex = buddyIndex;
        // Every GlobalSettingsModel field takes its default.
        settings = new GlobalSettingsModel();
        sessions = new ArrayList();
        pendingSessions = new ArrayList();
        readingLevel = 1;
        readingLanguage = "";
    }

    public final void setSettings(GlobalSettingsModel globalSettingsModel) {
        this.settings = globalSettingsModel;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setReadingLanguage(String readingLanguage) {
        this.readingLanguage = readingLanguage;
    }

    public final void setReadingLevel(int readingLevel) {
        this.readingLevel = readingLevel;
    }

    public final boolean isArchived() {
        return this.archived;
    }

    /**
     * Returns the first book whose subtitle equals bookId, or null. areEqual lets a null bookId
     * match a book with a null subtitle.
     */
    public final Book findBookById(String bookId) {
        Object book;
        Iterator it = this.books.iterator();
        while (true) {
            if (!it.hasNext()) {
                book = null;
                break;
            }
            book = it.next();
            if (Intrinsics.areEqual(((Book) book).getSubtitle(), bookId)) {
                break;
            }
        }
        return (Book) book;
    }

    /**
     * Runs the same scan as findBookById but on the title; when titles repeat, the first match
     * wins.
     */
    public final Book findBookByTitle(String title) {
        Object book;
        Intrinsics.checkNotNullParameter(title, "title");
        Iterator it = this.books.iterator();
        while (true) {
            if (!it.hasNext()) {
                book = null;
                break;
            }
            book = it.next();
            if (Intrinsics.areEqual(((Book) book).getTitle(), title)) {
                break;
            }
        }
        return (Book) book;
    }

    public final ArrayList<Book> getBooks() {
        return this.books;
    }

    public final int getBuddyIndex() {
        return this.buddyIndex;
    }

    public final String getDocumentId() {
        return this.documentId;
    }

    public final ArrayList<FinishedBookModel> getPendingSessions() {
        return this.pendingSessions;
    }

    public final GlobalSettingsModel getSettings() {
        return this.settings;
    }

    /**
     * ArrayList.indexOf compares with Book.equals and returns -1 when the book is absent.
     */
    public final int indexOfBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        return this.books.indexOf(book);
    }

    // Most recently read book, or null when there are no books
    public final Book getLastReadBook() {
        return (Book) CollectionsKt.getOrNull(CollectionsKt.sortedWith(this.books, Book.byDateModified), 0);
    }

    public final String getName() {
        return this.name;
    }

    public final String getReadingLanguage() {
        return this.readingLanguage;
    }

    public final int getReadingLevel() {
        return this.readingLevel;
    }

    public final ArrayList<Session> getSessions() {
        return this.sessions;
    }

    /**
     * Keeps only sessions from the book's current reading run: the session's book id must equal
     * the subtitle, and its readingRun must equal the book's read count. A null book or an empty
     * subtitle gives an empty list.
     */
    public final ArrayList<Session> getSessionsForBook(Book book) {
        if (book != null && !Intrinsics.areEqual(book.getSubtitle(), "")) {
            ArrayList matching = new ArrayList();
            Iterator it = this.sessions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                Session session = (Session) next;
                if (Intrinsics.areEqual(session.getBookId(), book.getSubtitle()) && session.getReadingRun() == book.getReadCount()) {
                    matching.add(next);
                }
            }
            return new ArrayList(matching);
        }
        return new ArrayList();
    }


    /**
     * Returns true as soon as one book's source is the given type; an empty list gives false.
     */
    public final boolean hasBookOfType(BookType bookType) {
        Object book;
        Intrinsics.checkNotNullParameter(bookType, "bookType");
        Iterator it = this.books.iterator();
        while (true) {
            if (!it.hasNext()) {
                book = null;
                break;
            }
            book = it.next();
            if (((Book) book).getBookSource() == bookType) {
                break;
            }
        }
        return book != null;
    }

    public final boolean hasBookTitled(String title) {
        Object book;
        Intrinsics.checkNotNullParameter(title, "title");
        Iterator it = this.books.iterator();
        while (true) {
            if (!it.hasNext()) {
                book = null;
                break;
            }
            book = it.next();
            if (Intrinsics.areEqual(((Book) book).getTitle(), title)) {
                break;
            }
        }
        return book != null;
    }

    public final boolean isModified() {
        return this.modified;
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    public final void setBuddyIndex(int buddyIndex) {
        this.buddyIndex = buddyIndex;
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
    }

    public final void setDocumentId(String documentId) {
        Intrinsics.checkNotNullParameter(documentId, "<set-?>");
        this.documentId = documentId;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }


        /**
         * Returns the same comparator instance as the static getter.
         */
        public final Comparator getNameComparator() {
            return UserProfile.getNameComparator();
        }
    }

    public static final Comparator getNameComparator() {
        return nameComparator;
    }

    /**
     * DateUtils.isToday tests each session start, in epoch milliseconds, against the current day
     * in the device's time zone. The result is a new list that keeps the sessions' order.
     */
    public final List getTodaySessions() {
        ArrayList todaySessions = new ArrayList();
        for (Object element : this.sessions) {
            Session session = (Session) element;
            Date readDate = new Date(session.getSessionStart());
            if (DateUtils.isToday(readDate.getTime())) {
                todaySessions.add(element);
            }
        }
        return todaySessions;
    }

}
