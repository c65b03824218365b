/*
 * Drives the account screens through Host as a user would, then checks what the screen shows and
 * also what the server, the local database and the chat login hold afterwards. setUp resets the
 * stored permission, calls usedBefore and launches the app before each test. Most tests then
 * create a logged-in user with signIn, which also follows college 101 through the server. The
 * helpers read a view's text, count the data rows of a pull-to-refresh list and fetch a user's
 * record from the server, so the assertions can set the screen against the saved state.
 */
package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityCollege;
import com.ObroRia.Activity.ActivityLogDetail;
import com.ObroRia.Activity.ActivityLogin;
import com.ObroRia.Activity.ActivityMain;
import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.R;
import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityImage;
import com.ObroRia.Server.EntityLog;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Account jobs (4-12): register, log in and out, profiles, edit profile, access level, logs, photo album. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Host host;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("ZhiJian", Context.MODE_PRIVATE);
		// The app's preference file; permission is reset to 0 before each launch, so the
		// access-level test can watch it become 1.
		preferences.edit().putInt("permission", 0).commit();
		host.usedBefore();
		host.launch();
	}

	/** A new user, logged in, who follows 北辰大学 (so the home feed opens without the college picker). */
	private EntityUserInfo signIn(String name) throws Exception {
		EntityUserInfo user = host.signIn(name);
		// The follow goes straight through the server API, not through the screens.
		host.call(h -> new BBSServer().AttentionCollege(h, user.getUserId(), "101"));
		return user;
	}

	/** The app started again (now logged in), then the side menu's head row: my profile. */
	private void openMyProfile(EntityUserInfo user) throws Exception {
		host.launch();
		host.tap("@imagebutton_title_left");
		host.tap(user.getUserName());
	}

	/** Friends tab, "查找好友", then the found user's avatar. */
	private void openProfileFromSearch(EntityUserInfo user) {
		host.tap("@imagebutton_board_friend");
		host.tap("查找好友");
		host.type("@edittext_friend_page_input", user.getUserName());
		host.tap("@imagebutton_friend_page_search");
		host.tap("@imagebutton_friend_row_head");
	}

	private String text(String target) {
		// target is a text or an @id, as in the other Host calls.
		return ((TextView) host.find(target)).getText().toString();
	}

	private int rows(String list) {
		ListView view = ((PullToRefreshListView) host.find(list)).getRefreshableView();
		// getCount includes the header and footer rows, so they are taken off: a count of 4 with
		// one header and one footer gives 2 data rows.
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	private EntityUserInfo onServer(EntityUserInfo user) {
		// The reply's obj is the stored user record, so the assertions see what was saved rather
		// than what the screen shows.
		return (EntityUserInfo) host.call(h -> new BBSServer().UserInfo(h, user.getUserId(), false)).obj;
	}

	@Test
	public void registerFromTheSideMenuRefusesNoAvatarAndAnEmptyField() throws Exception {
		host.tap("@imagebutton_title_left");
		host.tap("注册");
		// Pressed before any avatar is picked, so the avatar check fails first.
		host.tap("@button_register");
		assertEquals("请填选择一个用户头像", host.toast());
		// Without shared storage the cropped avatar can't be saved, and the user is told so.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.tap("@imagebutton_register_header");
		host.tap("相册");
		assertEquals("SD卡不可用", host.toast());
		// Storage is mounted again so that the later pick can save the avatar.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A crop app that hands back no picture (2 is the crop's request): the user is told.
		shadowOf(host.current()).callOnActivityResult(2, Activity.RESULT_OK, new Intent());
		// Lets the app handle the result before the toast is read.
		host.settle();
		assertEquals("图片获取失败", host.toast());
		host.tap("@imagebutton_register_header");
		host.tap("相册");
		// nanoTime keeps the name unique, so the registration never runs into an existing account.
		String name = "新人" + System.nanoTime();
		host.type("@edittext_register_uname", name);
		host.type("@edittext_register_upassword", "mima123");
		host.tap("@button_register");
		// Avatar, name and password are set by now; only the e-mail is missing.
		assertEquals("请填写登陆邮箱", host.toast());
		assertNull(Utile.entityUserInfo);

		host.type("@edittext_register_uemail", "lin@campus.cn");
		// A name whose chat account has another password: the chat log-in fails, the form is usable again.
		EMChatManager.getInstance().createAccountOnServer(Utile.MD5(name + "林").toLowerCase(), "mima000");
		host.type("@edittext_register_uname", name + "林");
		host.tap("@button_register");
		assertEquals("注册失败:密码错误", host.toast());
		// The loading overlay must be gone so that the form can be used again.
		assertFalse(host.shows("@linearlayout_frame_loading"));
		host.type("@edittext_register_uname", name);
		host.tap("@button_register");
		EntityUserInfo user = Utile.entityUserInfo;
		assertEquals(name, user.getUserName());
		// The server record, not only the screen, must hold the e-mail and a non-empty avatar.
		assertEquals("lin@campus.cn", onServer(user).getEmail());
		assertFalse(onServer(user).getHeader().isEmpty());
		assertEquals(Utile.MD5(name).toLowerCase(), EMChatManager.getInstance().getCurrentUser());
		// A new user follows no college yet: home opens the picker over the main frame.
		assertTrue(host.current() instanceof ActivityCollege);
		// Back from the picker lands on the main frame, where the new name is expected to be
		// found.
		host.back();
		assertTrue(host.current() instanceof ActivityMain);
		host.find(name);
	}

	@Test
	public void logOutFromMyProfileThenLogInAfterAWrongPassword() throws Exception {
		EntityUserInfo user = signIn("登录");
		openMyProfile(user);
		// Swipes up to bring the log-out row into view.
		host.swipe("@listview_profile", "up");
		host.tap("退出账号");
		assertTrue(host.current() instanceof ActivityMain);
		assertNull(Utile.entityUserInfo);
		// Logging out clears the in-memory user, the local database row and the chat login.
		assertNull(new DatabaseService(host.current()).QueryUserInfo());
		assertNull(EMChatManager.getInstance().getCurrentUser());

		host.tap("登录");
		host.type("@edittext_login_uname", user.getUserName());
		// Accounts from signIn use "pw" plus the user name as the password, as the successful
		// attempt below shows, so this one is wrong.
		host.type("@edittext_login_upassword", "mima000");
		host.tap("@button_login");
		assertEquals("登录失败：用户名或密码错误", host.toast());
		assertTrue(host.current() instanceof ActivityLogin);
		assertNull(Utile.entityUserInfo);

		host.type("@edittext_login_upassword", "pw" + user.getUserName());
		host.tap("@button_login");
		assertTrue(host.current() instanceof ActivityMain);
		assertEquals(user.getUserId(), Utile.entityUserInfo.getUserId());
		// Logging in stores the user in the local database again.
		assertEquals(user.getUserId(), new DatabaseService(host.current()).QueryUserInfo().getUserId());
		assertEquals(Utile.MD5(user.getUserName()).toLowerCase(), EMChatManager.getInstance().getCurrentUser());
		host.find(user.getUserName());
		host.find("修改资料");
	}

	@Test
	public void editProfileShowsTheNewValuesInMyProfileAndTheSideMenu() throws Exception {
		EntityUserInfo user = signIn("编辑");
		openMyProfile(user);
		// The level a new user starts with.
		assertEquals("新生", text("@textview_profile_lv"));
		// Kept so that the avatar change can be checked on the server.
		String header = onServer(user).getHeader();
		host.swipe("@listview_profile", "up");
		host.tap("修改资料");
		host.tap("@linearlayout_edit_profile_name");
		String name = user.getUserName() + "改";
		host.type(user.getUserName(), name); // the dialog's input shows the old name
		host.tap("确定");
		// Stored as sex "1", which is checked below.
		host.tap("男");
		host.tap("@linearlayout_edit_profile_birthday");
		// Accepts the date picker's default; the date shown is read back rather than fixed in the
		// test.
		host.tap("OK");
		String birthday = text("@textview_edit_profile_birthday");
		host.tap("@linearlayout_edit_profile_head");
		host.tap("保存");

		assertTrue(host.current() instanceof ActivityProfile);
		assertEquals(name, text("@textview_profile_name"));
		assertEquals(birthday, text("@textview_profile_age"));
		EntityUserInfo saved = onServer(user);
		assertEquals(name, saved.getUserName());
		assertEquals("1", saved.getSex());
		assertEquals(birthday, saved.getBirthday());
		// Picking the avatar again must change the stored header.
		assertNotEquals(header, saved.getHeader());
		host.back();
		assertTrue(host.current() instanceof ActivityMain);
		// The side menu shows the new name too.
		host.find(name);
	}

	@Test
	public void aPrivateProfileIsRefusedToAStrangerAndAPublicOneShowsItsCollegesAndLogsReadOnly() throws Exception {
		EntityUserInfo owner = signIn("甲");
		// A second follow, so that the owner's college list has two rows.
		host.call(h -> new BBSServer().AttentionCollege(h, owner.getUserId(), "103"));
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.LogPublish(owner.getUserId(), "周末", "去湖边跑步", r));
		openMyProfile(owner);
		host.swipe("@listview_profile", "up");
		host.tap("访问权限");
		host.tap("仅自己");
		assertEquals("权限修改成功", host.toast());
		// Choosing 仅自己 stores 1 in the preferences and leaves radio2 checked when the screen is
		// opened again.
		assertEquals(1, preferences.getInt("permission", 0));
		host.back();
		host.tap("访问权限");
		assertEquals(R.id.radio2, ((RadioGroup) host.find("@radiogroup_permission")).getCheckedRadioButtonId());

		// A second account signs in, then the app is launched again.
		signIn("乙");
		host.launch();
		openProfileFromSearch(owner);
		assertEquals("没有访问权限", host.toast());
		// After the refusal the stranger stays on the main frame.
		assertTrue(host.current() instanceof ActivityMain);

		// Access is set back to "0" through the API, after which the same search opens the
		// profile.
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.SetAccess(owner.getUserId(), "0", r));
		openProfileFromSearch(owner);
		assertTrue(host.current() instanceof ActivityProfile);
		assertEquals(owner.getUserName(), text("@textview_profile_name"));
		host.tap("他的大学");
		// Colleges 101 and 103.
		assertEquals(2, rows("@pulltorefresh_university"));
		host.find("东湖师范大学");
		host.back();
		host.tap("日志");
		assertEquals("他的日志", text("@textview_title_mid"));
		// On someone else's logs there is no write button, a long press offers no delete, the
		// subject can't be edited and there is no manage menu.
		assertFalse(host.texts().contains("写日志"));
		host.hold("去湖边跑步");
		assertFalse(host.texts().contains("是否删除日志"));
		host.tap("去湖边跑步");
		assertTrue(host.current() instanceof ActivityLogDetail);
		assertFalse(host.find("周末").isEnabled());
		assertFalse(host.texts().contains("管理"));
	}

	@Test
	public void publishOpenEditAndDeleteMyLogs() throws Exception {
		EntityUserInfo user = signIn("日志");
		openMyProfile(user);
		host.tap("日志");
		host.tap("写日志");
		host.type("@edittext_log_detail_message", "去湖边跑步");
		host.tap("发表");
		// A log without a subject is refused.
		assertEquals("请填写日志标题", host.toast());
		host.type("@edittext_log_detail_subject", "周末");
		host.tap("发表");
		host.tap("写日志");
		host.type("@edittext_log_detail_subject", "图书馆");
		host.type("@edittext_log_detail_message", "借了三本书");
		host.tap("发表");
		// Both published logs are listed.
		assertEquals(2, rows("@pulltorefresh_log"));

		host.tap("借了三本书");
		// Opening a log fills the form with its subject.
		assertEquals("图书馆", text("@edittext_log_detail_subject"));
		host.type("@edittext_log_detail_message", "借了四本书");
		host.tap("管理");
		host.tap("保存修改");
		host.find("借了四本书");
		// A long press on the other log, confirmed with 是, deletes it.
		host.hold("去湖边跑步");
		host.tap("是");
		assertEquals(1, rows("@pulltorefresh_log"));
		// The server's own list must hold one log, carrying the edited text.
		@SuppressWarnings("unchecked")
		ArrayList<EntityLog> logs = (ArrayList<EntityLog>) host.call((JApi api, JApi.OnPostRequest<ArrayList<EntityLog>> r) -> api.LogList(user.getUserId(), "1", "15", r));
		assertEquals(1, logs.size());
		assertEquals("借了四本书", logs.get(0).content);
	}

	@Test
	public void twoLogDeletionsConfirmedBeforeTheRepliesEachRemoveTheirOwnLog() throws Exception {
		EntityUserInfo user = signIn("连删");
		// Published through the API, so the list opens with three logs.
		for (String content : new String[] { "周一跑步", "周二读书", "周三游泳" }) {
			host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.LogPublish(user.getUserId(), "日记", content, r));
		}
		openMyProfile(user);
		host.tap("日志");
		for (String content : new String[] { "周三游泳", "周二读书" }) {
			((View) host.find(content).getParent()).performLongClick();
			// The long press opens the delete dialog and its negative button is clicked to
			// confirm; both rounds run before settle, so the two delete requests are pending
			// together.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		host.settle();
		// Each request must have removed its own log, leaving 周一跑步.
		assertEquals(1, rows("@pulltorefresh_log"));
		host.find("周一跑步");
	}

	@Test
	public void uploadFromTheGalleryAndDeleteAlbumPhotos() throws Exception {
		EntityUserInfo user = signIn("相册");
		openMyProfile(user);
		host.tap("相册");
		// Two uploads, each adding one photo row.
		host.tap("上传");
		host.tap("上传");
		assertEquals(2, rows("@pulltorefresh_photo"));
		// Deleting one photo must leave one row and one image on the server.
		host.hold("@imageview_photo_item");
		host.tap("是");
		assertEquals(1, rows("@pulltorefresh_photo"));
		@SuppressWarnings("unchecked")
		ArrayList<EntityImage> images = (ArrayList<EntityImage>) host.call((JApi api, JApi.OnPostRequest<ArrayList<EntityImage>> r) -> api.ImageList(user.getUserId(), "1", "15", r));
		assertEquals(1, images.size());
	}
}
