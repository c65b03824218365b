/*
 * Shows nine tappable activity-category boxes. Tapping one opens ActivityMeeting with that
 * category's label and id, taken from two parallel arrays at the same index. The title bar's left
 * button is routed to this activity's onClick, which calls KeyBack.
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

/**
 * 分类活动界面Activity
 */
public class ActivityCampaign extends ActivityBase {
	
	/** 分类活动对应的Id */
	public static final String[] tabsId = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	/** 分类活动名称数组 */
	public static final String[] tabsName = { "吃饭", "看电影", "唱歌", "读书", "会议", "自习", "运动", "户外", "自定义" };
	/** 传入的版块Id */
	private String fid = "";
	/** 分类活动框的LinearLayout集合 */
	private ArrayList<LinearLayout> linearLayoutTabs = new ArrayList<LinearLayout>();
	/** 标题栏 */
	private TitleView titleView;
	
	/**
	 * 设置Activity要显示的布局界面
	 * @return 布局界面的layout Id
	 */
	@Override
	public int setContent() {
		return R.layout.activity_campaign;
	}
	
	/** 初始化界面布局 */
	@Override
	public void initView() {
		// 初始化界面布局
		fid = getIntent().getStringExtra("fid");
		titleView = new TitleView(this);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		titleView.setTextMid("分类活动");
		// 分类活动框布局
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab1));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab2));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab3));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab4));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab5));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab6));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab7));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab8));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_campaign_tab9));
		// 分类活动框点击监听器（跳转到活动界面）
		for (int i = 0; i < linearLayoutTabs.size(); i++) {
			// The loop index is copied into a final local so the anonymous listener can capture
			// it. For example, the box at index 2 sends the name 唱歌 with type "3".
			final int j = i;
			linearLayoutTabs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityCampaign.this, ActivityMeeting.class);
					intent.putExtra("campaignName", tabsName[j]);
					intent.putExtra("campaignType", tabsId[j]);
					startActivity(intent);
				}
			});
		}
	}

	/** 控件监听器回调 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title's left image button is handled here; initView registers it with this
		// activity as the listener.
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

}
