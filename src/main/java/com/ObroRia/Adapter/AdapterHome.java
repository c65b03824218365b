/*
 * An abstract list adapter for a college home feed. Position 0 is a header built from the
 * EntityCollege: its name, alumni count, icon, banner and three shortcuts that start other
 * activities. Positions 1 to 10 use a ranked row layout, and later positions use a common row
 * layout. Each built view is cached in viewList by list position and returned on later getView
 * calls, where only the praise count is re-read from entityPosts through the index kept in the
 * view's holder. A cached view stays until removeAllView or removeRowAt drops it, and
 * setEntityPosts does not clear the cache.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityCampaign;
import com.ObroRia.Activity.ActivityClassify;
import com.ObroRia.Activity.ActivityPost;
import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityCollege;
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

/**
 * The SimpleDateFormat warning is suppressed because getTime and getTimeMMdd build their formats
 * with the default locale.
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public abstract class AdapterHome extends BaseAdapter
{
	// Used to inflate every row, to start the activities behind each click, and as the context for
	// dp-to-pixel conversion.
	private Activity					activity;
	// Supplies the header's text and images, and the fid passed in every intent this adapter
	// starts.
	private EntityCollege				entityCollege;						//高校实体

	// 视图缓存与实体
	private ArrayList<View>				viewList			= new ArrayList<View>();
	// Entity index equals list position minus 1, because the header occupies position 0.
	private ArrayList<EntityPost>		entityPosts			= new ArrayList<EntityPost>();

	// 标签
	private String[]					flags				= new String[] { "状元", "榜眼", "探花" };

	// ImageLoader缓存参数
	/** 图片加载属性 */
	private DisplayImageOptions			displayImageOptions				= new DisplayImageOptions.Builder().resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)// 设置图片的解码类型，并考虑EXIF参数
			.displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
			.build();// 构建完成

	// Shows the same header background drawable while loading, for an empty URI and on failure, so
	// the banner area always has an image.
	private DisplayImageOptions			displayImageOptions_banner		= new DisplayImageOptions.Builder().resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.showImageForEmptyUri(R.drawable.pic_header_view_bg)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.pic_header_view_bg)// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnLoading(R.drawable.pic_header_view_bg)// 设置图片加载的时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)// 设置图片的解码类型，并考虑EXIF参数
			.displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
			.build();// 构建完成

	// Options for author avatars. The default head icon is the placeholder, and
	// RoundedBitmapDisplayer(100, 3) draws with a 100 pixel corner radius and a 3 pixel margin.
	private DisplayImageOptions			displayImageOptions_round		= new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_head)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_default_head)// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnLoading(R.drawable.icon_default_head)// 设置图片加载的时候显示的图片
			.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)// 设置图片的解码类型，并考虑EXIF参数
			.displayer(new RoundedBitmapDisplayer(100, 3))// 圆角显示
			.build();// 构建完成


	// Only stores the references; no view is built until getView runs.
	public AdapterHome(Activity activity, EntityCollege entityCollege)
	{
		super();
		this.activity = activity;
		this.entityCollege = entityCollege;
	}

	/** 点赞点击事件 */
	abstract public void onPraiseClicked(View v, int position);

	/** 清空视图缓存 */
	public void removeAllView()
	{
		// Forces every row to be inflated again on its next getView. It does not call
		// notifyDataSetChanged, so the list redraws only when something else notifies it.
		viewList.clear();
	}

	/** 移除某行视图 */
	public void removeRowAt(int index)
	{
		// The rows from here on are built again: their holders keep the old entity index
		viewList.subList(index, viewList.size()).clear();
		// Notifying makes the ListView ask for the trimmed positions again, and those views are
		// rebuilt from current data. For example, with 6 cached views, removeRowAt(2) keeps only
		// positions 0 and 1.
		notifyDataSetChanged();
	}

	// Replaces the list reference and redraws. Cached views are kept, and their holders still
	// index into the new list.
	public void setEntityPosts(ArrayList<EntityPost> entityPosts)
	{
		this.entityPosts = entityPosts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// One extra slot for the header, so an empty post list still yields a count of 1 and shows
		// the header alone.
		return entityPosts.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Position 0 is the header and has no entity. Any other position maps to entity position -
		// 1, so position 1 returns the first post.
		if (position <= 0)
		{
			return null;
		}
		else
		{
			return entityPosts.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// Each position is built once and then served from viewList. The convertView offered by the
	// ListView is never recycled, so every row view stays bound to one post index.
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 已经存在
		if (position < viewList.size() && viewList.get(position) != null)
		{
			// The cached view replaces whatever convertView the ListView passed in.
			convertView = viewList.get(position);
			Object object = convertView.getTag();
			// The tag type tells the row kind apart. A ViewHolderHead matches neither branch, so a
			// cached header is returned unchanged.
			if (object instanceof ViewHolderRow)
			{
				ViewHolderRow viewHolder = (ViewHolderRow) object;
				// Only the praise count is refreshed, read through the holder's stored entity
				// index. Title, message, images and the other fields keep what was bound at build
				// time.
				viewHolder.row_zan.setText(entityPosts.get(viewHolder.position).getPraiseNum());
			}
			else if (object instanceof ViewHolder)
			{
				ViewHolder viewHolder = (ViewHolder) object;
				viewHolder.textView_zan.setText(entityPosts.get(viewHolder.position).getPraiseNum());
			}
		}
		// 不存在
		else
		{
			// 头部第一个
			if (position == 0)
			{
				final ViewHolderHead viewHolderHead = new ViewHolderHead();
				// Inflated with no parent, so the view is not attached until the ListView takes
				// it.
				convertView = LinearLayout.inflate(activity, R.layout.view_home_head, null);
				viewHolderHead.headerUnicon = (ImageView) convertView.findViewById(R.id.imageview_home_header_unicon);
				viewHolderHead.headerBanner = (ImageView) convertView.findViewById(R.id.imageview_home_header_banner);
				viewHolderHead.headerUnName = (TextView) convertView.findViewById(R.id.textview_home_header_unname);
				viewHolderHead.headerUnCount = (TextView) convertView.findViewById(R.id.textview_home_header_uncount);
				viewHolderHead.headerClassify = (LinearLayout) convertView.findViewById(R.id.linearlayout_home_header_classify);
				viewHolderHead.headerFavorable = (LinearLayout) convertView.findViewById(R.id.linearlayout_home_header_favorable);
				viewHolderHead.headerCampaign = (LinearLayout) convertView.findViewById(R.id.linearlayout_home_header_campaign);

				viewHolderHead.headerUnName.setText(entityCollege.getName());
				// The prefix label means "alumni", followed by the college's attention count.
				viewHolderHead.headerUnCount.setText("校友：" + entityCollege.getAttentionNum());
				// The icon comes from the images path and the banner from the images_c path, each
				// with its own options.
				ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images/" + entityCollege.getIcon(), viewHolderHead.headerUnicon, displayImageOptions);
				ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images_c/" + entityCollege.getBanner(), viewHolderHead.headerBanner, displayImageOptions_banner);

				viewHolderHead.headerClassify.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(activity, ActivityClassify.class);
						// Opens the classification screen for this college's fid.
						intent.putExtra("fid", entityCollege.getFid());
						activity.startActivity(intent);
					}
				});
				viewHolderHead.headerFavorable.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(activity, ActivityPost.class);
						intent.putExtra("state", 0);
						intent.putExtra("stateName", "直通车");
						intent.putExtra("fid", entityCollege.getFid());
						// The favorable and campaign shortcuts both pass state 0, a fixed
						// stateName and cid "19", and differ only in the activity they start.
						intent.putExtra("cid", "19");
						activity.startActivity(intent);
					}
				});
				viewHolderHead.headerCampaign.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(activity, ActivityCampaign.class);
						intent.putExtra("state", 0);
						intent.putExtra("stateName", "活动");
						intent.putExtra("fid", entityCollege.getFid());
						intent.putExtra("cid", "19");
						activity.startActivity(intent);
					}
				});

				// The tag lets the cache branch above identify this view as the header.
				convertView.setTag(viewHolderHead);
			}
			// 前十个排行样式
			else if (position <= 10)
			{
				final ViewHolderRow viewHolderRow = new ViewHolderRow();
				convertView = LinearLayout.inflate(activity, R.layout.view_home_row, null);
				// Entity index, not list position. Both the praise click and the cache refresh
				// rely on it.
				viewHolderRow.position = position - 1;
				viewHolderRow.rowFlag = (TextView) convertView.findViewById(R.id.textview_home_row_flag);
				viewHolderRow.rowTitle = (TextView) convertView.findViewById(R.id.textview_home_row_title);
				viewHolderRow.rowMessage = (TextView) convertView.findViewById(R.id.textview_home_row_message);
				viewHolderRow.row_zan = (TextView) convertView.findViewById(R.id.textview_home_row_zan);
				viewHolderRow.rowFrom = (TextView) convertView.findViewById(R.id.textview_home_row_from);
				viewHolderRow.rowReply = (TextView) convertView.findViewById(R.id.textview_home_row_reply);
				viewHolderRow.imageView1 = (ImageView) convertView.findViewById(R.id.imageview_home_row);
				viewHolderRow.imageView2 = (ImageView) convertView.findViewById(R.id.imageview_home_row_2);
				viewHolderRow.imageView3 = (ImageView) convertView.findViewById(R.id.imageview_home_row_3);
				viewHolderRow.author = (TextView) convertView.findViewById(R.id.textview_home_row_name);
				viewHolderRow.date = (TextView) convertView.findViewById(R.id.textview_home_row_dateline);
				viewHolderRow.sex = (ImageView) convertView.findViewById(R.id.imageview_home_row_sex);
				viewHolderRow.head = (ImageView) convertView.findViewById(R.id.imageview_home_row_head);
				viewHolderRow.comment_person = (TextView) convertView.findViewById(R.id.textview_home_row_comment_person);

				EntityPost entity = entityPosts.get(viewHolderRow.position);

				viewHolderRow.rowTitle.setText(entity.getSubject());
				viewHolderRow.rowMessage.setText(entity.getMessage());
				viewHolderRow.rowFrom.setText(entity.getcName());
				viewHolderRow.rowReply.setText(entity.getCommentNum());
				viewHolderRow.row_zan.setText(entity.getPraiseNum());

				// Positions 1 to 3 take the three title labels from flags[position - 1], so
				// position 2 shows flags[1]. Positions 4 to 10 show the number itself, so position
				// 7 shows "7".
				if (position <= 3)
					viewHolderRow.rowFlag.setText(flags[position - 1]);
				else
					viewHolderRow.rowFlag.setText(position + "");

				viewHolderRow.author.setText(entity.getAuthorName());
				viewHolderRow.date.setText(getTime(entity.getDateLine()));
				String comment_person = entity.getHtuName();
				// An empty name leaves the comment-person label and its prefix view as the layout
				// defines them.
				if (!"".equals(comment_person))
				{
					viewHolderRow.comment_person.setText(comment_person);
					convertView.findViewById(R.id.textview_home_row_comment_person_p).setVisibility(View.VISIBLE);
				}
				String head_url = entity.getAuthorHeader();
				ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images/" + head_url, viewHolderRow.head, displayImageOptions_round);

				// 图片
				ArrayList<String> images = entity.getPostImage();
				//图片数组
				int imageIndex = -1;
				// At most three images are shown. A list of 5 takes the default branch and loads
				// indexes 0 to 2 only, while empty strings are skipped and their ImageViews are
				// left untouched.
				switch (images.size())
				{
				case 0:
					break;
				case 1:
					imageIndex = 0;
					String str1 = images.get(imageIndex);
					if (!str1.equals(""))
						loadImg(str1, viewHolderRow.imageView1);
					break;
				case 2:
					imageIndex = 0;
					String str1_2 = images.get(imageIndex);
					if (!str1_2.equals(""))
						loadImg(str1_2, viewHolderRow.imageView1);
					imageIndex = 1;
					String str2 = images.get(imageIndex);
					if (!str2.equals(""))
						loadImg(str2, viewHolderRow.imageView2);
					break;

				default:
					imageIndex = 0;
					String str1_d = images.get(imageIndex);
					if (!str1_d.equals(""))
						loadImg(str1_d, viewHolderRow.imageView1);
					imageIndex = 1;
					String str2_d = images.get(imageIndex);
					if (!str2_d.equals(""))
						loadImg(str2_d, viewHolderRow.imageView2);
					imageIndex = 2;
					String str3 = images.get(imageIndex);
					if (!str3.equals(""))
						loadImg(str3, viewHolderRow.imageView3);
					break;
				}
				// The category text itself becomes the stateName, and
				// ActivityClassify.getTabIdByName turns that text back into the cid.
				viewHolderRow.rowFrom.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(activity, ActivityPost.class);
						String stateName = viewHolderRow.rowFrom.getText().toString();
						intent.putExtra("state", 0);
						intent.putExtra("stateName", stateName);
						intent.putExtra("fid", entityCollege.getFid());
						intent.putExtra("cid", ActivityClassify.getTabIdByName(stateName));
						activity.startActivity(intent);
					}
				});
				// The whole praise container is clickable and hands the subclass the entity index,
				// not the list position.
				convertView.findViewById(R.id.textview_home_row_zan_container).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						onPraiseClicked(view, viewHolderRow.position);
					}
				});
				convertView.setTag(viewHolderRow);
			}
			// 除去前10个，其余为通用样式
			else
			{
				final ViewHolder viewHolder = new ViewHolder();
				convertView = LinearLayout.inflate(activity, R.layout.view_common_row, null);
				viewHolder.position = position - 1;
				viewHolder.textView_flag = (TextView) convertView.findViewById(R.id.textview_common_row_flag);
				viewHolder.textView_from = (TextView) convertView.findViewById(R.id.textview_common_row_from);
				viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textview_common_row_title);
				viewHolder.textView_message = (TextView) convertView.findViewById(R.id.textview_common_row_message);
				viewHolder.textView_zan = (TextView) convertView.findViewById(R.id.textview_common_row_zan);
				viewHolder.textView_replay = (TextView) convertView.findViewById(R.id.textview_common_row_replay);
				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageview_common_row_image);
				viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageview_common_row_image_2);
				viewHolder.imageView3 = (ImageView) convertView.findViewById(R.id.imageview_common_row_image_3);
				viewHolder.author = (TextView) convertView.findViewById(R.id.textview_common_row_name);
				viewHolder.date = (TextView) convertView.findViewById(R.id.textview_common_row_dateline);
				viewHolder.sex = (ImageView) convertView.findViewById(R.id.imageview_common_row_sex);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.imageview_common_row_head);
				viewHolder.comment_person = (TextView) convertView.findViewById(R.id.textview_common_row_comment_person);

				EntityPost entity = entityPosts.get(viewHolder.position);

				viewHolder.textView_title.setText(entity.getSubject());
				viewHolder.textView_message.setText(entity.getMessage());
				viewHolder.textView_replay.setText(entity.getCommentNum());
				viewHolder.textView_zan.setText(entity.getPraiseNum());
				viewHolder.textView_from.setText(entity.getcName());
				// In this layout the flag slot shows the post's MM-dd date instead of a rank.
				viewHolder.textView_flag.setText(getTimeMMdd(entity.getDateLine()));
				viewHolder.author.setText(entity.getAuthorName());
				viewHolder.date.setText(getTime(entity.getDateLine()));
				String comment_person = entity.getHtuName();
				if (!"".equals(comment_person))
				{
					viewHolder.comment_person.setText(comment_person);
					convertView.findViewById(R.id.textview_common_row_comment_person_p).setVisibility(View.VISIBLE);
				}
				String author_header = entity.getAuthorHeader();
				ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images/" + author_header, viewHolder.head, displayImageOptions_round);

				// 图片
				ArrayList<String> images = entity.getPostImage();
				// Same image rule as the ranked rows: at most three images, with empty entries
				// skipped.
				switch (images.size())
				{
				case 0:
					break;
				case 1:
					String str1 = images.get(0);
					if (!str1.equals(""))
						loadImg(str1, viewHolder.imageView1);
					break;
				case 2:
					String str1_2 = images.get(0);
					if (!str1_2.equals(""))
						loadImg(str1_2, viewHolder.imageView1);
					String str2 = images.get(1);
					if (!str2.equals(""))
						loadImg(str2, viewHolder.imageView2);
					break;
				default:
					String str1_3 = images.get(0);
					if (!str1_3.equals(""))
						loadImg(str1_3, viewHolder.imageView1);
					String str2_3 = images.get(1);
					if (!str2_3.equals(""))
						loadImg(str2_3, viewHolder.imageView2);
					String str3 = images.get(2);
					if (!str3.equals(""))
						loadImg(str3, viewHolder.imageView3);
					break;
				}

				// Same category navigation as the ranked row, read from this layout's source text.
				viewHolder.textView_from.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(activity, ActivityPost.class);
						String stateName = viewHolder.textView_from.getText().toString();
						intent.putExtra("state", 0);
						intent.putExtra("stateName", stateName);
						intent.putExtra("fid", entityCollege.getFid());
						intent.putExtra("cid", ActivityClassify.getTabIdByName(stateName));
						activity.startActivity(intent);
					}
				});
				// Same praise hand-off as the ranked row, again with the entity index.
				convertView.findViewById(R.id.textview_common_row_zan_container).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						onPraiseClicked(view, viewHolder.position);
					}
				});
				convertView.setTag(viewHolder);
			}
			// Pads with nulls so set() can store a position built out of order. For example, with
			// size 3 and position 6, indexes 3 to 6 are added and index 6 is then set. Null slots
			// fail the cache check and are built when requested.
			while (viewList.size() <= position)
				viewList.add(null);
			viewList.set(position, convertView);
		}
		return convertView;
	}

	// dt is a decimal count of epoch seconds, multiplied by 1000 for Date's milliseconds and
	// formatted in the device time zone. A non-numeric string makes Long.parseLong throw
	// NumberFormatException.
	private String getTime(String dt)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 24小时制
		return simpleDateFormat.format(new Date(Long.parseLong(dt) * 1000));
	}

	private String getTimeMMdd(String dt)
	{
		// Same conversion as getTime, but without the time of day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		return simpleDateFormat.format(new Date(Long.parseLong(dt) * 1000));
	}

	/**
	 * 加载图片
	 */
	private void loadImg(String url, ImageView imageView)
	{
		// Post images are resolved under the images_c path on the server.
		url = Utile.server("203.0.113.10") + "/university/images_c/" + url;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Each shown image is forced to a 100 dp square, converted to pixels by DisplayUtil.dip2px
		// for this activity.
		params.width = DisplayUtil.dip2px(activity, 100);
		params.height = DisplayUtil.dip2px(activity, 100);
		// Visibility is set only here, so the image views of missing or empty entries keep the
		// visibility their layout gives them.
		imageView.setVisibility(View.VISIBLE);
		imageView.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);
	}

	// Holder for common rows. position is the entity index used by the praise refresh and the
	// praise click.
	public class ViewHolder
	{
		public TextView author, comment_person;
		public TextView date;
		public ImageView head, sex;
		public TextView textView_flag, textView_title, textView_from, textView_message, textView_zan, textView_replay;
		public ImageView imageView1, imageView2, imageView3;
		public int position;
	}

	// Holder for the ranked rows of positions 1 to 10, with position holding the entity index.
	public class ViewHolderRow
	{
		public TextView author, comment_person;
		public TextView date;
		public ImageView head, sex;
		public TextView rowFlag, rowTitle, rowFrom, rowMessage, row_zan, rowReply;
		public ImageView imageView1, imageView2, imageView3;
		public int position;
	}

	// Holds the header views. It has no position, so the cache branch never refreshes the header.
	public class ViewHolderHead
	{
		public ImageView	headerUnicon, headerBanner;
		public TextView		headerUnName, headerUnCount;
		public LinearLayout	headerClassify, headerFavorable, headerCampaign;
	}

}
