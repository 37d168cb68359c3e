/*
 * Builds the shelf of the child that SessionState marks as selected into a horizontal book list,
 * rebuilds it on every resume, and turns taps into calls on the host activity. The host is reached
 * two ways: through HomeListener for books, the header icons and the header button, and by a cast
 * to DashboardActivity for the book count. Book items carry their Book and the trailing import
 * card has none, which is how onBookClicked tells them apart. All view work goes through the
 * binding, which exists only between onCreateView and onDestroyView.
 */
package books;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

import app.dialog.ImportDialogFragment;
import app.firestore.OnlineLibrary2;
import app.firestore.PurchaseStatus;
import app.model.Book;
import app.model.BookListItem;
import app.model.SessionState;
import app.model.UserProfile;
import app.ui.TransitionUtils;
import app.ui.adapters.BookListAdapter;
import app.ui.binding.ListBinding;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;

/**
 * The selected child's shelf: their books, last read first and the first one larger, followed by
 * a card that opens the import choice. The header leads back to the child choice, to the child's
 * details and to the paywall; the book count leads to the child's reads.
 */
public class HomeFragment extends Fragment implements KobiHeaderView.HeaderDelegate, BookListAdapter.ActionListener {

    public interface HomeListener {
        void onBookTapped(Book book);

        void onChangeChild();

        void openUserDetails();

        void onBillingRequested();

        void openDebugScreen();
    }

    private ListBinding binding;
    private HomeListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement HomeListener leaves listener null, and every tap handler
        // below then does nothing.
        if (context instanceof HomeListener) {
            listener = (HomeListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding makes a later refresh return early instead of touching views that
        // are gone.
        binding = null;
    }

    // The shelf can change while another screen is shown (a book read, added or deleted).
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Rebuilds the shelf from the selected user's books. */
    public void refresh() {
        UserProfile user = SessionState.instance.getSelectedUser();
        // With no view or no selected child the shelf is left as it was.
        if (binding == null || user == null) return;

        binding.headerView.setDelegate(this);
        // The last argument is true only while PurchaseStatus doesn't block reading.
        binding.headerView.setTitles(user.getName(), "", !PurchaseStatus.instance.isReadingBlocked());

        ArrayList<BookListItem> items = new ArrayList<>();
        // Built as the dashboard builds a new book's card, so the card finds the book's cover.
        for (Book book : user.getBooks()) {
            items.add(new BookListItem(book, BookListItem.ItemKind.BOOK, book.getTitle(), book.getAuthor(), book.getWordCount(),
                    book.getPageCount(), book.getLanguage().toLanguageTag(), Collections.singletonList(OnlineLibrary2.Category.ALL),
                    book.getPreview(), book.getLevel(), false, book.coverSmallName, book.coverLargeName));
        }
        // Sorting after building keeps the shelf order independent of the order getBooks returns.
        items.sort(BookListItem.byDateModified);
        ArrayList<BookListItem.ItemKind> actions = new ArrayList<>();
        // Passed separately from the books; a tapped item without a book is handled as this action
        // in onBookClicked.
        actions.add(BookListItem.ItemKind.IMPORT_FILE);

        binding.titleText.setText(String.valueOf(user.getBooks().size()));
        // The cast requires the host to be DashboardActivity; any other host throws
        // ClassCastException on this tap.
        binding.titleText.setOnClickListener(v -> ((DashboardActivity) requireActivity()).showFragmentWithAnim(
                "reading_list", TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_LEFT), new Bundle()));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is set on each refresh, so the list always shows the freshly built items.
        binding.recyclerView.setAdapter(new BookListAdapter(requireContext(), this, items,
                BookListAdapter.LayoutMode.LINEAR_SCROLL_LARGE_FIRST, BookListAdapter.BookListSource.BOOKSHELF,
                0, actions, 0, false));
    }

    @Override
    public void onBookClicked(BookListItem item) {
        // A null item is ignored, and without a listener nothing happens, not even for the import
        // card.
        if (listener == null || item == null) return;
        if (item.book != null) {
            listener.onBookTapped(item.book);
        } else {
            ImportDialogFragment.newInstance().show(getParentFragmentManager(), "fragment_dialog_import");
        }
    }

    @Override
    public void onLeftIconClicked() {
        if (listener != null) listener.onChangeChild();
    }

    @Override
    public void onRightIconClicked() {
        if (listener != null) listener.openUserDetails();
    }

    @Override
    public void onButtonClicked() {
        if (listener != null) listener.onBillingRequested();
    }

    @Override
    public void onTitleClicked() {
        // The header title, unlike titleText with the book count, leads to the debug screen.
        if (listener != null) listener.openDebugScreen();
    }
}
