/*
 * Supplies a ListView with fixed profile rows, each an icon and a title taken by position from two
 * parallel arrays. setRows must be called before the list asks for its count, and setRowsIcon
 * needs at least as many entries as rows. Each row view is built once and kept in a position-keyed
 * map, so later changes to the arrays do not reach positions already shown.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays") public class AdapterProfile extends BaseAdapter {

	private Context context;
	private String[] rows = null;
	private int[] rowsIcon = null;
	/**
	 * Cache from position to view; entries are never removed, and convertView is not used.
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	/**
	 * 构造方法
	 * @param context 传入上下文
	 */
	public AdapterProfile(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置资料的图标
	 * @param rowsIcon 图标数组
	 */
	public void setRowsIcon(int[] rowsIcon) {
		this.rowsIcon = rowsIcon;
	}

	/**
	 * 设置资料的文字
	 * @param rows 各资料文字的数组
	 */
	public void setRows(String[] rows) {
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// The length of rows decides the row count, and rowsIcon is indexed with the same
		// positions.
		return rows.length;
	}

	@Override
	public Object getItem(int id) {
		return rows[id];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Text and icon are set only here, when a position is first built; cached views are
		// returned unchanged.
		if (map.get(position) == null) {
			// 如果缓存里没有
			ViewHolder viewHolder = new ViewHolder();
			view = LinearLayout.inflate(context, R.layout.view_profile_row,null);
			viewHolder.imageView_icon = (ImageView) view
					.findViewById(R.id.imageview_profile_row_icon);
			viewHolder.textView_title = (TextView) view
					.findViewById(R.id.textview_profile_row_title);
			viewHolder.textView_title.setText(rows[position]);
			viewHolder.imageView_icon.setImageResource(rowsIcon[position]);
			view.setTag(viewHolder);
			map.put(position, view);
		} else {

			view = map.get(position);
		}
		
		return view;
	}

	/**
	 * 自定义ViewHolder类
	 */
	public class ViewHolder {

		public ImageView imageView_icon;
		public TextView textView_title;
	}

}
