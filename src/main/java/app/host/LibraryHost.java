/*
 * Library screens call back into their host through this contract for item actions, opening books
 * and refreshing the list.
 */
package app.host;

import app.model.Book;
import app.model.BookListItem;

/**
 * The activity that hosts the library screens: it acts on a tapped list item, opens a book and
 * refreshes the shown list.
 */
public interface LibraryHost {

    void onItemAction(BookListItem item);

    void onBookSelected(Book book);

    void refreshList();
}
