package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import app.ui.adapters.CarouselAdapter
import app.ui.binding.RecyclerBinding
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase

class BuddySelectionDialog : NotificationDialogBase() {

    /**
     * Holds the inflated views only between onCreateView and onDestroyView, and is null outside
     * that window.
     */
    private var binding: RecyclerBinding? = null
    /**
     * Throws NullPointerException if read while binding is null, so callers must run only while
     * the view exists.
     */
    private val requireBinding get() = binding!!

    /**
     * Dismisses the dialog passed in rather than this one; the clicked view is not used.
     */
    private fun onCloseClick(dialog: BuddySelectionDialog, view: View) {
        dialog.dismiss()
    }

    class PositionSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        // Snap the target item to the start
        override fun getHorizontalSnapPreference() = -1
    }

    /**
     * Builds a new scroller for each call and sets its target before starting it.
     */
    private fun smoothScrollTo(manager: LinearLayoutManager, position: Int) {
        val scroller = PositionSmoothScroller(context)
        scroller.targetPosition = position
        manager.startSmoothScroll(scroller)
    }

    fun setupViews() {
        requireBinding.button.setOnClickListener { view -> onCloseClick(this@BuddySelectionDialog, view) }
        ViewCompat.setNestedScrollingEnabled(requireBinding.list, false)

        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Jumps without animation to 1073741823, so the smooth scroll below only has to cover five
        // items.
        manager.scrollToPosition(Int.MAX_VALUE / 2) // set an initial value
        // The host activity must implement CarouselAdapter.ItemClickListener, or this cast throws
        // ClassCastException.
        val listener = activity as CarouselAdapter.ItemClickListener
        val adapter = CarouselAdapter(context, listener)

        requireBinding.list.adapter = adapter
        requireBinding.list.layoutManager = manager
        // Targets five positions past the value given above, so with Int.MAX_VALUE / 2 =
        // 1073741823 the target is 1073741828.
        smoothScrollTo(manager, Int.MAX_VALUE / 2 + 5)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passes false for attaching because the returned root is attached to the container by the
        // caller.
        binding = RecyclerBinding.inflate(inflater, container, false)
        val root = requireBinding.root

        // Must come after binding is assigned, since setupViews reads it through requireBinding.
        setupViews()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here releases the destroyed views.
        binding = null
    }

    companion object
}
