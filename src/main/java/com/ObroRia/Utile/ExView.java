/*
 * Wraps the shared empty-state button and text view, found either in an Activity or in an inflated
 * view, and shows or hides both together.
 */
package com.ObroRia.Utile;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ObroRia.Activity.R;

/**
 * 功能描述：
 *  空白页面生成器
 */
public class ExView{
	private Button button=null;
	private TextView textView = null;
	

	/**
	 * Both ids must exist in the layout, since findViewById returns null otherwise.
	 */
	public ExView(Activity activity) {
		button = (Button) activity.findViewById(R.id.button_ex);
		textView = (TextView) activity.findViewById(R.id.textview_ex);
	}
	public ExView(View contentView){
		button = (Button) contentView.findViewById(R.id.button_ex);
		textView = (TextView) contentView.findViewById(R.id.textview_ex);
	}

	/**
	 * Both views switch together; GONE also frees their layout space, unlike INVISIBLE.
	 */
	public void Show(){
		button.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
	}
	public void Hide(){
		button.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}
	public Button getButton() {
		return button;
	}
	public TextView getTextView() {
		return textView;
	}

}
