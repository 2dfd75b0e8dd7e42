/*
 * SlidingDrawer that lets taps reach clickable views inside its handle. onInterceptTouchEvent asks
 * the recursive hasClickableAt whether a visible clickable view lies under the touch. If one does,
 * it declines to intercept so the child gets the event; otherwise the drawer's own handling
 * applies.
 */
package com.valrelia.client.app.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

/**
 * 把手上可点击的控件能收到点击的 SlidingDrawer（原生的会拦下把手上的所有触摸）
 */
@SuppressWarnings("deprecation")
public class ClickableSlidingDrawer extends SlidingDrawer {

    public ClickableSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View handle = getHandle();
        // Event coordinates are in the drawer's space; subtracting the handle's left and top moves
        // them into handle space. Example: with the handle at top 400, a touch at (50, 420) checks
        // point (50, 20) in the handle.
        if (hasClickableAt(handle, (int) event.getX() - handle.getLeft(), (int) event.getY() - handle.getTop())) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /** (x, y) 为 view 内的坐标 */
    private boolean hasClickableAt(View view, int x, int y) {
        // Points outside the view, or on a view that is not VISIBLE, never count, which also skips
        // hidden subtrees.
        if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()
                || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.isClickable()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Each child is tested in its own coordinates. For the point (50, 20) and a child
                // at left 40, top 10, the child sees (10, 10).
                if (hasClickableAt(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
