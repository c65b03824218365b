/*
 * Shows fixed HTML help text in the WebView of the about layout, hiding that layout's progress
 * view because nothing is loaded from the network.
 */
package com.ObroRia.Activity;

import android.view.View;
import android.webkit.WebView;

import com.ObroRia.Utile.TitleView;

/**
 * 帮助Activity：用关于界面的布局显示一段本地的使用说明
 */
public class ActivityHelp extends ActivityBase {

	/** 使用说明 */
	private static final String help = "<html><body style=\"color:#333333;font-size:15px;line-height:1.6;\">"
			+ "<h3>首页</h3><p>浏览所关注大学的帖子，左右滑动切换大学，下拉刷新、上拉加载更多。点帖子查看详情、评论和回复，点“赞”为帖子点赞。</p>"
			+ "<h3>发帖</h3><p>点击底部中间的按钮，填写标题和内容，在标题栏选择分类，可以附带相册或拍照的图片，帖子发到当前显示的大学。</p>"
			+ "<h3>发现</h3><p>查看附近的活动并报名或发起活动，按地区浏览大学，查看十大火贴。</p>"
			+ "<h3>信息</h3><p>查看和好友的聊天记录、处理好友请求，长按可以删除会话。</p>"
			+ "<h3>好友</h3><p>我的好友、按用户名搜索用户、附近的人，点“加好友”发送好友请求，点好友开始聊天。</p>"
			+ "<h3>侧滑菜单</h3><p>点击左上角的按钮打开，可登录、注册、关注大学，登录后可查看个人资料、我的发帖、我的评论和修改资料。</p>"
			+ "<h3>设置</h3><p>用户反馈、检查更新、帮助和关于。</p>"
			+ "</body></html>";
	/** 标题栏 */
	private TitleView titleView;

	/**
	 * 设置Activity要显示的布局界面
	 * @return 布局界面的layout Id
	 */
	@Override
	public int setContent() {
		// Reuses the about layout, so it must contain progress_about and webview_about.
		return R.layout.activity_about;
	}

	/** 初始化界面布局 */
	@Override
	public void initView() {
		titleView = new TitleView(this);
		titleView.setTextMid("帮助");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		// 本地内容不需要加载进度
		findViewById(R.id.progress_about).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.webview_about);
		// The utf-8 encoding lets the Chinese text render correctly; the null base URL is enough
		// because the page has no relative links.
		webView.loadDataWithBaseURL(null, help, "text/html", "utf-8", null);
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
}
