/*
 * A recycler view that sets its adapter to null whenever it is detached from a window, so the
 * adapter is no longer attached to this view after it leaves the screen.
 */
package com.mivorio.dev616791.app645351;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Recycler view that clears its adapter on detach
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass's own detach handling; passing true asks RecyclerView to
        // remove and recycle the current item views while the adapter is swapped out.
        swapAdapter(null, true);
    }
}
