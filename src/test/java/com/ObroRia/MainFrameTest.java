package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityGuide;
import com.ObroRia.Activity.ActivityLogin;
import com.ObroRia.Activity.ActivityMain;
import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.ActivityRegister;
import com.ObroRia.Activity.ActivitySetting;
import com.ObroRia.Activity.R;
import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The start (jobs 1-3): the first-run guide, the main frame's tabs and side menu, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	/** Lets time pass until the screen shows the text (the first server reply takes a while). */
	private void waitFor(String text) {
		for (int i = 0; i < 50 && !host.texts().contains(text); i++) {
			host.settle(100);
		}
	}

	/** A logged-in user's home shows the colleges followed (with none it asks for one). */
	private void follow(EntityUserInfo user) {
		host.call(h -> new BBSServer().AttentionCollege(h, user.getUserId(), "101"));
	}

	private String title() {
		return ((TextView) host.current().findViewById(R.id.textview_title_mid)).getText().toString();
	}

	@Test
	public void guidePickOpensMainOnThatCollegeWithTheHintOnce() throws Exception {
		// As on an Android that refuses world-readable preferences (to apps that target 7 or later).
		int target = RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		assertTrue(host.launch() instanceof ActivityGuide);
		for (int i = 0; i < 3; i++) {
			host.swipe("@viewpager_guide", "left");
		}
		waitFor("燕岭理工学院");
		host.tap("燕岭理工学院");

		assertTrue(host.current() instanceof ActivityMain);
		ViewPager pager = (ViewPager) host.find("@viewpager_home");
		assertEquals(1, pager.getCurrentItem());
		assertEquals("102", Utile.collage);
		// The first-run hint shows over the main screen; a tap closes it.
		assertTrue(host.texts().contains("使用提示"));
		host.tap("@ivNavigater_clickable");
		assertFalse(host.texts().contains("使用提示"));

		// Started again, the guide is done: straight to the main screen, without the hint.
		assertTrue(host.launch() instanceof ActivityGuide);
		assertTrue(host.current() instanceof ActivityMain);
		assertFalse(host.texts().contains("使用提示"));
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = target;
	}

	@Test
	public void withNoNetworkTheGuideAndTheHomeSaySoAndStopLoading() throws Exception {
		host.offline();
		try {
			host.launch();
			for (int i = 0; i < 3; i++) {
				host.swipe("@viewpager_guide", "left");
			}
			assertTrue(host.toast(), host.toast().startsWith("加载失败："));
			assertFalse(host.shows("@linearlayout_frame_loading"));
			ShadowToast.reset();
			host.start(ActivityMain.class);
			assertTrue(host.toast(), host.toast().startsWith("加载失败："));
			assertFalse(host.shows("@linearlayout_frame_loading"));
		} finally {
			host.online();
		}
	}

	@Test
	public void aKeptUserIsLoggedInAtStartAndItsPositionSent() throws Exception {
		host.start(ActivityLogin.class);
		Utile.lat = "39.9042";
		Utile.lot = "116.4074";
		EntityUserInfo neighbour = host.signIn("邻居");
		new DatabaseService(RuntimeEnvironment.getApplication()).DeleteAllData();
		Utile.lat = "";
		Utile.lot = "";
		EntityUserInfo kept = host.signIn("老用户");
		follow(kept);
		// The app is started anew: nothing in memory, the guide done before, the phone somewhere.
		Utile.entityUserInfo = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("ZhiJian", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).commit();
		host.location(39.9142, 116.4074);

		host.launch();
		assertTrue(host.current() instanceof ActivityMain);
		assertEquals(kept.getUserId(), Utile.entityUserInfo.getUserId());
		host.tap("@imagebutton_title_left");
		assertTrue(host.texts().contains(kept.getUserName()));
		host.settle(500);
		ArrayList<EntityFriend> found = (ArrayList<EntityFriend>) host.call(
				h -> new BBSServer().AttentionPerson(h, neighbour.getUserId(), kept.getUserName())).obj;
		assertEquals(1112, found.get(0).getMeter(), 5);
	}

	@Test
	public void tabsAndSideMenuLoggedOutAndIn() throws Exception {
		host.start(ActivityMain.class);
		host.tap("@ivNavigater_clickable");
		assertEquals("百里悉", title());
		host.tap("@imagebutton_board_discover");
		assertEquals("发现", title());
		assertTrue(host.texts().contains("十大火贴"));
		// Logged out, messages and friends ask for a login and the tab stays.
		host.tap("@imagebutton_board_message");
		assertTrue(host.current() instanceof ActivityLogin);
		host.back();
		host.tap("@imagebutton_board_friend");
		assertTrue(host.current() instanceof ActivityLogin);
		host.back();
		assertEquals("发现", title());

		host.tap("@imagebutton_title_left");
		assertTrue(host.texts().contains("登录 / 注册 / 大学 / 设置"));
		host.tap("注册");
		assertTrue(host.current() instanceof ActivityRegister);
		host.back();
		// Back closes the open menu, then asks once more before leaving.
		host.back();
		assertFalse(host.texts().contains("注册"));
		Activity main = host.current();
		host.back();
		assertEquals("再次点击退出程序", host.toast());
		assertFalse(main.isFinishing());
		// Other keys are left to the phone (the volume keys work).
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		host.back();
		assertTrue(main.isFinishing());
		// Closed, it no longer listens for new chat messages.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getIntentFilter().hasAction(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		}

		host.start(ActivityLogin.class);
		EntityUserInfo me = host.signIn("菜单");
		follow(me);
		host.start(ActivityMain.class);
		host.tap("@imagebutton_title_left");
		// the head shows the user once, straight above the rows
		assertTrue(host.texts(), host.texts().matches("^" + me.getUserName() + " / " + me.getGroupTitle() + "[^/]* / 我的发帖 / 我的评论 / 修改资料 / 设置 / .*"));
		host.tap(me.getUserName());
		assertTrue(host.current() instanceof ActivityProfile);
		host.back();
		host.back(); // the side menu is still open: Back closes it
		host.tap("@imagebutton_board_message");
		assertEquals("信息", title());
		assertTrue(host.texts().contains("好友添加请求"));
		// Turned, the screen is re-created: the system brings the shown tab back through its no-argument constructor.
		host.current().recreate();
		host.settle();
		assertTrue(host.texts().contains("好友添加请求"));
		host.tap("@imagebutton_board_friend");
		assertEquals("好友", title());
		assertTrue(host.texts().contains("附近的人"));
		host.current().recreate();
		host.settle();
		assertTrue(host.texts().contains("附近的人"));
	}

	@Test
	public void badgeRisesOnAPendingFriendRequestAndOnAChatMessage() throws Exception {
		host.start(ActivityLogin.class);
		EntityUserInfo asker = host.signIn("请求者");
		EntityUserInfo me = host.signIn("收件人");
		follow(me);
		Activity main = host.start(ActivityMain.class);
		Button badge = (Button) main.findViewById(R.id.imageview_unread);
		assertEquals(View.GONE, badge.getVisibility());

		// A friend request made while another screen is on top: polling waits for the main screen.
		host.start(ActivitySetting.class);
		host.<EntityBase>call((api, done) -> api.FriendAdd(asker.getUserId(), me.getUserId(), "1", done));
		host.pass(6);
		assertEquals(View.GONE, badge.getVisibility());
		host.back();
		assertEquals(View.VISIBLE, badge.getVisibility());
		host.tap("@imagebutton_board_message");
		host.tap("@imagebutton_board_home");
		// The next poll is 5 s away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int i = 0; i < 50 && badge.getVisibility() != View.VISIBLE; i++) {
			host.settle(100);
		}
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		host.tap("@imagebutton_board_message");
		assertEquals(View.GONE, badge.getVisibility());

		// A chat message from the other user, sent while the main screen is up.
		String askerIm = Utile.MD5(asker.getUserName()).toLowerCase(), meIm = Utile.MD5(me.getUserName()).toLowerCase();
		EMCallBack ignore = new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				throw new AssertionError(message);
			}
		};
		EMChatManager.getInstance().login(askerIm, askerIm, ignore);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("在吗"));
		message.setAttribute("username", asker.getUserName());
		message.setAttribute("header", asker.getHeader());
		message.setReceipt(meIm);
		EMChatManager.getInstance().login(meIm, meIm, ignore);
		EMChatManager.getInstance().sendMessage(message);
		host.settle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}
}
