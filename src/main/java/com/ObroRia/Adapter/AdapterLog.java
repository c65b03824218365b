/*
 * A list adapter for log entries that caches one view per log id in viewMap and rebinds its text
 * and listeners on every getView. A tap opens ActivityLogDetail with the log id and state 1 when
 * isMe is set, otherwise state 2. A long press on the user's own log asks for confirmation, calls
 * JApi.LogDelete, and on success removes that entry and redraws. setEntityLogs does not notify the
 * list itself.
 */
package com.ObroRia.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Activity.ActivityLogDetail;
import com.ObroRia.Activity.R;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityLog;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterLog extends BaseAdapter
{
	private Activity					activity;
	/**
	 * Keyed by log id, so a view stays with its log when the list is reordered. Entries are never
	 * removed here.
	 */
	private HashMap<String, View>		viewMap	= new HashMap<String, View>();
	private ArrayList<EntityLog>		entityLogs	= new ArrayList<EntityLog>();	// 实体

	// 状态标志
	private boolean	isMe = false;										// 是否是我们自己

	public AdapterLog(Activity activity)
	{
		super();
		this.activity = activity;
	}

	public boolean isMe()
	{
		return isMe;
	}

	public void setMe(boolean isMe)
	{
		this.isMe = isMe;
	}

	public ArrayList<EntityLog> getEntityLogs()
	{
		return entityLogs;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged.
	 */
	public void setEntityLogs(ArrayList<EntityLog> entityLogs)
	{
		this.entityLogs = entityLogs;
	}

	@Override
	public int getCount()
	{
		return entityLogs.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No item object or stable id is exposed; rows are read straight from entityLogs.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final EntityLog entityLog = entityLogs.get(position);
		// The lookup uses the log id and ignores the ListView's convertView. Two logs with the
		// same id would share one view.
		convertView = viewMap.get(entityLog.id);
		if (convertView == null)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.view_log_row, null);

			viewHolder.textView_message = (TextView) convertView.findViewById(R.id.textview_log_row_message);
			viewHolder.textView_timetemp = (TextView) convertView.findViewById(R.id.textview_log_row_timetemp);
			viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_log);

			convertView.setTag(viewHolder);
			viewMap.put(entityLog.id, convertView);
		}
		// Rebinding on every call keeps a cached view in step with its current content and time.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.textView_message.setText(entityLog.content);
		viewHolder.textView_timetemp.setText(Utile.getTime(entityLog.dateline));

		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(activity, ActivityLogDetail.class);
				intent.putExtra("id", entityLog.id);
				// isMe is read at click time, so a later setMe changes the state of rows already
				// shown.
				if (isMe)
					intent.putExtra("state", 1);
				else
					intent.putExtra("state", 2);
				activity.startActivity(intent);
			}
		});
		viewHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Only the user's own logs can be deleted; on anyone else's a long press is a tap.
				if (!isMe)
					return false;
				// The "否" (no) button has no listener and only dismisses. The "是" (yes) button
				// performs the delete.
				new AlertDialog.Builder(activity).setMessage("是否删除日志").setPositiveButton("否", null).setNegativeButton("是", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new JApi().LogDelete(entityLog.id, new JApi.OnPostRequest<EntityBase>()
						{

							@Override
							public void onOk(EntityBase t)
							{
								// Removes this row's log itself, so a list that shifted before the
								// server reply loses no other entry.
								getEntityLogs().remove(entityLog);
								notifyDataSetChanged();
							}

							@Override
							public void onFail(String msg)
							{
								// On failure the list is left unchanged and only a short toast
								// appears.
								Toast.makeText(activity, "日志删除失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).create().show();
				// Returning true consumes the long press, so no click is fired after it.
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		public LinearLayout	linearLayout;
		public TextView		textView_message;
		public TextView		textView_timetemp;
	}

}
