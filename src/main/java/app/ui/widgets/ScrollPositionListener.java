/*
 * Adapts a ScrollStateHandler to RecyclerView's scroll listener. Only state changes are passed on;
 * onScrolled keeps the base class behavior.
 */
package app.ui.widgets;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.screens.ScrollStateHandler;

// Forwards RecyclerView scroll state changes to the handler.
public class ScrollPositionListener extends RecyclerView.OnScrollListener {
    ScrollStateHandler target;

    public ScrollPositionListener(ScrollStateHandler target) {
        this.target = target;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A null target throws NullPointerException here.
        this.target.onScrollStateChanged(newState);
    }
}
