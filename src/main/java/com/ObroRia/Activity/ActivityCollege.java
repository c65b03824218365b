/*
 * Lists colleges so the user can follow or unfollow them and pick one to return to the caller.
 * When the "isOther" extra is true, it instead shows another user's followed colleges, and item
 * clicks do nothing. BBSServer requests post their replies to handler: what 0 for success, what 1
 * for failure. Pages of all colleges are appended to entityColleges as the user pulls up. The
 * search box only filters what is already loaded. Each follow toggle sends a follow or cancel
 * request, and attentionHandler then refetches the followed list so allAttentionNumber stays
 * current. KeyBack reads that count and refuses to leave while no college is followed.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterCollege;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

/**
 * 搜索或编辑用户所关注大学的Activity
 */
public class ActivityCollege extends ActivityBase implements AdapterView.OnItemClickListener, TextWatcher,
		AdapterCollege.onAttentionListener, PullToRefreshBase.OnRefreshListener<ListView> {
	
	/** 大学列表ListView的Adapter */
	private AdapterCollege adapterCollege;
	/** BBSServer实例 */
	private BBSServer bbsServer;
	/** 大学查询输入框 */
	private EditText editText_input;
	/** 线程加载框 */
	private FrameLoading frameLoading;
	/** 搜索按钮 */
	private ImageButton imageButton_search;
	/** 输入法管理器 */
	private InputMethodManager inputMethodManager;
	/** 大学信息列表 */
	private ListView listView;
	/** 拉动刷新 */
	private PullToRefreshListView pullToRefreshListView;
	/** 标题栏 */
	private TitleView titleView;
	/** 用户ID */
	private String userId = "1";
	/** 所要查询的大学名称 */
	private String college = "";
	/** 分页显示，当前页数 */
	private String pageIndex = "1";
	/** 分页显示，每页的条数 */
	private String displayNumber = "15";
	/** 所要跳转展示的版块Id */
	private String zoneId = null;
	/** 通过其他界面进入该界面标识 */
	private boolean isOther = false;
	/** 所关注的大学信息是否发生改变 */
	private boolean attentionChange = false;
	/** 所关注大学的数量 */
	private int allAttentionNumber = 0;
	/** 所有大学信息 */
	private ArrayList<EntityCollege> entityColleges = new ArrayList<EntityCollege>();
	/** Handler处理操作UI界面 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Both requests deliver their results here. A message with arg1 9 carries the
		// followed-college list, and only its size is kept, to block leaving with zero followed.
		// Any other what 0 message is one page of all colleges; with isOther, the list shown is
		// that user's followed colleges.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (msg.arg1 == BBSServer.SERVER_API_ATTENTION_COLLEGE_LIST && !isOther) {
						ArrayList<EntityCollege> colleges = (ArrayList<EntityCollege>) msg.obj;
						allAttentionNumber = colleges.size();
						break;
					}
					ArrayList<EntityCollege> page = (ArrayList<EntityCollege>) msg.obj;
					// The first page becomes the list object itself. Later pages are appended one
					// by one to that same list.
					if (entityColleges.size() == 0) {
						entityColleges = page;
					} else {
						for (int i = 0; i < page.size(); i++) {
							entityColleges.add(page.get(i));
						}
					}
					adapterCollege.setEntityColleges(entityColleges);
					adapterCollege.notifyDataSetChanged();
					frameLoading.hideFrame();
					pullToRefreshListView.onPullUpRefreshComplete();
					// Later pages only ever add entries, so an empty list here means the first
					// load returned nothing; the screen then closes after the toast.
					if (entityColleges.size() == 0) {
						Toast.makeText(ActivityCollege.this, "没有找到大学！", Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				// what 1 is a failure. A page that failed is asked for again by the next pull-up;
				// the loading ends and says why.
				case 1:
					// onPullUpToRefresh advances pageIndex before sending the request, so stepping
					// it back makes the next pull-up ask for the same page. For example, a failed
					// page 3 sets it to 2, and page 1 is never lowered.
					if (!"1".equals(pageIndex)) {
						pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
					}
					frameLoading.hideFrame();
					pullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(ActivityCollege.this, "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 设置Activity要显示的布局界面
	 * @return 布局界面的layout Id
	 */
	@Override
	public int setContent() {
		return R.layout.activity_university;
	}
	
	/** 初始化界面布局 */
	@Override
	public void initView() {
		// 初始化界面布局
		isOther = getIntent().getBooleanExtra("isOther", false);
		zoneId = getIntent().getStringExtra("zoneId");
		bbsServer = new BBSServer();
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.white);
		adapterCollege = new AdapterCollege(this);
		adapterCollege.setOther(isOther);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titleView.setTextMid("关注大学");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		editText_input = (EditText) findViewById(R.id.edittext_university_input);
		imageButton_search = (ImageButton) findViewById(R.id.imagebutton_university_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_university);
		// 拉动刷新控件设置（只可上拉加载，不可下拉刷新）
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(false);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		listView.setDividerHeight(1);
		listView.setAdapter(adapterCollege);
		// 关注按钮点击监听器
		adapterCollege.setOnAttentionListener(this);
		// 搜索大学按钮点击监听器（根据关键字查询大学）
		imageButton_search.setOnClickListener(this);
		// 输入框文本输入监听器
		editText_input.addTextChangedListener(this);
		// With no logged-in user, userId stays "1", and that value is sent with the page requests
		// and any follow requests.
		if (Utile.entityUserInfo != null) {
			userId = Utile.entityUserInfo.getUserId();
		}
		frameLoading.showFrame();
		// For another user, only their followed list is requested. No page of all colleges is
		// loaded, so pull-up paging has no page 1 to start from.
		if (isOther) {
			// 他的大学：只列出该用户关注的大学
			bbsServer.AttentionCollegeList(handler, getIntent().getStringExtra("uid"));
			return;
		}
		// A logged-in user's followed count is fetched together with page 1, so allAttentionNumber
		// is known before any toggle happens.
		if (Utile.entityUserInfo != null) {
			bbsServer.AttentionCollegeList(handler, Utile.entityUserInfo.getUserId());
		}
		bbsServer.AllCollege(handler, userId, college, pageIndex, displayNumber, zoneId);
	}
	
	/** 控件监听器回调 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_university_search:
			// An empty keyword is refused with a toast. The filter is cleared instead by emptying
			// the box, which onTextChanged handles.
			String keyWord = editText_input.getText().toString();
			if (!keyWord.equals("")) {
				search(keyWord);
				inputMethodManager.hideSoftInputFromWindow(editText_input.getWindowToken(), 0);
			} else {
				Toast.makeText(ActivityCollege.this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回按键回调
	 */
	@Override
	@SuppressLint("WorldReadableFiles")
	public void KeyBack() {
		// Leaving is blocked only when the user is logged in, colleges are loaded, a follow was
		// toggled and the last known followed count is zero. When such a change happened with at
		// least one college followed, the result is code 3 with extra id 0.
		if (isOther) {
			finish();
		} else {
			if (entityColleges.size() == 0) {
				finish();
			} else if (Utile.entityUserInfo == null) {
				finish();
			} else if (!attentionChange) {
				finish();
			} else {
				if (allAttentionNumber == 0) {
					Toast.makeText(ActivityCollege.this, "请至少关注一所大学", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", 0);
					setResult(3, intent);
					finish();
				}
			}
		}
	}
	
	/** 根据关键字搜索大学信息 */
	private void search(String keyWord) {
		// A case-sensitive substring test on each loaded name builds a new list for the adapter.
		// entityColleges itself is not changed, so clearing the box can restore it.
		ArrayList<EntityCollege> collegeTemp = new ArrayList<EntityCollege>();
		for (int i = 0; i < entityColleges.size(); i++) {
			String name = entityColleges.get(i).getName();
			if (name.contains(keyWord)) {
				collegeTemp.add(entityColleges.get(i));
			}
		}
		// With no match the adapter keeps whatever list it showed before.
		if (collegeTemp.size() == 0) {
			Toast.makeText(ActivityCollege.this, "无搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			adapterCollege.setEntityColleges(collegeTemp);
			adapterCollege.notifyDataSetChanged();
		}
	}
	
	/** 列表子项目点击监听器（选择已关注的大学） */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A college can be picked if it is followed or if nobody is logged in. The result carries
		// its fid with code 3 if any follow was toggled during this visit, otherwise code 2.
		if (!isOther) {
			EntityCollege entityCollege = (EntityCollege) adapterCollege.getItem(position);
			if (entityCollege.getIsAttention() != 0 || Utile.entityUserInfo == null) {
				if (attentionChange) {
					Intent intent = new Intent();
					intent.putExtra("fid", entityCollege.getFid());
					setResult(3, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("fid", entityCollege.getFid());
					setResult(2, intent);
					finish();
				}
			} else {
				Toast.makeText(ActivityCollege.this, "请先关注大学", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	/**
	 * 搜索框文本输入监听
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke. An emptied box puts the full loaded list back into the adapter.
		if (s.length() == 0) {
			adapterCollege.setEntityColleges(entityColleges);
			adapterCollege.notifyDataSetChanged();
		} else {
			search(s.toString());
		}
	}
	
	/** “关注”按钮点击监听检测 */
	@Override
	public void isAttention(String fid, int attention) {
		// The adapter reports the current state, and it is flipped for the matching college. For
		// example, attention 1 on a followed college becomes 0 and sends CancelCollege. Any value
		// other than 0 or 1 sends no request.
		attentionChange = true;
		for (int i = 0; i < entityColleges.size(); i++) {
			if (fid.equals(entityColleges.get(i).getFid())) {
				if (attention == 1) {
					attention = 0;
				} else {
					attention = 1;
				}
				entityColleges.get(i).setIsAttention(attention);
				break;
			}
		}
		// 关注或取消关注大学
		if (attention == 1) {
			bbsServer.AttentionCollege(attentionHandler, userId, fid);
		} else if(attention == 0) {
			bbsServer.CancelCollege(attentionHandler, userId, fid);
		}
	}
	
	/** 关注或取消的请求返回后，获取关注大学数量（防止全部取消） */
	@SuppressLint("HandlerLeak")
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply to a follow or cancel request triggers this refetch, whatever its what
			// value. The new list size then overwrites allAttentionNumber in handler.
			bbsServer.AttentionCollegeList(handler, Utile.entityUserInfo.getUserId());
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
	
	/** 上拉加载更多数据 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The first college's total is compared with the next page number. For example, total 4
		// with pageIndex "3" loads page 4, while pageIndex "4" stops and shows a toast.
		int totle = entityColleges.get(0).getTotal();
		int index = Integer.parseInt(pageIndex) + 1;
		if (totle >= index) {
			pageIndex = index + "";
			bbsServer.AllCollege(handler, userId, college, pageIndex, displayNumber, zoneId);
		} else {
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(ActivityCollege.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		}
	}

}
