// Stand-in for the EaseMob chat SDK, which can't be had here: the answer to a log-in.
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
