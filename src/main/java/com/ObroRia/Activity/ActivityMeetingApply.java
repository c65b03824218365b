/*
 * Loads the applicants of the activity whose id comes from the intent, using JApi.ActivityApply,
 * and shows them in a plain list. The Apply callback either fills the adapter or shows a failure
 * toast, and both paths hide the loading frame.
 */
package com.ObroRia.Activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterMeetingApply;
import com.ObroRia.Server.EntityApply;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

public class ActivityMeetingApply extends ActivityBase {

	private TitleView titleView;
	private FrameLoading frameLoading;
	private ListView listView;
	private AdapterMeetingApply adapterMeetingApply;
	/**
	 * Taken from the "id" intent extra in initView and passed unchanged to the request.
	 */
	private String id = "";

	@Override
	public int setContent() {
		return R.layout.activity_meeting_apply;
	}

	@Override
	public void initView() {

		id = getIntent().getStringExtra("id");
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		listView = (ListView) findViewById(R.id.listview_meeting_apply);
		titleView.setTextMid("报名人管理");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		adapterMeetingApply = new AdapterMeetingApply(this);
		listView.setAdapter(adapterMeetingApply);
		frameLoading.showFrame();
		// The loading frame stays up until Apply.onOk or Apply.onFail hides it.
		new JApi().ActivityApply(id, new Apply());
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

	class Apply implements JApi.OnPostRequest<ArrayList<EntityApply>> {

		@Override
		public void onOk(ArrayList<EntityApply> temp) {
			// The whole list is replaced in one step; this screen has no paging or refresh.
			adapterMeetingApply.setEntityApplies(temp);
			adapterMeetingApply.notifyDataSetChanged();
			frameLoading.hideFrame();
		}

		@Override
		public void onFail(String msg) {
			frameLoading.hideFrame();
			Toast.makeText(ActivityMeetingApply.this, "报名人加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}

}
