/*
 * Shows a reader's statistics on three swipeable pages (day, week, all time), reusing the same
 * four info tiles, title, graph and avatar on every page by animating them into different
 * positions, scales and colours. onViewCreated installs a swipe listener, then loadStats sums the
 * selected user's sessions and finished entries into the count fields, and setupUi applies the
 * theme. After 200 ms, switchScreen jumps to the page given in the fragment arguments. Every page
 * change goes through switchScreen, which records the new page in currentScreen and calls
 * animation helpers that read the count fields and the screen size cached by setupUi. All view
 * access goes through the nullable binding, which exists only between onCreateView and
 * onDestroyView, so delayed and animated callbacks check it first.
 */
package app.books

import si.alvovel.kobi.kobi.R

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.firestore.AnalyticsTracker
import app.firestore.AuthManager
import app.model.SessionState
import app.model.ThemeUtils
import app.ui.SwipeGestureListener
import app.ui.TransitionUtils
import app.ui.UiUtils
import app.ui.binding.DashboardBinding
import app.ui.widgets.ActionSnackbar
import app.ui.widgets.BuddyView
import com.jawnnypoo.physicslayout.Physics
import com.jawnnypoo.physicslayout.PhysicsConfig
import com.jawnnypoo.physicslayout.Shape
import org.jbox2d.dynamics.BodyDef
import org.jbox2d.dynamics.FixtureDef
import si.alvovel.kobi.kobi.activities.AuthCreateAccountActivity
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Meant to be built through create, so the start page travels in the arguments bundle; the
 * framework uses the no-argument constructor when it recreates the fragment.
 */
class StatsFragment : Fragment() {

    // Stats
    private var totalSessions = 0

    /**
     * Day counts, filled by loadStats from items that DateUtils.isToday accepts;
     * finishedTodayCount also decides whether the small infoOne tile is shown on the day page.
     */
    private var finishedTodayCount = 0
    private var todayPages = 0
    private var todayMinutes = 0

    /**
     * Week counts, covering items strictly after the start of the current calendar week;
     * finishedWeekCount likewise decides whether infoOne is shown on the week page.
     */
    private var finishedWeekCount = 0
    private var weekPages = 0
    private var weekMinutes = 0

    /**
     * All-time totals; totalBooks is the size of pendingSessions, and totalSessions also sets how
     * many avatar views addBuddies drops into the physics layout.
     */
    private var totalBooks = 0
    private var totalPages = 0
    private var totalMinutes = 0

    /**
     * Real display size in pixels, cached by setupUi; slideBuddyLeftOut uses screenWidth to push
     * the avatar off screen.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Set once addBuddies has run, so returning to the all-time page does not add a second batch
     * of views.
     */
    private var buddiesAdded = false
    /**
     * currentScreen is updated at the start of switchScreen and drives nextScreen, previousScreen
     * and the avatar click; startScreen comes from the arguments and is applied once, 200 ms after
     * the view is created.
     */
    private var currentScreen = Screen.DAY
    private var startScreen = Screen.DAY

    // Sensor for gravity enabled background
    private var hasSensor = false
    /**
     * Both stay null unless initSensor runs with hasSensor true, which is why every use goes
     * through a safe call.
     */
    private var sensor: Sensor? = null
    private var sensorManager: SensorManager? = null

    // Transition back animation flag - basically user can spam click
    private var animating = false

    /**
     * Non-null only between onCreateView and onDestroyView; animator listeners and posted
     * runnables can outlive the view, so most helpers test it for null before touching views.
     */
    private var binding: DashboardBinding? = null

    // Theme colors
    private var backgroundColor = 0
    /**
     * Theme colours resolved in setupUi from the user's buddy index; titleColor is reused when the
     * all-time page recolours infoFour.
     */
    private var titleColor = 0

    /**
     * Throws a NullPointerException outside the view's lifetime, so it is only usable where the
     * view is known to exist.
     */
    private fun getBinding() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment machinery adds the returned root to the
        // container itself.
        binding = DashboardBinding.inflate(inflater, container, false)

        AnalyticsTracker.tracker.logStringEvent(
            activity,
            "user_flow",
            "stats_screen_view",
            "stats_screen_view"
        )

        // Read start screen
        val key = arguments?.getInt(START_SCREEN_KEY) ?: 0
        // A missing bundle or key gives 0, and any index other than 0, 1 or 2 also falls back to
        // DAY through fromIndex.
        startScreen = Screen.fromIndex(key)

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding releases the view hierarchy; callbacks that fire later see null and
        // skip their work.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume, so coming back to this screen from another activity logs again.
        AnalyticsTracker.tracker.logIntEvent(
            context,
            "user_action",
            "navigation",
            16
        )

        // Registration only happens when hasSensor is true and is undone in onStop.
        if (hasSensor) {
            sensorManager?.registerListener(
                sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    /**
     * Unregistering here stops gravity updates while the fragment is not visible; onResume
     * registers again.
     */
    override fun onStop() {
        super.onStop()

        if (hasSensor) {
            sensorManager?.unregisterListener(sensorListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a selected user there is nothing to count, so the activity handles it and none
        // of the setup below runs: no swipe listener, no stats and no delayed page switch.
        if (SessionState.instance.selectedUser == null) {
            (activity as? MyActivityWrapper)?.handleMissingUser()
            return
        }

        // Physics config for the collision blocker
        val fixtureDef = FixtureDef()
        // A gravity scale of 0 keeps this circular body from being pulled by the physics layout's
        // gravity, so sensor-driven gravity changes do not move it.
        val bodyDef = BodyDef()
        bodyDef.gravityScale = 0F
        val renderConfig = PhysicsConfig(Shape.CIRCLE, fixtureDef, bodyDef)
        Physics.setPhysicsConfig(binding!!.collisionBlocker, renderConfig)

        // Gesture handling
        view.setOnTouchListener(object : SwipeGestureListener(context) {
            override fun onSwipeRight() {
                super.onSwipeRight()
                previousScreen()
            }

            override fun onSwipeLeft() {
                super.onSwipeLeft()
                nextScreen()
            }

            override fun onSwipeDown() {
                super.onSwipeDown()
                previousScreen()
            }

            override fun onSwipeUp() {
                super.onSwipeUp()
                nextScreen()
            }
        })

        // Load stats and setup the ui
        loadStats()
        setupUi()
        initSensor()

        // Launch in the start screen after 200ms
        Handler(Looper.getMainLooper()).postDelayed({
            // currentScreen is still DAY at this point, so DAY is the from page of this first
            // switch, even when startScreen is DAY itself.
            switchScreen(startScreen)
        }, 200)

        // Called on every view creation; the conditions inside decide whether the prompt actually
        // appears.
        showCreateAccountPopup()
    }

    private fun setupUi() {
        // Get screen dimensions
        val displayMetrics = DisplayMetrics()

        // From API 30, the activity's display reports the real size directly; older versions use
        // the WindowManager's default display with getMetrics, which can report a smaller area. If
        // the activity is gone, the metrics stay at zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = activity?.display
            display?.getRealMetrics(displayMetrics)
        } else {
            val windowManager = activity?.windowManager
            val display = windowManager?.defaultDisplay
            display?.getMetrics(displayMetrics)
        }

        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        val state = SessionState.instance
        // Buddy index 0 is used when no user is selected; the index selects the animation, the
        // graph colours, the theme colours and the avatar drawable below.
        val buddyIndex = state.selectedUser?.buddyIndex ?: 0

        playBuddyAnimation(buddyIndex)

        val sessions = state.selectedUser?.sessions ?: ArrayList()
        binding!!.weekGraph.distributeSessions(sessions, buddyIndex)
        backgroundColor = ThemeUtils.getBackgroundColor(requireContext(), buddyIndex)
        titleColor = ThemeUtils.getTitleColor(requireContext(), buddyIndex)
        // infoOne gets the theme background and infoTwo the title colour; infoFour keeps its own
        // colours until the all-time page recolours it.
        binding!!.infoOne.setNewBackgroundColor(backgroundColor)

        // Hide badge
        binding!!.infoOne.scaleX = 0F
        binding!!.infoOne.scaleY = 0F

        binding!!.infoTwo.setNewTitleColor(titleColor)
        binding!!.imageView.setImageDrawable(
            ThemeUtils.getAvatarDrawable(
                requireContext(), buddyIndex, ThemeUtils.AvatarStyle.FULL
            )
        )

        // Tapping cycles DAY, WEEK, ALL_TIME and back to DAY, the same order as nextScreen.
        binding!!.animationOne.setOnClickListener {
            when (currentScreen) {
                Screen.DAY -> switchScreen(Screen.WEEK)
                Screen.WEEK -> switchScreen(Screen.ALL_TIME)
                Screen.ALL_TIME -> switchScreen(Screen.DAY)
            }
        }
    }

    private fun playBuddyAnimation(buddyIndex: Int) {
        if (null == binding) {
            return
        }

        val resource = ThemeUtils.getBuddyAnimation(buddyIndex)
        binding!!.animationTwo.setAnimation(resource)
        binding!!.animationTwo.playAnimation()
    }

    //region Screen switching

    private enum class Screen(val index: Int) {
        /**
         * index is the value carried in the arguments bundle by create; fromIndex maps it back to
         * a page.
         */
        DAY(0), WEEK(1), ALL_TIME(2);

        companion object {
            /**
             * Linear search over the three values; an unknown index such as 5 or -1 gives DAY
             * rather than an exception.
             */
            fun fromIndex(index: Int): Screen {
                for (screen in values()) {
                    if (screen.index == index) {
                        return screen
                    }
                }
                return DAY
            }
        }
    }

    private fun nextScreen() {
        // Both navigation methods ignore input while animating is true; switchScreen sets it on
        // entry and clears it at its end.
        if (animating) {
            return
        }

        when (currentScreen) {
            Screen.DAY -> switchScreen(Screen.WEEK)
            Screen.WEEK -> switchScreen(Screen.ALL_TIME)
            Screen.ALL_TIME -> switchScreen(Screen.DAY)
        }
    }

    private fun previousScreen() {
        if (animating) {
            return
        }

        when (currentScreen) {
            // Backwards order with wrap-around: DAY goes to ALL_TIME, ALL_TIME to WEEK, and WEEK
            // to DAY.
            Screen.DAY -> switchScreen(Screen.ALL_TIME)
            Screen.WEEK -> switchScreen(Screen.DAY)
            Screen.ALL_TIME -> switchScreen(Screen.WEEK)
        }
    }

    private fun switchScreen(to: Screen) {
        animating = true
        val from = currentScreen
        // currentScreen changes before any animation starts, so later calls to nextScreen or
        // previousScreen navigate relative to the new page.
        currentScreen = to

        // Animate color change
        animateColors(from, to)

        // Smoothly switch the title of the app
        animateTitleOut(to)

        // Each page positions the graph, avatar, badge and tiles; the tile layout helpers also
        // write that page's numbers into the tiles.
        when (to) {
            Screen.DAY -> {
                // Graph move animation
                showGraph()
                // Move buddy in
                slideBuddyIn()
                // Scale out and hide the badge
                hideScaleOut()
                // Full size again
                animateDayLayout()
            }

            Screen.WEEK -> {
                // Graph moves down
                moveGraphDown()
                // Move buddy out
                slideBuddyLeftOut()
                // Scale out and hide the badge
                hideScaleOut()
                // Scale boxes
                animateWeekLayout()
            }

            Screen.ALL_TIME -> {
                // Reset graph
                showGraph()

                // Animate layout
                animateAllTimeLayout()
                showBadge()

                // Move buddy out
                slideBuddyLeftOut()

                // Buddies are added only once
                addBuddies()
            }
        }

        animating = false
    }

    /**
     * Runs two 200 ms ARGB fades at the same time: the old page's icon goes from the dark colour
     * to white, and the new page's icon from white to dark. The listeners run on every frame and
     * can fire after onDestroyView, so each one checks binding instead of relying on the context
     * check at the top.
     */
    private fun animateColors(from: Screen, to: Screen) {
        if (null == context) {
            return
        }

        // Load icon colors
        val bordersColor = ContextCompat.getColor(requireContext(), R.color.white)
        val black80Color = ContextCompat.getColor(requireContext(), R.color.dark)

        // Animate the from icon
        var valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), black80Color, bordersColor)
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener { animator ->
            val colorStateList = ColorStateList.valueOf(animator.animatedValue as Int)

            // You can lose binding while the animation is running
            when (from) {
                Screen.DAY -> if (null != binding) {
                    binding!!.iconOne.imageTintList = colorStateList
                }

                Screen.WEEK -> if (null != binding) {
                    binding!!.iconTwo.imageTintList = colorStateList
                }

                Screen.ALL_TIME -> if (null != binding) {
                    binding!!.iconThree.imageTintList = colorStateList
                }
            }
        }
        valueAnimator.start()

        // Animate the to icon
        valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), bordersColor, black80Color)
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener { animator ->
            val colorStateList = ColorStateList.valueOf(animator.animatedValue as Int)

            // You can lose binding while the animation is running
            when (to) {
                Screen.DAY -> if (null != binding) {
                    binding!!.iconOne.imageTintList = colorStateList
                }

                Screen.WEEK -> if (null != binding) {
                    binding!!.iconTwo.imageTintList = colorStateList
                }

                Screen.ALL_TIME -> if (null != binding) {
                    binding!!.iconThree.imageTintList = colorStateList
                }
            }
        }
        valueAnimator.start()
    }

    // Animate title change
    private fun animateTitleOut(currentScreen: Screen) {
        if (null == binding) {
            return
        }

        // View.animate() returns the same ViewPropertyAnimator for a view, so the end action set
        // on the second call attaches to the 100 ms fade-out just started; when the fade ends, the
        // text is replaced and faded back in. The parameter shadows the currentScreen field and is
        // the page being switched to.
        when (currentScreen) {
            Screen.DAY -> {
                binding!!.titleText.animate().alpha(0f).duration = 100
                binding!!.titleText.animate().withEndAction { updateTitleForDay() }
            }

            Screen.WEEK -> {
                binding!!.titleText.animate().alpha(0f).duration = 100
                binding!!.titleText.animate().withEndAction { updateTitleForWeek() }
            }

            Screen.ALL_TIME -> {
                binding!!.titleText.animate().alpha(0f).duration = 100
                binding!!.titleText.animate().withEndAction { updateTitleForAllTime() }
            }
        }
    }

    // Update the title for the day screen
    private fun updateTitleForDay() {
        if (null == binding) {
            return
        }

        // The two halves of the title are set separately; the 100 ms fade-in that follows means a
        // whole title change takes about 200 ms.
        binding!!.titleText.setLeftText(getString(R.string.your))
        binding!!.titleText.setRightText(getString(R.string.today))
        binding!!.titleText.animate().alpha(1f).duration = 100
    }

    // Update the title for the week screen
    private fun updateTitleForWeek() {
        if (null == binding) {
            return
        }

        binding!!.titleText.setLeftText(getString(R.string.your))
        binding!!.titleText.setRightText(getString(R.string.week))
        binding!!.titleText.animate().alpha(1f).duration = 100
    }

    // Update the title for the all time screen
    private fun updateTitleForAllTime() {
        if (null == binding) {
            return
        }

        binding!!.titleText.setLeftText(getString(R.string.all))
        binding!!.titleText.setRightText(getString(R.string.days))
        binding!!.titleText.animate().alpha(1f).duration = 100
    }

    //endregion

    //region Alpha animations
    private fun showBadge() {
        // infoThree is forced back to zero scale first, so the badge always grows from nothing,
        // even if it was partly scaled when this is called.
        if (null == binding) {
            return
        }

        // The default state for showing is hidden
        binding!!.infoThree.scaleX = 0f
        binding!!.infoThree.scaleY = 0f
        binding!!.infoThree.visibility = View.VISIBLE

        // Show animation
        binding!!.infoThree.animate().scaleX(1f).scaleY(1f).duration = 200
    }

    /**
     * The end action attaches to the shrink just started, so visibility only changes once the
     * badge has reached zero scale.
     */
    private fun hideScaleOut() {
        if (null == binding) {
            return
        }

        // Normal is 1f,1f
        binding!!.infoThree.animate().scaleX(0f).scaleY(0f).duration = 200
        binding!!.infoThree.animate().withEndAction { hideView() }
    }

    private fun hideView() {
        if (null == binding) {
            return
        }

        // Hide the view but keep its space
        binding!!.infoThree.visibility = View.INVISIBLE
    }

    //endregion

    //region Buddy layout
    // All the objects need to be moved out and scaled on the fly
    // Then we need to change the icon color, stroke and title text color
    private fun animateAllTimeLayout() {
        // Offsets are computed from the tiles' current widths, heights and margins, so the views
        // must already be laid out. Translations set absolute values relative to each tile's
        // layout position; they are not added to what the week page set.
        if (null == binding) {
            return
        }

        // When getScreenDpSize reports an x below 600, the value 100 is added to the small box's X
        // offset and subtracted from the months box's X offset, making both horizontal moves 100
        // smaller.
        val screenDpSize = UiUtils.getScreenDpSize(context)

        // Extra horizontal offset
        val margin = if (screenDpSize.x < 600) {
            // Bigger dp for smaller screens
            100
        } else {
            // 0 dp default
            0
        }

        val paramsThree = binding!!.infoOne.layoutParams
        val marginParamsThree = paramsThree as ViewGroup.MarginLayoutParams

        val paramsFour = binding!!.infoFour.layoutParams
        val marginParamsFour = paramsFour as ViewGroup.MarginLayoutParams

        // Example: with marginStart 20, margin_start_4 resolving to 16 and a width of 100, the X
        // offset is -(20 + 16 + 200) = -236, or -136 once the narrow-screen margin of 100 is
        // added.
        val offsetXThree =
            -(marginParamsThree.marginStart + resources.getDimension(R.dimen.margin_start_4) + binding!!.infoOne.width * 2f) + margin
        // Move up the small box
        val offsetYThree =
            -((marginParamsThree.topMargin + binding!!.infoOne.height * 2f) - resources.getDimension(
                R.dimen.box_base
            ))

        // Positive, so the months box moves right by its width less its end margin and less the
        // narrow-screen margin.
        val offsetXMonths =
            binding!!.infoFour.width.toFloat() - marginParamsFour.marginEnd - margin
        // Move up the months box
        val offsetYMonths =
            -(marginParamsFour.topMargin + resources.getDimension(R.dimen.margin_5_2))

        val offsetYHours =
            -(resources.getDimension(R.dimen.text_2_5) + binding!!.infoTwo.height)
        // Does not move right
        val offsetXHours = 0f

        // Set the pivot
        binding!!.infoOne.pivotX = 1f
        binding!!.infoOne.pivotY = 1f

        binding!!.infoFour.pivotX = 0f
        binding!!.infoFour.pivotY = 1f

        // Animate hours
        binding!!.infoTwo.animate().translationX(offsetXHours).translationY(offsetYHours).scaleX(1f)
            .scaleY(1f).duration = 200

        // Animate small box
        binding!!.infoOne.animate().translationX(offsetXThree).translationY(offsetYThree).scaleX(2f)
            .scaleY(2f).duration = 200

        // Animate months
        binding!!.infoFour.animate().translationX(offsetXMonths).translationY(offsetYMonths)
            .scaleX(2.12f).scaleY(2.12f).duration = 200

        // Animate texts
        binding!!.infoFour.animateTitleColorTo(titleColor, 200)
        binding!!.infoFour.animateIconTint(Color.WHITE, 200)

        // Animate
        showBadge()

        // Values
        binding!!.infoTwo.updateTitle(totalMinutes.toString())
        binding!!.infoThree.updateTitle(totalSessions.toString())
        binding!!.infoOne.updateTitle(totalBooks.toString())
        binding!!.infoFour.updateTitle(totalPages.toString())
    }

    /**
     * Returns the tiles to translation 0 and scale 1, the positions the layout gives them; infoOne
     * instead goes to scale 0 when no book was finished today.
     */
    private fun animateDayLayout() {
        if (null == binding) {
            return
        }

        // Big box
        binding!!.infoFour.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
            .duration = 200

        // Only if you finished a book today
        if (finishedTodayCount > 0) {
            binding!!.infoOne.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                .duration = 200
        } else {
            // Animate zero out so it is not visible
            binding!!.infoOne.animate().scaleX(0f).scaleY(0f).duration = 200
        }

        // Small text
        binding!!.infoTwo.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
            .duration = 200

        // Values
        binding!!.infoTwo.updateTitle(todayMinutes.toString())
        // The small box shows a plus sign; for example, two books finished today give "+ 2".
        binding!!.infoOne.updateTitle("+ " + finishedTodayCount)
        binding!!.infoFour.updateTitle(todayPages.toString())
    }

    /**
     * Moves the months tile right and up while enlarging it by 1.19, shrinks the hours tile by the
     * same factor and slides it down, and moves the small tile left and up. The pivots set here
     * are top-left corners, so each offset places that corner directly.
     */
    private fun animateWeekLayout() {
        if (null == binding) {
            return
        }

        // Big box
        val paramsFour = binding!!.infoFour.layoutParams
        val marginParamsFour = paramsFour as ViewGroup.MarginLayoutParams

        val paramsThree = binding!!.infoOne.layoutParams
        val marginParamsThree = paramsThree as ViewGroup.MarginLayoutParams

        val paramsTwo = binding!!.infoTwo.layoutParams
        val marginParamsTwo = paramsTwo as ViewGroup.MarginLayoutParams

        val offsetXMonths =
            binding!!.infoFour.width + marginParamsFour.marginEnd - resources.getDimension(R.dimen.box_up)
        val offsetYMonths =
            -(marginParamsFour.topMargin + resources.getDimension(R.dimen.margin_top_2))

        val offsetXThree = -(binding!!.infoOne.width
                + marginParamsThree.marginStart
                + resources.getDimension(R.dimen.margin_start_2))
        val offsetYThree =
            -(marginParamsThree.topMargin + resources.getDimension(R.dimen.margin_3_5))

        // Small hour box
        val offsetXHours =
            -(marginParamsTwo.marginStart + binding!!.infoTwo.width / 1.19f + resources.getDimension(
                R.dimen.margin_0_5
            ))

        // Animate in bot
        val offsetYHours = resources.getDimension(R.dimen.margin_set)

        // Set the pivot
        binding!!.infoFour.pivotX = 0f
        binding!!.infoFour.pivotY = 0f

        binding!!.infoTwo.pivotX = 0f
        binding!!.infoTwo.pivotY = 0f

        // Month box animation
        // Pivot is at 0f 0f
        binding!!.infoFour.animate().translationX(offsetXMonths).translationY(offsetYMonths)
            .scaleX(1.19f).scaleY(1.19f).duration = 200

        // Small text animation
        // Pivot is also at 0f 0f
        binding!!.infoTwo.animate().translationX(offsetXHours).translationY(offsetYHours)
            .scaleX(1f / 1.19f).scaleY(1f / 1.19f).duration = 200

        // Small box animation
        // Only if you finished a book this week
        if (finishedWeekCount > 0) {
            binding!!.infoOne.animate().translationX(offsetXThree).translationY(offsetYThree)
                .scaleX(1f).scaleY(1f).duration = 200
        } else {
            // Animate zero out so it is not visible
            binding!!.infoOne.animate().scaleX(0f).scaleY(0f).duration = 200
        }

        // Back to the tile's own colours after the all-time page
        binding!!.infoFour.animateTitleColor(200)
        binding!!.infoFour.animateSubtitleColor(200)
        binding!!.infoFour.animateBackgroundColor(200)

        // Values
        binding!!.infoTwo.updateTitle(weekMinutes.toString())
        binding!!.infoOne.updateTitle("+ $finishedWeekCount")
        binding!!.infoFour.updateTitle(weekPages.toString())
    }

    //endregion

    //region State init
    private fun showGraph() {
        if (null == binding) {
            return
        }

        // Move the graph back to its original position
        binding!!.weekGraph.animate().translationY(0f).duration = 200
    }

    // Animate week graph moving down
    private fun moveGraphDown() {
        if (null == binding) {
            return
        }

        // Vertical bar height
        // Graph coordinates
        val graphHeight: Int = (binding!!.weekGraph.bottom - binding!!.weekGraph.top)
        // Translating by the graph's own height moves it down exactly one graph height; for
        // example, top 800 and bottom 1200 give 400. showGraph later returns the translation to 0.
        binding!!.weekGraph.animate().translationY(graphHeight.toFloat()).duration = 200
    }

    // Animate buddy moving in
    private fun slideBuddyIn() {
        if (null == binding) {
            return
        }

        // Original position
        val destination = 0f

        // Move the image view of buddy
        binding!!.imageView.animate().translationX(destination).duration = 200
    }

    // Animate buddy moving out
    private fun slideBuddyLeftOut() {
        if (null == binding) {
            return
        }

        // Moves left by the avatar's width plus half the screen; for example, a 300-pixel view on
        // a 1080-pixel screen goes to -840. slideBuddyIn brings it back to 0.
        val destination = -(binding!!.imageView.width + screenWidth / 2f)
        binding!!.imageView.animate().translationX(destination).duration = 200
    }

    /**
     * Only does anything when hasSensor is true; it picks the default gyroscope, whose readings
     * the listener at the end of the class turns into physics gravity.
     */
    private fun initSensor() {
        if (!hasSensor) {
            return
        }

        // Init sensor manager
        sensorManager = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    }

    //endregion

    //region Visuals
    private fun addBuddies() {
        if (null == binding) {
            return
        }

        // buddiesAdded is set even when the context is missing or the count is 0, so no further
        // attempt happens for the rest of this fragment instance.
        if (buddiesAdded) {
            return
        }

        if (null != context) {
            // One buddy per session, at most 50
            val buddyCount = min(totalSessions, 50)
            // For example, 73 sessions give 50 views and 12 sessions give 12.
            for (i in 0 until buddyCount) {

                val buddy = BuddyView(requireContext())

                // Randomise
                buddy.translationX = IntRange(-10, 10).random(Random).toFloat()
                buddy.translationY = IntRange(-10, 10).random(Random).toFloat()

                // Every view gets the same avatar, chosen by the selected user's buddy index, or 0
                // when there is no user.
                val buddyIndex = SessionState.instance.selectedUser?.buddyIndex ?: 0
                val bitmap =
                    ThemeUtils.getAvatarDrawable(requireContext(), buddyIndex, ThemeUtils.AvatarStyle.NO_QUESTION)
                buddy.setImage(bitmap)

                // Size
                val width = resources.getDimension(R.dimen.default_buddy_size).toInt()
                val height = resources.getDimension(R.dimen.default_buddy_size).toInt()

                // Make layout params
                val rulesLayoutParams = RelativeLayout.LayoutParams(width, height)
                // Every view is centred horizontally inside the physics layout.
                rulesLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

                getBinding().physicsLayout.addView(buddy, rulesLayoutParams)
            }
        }

        buddiesAdded = true
    }

    /**
     * Zeroing first means a repeated loadStats recomputes the counts instead of adding onto
     * earlier sums.
     */
    private fun resetStats() {
        // Day
        todayPages = 0
        todayMinutes = 0
        finishedTodayCount = 0

        // Week
        weekPages = 0
        weekMinutes = 0
        finishedWeekCount = 0

        // Total
        totalPages = 0
        totalMinutes = 0
        totalBooks = 0
        totalSessions = 0
    }

    private fun loadStats() {
        resetStats()

        val state = SessionState.instance

        // Same missing-user handling as onViewCreated; the counts stay at zero from resetStats.
        if (null == state.selectedUser) {
            (activity as? MyActivityWrapper)?.handleMissingUser()
            return
        }

        val sessions = state.selectedUser?.sessions ?: ArrayList()
        // Entries counted as finished books come from pendingSessions, and each entry's
        // finishedTime supplies the date.
        val finishedBooks = state.selectedUser?.pendingSessions ?: ArrayList()

        // Sets midnight today with minutes, seconds and milliseconds cleared, then moves to the
        // locale's first day of the same week, giving the instant the week started; for example,
        // on a Thursday with Monday first, this is Monday 00:00.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        // get start of this week in milliseconds
        calendar[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek

        // Total
        totalSessions = sessions.size
        totalBooks = finishedBooks.size

        // Each session adds to the totals and, when its start falls in the period, to today and to
        // this week, so a session from today usually counts in both.
        for (session in sessions) {
            // Do today
            if (DateUtils.isToday(session.sessionStart)) {
                todayPages += session.wordsRead
                // Minutes are rounded per session: a length of 90 gives 2 (1.5 rounds up) and 29
                // gives 0, so the sum can differ from rounding the summed length.
                todayMinutes += (session.sessionLength / 60f).roundToInt()
            }

            // Week
            val sessionDate = Date(session.sessionStart)
            // after is strict, so a session starting exactly at the week's first instant is not
            // counted for the week.
            if (sessionDate.after(calendar.time)) {
                weekPages += session.wordsRead
                weekMinutes += (session.sessionLength / 60f).roundToInt()
            }

            // Total
            totalPages += session.wordsRead
            totalMinutes += (session.sessionLength / 60f).roundToInt()
        }

        for (finishedBook in finishedBooks) {
            // Do today
            val finished = finishedBook.finishedTime.seconds * 1000
            if (DateUtils.isToday(finished)) {
                finishedTodayCount += 1
            }

            // Week
            val finishedDate = Date(finished)
            if (finishedDate.after(calendar.time)) {
                finishedWeekCount += 1
            }
        }
    }

    // Shown once to anonymous users
    private fun showCreateAccountPopup() {
        // You can lose activity when you exit the fragment
        val authManager = AuthManager.getInstance()
        // Shown only to anonymous users who have not yet been prompted on this screen, and only
        // while an activity is attached. The flag is set when the snackbar is shown after the
        // delay, not when it is built.
        if (authManager.isAnonymous
            && !SessionState.instance.sessionFlags.isWasCreateAccountPromptedOnStats
            && null != activity
        ) {
            val buttonMessage = getString(R.string.txtCreateAccountPopupMessageCloud)
            val positiveButtonLabel = getString(R.string.btnCreateAccountPopupAction)
            val negativeButtonLabel = getString(R.string.btnCreateAccountSkip)
            // The positive action opens account creation; the negative action's handler does
            // nothing.
            val snackBar = ActionSnackbar(requireActivity(),
                getBinding().root,
                buttonMessage,
                positiveButtonLabel,
                negativeButtonLabel,
                ActionSnackbar.SnackbarType.RED,
                { launchCreateAccount() },
                { }
            )

            // Add a 1 second delay
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                {
                    snackBar.show()
                    SessionState.instance.sessionFlags.isWasCreateAccountPromptedOnStats = true
                }, 1000
            )
        }
    }

    // Launch create account activity if the user is logged in anonymously
    private fun launchCreateAccount() {
        // Is authenticated as anonymous
        val authManager = AuthManager.getInstance()
        // Anonymity is checked again when the button is tapped, rather than relying on the check
        // made when the snackbar was built.
        if (authManager.isAnonymous) {
            val intent = Intent(activity, AuthCreateAccountActivity::class.java)
            intent.putExtra("came_from_the_app", true)
            startActivity(intent)
            // Applied after startActivity so that the cross-fade replaces the default activity
            // transition.
            TransitionUtils.overrideTransition(activity, TransitionUtils.Transition.CROSS_FADE)
        }
    }

    //endregion

    // Sensor for motion
    private val sensorListener: SensorEventListener = object : SensorEventListener {
        // Uses the first and third readings of the event, scales each by -20 and sets them as the
        // physics layout's gravity; for example, a reading of 0.5 becomes -10 on that axis.
        override fun onSensorChanged(sensorEvent: SensorEvent) {
            val xOffset = sensorEvent.values[0]
            val yOffset = sensorEvent.values[2]

            // Move background if bubble layout is turned on
            if (isSensorEnabled()) {
                if (null == binding) {
                    return
                }

                // Change the gravity of the physics layout
                binding!!.physicsLayout.physics.setGravity(xOffset * -20f, yOffset * -20f)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    private fun isSensorEnabled() = hasSensor

    companion object {
        private const val START_SCREEN_KEY = "start_screen_key"

        /**
         * The Int is stored as given; create(1) opens on WEEK, create(2) on ALL_TIME, and any
         * other value on DAY.
         */
        fun create(startScreen: Int): StatsFragment {
            val bundle = Bundle()
            bundle.putInt(START_SCREEN_KEY, startScreen)
            val fragment = StatsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
