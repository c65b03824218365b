// Stand-in for the EaseMob chat SDK, which can't be had here. It keeps chat accounts and
// conversations in this process: a sent message is stored in both users' conversations, counts as
// unread for the receiver, and when the receiver is the user logged in now, the new-message
// broadcast is sent (ordered, so a receiver may abort it).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final HashMap<String, String> accounts = new HashMap<String, String>();
	private final HashMap<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private Context context;
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized void createAccountOnServer(String userName, String password) throws EaseMobException {
		if (accounts.containsKey(userName)) {
			throw new EaseMobException("用户已存在");
		}
		accounts.put(userName, password);
	}

	public synchronized void login(String userName, String password, EMCallBack callBack) {
		if (!accounts.containsKey(userName)) {
			callBack.onError(404, "用户不存在");
		} else if (!accounts.get(userName).equals(password)) {
			callBack.onError(401, "密码错误");
		} else {
			currentUser = userName;
			callBack.onSuccess();
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void activityResumed() {
		// Only the real SDK's notification rules use this; there are none here.
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	/** The conversations of the user logged in now. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	public synchronized EMConversation getConversation(String userName) {
		return conversationOf(currentUser, userName);
	}

	public synchronized boolean deleteConversation(String userName) {
		return conversationsOf(currentUser).remove(userName) != null;
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		String from = message.getFrom();
		String to = message.getTo();
		if (from == null || to == null) {
			throw new EaseMobException("未登录或没有接收人");
		}
		boolean delivered;
		synchronized (this) {
			conversationOf(from, to).addMessage(message, false);
			conversationOf(to, from).addMessage(message, true);
			delivered = to.equals(currentUser);
		}
		if (delivered && context != null) {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("from", from);
			context.sendOrderedBroadcast(intent, null);
		}
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		String key = owner == null ? "" : owner;
		Hashtable<String, EMConversation> table = conversations.get(key);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(key, table);
		}
		return table;
	}

	private EMConversation conversationOf(String owner, String userName) {
		Hashtable<String, EMConversation> table = conversationsOf(owner);
		EMConversation conversation = table.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			table.put(userName, conversation);
		}
		return conversation;
	}
}
