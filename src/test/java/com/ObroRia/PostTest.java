/*
 * Exercises the post screens through Host: home feed, categories, detail, create topic, my posts
 * and comments, and the top ten. Posts are seeded and counts read back with BBSServer requests
 * sent through host.call. setUp launches as a returning user. Each test signs in, follows a
 * college so its home feed lists it, publishes posts and starts ActivityMain. The row helpers find
 * a post's row by its title and climb to the list row, scrolling the home list first so the row is
 * laid out. praiseBoth and deleteAtOnce fire two actions before any answer is handled, to check
 * that each answer lands on its own row.
 */
package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityLogin;
import com.ObroRia.Activity.ActivityMain;
import com.ObroRia.Activity.ActivityPost;
import com.ObroRia.Activity.ActivityPostDetail;
import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.Entity.EntityPostDetail;
import com.ObroRia.Entity.EntityReplyComment;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Utile.Utile;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The post jobs (issue 6): home feed, praise, delete, categories, my posts, detail, create topic, top ten. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	private Host host;
	/**
	 * One client on the application context, used both to seed posts and to read the server's
	 * counts.
	 */
	private BBSServer bbs;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// Marks the app as run before, so launch goes past the guide.
		host.usedBefore();
		host.launch();
		bbs = new BBSServer(RuntimeEnvironment.getApplication());
	}

	private void follow(EntityUserInfo user, String fid) {
		host.call(h -> bbs.AttentionCollege(h, user.getUserId(), fid));
	}

	/** A post published on the server (pictures: how many), found back by its title. */
	private EntityPost publish(EntityUserInfo user, String fid, String cid, String subject, int pictures) throws Exception {
		// Creates the given number of empty temporary files to attach as pictures; zero sends an
		// empty list.
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < pictures; i++) {
			files.add(File.createTempFile("pic", ".jpg"));
		}
		host.call(h -> bbs.PublishPost(h, user.getUserId(), fid, cid, subject, "内容：" + subject, files));
		// Reads back up to 100 posts of that college and class, and returns null if the subject
		// isn't among them.
		return find(posts(h -> bbs.CollegeClassPost(h, fid, cid, "1", "100")), subject);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<EntityPost> posts(java.util.function.Consumer<android.os.Handler> request) {
		// The parsed answer travels in the obj of what host.call returns.
		return (ArrayList<EntityPost>) host.call(request).obj;
	}

	/**
	 * Returns the first post with that exact subject, or null; the null is what proves a delete.
	 */
	private static EntityPost find(ArrayList<EntityPost> posts, String subject) {
		for (EntityPost post : posts) {
			if (post.getSubject().equals(subject)) {
				return post;
			}
		}
		return null;
	}

	private EntityPostDetail detail(String pid) {
		return (EntityPostDetail) host.call(h -> bbs.PostDetails(h, pid)).obj;
	}

	private ListView homeList() {
		return ((PullToRefreshListView) host.find("@pulltorefresh_home")).getRefreshableView();
	}

	/** The titles of the home list's rows (after the college header, before the loading footer). */
	private ArrayList<String> homeTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		// Skips position 0, the college header, and the last position, the loading footer. An
		// adapter count of 17 gives the 15 titles at positions 1 to 15.
		for (int i = 1; i < homeList().getAdapter().getCount() - 1; i++) {
			titles.add(((EntityPost) homeList().getAdapter().getItem(i)).getSubject());
		}
		return titles;
	}

	/** The home row of this post, scrolled into view as a finger would. */
	private View row(String title) {
		// Adds 1 for the header row. settle lets the list lay out before the row is looked up on
		// screen.
		homeList().setSelection(homeTitles().indexOf(title) + 1);
		host.settle();
		return rowOf(title);
	}

	private View rowOf(String title) {
		View row = host.find(title);
		// Climbs from the title text to the view that is a direct child of the list, which is the
		// whole row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	private void tapInRow(String title, int id) {
		// Clicks a view inside the row directly, as a finger on that button would.
		row(title).findViewById(id).performClick();
		host.settle();
	}

	private String rowText(String title, int id) {
		return ((TextView) row(title).findViewById(id)).getText().toString();
	}

	@Test
	public void createTopicWithPicturesGoesToTheCollegeShownAndAnEmptyTitleIsRefused() throws Exception {
		EntityUserInfo me = host.signIn("发帖人");
		follow(me, "102");
		host.start(ActivityMain.class);
		host.tap("@imagebutton_board_create_topic");
		host.tap("选择分类");
		host.tap("数码设备");
		host.type("@edittext_create_topic_message", "九成新，价格面议");
		host.tap("相册");
		// These picker taps attach the pictures; the server check below expects 2 of them.
		host.tap("相册");
		host.tap("拍照");
		host.tap("@imageview_grid_row_background");
		host.tap("发布");
		// A topic without a title is refused before anything is sent.
		assertEquals("请填写标题", host.toast());
		String title = me.getUserName() + "出二手笔记本";
		host.type("@edittext_create_topic_title", title);
		host.tap("发布");

		assertEquals("发布成功", host.toast());
		assertTrue(host.current() instanceof ActivityMain);
		assertTrue(homeTitles().contains(title));
		// Read back from college 102, the college shown at the top of the home screen.
		EntityPost post = find(posts(h -> bbs.CollegeClassPost(h, "102", "13", "1", "100")), title);
		assertEquals(2, post.getPostImage().size());
		assertEquals("102", Utile.collage);
	}

	@Test
	public void homeFeedPagesUntilTotalAndANewTopicThenShowsPageOne() throws Exception {
		EntityUserInfo me = host.signIn("翻页人");
		follow(me, "104");
		for (int i = 0; i < 16; i++) {
			publish(me, "104", "14", me.getUserName() + "第" + i + "帖", 0);
		}
		ArrayList<EntityPost> page1 = posts(h -> bbs.CollegePostList(h, "104", "1", "15"));
		// getTotal counts pages here: the loop fetches pages 1 to total of 15 posts each and adds
		// their sizes. For example, 31 posts give 3 pages of 15, 15 and 1.
		int total = page1.get(0).getTotal(), all = 0;
		for (int p = 1; p <= total; p++) {
			final String page = p + "";
			all += posts(h -> bbs.CollegePostList(h, "104", page, "15")).size();
		}
		host.start(ActivityMain.class);
		assertEquals(15, homeTitles().size());
		// Pulls up at most 40 times, until the list reports it has no more data.
		for (int i = 0; i < 40 && !"没有更多数据了".equals(host.toast()); i++) {
			host.swipe("@pulltorefresh_home", "up");
		}
		assertEquals(all, homeTitles().size());
		assertEquals("没有更多数据了", host.toast());

		host.tap("@imagebutton_board_create_topic");
		host.type("@edittext_create_topic_title", me.getUserName() + "新帖");
		host.tap("选择分类");
		host.tap("谈天说地");
		host.tap("发布");
		// After a new topic the feed reloads from page one: 15 rows again, with the new topic
		// among them.
		assertEquals(15, homeTitles().size());
		assertTrue(homeTitles().contains(me.getUserName() + "新帖"));
	}

	/** Taps praise on two rows shown before either answer arrives, then lets them in. */
	private void praiseBoth(String one, String other, int id) {
		// Both views are looked up before either click, so the second click goes out before the
		// first answer is handled.
		View first = rowOf(one).findViewById(id), second = rowOf(other).findViewById(id);
		first.performClick();
		second.performClick();
		host.settle();
	}

	@Test
	public void praiseFromTheHomeListCountsOnceOnScreenAndOnTheServer() throws Exception {
		EntityUserInfo me = host.signIn("点赞人");
		follow(me, "105");
		String title = me.getUserName() + "的帖子", newer = me.getUserName() + "的新帖";
		EntityPost post = publish(me, "105", "6", title, 0);
		publish(me, "105", "6", newer, 0);
		host.start(ActivityMain.class);
		row(newer);
		// Only newer's row is scrolled into place; title's row is found on screen as the next row
		// down. After both praises, tapping title's praise again must keep 1, on screen and on the
		// server.
		praiseBoth(newer, title, R.id.textview_home_row_zan_container);
		assertEquals("1", rowText(newer, R.id.textview_home_row_zan));
		tapInRow(title, R.id.textview_home_row_zan_container);
		assertEquals("1", rowText(title, R.id.textview_home_row_zan));
		assertEquals("1", detail(post.getPid()).getPraiseNum());
	}

	/** The screen says the list failed to load and loads no more. */
	private void saysItFailed() {
		assertTrue(host.toast(), host.toast().startsWith("加载失败："));
		assertFalse(host.shows("@linearlayout_frame_loading"));
		// Clears the toast so the next check sees only a new one.
		ShadowToast.reset();
	}

	@Test
	public void withNoNetworkEachListSaysSoAndStopsLoading() throws Exception {
		EntityUserInfo me = host.signIn("断网");
		follow(me, "101");
		host.start(ActivityMain.class);
		// The try/finally brings the network back even when a check fails, so later tests aren't
		// offline.
		host.offline();
		try {
			host.swipe("@pulltorefresh_home", "down");
			saysItFailed();
			host.tap("分类");
			host.tap("美食吃货");
			saysItFailed();
			host.back();
			host.back();
			host.tap("@imagebutton_board_discover");
			host.tap("十大火贴");
			saysItFailed();
			host.back();
			host.tap("@discovery_btn_college");
			saysItFailed();
			host.back();
			host.tap("@imagebutton_title_left");
			host.tap("我的评论");
			saysItFailed();
		} finally {
			host.online();
		}
	}

	@Test
	public void praiseLoggedOutAsksToLogIn() throws Exception {
		EntityUserInfo author = host.signIn("游客看的帖");
		publish(author, "101", "14", author.getUserName() + "的帖子", 0);
		// Clearing the user logs the app out before the main screen starts.
		Utile.entityUserInfo = null;
		host.start(ActivityMain.class);
		host.tap("@textview_home_row_zan_container");
		assertTrue(host.current() instanceof ActivityLogin);
	}

	/** Long-presses each row and confirms its delete, all before the first answer, then lets the answers in. */
	private void deleteAtOnce(String... titles) {
		for (String title : titles) {
			View row = rowOf(title);
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			// The long press is sent straight to the list's listener, with the row's position and
			// id, instead of being made by touch.
			int position = list.getPositionForView(row);
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
			// In this dialog the negative button is the one that confirms the delete.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		host.settle();
	}

	@Test
	public void deleteIsOfferedOnlyOnMyOwnPostAndTheRowsAfterItStayRight() throws Exception {
		EntityUserInfo other = host.signIn("别人");
		String theirs = other.getUserName() + "的帖子";
		// The other user doesn't follow the college; the post still shows in this feed because it
		// was published there.
		EntityPost their = publish(other, "106", "14", theirs, 0);
		EntityUserInfo me = host.signIn("删帖人");
		follow(me, "106");
		String mine = me.getUserName() + "的帖子", newer = me.getUserName() + "的新帖";
		publish(me, "106", "14", mine, 0);
		publish(me, "106", "14", newer, 0);
		host.start(ActivityMain.class);

		row(theirs);
		host.hold(theirs);
		// No delete is offered on another's post: the long press ends as a tap that opens it.
		assertTrue(host.current() instanceof ActivityPostDetail);
		host.back();
		row(newer);
		// Both of my rows are deleted before either answer arrives.
		deleteAtOnce(newer, mine);
		assertEquals("删除成功", host.toast());
		assertFalse(homeTitles().contains(mine) || homeTitles().contains(newer));
		assertTrue(homeTitles().contains(theirs));
		assertEquals(null, find(posts(h -> bbs.CollegeClassPost(h, "106", "14", "1", "100")), mine));
		// A praise on the row that remains must reach its own post, on screen and on the server.
		tapInRow(theirs, R.id.textview_home_row_zan_container);
		assertEquals("1", rowText(theirs, R.id.textview_home_row_zan));
		assertEquals("1", detail(their.getPid()).getPraiseNum());
	}

	@Test
	public void rowsFirstShownOutOfOrderShowTheirOwnPostsAtHomeAndInMyPosts() throws Exception {
		EntityUserInfo me = host.signIn("跳读");
		follow(me, "102");
		for (int i = 0; i < 12; i++) {
			publish(me, "102", "14", me.getUserName() + "第" + i + "帖", 0);
		}
		host.start(ActivityMain.class);
		ArrayList<String> titles = homeTitles();
		// Lays out the last row first, then every row in order, so rows are built out of order.
		row(titles.get(11));
		for (String title : titles) {
			row(title);
		}
		host.tap("@imagebutton_title_left");
		host.tap("我的发帖");
		ListView mine = ((PullToRefreshListView) host.find("@pulltorefresh_post_list")).getRefreshableView();
		// The same out-of-order visit for the twelve rows of 我的发帖; each row must show the subject
		// of its own adapter item.
		for (int i : new int[] { 11, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }) {
			mine.setSelection(i);
			host.settle();
			host.find(((EntityPost) mine.getAdapter().getItem(i)).getSubject());
		}
	}

	@Test
	public void postDetailCountsABrowseTakesALikeACommentAndAReply() throws Exception {
		EntityUserInfo author = host.signIn("楼主");
		String title = author.getUserName() + "的问题";
		EntityPost post = publish(author, "103", "3", title, 0);
		EntityUserInfo me = host.signIn("读者");
		follow(me, "103");
		host.start(ActivityMain.class);
		row(title);
		host.tap(title);
		// The detail screen shows the post's category first.
		assertTrue(host.texts().startsWith("课程讲座 / "));
		// Opening the post once raises its browse count to 1.
		assertEquals("1", detail(post.getPid()).getBrowseNum());

		host.tap("@textview_post_info_zan");
		// A second tap on the like must not count again.
		host.tap("@textview_post_info_zan");
		assertEquals("1", ((TextView) host.find("@textview_post_info_zan")).getText().toString());
		host.tap("@textview_post_info_reply");
		host.tap("@button_post_info_submit");
		assertEquals("请勿提交空内容", host.toast());
		host.type("@edittext_post_info_input", "周三下午");
		host.tap("@button_post_info_submit");
		assertEquals("1", ((TextView) host.find("@textview_post_info_reply")).getText().toString());
		// The reply button aims the input at the comment, and the reply shows as the user name,
		// "：" and the text.
		host.tap("@button_post_info_reply");
		host.type("@edittext_post_info_input", "在三教");
		host.tap("@button_post_info_submit");
		host.find(me.getUserName() + "：在三教");
		// A reply of only a space: the server refuses it, and the screen says so and doesn't show it.
		host.tap("@button_post_info_reply");
		host.type("@edittext_post_info_input", " ");
		host.tap("@button_post_info_submit");
		assertEquals("发送失败：回复不能为空", host.toast());
		assertFalse(host.texts().contains(me.getUserName() + "： "));

		// Opening the input and pressing Back closes the input only; the detail screen stays.
		host.tap("@textview_post_info_reply");
		host.back();
		assertTrue(host.current() instanceof ActivityPostDetail);
		assertFalse(host.texts().contains("发送"));
		EntityPostDetail detail = detail(post.getPid());
		assertEquals("1", detail.getPraiseNum());
		assertEquals("1", detail.getCommentNum());
		@SuppressWarnings("unchecked")
		EntityReplyComment comment = ((ArrayList<EntityReplyComment>) host.call(h -> bbs.CommentReply(h, post.getPid())).obj).get(0);
		assertEquals("周三下午", comment.getComment());
		assertEquals("在三教", comment.getEntityReplies().get(0).getContent());

		// The author deletes it while the home list still shows it: opening it says so and stops loading.
		host.<EntityBase>call((api, done) -> api.DeletePost(post.getPid(), done));
		// Back to the home list, which still shows the deleted post.
		host.back();
		host.tap(title);
		assertEquals("加载失败：帖子不存在", host.toast());
		assertFalse(host.shows("@linearlayout_frame_loading"));
	}

	@Test
	public void categoryPostsFromTheHeaderTheRowLabelAndTheThroughTrain() throws Exception {
		EntityUserInfo me = host.signIn("分类");
		follow(me, "101");
		String food = me.getUserName() + "推荐牛肉面", train = me.getUserName() + "拼车回家";
		String noodles = me.getUserName() + "推荐凉面", soup = me.getUserName() + "推荐羊汤";
		// Only food has a picture; the three others have none.
		publish(me, "101", "6", food, 1);
		publish(me, "101", "19", train, 0);
		publish(me, "101", "6", noodles, 0);
		publish(me, "101", "6", soup, 0);
		host.start(ActivityMain.class);
		host.tap("分类");
		host.tap("美食吃货");
		assertTrue(host.current() instanceof ActivityPost);
		// Two deleted one after the other, each confirmed before the answers come: the third stays.
		deleteAtOnce(soup, noodles);
		assertFalse(host.texts().contains(soup) || host.texts().contains(noodles));
		host.tap(food);
		assertTrue(host.texts().startsWith("美食吃货 / "));
		host.back();
		// Three Backs close the detail, the category list and the category picker, leaving the
		// main screen.
		host.back();
		host.back();
		host.tap("直通车");
		host.find(train);
		host.back();
		// The row's category label opens that category's list.
		tapInRow(food, R.id.textview_home_row_from);
		assertTrue(host.texts().startsWith("美食吃货 / "));
		host.find(food);
	}

	@Test
	public void myPostsAndMyCommentsFromTheSideMenu() throws Exception {
		EntityUserInfo me = host.signIn("我的");
		follow(me, "102");
		String title = me.getUserName() + "的第一帖";
		EntityPost post = publish(me, "102", "18", title, 0);
		// A comment on their own post, so 我的评论 has a row to show.
		host.call(h -> bbs.InsertComment(h, me.getUserId(), post.getPid(), "自己顶一下"));
		String newer = me.getUserName() + "的第二帖";
		publish(me, "102", "18", newer, 0);
		host.start(ActivityMain.class);
		host.tap("@imagebutton_title_left");
		host.tap("我的发帖");
		assertTrue(host.texts().startsWith("我的发帖 / "));
		praiseBoth(title, newer, R.id.textview_common_row_zan_container);
		assertEquals("1", ((TextView) rowOf(title).findViewById(R.id.textview_common_row_zan)).getText().toString());
		assertEquals("1", ((TextView) rowOf(newer).findViewById(R.id.textview_common_row_zan)).getText().toString());
		host.back();
		host.tap("我的评论"); // the side menu is still open
		host.find("原帖：" + title);
		host.find("回复：自己顶一下");
	}

	@Test
	public void topTenFromDiscoverTakesAPraiseAndOpensTheDetail() throws Exception {
		EntityUserInfo me = host.signIn("热帖");
		String title = me.getUserName() + "的热帖", other = me.getUserName() + "的另一热帖";
		EntityPost post = publish(me, "104", "17", title, 0), second = publish(me, "104", "17", other, 0);
		// Gives each post 12 comments, so both appear in the list that 十大火贴 shows.
		for (int i = 0; i < 12; i++) {
			host.call(h -> bbs.InsertComment(h, me.getUserId(), post.getPid(), "顶"));
			host.call(h -> bbs.InsertComment(h, me.getUserId(), second.getPid(), "顶"));
		}
		// The college is followed only after seeding, just before the main screen starts.
		follow(me, "104");
		host.start(ActivityMain.class);
		host.tap("@imagebutton_board_discover");
		host.tap("十大火贴");
		praiseBoth(title, other, R.id.textview_common_row_zan_container);
		assertEquals("1", ((TextView) rowOf(title).findViewById(R.id.textview_common_row_zan)).getText().toString());
		assertEquals("1", ((TextView) rowOf(other).findViewById(R.id.textview_common_row_zan)).getText().toString());
		assertEquals("1", detail(post.getPid()).getPraiseNum());
		host.tap(title);
		// The detail opened from the top ten shows its category first, as from the home list.
		assertTrue(host.texts().startsWith("八卦娱乐 / "));
	}
}
