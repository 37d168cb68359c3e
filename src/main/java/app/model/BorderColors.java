/*
 * Holds one shared palette in a static array that starts with seven built-in colours and is
 * replaced by an integer-array resource once init supplies a context. The context is kept only
 * through a weak reference, and while it is still reachable every getBorderColors call reloads the
 * resource and stores the result. getNextColorIndex derives an index from how many books the
 * selected user has, and getRandomColor returns a colour value picked at random.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import kotlin.jvm.internal.Intrinsics;

import app.ui.UiUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

// Palette of book border colours, refreshed from resources once a context is known.
@SuppressWarnings("unused")
public final class BorderColors {
    private static WeakReference cachedContext;

    public static final BorderColors instance = new BorderColors();

    /**
     * Must stay after instance: static initialisers run in textual order, so instance already
     * exists when defaultPalette is called here.
     */
    private static int[] borderColors = instance.defaultPalette();

    private BorderColors() {
    }

    private final int defaultColor() {
        // Same value as the first palette entry, #23c4bf, fully opaque.
        return 0xFF23C4BF;
    }

    private final int[] defaultPalette() {
        return new int[]{
                Color.parseColor("#23c4bf"),
                Color.parseColor("#28bc93"),
                Color.parseColor("#53c182"),
                Color.parseColor("#49d2a4"),
                Color.parseColor("#36d995"),
                Color.parseColor("#28d1bd"),
                Color.parseColor("#33cdb6")
        };
    }

    public final int[] getBorderColors() {
        Context context = null;
        if (cachedContext != null) {
            Reference ref = cachedContext;
            context = (Context) ref.get();
        }

        int[] colors;
        if (context != null) {
            Resources resources = context.getResources();
            colors = resources.getIntArray(2130903040);
            Intrinsics.checkNotNullExpressionValue(colors, "context.resources.getInt\u2026.array.borderColorsArray)");
            borderColors = colors;
        } else {
            colors = borderColors;
        }

        return colors;
    }

    public final int getNextColorIndex() {
        int index;
        try {
            // The index is the user's book count modulo palette length minus one; with 7 colours
            // and 9 books, 9 % 6 gives 3.
            int remainder = SessionState.instance.getUserBooks().size() % (borderColors.length - 1);
            index = remainder;
            if (remainder > borderColors.length - 1) {
                index = 0;
            }
        } catch (Exception e) {
            index = this.defaultColor();
        }

        return index;
    }

    public final int getRandomColor() {
        int color;
        try {
            color = UiUtils.randomInt(0, borderColors.length - 1);
            color = borderColors[color];
        } catch (NullPointerException e) {
            e.printStackTrace();
            color = this.defaultColor();
        }

        return color;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        cachedContext = new WeakReference(context);
        Resources resources = context.getResources();
        int[] colors = resources.getIntArray(2130903040);
        Intrinsics.checkNotNullExpressionValue(colors, "context.resources.getInt\u2026.array.borderColorsArray)");
        borderColors = colors;
    }
}
