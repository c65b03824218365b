/*
 * Application subclass that keeps a static reference to itself and initialises the image loader,
 * chat SDK and Testin agent at startup. It also wraps chat login and logout. Login derives the
 * chat credentials from the forum user name, tries to register them, then logs in and reports the
 * result on the activity's UI thread.
 */
package com.ObroRia;

import android.app.Activity;
import android.app.Application;

import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.testin.agent.TestinAgent;

import java.security.NoSuchAlgorithmException;

public class UILApplication extends Application {

	private static UILApplication instance;

	/**
	 * 聊天登录的回调，在界面线程上执行
	 */
	public interface IMLR {
		void ok();

		void fail(String err);
	}

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EMChatManager.getInstance().init(this);
		TestinAgent.init(this);
	}

	/**
	 * 用论坛用户名登录聊天，聊天账号为用户名的 MD5 小写，第一次登录时创建
	 */
	public void Login(final Activity activity, String userName, final IMLR imlr) throws NoSuchAlgorithmException {
		// The same hash is both the account name and the password, so the forum user name alone
		// decides the chat identity.
		final String imId = Utile.MD5(userName).toLowerCase();
		try {
			EMChatManager.getInstance().createAccountOnServer(imId, imId);
		} catch (EaseMobException e) {
			// 账号已存在，直接登录
		}
		EMChatManager.getInstance().login(imId, imId, new EMCallBack() {
			@Override
			public void onSuccess() {
				// SDK callbacks are handed to the activity's UI thread before the caller's IMLR is
				// invoked.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imlr.ok();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imlr.fail(message);
					}
				});
			}
		});
	}

	public void logout() {
		EMChatManager.getInstance().logout();
	}
}
