/*
 * Drives the friend screens end to end through Host, against the loopback forum server. Each test
 * signs users in with Host.signIn and switches between them by logging out and back in on the
 * login screen. It checks what the screens show and, through the friend list, message queue and
 * friend-add calls, what the server holds. setUp gives the phone a known location and marks the
 * app as used before, so launch skips the first-run guide.
 */
package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityApplyInfo;
import com.ObroRia.Activity.ActivityLogin;
import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.ChatActivity;
import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends (jobs 35-38): my friends, search and nearby with "加好友", accepting or rejecting a request. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
	/**
	 * Built anew for each test; its constructor clears the logged-in user, the place and the local
	 * database that an earlier test left.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		host.location(31.2304, 121.4737);
		host.usedBefore();
		host.launch();
	}

	/** The user logged in now logs out (as the profile's "退出账号" does) and the other logs in on the login screen. */
	static void switchTo(Host host, EntityUserInfo user) {
		// The id is read before logging out, while Utile.entityUserInfo still names the user who
		// is leaving.
		final String uid = Utile.entityUserInfo.getUserId();
		host.call(h -> new BBSServer(RuntimeEnvironment.getApplication()).Logout(h, uid));
		UILApplication.getInstance().logout();
		host.start(ActivityLogin.class);
		host.type("@edittext_login_uname", user.getUserName());
		// This matches the password Host.signIn registered: "pw" followed by the user's name.
		host.type("@edittext_login_upassword", "pw" + user.getUserName());
		host.tap("@button_login");
	}

	@SuppressWarnings("unchecked")
	private ArrayList<EntityFriend> friendsOf(EntityUserInfo user) {
		// The obj of the handler's message holds the friend list.
		return (ArrayList<EntityFriend>) host.call(h -> new BBSServer().FriendList(h, user.getUserId())).obj;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<EntityMessage> queueOf(EntityUserInfo user) {
		// These are the pending messages for this user; the tests read a friend request in it by
		// the sender's name.
		return (ArrayList<EntityMessage>) host.call((JApi api, JApi.OnPostRequest<ArrayList<EntityMessage>> r) -> api.MessageQueue(user.getUserId(), r));
	}

	/**
	 * Sends a friend-add straight to the server. Host.call hands back the EntityBase answer on
	 * success or the failure text otherwise, so callers tell the two apart with instanceof.
	 */
	private Object friendAdd(EntityUserInfo from, EntityUserInfo to, String state) {
		return host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.FriendAdd(from.getUserId(), to.getUserId(), state, r));
	}

	/** The friend row that shows this user's name. */
	private View row(String name) {
		View view = host.find(name);
		// Climbs from the text to the top view of its list item. The name must sit inside a
		// ListView, or the climb leaves the view tree and the cast fails.
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private String rowFrom(String name) {
		return ((TextView) row(name).findViewById(R.id.textview_friend_row_from)).getText().toString();
	}

	private void tapAdd(String name) {
		// Clicks the add area directly, then waits so the request's reply is in before the row is
		// read.
		row(name).findViewById(R.id.linearlayout_friend_row_add).performClick();
		host.settle();
	}

	@Test
	public void aRequestFromTheSearchShowsInTheOthersQueueAndAcceptingMakesBothFriends() throws Exception {
		// Both are cleared so the two users register with no place, since signIn sends Utile.lat
		// and Utile.lot.
		Utile.lat = "";
		Utile.lot = "";
		EntityUserInfo ming = host.signIn("小明");
		EntityUserInfo hong = host.signIn("小红");
		host.tap("@imagebutton_board_friend");
		host.tap("查找好友");
		host.tap("@imagebutton_friend_page_search");
		assertEquals("请输入好友用户名", host.toast());
		// Searches by part of the name: dropping the first character turns "小明1" into "明1", which
		// must still find him.
		host.type("@edittext_friend_page_input", ming.getUserName().substring(1));
		host.tap("@imagebutton_friend_page_search");
		// neither has a place, so no distance shows
		assertEquals("", rowFrom(ming.getUserName()));
		tapAdd(ming.getUserName());
		// texts() joins a row's texts with " / ", so the name and the sent state read as one
		// string.
		assertTrue(host.texts().contains(ming.getUserName() + " / 已发送请求"));
		assertEquals(hong.getUserName(), queueOf(ming).get(0).getUserName());

		// From here on ming is logged in and answers the request.
		switchTo(host, ming);
		host.tap("@imagebutton_board_message");
		host.tap("好友添加请求");
		assertTrue(host.current() instanceof ActivityApplyInfo);
		host.tap("接受");
		assertFalse(host.texts().contains(hong.getUserName()));
		assertTrue(queueOf(ming).isEmpty());
		assertEquals(hong.getUserId(), friendsOf(ming).get(0).getUserId());
		assertEquals(ming.getUserId(), friendsOf(hong).get(0).getUserId());

		// Goes back to the board to check that the new friend also shows under 我的好友.
		host.back();
		host.tap("@imagebutton_board_friend");
		host.tap("我的好友");
		host.find(hong.getUserName());

		switchTo(host, hong);
		host.tap("@imagebutton_board_friend");
		host.tap("查找好友");
		host.type("@edittext_friend_page_input", ming.getUserName().substring(1));
		host.tap("@imagebutton_friend_page_search");
		assertTrue(host.texts().contains(ming.getUserName() + " / 已是好友"));
	}

	@Test
	public void rejectingDropsTheRequestAndItsRow() throws Exception {
		EntityUserInfo ming = host.signIn("小明");
		EntityUserInfo gang = host.signIn("小刚");
		// State "1" sends a request, as every test here does.
		friendAdd(gang, ming, "1");
		switchTo(host, ming);
		host.tap("@imagebutton_board_message");
		host.tap("好友添加请求");
		host.tap(gang.getUserName());
		// The first tap asks for confirmation; "否" keeps the request, so the row must still be
		// there.
		host.tap("否");
		host.find(gang.getUserName());
		host.tap(gang.getUserName());
		host.tap("是");
		assertFalse(host.texts().contains(gang.getUserName()));
		assertTrue(queueOf(ming).isEmpty());
		assertTrue(friendsOf(ming).isEmpty());
		// the request is gone, so he may ask again
		assertTrue(friendAdd(gang, ming, "1") instanceof EntityBase);
	}

	@Test
	public void twoRequestsAcceptedBeforeTheRepliesBothBecomeFriends() throws Exception {
		EntityUserInfo ming = host.signIn("小明");
		EntityUserInfo gang = host.signIn("小刚");
		EntityUserInfo hong = host.signIn("小红");
		friendAdd(gang, ming, "1");
		friendAdd(hong, ming, "1");
		switchTo(host, ming);
		host.tap("@imagebutton_board_message");
		host.tap("好友添加请求");
		// Both accept buttons are clicked before any reply comes in, so two accepts are in flight
		// at once; only then does the test settle.
		row(gang.getUserName()).findViewById(R.id.button_sure).performClick();
		row(hong.getUserName()).findViewById(R.id.button_sure).performClick();
		host.settle();
		assertFalse(host.texts().contains(gang.getUserName()));
		assertFalse(host.texts().contains(hong.getUserName()));
		assertTrue(queueOf(ming).isEmpty());
		assertEquals(2, friendsOf(ming).size());
	}

	@Test
	public void myFriendsOpenTheirChatProfileAndCanBeDeleted() throws Exception {
		EntityUserInfo ming = host.signIn("小明");
		EntityUserInfo hong = host.signIn("小红");
		friendAdd(hong, ming, "1");
		switchTo(host, ming);
		// With hong's request pending, ming answers with state "2" from his side, and the test
		// then expects hong among his friends.
		friendAdd(ming, hong, "2");
		host.tap("@imagebutton_board_friend");
		host.tap(hong.getUserName());
		assertTrue(host.current() instanceof ChatActivity);
		// The chat screen gets the lower-cased Utile.MD5 of the friend's name as its "userId"
		// extra.
		assertEquals(Utile.MD5(hong.getUserName()).toLowerCase(), host.current().getIntent().getStringExtra("userId"));
		host.back();
		host.tap("@imagebutton_friend_row_head");
		assertTrue(host.current() instanceof ActivityProfile);
		assertTrue(host.texts().contains(hong.getUserName()));
		host.back();
		// A long press opens the menu whose 删除 removes the friendship on both sides.
		host.hold(hong.getUserName());
		host.tap("删除");
		assertFalse(host.texts().contains(hong.getUserName()));
		assertTrue(friendsOf(ming).isEmpty());
		assertTrue(friendsOf(hong).isEmpty());
	}

	@Test
	public void offlineMyFriendsStopLoadingAndSaySo() throws Exception {
		host.signIn("离线");
		host.offline();
		// online() runs in finally so the server setting, a JVM-wide system property that later
		// tests rely on, is restored even if the tap fails.
		try {
			host.tap("@imagebutton_board_friend");
		} finally {
			host.online();
		}
		// The failure must end in a toast, with the loading frame hidden rather than left showing.
		assertTrue(host.toast().startsWith("好友加载失败:"));
		assertFalse(host.shows("@linearlayout_frame_loading"));
	}

	@Test
	public void nearbyListsUsersWithAPlaceByDistanceAndSendsARequest() throws Exception {
		EntityUserInfo ming = host.signIn("小明");
		// The next user registers 0.01 degree of latitude north of the phone's 31.2304, with the
		// longitude unchanged.
		Utile.lat = "31.2404";
		EntityUserInfo far = host.signIn("远处");
		// Both are cleared so this third user registers with no place, and nearby must leave such
		// users out.
		Utile.lat = "";
		Utile.lot = "";
		EntityUserInfo nowhere = host.signIn("无位置");
		switchTo(host, ming);
		host.tap("@imagebutton_board_friend");
		host.tap("附近的人");
		// One hundredth of a degree of latitude is about 1.11 km, which the row shows to one
		// decimal as 1.1公里.
		assertEquals("1.1公里", rowFrom(far.getUserName()));
		assertFalse(host.texts().contains(nowhere.getUserName()));
		tapAdd(far.getUserName());
		// After the request the row keeps its distance text between the name and the sent state.
		assertTrue(host.texts().contains(far.getUserName() + " / 1.1公里 / 已发送请求"));
		assertEquals(ming.getUserName(), queueOf(far).get(0).getUserName());
	}
}
