/*
 * Turns touch events on a view into swipe callbacks. onTouch passes every event to a
 * GestureDetector, whose inner listener classifies the motion as left, right, up or down and calls
 * the matching overridable hook. The direction field chooses fling or scroll handling; it is fixed
 * to FLING, so onScroll returns at once. onDown resets the distance and startY state used by the
 * scroll path, and subclasses override the four empty onSwipe methods.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector detector;
    /**
     * Vertical offset accumulated over scroll events; it is reset on down and after each vertical
     * swipe.
     */
    private int distance = 0;
    /**
     * Y of the down event, or of the last reported vertical swipe.
     */
    private float startY = 0;
    /**
     * Fixed at FLING, so only onFling can report swipes.
     */
    private final GestureMode direction = GestureMode.FLING;

    enum GestureMode {
        FLING, SCROLL
    }

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            distance = 0;
            startY = e.getY();
            // Returning true from onDown is needed for GestureDetector to keep delivering the
            // later fling and scroll events.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (direction != GestureMode.FLING)
                return false;

            // Distances are in pixels and velocities in pixels per second.
            int SWIPE_MIN_DISTANCE = 25;
            boolean resetGesture = false;
            int SWIPE_THRESHOLD_VELOCITY = 10;

            // Any exception while classifying is printed, and the gesture is reported as not
            // consumed.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger axis decides. For example, dx 40 and dy -30 at 200 px/s horizontally
                // is a right swipe, because 40 > 30, 40 > 25 and 200 > 10.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        resetGesture = true;
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                        resetGesture = true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // True only when a swipe callback ran.
            return resetGesture;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (direction != GestureMode.SCROLL) {
                return false;
            }

            // The scroll path needs 100 px of movement but has no velocity threshold.
            int SWIPE_MIN_DISTANCE = 100;
            boolean resetGesture = false;

            try {

                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Adds the current offset from startY on every scroll event, so distance grows
                // faster than the finger moves. For example, offsets of 40 and then 70 give 110,
                // which passes the threshold on the second event.
                distance += e2.getY() - startY;

                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        resetGesture = true;
                    }
                } else {
                    // A vertical swipe needs both the total move since the down event and the
                    // accumulated distance to exceed 100.
                    if (Math.abs(diffY) > SWIPE_MIN_DISTANCE) {
                        if (diffY > 0) {
                            if (Math.abs(distance) > SWIPE_MIN_DISTANCE) {
                                onSwipeDown();
                                // Moving startY to the current Y restarts accumulation, so the
                                // next vertical callback needs fresh movement.
                                startY = e2.getY();
                                Log.d("test", "Distance Y: " + distance);
                                distance = 0;
                            }
                        } else {
                            if (Math.abs(distance) > SWIPE_MIN_DISTANCE) {
                                onSwipeUp();
                                startY = e2.getY();
                                Log.d("test", "Distance Y: " + distance);
                                distance = 0;
                            }
                        }
                        // Set once diffY passes the threshold, even when distance held the
                        // callback back.
                        resetGesture = true;
                    }

                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return resetGesture;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onGestureReset has an empty body, so a confirmed tap only consumes the event.
            onGestureReset();
            return true;
        }
    }

    private void onGestureReset() {

    }

    /**
     * The swipe hooks have empty bodies; subclasses override the ones they need.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
