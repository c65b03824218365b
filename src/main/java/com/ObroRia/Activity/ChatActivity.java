/*
 * A one-to-one chat screen with the account passed as the "userId" extra, built on the
 * EMChatManager conversation for that account. refresh reloads every message of the conversation
 * into the messages field, marks it read, sets the title and scrolls to the end. It runs once on
 * start, after each successful send, and on each new-message broadcast. The adapter reads the
 * messages field on every call, so a refresh that swaps in a new list only needs
 * notifyDataSetChanged. The receiver registered in initView is removed in onDestroy.
 */
package com.ObroRia.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊：extra userId 为对方的聊天账号（用户名 MD5 小写）
 */
public class ChatActivity extends ActivityBase {
	private TitleView titleView;
	private ListView listView;
	private EditText editText_message;
	/** 对方的聊天账号 */
	private String userId;
	/**
	 * refresh replaces this with the conversation's message list, and the adapter and getUserName
	 * both read it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private AdapterChat adapterChat;
	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * Resetting the view before loading keeps a reused row from showing the previous row's avatar
	 * while the new one loads.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head)
			.showImageOnLoading(R.drawable.icon_default_head)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(100, 3))
			.build();

	@Override
	public int setContent() {
		return R.layout.activity_chat;
	}

	@Override
	public void initView() {
		// The same value picks the conversation in refresh and the recipient in the send path.
		userId = getIntent().getStringExtra("userId");
		titleView = new TitleView(this);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		editText_message = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapterChat = new AdapterChat();
		listView.setAdapter(adapterChat);
		// The adapter is attached before refresh, so its notifyDataSetChanged reaches the list,
		// and the receiver is registered only after this first load.
		refresh();

		// 优先级高于 ActivityMain（3），先刷新本界面；不中断广播，主界面的未读数照常增加
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * 重新读取会话消息，显示到最后一条，并把会话记为已读
	 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		// Opening or refreshing the screen counts every message in the conversation as read.
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		titleView.setTextMid(getUserName());
		adapterChat.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * 对方的用户名取自对方发来的消息，还没有时显示“聊天”
	 */
	private String getUserName() {
		// Example: if the first message from the other side has no "username" attribute, the
		// exception is logged and the loop moves on to the next received message. If there is
		// none, the fallback title is used.
		for (EMMessage message : messages) {
			if (!isSend(message)) {
				try {
					return message.getStringAttribute("username");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
		return "聊天";
	}

	private boolean isSend(EMMessage message) {
		// Compares the sender with the current chat user. Both the row layout and the title lookup
		// rely on this test.
		return message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		case R.id.btn_send:
			String text = editText_message.getText().toString();
			// Only exactly empty text is skipped, so text made only of spaces is still sent.
			if (text.equals("")) {
				break;
			}
			// Both attributes below read Utile.entityUserInfo, so this screen expects a logged-in
			// user.
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(text));
			message.setReceipt(userId);
			// 对方的消息列表（AdapterMessage）从这两个属性显示名字和头像
			message.setAttribute("username", Utile.entityUserInfo.getUserName());
			message.setAttribute("header", Utile.entityUserInfo.getHeader());
			try {
				EMChatManager.getInstance().sendMessage(message);
				// The box is cleared and the list reloaded only after sendMessage returns. When it
				// throws, the text stays in the box for another try.
				editText_message.setText("");
				refresh();
			} catch (EaseMobException e) {
				Toast.makeText(this, "发送失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView, so the receiver lives exactly as long as the
		// screen.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any new-message broadcast reloads this conversation, whether or not the message
			// belongs to it.
			refresh();
		}
	}

	/**
	 * 自己发的消息用 row_sent_message，对方的用 row_received_message
	 */
	private class AdapterChat extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a sent row and 1 a received row, matching the count of 2. ListView only
			// hands back a convertView of the same type, so the layout chosen at inflation stays
			// right for reused rows.
			return isSend(messages.get(position)) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LinearLayout.inflate(ChatActivity.this,
						isSend(message) ? R.layout.row_sent_message : R.layout.row_received_message, null);
				viewHolder.textView_content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.textView_time = (TextView) convertView.findViewById(R.id.timestamp);
				viewHolder.imageView_head = (ImageView) convertView.findViewById(R.id.iv_userhead);
				// The holder stores the three looked-up views on the row, so a reused row needs no
				// findViewById.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The body is read as a TextMessageBody, the only kind of body this screen sends.
			viewHolder.textView_content.setText(((TextMessageBody) message.getBody()).getMessage());
			viewHolder.textView_time.setText(Utile.getTimeAsLong(message.getMsgTime()));
			String header = null;
			try {
				// The avatar URL is the server base from Utile.server, then the images path, then
				// the sender's "header" attribute. If the attribute can't be read, header stays
				// null.
				header = Utile.server("203.0.113.10") + "/university/images/"
						+ message.getStringAttribute("header");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			// 没有头像时显示默认头像
			ImageLoader.getInstance().displayImage(header, viewHolder.imageView_head, displayImageOptions);
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView textView_content;
		public TextView textView_time;
		public ImageView imageView_head;
	}
}
