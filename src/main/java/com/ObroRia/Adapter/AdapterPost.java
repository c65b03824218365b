/*
 * Shows posts as rows with a date flag, group and type, title, text, praise and comment counts,
 * author name, head image, up to three post images and the name of the last person to praise or
 * comment. Each row is built once and kept in viewList at its position; later calls for that
 * position return the same view and only rewrite its praise count, read through the entity index
 * stored in its holder. Clicking the praise area passes the view and that stored index to
 * onPraiseClicked, which a subclass implements. removeAllView and removeRowAt drop cached rows so
 * the next getView builds them from the current entityPosts.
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
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.Utile.DisplayUtil;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public abstract class AdapterPost extends BaseAdapter {
	private Context context = null;
	private ArrayList<EntityPost> entityPosts = new ArrayList<EntityPost>();
	// Post image options: a 300 ms fade-in, disk caching and no placeholder drawables.
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();
	// Author head options: the default head drawable shows while loading, on failure and for an
	// empty URI, drawn with rounded corners of radius 100 and a margin of 3.
	private DisplayImageOptions displayImageOptions_round = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head)
			.showImageOnLoading(R.drawable.icon_default_head)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(100, 3)).build();
	// cached row views, indexed by position
	private ArrayList<View> viewList = new ArrayList<View>();

	public AdapterPost(Context context) {
		this.context = context;
	}

	// Only the cached views are cleared; rows are rebuilt when the list next calls getView, and
	// this method does not call notifyDataSetChanged itself.
	public void removeAllView() {
		viewList.clear();
	}

	// The rows from here on are built again, since their holders keep the old entity index; remove
	// the matching entity from entityPosts too.
	public void removeRowAt(int position) {
		// subList(position, size).clear() drops the cached rows at position and after; with 10
		// cached rows and position 4, rows 4 to 9 go and rows 0 to 3 stay. A position greater than
		// the cache size makes subList throw IndexOutOfBoundsException.
		viewList.subList(position, viewList.size()).clear();
		notifyDataSetChanged();
	}

	public void setEntityPosts(ArrayList<EntityPost> entityPosts) {
		this.entityPosts = entityPosts;
	}

	public ArrayList<EntityPost> getEntityPosts() {
		return entityPosts;
	}

	@Override
	public int getCount() {
		return entityPosts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return entityPosts.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// cache for fast scrolling list view
		if (position < viewList.size() && viewList.get(position) != null) {
			convertView = viewList.get(position);
			Object holderOld = convertView.getTag();
			if (holderOld instanceof ViewHolder) {
				ViewHolder realHolder = (ViewHolder) holderOld;
				// Only the praise count is refreshed on a cached row, read from the entity at the
				// index the holder was built with, so a new praise number in entityPosts shows on
				// the next redraw while every other field keeps its first value.
				realHolder.textView_zan.setText(entityPosts.get(realHolder.position).getPraiseNum());
			}
		} else {
			final ViewHolder viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(context,
					R.layout.view_common_row, null);

			// The index is stored because the praise listener and the cached-row refresh both read
			// it later, after this call has returned.
			viewHolder.position = position;
			viewHolder.textView_flag = (TextView) convertView
					.findViewById(R.id.textview_common_row_flag);
			viewHolder.textView_from = (TextView) convertView
					.findViewById(R.id.textview_common_row_from);
			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.textview_common_row_title);
			viewHolder.textView_message = (TextView) convertView
					.findViewById(R.id.textview_common_row_message);
			viewHolder.textView_zan = (TextView) convertView
					.findViewById(R.id.textview_common_row_zan);
			viewHolder.textView_replay = (TextView) convertView
					.findViewById(R.id.textview_common_row_replay);
			viewHolder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageview_common_row_image);
			viewHolder.imageView2 = (ImageView) convertView
					.findViewById(R.id.imageview_common_row_image_2);
			viewHolder.imageView3 = (ImageView) convertView
					.findViewById(R.id.imageview_common_row_image_3);
			viewHolder.author = (TextView) convertView
					.findViewById(R.id.textview_common_row_name);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.textview_common_row_dateline);
			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.imageview_common_row_sex);
			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.imageview_common_row_head);
			viewHolder.comment_person = (TextView) convertView
					.findViewById(R.id.textview_common_row_comment_person);

			EntityPost entityPost = entityPosts.get(position);
			// The flag shows the post's month and day, and the date line further down adds hours
			// and minutes, both from the same seconds-based dateline.
			viewHolder.textView_flag.setText(getTimeMMdd(entityPost.getDateLine()));
			// With a type name the source reads group title, a dot, then type name; without one it
			// is the group title alone.
			if (entityPost.getTypeName() != null) {
				viewHolder.textView_from
						.setText(entityPost.getGroupTitle() + "."
								+ entityPost.getTypeName());
			} else {
				viewHolder.textView_from.setText(entityPost.getGroupTitle());
			}

			viewHolder.textView_title.setText(entityPost.getSubject());
			viewHolder.textView_message.setText(entityPost.getMessage());
			viewHolder.textView_zan.setText(entityPost.getPraiseNum());
			viewHolder.textView_replay.setText(entityPost.getCommentNum());
			viewHolder.author.setText(entityPost.getAuthorName());
			viewHolder.date.setText(getTime(entityPost.getDateLine()));

			// 显示最后点赞或评论人的姓名
			String htuname = entityPost.getHtuName();
			// A null name also passes this check, since "".equals(null) is false, and makes the
			// container visible.
			if (!"".equals(htuname)) {
				viewHolder.comment_person.setText(htuname);
				convertView.findViewById(
						R.id.textview_common_row_comment_person_p)
						.setVisibility(View.VISIBLE);
			}

			// 显示头像
			ImageLoader.getInstance().displayImage(
					Utile.server("203.0.113.1") + "/university/images/"
							+ entityPost.getAuthorHeader(), viewHolder.head,
					displayImageOptions_round);

			//最多显示三张图片
			ArrayList<String> postImage = entityPost.getPostImage();
			// One or two images fill the first one or two image views; three or more fall to
			// default, which fills all three and ignores the rest. An empty URL leaves its image
			// view untouched.
			int postImageSize = postImage.size();
			String imageUrl = null;
			switch (postImageSize) {
			case 0:
				break;
			case 1:
				imageUrl = postImage.get(0);
				if (!imageUrl.equals("")) {
					loadImg(imageUrl, viewHolder.imageView1);
				}
				break;
			case 2:
				imageUrl = postImage.get(0);
				if (!imageUrl.equals("")) {
					loadImg(imageUrl, viewHolder.imageView1);
				}
				imageUrl = postImage.get(1);
				if (!imageUrl.equals("")) {
					loadImg(imageUrl, viewHolder.imageView2);
				}
				break;
			default:
				imageUrl = postImage.get(0);
				if (!imageUrl.equals("")) {
					loadImg(imageUrl, viewHolder.imageView1);
				}
				imageUrl = postImage.get(1);
				if (!imageUrl.equals("")) {
					loadImg(imageUrl, viewHolder.imageView2);
				}
				imageUrl = postImage.get(2);
				if (!imageUrl.equals("")) {
					loadImg(imageUrl, viewHolder.imageView3);
				}
				break;
			}

			
			// 点赞
			convertView.findViewById(R.id.textview_common_row_zan_container)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the holder's stored index, which is the position the row was
							// built for.
							onPraiseClicked(v, viewHolder.position);
						}
					});

			convertView.setTag(viewHolder);
			// cached at its own position, whatever order the rows are first requested in
			while (viewList.size() <= position) {
				viewList.add(null);
			}
			viewList.set(position, convertView);
		}
		return convertView;
	}

	private String getTime(String dateline) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		// Seconds become milliseconds for Date, formatted in the default time zone; a dateline of
		// "86400" becomes 86400000 ms, which in UTC formats as 01-02 00:00. A non-numeric dateline
		// makes Long.parseLong throw NumberFormatException.
		return format.format(new Date(Long.parseLong(dateline) * 1000L));
	}

	private String getTimeMMdd(String dateline) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return format.format(new Date(Long.parseLong(dateline) * 1000L));
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param view
	 */
	private void loadImg(String url, ImageView view) {

		// Each loaded image view is made visible and sized to 100 dp square, converted to pixels
		// by DisplayUtil.dip2px; the picture comes from the images_c path, while heads use the
		// images path.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = DisplayUtil.dip2px(context, 100);
		params.height = DisplayUtil.dip2px(context, 100);
		view.setVisibility(View.VISIBLE);
		view.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(Utile.server("203.0.113.1") + "/university/images_c/"
						+ url, view, displayImageOptions);

	}

	public class ViewHolder {
		public int position;
		public TextView textView_flag;
		public TextView textView_from;
		public TextView textView_title;
		public TextView textView_message;
		public TextView textView_zan;
		public TextView textView_replay;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public TextView comment_person;
		public TextView author;
		public TextView date;
		public ImageView sex;
		public ImageView head;
	}

	// Called by the praise area's click listener with the clicked view and the row's stored entity
	// index; the subclass decides what a praise does.
	public abstract void onPraiseClicked(View view, int position);
}
