/*
 * Extends the Material bottom sheet behavior so that the touch and nested scroll callbacks return
 * false or do nothing, which keeps user drags and nested scrolling from driving the sheet.
 */
package com.views.manager.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior that handles none of the touch and nested scroll callbacks it overrides.
 */
public class MyBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public MyBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBottomSheetBehavior() {
        super();
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returning false means the CoordinatorLayout does not route this touch stream to the
        // behavior.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        // Declining here means the coordinator skips the later nested pre-scroll, scroll and fling
        // calls for this gesture.
        return false;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
    }

    /**
     * Leaves consumed untouched, so the scrolling child keeps the full dx and dy.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return false;
    }
}
