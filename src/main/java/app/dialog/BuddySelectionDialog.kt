package app.dialog

import adapters.BuddySelectionListAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.Y_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import app.ui.binding.RecyclerBinding
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase

class BuddySelectionDialog : NotificationDialogBase() {

    private var binding: RecyclerBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView sets the binding or after
     * onDestroyView clears it.
     */
    private val requireBinding get() = binding!!

    private fun onCloseClick(dialog: BuddySelectionDialog, view: View) {
        dialog.G()
    }

    class PositionSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        // Snap the target item to the start
        override fun B() = -1
    }

    private fun smoothScrollTo(manager: LinearLayoutManager, position: Int) {
        val scroller = PositionSmoothScroller(context)
        scroller.p(position)
        manager.startSmoothScroll(scroller)
    }

    fun setupViews() {
        requireBinding.button.setOnClickListener { view -> onCloseClick(this@BuddySelectionDialog, view) }
        Y_2.A0(requireBinding.list, false)

        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        manager.R1(Int.MAX_VALUE / 2) // set an initial value
        // The host activity must implement BuddySelectionAdapterDelegate, or this cast throws
        // ClassCastException.
        val listener = activity as BuddySelectionListAdapter.BuddySelectionAdapterDelegate
        val adapter = BuddySelectionListAdapter(context, listener)

        requireBinding.list.adapter = adapter
        requireBinding.list.layoutManager = manager
        // Targets five positions past the value given at line 41, so with Int.MAX_VALUE / 2 =
        // 1073741823 the target is 1073741828.
        smoothScrollTo(manager, Int.MAX_VALUE / 2 + 5)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecyclerBinding.inflate(inflater, container, false)
        val root = requireBinding.root

        // Must run after the binding is inflated, because setupViews reads requireBinding.
        setupViews()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the view hierarchy is not held after destruction.
        binding = null
    }

    companion object
}
