/*
 * Shows the hot post list from bbsServer.TenHot as a single page. initView and each pull-down
 * fetch it, and the Handler replaces entityPosts with every successful reply. A failure hides the
 * loading frame and toasts the server message, keeping the previous rows. A tap opens the post's
 * detail screen for a logged-in user and the login screen otherwise.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterDiscover;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class FragmentDiscoverTenHot extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private AdapterDiscover adapterDiscover;
	/**
	 * Null until the first successful reply; onItemClick checks for that before indexing.
	 */
	private ArrayList<EntityPost> entityPosts;
	private FrameLoading frameLoading;
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each reply replaces the list wholesale; nothing is appended, because this list
				// has no paging.
				entityPosts = (ArrayList<EntityPost>) msg.obj;
				adapterDiscover.setEntityPosts(entityPosts);
				adapterDiscover.notifyDataSetChanged();
				frameLoading.hideFrame();
				// Only the pull-down indicator is closed, since pull-up never sends a request in
				// this fragment.
				pullToRefreshListView.onPullDownRefreshComplete();
				break;
			case 1:
				frameLoading.hideFrame();
				pullToRefreshListView.onPullDownRefreshComplete();
				Toast.makeText(getActivity(), "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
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

		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pulltorefresh_discover);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require. It takes
		// the row position just past the last post.
		listView.addFooterView(footerView());
		listView.setAdapter(adapterDiscover);
		listView.setDividerHeight(0);

		frameLoading.showFrame();
		bbsServer.TenHot(handler);
	}

	private View footerView() {

		return LinearLayout.inflate(getActivity(), R.layout.view_row_footer, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (Utile.entityUserInfo != null) {
			// the footer row and clicks before loading have no post
			if (entityPosts == null || position >= entityPosts.size()) {
				return;
			}

			Intent intent = new Intent(getActivity(),
					ActivityPostDetail.class);
			intent.putExtra("pid", entityPosts.get(position).getPid());
			intent.putExtra("title", entityPosts.get(position).getcName());
			startActivity(intent);

		} else {

			// Login starts with request code 0; the result only reaches the superclass handler.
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
		// No loading frame is shown here; the pull-down indicator shows progress until the handler
		// completes it.
		bbsServer.TenHot(handler);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

}
