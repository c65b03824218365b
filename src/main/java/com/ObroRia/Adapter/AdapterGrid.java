/*
 * Backs a grid of picked bitmaps followed by one extra "add" cell, so getCount is always one more
 * than the image count. Cells are cached by position, and only their square size is fixed at
 * inflation; the image, tag and cancel visibility are bound again on every getView. Clicking an
 * image cell tells OnRemoveListen, removes the bitmap and refreshes the grid. Clicking the add
 * cell opens a content picker through the host activity with request code 0, so the picked result
 * returns to that activity's onActivityResult.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ObroRia.Activity.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AdapterGrid extends BaseAdapter{
	
	private Context context;
	private Activity activity;
	private OnRemoveListen onRemoveListen;	
	/**
	 * Width in pixels, used to make each cell about a third of the screen wide.
	 */
	private int screenWidth=0;
	private ArrayList<Bitmap> images=new ArrayList<Bitmap>();
	/**
	 * Cells cached by position; the click handler drops the entry for the clicked position.
	 */
	private HashMap<Integer, View> viewMap=new HashMap<Integer, View>();
		
	/**
	 * setOnRemoveListen(设置删除监听)		 
	 * @param OnRemoveListen	
	 * @return void
	 */
	public void setOnRemoveListen(OnRemoveListen onRemoveListen){
		this.onRemoveListen=onRemoveListen;
	}
	
	/**
	 * AdapterGrid(初始化)		 
	 * @param Context 本身
	 * @param Activity 指定跳转的类	
	 */
	public AdapterGrid(Context context,Activity activity,int screenWidth){
		this.context=context;
		this.activity=activity;
		this.screenWidth=screenWidth;
	}
	
	/**
	 * setImages(设置列表图片)		 
	 * @param ArrayList<Bitmap>  图片列表	
	 * @return void
	 */
	public void setImages(ArrayList<Bitmap> images){
		// Replaces the list reference without calling notifyDataSetChanged, so the caller must
		// trigger the refresh.
		this.images=images;
	}
	
	/**
	 * addImage(动态改变列表添加图片)		 
	 * @param Bitmap 添加位图	
	 * @return void
	 */
	public void addImage(Bitmap bitmap){
		images.add(bitmap);
		notifyDataSetChanged();
	}
	
	/**
	 * removeImage(动态改变列表删除图片)		 
	 * @param int 删除位置	
	 * @return void
	 */
	public void removeImage(int position){
		// The listener is called before the bitmap is removed, so the index it receives still
		// points at the image being removed; a listener must be set before any image cell is
		// clicked.
		onRemoveListen.Remove(position);
		images.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * getCount(获取个数)
	 */
	@Override
	public int getCount() {
		// The extra slot is the add cell at index images.size(); getItem is only meaningful below
		// that index.
		return images.size()+1;
	}

	/**
	 * getItem(获取图片)
	 */
	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	/**
	 * getItemId(获取位置)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView(返回视图)
	 */
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		
		convertView = viewMap.get(position);				
		
		final ViewHolder viewHolder;
		if(convertView==null){
			//没有缓存			
			viewHolder=new ViewHolder();
			convertView=LinearLayout.inflate(context,R.layout.view_grid_row, null);
			
			viewHolder.imageView_background=(ImageView)convertView.findViewById(R.id.imageview_grid_row_background);
			viewHolder.imageView_cancel = (ImageView) convertView.findViewById(R.id.imageview_grid_row_cancel);
			
			
			// Integer arithmetic: a 1080-pixel screen gives 1080/3 - 40 = 320 pixels for both
			// sides of the square.
			int width=(screenWidth/3)-40;
			
			ViewGroup.LayoutParams layoutParams=viewHolder.imageView_background.getLayoutParams();
			layoutParams.width=width;
			layoutParams.height=width;
			
			viewHolder.imageView_background.setLayoutParams(layoutParams);
			
			convertView.setTag(viewHolder);
			viewMap.put(position, convertView);						
		}else{
			//缓存
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// A position equal to images.size() is the trailing add cell; with no images that is
		// position 0.
		if(images.size()==0||images.size()==position){

			// This tag string decides the action taken by the click listener below.
			viewHolder.imageView_background.setTag("add");
			viewHolder.imageView_cancel.setVisibility(View.GONE);
			
			viewHolder.imageView_background.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The add icon is decoded again on every bind of the add cell.
			Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_post_add);
			viewHolder.imageView_background.setImageBitmap(bitmap);
		}else{
			viewHolder.imageView_background.setTag("cancel");
			viewHolder.imageView_cancel.setVisibility(View.VISIBLE);
			
			viewHolder.imageView_background.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.imageView_background.setImageBitmap(images.get(position));
			
		}
		
		viewHolder.imageView_background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Dropping the clicked cell makes it inflate fresh next time. The other cached
					// cells are reused after indices shift, which works because their content is
					// bound again on each call.
					viewMap.remove(position);
					
					if("cancel".equals(v.getTag())){
						
						removeImage(position);
						
					}else if("add".equals(v.getTag())){
						Intent intent_jump = new Intent();
						intent_jump.setType("image/*");
						intent_jump.setAction(Intent.ACTION_GET_CONTENT);
						
						activity.startActivityForResult(intent_jump, 0);			
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "媒体库启动失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		return convertView;
	}
	
	
	public class ViewHolder{
		public ImageView imageView_background;
		public ImageView imageView_cancel;
	}	
		
	/**
	 * Called from removeImage with the index of the picture about to be removed.
	 */
	public interface OnRemoveListen{
		public void Remove(int position);
	}

}
