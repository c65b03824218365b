/*
 * Shows one college's posts in a pull-to-refresh list and pages them in from
 * bbsServer.CollegePostList. The replies reach handler, which either replaces entityPosts (refresh
 * and pull-down) or appends to it (pull-up), then gives the list to the adapter. pageIndex holds
 * the last page asked for: pull-up moves it on only while the first post's total allows, and a
 * failed reply moves it back. Row taps open the post for a logged-in user and send anyone else to
 * login. A long press lets an author delete their own post through JApi, and praise replies arrive
 * on postDetailHandler. entityCollege must be set, by the constructor or by restored state, before
 * initView, because refresh reads its fid.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterHome;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName FragmentHomePage
 * @Description 帖子列表 主界面
 */
public class FragmentHomePage extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * pullState takes one of these two values and tells handler case 0 whether to append the reply
	 * (pull-up) or replace the list with it (pull-down).
	 */
	private final static int STATE_PULL_UP = 0;
	private final static int STATE_PULL_DOWN = 1;
	private int pullState = STATE_PULL_UP;
	private ListView listView;
	private AdapterHome adapterHomeList;
	private EntityCollege entityCollege;
	private ArrayList<EntityPost> entityPosts;
	private FrameLoading frameLoading;
	private ImageButton btn_goto_top;
	/**
	 * Rows visible while the list sits at its top; it starts at 10 until the first onScroll at the
	 * top. With 6 rows visible there, the go-to-top button appears once the first visible row
	 * passes 6, for example at 7.
	 */
	private int mCellCountInOnePage = 10;
	/**
	 * Kept as a string because it is sent to the server as it stands; it is parsed with
	 * Integer.parseInt whenever it is raised or lowered.
	 */
	private String pageIndex = "1"; // 页面

	/**
	 * Page size sent with every CollegePostList request.
	 */
	private String displayNumber = "15"; // 页面显示的条数

	private View praisingBtn = null;

	/**
	 * Post and button of the last praise click; postDetailHandler clears them on every reply and
	 * raises the post that the reply names.
	 */
	private EntityPost praisingEntityPost = null;

	/**
	 * Leaves entityCollege null; onCreate fills it in from the saved bundle when the fragment is
	 * recreated.
	 */
	public FragmentHomePage() {
	}

	public FragmentHomePage(EntityCollege entityCollege) {
		this.entityCollege = entityCollege;
	}

	@Override
	public int setContent() {
		return R.layout.fragment_home_page;
	}

	@Override
	public void initView() {
		// The adapter reports praise clicks with an index into entityPosts itself, with no header
		// offset, unlike the row positions used by onItemClick.
		adapterHomeList = new AdapterHome(getActivity(), entityCollege) {
			@Override
			public void onPraiseClicked(View btnPraising,int entityPostPosition) {
				EntityPost ep = entityPosts.get(entityPostPosition);
				if (Utile.entityUserInfo == null) {
					// As a row tap: a visitor logs in first.
					startActivityForResult(new Intent(getActivity(), ActivityLogin.class), 0);
				} else if (ep != null) {
					praisingEntityPost = ep;
					praisingBtn = btnPraising;
					// Sends type 2; postDetailHandler only raises a count when the reply's arg2 is
					// 2.
					bbsServer.PostNum(postDetailHandler, ep.getPid(),Utile.entityUserInfo.getUserId(), 2);
					
				}
			}
		};
		// Shown by refresh and hidden by handler on both success and failure.
		frameLoading = new FrameLoading(getActivity(), contentView);
		// Starts empty; handler may swap in the reply's own list object, so the adapter is given
		// the current reference after each reply.
		entityPosts = new ArrayList<>();
		btn_goto_top = (ImageButton) contentView.findViewById(R.id.btn_up_home);
		btn_goto_top.setOnClickListener(this);
		// 下拉刷新
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_home);
		pullToRefreshListView.setOnRefreshListener(this);
		// Scroll loading is what triggers onPullUpToRefresh for the next page.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(true);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapterHomeList);
		listView.setDividerHeight(0);

		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					mCellCountInOnePage = visibleItemCount;
				}
				if (firstVisibleItem > mCellCountInOnePage) {
					btn_goto_top.setVisibility(View.VISIBLE);
				} else {
					btn_goto_top.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 初次使用的时候主动加载
		refresh();
	}

	/** 返回顶部 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Scrolls back to the top and hides the button at once; onScroll sets its visibility again
		// as the list moves.
		if (v.getId() == R.id.btn_up_home) {
			if (listView != null) {
				listView.smoothScrollToPosition(0);
			}
			btn_goto_top.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a post, so the post for a row is entityPosts at position - 1.
		if (Utile.entityUserInfo != null) {
			if (position != 0) {
				Intent intent = new Intent(getActivity(), ActivityPostDetail.class);
				intent.putExtra("pid", entityPosts.get(position - 1).getPid());
				intent.putExtra("title", entityPosts.get(position - 1).getcName());
				startActivity(intent);
			}
		} else {
			// Request code 0; onActivityResult only passes the result on to super.
			startActivityForResult(new Intent(getActivity(), ActivityLogin.class), 0);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Returning false here leaves the long press on row 0 unconsumed.
		if (position == 0) {
			return false;
		}
		final EntityPost post = entityPosts.get(position - 1);
		// The delete dialog is offered only for the logged-in user's own posts; any other post
		// returns false.
		if (Utile.entityUserInfo != null && post.getAuthorId().equals(Utile.entityUserInfo.getUserId())) {
			if (position != 0) {
				if (Utile.entityUserInfo != null && post.getAuthorId().equals(Utile.entityUserInfo.getUserId())) {
					// The delete runs from the negative button, labelled 是; the positive button,
					// labelled 否, only closes the dialog.
					new AlertDialog.Builder(getActivity()).setMessage("是否删除帖子").setPositiveButton("否", null).setNegativeButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new JApi().DeletePost(post.getPid(), new JApi.OnPostRequest<EntityBase>() {
								@Override
								public void onOk(EntityBase temp) {
									// The post is looked up where it stands now (another delete may
									// have moved it); the adapter row is its list index + 1.
									int at = entityPosts.indexOf(post);
									if (at >= 0) {
										entityPosts.remove(at);
										adapterHomeList.removeRowAt(at + 1);
									}
									Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFail(String msg) {
									Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}).create().show();
					// Consumes the long press once the dialog is shown.
					return true;
				}
			}
		}
		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A page the pager has already dropped (e.g. when it reloads on another college) ignores late replies.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// what 0 carries a page of posts; what 1 is a failure.
				ArrayList<EntityPost> page = (ArrayList<EntityPost>) msg.obj;
				// On pull-up, the first page becomes the list when the list is empty. Otherwise a
				// reply of 15 posts onto 15 posts gives 30, and an empty reply only shows a toast.
				if (pullState == STATE_PULL_UP) {
					if (entityPosts.size() == 0) {
						entityPosts = page;
					} else {
						if (page.size() == 0) {
							Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < page.size(); i++) {
								entityPosts.add(page.get(i));
							}
						}
					}
				} else if (pullState == STATE_PULL_DOWN) {
					// An empty pull-down reply keeps the old posts on screen; the list is cleared
					// only when a page with posts arrives.
					if (page.size() == 0) {
						Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
					} else {
						adapterHomeList.removeAllView();

						entityPosts = page;
					}
				}
				// Both refresh indicators are ended whichever pull started the request, so one
				// reply path serves refresh, pull-down and pull-up.
				adapterHomeList.setEntityPosts(entityPosts);
				frameLoading.hideFrame();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				break;
			case 1:
				// A page that failed is asked for again by the next pull-up; the loading ends and
				// says why.
				if (!"1".equals(pageIndex)) {
					// For example, "3" goes back to "2", so the next pull-up asks for page 3
					// again; "1" is never lowered.
					pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
				}
				frameLoading.hideFrame();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				Toast.makeText(getActivity(), "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always starts again from page 1.
		pageIndex = "1";
		pullState = STATE_PULL_DOWN;
		bbsServer.CollegePostList(handler, entityCollege.getFid(), pageIndex, displayNumber);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullState = STATE_PULL_UP;
		// The total from the first post is compared with page numbers: with total 3 and pageIndex
		// "3", index 4 exceeds it and nothing is requested. An empty list gives 0.
		int totle = entityPosts.size() == 0 ? 0 : entityPosts.get(0).getTotal();
		// For example, pageIndex "2" gives index 3.
		int index = Integer.parseInt(pageIndex) + 1;
		if (totle >= index) {
			pageIndex = index + "";
			bbsServer.CollegePostList(handler, entityCollege.getFid(), pageIndex, displayNumber);
		} else {
			// No request is sent, so handler will not run and the pull-up indicator has to be
			// closed here.
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// entityCollege is restored before super.onCreate, because initView and refresh read its
		// fid.
		if (savedInstanceState != null) {
			Serializable savedObj = savedInstanceState.getSerializable(KEY_SAVED_BUNDLE);
			if (savedObj != null) {
				entityCollege = (EntityCollege) savedObj;
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back.
		outState.putSerializable(KEY_SAVED_BUNDLE, entityCollege);
	}

	public void refresh() {
		// Marked as pull-down so the result replaces the list with page 1.
		pageIndex = "1";
		pullState = STATE_PULL_DOWN;
		frameLoading.showFrame();
		bbsServer.CollegePostList(handler, entityCollege.getFid(), pageIndex, displayNumber);
	}
	
	/**
	 * what 0 is a result whose arg1 names the server call; only the praise call is acted on. what
	 * 1 is a failure.
	 */
	private Handler postDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 返回执行结果
			case 0:
				switch (msg.arg1) {
				// 点赞
				case BBSServer.SERVER_API_POST_NUM:
					if (2 == msg.arg2) {
						// The praise count of the post the reply names (msg.obj is its pid) is stored
						// as a numeric string, so "7" becomes "8". A non-numeric value throws.
						for (EntityPost ep : entityPosts) {
							// Each post whose pid matches the reply is raised, so a post listed
							// twice is raised twice.
							if (ep.getPid().equals(msg.obj)) {
								ep.setPraiseNum(String.valueOf(Integer.valueOf(ep.getPraiseNum()) + 1));
							}
						}
						adapterHomeList.notifyDataSetChanged();
					}
					praisingEntityPost = null;
					praisingBtn = null;
					break;
				}
				break;
			case 1:
				// On failure the pending praise is cleared and no count changes.
				praisingEntityPost = null;
				praisingBtn = null;
				break;
			}
		}
	};
}
