/*
 * Callbacks for touch handling: raw motion events, progress, swipes with direction and velocity,
 * drags, cancel and view selection.
 */
package app.ui.widgets;

import android.view.MotionEvent;

public interface GestureListener {

    void onTouchEvent(MotionEvent ma);

    void onProgress(float x);

    void onSwipe(String direction, float velocity_x, float velocity_y);

    void onDrag(float moveX, float moveY);

    void onCancel();

    void onSelected(int viewId);
}
