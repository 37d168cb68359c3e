/*
 * Builds the online library screen for one language, which is read from preferences and falls back
 * to the LocaleHelper language. Every onResume and every accepted language choice run
 * setupContent. It rebinds the header, a collection list, a recommended book list, the level chips
 * and the story creator banner. For each of these, a RemoteConfigService switch picks
 * OnlineLibrary2 or OnlineLibrary as the data source. The fragment is the listener for its
 * adapters and views, so taps come back here and go on to the LibraryHost activity,
 * DashboardActivity navigation or a fragment transaction. langCode is shared by all setup steps,
 * so it is set before any of them run.
 */
package app.books

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.firestore.OnlineLibrary
import app.firestore.OnlineLibrary2
import app.firestore.PurchaseStatus
import app.firestore.StoryGenerator
import app.host.LibraryHost
import app.model.Book
import app.model.BookCollection
import app.model.BookListItem
import app.ui.ContentUtils
import app.ui.LanguageMenu
import app.ui.LocaleHelper
import app.ui.RightSpacingDecoration
import app.ui.TransitionUtils
import app.ui.adapters.BookListAdapter
import app.ui.adapters.LevelAdapter
import app.ui.adapters.UserListAdapter
import app.ui.binding.StoriesBinding
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.activities.DashboardActivity
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView
import si.alvovel.kobi.kobi.utils.custom_views.StoryCreatorView
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService

/**
 * Online library screen: horizontal collection and book lists, level chips
 * and the story creator banner.
 */
class LibraryFragment() : Fragment(),
    LanguageMenu.OnLanguageSelectedListener,
    KobiHeaderView.HeaderDelegate,
    UserListAdapter.OnUserClickListener,
    BookListAdapter.ActionListener,
    LevelAdapter.OnItemClickListener,
    StoryCreatorView.StoryCreatorListener
{

    // Set in onCreateView. The binding getter throws a NullPointerException if it is read before
    // that.
    private var _binding: StoriesBinding? = null
    private val binding get() = _binding!!
    // Stays null unless the host activity implements LibraryHost; every forward through it then
    // does nothing.
    private var activityListener: LibraryHost? = null
    private var languageOverlay: LanguageMenu? = null
    private var errorSnackbar: TopToast? = null
    // Empty until setupContent loads the saved or locale language.
    private var langCode = ""

    companion object {
        /**
         * The attached Bundle holds no keys, so arguments is non-null but empty.
         */
        fun createInstance(): LibraryFragment {
            val args = Bundle()
            val fragment = LibraryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = StoriesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Content is rebuilt on every resume, so adapters and the language menu are recreated each
        // time the screen returns.
        view?.let { v -> setupContent(v) }
    }

    // languageOverlay is still null before the first setupContent, so an early tap is ignored.
    override fun onRightIconClicked() {
        val v = view ?: return
        languageOverlay?.show(v.context)
    }

    override fun onButtonClicked() {
        (activity as? DashboardActivity)?.openBillingScreen()
    }

    override fun onLanguageSelected(newLangTag: String?) {
        val v = view ?: return
        // A null or empty tag leaves both the stored preference and langCode unchanged.
        if (newLangTag.isNullOrEmpty()) return
        // Writing the preference first matters because setupContent reads langCode back from it;
        // without this write the old language would be reloaded.
        ContentUtils.putStringPref(context, "sharedPrefs", "onlineLibCurrentLang", newLangTag)
        langCode = newLangTag
        setupContent(v)
    }

    override fun showMessage(errorMessage: String, errorType: TopToast.Type2) {
        view ?: return
        val act = activity ?: return
        val toast = TopToast(act, null, binding.footerLayout, errorMessage, binding.appBarLayout, "ERROR")
        toast.setType(errorType)
        toast.show()
    }

    override fun onBookClicked(story: BookListItem?) {
        // Skips the forward once the fragment is detached from its activity.
        if (!isAdded) return
        story?.let { activityListener?.onItemAction(it) }
    }

    override fun onItemClick(position: Int) {
        openLibrary(position + 1) // position is 0-indexed, levels are 1-indexed
    }

    override fun showPaywall() {
        (activity as? DashboardActivity)?.openBillingScreen()
    }

    private fun setupContent(v: View) {
        // Re-checked on every setup, so activityListener follows the current activity.
        if (activity is LibraryHost) {
            activityListener = activity as? LibraryHost
        }
        langCode = ContentUtils.getStringPrefWithDefault(
            v.context, "sharedPrefs",
            "onlineLibCurrentLang",
            LocaleHelper.getLanguage(v.context)
        )
        // A new menu replaces the previous reference on each setup and is marked with the current
        // language.
        languageOverlay = LanguageMenu(binding.languageOverlayContainer, this, v.context).also { it.setLanguageTag(langCode) }
        binding.headerView.refresh(!PurchaseStatus.instance.isReadingBlocked)
        binding.headerView.setDelegate(this)
        // Both taps pass level 0, a value no level chip produces, because chips start at 1.
        binding.filterLayout.setOnClickListener { openLibrary(0) }
        binding.firstDivider.setOnClickListener { openLibrary(0) }
        setupBookLists(v)
        setupLevels(v)
        setupPromoBanner()
    }

    private fun setupLevels(v: View) {
        // Example: a maxLevel of 3 yields chips for levels 1, 2 and 3. A value of 0 or less makes
        // the loop below empty and hides the level section.
        val maxLevel = if (RemoteConfigService.shouldUseLegacyBookDb()) {
            OnlineLibrary2.getMaxBookLevel(langCode)
        } else {
            OnlineLibrary.getMaxBookLevel(langCode)
        }
        if (maxLevel < 1) {
            binding.emptyText.visibility = View.GONE
            binding.storyLayout.visibility = View.GONE
            binding.secondDivider.visibility = View.GONE
        } else {
            binding.emptyText.visibility = View.VISIBLE
            binding.storyLayout.visibility = View.VISIBLE
            binding.secondDivider.visibility = View.VISIBLE
        }
        // Chips flow left to right, wrap onto new rows and are centred in each row.
        val mLayoutManager = FlexboxLayoutManager(v.context)
        mLayoutManager.flexDirection = FlexDirection.ROW
        mLayoutManager.flexWrap = FlexWrap.WRAP
        mLayoutManager.justifyContent = JustifyContent.CENTER
        binding.storiesRecyclerView.layoutManager = mLayoutManager
        val adapter = LevelAdapter(this)
        val list = ArrayList<String>()
        // Each label is the contentLevel string plus the number, and the list index maps back
        // through onItemClick. For example, tapping the second chip (position 1) calls
        // openLibrary(2).
        for (i in 1..maxLevel) {
            list.add("${getString(R.string.contentLevel)} $i")
        }
        adapter.setItems(list)
        binding.storiesRecyclerView.adapter = adapter
    }

    private fun setupBookLists(v: View) {
        binding.recyclerView.layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.HORIZONTAL, false)
        // filterIsInstance drops entries that are not BookCollection, and the result is wrapped in
        // a new ArrayList. Removing and sorting below therefore change only this list, not the
        // library's own list.
        val listCopy: ArrayList<BookCollection> = if (RemoteConfigService.shouldUseLegacyBookDb()) {
            ArrayList((OnlineLibrary2.getCollections(langCode).clone() as List<*>).filterIsInstance<BookCollection>())
        } else {
            ArrayList((OnlineLibrary.getPublishedCollectionsByLang(langCode).clone() as List<*>).filterIsInstance<BookCollection>())
        }
        // While reading is blocked, completed collections are removed and the rest keep their
        // source order. Otherwise all collections are kept, sorted by byCompleted.
        if (PurchaseStatus.instance.isReadingBlocked) {
            listCopy.removeIf { obj -> obj.completed }
        } else {
            listCopy.sortWith(BookCollection.byCompleted)
        }
        binding.recyclerView.adapter = UserListAdapter(v.context, this, listCopy)

        binding.topRecyclerView.layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.HORIZONTAL, false)
        val kinds = arrayListOf(BookListItem.ItemKind.OCR_SCAN, BookListItem.ItemKind.IMPORT_FILE)
        // Both sources are asked for 10 books in the current language.
        val stories = if (RemoteConfigService.shouldUseLegacyBookDb()) {
            OnlineLibrary2.getRecommendedBooks(10, langCode)
        } else {
            OnlineLibrary.getRandomPublishedBooks(v.context, 10, langCode)
        }
        val topAdapter = BookListAdapter(
            v.context, this, stories,
            BookListAdapter.LayoutMode.LINEAR_SCROLL,
            BookListAdapter.BookListSource.ONLINE_LIB_MAIN,
            0, kinds, 0, true
        )
        binding.topRecyclerView.adapter = topAdapter
        // setupContent runs on every resume, so old decorations are cleared first. Without this,
        // spacing would stack up with each return to the screen.
        while (binding.recyclerView.itemDecorationCount > 0) {
            binding.recyclerView.removeItemDecorationAt(0)
        }
        while (binding.topRecyclerView.itemDecorationCount > 0) {
            binding.topRecyclerView.removeItemDecorationAt(0)
        }
        // getDimension gives pixels as a float; toInt truncates any fraction.
        val spacing = v.context.resources.getDimension(R.dimen.default_margin).toInt()
        // one decoration instance is shared by both lists
        val decoration = RightSpacingDecoration(spacing)
        binding.recyclerView.addItemDecoration(decoration)
        binding.topRecyclerView.addItemDecoration(decoration)
        // Nested scrolling is turned off on both horizontal lists.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerView, false)
        ViewCompat.setNestedScrollingEnabled(binding.topRecyclerView, false)
    }

    private fun setupPromoBanner() {
        // The banner appears only when the remote flag is on and StoryGenerator accepts the
        // current language.
        val enabled = RemoteConfigService.isBookCreatorEnabled() && StoryGenerator.isLanguageEnabled(langCode)
        if (enabled) {
            binding.storyCreatorView.visibility = View.VISIBLE
            binding.storyCreatorView.setUp(this, true, langCode)
        } else {
            binding.storyCreatorView.visibility = View.GONE
        }
    }

    // The level is passed under "selected_level". Nothing happens if the host is not a
    // DashboardActivity.
    private fun openLibrary(level: Int) {
        val args = Bundle()
        args.putInt("selected_level", level)
        (activity as? DashboardActivity)?.showFragmentWithAnim(
            "library_all_books",
            TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_LEFT),
            args
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        errorSnackbar?.restoreStatusBarColor()
    }

    override fun onUserClick(item: BookCollection?) {
        // A null collection is ignored, so no transaction starts.
        if (item == null) return
        val animIds = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_LEFT)
        val fragment = CollectionFragment.factory.create(item)
        // The collection fragment takes the library's place as the dashboard tab
        // "library_collection", using the same slide-left animation pair as openLibrary.
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.setCustomAnimations(animIds[0], animIds[1])
            ?.replace(R.id.library, fragment, "library_collection")
            ?.commit()
    }

    // Forwarded to the host; dropped if activityListener is null.
    override fun onListRefreshed() {
        activityListener?.refreshList()
    }

    // Book selection is handed to the host activity rather than handled here.
    override fun openBook(book: Book) {
        activityListener?.onBookSelected(book)
    }
}
