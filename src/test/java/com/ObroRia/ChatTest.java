/*
 * Checks chat against the chat client's own stored state as well as the screen: conversation
 * lists, the attributes on a sent message and the unread badge. arrive logs the chat client in as
 * the sender, builds a text message addressed to the current user with the sender's name and
 * avatar as attributes, logs back in as the recipient, sends the message and lets the app settle.
 * The app user's chat login is therefore restored after every arrival.
 */
package com.ObroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ObroRia.Activity.ChatActivity;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Conversations and one-to-one chat (jobs 39-40) and the main frame's unread badge (job 3). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		host.usedBefore();
		host.launch();
	}

	/**
	 * The registration rule: the lowercase MD5 of the user name, which chatLogin also uses as the
	 * password.
	 */
	private static String chatId(EntityUserInfo user) throws Exception {
		return Utile.MD5(user.getUserName()).toLowerCase();
	}

	private static void chatLogin(String id) {
		EMChatManager.getInstance().login(id, id, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				// A failed chat login fails the test.
				throw new AssertionError(message);
			}
		});
	}

	/** A text from another user's phone arrives for the user logged in now. */
	private void arrive(EntityUserInfo from, String text) throws Exception {
		// Kept so that the recipient's login can be restored before sending.
		String me = EMChatManager.getInstance().getCurrentUser();
		chatLogin(chatId(from));
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(me);
		// Name and avatar travel as attributes, the same two that the first test finds on a
		// message the app sends.
		message.setAttribute("username", from.getUserName());
		message.setAttribute("header", from.getHeader());
		chatLogin(me);
		EMChatManager.getInstance().sendMessage(message);
		host.settle();
	}

	private TextView badge() {
		return (TextView) host.current().findViewById(com.ObroRia.Activity.R.id.imageview_unread);
	}

	@Test
	public void aTextSentInTheChatIsInTheOthersConversationList() throws Exception {
		EntityUserInfo ming = host.signIn("小明");
		EntityUserInfo hong = host.signIn("小红");
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.FriendAdd(hong.getUserId(), ming.getUserId(), "1", r));
		FriendTest.switchTo(host, ming);
		// The friendship is recorded from both sides, with switchTo changing the logged-in user in
		// between.
		host.call((JApi api, JApi.OnPostRequest<EntityBase> r) -> api.FriendAdd(ming.getUserId(), hong.getUserId(), "2", r));
		host.tap("@imagebutton_board_friend");
		host.tap(hong.getUserName());
		host.tap("发送");
		// Pressing send with no text adds nothing to the conversation.
		assertTrue(EMChatManager.getInstance().getConversation(chatId(hong)).getAllMessages().isEmpty());
		host.type("@et_sendmessage", "周六一起去图书馆吗");
		host.tap("发送");
		assertTrue(host.texts().contains("周六一起去图书馆吗"));
		EMMessage sent = EMChatManager.getInstance().getConversation(chatId(hong)).getLastMessage();
		assertEquals(ming.getUserName(), sent.getStringAttribute("username"));
		assertEquals(ming.getHeader(), sent.getStringAttribute("header"));
		host.back();

		FriendTest.switchTo(host, hong);
		host.tap("@imagebutton_board_message");
		// hong's conversation list has a row for ming.
		assertTrue(host.texts().contains(ming.getUserName() + " / "));
		host.tap("周六一起去图书馆吗");
		assertTrue(host.current() instanceof ChatActivity);
		assertTrue(host.texts().startsWith(ming.getUserName() + " / "));
		assertTrue(host.texts().contains("周六一起去图书馆吗"));
	}

	@Test
	public void aMessageArrivingShowsInTheOpenChatTheListAndTheBadge() throws Exception {
		EntityUserInfo ming = host.signIn("小明");
		EntityUserInfo gang = host.signIn("小刚");
		EntityUserInfo hong = host.signIn("小红");
		host.tap("@imagebutton_board_message");
		arrive(ming, "在吗");
		// One unread message shows the badge with 1.
		assertEquals(View.VISIBLE, badge().getVisibility());
		assertEquals("1", badge().getText().toString());
		host.tap("在吗");
		arrive(ming, "明天见");
		assertTrue(host.texts().contains("在吗 / ") && host.texts().contains("明天见"));
		host.back();
		// Once the chat has been read, the badge is hidden.
		assertEquals(View.INVISIBLE, badge().getVisibility());

		arrive(gang, "晚上打球");
		assertEquals("1", badge().getText().toString());
		String texts = host.texts();
		// The newer conversation is listed above the older one.
		assertTrue(texts.indexOf("晚上打球") < texts.indexOf("明天见"));
		host.hold("晚上打球");
		host.tap("删除");
		assertFalse(host.texts().contains("晚上打球"));
		// Deleting the row also removes the conversation from the chat store.
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(chatId(gang)));
		// The app's logged-in user is not changed by the login switching inside arrive.
		assertEquals(hong.getUserName(), Utile.entityUserInfo.getUserName());
	}
}
