package com.ObroRia.Activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Notifies EMChatManager every time a subclass comes back to the foreground.
		EMChatManager.getInstance().activityResumed();
	}
}
