/*
 * Shows the applicants to a meeting, one row per EntityApply, with avatar, name, distance and
 * time, and an approve button. Rows are inflated once per apply id and kept in viewMap, which is
 * never cleared, so an id keeps its first row even after setEntityApplies replaces the list.
 * Tapping the avatar opens ActivityProfile. Tapping the button sends state "1" for that apply id
 * through JApi.ActivityApplyState and, on success, updates the button in place.
 */
package com.ObroRia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.R;
import com.ObroRia.Server.EntityApply;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Server.JApi.OnPostRequest;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AdapterMeetingApply extends BaseAdapter {
	/**
	 * Rows keyed by apply id; it grows for the adapter's lifetime because nothing removes entries.
	 */
	private HashMap<String, View> viewMap = new HashMap<String, View>();
	private ArrayList<EntityApply> entityApplies = new ArrayList<EntityApply>();
	private Activity activity;
	private DisplayImageOptions displayImageOptions;

	public AdapterMeetingApply(Activity activity) {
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

	public ArrayList<EntityApply> getEntityApplies() {
		return entityApplies;
	}

	public void setEntityApplies(ArrayList<EntityApply> entityApplies) {
		// The list view is not notified here; callers must call notifyDataSetChanged.
		this.entityApplies = entityApplies;
	}

	@Override
	public int getCount() {
		return entityApplies.size();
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
	public View getView(int position, View view, ViewGroup arg2) {
		/** ViewHolder绑定控件 b_start */
		final EntityApply entityApply = entityApplies.get(position);
		View retView = viewMap.get(entityApply.id);
		ViewHolder holder;
		if (retView == null) {
			holder = new ViewHolder();
			retView = LinearLayout.inflate(activity, R.layout.view_meeting_apply_row, null);
			holder.imageButton = (ImageButton)retView.findViewById(R.id.imagebutton_apply_header);
			holder.button = (Button)retView.findViewById(R.id.button_apply);
			holder.imageView_sex = (ImageView)retView.findViewById(R.id.imageview_apply_sex);
			holder.textView_tag = (TextView)retView.findViewById(R.id.textview_apply_tag);
			holder.textView_uname = (TextView)retView.findViewById(R.id.textview_apply_uname);
			holder.textView_uname.setText(entityApply.username);
			
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			// An empty meter is not special-cased here, so "" or null makes parseFloat throw;
			// "2500" gives "2.50km".
			float km = Float.parseFloat(entityApply.meter)/1000f;
			String meter = decimalFormat.format(km)+"km";
			// The tag joins the distance and the Utile.getTime text of dateline with "|", for
			// example "2.50km|" followed by that time text.
			holder.textView_tag.setText(meter+"|"+Utile.getTime(entityApply.dateline));
			ImageLoader.getInstance().displayImage(entityApply.header, holder.imageButton, displayImageOptions);
			// Here sex is coded as "1" for the boy icon; any other value shows the girl icon.
			if("1".equals(entityApply.sex)){
				holder.imageView_sex.setImageResource(R.drawable.icon_sex_boy);
			}else{
				holder.imageView_sex.setImageResource(R.drawable.icon_sex_girl);
			}
			// State "1" renders the button disabled with its done label; any other state leaves it
			// enabled for approval.
			if("1".equals(entityApply.state)){
				holder.button.setEnabled(false);
				holder.button.setText("已通过");
			}else{
				holder.button.setEnabled(true);
				holder.button.setText("通过");
			}
			retView.setTag(holder);
			viewMap.put(entityApply.id, retView);
		}else{
			holder = (ViewHolder)retView.getTag();
		}
		/** ViewHolder绑定控件 b_over */

		holder.imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityProfile.class);
				intent.putExtra("stateName", "他的资料");
				intent.putExtra("uid", entityApply.uid);
				intent.putExtra("state", 1);
				activity.startActivity(intent);
			}
		});
		
		holder.button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The request always sends "1", the same value that disables the button when a row
				// is built.
				new JApi().ActivityApplyState(entityApply.id, "1", new OnPostRequest<EntityBase>() {
					@Override
					public void onOk(EntityBase temp) {
						// The clicked button itself is changed, not entityApply.state. Because the
						// row stays cached, the disabled look survives scrolling.
						v.setEnabled(false);
						((Button)v).setText("已通过");
					}

					@Override
					public void onFail(String msg) {
						// On failure the button stays enabled, so another tap retries the request.
						Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		return retView;
	}

	class ViewHolder {
		public Button button;
		public ImageButton imageButton;
		public ImageView imageView_sex;
		public TextView textView_tag, textView_uname;
	}
}
