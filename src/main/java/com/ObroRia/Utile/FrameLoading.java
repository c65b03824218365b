/*
 * Drives a frame-by-frame loading animation and its background container, found in an Activity or
 * in an inflated view. The animation starts as soon as the object is built; showFrame and
 * hideFrame only toggle the container's visibility, not the animation itself.
 */
package com.ObroRia.Utile;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ObroRia.Activity.R;

/**
 * 功能描述：
 *  加载状态动画
 */
public class FrameLoading {
	private ImageView imageView_frame;// 界面上的图片
	private LinearLayout linearlayout_background;
	private Activity activity;
	private AnimationDrawable animationDrawable;	//动画

	public FrameLoading(Activity activity){
		this.activity=activity;
		imageView_frame =(ImageView) activity.findViewById(R.id.imageview_frame_loading);
		linearlayout_background = (LinearLayout) activity.findViewById(R.id.linearlayout_frame_loading);
		// The image's background must be an AnimationDrawable in the layout, or this cast fails.
		animationDrawable = (AnimationDrawable) imageView_frame.getBackground();
		animationDrawable.start();
	}
	public FrameLoading(Activity activity,View contentView) {
		this.activity=activity;
		imageView_frame =(ImageView) contentView.findViewById(R.id.imageview_frame_loading);
		linearlayout_background = (LinearLayout) contentView.findViewById(R.id.linearlayout_frame_loading);
		animationDrawable = (AnimationDrawable) imageView_frame.getBackground();
		animationDrawable.start();
	}
	
	/**
	 * 设置动画背景颜色
	 * @param value
	 */
	public void setBackground(int value){
		// value is a color resource id, resolved through the stored activity.
		linearlayout_background.setBackgroundColor(activity.getResources().getColor(value));
	}
	/**
	 * 显示动画
	 */
	public void showFrame(){
		linearlayout_background.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏动画
	 */
	public void hideFrame(){
		linearlayout_background.setVisibility(View.GONE);
	}
}
