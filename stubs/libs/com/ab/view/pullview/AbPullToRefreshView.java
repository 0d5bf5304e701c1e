// Stand-in for AndBase's AbPullToRefreshView, written from the app's callers: a vertical LinearLayout
// holding header bar, the one content child from the layout (a ListView, ScrollView, ...) and footer
// bar. A vertical drag that the content can't follow (it is at its top, or at its bottom) is taken
// over; released past the touch slop it starts a pull-down refresh or a pull-up load (when that way
// is enabled and nothing runs yet): the listener is called once and the header/footer shows
// "正在刷新..."/"正在加载..." until onHeaderRefreshFinish()/onFooterLoadFinish().
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
    private final AbListViewHeader header;
    private final AbListViewFooter footer;
    private final int slop;
    private boolean pullRefreshEnable = true, loadMoreEnable = true, refreshing, loading;
    private OnHeaderRefreshListener headerListener;
    private OnFooterLoadListener footerListener;
    private float downY;
    private int drag = NONE;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new AbListViewHeader(context);
        footer = new AbListViewFooter(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children from the layout go between header and footer. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (footer != null && child != footer && (index < 0 || index >= getChildCount())) {
            index = getChildCount() - 1;
        }
        super.addView(child, index, params);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerListener = listener;
    }

    public AbListViewHeader getHeaderView() {
        return header;
    }

    public AbListViewFooter getFooterView() {
        return footer;
    }

    public void onHeaderRefreshFinish() {
        refreshing = false;
        header.hide();
    }

    public void onFooterLoadFinish() {
        loading = false;
        footer.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows one gesture; true once it is a pull this view takes over. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) drag = pullFor(dy);
                break;
            case MotionEvent.ACTION_UP:
                int pull = drag == NONE ? pullFor(dy) : drag;
                drag = NONE;
                if (pull == PULL_DOWN && dy > slop) {
                    refreshing = true;
                    header.show("正在刷新...");
                    if (headerListener != null) headerListener.onHeaderRefresh(this);
                    return true;
                }
                if (pull == PULL_UP && -dy > slop) {
                    loading = true;
                    footer.show("正在加载...");
                    if (footerListener != null) footerListener.onFooterLoad(this);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                break;
        }
        return drag != NONE;
    }

    private int pullFor(float dy) {
        if (refreshing || loading) return NONE;
        View content = getChildCount() > 2 ? getChildAt(1) : null;
        if (dy > slop && pullRefreshEnable && (content == null || !content.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (-dy > slop && loadMoreEnable && (content == null || !content.canScrollVertically(1))) {
            return PULL_UP;
        }
        return NONE;
    }
}
