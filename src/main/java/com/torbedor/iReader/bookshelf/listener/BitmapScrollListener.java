/*
 * RecyclerView scroll listener that pauses VolleyLoader bitmap loading while the list is dragged
 * or flung, as set by the two flags, and resumes it when scrolling stops. Every event is then
 * passed on to an optional wrapped listener, so an existing scroll listener keeps working.
 */
package com.torbedor.iReader.bookshelf.listener;

import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.cache.VolleyLoader;

public final class BitmapScrollListener extends RecyclerView.OnScrollListener {

    private boolean pauseOnDrag;
    private boolean pauseOnFling;
    private RecyclerView.OnScrollListener delegate;

    public BitmapScrollListener(boolean pauseOnDrag, boolean pauseOnFling) {
        this(pauseOnDrag, pauseOnFling, null);
    }

    public BitmapScrollListener(boolean pauseOnDrag, boolean pauseOnFling, RecyclerView.OnScrollListener onScrollListener) {
        this.pauseOnDrag = pauseOnDrag;
        this.pauseOnFling = pauseOnFling;
        this.delegate = onScrollListener;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        switch (scrollState) {
            // Idle always resumes, even when neither flag caused a pause, so a pause from a drag
            // or fling never outlasts the scroll.
            case RecyclerView.SCROLL_STATE_IDLE:
                VolleyLoader.getInstance().resumeLoadBitmap();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDrag) {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                }
                break;
        }
        // Forwarding happens after the pause or resume, so the wrapped listener sees the loader
        // already in its new state.
        if (delegate != null) {
            delegate.onScrollStateChanged(recyclerView, scrollState);
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (delegate != null) {
            delegate.onScrolled(recyclerView, dx, dy);
        }
    }
}
