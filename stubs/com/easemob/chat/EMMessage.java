// Stand-in for the EaseMob chat SDK, which can't be had here: one chat message.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;

public class EMMessage {
	/**
	 * Only TXT exists in this stub, unlike the real SDK, whose EMMessage.Type also has image,
	 * voice, file and other kinds.
	 */
	public enum Type {
		TXT
	}

	private final Type type;
	private TextMessageBody body;
	private String from;
	private String to;
	private long msgTime;
	private final HashMap<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A message from the user logged in now. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public Type getType() {
		return type;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("no attribute " + name);
		}
		return value;
	}
}
