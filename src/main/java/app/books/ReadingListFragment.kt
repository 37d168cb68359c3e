/*
 * Shows the reading list screen inside DashboardActivity: a vertical RecyclerView backed by a
 * ReadsAdapter, with bottom spacing per item and a home icon that slides back to the home
 * fragment. When the adapter reports a reading-progress entry through onRemoveRead, a BookListItem
 * is built from it and handed to the host's DashboardFragmentDelegate.showBookDetails. The binding
 * lives from onCreateView to onDestroyView.
 */
package app.books

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.firestore.AnalyticsTracker
import app.model.BookListItem
import app.model.BookProgress
import app.ui.BottomSpacingDecoration
import app.ui.TransitionUtils
import app.ui.adapters.ReadsAdapter
import app.ui.binding.FontListBinding
import si.alvovel.kobi.kobi.activities.DashboardActivity
import si.alvovel.kobi.kobi.utils.interfaces.DashboardFragmentDelegate

class ReadingListFragment : Fragment(), ReadsAdapter.ReadItemListener {
    private var binding: FontListBinding? = null
    /**
     * Null unless the host activity implements DashboardFragmentDelegate, in which case
     * notifyBookOpen does nothing.
     */
    private var listener: DashboardFragmentDelegate? = null



    private fun onHomeClicked(view: View) = openHome()

    private fun openHome() {
        // The host must be a DashboardActivity or null; any other activity type makes this cast
        // throw.
        val dash = activity as DashboardActivity?
        if (dash != null) {
            val anim = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_RIGHT)
            dash.showFragmentWithAnim("home", anim, Bundle())
        }
    }

    private fun requireBinding(): FontListBinding = binding!!

    private fun notifyBookOpen(book: BookListItem) {
        listener?.showBookDetails(book)
    }

    /**
     * Prefers the local book, wrapped in a new BOOK item; otherwise the stored bookInfo item is
     * changed in place. Both get the entry's icon as cover and its characters as rank. With
     * neither, only a debug line is logged.
     */
    override fun onRemoveRead(itemData: BookProgress) {
        if (itemData.book != null) {
            val book = BookListItem(itemData.book, BookListItem.ItemKind.BOOK)
            book.cover = itemData.icon
            book.rank = itemData.characters
            notifyBookOpen(book)
        } else if (itemData.bookInfo != null) {
            itemData.bookInfo?.let {
                it.cover = itemData.icon
                it.rank = itemData.characters
                notifyBookOpen(it)
            }
        } else {
            Log.d("mydebug", "No valid book to open from a \"my reads\" card!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FontListBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is DashboardFragmentDelegate) {
            listener = activity as? DashboardFragmentDelegate
        }

        AnalyticsTracker.tracker.logStringEvent(
            activity,
            "user_flow",
            "reading_list_view",
            "reading_list_view"
        )

        requireBinding().iconImage.setOnClickListener(::onHomeClicked)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireBinding().itemList.layoutManager = layoutManager

        val resources = context?.resources
        // Uses 10 pixels when there is no context; the dimension is truncated to an Int.
        val spacing: Number = resources?.getDimension(2131165413) ?: 10
        requireBinding().itemList.addItemDecoration(BottomSpacingDecoration(spacing.toInt()))

        val adapter = ReadsAdapter(this, -1)
        requireBinding().itemList.adapter = adapter
    }

    companion object {
        fun newInstance(): ReadingListFragment {
            val args = Bundle()
            val fragment = ReadingListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
