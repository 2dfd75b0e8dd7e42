/*
 * A vertical picker that pads the caller's list with OFFSET blank rows at each end and shows every
 * entry as a centred TextView in one vertical LinearLayout. It sizes itself to exactly 2*OFFSET+1
 * rows. When the finger lifts, it checks the scroll position every 50 ms until it stops changing,
 * then snaps to the nearest row and reports that row. selectedIndex is shared by the snap task,
 * setSeletion and getSeletedIndex, and it counts the blank rows.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动，停下时对齐到最近一项，显示三项，中间为选中项
 */
public class WheelView extends ScrollView {

    /** 选中项上下各留的项数 */
    private static final int OFFSET = 1;

    /**
     * Callers subclass this and override onSelected; the default does nothing.
     */
    public static class OnWheelViewListener {
        /**
         * @param selectedIndex 含上方留空项的序号（第一项为 OFFSET）
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int itemHeight;
    private int textSize = 20;
    private int selectedIndex = OFFSET;
    private int initialY;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Polls until two reads 50 ms apart match, so a fling still in motion keeps rescheduling
     * itself.
     */
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (initialY != newY) {
                // 还在滚动
                startScrollerTask();
                return;
            }
            // Until setItems has measured a row, this is 0, and the division below would throw.
            if (itemHeight == 0) {
                return;
            }
            int remainder = newY % itemHeight;
            int divided = newY / itemHeight;
            // Rounds to the nearest row, with an exact half rounding down. With itemHeight 60 and
            // newY 100: remainder 40 > 30, so divided becomes 2 and the wheel snaps to 120.
            if (remainder > itemHeight / 2) {
                divided++;
            }
            if (remainder != 0) {
                smoothScrollTo(0, divided * itemHeight);
            }
            // divided is the top visible row; the centred row is OFFSET below it. Example: divided
            // 2 gives selectedIndex 3, which is data item 2.
            selectedIndex = divided + OFFSET;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setItems(List<String> list) {
        items.clear();
        // Blank rows let the first and last real items reach the centre slot.
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, while text size is in sp.
            tv.setPadding(0, 15, 0, 15);
            views.addView(tv);
            // Only the first row is measured; every row is assumed to share its height. A value
            // already set is kept by later setItems calls.
            if (itemHeight == 0) {
                // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the row reports its
                // natural height.
                tv.measure(0, 0);
                itemHeight = tv.getMeasuredHeight();
            }
        }
        requestLayout();
        // Every new list starts on its first real item.
        setSeletion(0);
    }

    /**
     * textSize is read only inside setItems, so set it before filling the wheel.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** 选中数据的第 position 项（不含留空项） */
    public void setSeletion(final int position) {
        selectedIndex = position + OFFSET;
        // Posting defers the scroll until after the layout requested in setItems.
        post(new Runnable() {
            @Override
            public void run() {
                // Offset position*itemHeight puts data item position in the centre slot, because
                // OFFSET blank rows sit above it.
                scrollTo(0, position * itemHeight);
            }
        });
    }

    /** 选中项在数据中的序号（不含留空项） */
    public int getSeletedIndex() {
        return selectedIndex - OFFSET;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void startScrollerTask() {
        initialY = getScrollY();
        postDelayed(scrollerTask, 50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only lifting the finger starts snapping; the fling that follows is caught by the
        // polling.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // With OFFSET 1 the view is exactly three rows tall. Before any row is measured, the
            // parent's spec is used unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
