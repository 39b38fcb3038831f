/*
 * A GestureDetector classifies the touch stream that RecyclerView passes through
 * onInterceptTouchEvent. A completed single tap makes that method report a click for the row under
 * the finger. A long press is reported from the detector's own onLongPress callback. Interception
 * never claims the gesture, so onTouchEvent and onRequestDisallowInterceptTouchEvent are left
 * empty.
 */
package net.norlanex.myclamp.control;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.norlanex.myclamp.views.interfaces.RecyclerClickListener;

/**
 * Turns taps and long presses on a row into RecyclerClickListener calls with the row's view and
 * position. Touches still reach the rows' own views.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true on the up
                // event of a tap, and that is the signal onInterceptTouchEvent uses to report a
                // click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is looked up from the press coordinates. A press over empty space yields
                // null and reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    clickListener.onItemLongClicked(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit, the detector only sees events that land on a row. Events
        // over empty space between rows are never fed to it.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClicked(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false means RecyclerView never routes the gesture to onTouchEvent and does not
        // take it from the child views.
        return false;
    }

    /**
     * Empty because interception always returns false, so RecyclerView never delivers events here.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
