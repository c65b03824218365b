/*
 * A full-width popup over a translucent dark backdrop, inflated from alert_dialog2. It holds nine
 * RelativeLayout buttons that all share the caller's click listener. A touch released above the
 * top of pop_layout dismisses it, so tapping the dimmed area above the menu closes it. The caller
 * decides where to show it and what each button does.
 */
package com.ObroRia.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class SelectPicPopupWindow extends PopupWindow {

	private RelativeLayout btn_one, btn_two,btn_three,btn_four,btn_five,btn_six,btn_seven,btn_eight,btn_nine;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog2, null);
		btn_one = (RelativeLayout) mMenuView
				.findViewById(R.id.btn_one);
		btn_two = (RelativeLayout) mMenuView
				.findViewById(R.id.btn_two);
		btn_three = (RelativeLayout) mMenuView
				.findViewById(R.id.btn_three);
		btn_four = (RelativeLayout) mMenuView
				.findViewById(R.id.btn_four);
		btn_five = (RelativeLayout) mMenuView
				.findViewById(R.id.btn_five);
		btn_six= (RelativeLayout) mMenuView
				.findViewById(R.id.btn_six);
		btn_seven= (RelativeLayout) mMenuView
				.findViewById(R.id.btn_seven);
		btn_eight= (RelativeLayout) mMenuView
				.findViewById(R.id.btn_eight);
		btn_nine= (RelativeLayout) mMenuView
				.findViewById(R.id.btn_nine);
		// 设置按钮监听
		btn_one.setOnClickListener(itemsOnClick);
		// One listener serves all nine buttons, so the caller has to tell them apart itself, for
		// example by view id.
		btn_two.setOnClickListener(itemsOnClick);
		btn_three.setOnClickListener(itemsOnClick);
		btn_four.setOnClickListener(itemsOnClick);
		btn_five.setOnClickListener(itemsOnClick);
		btn_six.setOnClickListener(itemsOnClick);
		btn_seven.setOnClickListener(itemsOnClick);
		btn_eight.setOnClickListener(itemsOnClick);
		btn_nine.setOnClickListener(itemsOnClick);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimCampaign);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Receives touches that fall on mMenuView outside the buttons, with coordinates
			// relative to mMenuView.
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// With pop_layout's top at 400, a release at y 250 dismisses the popup, and a
				// release at y 500 leaves it open.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Acts only on release, so a drag that starts above the menu and ends inside it
				// does not dismiss.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true on ACTION_DOWN is what lets this listener go on to receive the
				// ACTION_UP checked above.
				return true;
			}
		});

	}

}
