/*
 * It has a single method, so Java lambdas can implement it.
 */
package app.ui.screens;

/**
 * Receives the scroll state of a list (RecyclerView.SCROLL_STATE_IDLE, _DRAGGING or _SETTLING).
 */
public interface ScrollStateHandler {
    void onScrollStateChanged(int newState);
}
