// Stand-in for the Testin crash-report SDK, which can't be had here: it reports nothing.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	public static void init(Context context) {
	}

	public static void setUserInfo(String userInfo) {
	}
}
