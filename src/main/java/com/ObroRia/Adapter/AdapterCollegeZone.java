/*
 * Feeds a list with one row per college zone, showing its zone info text. A row is inflated once
 * per position and kept in map. Later calls for that position return the same View with only the
 * name rewritten from the current list, so a list swapped in through setEntityCollegeZones still
 * shows in the cached rows.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityCollegeZone;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AdapterCollegeZone extends BaseAdapter {



	private boolean isOther = false;// 不是本人看学院，显示隐藏关注按钮
	/**
	 * Built rows keyed by list position. The map is never cleared, so it holds one row for each
	 * position ever shown.
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	private onAttentionListener onAttentionListener;

	private ArrayList<EntityCollegeZone> entityCollegeZones = new ArrayList<EntityCollegeZone>();
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();
	private Context context;

	public AdapterCollegeZone(Context context) {
		super();
		this.context = context;
	}

	public boolean isOther() {
		return isOther;
	}

	public void setOther(boolean isOther) {
		this.isOther = isOther;
	}

	public onAttentionListener getOnAttentionListener() {
		return onAttentionListener;
	}

	public void setOnAttentionListener(
			onAttentionListener onAttentionListener) {
		this.onAttentionListener = onAttentionListener;
	}

	/**
	 * Only swaps the list. map keeps its rows, and getView fills their names from the new entries.
	 */
	public void setEntityCollegeZones(ArrayList<EntityCollegeZone> entityCollegeZones) {
		this.entityCollegeZones = entityCollegeZones;
	}

	@Override
	public int getCount() {
		return entityCollegeZones.size();
	}

	@Override
	public Object getItem(int id) {
		return entityCollegeZones.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		final ViewHolder holder;
		final EntityCollegeZone entityCollegeZone = entityCollegeZones.get(position);
		// The first visit to a position inflates row_college_zone with no parent and caches the
		// result.
		if (map.get(position) == null) {
			holder = new ViewHolder();
			converView = LinearLayout.inflate(context,
					R.layout.row_college_zone, null);
			holder.imageView_icon = (ImageView) converView
					.findViewById(R.id.cz_icon);
			holder.textView_name = (TextView) converView
					.findViewById(R.id.cz_name);
			holder.textView_name.setText(entityCollegeZone.getZoneInfo());
			converView.setTag(holder);
			map.put(position, converView);
		} else {
			converView = map.get(position);
			holder = (ViewHolder) converView.getTag();
			// Rewriting the name here keeps a cached row in step with whatever entity now sits at
			// this position.
			holder.textView_name.setText(entityCollegeZone.getZoneInfo());
		}

		return converView;
	}

	public interface onAttentionListener {
		public void isAttention(String id, int isAttention);
	}

	/**
	 * Tag holder for a zone row's name and icon views.
	 */
	public class ViewHolder {
		public TextView textView_name;
		public ImageView imageView_icon;
	}
}
