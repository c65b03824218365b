/*
 * Shows the comments for the user id passed as the "uid" extra, titled with the "stateName" extra.
 * initView shows a loading frame and calls BBSServer.CommentList, and the handler fills the
 * adapter or reports the failure. Row clicks do nothing.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterComment;
import com.ObroRia.Entity.EntityComment;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

public class ActivityComment extends ActivityBase implements
		AdapterView.OnItemClickListener {

	private TitleView titleView;
	private FrameLoading frameLoading;
	private AdapterComment adapterComment;

	private ListView listView;

	private BBSServer bbsServer;

	private String userId = "", stateName = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj must be a list for message 0; an empty list leaves the adapter as it was
				// and only shows "暂无数据".
				ArrayList<EntityComment> entityComments = (ArrayList<EntityComment>) msg.obj;
				if (entityComments.size() != 0) {
					adapterComment.setEntityComments(entityComments);
					adapterComment.notifyDataSetChanged();
				} else {
					Toast.makeText(ActivityComment.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
				}
				// The frame is hidden whether or not the list had rows.
				frameLoading.hideFrame();
				break;
			// Message 1 is a failure: the loading ends and says why.
			case 1:
				frameLoading.hideFrame();
				Toast.makeText(ActivityComment.this, "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public int setContent() {
		return R.layout.activity_comment_list;
	}

	@Override
	public void initView() {

		Intent intent = getIntent();
		// Both extras are read before the title is set, since stateName becomes the title text.
		userId = intent.getStringExtra("uid");
		stateName = intent.getStringExtra("stateName");

		bbsServer = new BBSServer();
		titleView = new TitleView(this);
		titleView.setTextMid(stateName);
		frameLoading = new FrameLoading(this);
		adapterComment = new AdapterComment(this);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(
				this);
		frameLoading.setBackground(R.color.bg_main);
		listView = (ListView) this.findViewById(R.id.listview_comment);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapterComment);
		frameLoading.showFrame();
		bbsServer.CommentList(handler, userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
