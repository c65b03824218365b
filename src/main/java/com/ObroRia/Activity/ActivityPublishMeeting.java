/*
 * Collects the fields of an activity to publish and sends them to the server. initView fills in
 * the default type, head count and cost, picks a subject hint from the campaignType extra, and
 * wires up the listeners. The shared onClick handles the type buttons, the people-count wheel
 * popup, the date-then-time dialogs, and submit. Submit checks the fields in order and passes
 * them, with the coordinates from Utile, to JApi.ActivityPublish. KeyBack closes the popup if it
 * is open and otherwise finishes the activity.
 */
package com.ObroRia.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Activity.R;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.PeoplePopWindow;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.ObroRia.WheelView.OnWheelChangedListener;
import com.ObroRia.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/** 发布会议 */
public class ActivityPublishMeeting extends ActivityBase {
	private TitleView titleView;
	private FrameLoading frameLoading;
	private EditText editText_subject, editText_location, editText_detail;
	private Button button_row1, button_row2, button_date, button_submit;
	private ArrayList<Button> buttons;
	/**
	 * These strings hold the form state that the submit case sends. type, people_num and cost get
	 * defaults in initView, so a user who never touches those selectors still sends valid values.
	 */
	private String uid, title, type, people_num, cost, address, detail, activity_time,campaignType;
	private PeoplePopWindow peoplePopWindow;
	private InputMethodManager inputManager;

	/**
	 * Limits the time dialog to one opening per press of the date button; the date case clears it
	 * and onDateSet sets it.
	 */
	private boolean isShow=false;

	@Override
	public int setContent() {
		return R.layout.activity_publish_meeting;
	}

	@Override
	public void initView() {
		// Defaults match the first type button, so people_num starts at 2 until the second type
		// button is chosen.
		uid = "";
		title = "";
		type = "约会";
		people_num = "2";
		cost = "我买单";
		address = "";
		detail = "";
		activity_time = "";
		buttons = new ArrayList<Button>();
		Intent intent=getIntent();
		// campaignType may be null if the extra is absent; every "n".equals(campaignType) check is
		// then false, the hint stays as the layout set it, and null is what gets sent on submit.
		campaignType=intent.getStringExtra("campaignType");

		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		editText_detail = (EditText) findViewById(R.id.edittext_publish_meeting_detail);
		editText_location = (EditText) findViewById(R.id.edittext_publish_meeting_location);
		editText_subject = (EditText) findViewById(R.id.edittext_publish_meeting_subject);
		if ("1".equals(campaignType)) {
			// Math.random() is in [0,1), so j is 1 for values above 0.5 and 0 otherwise, which
			// picks either hint with roughly even odds.
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"一起吃好吃的","饿货，一起来吧"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("2".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"看大片不能一个人","看电影求陪同"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("3".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"想唱歌求组队","出来唱歌了哦~"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("4".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"陶冶情操？看漫画吧~","陶冶情操？看漫画吧~"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("5".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"走，开会~","走，开会~"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("6".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"美女，一起自习吧~","快考试了，去抱佛脚~"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("7".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"走，出个汗去","篮球寻找神队友"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		if ("8".equals(campaignType)) {
			int j = Math.random() > 0.5 ? 1 : 0;
			String[] hints=new String[]{"骑行小分队","周末自驾游报名"};
			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint(hints[j]);
		}
		// Type 9 has no suggestion and clears the hint instead.
		if ("9".equals(campaignType)) {

			editText_subject.setTextColor(Color.BLACK);
			editText_subject.setHint("");
		}
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		editText_subject.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hides the keyboard only for a real Enter key event; soft-keyboard actions arrive
				// with a null event. Returning true marks every editor action as handled, so focus
				// does not move to the next field.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});
		editText_location.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});
		editText_detail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});

		button_date = (Button) findViewById(R.id.button_publish_meeting_date);
		button_submit = (Button) findViewById(R.id.button_publish_meeting_submit);
		button_row1 = (Button) findViewById(R.id.button_publish_meeting_row1);
		button_row2 = (Button) findViewById(R.id.button_publish_meeting_row2);
		// The three cost buttons are kept in order, so a button's position in this list is the
		// index its click listener compares against.
		buttons.add((Button) findViewById(R.id.button_publish_meeting_row3));
		buttons.add((Button) findViewById(R.id.button_publish_meeting_row4));
		buttons.add((Button) findViewById(R.id.button_publish_meeting_row5));

		titleView.setTextMid("发布活动");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		button_date.setOnClickListener(this);
		button_row1.setOnClickListener(this);
		button_row2.setOnClickListener(this);
		button_submit.setOnClickListener(this);
		for (int i = 0; i < buttons.size(); i++) {
			// A final copy of the loop index is needed so the anonymous listener can capture it.
			final int id = i;
			buttons.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					inputManager.hideSoftInputFromWindow(editText_subject.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					for (int j = 0; j < buttons.size(); j++) {
						if (id == j) {
							// The chosen button's label text becomes cost, and that button is
							// disabled so it shows as selected. All the other buttons are
							// re-enabled, which keeps exactly one cost selected after any click.
							cost = buttons.get(j).getText().toString();
							buttons.get(j).setEnabled(false);
							buttons.get(j).setTextColor(getResources().getColor(R.color.white));
						} else {
							buttons.get(j).setEnabled(true);
							buttons.get(j).setTextColor(getResources().getColor(R.color.button_dark_blue));
						}
					}
				}
			});
		}
		// The user id is read once from the local database and sent with the publish request.
		uid = new DatabaseService(this).QueryUserInfo().getUserId();
	}

	@Override
	public void onClick(View v) {
		// Every click on this shared handler first hides the keyboard that the subject field may
		// have opened.
		inputManager.hideSoftInputFromWindow(editText_subject.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		switch (v.getId()) {
		case R.id.imagebutton_title_left: // 返回
			KeyBack();
			break;
		case R.id.button_publish_meeting_row1: // 约会
			type = "约会";
			people_num = "2";
			button_row1.setEnabled(false);
			button_row1.setTextColor(getResources().getColor(R.color.white));
			button_row2.setTextColor(getResources().getColor(R.color.button_dark_blue));
			button_row2.setBackgroundColor(getResources().getColor(R.color.white));

			break;
		case R.id.button_publish_meeting_row2: // 聚餐
			type = "聚餐";
			people_num = "3";
			// Choosing this type resets the count to 3 on every press, before the wheel is shown
			// again.
			button_row2.setText("聚会(" + people_num + "人)");
			button_row1.setEnabled(true);
			button_row1.setTextColor(getResources().getColor(R.color.button_dark_blue));
			button_row2.setTextColor(getResources().getColor(R.color.white));
			button_row2.setBackgroundColor(getResources().getColor(R.color.button_dark_blue));
			// The popup is built lazily on the first press and then reused, so its listeners keep
			// referring to the same button_row2.
			if (peoplePopWindow == null) {
				peoplePopWindow = new PeoplePopWindow(this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						peoplePopWindow.dismissAnimation();
						// Reads the count that the wheel listener last stored in the button's tag.
						people_num = button_row2.getTag().toString();
						button_row2.setText("聚会(" + button_row2.getTag() + "人)");
					}
				}, new OnWheelChangedListener() {

					// The wheel index maps to a head count by adding 3, so index 0 gives 3 people
					// and index 4 gives 7.
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// the wheel starts at 3 people
						button_row2.setTag(newValue + 3);
					}
				});
			}
			// The popup is anchored to the bottom of the scroll view.
			peoplePopWindow.showAtLocation((View) findViewById(R.id.scrollview), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.button_publish_meeting_date: // 日期
			// A fresh Calendar seeds both dialogs with the current date and time. isShow is
			// cleared so this press can open the time dialog once.
			isShow=false;final Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(ActivityPublishMeeting.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					// DatePicker months are zero-based, hence +1; month 0, day 5 in year Y gives
					// "Y-1-5", with no zero padding.
					final String time = new StringBuilder().append(year).append("-").append(month + 1).append("-").append(dayOfMonth)
							.toString();
					// Even if onDateSet is delivered more than once, this guard opens only one
					// time dialog.
					if (!isShow) {
						isShow=true;
						new TimePickerDialog(ActivityPublishMeeting.this, new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// The time is appended without padding, so 9 hours and 5 minutes
								// gives "9:5". The 24-hour flag passed below makes hourOfDay run
								// from 0 to 23.
								activity_time = new StringBuilder().append(time).append(" ").append(hourOfDay).append(":").append(minute)
										.toString();
								button_date.setText(activity_time);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
					}

				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.button_publish_meeting_submit: // 提交
			// Fields are read only at submit time, so edits made up to this moment are what get
			// sent.
			title = editText_subject.getText().toString();
			address = editText_location.getText().toString();
			detail = editText_detail.getText().toString();
			// Checks run in a fixed order, and only the first empty field is reported. A field
			// filled with spaces is not empty and passes.
			if ("".equals(title)) {
				Toast.makeText(ActivityPublishMeeting.this, "请填写主题", Toast.LENGTH_SHORT).show();
			} else if ("".equals(activity_time)) {
				Toast.makeText(ActivityPublishMeeting.this, "请选择时间", Toast.LENGTH_SHORT).show();
			} else if ("".equals(address)) {
				Toast.makeText(ActivityPublishMeeting.this, "请填写地点", Toast.LENGTH_SHORT).show();
			} else if ("".equals(detail)) {
				Toast.makeText(ActivityPublishMeeting.this, "请填写详情", Toast.LENGTH_SHORT).show();
			} else if ("".equals(Utile.lat)) {
				Toast.makeText(ActivityPublishMeeting.this, "请等待坐标获取完成", Toast.LENGTH_SHORT).show();
			} else if ("".equals(Utile.lot)) {
				Toast.makeText(ActivityPublishMeeting.this, "请等待坐标获取完成", Toast.LENGTH_SHORT).show();
			} else {
				// The loading frame blocks the form while the request is in flight.
				frameLoading.showFrame();
				new JApi().ActivityPublish(uid, title, type, people_num, cost, address, detail, activity_time, Utile.lat, Utile.lot, campaignType,
						new JApi.OnPostRequest<EntityBase>() {
					@Override
					public void onOk(EntityBase temp) {
						Toast.makeText(ActivityPublishMeeting.this, "活动发布成功", Toast.LENGTH_SHORT).show();
						// On success the activity closes without hiding the frame, because the
						// screen is going away.
						ActivityPublishMeeting.this.finish();
					}

					@Override
					public void onFail(String msg) {
						// On failure the frame is hidden so the user can correct the input and
						// submit again; the message from JApi is appended to the toast.
						frameLoading.hideFrame();
						Toast.makeText(ActivityPublishMeeting.this, "活动发布失败:" + msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		}
	}

	@Override
	public void KeyBack() {
		// Back first closes an open people popup and only finishes the activity when no popup is
		// showing.
		if (peoplePopWindow == null || !peoplePopWindow.isShowing()) {
			ActivityPublishMeeting.this.finish();
		} else {
			peoplePopWindow.dismissAnimation();
		}
	}
}
