/*
 * onUserUpdated has an empty default, so a listener that only cares about new books overrides
 * onBookAdded alone.
 */
package app.listener;

import app.model.Book;

/**
 * Told by BookSync when a book has been added to the selected user or the user has been updated.
 */
public interface BookListListener {

    void onBookAdded(Book book);

    default void onUserUpdated() {
    }
}
