/*
 * Shows a grid of discussion categories and opens ActivityPost for the tapped one. The category
 * label and id come from the parallel arrays tabsName and tabsId, which have 22 entries each. Only
 * the first 21 are wired to boxes, so the last pair can be reached only through getTabIdByName.
 * The board id read from the "fid" extra is forwarded unchanged to every ActivityPost it opens.
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

/**
 * 分类讨论区Activity
 */
public class ActivityClassify extends ActivityBase {
	
	/** 标题栏 */
	private TitleView titleView;
	/** 分类的LinearLayout集合 */
	private ArrayList<LinearLayout> linearLayoutTabs = new ArrayList<LinearLayout>();
	/** 分类名称 */
	public static final String[] tabsName = { "谈天说地", "鹊桥相会", "校园特快", "数码设备", "游戏世界", "时尚美颜", "美食吃货", "八卦娱乐",
			"旅游休闲", "体育健身", "人文读书", "电影音乐", "汽车之家", "课程讲座", "留学升研", "求职招聘", "职场交流", "新生校友", "乡情联谊", "跳蚤市场",
			"失物招领", "直通车" };
	/** 分类对应的Id */
	public static final String[] tabsId = { "14", "5", "23", "13", "22", "16", "6", "17", "8", "24", "4", "20", "7", "3",
			"11", "9", "21", "18", "10", "12", "15", "19" };
	/** 版块的对应Id */
	private String fid = "";
	
	/**
	 * 设置Activity要显示的布局界面
	 * @return 布局界面的layout Id
	 */
	@Override
	public int setContent() {
		return R.layout.activity_classify;
	}
	
	/** 初始化界面布局 */
	@Override
	public void initView() {
		// 初始化界面布局
		fid = getIntent().getStringExtra("fid");
		titleView = new TitleView(this);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		titleView.setTextMid("分类讨论区");
		// The boxes are added in order tab1 to tab21, which makes the list index match the array
		// index used by each listener.
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab1));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab2));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab3));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab4));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab5));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab6));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab7));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab8));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab9));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab10));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab11));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab12));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab13));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab14));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab15));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab16));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab17));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab18));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab19));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab20));
		linearLayoutTabs.add((LinearLayout) findViewById(R.id.linearlayout_classify_tab21));
		// 分类点击监听器（跳转到帖子展示界面）
		for (int i = 0; i < linearLayoutTabs.size(); i++) {
			// j freezes the loop index for the listener. For example, the box at index 1 sends
			// stateName 鹊桥相会 and cid "5".
			final int j = i;
			linearLayoutTabs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityClassify.this, ActivityPost.class);
					// state is always 0 from this screen. fid comes from this activity's own
					// intent and is null when that extra was absent.
					intent.putExtra("state", 0);
					intent.putExtra("stateName", tabsName[j]);
					intent.putExtra("fid", fid);
					intent.putExtra("cid", tabsId[j]);
					startActivity(intent);
				}
			});
		}
	}
	
	/** 控件监听器回调 */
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

	/** 通过分类名称获取对应Id */
	public static final String getTabIdByName(String name) {
		// A linear scan with exact equals that returns the id at the first matching index. For
		// example, "美食吃货" sits at index 6 and yields "6".
		for (int i = 0; i < tabsName.length; i++) {
			if (tabsName[i].equals(name)) {
				return tabsId[i];
			}
		}
		// Reached when nothing matches, including a null name, because equals(null) is false for
		// every entry.
		return null;
	}
	

}
