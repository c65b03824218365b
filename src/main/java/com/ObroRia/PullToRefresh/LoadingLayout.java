/*
 * Inflates either the pull-to-refresh header layout or the load-more footer layout into itself,
 * and sets its progress bar and hint text from the current pull state. PullToRefreshBase drives it
 * by calling onPull while the user drags and setState on release or completion. The owner reads
 * getContentSize to decide how far to scroll.
 */
package com.ObroRia.PullToRefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ObroRia.Activity.R;

/**
 * 头部/底部的加载布局, header为true时是下拉刷新的头, 否则是上拉加载的底
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final boolean header;
	private final View content;
	private final View progressBar;
	private final TextView hintView;
	/**
	 * Starts at NONE, not RESET, so the constructor's setState(RESET) gets past the equality guard
	 * and sets the first hint.
	 */
	private State state = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		LayoutInflater.from(context).inflate(header ? R.layout.pull_to_refresh_header : R.layout.pull_to_load_footer, this);
		content = findViewById(header ? R.id.pull_to_refresh_header_content : R.id.pull_to_load_footer_content);
		progressBar = findViewById(header ? R.id.pull_to_refresh_header_progressbar : R.id.pull_to_load_footer_progressbar);
		hintView = (TextView) findViewById(header ? R.id.pull_to_refresh_header_hint_textview : R.id.pull_to_load_footer_hint_textview);
		setState(State.RESET);
	}

	@Override
	public int getContentSize() {
		// Before the first layout pass getHeight is still 0, so the measured height is used
		// instead.
		return content.getHeight() != 0 ? content.getHeight() : content.getMeasuredHeight();
	}

	@Override
	public void setState(State state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		progressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		if (state == State.REFRESHING) {
			hintView.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (state == State.RELEASE_TO_REFRESH) {
			hintView.setText(header ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_footer_hint_ready);
		} else {
			hintView.setText(header ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_refresh_header_hint_normal2);
		}
	}

	@Override
	public State getState() {
		return state;
	}

	/** 拉出的距离超过内容高度时松开即可刷新 */
	@Override
	public void onPull(float scrollValue) {
		if (state != State.REFRESHING) {
			// E.g. with content 60 px high, a pull of 61 px arms release-to-refresh and 60 px or
			// less stays at pull-to-refresh; the state is left alone while refreshing so the
			// spinner stays.
			setState(scrollValue > getContentSize() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}
}
