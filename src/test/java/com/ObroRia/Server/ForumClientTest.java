/*
 * Exercises the app's forum clients end to end: each request goes through host.call, which gets a
 * lambda that starts one BBSServer or JApi call, and the test then checks what that call
 * delivered. For BBSServer the result is a Message: what holds the state (SERVER_STATE_OK or
 * SERVER_STATE_FAIL), arg1 names the API that answered, and obj carries the parsed entity, list or
 * error text. For JApi the lambda also receives an OnPostRequest callback, and host.call returns
 * the delivered value itself. Every test gets a fresh Host and BBSServer, but users and posts come
 * from the server, so each test makes its own data through signIn or Register.
 */
package com.ObroRia.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.ObroRia.Activity.ActivityMain;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.Entity.EntityPostDetail;
import com.ObroRia.Entity.EntityReplyComment;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Host;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own clients, BBSServer and JApi, against the forum server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ForumClientTest {
	private Host host;
	/**
	 * The login test expects this client to report the signed-in user through getUserInfo after
	 * Login succeeds.
	 */
	private BBSServer bbsServer;

	@Before
	public void setUp() {
		host = new Host();
		host.start(ActivityMain.class);
		bbsServer = new BBSServer(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerThenLogInAndAWrongPasswordIsRefused() throws Exception {
		// The avatar is an empty temporary file; only the returned user id is checked, never the
		// header.
		File header = File.createTempFile("head", ".jpg");
		Message registered = host.call(h -> bbsServer.Register(h, "阿明", header, "secret", "aming@campus.cn", "", ""));
		assertEquals(BBSServer.SERVER_STATE_OK, registered.what);
		// The id from registration is the reference that both later logins are compared with.
		String uid = ((EntityUserInfo) registered.obj).getUserId();

		Message login = host.call(h -> bbsServer.Login(h, "阿明", "secret", "", ""));
		// arg1 names the API that answered, so this checks that the reply is a login reply and not
		// some other request's.
		assertEquals(BBSServer.SERVER_API_LOGIN, login.arg1);
		assertEquals(uid, ((EntityUserInfo) login.obj).getUserId());
		assertEquals(uid, bbsServer.getUserInfo().getUserId());

		Message wrong = host.call(h -> bbsServer.Login(h, "阿明", "guess", "", ""));
		assertEquals(BBSServer.SERVER_STATE_FAIL, wrong.what);
		// A refused login still delivers a Message, but obj is then the server's error text
		// instead of an EntityUserInfo.
		assertTrue(((String) wrong.obj).contains("密码"));

		// User names are unique: the same name is refused even with a different password and
		// email.
		Message again = host.call(h -> bbsServer.Register(h, "阿明", header, "other", "x@campus.cn", "", ""));
		assertEquals(BBSServer.SERVER_STATE_FAIL, again.what);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPublishedPostIsListedAndShownWithItsCommentAndReply() throws Exception {
		final EntityUserInfo user = host.signIn("发帖人");
		final ArrayList<File> pictures = new ArrayList<File>();
		pictures.add(File.createTempFile("pic", ".jpg"));
		// The picture is given three bytes because the forum's upload handling keeps only
		// non-empty files; an empty file would leave getImages() empty.
		java.nio.file.Files.write(pictures.get(0).toPath(), new byte[] {1, 2, 3});
		Message published = host.call(h -> bbsServer.PublishPost(h, user.getUserId(), "103", "14", "湖边散步", "今晚一起去湖边", pictures));
		assertEquals(BBSServer.SERVER_STATE_OK, published.what);

		Message list = host.call(h -> bbsServer.CollegePostList(h, "103", "1", "15"));
		EntityPost post = null;
		// Other tests' posts may share the college, so the post is found by its subject; if it is
		// absent, post stays null and getPid throws.
		for (EntityPost p : (ArrayList<EntityPost>) list.obj) {
			if (p.getSubject().equals("湖边散步")) {
				post = p;
			}
		}
		final String pid = post.getPid();
		assertEquals(user.getUserName(), post.getAuthorName());

		Message details = host.call(h -> bbsServer.PostDetails(h, pid));
		EntityPostDetail detail = (EntityPostDetail) details.obj;
		assertEquals("今晚一起去湖边", detail.getMessage());
		// One uploaded picture must give exactly one image in the detail.
		assertEquals(1, detail.getImages().size());

		assertEquals(BBSServer.SERVER_API_INSERT_COMMENT, host.call(h -> bbsServer.InsertComment(h, user.getUserId(), pid, "算我一个")).arg1);
		// The post is new, so its only comment is at index 0.
		final EntityReplyComment comment = ((ArrayList<EntityReplyComment>) host.call(h -> bbsServer.CommentReply(h, pid)).obj).get(0);
		assertEquals("算我一个", comment.getComment());
		// The reply is attached to the comment by the comment's id, not by the post id.
		assertEquals(BBSServer.SERVER_API_INSERT_REPLY, host.call(h -> bbsServer.InsertReply(h, user.getUserId(), comment.getId(), "几点？")).arg1);
		EntityReplyComment replied = ((ArrayList<EntityReplyComment>) host.call(h -> bbsServer.CommentReply(h, pid)).obj).get(0);
		assertEquals("几点？", replied.getEntityReplies().get(0).getContent());
		// The count is a string and takes in comments only, so the one reply leaves it at "1".
		assertEquals("1", ((EntityPostDetail) host.call(h -> bbsServer.PostDetails(h, pid)).obj).getCommentNum());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPagedListGivesItsPageCount() {
		// Together the assertions imply six colleges: with four per page, total is (6 + 4 - 1) / 4
		// = 2 pages, and page 2 holds the remaining 6 - 4 = 2.
		ArrayList<EntityCollege> first = (ArrayList<EntityCollege>) host.call(h -> bbsServer.AllCollege(h, "1", "", "1", "4", null)).obj;
		assertEquals(4, first.size());
		// The page count is carried on each item, not by the list.
		assertEquals(2, first.get(0).getTotal());
		ArrayList<EntityCollege> last = (ArrayList<EntityCollege>) host.call(h -> bbsServer.AllCollege(h, "1", "", "2", "4", null)).obj;
		assertEquals(2, last.size());
	}

	@Test
	public void theCollegeAndZoneListsComeTaggedApart() {
		// one handler may ask for both, so each reply names its list
		assertNotEquals(host.call(h -> bbsServer.AllCollege(h, "1", "", "1", "4", null)).arg1, host.call(h -> bbsServer.AllCollegeZone(h)).arg1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFriendRequestAcceptedMakesBothFriends() throws Exception {
		final EntityUserInfo asker = host.signIn("甲");
		final EntityUserInfo asked = host.signIn("乙");
		// State "1" sends a friend request from asker to asked; this also puts a message in the
		// asked user's queue.
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.FriendAdd(asker.getUserId(), asked.getUserId(), "1", r));
		ArrayList<EntityMessage> queue = (ArrayList<EntityMessage>) host.call(
				(JApi api, JApi.OnPostRequest<ArrayList<EntityMessage>> r) -> api.MessageQueue(asked.getUserId(), r));
		assertEquals(asker.getUserId(), queue.get(0).getUserId());

		// The roles are swapped: the user who accepts goes first, and state "2" accepts.
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.FriendAdd(asked.getUserId(), asker.getUserId(), "2", r));
		// Accepting does not clear the queued request message, so it is cancelled here; without
		// this the queue checked next would not be empty.
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.MessageQueueCancel(queue.get(0).getMessageId(), r));
		assertEquals(0, ((ArrayList<EntityMessage>) host.call(
				(JApi api, JApi.OnPostRequest<ArrayList<EntityMessage>> r) -> api.MessageQueue(asked.getUserId(), r))).size());
		// Asker's friend list must show asked, which the accepted request makes mutual.
		ArrayList<EntityFriend> friends = (ArrayList<EntityFriend>) host.call(h -> bbsServer.FriendList(h, asker.getUserId())).obj;
		assertEquals(asked.getUserName(), friends.get(0).getUserName());
	}
}
