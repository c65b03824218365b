package com.ObroRia.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ObroRia.Server.BBSServer;

/**
 * Every screen returns its layout from setContent() and builds itself in initView(). The Back key
 * runs KeyBack(), which closes the screen unless a subclass does more.
 */
public class ActivityBase extends BaseActivity implements View.OnClickListener {
	public BBSServer bbsServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setContent());
		bbsServer = new BBSServer(this);
		initView();
	}

	public int setContent() {
		return 0;
	}

	public void initView() {

	}

	public void KeyBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

	}
}
