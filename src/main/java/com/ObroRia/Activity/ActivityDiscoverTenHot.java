/*
 * Shows the ten hottest posts from BBSServer.TenHot, reloaded by pulling down. A praise tap sends
 * PostNum with type 2, and the reply raises that post's count locally. A row click opens
 * ActivityPostDetail with the post's pid and name, but only for a logged-in user; otherwise the
 * login screen opens.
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
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class ActivityDiscoverTenHot extends ActivityBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private TitleView titleView;
	private FrameLoading frameLoading;
	private ListView listView;
	private AdapterDiscover adapterDiscover;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Null until the first successful load. Each load replaces the whole list, so a refresh never
	 * appends.
	 */
	private ArrayList<EntityPost> entityPosts;

	/**
	 * Set on a praise click and cleared when its reply or a failure arrives.
	 */
	private EntityPost praisingEntityPost = null;
	private View praisingBtn = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				entityPosts = (ArrayList<EntityPost>) msg.obj;
				adapterDiscover.setEntityPosts(entityPosts);
				adapterDiscover.notifyDataSetChanged();

				frameLoading.hideFrame();

				// Ending the pull-down state here covers the first load and each refresh, since
				// both use this handler.
				pullToRefreshListView.onPullDownRefreshComplete();

				break;
			case 1:
				// Message 1 is a failure: the loading ends and says why.
				frameLoading.hideFrame();
				pullToRefreshListView.onPullDownRefreshComplete();
				Toast.makeText(ActivityDiscoverTenHot.this, "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Handles the reply to a praise request. The remembered post and button are the last click's;
	 * the reply names its own post by pid.
	 */
	private Handler postDetailHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				switch (msg.arg1) {

				case BBSServer.SERVER_API_POST_NUM:

					// The count is raised locally only when arg1 is 21 and arg2 is 2, e.g. "7"
					// becomes "8", on the post whose pid is msg.obj, and the adapter redraws that
					// row.
					if (2 == msg.arg2) {

						// The praise count must be a decimal string, or Integer.valueOf throws.
						// Every post with a matching pid is raised.
						for (EntityPost ep : entityPosts) {
							if (ep.getPid().equals(msg.obj)) {
								ep.setPraiseNum(String.valueOf(Integer
										.valueOf(ep.getPraiseNum()) + 1));
							}
						}
						adapterDiscover.notifyDataSetChanged();

					}
					praisingEntityPost = null;
					praisingBtn = null;

					break;
				}

				break;

			// A failed praise resets the pending post and button and leaves the count unchanged.
			case 1:
				praisingEntityPost = null;
				praisingBtn = null;

				break;
			default:
				break;
			}
		};
	};

	@Override
	public int setContent() {
		return R.layout.activity_ten_hot;
	}

	@Override
	public void initView() {

		titleView = new TitleView(this);
		titleView.setTextMidWithArrow("十大火贴");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(
				this);

		adapterDiscover = new AdapterDiscover(this) {

			@Override
			public void onPraiseClicked(View praiseBtn, int entityPostPosition) {
				// As a row click: without a logged-in user, the login screen opens instead.
				EntityPost ep = entityPosts.get(entityPostPosition);
				if (Utile.entityUserInfo == null) {
					startActivityForResult(new Intent(ActivityDiscoverTenHot.this, ActivityLogin.class), 0);
				} else if (null != ep) {
					praisingEntityPost = ep;
					praisingBtn = praiseBtn;

					bbsServer.PostNum(postDetailHandler, ep.getPid(),
							Utile.entityUserInfo.getUserId(),
							2);
				}
			}

		};
		frameLoading = new FrameLoading(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_discover);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(this);
		// The footer is added before setAdapter, as older Android versions require. It takes the
		// row right after the last post, which onItemClick skips.
		listView.addFooterView(footerView());
		listView.setAdapter(adapterDiscover);
		listView.setDividerHeight(0);

		frameLoading.showFrame();
		bbsServer.TenHot(handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		}

	}

	private View footerView() {
		return LinearLayout.inflate(this, R.layout.view_row_footer, null);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// The reply goes to the same handler, so it replaces the list and ends the refresh.
		bbsServer.TenHot(handler);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Utile.entityUserInfo != null) {
			// the footer row and clicks before loading have no post
			if (entityPosts == null || position >= entityPosts.size()) {
				return;
			}
			Intent intent = new Intent(this, ActivityPostDetail.class);
			intent.putExtra("pid", entityPosts.get(position).getPid());
			intent.putExtra("title", entityPosts.get(position).getcName());
			startActivity(intent);
		} else {
			// The login screen is started with request 0, and onActivityResult only calls super,
			// so returning from it does not reload the posts.
			startActivityForResult(new Intent(this, ActivityLogin.class), 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
