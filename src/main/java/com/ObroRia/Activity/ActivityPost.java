/*
 * Shows a paged, pull-to-refresh list of posts: either the user's own posts, or the posts of a
 * forum class chosen by fid and cid when state is STATE_CLASSFIY. Loads go through bbsServer to
 * handler, which appends a page on pull-up or replaces the list on pull-down, while pageIndex
 * holds the last page asked for. Tapping a row opens its detail for a logged-in user, and a long
 * press lets the author delete a post. The adapter's praise callback sends a like, and
 * postDetailHandler bumps that post's count locally when the reply arrives.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Activity.R;
import com.ObroRia.Adapter.AdapterPost;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class ActivityPost extends ActivityBase implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private TitleView titleView;
	private FrameLoading frameLoading;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private AdapterPost adapterPost;
	/**
	 * -1 when the extra is missing; only STATE_CLASSFIY selects class posts, any other value lists
	 * the user's own.
	 */
	private int state = -1;
	public final static int STATE_CLASSFIY = 0;
	private static final int STATE_PULL_UP = 0;
	private static final int STATE_PULL_DOWN = 1;
	/**
	 * Set by each pull callback and read by handler to choose append or replace; the first load
	 * counts as a pull-up.
	 */
	private int pullState = STATE_PULL_UP;
	private String uid = "", fid = "", cid = "", stateName = "";
	/**
	 * One-based page number kept as a string, parsed whenever it is stepped.
	 */
	private String pageIndex = "1";
	private String displayNumber = "15";
	/**
	 * Shared with the adapter; handler may swap in the received page object, so the adapter is
	 * handed the list again after every load.
	 */
	private ArrayList<EntityPost> entityPosts = new ArrayList<EntityPost>();

	/** 点赞 */
	private View praisingBtn = null;
	/** 点赞 */
	private EntityPost praisingEntityPost = null;

	@Override
	public int setContent() {
		return R.layout.activity_post_list;
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		fid = intent.getStringExtra("fid");
		cid = intent.getStringExtra("cid");
		state = intent.getIntExtra("state", -1);
		stateName = intent.getStringExtra("stateName");
		titleView = new TitleView(this);
		titleView.setTextMid(stateName);
		adapterPost = new AdapterPost(this) {

			@Override
			public void onPraiseClicked(View praiseBtn, int entityPostPosition) {
				// These fields hold the last tap; each reply names its own post by pid.
				EntityPost ep = entityPosts.get(entityPostPosition);
				if (ep != null) {
					// 点赞
					praisingEntityPost = ep;
					praisingBtn = praiseBtn;
					if (Utile.entityUserInfo != null) {
						bbsServer.PostNum(postDetailHandler, ep.getPid(),
								Utile.entityUserInfo.getUserId(), 2);
					}
				}
			}
		};
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.bg_main);
		titleView.setImageLeft(R.drawable.icon_arrow_left)
				.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_post_list);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapterPost);
		listView.setDividerHeight(0);
		frameLoading.showFrame();
		// Pull-down stays off for the user's own posts, because onPullDownToRefresh only asks for
		// class posts.
		if (state != STATE_CLASSFIY) {
			pullToRefreshListView.setPullRefreshEnabled(false);
			bbsServer.MyPost(handler, uid, pageIndex, displayNumber);
		} else {
			bbsServer.CollegeClassPost(handler, fid, cid, pageIndex,
					displayNumber);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<EntityPost> page = (ArrayList<EntityPost>) msg.obj;
				if (pullState == STATE_PULL_UP) {
					// An empty list takes the received page as its list, and an empty first page
					// only shows "暂无数据"; otherwise the page is appended to what is shown.
					if (entityPosts.size() == 0) {
						if (page.size() == 0) {
							Toast.makeText(ActivityPost.this, "暂无数据",
									Toast.LENGTH_SHORT).show();
						} else {
							entityPosts = page;
						}
					} else {
						for (int i = 0; i < page.size(); i++) {
							entityPosts.add(page.get(i));
						}
					}
				} else if (pullState == STATE_PULL_DOWN) {
					if (page.size() == 0) {
						Toast.makeText(ActivityPost.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					} else {
						// Pull-down replaces everything with page one and clears the adapter's
						// kept rows; an empty answer leaves the old list in place.
						entityPosts = page;
						adapterPost.removeAllView();
					}
				}
				adapterPost.setEntityPosts(entityPosts);
				adapterPost.notifyDataSetChanged();
				frameLoading.hideFrame();
				// Both pull states are closed because the handler does not track which pull
				// started the load.
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				break;
			case 1:// 获取数据失败
				// A page that failed is asked for again by the next pull-up; the loading ends and
				// says why.
				if (!"1".equals(pageIndex)) {
					// For example a failed page "3" steps back to "2", so the next pull-up asks
					// for "3" again; page one is never stepped below 1.
					pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
				}
				frameLoading.hideFrame();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				Toast.makeText(ActivityPost.this, "加载失败：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen needs a logged-in user; otherwise only a prompt is shown.
		if (Utile.entityUserInfo != null) {
			Intent intent = new Intent(this, ActivityPostDetail.class);
			intent.putExtra("pid", entityPosts.get(position).getPid());// 取得点击id
			intent.putExtra("title", entityPosts.get(position).getcName());
			startActivity(intent);
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = "1";// 下拉始终加载第一页
		pullState = STATE_PULL_DOWN;
		bbsServer.CollegeClassPost(handler, fid, cid, pageIndex, displayNumber);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullState = STATE_PULL_UP;
		// An empty list has no first post to read the total from, so paging stops here.
		if (entityPosts.isEmpty()) {
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(ActivityPost.this, "没有更多数据了", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The total on the first post is treated as a page count: with total 3 and pageIndex "3",
		// index 4 exceeds it and no request is sent.
		int totle = entityPosts.get(0).getTotal();
		int index = Integer.parseInt(pageIndex) + 1;
		if (totle >= index) {
			pageIndex = index + "";
			if (state != STATE_CLASSFIY) {
				bbsServer.MyPost(handler, uid, pageIndex, displayNumber);
			} else {
				bbsServer.CollegeClassPost(handler, fid, cid, pageIndex,
						displayNumber);
			}
		} else {
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(ActivityPost.this, "没有更多数据了", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The long press is consumed only when the delete dialog is shown, that is, for the
		// logged-in author of the post.
		final EntityPost post = entityPosts.get(position);
		final boolean result;
		if (Utile.entityUserInfo != null) {
			if (post.getAuthorId().equals(Utile.entityUserInfo.getUserId())) {
				// "否" sits on the positive button and just closes the dialog; "是" on the negative
				// button sends the delete.
				new AlertDialog.Builder(this)
						.setMessage("是否删除帖子")
						.setPositiveButton("否", null)
						.setNegativeButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The post is the one long-pressed, wherever it stands
										// when the user confirms.
										new JApi()
												.DeletePost(
														post.getPid(),
														new JApi.OnPostRequest<EntityBase>() {
															@Override
															public void onOk(
																	EntityBase temp) {
																// The post is removed from both the data list and
																// the adapter's rows where it stands now, so they
																// stay aligned.
																int at = adapterPost
																		.getEntityPosts()
																		.indexOf(post);
																// indexOf gives -1 if the post is no longer listed,
																// for example after a pull-down replaced the list,
																// and then nothing is removed.
																if (at >= 0) {
																	adapterPost
																			.getEntityPosts()
																			.remove(at);
																	adapterPost
																			.removeRowAt(at);
																}
																Toast.makeText(
																				ActivityPost.this,
																				"删除成功",
																				Toast.LENGTH_SHORT)
																		.show();
															}

															@Override
															public void onFail(
																	String msg) {
																Toast.makeText(
																				ActivityPost.this,
																				"删除失败",
																				Toast.LENGTH_SHORT)
																		.show();
															}
														});
									}
								}).create().show();
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Replies carry the API in arg1, the action in arg2 and the post's pid in obj; only like
	 * replies to SERVER_API_POST_NUM are acted on.
	 */
	private Handler postDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取数据完成
				switch (msg.arg1) {
				case BBSServer.SERVER_API_POST_NUM:// 点赞
					if (2 == msg.arg2) {// 点赞
						// The count string of the post the reply names (msg.obj is its pid) is
						// bumped locally, for example "7" becomes "8", without reloading the post.
						for (EntityPost ep : entityPosts) {
							if (ep.getPid().equals(msg.obj)) {
								ep.setPraiseNum((Integer.valueOf(ep
										.getPraiseNum()) + 1) + "");
							}
						}
						adapterPost.notifyDataSetChanged();
					}
					// The pending like is forgotten on any reply, success or failure, so these
					// fields only hold a tap still waiting for an answer.
					praisingEntityPost = null;
					praisingBtn = null;
					break;
				default:
					break;
				}
				break;
			case 1:// 点赞失败
				praisingEntityPost = null;
				praisingBtn = null;
				break;
			}
		}
	};
}
