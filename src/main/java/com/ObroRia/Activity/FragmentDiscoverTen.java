/*
 * Shows a paged list of posts fetched through bbsServer.CollegeClassPost. Pull-down reloads page
 * one, and scrolling or pulling up appends the next page. Every request answers through the one
 * Handler, which reads pullState to decide whether the reply replaces entityPosts or is appended
 * to it. It then pushes the list into the adapter and closes both refresh indicators. pageIndex is
 * raised before a pull-up request and lowered again when that request fails.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterDiscover;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class FragmentDiscoverTen extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private AdapterDiscover adapterDiscover;
	private FrameLoading frameLoading;
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Records which gesture sent the pending request. It starts as pull-up, so the first load from
	 * initView goes through the append path with an empty list.
	 */
	private int pullState = STATE_PULL_UP;
	private static final int STATE_PULL_UP = 0;
	private static final int STATE_PULL_DOWN = 1;

	/**
	 * Request parameters are kept as strings and sent unchanged with every CollegeClassPost call;
	 * onRefresh(String) replaces fid, and pageIndex moves between pages.
	 */
	private String fid = "";
	private String cid = "15";
	private String pageIndex = "1";
	private String displayNumber = "15";
	private ArrayList<EntityPost> entityPosts = new ArrayList<EntityPost>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a reply list; what 1 is a failure.
			switch (msg.what) {
			case 0:
				ArrayList<EntityPost> page = (ArrayList<EntityPost>) msg.obj;

				if (pullState == STATE_PULL_UP) {

					// With nothing shown yet, the page list itself becomes entityPosts; an empty
					// first page only raises the toast and leaves the empty list in place.
					if (entityPosts.size() == 0) {

						if (page.size() == 0) {

							Toast.makeText(getActivity(), "暂无数据",
									Toast.LENGTH_SHORT).show();

						} else {

							entityPosts = page;

						}

					} else {

						// Later pages are appended in order, so row positions keep matching
						// entityPosts indexes.
						for (int i = 0; i < page.size(); i++) {

							entityPosts.add(page.get(i));

						}

					}

				} else if (pullState == STATE_PULL_DOWN) {

					if (page.size() == 0) {

						Toast.makeText(getActivity(), "暂无数据",
								Toast.LENGTH_SHORT).show();

					} else {

						// A non-empty reload replaces the whole list; an empty one keeps the old
						// rows and only shows the toast.
						entityPosts = page;
						adapterDiscover.removeAllView();

					}

				}

				adapterDiscover.setEntityPosts(entityPosts);
				adapterDiscover.notifyDataSetChanged();
				frameLoading.hideFrame();
				// Both completions are called whatever the gesture was, so neither indicator is
				// left spinning.
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				break;
			case 1:
				// A page that failed is asked for again by the next pull-up; the loading ends and
				// says why.
				if (!"1".equals(pageIndex)) {
					// Example: a pull-up moved pageIndex from "2" to "3" and failed, so it returns
					// to "2"; page one is never lowered to zero.
					pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
				}
				frameLoading.hideFrame();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				Toast.makeText(getActivity(), "加载失败：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public int setContent() {
		return R.layout.fragment_discover_page;
	}

	@Override
	public void initView() {

		adapterDiscover = new AdapterDiscover(getActivity()) {

			@Override
			public void onPraiseClicked(View praiseBtn, int entityPostPosition) {

			}
		};
		frameLoading = new FrameLoading(getActivity(), contentView);
		frameLoading.setBackground(R.color.bg_main);

		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pulltorefresh_discover);
		pullToRefreshListView.setOnRefreshListener(this);
		// Turns on both loading at the list end and pull-down; they arrive in onPullUpToRefresh
		// and onPullDownToRefresh.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(true);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapterDiscover);
		listView.setDividerHeight(0);

		frameLoading.showFrame();
		bbsServer
				.CollegeClassPost(handler, fid, cid, pageIndex, displayNumber);
	}

	/**
	 * Swaps the forum id and reloads page one with the current cid, replacing the list.
	 */
	public void onRefresh(String fid) {
		this.fid = fid;
		pageIndex = "1";
		pullState = STATE_PULL_DOWN;
		// Unlike onPullDownToRefresh, this also shows the loading frame, which the handler hides
		// on success or failure.
		frameLoading.showFrame();
		bbsServer
				.CollegeClassPost(handler, fid, cid, pageIndex, displayNumber);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (Utile.entityUserInfo != null) {

			Intent intent = new Intent(getActivity(),
					ActivityPostDetail.class);
			// The position indexes entityPosts directly; no header or footer row is added to this
			// list.
			intent.putExtra("pid", entityPosts.get(position).getPid());
			intent.putExtra("title", entityPosts.get(position).getcName());
			startActivity(intent);

		} else {

			// Login starts with request code 0; onActivityResult only passes the result on to the
			// superclass.
			startActivityForResult(new Intent(getActivity(),
					ActivityLogin.class), 0);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// Going back to page one with STATE_PULL_DOWN makes the handler replace the list, not
		// append to it.
		pageIndex = "1";
		pullState = STATE_PULL_DOWN;
		bbsServer.CollegeClassPost(handler, fid, cid, pageIndex,
				displayNumber);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		pullState = STATE_PULL_UP;

		// The first post's total is treated as the page count. With total 3 and pageIndex "2",
		// index is 3 and page 3 is fetched; at "3", index 4 exceeds 3 and the end-of-data toast
		// shows. An empty list gives 0, so nothing loads.
		int totle = entityPosts.size() == 0 ? 0 : entityPosts.get(0).getTotal();
		int index = Integer.parseInt(pageIndex) + 1;

		if (totle >= index) {

			pageIndex = index + "";
			bbsServer.CollegeClassPost(handler, fid, cid, pageIndex,
					displayNumber);

		} else {

			// Only the pull-up indicator needs closing here, because no request was sent and the
			// handler will not run.
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT)
					.show();

		}

	}

}
