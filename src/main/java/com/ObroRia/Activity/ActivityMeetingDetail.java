/*
 * Shows one activity's details and its comments through a single shared adapter, and lets the user
 * comment and apply. initView sends two independent requests, ActivityDetail and ActivityCommen,
 * whose callbacks MeetingDetail and MeetingComment each set their own part on the adapter.
 * Whichever response arrives while the adapter has rows hides the loading frame and shows the
 * input bar, so the order of the replies does not matter. A successful comment post refetches the
 * comment list. The apply_state of the detail decides what the right title button shows.
 */
package com.ObroRia.Activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterMeetingDetail;
import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Server.EntityActivity;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityComment;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

public class ActivityMeetingDetail extends ActivityBase {

	private TitleView titleView;
	private FrameLoading frameLoading;
	private ListView listView;
	private AdapterMeetingDetail adapterMeetingDetail;
	private InputMethodManager inputMethodManager;
	private Button button_submit;
	private EditText editText_input;
	/**
	 * aid comes from the "aid" intent extra and uid from the local user record; both are sent with
	 * the requests.
	 */
	private String aid = "", uid = "";

	@Override
	public int setContent() {
		return R.layout.activity_meeting_detail;
	}

	@Override
	public void initView() {

		aid = getIntent().getStringExtra("aid");
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		listView = (ListView) findViewById(R.id.listview_meeting_detail);
		button_submit = (Button) findViewById(R.id.button_meeting_detail_submit);
		editText_input = (EditText) findViewById(R.id.edittext_meeting_detail_input);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		titleView.setTextMid("活动详情");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		button_submit.setOnClickListener(this);
		adapterMeetingDetail = new AdapterMeetingDetail(this);
		listView.setAdapter(adapterMeetingDetail);
		uid = new DatabaseService(this).QueryUserInfo().getUserId();
		frameLoading.showFrame();
		new JApi().ActivityDetail(uid, aid, new MeetingDetail());
		new JApi().ActivityCommen(aid, new MeetingComment());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_meeting_detail_submit:// 提交评论
			String input = editText_input.getText().toString();
			// Only text that is exactly empty is rejected, so input made only of spaces is still
			// sent.
			if ("".equals(input)) {
				Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "评论发送中", Toast.LENGTH_SHORT).show();
				inputMethodManager.hideSoftInputFromWindow(editText_input.getWindowToken(), 0);
				new JApi().ActivityCommentAdd(uid, aid, input, new JApi.OnPostRequest<EntityBase>() {
					@Override
					public void onOk(EntityBase temp) {
						editText_input.setText("");
						// On success the input is cleared and the whole comment list is fetched
						// again through MeetingComment instead of being appended locally.
						new JApi().ActivityCommen(aid, new MeetingComment());
					}
					@Override
					public void onFail(String msg) {
						Toast.makeText(ActivityMeetingDetail.this, "评论失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	class MeetingDetail implements JApi.OnPostRequest<EntityActivity> {
		@Override
		public void onOk(EntityActivity temp) {
			adapterMeetingDetail.setEntityActivity(temp);
			adapterMeetingDetail.notifyDataSetChanged();
			// With zero rows the frame stays up and the input bar stays hidden; the comment
			// response can still reveal them.
			if (adapterMeetingDetail.getCount() > 0) {
				frameLoading.hideFrame();
				findViewById(R.id.linearlayout_meeting_input).setVisibility(View.VISIBLE);
			}
			// apply_state "-1" gets an active apply button, "0" and "1" get disabled labels, and
			// any other value leaves the right title unchanged.
			if ("-1".equals(temp.apply_state)) {
				titleView.setTextRight("报名").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The view is disabled while the request runs so repeated taps send
						// nothing more. Only a failure turns it back on; on success the label
						// changes and stays disabled.
						v.setEnabled(false);
						new JApi().ActivityApply(uid, aid, new JApi.OnPostRequest<EntityBase>() {
							@Override
							public void onOk(EntityBase temp) {
								Toast.makeText(ActivityMeetingDetail.this, "报名成功", Toast.LENGTH_SHORT).show();
								titleView.setTextRight("已报名").setEnabled(false);
							}
							@Override
							public void onFail(String msg) {
								v.setEnabled(true);
								Toast.makeText(ActivityMeetingDetail.this, "报名失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			} else if ("0".equals(temp.apply_state)) {
				titleView.setTextRight("已报名").setEnabled(false);
			} else if ("1".equals(temp.apply_state)) {
				titleView.setTextRight("已通过").setEnabled(false);
			}
		}

		@Override
		public void onFail(String msg) {
			frameLoading.hideFrame();
			Toast.makeText(ActivityMeetingDetail.this, "活动加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	class MeetingComment implements JApi.OnPostRequest<ArrayList<EntityComment>> {
		@Override
		public void onOk(ArrayList<EntityComment> temp) {
			// Comments are stored apart from the activity entity, so this reply can arrive before
			// or after the detail reply.
			adapterMeetingDetail.setEntityComments(temp);
			adapterMeetingDetail.notifyDataSetChanged();
			if (adapterMeetingDetail.getCount() > 0) {
				frameLoading.hideFrame();
				findViewById(R.id.linearlayout_meeting_input).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFail(String msg) {
			frameLoading.hideFrame();
			Toast.makeText(ActivityMeetingDetail.this, "评论加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}

}
