/*
 * Reports every resume of any subclass to EMChatManager, after the normal resume has run.
 */
package com.ObroRia.Activity;

import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
}
