/*
 * Accumulates reading statistics for one book from a series of reading sessions. The constructor
 * takes the first session and resolves the book in two steps: first among the user's books in
 * SessionState, then through OnlineLibrary2 by title. It copies size and status figures from
 * whichever source it finds. addSession then folds each later session into the running totals, and
 * getMinutes and getPagesPerMinute derive their rates from the summed seconds and page turns. The
 * icon and selected flag are plain holders that callers set from outside.
 */
package app.model;

import android.graphics.drawable.Drawable;

import app.firestore.OnlineLibrary2;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import types.BookType;

public final class BookProgress {
    /**
     * Set only when the first session's book id matches one of the user's books; otherwise null,
     * and bookInfo may hold an online catalogue entry instead.
     */
    private Book book;
    private BookType bookType;
    private String bookTitle;
    private BookListItem bookInfo;
    private boolean completed;
    private int characters;
    private int pages;
    private boolean fromLibrary;
    private Drawable icon;
    /**
     * Start time of the latest session seen; it starts at 0, so the first positive session start
     * replaces it.
     */
    private long lastReadTime;
    /**
     * Highest readingRun seen so far, seeded from the book's read count when the book is found and
     * 1 otherwise.
     */
    private int maxLevel;
    private int pageTurns;
    private boolean selected;
    /**
     * Only sessions passed to addSession are stored here; the constructor's session feeds the
     * totals directly.
     */
    private ArrayList sessions;
    private int totalSeconds;
    private int wordCount;

    public BookProgress(Session session) {
        Intrinsics.checkNotNullParameter(session, "firstSession");
        this.bookTitle = "";
        this.maxLevel = 1;
        this.bookType = BookType.IMPORT;
        this.sessions = new ArrayList();
        // Lookup by book id comes first, and the online library is searched by title only when
        // that lookup fails.
        this.book = findBookForSession(session);
        if (this.book != null) {
            this.pages = 0;
            if (this.book != null) {
                this.pages = this.book.getLevel();
            }
            this.wordCount = 0;
            if (this.book != null) {
                this.wordCount = this.book.getWordCount();
            }
            this.characters = 0;
            if (this.book != null) {
                this.characters = this.book.getPageCount();
            }
            this.fromLibrary = true;
            Book book = this.book;
            // getBookSource may give null, so the type falls back to IMPORT just below.
            this.bookType = book != null ? book.getBookSource() : null;
            if (this.bookType == null) {
                this.bookType = BookType.IMPORT;
            }
            this.maxLevel = 1;
            if (this.book != null) {
                // maxLevel takes the book's read count here and can only rise afterwards, through
                // the readingRun checks.
                this.maxLevel = this.book.getReadCount();
            }
            this.completed = false;
            if (this.book != null) {
                this.completed = this.book.isFinished();
            }
        } else {
            OnlineLibrary2 onlineLibrary2 = OnlineLibrary2.INSTANCE;
            String bookTitle = session.getBookTitle();
            Intrinsics.checkNotNullExpressionValue(bookTitle, "firstSession.bookTitle");
            // No user book matched, so the catalogue entry with the same title supplies the
            // figures, and fromLibrary stays false on this branch.
            this.bookInfo = onlineLibrary2.findBookByTitle(bookTitle);
            if (this.bookInfo != null) {
                this.pages = 0;
                if (this.bookInfo != null) {
                    this.pages = this.bookInfo.priority;
                }
                this.wordCount = 0;
                if (this.bookInfo != null) {
                    this.wordCount = this.bookInfo.wordCount;
                }
                this.characters = 0;
                if (this.bookInfo != null) {
                    this.characters = this.bookInfo.rank;
                }
                this.fromLibrary = false;
                this.bookType = BookType.IMPORT;
            } else {
                this.pages = 0;
                this.wordCount = 0;
                this.characters = 0;
                this.fromLibrary = false;
                this.bookType = BookType.IMPORT;
            }
        }
        // A session with no positive length adds neither seconds nor page turns, which keeps
        // zero-length runs out of the per-minute rate.
        if (session.getSessionLength() > 0) {
            this.totalSeconds = session.getSessionLength();
            this.pageTurns = session.getWordsRead();
        }
        String sessionTitle = session.getBookTitle();
        Intrinsics.checkNotNullExpressionValue(sessionTitle, "firstSession.bookTitle");
        this.bookTitle = sessionTitle;
        if (this.lastReadTime < session.getSessionStart()) {
            this.lastReadTime = session.getSessionStart();
        }
        if (session.getReadingRun() > this.maxLevel) {
            this.maxLevel = session.getReadingRun();
        }
    }

    /**
     * Scans SessionState's user books linearly, comparing each book's subtitle with the session's
     * book id, and returns the first match or null.
     */
    private final Book findBookForSession(Session session) {

        for (Book book : SessionState.instance.getUserBooks()) {
            if (book.getSubtitle().equals(session.getBookId())) {
                return book;
            }
        }
        return null;
    }

    /**
     * Keeps the session, moves lastReadTime to the latest start, adds seconds and words read when
     * the length is positive, and raises maxLevel. Example: a first session of 300 s and 40 words,
     * then one of 0 s and 10 words (left out of the totals), then one of 120 s and 20 words, gives
     * 420 s and 60 page turns.
     */
    public final void addSession(Session session) {
        Intrinsics.checkNotNullParameter(session, "session");
        this.sessions.add(session);
        if (this.lastReadTime < session.getSessionStart()) {
            this.lastReadTime = session.getSessionStart();
        }
        if (session.getSessionLength() > 0) {
            this.totalSeconds += session.getSessionLength();
            this.pageTurns += session.getWordsRead();
        }
        if (session.getReadingRun() > this.maxLevel) {
            this.maxLevel = session.getReadingRun();
        }
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final Book getBook() {
        return this.book;
    }

    public final BookListItem getBookInfo() {
        return this.bookInfo;
    }

    public final int getPages() {
        return this.pages;
    }

    public final int getCharacters() {
        return this.characters;
    }

    public final String getBookTitle() {
        return this.bookTitle;
    }

    public final BookType getBookType() {
        return this.bookType;
    }

    public final int getWordCount() {
        return this.wordCount;
    }

    public final long getLastReadTime() {
        return this.lastReadTime;
    }


    public final int getMaxLevel() {
        return this.maxLevel;
    }

    /**
     * Divides page turns by elapsed minutes in float and rounds up: 60 turns over 420 s gives 60 /
     * 7.0 ≈ 8.57, which returns 9.
     */
    public final int getPagesPerMinute() {
        int pagesPerMinute;

        pagesPerMinute = (int) ((float) Math.ceil(this.pageTurns / (this.totalSeconds / 60.0f)));
        return pagesPerMinute;
    }

    /**
     * Rounds the summed seconds up to whole minutes: 420 s gives 7, and 421 s gives 7.02, which
     * returns 8.
     */
    public final int getMinutes() {
        int minutes;

        minutes = (int) ((float) Math.ceil(this.totalSeconds / 60.0f));
        return minutes;
    }

    public final int getPageTurns() {
        return this.pageTurns;
    }

    public final boolean isFromLibrary() {
        return this.fromLibrary;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isCompleted() {
        return this.completed;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

}
