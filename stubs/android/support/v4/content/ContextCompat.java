// Stand-in for the old support library's ContextCompat, which MaterialBetterSpinner (the language list
// of the OCR save screen) calls: com.android.support:support-compat is served, but its resources clash
// with AndroidX core's in the one aapt run. It forwards to AndroidX's ContextCompat.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
