/*
 * Drives the college screens through Host and checks which colleges the user follows on the server
 * and which college the home pager shows. The tests follow colleges on the picker, by search and
 * by region, and also through the server API in follow. followed reads the server's list back as
 * names. shownCollege reads the header name on the page the home pager shows now, so each test can
 * assert where a tap on a college lands.
 */
package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityCollege;
import com.ObroRia.Activity.ActivityMain;
import com.ObroRia.Activity.R;
import com.ObroRia.Adapter.AdapterViewPagerState;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 24-25: follow, unfollow and choose colleges (ActivityCollege), and by region (ActivityCollegeZone). */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest {
	private Host host;

	@Before
	public void setUp() {
		// Each test chooses for itself whether to call usedBefore and launch.
		host = new Host();
	}

	@Test
	public void followsMadeFromAnEmptyHomeBecomeTheHomePager() throws Exception {
		host.launch();
		EntityUserInfo me = host.signIn("关注");
		host.start(ActivityMain.class);
		// A user who follows nothing is sent to the picker.
		assertTrue(host.current() instanceof ActivityCollege);
		assertEquals("至少关注一所大学", host.toast());
		host.tap("北辰大学");
		// A college can't be opened until it is followed.
		assertEquals("请先关注大学", host.toast());
		host.tap("未关注");
		// Follow and then unfollow, so leaving the picker is refused next.
		host.tap("已关注");
		host.back();
		assertEquals("请至少关注一所大学", host.toast());
		assertTrue(host.current() instanceof ActivityCollege);
		// Following under a keyword filter, then clearing the filter and following again, gives
		// two follows.
		host.type("@edittext_university_input", "东湖");
		host.tap("未关注");
		host.type("@edittext_university_input", "");
		host.tap("未关注");
		host.back();
		assertTrue(host.current() instanceof ActivityMain);
		// One home page per followed college.
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals("北辰大学", shownCollege());
		assertEquals(Arrays.asList("北辰大学", "东湖师范大学"), followed(me));
	}

	@Test
	public void loggingInWithNoFollowsLeavesTheVisitorsCollegesToSwipe() throws Exception {
		host.usedBefore();
		host.launch();
		EntityUserInfo me = host.signIn("未关注");
		// Clears only the in-memory user, so the app starts logged out while the account still
		// exists.
		Utile.entityUserInfo = null;
		host.start(ActivityMain.class);
		host.tap("@imagebutton_title_left");
		host.tap("登录");
		host.type("@edittext_login_uname", me.getUserName());
		host.type("@edittext_login_upassword", "pw" + me.getUserName());
		host.tap("@button_login");
		// Logging in with no follows opens the picker again.
		assertTrue(host.current() instanceof ActivityCollege);
		host.back();
		host.back(); // the side menu is still open: Back closes it
		host.swipe("@viewpager_home", "left");
		// The pager still holds the colleges it showed before the log-in, so swiping left reaches
		// the second one.
		assertEquals("燕岭理工学院", shownCollege());
	}

	@Test
	public void afterASearchTheTappedCollegeIsTheOneShownAtHome() {
		host.start(ActivityMain.class);
		host.tap("@imagebutton_title_left");
		host.tap("大学");
		// Logged out there is no follow switch to tap.
		assertFalse(host.current().findViewById(R.id.linearlayout_university_row_add).isShown());
		host.tap("@imagebutton_university_search");
		// An empty keyword is refused.
		assertEquals("请输入关键字", host.toast());
		host.type("@edittext_university_input", "医科");
		host.tap("云川医科大学");
		// Tapping a search result returns home with that college's page shown.
		assertTrue(host.current() instanceof ActivityMain);
		assertEquals("云川医科大学", shownCollege());
	}

	@Test
	public void aZoneFoundBySearchListsItsCollegesAndTheNewFollowOpensAtHome() throws Exception {
		host.launch();
		EntityUserInfo me = host.signIn("地区");
		follow(me, "101");
		follow(me, "103");
		host.start(ActivityMain.class);
		host.tap("@imagebutton_board_discover");
		host.tap("@discovery_btn_college");
		host.type("@edittext_university_zone_input", "华南");
		host.tap("华南地区");
		String colleges = host.texts();
		// The screen texts serve as the failure message.
		assertTrue(colleges, colleges.contains("南屿海洋大学") && colleges.contains("云川医科大学") && !colleges.contains("北辰大学"));
		host.type("@edittext_university_input", "云川");
		host.tap("未关注");
		host.tap("云川医科大学");
		assertTrue(host.current() instanceof ActivityMain);
		// The new follow adds a third page and is the page shown.
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals("云川医科大学", shownCollege());
		assertEquals(Arrays.asList("北辰大学", "东湖师范大学", "云川医科大学"), followed(me));
	}

	@Test
	public void aFollowedCollegePickedFromMyProfileIsSelectedAtHome() throws Exception {
		host.launch();
		EntityUserInfo me = host.signIn("资料");
		follow(me, "101");
		follow(me, "104");
		host.start(ActivityMain.class);
		host.tap("@imagebutton_title_left");
		host.tap(me.getUserName());
		host.tap("关注大学");
		// Picking a followed college from the profile returns home on that college's page.
		host.tap("青岚科技大学");
		assertTrue(host.current() instanceof ActivityMain);
		assertEquals("青岚科技大学", shownCollege());
	}

	private void follow(EntityUserInfo user, String fid) {
		host.call(h -> new BBSServer().AttentionCollege(h, user.getUserId(), fid));
	}

	@SuppressWarnings("unchecked")
	private List<String> followed(EntityUserInfo user) {
		List<String> names = new ArrayList<String>();
		// The reply's obj holds the followed colleges, read here in the server's order.
		for (EntityCollege college : (ArrayList<EntityCollege>) host.call(h -> new BBSServer().AttentionCollegeList(h, user.getUserId())).obj) {
			names.add(college.getName());
		}
		return names;
	}

	private ViewPager pager() {
		return (ViewPager) host.find("@viewpager_home");
	}

	/** The college whose page the home pager shows now. */
	private String shownCollege() {
		ViewPager pager = pager();
		AdapterViewPagerState pages = (AdapterViewPagerState) pager.getAdapter();
		// Reads the header name from the view of the page at the pager's current index.
		return ((TextView) pages.getItem(pager.getCurrentItem()).getView().findViewById(R.id.textview_home_header_unname)).getText().toString();
	}
}
