/*
 * ListView with a pull-down refresh header and a tap-to-load footer. The header sits at position
 * 0, hidden by a negative top padding equal to its height. onTouchEvent tracks a downward drag
 * from the top and moves the header by a third of the finger distance. It steps state through
 * DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING via setHeadState, which updates the
 * header's views. Releasing past the header height calls onRequestLatest, and drags are ignored
 * until onRefreshComplete returns to DONE. Footer taps call onLoadMore once until finishFootView
 * resets the footer.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrelia.client.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、点底部加载更多的列表。下拉头是第0项。
 */
public class PincheListView extends ListView {

    /**
     * Header states. REFRESHING makes onTouchEvent stop tracking drags until the state goes back
     * to DONE.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与下拉头移动距离之比 */
    private static final int RATIO = 3;

    private View headView;
    private ImageView arrowImageView;
    private ProgressBar headProgressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    /**
     * Natural header height: both the hidden offset and the pull distance that arms a refresh.
     */
    private int headContentHeight;

    private View footView;
    private ProgressBar footProgressBar;
    private TextView footTextView;

    private int state = DONE;
    /**
     * True once a drag has a start point taken while the list was at the top.
     */
    private boolean isRecored;
    private int startY;
    private boolean supportRefresh = true;
    private OnRefreshListener refreshListener;

    public PincheListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.refresh_list_head, this, false);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // measure(0, 0) uses unspecified specs to get the header's natural height before any
        // layout.
        headView.measure(0, 0);
        headContentHeight = headView.getMeasuredHeight();
        // Starting in DONE applies the negative padding, so the header begins hidden.
        setHeadState(DONE);
        // Added as a non-selectable header, so it takes position 0 and every item position callers
        // see is shifted by one.
        addHeaderView(headView, null, false);

        footView = inflater.inflate(R.layout.refresh_list_footer, this, false);
        footProgressBar = (ProgressBar) footView.findViewById(R.id.refresh_list_footer_progressbar);
        footTextView = (TextView) footView.findViewById(R.id.refresh_list_footer_text);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a load is running, so further taps are ignored
                // until finishFootView hides it.
                if (refreshListener != null && footProgressBar.getVisibility() != VISIBLE) {
                    footProgressBar.setVisibility(VISIBLE);
                    footTextView.setText(R.string.app_list_footer_loading);
                    refreshListener.onLoadMore();
                }
            }
        });
        // The footer starts in its idle "more" state and is attached once.
        finishFootView();
        addFootView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag tracking needs refresh enabled, a listener and no refresh in progress; otherwise
        // events go straight to ListView.
        if (supportRefresh && refreshListener != null && state != REFRESHING) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press while the first row is visible starts tracking.
                if (getFirstVisiblePosition() == 0) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // If the list reaches the top mid-drag, tracking starts from the current point so
                // the header grows from zero instead of jumping.
                if (!isRecored && getFirstVisiblePosition() == 0) {
                    isRecored = true;
                    startY = tempY;
                }
                if (isRecored) {
                    // With a 60 px header, a 90 px drag gives offset 30: PULL_TO_REFRESH and
                    // padding -30, half the header. A 210 px drag gives 70: RELEASE_TO_REFRESH and
                    // padding 10.
                    int offset = (tempY - startY) / RATIO;
                    if (offset > 0) {
                        setHeadState(offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                        headView.setPadding(0, offset - headContentHeight, 0, 0);
                        // Keeps the list pinned at the top while the header grows.
                        setSelection(0);
                    } else if (state != DONE) {
                        // Dragging back to or above the start point collapses the header.
                        setHeadState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecored = false;
                // Only a release in RELEASE_TO_REFRESH starts a refresh; a short pull snaps back
                // to DONE.
                if (state == RELEASE_TO_REFRESH) {
                    setHeadState(REFRESHING);
                    refreshListener.onRequestLatest();
                } else if (state == PULL_TO_REFRESH) {
                    setHeadState(DONE);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setHeadState(int newState) {
        state = newState;
        switch (state) {
        case RELEASE_TO_REFRESH:
            arrowImageView.setRotation(180);
            tipsTextView.setText(R.string.app_list_header_refresh_up);
            break;
        case PULL_TO_REFRESH:
            arrowImageView.setRotation(0);
            tipsTextView.setText(R.string.app_list_header_refresh_down);
            break;
        case REFRESHING:
            // Shows the whole header while the refresh runs.
            headView.setPadding(0, 0, 0, 0);
            arrowImageView.setVisibility(GONE);
            headProgressBar.setVisibility(VISIBLE);
            tipsTextView.setText(R.string.app_list_header_refreshing);
            break;
        default:
            // A negative padding of the full height hides the header again.
            headView.setPadding(0, -headContentHeight, 0, 0);
            arrowImageView.setRotation(0);
            arrowImageView.setVisibility(VISIBLE);
            headProgressBar.setVisibility(GONE);
            tipsTextView.setText(R.string.app_list_header_refresh_down);
            break;
        }
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** 是否可以下拉刷新 */
    public void setSupportdRefresh(boolean supportRefresh) {
        this.supportRefresh = supportRefresh;
    }

    /** 刷新完成，收起下拉头 */
    public void onRefreshComplete() {
        // Stamps the header with month-day hour:minute before collapsing it.
        lastUpdatedTextView.setText(getContext().getString(R.string.app_list_header_refresh_last_update,
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
        setHeadState(DONE);
    }

    /** 加载更多完成，底部恢复为“加载更多” */
    public void finishFootView() {
        footProgressBar.setVisibility(GONE);
        footTextView.setText(R.string.app_list_footer_more);
    }

    public void addFootView() {
        // Adds only when the list has no footer at all, so repeated calls never add it twice.
        if (getFooterViewsCount() == 0) {
            addFooterView(footView, null, false);
        }
    }

    public void removeFootView() {
        // Removes the footer when any footer is present.
        if (getFooterViewsCount() > 0) {
            removeFooterView(footView);
        }
    }

    public interface OnRefreshListener {
        /** 下拉刷新 */
        void onRequestLatest();

        /** 加载更多 */
        void onLoadMore();
    }
}
