/*
 * Fills the campus guide list with one row per EntityCollege, each showing an icon loaded from the
 * server and the college name. Rows are inflated once per position and stored in mapView, and
 * later calls return the stored view untouched. setEntityColleges replaces the list and empties
 * that cache, so the rows are rebuilt with the new data.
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
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**====================
 * 用 来 填 充 校 园 指 南 列 表
 * <br>====================
 */
@SuppressLint("UseSparseArrays")
public class AdapterGuide extends BaseAdapter {

	private Context context;
	/**
	 * Keyed by position; it holds one view for every position shown until setEntityColleges clears
	 * it.
	 */
	private HashMap<Integer, View> mapView = new HashMap<Integer, View>();
	private ArrayList<EntityCollege> entityColleges = new ArrayList<EntityCollege>(); // 指南列表
	// 异步加载选项
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build(); // 设置图片显示方式为渐显

	/**
	 * @Description: 构造
	 */
	public AdapterGuide(Context context) {
		this.context = context;
	}

	/**
	 * @Description: 设置 学校列表
	 */
	public void setEntityColleges(ArrayList<EntityCollege> entityColleges) {
		this.entityColleges = entityColleges;
		mapView.clear();
	}

	@Override
	public int getCount() {
		return entityColleges.size();
	}

	@Override
	public Object getItem(int position) {
		return entityColleges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are cached by position. The icon and name are bound only when a position is first
		// built; setEntityColleges drops the cache.
		if (mapView.get(position) == null) {
			ViewHolder viewHolder = new ViewHolder();
			// The recycled convertView from the list is ignored; every uncached position inflates
			// a new row.
			convertView = LinearLayout.inflate(context,
					R.layout.view_guide_college, null);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview_guide_college);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.textview_guide_college);
			final EntityCollege entityCollege = entityColleges.get(position);
			// Loads asynchronously, so the row is returned before its icon arrives.
			ImageLoader.getInstance().displayImage(
					Utile.server("203.0.113.1") + "/university/images/" + entityCollege.getIcon(),
					viewHolder.imageView, displayImageOptions);
			viewHolder.textView.setText(entityCollege.getName());
			convertView.setTag(viewHolder);
			mapView.put(position, convertView);
		} else {
			// Returns the cached row as it is, so later changes to the college at this position do
			// not show until the cache is cleared.
			convertView = mapView.get(position);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

}
