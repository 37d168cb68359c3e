/*
 * Sets the display cutout mode field on the given window layout params.
 */
package app.ui;

import android.view.WindowManager;

public abstract class WindowUtils {
    public static void setDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
