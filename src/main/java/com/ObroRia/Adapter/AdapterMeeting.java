/*
 * Turns a list of EntityActivity records into meeting rows for a list view. getView finds the
 * entity at a position and builds and fills a row the first time its id is seen. On every call it
 * then rebinds two click handlers: the row opens ActivityMeetingDetail for the meeting, and the
 * avatar opens ActivityProfile for its creator. No method here calls notifyDataSetChanged, so
 * callers must call it after changing the data.
 */
package com.ObroRia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityMeetingDetail;
import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.R;
import com.ObroRia.Server.EntityActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists meetings, one row per EntityActivity. Rows are cached by entity id in viewMap rather than
 * recycled through convertView, so each id is inflated and filled once per list set.
 */
public class AdapterMeeting extends BaseAdapter {
	/**
	 * Holds every row built so far, keyed by id. It grows with the list and is cleared when a new
	 * list is set.
	 */
	private HashMap<String, View> viewMap = new HashMap<String, View>();
	/**
	 * Starts empty, so getCount is 0 until a list is set; passing null to setEntityActivities
	 * would make getCount throw.
	 */
	private ArrayList<EntityActivity> entityActivities = new ArrayList<EntityActivity>();
	private Activity activity;
	private DisplayImageOptions displayImageOptions;
	
	public AdapterMeeting(Activity activity) {
		this.activity = activity;
		// The default head icon stands in while loading, for an empty URL and on failure. RGB_565
		// decoding drops alpha to halve bitmap memory, and RoundedBitmapDisplayer rounds corners
		// with a 100 px radius and a 3 px margin.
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
	
	/**
	 * Returns the live list, not a copy, so items added through it appear after
	 * notifyDataSetChanged. Rows already cached for their ids keep the content they were built
	 * with.
	 */
	public ArrayList<EntityActivity> getEntityActivities() {
		return entityActivities;
	}

	/**
	 * Replaces the list and drops the cached rows, so ids that reappear are built with their new
	 * content.
	 */
	public void setEntityActivities(ArrayList<EntityActivity> entityActivities) {
		this.entityActivities = entityActivities;
		viewMap.clear();
	}

	@Override
	public int getCount() {
		return entityActivities.size();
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
		final EntityActivity entityActivity = entityActivities.get(position);
		// A null here means this id has no row yet; entities that share one id get the same cached
		// row, filled from the first of them.
		View retView = viewMap.get(entityActivity.id);
		ViewHolder holder;
		if (retView == null) {
			holder = new ViewHolder();
			retView = LinearLayout.inflate(activity, R.layout.view_meeting_row, null);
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
			holder.imageView_location = (ImageView)retView.findViewById(R.id.imageview_meeting_location);
			// Text is written only when the row is first built, until the list is set again.
			holder.textView_title.setText(entityActivity.title);
			holder.textView_uname.setText(entityActivity.username);
			// Example: type "Hiking" and people_num "8" give "Hiking（8人）", with full-width
			// parentheses.
			holder.textView_row1.setText(entityActivity.type +"（"+entityActivity.people_num+"人）");
			holder.textView_row2.setText(entityActivity.cost);
			holder.textView_row3.setText(entityActivity.activity_time);
			holder.textView_row4.setText(entityActivity.address);
			holder.textView_row5.setText(entityActivity.detail);
			holder.textView_comment.setText(entityActivity.com_num);
			holder.textView_people.setText(entityActivity.apply_num);

			// An empty meter hides the location icon and leaves the distance text as the layout
			// set it. A null meter is not equal to "" and reaches parseFloat, which throws.
			if("".equals(entityActivity.meter)){
				holder.imageView_location.setVisibility(View.INVISIBLE);
			}else{
				DecimalFormat decimalFormat = new DecimalFormat("##0.00");
				// meter is read as meters: "1234" becomes 1.234 and formats as "1.23km", while
				// "500" gives "0.50km" because the pattern keeps one integer digit and two
				// decimals.
				float km = Float.parseFloat(entityActivity.meter)/1000f;
				String meter = decimalFormat.format(km)+"km";
				holder.textView_location.setText(meter);
			}
			ImageLoader.getInstance().displayImage(entityActivity.header, holder.imageButton_header, displayImageOptions);
			// Only the exact string 男 selects the boy icon; any other value, null included,
			// selects the girl icon.
			if("男".equals(entityActivity.sex)){
				holder.imageView_sex.setImageResource(R.drawable.icon_sex_boy);
			}else{
				holder.imageView_sex.setImageResource(R.drawable.icon_sex_girl);
			}
			retView.setTag(holder);
			viewMap.put(entityActivity.id, retView);
		}else{
			holder = (ViewHolder)retView.getTag();
		}
		/** ViewHolder绑定控件 b_over */
		
		holder.linearLayout_row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityMeetingDetail.class);
				intent.putExtra("aid", entityActivity.id);
				activity.startActivity(intent);
			}
		});
		holder.imageButton_header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityProfile.class);
				// The same three extras as AdapterMeetingDetail.jumpToUserInfo: a title string,
				// the creator's uid and state 1.
				intent.putExtra("stateName", "他的资料");
				intent.putExtra("uid", entityActivity.uid);
				intent.putExtra("state", 1);
				activity.startActivity(intent);
			}
		});
		return retView;
	}

	/**
	 * Keeps the row's child views, found once at inflation, so later calls reach them through the
	 * tag.
	 */
	class ViewHolder {
		public ImageButton imageButton_header;
		public ImageView imageView_sex, imageView_location;
		public LinearLayout linearLayout_row;
		public TextView textView_comment, textView_location, textView_people, textView_title, textView_uname, textView_row1, textView_row2, textView_row3, textView_row4, textView_row5;
	}
}
