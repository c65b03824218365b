/*
 * Lists pending friend requests as EntityMessage items and lets the user accept or reject each
 * one. Each row view is cached in viewMap under its message id; getView fills name and head only
 * when first building a row, then binds click listeners on every call. Accepting or rejecting
 * posts a friend-add call with uid, the sender's user id and a code, "2" to accept or "0" to
 * reject, then cancels the queued message; the item leaves the list and the list redraws only
 * after both calls succeed, and either failure shows a toast. Until setUid is called, the calls
 * carry an empty uid.
 */
package com.ObroRia.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterMessageQueue extends BaseAdapter {
	private Activity activity = null;
	/**
	 * Row views keyed by message id; two items with the same id would share one view.
	 */
	private HashMap<String, View> viewMap = new HashMap<String, View>();
	private ArrayList<EntityMessage> entityMessages = new ArrayList<EntityMessage>();
	private DisplayImageOptions displayImageOptions;
	/**
	 * Current user's id, sent as the first argument of each friend-add call; empty until setUid is
	 * called.
	 */
	private String uid = "";

	public AdapterMessageQueue(Activity activity) {
		super();
		this.activity = activity;
		// Head image options: the default head drawable shows while loading, on failure and for an
		// empty URI, and the bitmap is drawn with rounded corners of radius 100 and a margin of 3.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_head)
				.showImageOnFail(R.drawable.icon_default_head)
				.showImageOnLoading(R.drawable.icon_default_head)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100, 3)).build();
	}

	public ArrayList<EntityMessage> getEntityMessages() {
		return entityMessages;
	}

	public void setEntityMessages(ArrayList<EntityMessage> entityMessages) {
		this.entityMessages = entityMessages;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return entityMessages.size();
	}

	@Override
	public EntityMessage getItem(int arg0) {
		return entityMessages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The view cached for this message id replaces whatever convertView the list offers; only
		// when none is cached is a new row inflated and filled.
		convertView = viewMap.get(getItem(position).getMessageId());
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity,
					R.layout.activity_message_queue_row, null);

			viewHolder.imageView_header = (ImageView) convertView
					.findViewById(R.id.imageview_header);
			viewHolder.textView_uname = (TextView) convertView
					.findViewById(R.id.textview_uname);
			viewHolder.button_submit = (Button) convertView.findViewById(R.id.button_sure);

			// Head and name are set only here, when the row is first built; a cached row keeps
			// what was set then.
			ImageLoader.getInstance().displayImage(
					Utile.server("203.0.113.1") + "/university/images/" + getItem(position).getHeader(),
					viewHolder.imageView_header, displayImageOptions);
			viewHolder.textView_uname.setText(getItem(position).getUserName());

			convertView.setTag(viewHolder);
			viewMap.put(getItem(position).getMessageId(), convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		// Listeners are attached on every call and act on this row's message, cached rows included.
		final EntityMessage entityMessage = getItem(position);
		viewHolder.button_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accepting sends code "2", then cancels the queue message; the row is dropped
				// locally only after both succeed.
				new JApi().FriendAdd(uid, entityMessage.getUserId(),"2", new JApi.OnPostRequest<EntityBase>() {
					
					@Override
					public void onOk(EntityBase temp) {
						new JApi().MessageQueueCancel(entityMessage.getMessageId(), new JApi.OnPostRequest<EntityBase>() {
							
							@Override
							public void onOk(EntityBase temp) {
								// ArrayList.remove(Object) drops the first element equal to this
								// message, and notifyDataSetChanged makes the list bind the
								// remaining positions again.
								entityMessages.remove(entityMessage);
								notifyDataSetChanged();
							}
							
							@Override
							public void onFail(String msg) {
								Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
					@Override
					public void onFail(String msg) {
						Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		});
		
		// Tapping the whole row opens the rejection dialog, while the button inside it sends the
		// acceptance.
		LinearLayout linearLayout_row = (LinearLayout) convertView.findViewById(R.id.linearlayout_row);
		linearLayout_row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The negative button carries the rejection; the positive button has no listener
				// and only closes the dialog.
				new AlertDialog.Builder(activity).setMessage("是否拒绝请求").setNegativeButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rejection follows the same order as acceptance, with code "0" in place
						// of "2", and removes the row only after the cancel call succeeds too.
						new JApi().FriendAdd(uid, entityMessage.getUserId(),"0",new JApi.OnPostRequest<EntityBase>() {
							
							@Override
							public void onOk(EntityBase temp) {
								new JApi().MessageQueueCancel(entityMessage.getMessageId(), new JApi.OnPostRequest<EntityBase>() {
									
									@Override
									public void onOk(EntityBase temp) {
										entityMessages.remove(entityMessage);
										notifyDataSetChanged();
									}
									
									@Override
									public void onFail(String msg) {
										Toast.makeText(activity, "信息删除失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
							
							@Override
							public void onFail(String msg) {
								Toast.makeText(activity, "信息删除失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).setPositiveButton("否", null).create().show();
			}
		});
		
		return convertView;
	}

	/**
	 * Child views of a row, found once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		public ImageView imageView_header;
		public TextView textView_uname;
		public Button button_submit;
	}

}
