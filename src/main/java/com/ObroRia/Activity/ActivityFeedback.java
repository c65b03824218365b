/*
 * Sends the typed feedback with BBSServer.Feedback and closes the screen when handler gets the
 * success message; a failure keeps the text so it can be sent again.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

/**
 * 用户反馈：未登录时也可以反馈，用户名为空
 */
public class ActivityFeedback extends ActivityBase {
	private TitleView titleView;
	private FrameLoading frameLoading;
	private EditText editText_input;

	@Override
	public int setContent() {
		return R.layout.activity_feedback;
	}

	@Override
	public void initView() {
		titleView = new TitleView(this);
		titleView.setTextMid("用户反馈");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		frameLoading = new FrameLoading(this);
		editText_input = (EditText) findViewById(R.id.edittext_feedback_input);
		findViewById(R.id.button_feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		case R.id.button_feedback_submit:
			String content = editText_input.getText().toString();
			// Only completely empty text is rejected; whitespace-only text is sent.
			if ("".equals(content)) {
				Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
				break;
			}
			String userName = Utile.entityUserInfo == null ? "" : Utile.entityUserInfo.getUserName();
			// On success the screen finishes without hiding this frame; only the failure branch
			// hides it.
			frameLoading.showFrame();
			bbsServer.Feedback(handler, userName, content);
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
			case 0:// 反馈成功
				Toast.makeText(ActivityFeedback.this, "反馈成功，谢谢您的意见", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:// 反馈失败
				frameLoading.hideFrame();
				// msg.obj is the failure text; the input stays filled for another try.
				Toast.makeText(ActivityFeedback.this, "反馈失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
