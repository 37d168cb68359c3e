package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.firestore.FirestoreRepository
import app.model.Book
import app.model.SessionState
import app.model.ThemeUtils
import app.model.UserProfile
import app.ui.adapters.UserSelectionAdapter
import app.ui.binding.RecyclerBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase

/**
 * Sheet listing the family's other children; the book is copied to the shelf of each one ticked,
 * from the start, unless that child already has a book of the same title.
 */
class BookDetailFragment : NotificationDialogBase(), UserSelectionAdapter.SelectionListener {

    /** Implemented by the host activity; told how many children received the book. */
    interface ShareDelegate {
        fun onBookShared(count: Int)
    }

    private var book: Book? = null
    private var binding: RecyclerBinding? = null
    private var adapter: UserSelectionAdapter? = null
    private val scope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RecyclerBinding.inflate(inflater, container, false)
        this.binding = binding
        val buddyIndex = SessionState.instance.selectedUser?.buddyIndex ?: 0
        binding.avatar.setImageDrawable(
            ThemeUtils.getAvatarDrawable(inflater.context, buddyIndex, ThemeUtils.AvatarStyle.SMALL_ROUND)
        )
        binding.name.text = book?.title
        // The book is not kept when the sheet is recreated (a rotation, a restored process), so
        // the sheet then closes, as the rate-and-share sheet does without its book.
        if (book == null) dismiss()
        val adapter = UserSelectionAdapter(this)
        this.adapter = adapter
        binding.list.layoutManager = LinearLayoutManager(inflater.context)
        binding.list.adapter = adapter
        binding.button.isEnabled = false
        binding.button.setOnClickListener { shareWithSelected() }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onSelectionChanged() {
        binding?.button?.isEnabled = adapter?.selectedUsers?.isNotEmpty() == true
    }

    private fun shareWithSelected() {
        val book = book ?: return
        val users = adapter?.selectedUsers?.values?.filterIsInstance<UserProfile>() ?: return
        binding?.button?.isEnabled = false
        val delegate = activity as? ShareDelegate
        scope.launch {
            var count = 0
            for (user in users) {
                if (FirestoreRepository.shareBook(book, user, true, true) != null) count++
            }
            delegate?.onBookShared(count)
            dismiss()
        }
    }

    companion object {
        fun newInstance(book: Book): BookDetailFragment {
            val fragment = BookDetailFragment()
            fragment.book = book
            return fragment
        }
    }
}
