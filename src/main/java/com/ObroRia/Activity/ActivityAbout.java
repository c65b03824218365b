package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

/**
 * 关于我们Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityAbout extends ActivityBase {
	
	/** 关于我们URL */
	private static final String url = Utile.server("203.0.113.10") + "/university/about.html";
	/** 标题栏 */
	private TitleView titleView;
	/** WebView中显示的进度条 */
	private ProgressBar progressBar;
	/** 显示网页的WebView */
	private WebView webView;
	
	/**
	 * 设置Activity要显示的布局界面
	 * @return 布局界面的layout Id
	 */
	@Override
	public int setContent() {
		return R.layout.activity_about;
	}
	
	/** 初始化界面布局 */
	@Override
	public void initView() {
		// 初始化界面布局
		titleView = new TitleView(this);
		titleView.setTextMid("关于");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_about);
		webView = (WebView) findViewById(R.id.webview_about);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress 100 means the page has finished loading and the bar is hidden; a later
				// load in this WebView shows it again.
				if (progress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
			}
		});
		// 加载网页数据
		webView.getSettings().setJavaScriptEnabled(true);
		// The fixed URL is loaded on every initView, and there is no offline fallback.
		webView.loadUrl(url);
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
