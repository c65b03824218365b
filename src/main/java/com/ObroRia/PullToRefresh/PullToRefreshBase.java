/*
 * Stacks a header LoadingLayout, the subclass's refreshable view and a footer LoadingLayout
 * vertically. Negative padding hides the header and footer, and changing this layout's scrollY
 * reveals them. onInterceptTouchEvent decides when a vertical drag belongs to the container.
 * onTouchEvent then scrolls at half finger speed and passes the pull distance to the matching
 * loading layout. On release it either starts a refresh through the listener or animates back to
 * 0, and callers must call the matching complete method to collapse it again.
 */
package com.ObroRia.PullToRefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ObroRia.PullToRefresh.ILoadingLayout.State;

/**
 * 下拉刷新/上拉加载的基类: 竖直排列头部、可刷新的View和底部, 头部和底部藏在边界外,
 * 拉动时滚动整个布局把它们露出来
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与布局滚动距离之比 */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	/**
	 * Set once a move passes the start test and cleared on up or cancel; while it is true the rest
	 * of the gesture goes to onTouchEvent.
	 */
	private boolean dragging;
	private float downY;
	private float startY;
	private int startScroll;
	private ObjectAnimator animator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 负的上下内边距把头和底推到边界外, 可刷新的View正好占满整个高度
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Measured with unspecified specs so their heights are known now, before any layout, for
		// the padding below.
		headerLayout.measure(0, 0);
		footerLayout.measure(0, 0);
		setPadding(0, -headerLayout.getMeasuredHeight(), 0, -footerLayout.getMeasuredHeight());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的View是否已在底部 */
	protected abstract boolean isReadyForPullUp();

	/** 滑动到底部自动加载 */
	public abstract void setScrollLoadEnabled(boolean scrollLoadEnabled);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/** 下拉刷新结束, 收起头部 */
	public void onPullDownRefreshComplete() {
		if (headerLayout.getState() == State.REFRESHING) {
			headerLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	/** 上拉加载结束, 收起底部 */
	public void onPullUpRefreshComplete() {
		if (footerLayout.getState() == State.REFRESHING) {
			footerLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	protected boolean isRefreshing() {
		return headerLayout.getState() == State.REFRESHING || footerLayout.getState() == State.REFRESHING;
	}

	/** 通知监听者加载下一页, 没有监听者时返回false */
	protected boolean notifyPullUp() {
		if (refreshListener == null) {
			return false;
		}
		refreshListener.onPullUpToRefresh(this);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While either layout is refreshing no new drag is intercepted, so a second refresh can't
		// start on top of the first.
		if ((!pullRefreshEnabled && !pullLoadEnabled) || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A drag starts once the finger passes the slop and one of two things holds: the
			// layout is already scrolled, which resumes a partial pull, or the view is at the edge
			// this direction needs and that direction is enabled.
			if (!dragging && Math.abs(dy) > touchSlop
					&& (getScrollY() != 0 || (dy > 0 ? pullRefreshEnabled && isReadyForPullDown() : pullLoadEnabled && isReadyForPullUp()))) {
				dragging = true;
				startY = ev.getY();
				// The drag continues from the current scroll, so grabbing the layout mid-animation
				// doesn't make it jump.
				startScroll = getScrollY();
				if (animator != null) {
					animator.cancel();
				}
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// E.g. startScroll 0 with the finger 100 px below startY gives y = -50, which reveals
			// 50 px of header.
			int y = (int) (startScroll - (ev.getY() - startY) / FRICTION);
			// Negative y is allowed only for an enabled pull-down at the top, and positive y only
			// for an enabled pull-up at the bottom; otherwise the layout snaps to 0.
			if (y < 0 ? !pullRefreshEnabled || !isReadyForPullDown() : !pullLoadEnabled || !isReadyForPullUp()) {
				y = 0;
			}
			scrollTo(0, y);
			if (y != 0) {
				(y < 0 ? headerLayout : footerLayout).onPull(Math.abs(y));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			boolean down = getScrollY() < 0;
			LoadingLayout layout = down ? headerLayout : footerLayout;
			if (getScrollY() != 0 && layout.getState() == State.RELEASE_TO_REFRESH && refreshListener != null) {
				layout.setState(State.REFRESHING);
				// Leaves exactly the content height showing, so the spinner stays visible during
				// the refresh.
				smoothScrollTo(down ? -layout.getContentSize() : layout.getContentSize());
				if (down) {
					refreshListener.onPullDownToRefresh(this);
				} else {
					refreshListener.onPullUpToRefresh(this);
				}
			} else {
				headerLayout.setState(State.RESET);
				footerLayout.setState(State.RESET);
				smoothScrollTo(0);
			}
			break;
		}
		return true;
	}

	private void smoothScrollTo(int y) {
		if (animator != null) {
			animator.cancel();
		}
		// Animates the scrollY property over 250 ms, starting from the current position, through
		// setScrollY.
		animator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(250);
		animator.start();
	}
}
