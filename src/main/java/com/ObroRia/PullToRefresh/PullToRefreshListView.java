/*
 * Supplies a plain ListView as the refreshable view and answers the edge checks from its child
 * positions. When scroll loading is enabled, it adds a footer LoadingLayout to the list. When
 * scrolling then stops on the last item, it marks that footer refreshing and asks the listener for
 * the next page through notifyPullUp. It registers itself as the list's scroll listener and
 * forwards every scroll callback to the listener set through setOnScrollListener.
 */
package com.ObroRia.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ObroRia.PullToRefresh.ILoadingLayout.State;

/**
 * 可下拉刷新的ListView, 打开滑动加载后列表滚到底部时在末尾显示加载行并加载下一页
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private LoadingLayout loadMoreLayout;
	private AbsListView.OnScrollListener scrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list counts as at the top; otherwise the first child must be item 0 and must
		// not be scrolled above the top padding.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		// Mirrors the top check: the last adapter item is visible and its bottom sits inside the
		// bottom padding.
		return count == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		if (scrollLoadEnabled && loadMoreLayout == null) {
			loadMoreLayout = new LoadingLayout(getContext(), false);
			// Added as a non-selectable footer; a second enable call does nothing because
			// loadMoreLayout is already set.
			getRefreshableView().addFooterView(loadMoreLayout, null, false);
		} else if (!scrollLoadEnabled && loadMoreLayout != null) {
			getRefreshableView().removeFooterView(loadMoreLayout);
			loadMoreLayout = null;
		}
	}

	/**
	 * Only stored here; the ListView itself keeps this class as its listener, and the calls below
	 * forward to this one.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (loadMoreLayout != null) {
			loadMoreLayout.setState(State.RESET);
		}
	}

	@Override
	protected boolean isRefreshing() {
		// Counting the footer blocks both drag interception and a repeated scroll-stop load while
		// a page is loading.
		return super.isRefreshing() || (loadMoreLayout != null && loadMoreLayout.getState() == State.REFRESHING);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只在列表确实滚动过(放不下一屏)且停在末尾时加载
		if (loadMoreLayout != null && scrollState == SCROLL_STATE_IDLE && !isRefreshing()
				&& view.getLastVisiblePosition() == view.getCount() - 1 && view.canScrollVertically(-1)) {
			loadMoreLayout.setState(State.REFRESHING);
			// With no listener, nothing would ever complete the load, so the footer goes straight
			// back to reset.
			if (!notifyPullUp()) {
				loadMoreLayout.setState(State.RESET);
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
