/*
 * Shows the list of friend-add requests for the user id passed in the "uid" intent extra. initView
 * builds the title bar, loading frame and adapter, shows the frame, then sends a single
 * JApi.MessageQueue request. The inner MessageQueue callback ends that loading in both outcomes:
 * it either hands the returned list to the adapter or shows a toast with the server's message.
 */
package com.ObroRia.Activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterMessageQueue;
import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

/**
 * 添加好友的申请信息列表Activity
 */
public class ActivityApplyInfo extends ActivityBase {
	
	/** 申请信息列表Adapter */
	private AdapterMessageQueue adapterMessageQueue;
	/** 线程加载框 */
	private FrameLoading frameLoading;
	/** 申请信息ListView */
	private ListView listView;
	/** 标题栏 */
	private TitleView titleView;
	/** 用户ID */
	private String uid = "";
	
	
	/**
	 * 设置Activity要显示的布局界面
	 * @return 布局界面的layout Id
	 */
	@Override
	public int setContent() {
		return R.layout.activity_apply_info;
	}


	/** 初始化界面布局 */
	@Override
	public void initView() {
		// 初始化界面布局
		uid = getIntent().getStringExtra("uid");
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		adapterMessageQueue = new AdapterMessageQueue(this);
		listView = (ListView) findViewById(R.id.listview_apply_info);
		titleView.setTextMid("好友添加请求");
		// getStringExtra returns null when the intent has no "uid" extra, so both the adapter and
		// the request may receive null rather than the empty default.
		adapterMessageQueue.setUid(uid);
		listView.setAdapter(adapterMessageQueue);
		// 标题栏返回按钮点击监听器（finish() Activity）
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The loading frame stays visible until onOk or onFail runs.
		frameLoading.showFrame();
		// 从服务器获取申请信息列表数据
		new JApi().MessageQueue(uid, new MessageQueue());
	}
	
	// 服务器获取申请信息列表数据操作
	class MessageQueue implements JApi.OnPostRequest<ArrayList<EntityMessage>> {
		@Override
		public void onOk(ArrayList<EntityMessage> temp) {
			frameLoading.hideFrame();
			// The returned list replaces the adapter's data. notifyDataSetChanged is needed so the
			// ListView redraws; otherwise it keeps showing the old rows.
			adapterMessageQueue.setEntityMessages(temp);
			adapterMessageQueue.notifyDataSetChanged();
		}
		@Override
		public void onFail(String msg) {
			// On failure the adapter is left untouched, so the list stays empty on this first load
			// and only the toast reports the error.
			frameLoading.hideFrame();
			Toast.makeText(ActivityApplyInfo.this, "申请信息加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}



}
