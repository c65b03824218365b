/*
 * Turns a list of chat conversations into list rows, one per conversation, each showing the sender
 * name and head image read from string attributes of the conversation's last message, plus that
 * message's time and, for text messages, its text. getView keeps one row view per conversation
 * user name in viewMap, so a conversation gets back the same view whatever convertView the list
 * passes in. The conversation list is swapped with setEmConversations, which does not itself call
 * notifyDataSetChanged.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.R;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class AdapterMessage extends BaseAdapter {
	/**
	 * Row views keyed by conversation user name; entries are added in getView and no shown code
	 * removes them.
	 */
	private HashMap<String, View> viewMap = new HashMap<String, View>();
	private Activity activity = null;
	private BBSServer bbsServer = null;
	private List<EMConversation> emConversations = new ArrayList<EMConversation>();
	/**
	 * Head image options: the default head drawable shows while loading, on failure and for an
	 * empty URI, and the bitmap is drawn with rounded corners of radius 100 and a margin of 3.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head)
			.showImageOnLoading(R.drawable.icon_default_head)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(100, 3))
			.build();

	public AdapterMessage(Activity activity) {
		super();
		this.activity = activity;
		bbsServer = new BBSServer(activity);
	}

	public List<EMConversation> getEmConversations() {
		return emConversations;
	}

	public void setEmConversations(List<EMConversation> emConversations) {
		this.emConversations = emConversations;
	}

	@Override
	public int getCount() {
		return emConversations.size();
	}

	@Override
	public Object getItem(int id) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMConversation emConversation = emConversations.get(position);
		// The view cached for this conversation's user replaces the recycled convertView, so the
		// holder read from its tag always matches this layout; a new row is inflated only when no
		// view is cached yet.
		convertView = viewMap.get(emConversation.getUserName());
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.view_message_row, null);
			viewHolder.imageButton_head = (ImageButton) convertView
					.findViewById(R.id.imagebutton_message_row_head);
			viewHolder.textView_msg = (TextView) convertView
					.findViewById(R.id.textview_message_row_msg);
			viewHolder.textView_name = (TextView) convertView
					.findViewById(R.id.textview_message_row_name);
			viewHolder.textView_timestemp = (TextView) convertView
					.findViewById(R.id.textview_message_row_timestemp);

			// Name and head come from attributes on the last message; if reading one throws, the
			// rest of this block is skipped and the row is still cached, so a failing username
			// read also leaves the head image unloaded.
			try {
				String uname = emConversation.getLastMessage()
						.getStringAttribute("username");
				viewHolder.textView_name.setText(uname);

				String header = emConversation.getLastMessage()
						.getStringAttribute("header");
				// With no header value no load is started, and the head view keeps whatever it
				// already shows.
				if (header != null) {
					ImageLoader.getInstance().displayImage(
							Utile.server("203.0.113.1") + "/university/images/" + header,
							viewHolder.imageButton_head, displayImageOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			convertView.setTag(viewHolder);
			viewMap.put(emConversation.getUserName(), convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A cached row is filled again with the current last message's name and head, since
			// the last message may have changed since the view was built.
			try {
				String uname = emConversation.getLastMessage()
						.getStringAttribute("username");
				viewHolder.textView_name.setText(uname);

				String header = emConversation.getLastMessage()
						.getStringAttribute("header");
				if (header != null) {
					ImageLoader.getInstance().displayImage(
							Utile.server("203.0.113.1") + "/university/images/" + header,
							viewHolder.imageButton_head, displayImageOptions);
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}

		}

		// Time and message text are set on both paths, so they follow the latest message each time
		// the row is bound.
		viewHolder.textView_timestemp.setText(Utile.getTimeAsLong(emConversation
				.getLastMessage().getMsgTime()));
		String msg = "";
		// Only a text message has a body read as text here; any other message type leaves the
		// message line empty.
		if (emConversation.getLastMessage().getType() == EMMessage.Type.TXT) {
			TextMessageBody body = (TextMessageBody) emConversation
					.getLastMessage().getBody();
			msg = body.getMessage();
		}
		viewHolder.textView_msg.setText(msg);

		viewHolder.imageButton_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so a cached row is refilled without searching its layout again.
	 */
	public class ViewHolder {
		public ImageButton imageButton_head;
		public TextView textView_name;
		public TextView textView_msg;
		public TextView textView_timestemp;
	}

}
