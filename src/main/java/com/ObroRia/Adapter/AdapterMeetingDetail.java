/*
 * Builds a meeting's detail screen as one list. A header row shows the meeting's fields, distance,
 * creator avatar and a strip of applicant avatars, and one row per comment follows it. Both
 * setEntityActivity and setEntityComments must be called before any row shows, since getCount
 * stays 0 while either is null. Only setEntityComments clears the cached rows, so the meeting
 * should be set before its comments, or the cached header keeps the old meeting. Every avatar tap,
 * whether creator, applicant or commenter, goes through jumpToUserInfo to ActivityProfile.
 */
package com.ObroRia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.R;
import com.ObroRia.Server.EntityActivity;
import com.ObroRia.Server.EntityApply;
import com.ObroRia.Server.EntityComment;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Meeting detail list: position 0 is the meeting header and positions 1..n are comments. Rows are
 * cached in viewMap, the header under "head" and each comment under its position; a new comment
 * list drops the cached rows.
 */
public class AdapterMeetingDetail extends BaseAdapter {
	/**
	 * The meeting shown in the header; the header's click listener reads it again at tap time.
	 */
	private EntityActivity entityActivity;
	/**
	 * Comments for rows 1..n; comment row p shows entityComments.get(p - 1).
	 */
	private ArrayList<EntityComment> entityComments;

	private HashMap<String, View> viewMap = new HashMap<String, View>();
	private Activity activity;
	private DisplayImageOptions displayImageOptions;
	
	public AdapterMeetingDetail(Activity activity) {
		this.activity = activity;
		displayImageOptions = new DisplayImageOptions.Builder()//设置显示选项
				.showImageForEmptyUri(R.drawable.icon_default_head)//url为空时显示
				.showImageOnFail(R.drawable.icon_default_head)//下载错误显示的图片
				.showImageOnLoading(R.drawable.icon_default_head)//加载过程中显示
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片解码类型
				.considerExifParams(true)//启用图片旋转设置
				.displayer(new RoundedBitmapDisplayer(100, 3))
				.build();
	}
	
	public EntityActivity getEntityActivity() {
		return entityActivity;
	}


	public void setEntityActivity(EntityActivity entityActivity) {
		this.entityActivity = entityActivity;
	}


	public ArrayList<EntityComment> getEntityComments() {
		return entityComments;
	}

	public void setEntityComments(ArrayList<EntityComment> entityComments) {
		this.entityComments = entityComments;
		viewMap.clear();
	}

	@Override
	public int getCount() {
		// Example: a meeting with 3 comments gives 4 rows, the header plus 3; an empty comment
		// list still gives 1 row, just the header.
		return (entityActivity==null||entityComments==null)?0:(entityComments.size()+1);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** ViewHolder绑定控件 b_start */
		View retView;
		if(position==0){
			retView = viewMap.get("head");
			ViewHolderHead holder;
			if (retView == null) {
				holder = new ViewHolderHead();
				retView = LinearLayout.inflate(activity, R.layout.view_meeting_detail_head, null);
				holder.imageButton_header = (ImageButton)retView.findViewById(R.id.imagebutton_meeting_header);
				holder.imageView_sex = (ImageView)retView.findViewById(R.id.imageview_meeting_sex);
				holder.linearLayout_row = (LinearLayout)retView.findViewById(R.id.linearlayout_meeting_row);
				holder.textView_comment = (TextView)retView.findViewById(R.id.textview_meeting_comment);
				holder.textView_location = (TextView)retView.findViewById(R.id.textview_meeting_location);
				holder.textView_people = (TextView)retView.findViewById(R.id.textview_meeting_people);
				holder.textView_title = (TextView)retView.findViewById(R.id.textview_meeting_title);
				holder.textView_uname = (TextView)retView.findViewById(R.id.textview_meeting_uname);
				holder.textView_row1 = (TextView)retView.findViewById(R.id.textview_meeting_row1);
				holder.textView_row2 = (TextView)retView.findViewById(R.id.textview_meeting_row2);
				holder.textView_row3 = (TextView)retView.findViewById(R.id.textview_meeting_row3);
				holder.textView_row4 = (TextView)retView.findViewById(R.id.textview_meeting_row4);
				holder.textView_row5 = (TextView)retView.findViewById(R.id.textview_meeting_row5);
				holder.textView_apply = (TextView)retView.findViewById(R.id.textview_meeting_apply);
				holder.linearLayout_apply = (LinearLayout)retView.findViewById(R.id.linearlayout_meeting_apply);
				
				holder.textView_title.setText(entityActivity.title);
				holder.textView_uname.setText(entityActivity.username);
				holder.textView_row1.setText(entityActivity.type +"（"+entityActivity.people_num+"人）");
				holder.textView_row2.setText(entityActivity.cost);
				holder.textView_row3.setText(entityActivity.activity_time);
				holder.textView_row4.setText(entityActivity.address);
				holder.textView_row5.setText(entityActivity.detail);
				holder.textView_comment.setText(entityActivity.com_num);
				holder.textView_people.setText(entityActivity.apply_num);
				// apply_num is shown twice: as the people count and inside the applied-users
				// caption.
				holder.textView_apply.setText("已报名用户("+entityActivity.apply_num+"人)");
				
				DecimalFormat decimalFormat = new DecimalFormat("##0.00");
				// Unlike AdapterMeeting, there is no empty check on meter here, so an empty or
				// null meter throws; "800" shows "0.80km".
				float km = Float.parseFloat(entityActivity.meter)/1000f;
				String meter = decimalFormat.format(km)+"km";
				holder.textView_location.setText(meter);
				ImageLoader.getInstance().displayImage(entityActivity.header, holder.imageButton_header, displayImageOptions);
				if("男".equals(entityActivity.sex)){
					holder.imageView_sex.setImageResource(R.drawable.icon_sex_boy);
				}else{
					holder.imageView_sex.setImageResource(R.drawable.icon_sex_girl);
				}
				// Avatars are added only while the header is first built; the header is then
				// cached under "head", so each applicant appears once rather than once per getView
				// call. A null entityApplies list would throw at size().
				ArrayList<EntityApply> entityApplies = entityActivity.entityApplies;
				for(int i=0;i<entityApplies.size();i++){
					final EntityApply entityApply = entityApplies.get(i);
					ImageView imageView = new ImageView(activity);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setClickable(true);
					// Each avatar is a fixed 140 by 120 px box, stretched by FIT_XY, with 20 px of
					// right padding as the gap between avatars.
					imageView.setLayoutParams(new LayoutParams(140, 120));
					imageView.setPadding(0, 0, 20, 0);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// entityApply is a fresh final per iteration, so each avatar opens its
							// own applicant's profile.
							jumpToUserInfo(entityApply.uid);
						}
					});
					ImageLoader.getInstance().displayImage(entityApply.header, imageView, displayImageOptions);
					holder.linearLayout_apply.addView(imageView);
					
				}
				// The strip is made visible even with no applicants, in which case it is empty.
				holder.linearLayout_apply.setVisibility(LinearLayout.VISIBLE);
				
				retView.setTag(holder);
				viewMap.put("head", retView);
				
			}else{
				holder = (ViewHolderHead)retView.getTag();
			}
			// Reads the entityActivity field at tap time, so after setEntityActivity it opens the
			// new creator even if the cached header still shows the old meeting.
			holder.imageButton_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToUserInfo(entityActivity.uid);
				}
			});
		}else{
			// position - 1 skips the header, so position 1 maps to the first comment.
			final EntityComment entityComment = entityComments.get(position-1);
			// Rows are keyed by position, so comments with equal datelines each get their own row.
			retView = viewMap.get(String.valueOf(position));
			ViewHolderComment holder;
			if (retView == null) {
				holder = new ViewHolderComment();
				retView = LinearLayout.inflate(activity, R.layout.view_meeting_detail_comment, null);
				holder.imageButton_header = (ImageButton)retView.findViewById(R.id.imagebutton_meeting_comment_header);
				holder.textView_uname = (TextView)retView.findViewById(R.id.textview_meeting_comment_name);
				holder.textView_content = (TextView)retView.findViewById(R.id.textview_meeting_comment_content);
				holder.textView_timetemp = (TextView)retView.findViewById(R.id.textview_meeting_comment_timetemp);
				holder.textView_content.setText(entityComment.content);
				holder.textView_uname.setText(entityComment.username);
				// dateline goes through Utile.getTime, the same formatter the apply rows use.
				holder.textView_timetemp.setText(Utile.getTime(entityComment.dateline));
				ImageLoader.getInstance().displayImage(entityComment.header, holder.imageButton_header, displayImageOptions);
				retView.setTag(holder);
				viewMap.put(String.valueOf(position), retView);
			}else{
				holder = (ViewHolderComment)retView.getTag();
			}
			// Rebound on each call with the comment at this position. That comment matches the
			// cached row because the cache is cleared whenever the comment list changes.
			holder.imageButton_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToUserInfo(entityComment.uid);
				}
			});
		}
		/** ViewHolder绑定控件 b_over */
		return retView;
	}
	
	/**
	 * Shared by all three kinds of avatar. It passes the title string, the user id as "uid" and
	 * state 1, the same extras AdapterMeeting sends for a creator.
	 */
	private void jumpToUserInfo(String id){
		Intent intent = new Intent(activity, ActivityProfile.class);
		intent.putExtra("stateName", "他的资料");
		intent.putExtra("uid", id);
		intent.putExtra("state", 1);
		activity.startActivity(intent);
	}

	/**
	 * Child views of the header row, found once when it is inflated; linearLayout_apply hosts the
	 * applicant avatars.
	 */
	class ViewHolderHead {
		public ImageButton imageButton_header;
		public ImageView imageView_sex;
		public LinearLayout linearLayout_row, linearLayout_apply;
		public TextView textView_comment, textView_location, textView_people, textView_title, textView_uname, textView_row1, textView_row2, textView_row3, textView_row4, textView_row5, textView_apply;
	}
	
	/**
	 * Child views of a comment row, found once on inflation and read back through the tag.
	 */
	class ViewHolderComment {
		public ImageButton imageButton_header;
		public TextView textView_uname, textView_content, textView_timetemp;
	}
}
