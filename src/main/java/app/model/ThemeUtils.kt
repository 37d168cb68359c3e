/*
 * Maps a buddy index onto parallel resource arrays for picture, colour, name and animation, each
 * guarded by valid(), and builds ThemeUtils objects that pair an index with its drawable. The
 * arrays and ThemeType must keep the same length and order, since a ThemeType value is used as an
 * array position.
 */
package app.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import si.alvovel.kobi.kobi.R

/**
 * The reading buddies (one theme each) and what a buddy index stands for: its picture, colours,
 * name and Lottie animation (in the order of SelectNameActivity's titles: fox, robot, ninja,
 * unicorn, smiley). An index out of range falls back to the first buddy.
 */
class ThemeUtils(@JvmField val id: Int, val drawable: Drawable) {

    enum class ThemeType(val value: Int) { FOX(0), ROBOT(1), NINJA(2), UNICORN(3), SMILEY(4) }

    enum class AvatarStyle { FULL, NO_QUESTION, SMALL_ROUND, SPEAKER, PORTRAIT_HAPPY }

    companion object {
        private val drawables = intArrayOf(R.drawable.buddy_fox, R.drawable.buddy_robot, R.drawable.buddy_ninja, R.drawable.buddy_unicorn, R.drawable.buddy_smiley)
        private val colors = intArrayOf(R.color.buddy_fox, R.color.buddy_robot, R.color.buddy_ninja, R.color.buddy_unicorn, R.color.buddy_smiley)
        private val names = intArrayOf(R.string.buddy_name_fox, R.string.buddy_name_robot, R.string.buddy_name_ninja, R.string.buddy_name_unicorn, R.string.buddy_name_smiley)
        private val animations = intArrayOf(R.raw.shaker_fox, R.raw.shaker_robot, R.raw.shaker_ninja, R.raw.shaker_unicorn, R.raw.shaker_smiley)

        /**
         * Any index outside 0..4, such as -1 or 7, becomes 0, the fox.
         */
        private fun valid(index: Int) = if (index in drawables.indices) index else 0

        /**
         * ThemeType entries run from 0 to 4 in order, so each list position equals its theme's
         * index.
         */
        @JvmStatic
        fun loadThemes(context: Context): List<ThemeUtils> = ThemeType.entries.map { defaultTheme(context, it.value) }

        /**
         * The stored id is the validated index, so an index of 9 yields id 0 with the fox's
         * drawable.
         */
        @JvmStatic
        @JvmOverloads
        fun defaultTheme(context: Context, index: Int = 0): ThemeUtils =
            ThemeUtils(valid(index), getAvatarDrawable(context, index, AvatarStyle.FULL))

        /** The buddy's picture; every style shows the same placeholder art. */
        @JvmStatic
        fun getAvatarDrawable(context: Context, index: Int, style: AvatarStyle): Drawable =
            ContextCompat.getDrawable(context, drawables[valid(index)])!!

        @JvmStatic
        fun resolveColor(context: Context, index: Int): Int = context.getColor(colors[valid(index)])

        /**
         * Mixes 80% white into the buddy colour: a channel of 0 becomes 204, and 255 stays 255.
         */
        @JvmStatic
        fun getBackgroundColor(context: Context, index: Int): Int =
            ColorUtils.blendARGB(resolveColor(context, index), 0xFFFFFFFF.toInt(), 0.8f)

        /**
         * Mixes 40% black into the buddy colour: a channel of 255 becomes 153.
         */
        @JvmStatic
        fun getTitleColor(context: Context, index: Int): Int =
            ColorUtils.blendARGB(resolveColor(context, index), 0xFF000000.toInt(), 0.4f)

        @JvmStatic
        fun getBuddyName(context: Context, index: Int): String = context.getString(names[valid(index)])

        @JvmStatic
        fun getBuddyAnimation(index: Int): Int = animations[valid(index)]
    }
}
