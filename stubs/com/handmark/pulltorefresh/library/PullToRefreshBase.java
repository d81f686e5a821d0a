/*
 * Stand-in for PullToRefresh 2.1's com.handmark.pulltorefresh.library.PullToRefreshBase (the
 * real library is not served here). A vertical LinearLayout: a pull header (status line
 * 下拉刷新 / 松开刷新 / 正在刷新..., plus the last-updated label; hidden when idle) above a FrameLayout
 * holding the refreshable view (and the empty view, when one is set). In mode PULL_FROM_START
 * (the default), dragging down while the refreshable view is at its top shows the header, and
 * releasing after a pull of 60 dp or more starts refreshing: OnRefreshListener2.
 * onPullDownToRefresh is called and the header stays until onRefreshComplete(). setRefreshing()
 * starts the same refresh without a gesture, as in the real library. While refreshing, touches
 * to the refreshable view are swallowed unless setScrollingWhileRefreshingEnabled(true).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    protected final T mRefreshableView;
    protected final FrameLayout mRefreshableViewWrapper;
    private final LinearLayout headerLayout;
    private final TextView headerStatus;
    private final TextView headerLastUpdated;
    private final int touchSlop;
    private final int refreshThreshold;

    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled;
    private OnRefreshListener2<T> refreshListener2;

    private boolean beingDragged;
    private float initialX;
    private float initialY;
    private float pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = (int) (60 * density + 0.5f);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        int pad = (int) (10 * density + 0.5f);
        headerLayout.setPadding(pad, pad, pad, pad);
        headerStatus = new TextView(context);
        headerStatus.setTextColor(Color.DKGRAY);
        headerStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerLastUpdated = new TextView(context);
        headerLastUpdated.setTextColor(Color.GRAY);
        headerLastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerLastUpdated.setVisibility(GONE);
        headerLayout.addView(headerStatus);
        headerLayout.addView(headerLastUpdated);
        headerLayout.setVisibility(GONE);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** PULL_FROM_START, the only mode, is always on. */
    public final void setMode(Mode mode) {
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener2 = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        this.scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLastUpdated.setText(label);
                headerLastUpdated.setVisibility(label == null ? GONE : VISIBLE);
            }
        };
    }

    public final void setRefreshing() {
        if (!refreshing) {
            startRefreshing();
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.setVisibility(GONE);
        }
    }

    private void startRefreshing() {
        refreshing = true;
        headerStatus.setText("正在刷新...");
        headerLayout.setVisibility(VISIBLE);
        if (refreshListener2 != null) {
            refreshListener2.onPullDownToRefresh(this);
        }
    }

    private boolean blocksTouches() {
        return refreshing && !scrollingWhileRefreshingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (blocksTouches()) {
            return true;
        }
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialX = event.getX();
                initialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = Math.abs(event.getX() - initialX);
                if (dy > touchSlop && dy > dx && isReadyForPullStart()) {
                    beingDragged = true;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocksTouches()) {
            return true;
        }
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isReadyForPullStart()) {
                    return false;
                }
                initialX = event.getX();
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pullDistance = Math.max(0, (event.getY() - initialY) / FRICTION);
                if (!beingDragged && pullDistance * FRICTION > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    headerStatus.setText(pullDistance >= refreshThreshold ? "松开刷新" : "下拉刷新");
                    headerLayout.setVisibility(pullDistance > 0 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getAction() == MotionEvent.ACTION_UP && pullDistance >= refreshThreshold) {
                        startRefreshing();
                    } else {
                        headerLayout.setVisibility(GONE);
                    }
                    pullDistance = 0;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
