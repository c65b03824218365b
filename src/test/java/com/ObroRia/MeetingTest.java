/*
 * Drives the meeting screens end to end through Host, then checks what the server kept through
 * calls on its API. setUp gives every test a launched main screen with a known location. Each test
 * signs users in, seeds meetings with publish, works the screens with taps, swipes and typing, and
 * reads state back through my, detail and ActivityCommen. rows builds every row from the list's
 * adapter, and titles and sexIcon use it, so rows off screen are seen too. Titles start with the
 * signed-in user's name, so a test can pick its own meetings out of a list it shares with others.
 */
package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityLogin;
import com.ObroRia.Activity.ActivityMeetingDetail;
import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityActivity;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityComment;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Meetings (jobs 28-34): nearby and by type, publish, detail and comments, apply, my meetings, manage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingTest {
	/**
	 * Made anew before each test; every screen step and every direct server call goes through it.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// A phone that knows where it is and has run the app before: the launcher reads the location and opens the main screen.
		host.location(30.5283, 114.3566);
		// These settings come before launch, because launch reads them when it starts and picks
		// the first screen from them.
		host.usedBefore();
		host.launch();
	}

	@Test
	public void aMeetingPublishedFromTheNearbyListShowsThere() throws Exception {
		EntityUserInfo me = host.signIn("约球");
		String title = me.getUserName() + "打羽毛球";
		openNearby();
		host.tap("发活动");
		host.tap("运动");
		host.tap("@button_publish_meeting_submit");
		assertEquals("请填写主题", host.toast());
		// The refused submit must leave no meeting on the server; ActivityMy reports that as an
		// empty id.
		assertEquals("", my(me).id);

		host.type("@edittext_publish_meeting_subject", title);
		host.type("@edittext_publish_meeting_location", "东湖体育馆");
		host.type("@edittext_publish_meeting_detail", "自带球拍");
		host.tap("@button_publish_meeting_row2");
		host.swipe("@wheelview_view_point_pop", "up");
		host.tap("确定");
		// Keeps only the digits of the picker button's label, so a label such as "5人" gives "5".
		// The same string is later compared with the list row and the server's people_num.
		String people = text("@button_publish_meeting_row2").replaceAll("\\D", "");
		assertTrue(Integer.parseInt(people) > 3);
		host.tap("AA制");
		host.tap("@button_publish_meeting_date");
		// The date button's pickers are accepted with their defaults by two OK taps.
		host.tap("OK");
		host.tap("OK");
		host.tap("@button_publish_meeting_submit");
		assertEquals("活动发布成功", host.toast());

		// A pull down reloads the list, and the newest meeting comes first at index 0.
		host.swipe("@pulltorefresh_meeting", "down");
		assertEquals(title, titles("@pulltorefresh_meeting").get(0));
		assertTrue(host.texts().contains("聚餐（" + people + "人） / 费用： / AA制"));
		assertEquals(people, my(me).people_num);
	}

	@Test
	public void theFilterNarrowsTheNearbyListAndPagingAppends() throws Exception {
		EntityUserInfo he = host.signIn("男生");
		// Sex "1" makes the boy icon show on this user's rows and "0" the girl icon, as the
		// sexIcon checks below show.
		setSex(he, "1");
		for (int i = 1; i <= 16; i++) {
			// Sixteen meetings, one more than a page of 15. Newest first, 约饭16 leads page one and
			// 约饭1 is left for page two.
			publish(he, he.getUserName() + "约饭" + i, "2", "1");
		}
		EntityUserInfo she = host.signIn("女生");
		setSex(she, "0");
		publish(she, she.getUserName() + "看电影", "5", "2");
		openNearby();
		// She published last, so her meeting is first in the list and his newest is second.
		assertEquals(she.getUserName() + "看电影", titles("@pulltorefresh_meeting").get(0));
		assertEquals(R.drawable.icon_sex_girl, sexIcon(0));
		assertEquals(R.drawable.icon_sex_boy, sexIcon(1));

		host.tap("附近活动");
		host.tap("女");
		host.tap("@button_meeting_pop_submit");
		List<String> titles = titles("@pulltorefresh_meeting");
		assertTrue(titles.contains(she.getUserName() + "看电影"));
		assertFalse(titles.contains(he.getUserName() + "约饭16"));

		// The people filter picks 2, so her 5-person meeting drops out and his 15 newest fill
		// exactly one page.
		host.tap("附近活动");
		host.tap("@button_meeting_pop1");
		host.tap("2人");
		host.tap("@button_meeting_pop_submit");
		titles = titles("@pulltorefresh_meeting");
		assertEquals(15, titles.size());
		assertEquals(he.getUserName() + "约饭16", titles.get(0));
		assertFalse(titles.contains(she.getUserName() + "看电影"));
		// Pulls up at most ten times, until the next page is appended after the first 15 rows.
		// 约饭1, the oldest, then sits at index 15.
		for (int i = 0; i < 10 && titles("@pulltorefresh_meeting").size() == 15; i++) {
			host.swipe("@pulltorefresh_meeting", "up");
		}
		assertEquals(he.getUserName() + "约饭1", titles("@pulltorefresh_meeting").get(15));
	}

	@Test
	public void aCampaignTabListsOnlyMeetingsOfItsTypeAndAnEmptyOneEndsPaging() throws Exception {
		EntityUserInfo me = host.signIn("读书会");
		// The two meetings differ only in campaign type, so the 读书 tab must keep the first and
		// drop the second.
		publish(me, me.getUserName() + "读三体", "4", "4");
		publish(me, me.getUserName() + "唱K", "4", "3");
		host.tap("活动");
		host.tap("会议"); // no test publishes 会议 meetings: pulling up on the empty list ends the paging
		host.swipe("@pulltorefresh_meeting", "up");
		assertEquals("数据加载完成", host.toast());
		host.back();
		host.tap("读书");
		assertEquals("读书", text("@textview_title_mid"));
		// A type tab offers no publish button; only the nearby list has one.
		assertFalse(host.texts().contains("发活动"));
		List<String> titles = titles("@pulltorefresh_meeting");
		assertTrue(titles.contains(me.getUserName() + "读三体"));
		assertFalse(titles.contains(me.getUserName() + "唱K"));
	}

	@Test
	public void oneAppliesCommentsAndIsApprovedSoTheApplyStateMoves() throws Exception {
		EntityUserInfo owner = host.signIn("发起人");
		String title = owner.getUserName() + "周末爬山";
		publish(owner, title, "6", "8");
		String aid = my(owner).id;

		EntityUserInfo guest = host.signIn("报名人");
		openNearby();
		host.tap(title);
		assertEquals("报名", text("@textview_title_right"));
		// apply_state reads "-1" before applying. The checks below see "0" after applying and "1"
		// once the owner approves.
		assertEquals("-1", detail(guest, aid).apply_state);
		host.tap("@button_meeting_detail_submit");
		assertEquals("请填写评论", host.toast());
		host.type("@edittext_meeting_detail_input", "我带登山杖");
		host.tap("@button_meeting_detail_submit");
		// The new comment row shows the name, the age "0分钟前" and the text.
		assertTrue(host.texts().contains(guest.getUserName() + " / 0分钟前 / 我带登山杖"));
		assertEquals("我带登山杖", ((ArrayList<EntityComment>) host.<ArrayList<EntityComment>>call((api, r) -> api.ActivityCommen(aid, r))).get(0).content);
		host.tap("报名");
		assertEquals("报名成功", host.toast());
		assertEquals("已报名", text("@textview_title_right"));
		assertEquals("0", detail(guest, aid).apply_state);
		host.back();
		host.back();
		openMyMeetings();
		host.tap("我报名的");
		assertEquals(title, titles("@listview_my_meeting2").get(0));
		host.back();
		host.back();

		// signIn switched the current user to the guest, so the owner logs back in through the
		// login screen before opening their own meetings.
		logIn(owner);
		openMyMeetings();
		assertEquals(title, titles("@listview_my_meeting1").get(0));
		host.tap("管理");
		host.tap("查看报名");
		// Tapping the applicant's head opens their profile, and the name there proves it is the
		// guest who applied.
		host.tap("@imagebutton_apply_header");
		assertEquals(guest.getUserName(), text("@textview_profile_name"));
		host.back();
		host.tap("通过");
		assertEquals("已通过", text("@button_apply"));
		assertEquals("1", detail(guest, aid).apply_state);
		host.back();
		host.back();
		host.back();

		// The approval must reach the guest: their detail screen shows 已通过 in place of 报名.
		logIn(guest);
		openNearby();
		host.tap(title);
		assertTrue(host.current() instanceof ActivityMeetingDetail);
		assertEquals("已通过", text("@textview_title_right"));
	}

	@Test
	public void twoCommentsInOneSecondBothShowAndTheReloadedListCountsThem() throws Exception {
		EntityUserInfo me = host.signIn("夜跑");
		String title = me.getUserName() + "夜跑";
		publish(me, title, "2", "7");
		String aid = my(me).id;
		openNearby();
		assertTrue(titles("@pulltorefresh_meeting").contains(title));
		// Waits until the clock is in the first half of a second, so both comments are posted
		// within one second and get equal datelines. At 12.730 s, for example, it sleeps until the
		// clock passes 13.000 s.
		while (System.currentTimeMillis() % 1000 > 500) {
			Thread.sleep(10);
		}
		// Both comments are posted in one call, back to back, to keep them inside that half
		// second.
		host.<EntityBase>call((api, r) -> {
			api.ActivityCommentAdd(me.getUserId(), aid, "我带水", r);
			api.ActivityCommentAdd(me.getUserId(), aid, "我带灯", r);
		});
		ArrayList<EntityComment> comments = (ArrayList<EntityComment>) host.<ArrayList<EntityComment>>call((api, r) -> api.ActivityCommen(aid, r));
		assertEquals(comments.get(0).dateline, comments.get(1).dateline);
		host.swipe("@pulltorefresh_meeting", "down");
		View row = rows("@pulltorefresh_meeting").get(titles("@pulltorefresh_meeting").indexOf(title));
		// The reloaded row must count both comments, even though they share one dateline.
		assertEquals("2", ((TextView) row.findViewById(R.id.textview_meeting_comment)).getText().toString());
		host.tap(title);
		// Scrolls the comments into view so both can be found on screen.
		host.swipe("@listview_meeting_detail", "up");
		host.find("我带水");
		host.find("我带灯");
	}

	@Test
	public void theOwnerDeletesTheMeetingFromMyMeetings() throws Exception {
		EntityUserInfo me = host.signIn("删活动");
		String title = me.getUserName() + "晚自习";
		publish(me, title, "3", "6");
		openMyMeetings();
		host.tap("管理");
		host.tap("删除活动");
		assertEquals("删除成功", host.toast());
		assertTrue(titles("@listview_my_meeting1").isEmpty());
		// After the delete, ActivityMy again reports no meeting, and 管理 then has nothing to
		// manage.
		assertEquals("", my(me).id);
		host.back();
		host.back();
		openMyMeetings();
		host.tap("管理");
		assertEquals("还没有发布过活动", host.toast());
	}

	@Test
	public void aListedMeetingDeletedMeanwhileOpensToAFailureNotEndlessLoading() throws Exception {
		EntityUserInfo owner = host.signIn("撤回");
		String title = owner.getUserName() + "看球";
		publish(owner, title, "3", "7");
		openNearby();
		String aid = my(owner).id;
		// The list still shows the meeting, but the server no longer has it when the row is
		// tapped.
		host.<EntityBase>call((api, r) -> api.ActivityDelete(aid, r)); // the owner deletes it on his phone
		host.tap(title);
		assertEquals("活动加载失败:活动不存在", host.toast());
		// The loading frame must be hidden once the failure is shown, not left spinning.
		assertFalse(host.shows("@linearlayout_frame_loading"));
	}

	private void openNearby() {
		host.tap("@imagebutton_board_discover");
		host.tap("@discovery_btn_activities");
	}

	/** Side menu head → my profile → 我的活动. */
	private void openMyMeetings() {
		if (!host.shows("@textview_menu_row_name")) { // the side menu stays open after a screen it opened closes
			host.tap("@imagebutton_title_left");
		}
		host.tap("@textview_menu_row_name");
		host.tap("我的活动");
	}

	/** Logs a user in again through the login screen. */
	private void logIn(EntityUserInfo user) {
		// The password is "pw" followed by the user name; the check after the tap proves the login
		// screen accepted it.
		host.start(ActivityLogin.class);
		host.type("@edittext_login_uname", user.getUserName());
		host.type("@edittext_login_upassword", "pw" + user.getUserName());
		host.tap("@button_login");
		assertEquals(user.getUserId(), Utile.entityUserInfo.getUserId());
	}

	private void setSex(EntityUserInfo user, String sex) {
		BBSServer bbsServer = new BBSServer(RuntimeEnvironment.getApplication());
		// Only the sex changes; the other fields are sent as empty strings or null.
		host.call(h -> bbsServer.UpdateUserInfo(h, user.getUserId(), sex, user.getUserName(), "", null, "", ""));
	}

	private void publish(EntityUserInfo user, String title, String people, String campaignType) {
		// Every seeded meeting has fixed type, fee, place, note and start time. Its position is
		// the current Utile.lat and Utile.lot, the phone location set in setUp, so it shows among
		// the nearby meetings. campaignType decides which type tab lists it.
		Object reply = host.<EntityBase>call((api, r) -> api.ActivityPublish(user.getUserId(), title, "聚餐", people, "AA制",
				"东湖边", "不见不散", "2026-5-1 9:30", Utile.lat, Utile.lot, campaignType, r));
		// A successful publish answers with an EntityBase; anything else fails the test here.
		assertTrue(reply instanceof EntityBase);
	}

	private EntityActivity my(EntityUserInfo user) {
		// The user's own meeting, as the server reports it; its id is empty when the user has
		// none.
		return (EntityActivity) host.<EntityActivity>call((api, r) -> api.ActivityMy(user.getUserId(), r));
	}

	private EntityActivity detail(EntityUserInfo user, String aid) {
		return (EntityActivity) host.<EntityActivity>call((api, r) -> api.ActivityDetail(user.getUserId(), aid, r));
	}

	private String text(String target) {
		return ((TextView) host.find(target)).getText().toString();
	}

	/** The meeting titles a list shows, in order. */
	private List<String> titles(String list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (View row : rows(list)) {
			TextView title = (TextView) row.findViewById(R.id.textview_meeting_title);
			// Rows without a title view, such as a header or footer, are skipped.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private List<View> rows(String list) {
		View view = host.find(list);
		// A pull-to-refresh list wraps a plain ListView, which holds the adapter.
		ListView listView = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
		ListAdapter adapter = listView.getAdapter();
		ArrayList<View> rows = new ArrayList<View>();
		// getView with no view to reuse builds each row fresh, so off-screen rows are included. A
		// list with no adapter gives an empty result.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, listView));
		}
		return rows;
	}

	private int sexIcon(int meeting) {
		View row = null;
		for (View r : rows("@pulltorefresh_meeting")) {
			// Counts down only over rows that have a sex icon. With meeting = 1, the first such
			// row takes it to 0 and the second is picked.
			if (r.findViewById(R.id.imageview_meeting_sex) != null && meeting-- == 0) {
				row = r;
				break;
			}
		}
		// Robolectric's shadow reports the resource id the drawable came from, which is compared
		// with the R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.imageview_meeting_sex)).getDrawable()).getCreatedFromResId();
	}
}
