/*
 * A swipe-to-refresh layout that stops parent views from intercepting a gesture while it is
 * intercepting that gesture itself.
 */
package com.jalvalor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // The default decision sets both the return value and the disallow request; when it is
        // false, parents may intercept again.
        boolean isIntercept = super.onInterceptTouchEvent(event);
        // Keep parents from taking the gesture while this layout intercepts it
        requestDisallowInterceptTouchEvent(isIntercept);
        return isIntercept;
    }
}
