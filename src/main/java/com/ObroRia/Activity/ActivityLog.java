/*
 * Lists a user's logs page by page through JApi.LogList, with LogList handling every reply.
 * pageIndex is shared state: onResume, pull-down and a successful publish reset it to "1", pull-up
 * moves it forward, and a failed later page moves it back. LogList checks pageIndex when the reply
 * arrives to choose between replacing and appending. The owner can write a log in a dialog, which
 * is sent with JApi.LogPublish and followed by a reload of page one.
 */
package com.ObroRia.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterLog;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityLog;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

/**
 * The logs of the user passed as "uid". Only the logged-in user's own logs can be written,
 * changed or deleted. The list is read again from page one whenever the screen comes back, so
 * edits and deletions made in ActivityLogDetail show up.
 */
public class ActivityLog extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView> {

	private TitleView titleView;
	private FrameLoading frameLoading;
	private PullToRefreshListView pullToRefreshListView;
	private AdapterLog adapterLog;
	private Dialog dialogPublish;

	/**
	 * Kept as Strings because they go straight into JApi calls; pageIndex is parsed only for
	 * arithmetic; 15 logs per page.
	 */
	private String uid = "", pageIndex = "1", displayNumber = "15";
	private boolean isMe = false;

	@Override
	public int setContent() {
		return R.layout.activity_log;
	}

	@Override
	public void initView() {
		uid = getIntent().getStringExtra("uid");
		// A missing "uid" extra gives null, and equals(null) is false, so the list is then
		// read-only.
		isMe = Utile.entityUserInfo != null && Utile.entityUserInfo.getUserId().equals(uid);

		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.bg_main);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		if (isMe) {
			titleView.setTextMid("我的日志");
			titleView.setTextRight("写日志").setOnClickListener(this);
		} else {
			titleView.setTextMid("他的日志");
		}

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_log);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(0);
		adapterLog = new AdapterLog(this);
		adapterLog.setMe(isMe);
		listView.setAdapter(adapterLog);
		// Shown here and hidden by the first LogList reply, which onResume requests.
		frameLoading.showFrame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load as well as the
		// reload.
		pageIndex = "1";
		new JApi().LogList(uid, pageIndex, displayNumber, new LogList());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_title_right: // 写日志
			dialogPublish();
			break;
		case R.id.button_uploadlog: // 发表
			// The fields are looked up in the dialog because the button and inputs live in the
			// dialog's layout.
			EditText editText_subject = (EditText) dialogPublish.findViewById(R.id.edittext_log_detail_subject);
			EditText editText_message = (EditText) dialogPublish.findViewById(R.id.edittext_log_detail_message);
			String title = editText_subject.getText().toString();
			String content = editText_message.getText().toString();
			if (title.equals("")) {
				Toast.makeText(this, "请填写日志标题", Toast.LENGTH_SHORT).show();
				break;
			}
			if (content.equals("")) {
				Toast.makeText(this, "请填写日志内容", Toast.LENGTH_SHORT).show();
				break;
			}
			frameLoading.showFrame();
			// uid is the logged-in user's own id here, since the write button only exists when
			// isMe is true.
			new JApi().LogPublish(uid, title, content, new JApi.OnPostRequest<EntityBase>() {
				@Override
				public void onOk(EntityBase temp) {
					Toast.makeText(ActivityLog.this, "日志发表成功", Toast.LENGTH_SHORT).show();
					dialogPublish.dismiss();
					// The frame stays up until the reload's LogList reply hides it.
					pageIndex = "1";
					new JApi().LogList(uid, pageIndex, displayNumber, new LogList());
				}

				@Override
				public void onFail(String msg) {
					frameLoading.hideFrame();
					Toast.makeText(ActivityLog.this, "日志发表失败", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 写日志的对话框
	 */
	private void dialogPublish() {
		// A new dialog each time starts with empty fields, and dialogPublish points at the latest
		// one for the button handler.
		dialogPublish = new Dialog(this);
		dialogPublish.setTitle("写日志");
		dialogPublish.setContentView(R.layout.activity_publish_log);
		dialogPublish.findViewById(R.id.button_uploadlog).setOnClickListener(this);
		dialogPublish.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = "1";
		new JApi().LogList(uid, pageIndex, displayNumber, new LogList());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// total is the number of pages.
		ArrayList<EntityLog> entityLogs = adapterLog.getEntityLogs();
		// On page 1 with total "3", index 2 is at most 3, so page 2 is requested; on page 3, index
		// 4 is more than 3, so loading stops with a toast; an empty list also stops.
		int index = Integer.parseInt(pageIndex) + 1;
		if (entityLogs.size() != 0 && Integer.parseInt(entityLogs.get(0).total) >= index) {
			pageIndex = index + "";
			new JApi().LogList(uid, pageIndex, displayNumber, new LogList());
		} else {
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(this, "数据加载完成", Toast.LENGTH_SHORT).show();
		}
	}

	class LogList implements JApi.OnPostRequest<ArrayList<EntityLog>> {
		@Override
		public void onOk(ArrayList<EntityLog> temp) {
			// Page one replaces the list, later pages are appended.
			if ("1".equals(pageIndex)) {
				adapterLog.setEntityLogs(temp);
				// The "no data" toast appears only when page one comes back empty.
				if (temp.size() == 0) {
					Toast.makeText(ActivityLog.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				adapterLog.getEntityLogs().addAll(temp);
			}
			adapterLog.notifyDataSetChanged();
			// Both completions are called because the reply does not record which gesture started
			// it.
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			frameLoading.hideFrame();
		}

		@Override
		public void onFail(String msg) {
			// A page that failed is asked for again by the next pull-up.
			if (!"1".equals(pageIndex)) {
				// For example, a failed pull-up to page 3 sets pageIndex back to "2", so the next
				// pull-up asks for page 3 again.
				pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
			}
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			frameLoading.hideFrame();
			Toast.makeText(ActivityLog.this, "日志加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
