/*
 * Shows one log fetched with JApi.LogDetail in two EditTexts and a timestamp. When state is
 * STATE_MY, the "管理" menu either saves the edited text with JApi.LogUpdate or removes the log with
 * JApi.LogDelete. Each of these finishes the screen on success and hides the frame on failure. If
 * the log fails to load, the screen closes at once.
 */
package com.ObroRia.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityLog;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

/**
 * One log, by the "id" extra. With "state" 1 (the user's own log) it can be changed and saved or
 * deleted through "管理"; with 2 it is read-only.
 */
public class ActivityLogDetail extends ActivityBase {
	private static final int STATE_MY = 1; // 我的
	private static final int STATE_OTHER = 2; // 其他人

	private TitleView titleView;
	private FrameLoading frameLoading;
	private EditText editText_subject;
	private EditText editText_message;
	private TextView textView_timetemp;

	private String id = "";
	private int state = STATE_OTHER;

	@Override
	public int setContent() {
		return R.layout.activity_log_detail;
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// A missing "state" defaults to STATE_OTHER, and any value other than STATE_MY is treated
		// as read-only.
		state = intent.getIntExtra("state", STATE_OTHER);

		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.white);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		titleView.setTextMid("日志详情");

		editText_subject = (EditText) findViewById(R.id.edittext_log_detail_subject);
		editText_message = (EditText) findViewById(R.id.edittext_log_detail_message);
		textView_timetemp = (TextView) findViewById(R.id.textview_log_detail_timetemp);
		if (state == STATE_MY) {
			titleView.setTextRight("管理").setOnClickListener(this);
		} else {
			// The fields are disabled, not hidden, so other users' logs stay readable but cannot
			// be edited.
			editText_subject.setEnabled(false);
			editText_message.setEnabled(false);
		}

		// Only LogDetail.onOk hides this frame; onFail closes the screen instead.
		frameLoading.showFrame();
		new JApi().LogDetail(id, new LogDetail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_title_right: // 管理
			new AlertDialog.Builder(this).setItems(new String[] { "保存修改", "删除日志" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is "保存修改"; any other index deletes.
							if (which == 0)
								save();
							else
								delete();
						}
					}).show();
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	private void save() {
		String title = editText_subject.getText().toString();
		String content = editText_message.getText().toString();
		// The same checks as a new log in ActivityLog: neither title nor content may be empty.
		if (title.equals("")) {
			Toast.makeText(this, "请填写日志标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.equals("")) {
			Toast.makeText(this, "请填写日志内容", Toast.LENGTH_SHORT).show();
			return;
		}
		frameLoading.showFrame();
		// Sends the current text of both fields for the log id taken from the Intent.
		new JApi().LogUpdate(id, title, content, new JApi.OnPostRequest<EntityBase>() {
			@Override
			public void onOk(EntityBase temp) {
				Toast.makeText(ActivityLogDetail.this, "日志修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFail(String msg) {
				frameLoading.hideFrame();
				Toast.makeText(ActivityLogDetail.this, "日志修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void delete() {
		frameLoading.showFrame();
		new JApi().LogDelete(id, new JApi.OnPostRequest<EntityBase>() {
			@Override
			public void onOk(EntityBase temp) {
				Toast.makeText(ActivityLogDetail.this, "日志删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFail(String msg) {
				frameLoading.hideFrame();
				Toast.makeText(ActivityLogDetail.this, "日志删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	class LogDetail implements JApi.OnPostRequest<EntityLog> {
		@Override
		public void onOk(EntityLog temp) {
			editText_subject.setText(temp.title);
			editText_message.setText(temp.content);
			textView_timetemp.setText(Utile.getTime(temp.dateline));
			frameLoading.hideFrame();
		}

		@Override
		public void onFail(String msg) {
			// The frame is not hidden because the screen closes straight away.
			Toast.makeText(ActivityLogDetail.this, "日志加载失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
