/*
 * Lets a fragment ask its host dashboard to show one book's details.
 */
package si.alvovel.kobi.kobi.utils.interfaces;

import app.model.BookListItem;

/**
 * The dashboard as seen from its fragments: shows the details sheet of a book.
 */
public interface DashboardFragmentDelegate {

    void showBookDetails(BookListItem book);
}
