/*
 * Feeds a ListView with one forum post followed by its long comments. Position 0 is the post
 * header built from an EntityPostDetail, and positions 1 to n each show one EntityReplyComment
 * with its nested replies. getCount reports nothing until both data setters have been called, and
 * every built row view is kept in a position-keyed map rather than recycled. Header content is
 * written once, when its view is built, while comment rows are rebound on every getView call. Taps
 * on avatars open ActivityProfile, and taps on replies or the reply button go to the onReplyClick
 * callback with the comment's id and a hint text.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityPostDetail;
import com.ObroRia.Entity.EntityReply;
import com.ObroRia.Entity.EntityReplyComment;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 论坛回复详情内容适配器
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" }) public class AdapterPostInfo extends BaseAdapter {

	// Used as the inflation context, to create the image and reply views, and to start
	// ActivityProfile for a result.
	private Activity activity;
	// Pixel width used to size each post image; see the image loop in getView.
	private int screenWidth = 0;
	private EntityPostDetail entityPostDetail;
	private ArrayList<EntityReplyComment> entityReplyComments;
	// Caches one view per position; only the header is evicted, by setEntityPostDetails.
	// convertView is ignored.
	private HashMap<Integer, View> map = new HashMap<Integer, View>();
	// Receives reply taps from comment rows; it has to be set through setOnReplyClick before any
	// row can be tapped.
	private onReplyClick onReplyClick;
	// Options for the post's attached images: cached on disk, decoded as RGB_565, stretched to the
	// view's size and faded in over 300 ms.
	private DisplayImageOptions displayImageOptions_post = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new FadeInBitmapDisplayer(300)).build();
	// Options for avatars: the default head drawable shows while loading, on failure and for an
	// empty URI. The view is reset before each load, and the bitmap is drawn rounded with a 100 px
	// corner radius and a 3 px margin.
	private DisplayImageOptions displayImageOptions_round = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head)
			.showImageOnLoading(R.drawable.icon_default_head)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(100, 3)).build();

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            传入上下文
	 * @param screenWidth
	 *            屏幕宽度
	 */
	public AdapterPostInfo(Activity activity, int screenWidth) {
		this.activity = activity;
		this.screenWidth = screenWidth;
	}

	/**
	 * 给类赋予回复响应
	 * 
	 * @param onReplyClick
	 *            onReplyClick
	 */
	public void setOnReplyClick(onReplyClick onReplyClick) {
		this.onReplyClick = onReplyClick;
	}

	/**
	 * 设置帖子详情数据
	 * 
	 * @param entityPostDetail
	 *            帖子详情数据
	 */
	public void setEntityPostDetails(EntityPostDetail entityPostDetail) {
		this.entityPostDetail = entityPostDetail;
		// Removing position 0 makes the next getView for the header inflate and fill a new view,
		// so the new post data shows. Comment rows need no eviction because they are rebound on
		// every call.
		map.remove(0);
	}

	/**
	 * 设置长评论数据
	 * 
	 * @param entityReplyComments
	 *            长评论数据
	 */
	public void setEntityReplyComments(
			ArrayList<EntityReplyComment> entityReplyComments) {
		// Rows read from this list on each getView, so replacing it takes effect without clearing
		// the view cache.
		this.entityReplyComments = entityReplyComments;
	}

	@Override public int getCount() {
		// The count stays 0 until both the post and the comment list are set, so getView is never
		// asked for a row before then; with 3 comments it is 4, the extra row being the header.
		int count = 0;
		if (entityPostDetail != null && entityReplyComments != null) {
			count = entityReplyComments.size() + 1;
		}
		return count;
	}

	// Items are not exposed; callers work from the position alone.
	@Override public Object getItem(int id) {
		return null;
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.FROYO) @Override public View getView(
			final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A view is built only the first time a position is requested; later calls reuse the
		// stored one.
		if (map.get(position) == null) {

			if (position == 0) {

				ViewHolderHeader viewHolderHeader = new ViewHolderHeader();

				view = LinearLayout.inflate(activity,
						R.layout.view_post_info_head, null);

				viewHolderHeader.imageView_head = (ImageView) view
						.findViewById(R.id.imageview_post_info_head);
				viewHolderHeader.imageview_sex = (ImageView) view
						.findViewById(R.id.imageview_post_info_sex);
				viewHolderHeader.textView_browse = (TextView) view
						.findViewById(R.id.textview_post_info_browse);
				viewHolderHeader.textView_comment = (TextView) view
						.findViewById(R.id.textview_post_info_comment);
				viewHolderHeader.textView_dateline = (TextView) view
						.findViewById(R.id.textview_post_info_dateline);
				viewHolderHeader.textView_name = (TextView) view
						.findViewById(R.id.textview_post_info_name);
				viewHolderHeader.textView_title = (TextView) view
						.findViewById(R.id.textview_post_info_title);
				viewHolderHeader.linearLayout = (LinearLayout) view
						.findViewById(R.id.linearlayout_post_info_imageManager);
				// Header text and images are filled only when the header is built;
				// setEntityPostDetails drops the cached header.
				viewHolderHeader.textView_browse.setText(entityPostDetail
						.getBrowseNum());
				viewHolderHeader.textView_comment.setText("　　"
						+ entityPostDetail.getMessage());
				viewHolderHeader.textView_name.setText(entityPostDetail
						.getUserName());
				viewHolderHeader.textView_title.setText(entityPostDetail
						.getTitle());
				viewHolderHeader.textView_dateline
						.setText(getTime(entityPostDetail.getDateLine()));

				// "1" selects the boy icon and "0" the girl icon; any other value leaves the
				// layout's default image.
				if (entityPostDetail.getSex().equals("1")) {

					viewHolderHeader.imageview_sex
							.setImageResource(R.drawable.icon_sex_boy);
				} else if (entityPostDetail.getSex().equals("0")) {

					viewHolderHeader.imageview_sex
							.setImageResource(R.drawable.icon_sex_girl);
				}

				// The avatar URL is the server base plus the header file name under
				// /university/images/.
				ImageLoader.getInstance().displayImage(
						Utile.server("203.0.113.10") + "/university/images/" + entityPostDetail.getHeader(),
						viewHolderHeader.imageView_head,
						displayImageOptions_round);

				ArrayList<String> imageUrls = entityPostDetail.getImages();

				// Each image name becomes a full URL under /university/images_c/ and a new
				// ImageView appended to the header's container, so an empty list adds nothing.
				for (int i = 0; i < imageUrls.size(); i++) {

					String imageUrl = Utile.server("203.0.113.10") + "/university/images_c/" + imageUrls.get(i);
					ImageView imageView = new ImageView(activity);
					// The width is the screen width less 40 px, so 720 gives 680, and the height
					// follows the loaded image.
					LayoutParams layoutParams = new LayoutParams(
							screenWidth - 40, LayoutParams.WRAP_CONTENT);

					imageView.setLayoutParams(layoutParams);
					imageView.setPadding(0, 15, 0, 5);

					ImageLoader.getInstance().displayImage(imageUrl, imageView,
							displayImageOptions_post);

					viewHolderHeader.linearLayout.addView(imageView);
				}

				view.setTag(viewHolderHeader);
			} else {

				ViewHolderRow viewHolderRow = new ViewHolderRow();

				view = LinearLayout.inflate(activity,
						R.layout.view_post_info_row, null);

				viewHolderRow.imageView_head = (ImageView) view
						.findViewById(R.id.imageview_post_info_head);
				viewHolderRow.imageView_sex = (ImageView) view
						.findViewById(R.id.imageview_post_info_sex);
				viewHolderRow.button_reply = (Button) view
						.findViewById(R.id.button_post_info_reply);
				viewHolderRow.linearLayout_comment = (LinearLayout) view
						.findViewById(R.id.linearlayout_post_info_comment);
				viewHolderRow.textView_name = (TextView) view
						.findViewById(R.id.textview_post_info_name);
				viewHolderRow.textView_dateline = (TextView) view
						.findViewById(R.id.textview_post_info_dateline);
				viewHolderRow.textView_comment = (TextView) view
						.findViewById(R.id.textview_post_info_comment);
				viewHolderRow.view_line = view
						.findViewById(R.id.view_post_info_line);

				view.setTag(viewHolderRow);
			}

			// The view stays stored for this position for the adapter's lifetime, except the
			// header, which setEntityPostDetails removes.
			map.put(position, view);
		} else {

			view = map.get(position);
		}

		// The binding below runs for both freshly built and cached views.
		if (position == 0) {

			ViewHolderHeader viewHolderHeader = (ViewHolderHeader) view
					.getTag();

			// The listener is reattached on every call and reads entityPostDetail only when
			// tapped, so it follows the current post.
			viewHolderHeader.imageView_head
					.setOnClickListener(new OnClickListener() {

						@Override public void onClick(View v) {

							EntityUserInfo entityUserInfo = new EntityUserInfo();
							int state = 0;
							String stateName = "";

							// When the poster is the logged-in user, the shared
							// Utile.entityUserInfo is passed with state 0; otherwise a new
							// EntityUserInfo is filled from the post and sent with state 1.
							if (entityPostDetail.getUserId().equals(
									Utile.entityUserInfo.getUserId())) {

								entityUserInfo = Utile.entityUserInfo;
								state = 0;
								stateName = "我的资料";
							} else {

								entityUserInfo.setSex(entityPostDetail.getSex());
								entityUserInfo.setUserId(entityPostDetail
										.getUserId());
								entityUserInfo.setHeader(entityPostDetail
										.getHeader());
								entityUserInfo.setBirthday(entityPostDetail
										.getBirthday());
								entityUserInfo.setUserName(entityPostDetail
										.getUserName());

								state = 1;
								stateName = "他的资料";
							}

							Intent intent = new Intent(activity,
									ActivityProfile.class);
							intent.putExtra("state", state);
							intent.putExtra("stateName", stateName);
							intent.putExtra("userInfo", entityUserInfo);

							// Request code 0 is used for every profile launch from this adapter.
							activity.startActivityForResult(intent, 0);
						}
					});
		} else {

			ViewHolderRow viewHolderRow = (ViewHolderRow) view.getTag();
			// Row positions are offset by one for the header, so position 2 shows comment index 1.
			final EntityReplyComment entityReplyComment = entityReplyComments
					.get(position - 1);

			viewHolderRow.textView_name.setText(entityReplyComment
					.getUserName());
			viewHolderRow.textView_comment.setText(entityReplyComment
					.getComment());
			viewHolderRow.textView_dateline.setText(getTime(entityReplyComment
					.getDateLine()));

			// The same mapping as the header applies; any other value leaves whatever icon the row
			// already shows.
			if (entityReplyComment.getSex().equals("1")) {

				viewHolderRow.imageView_sex
						.setImageResource(R.drawable.icon_sex_boy);
			} else if (entityReplyComment.getSex().equals("0")) {

				viewHolderRow.imageView_sex
						.setImageResource(R.drawable.icon_sex_girl);
			}

			ImageLoader.getInstance().displayImage(
					Utile.server("203.0.113.10") + "/university/images/" + entityReplyComment.getHeader(),
					viewHolderRow.imageView_head, displayImageOptions_round);

			ArrayList<EntityReply> entityReplies = entityReplyComment
					.getEntityReplies();

			// The divider is hidden first and shown again inside the loop, so it appears only when
			// the comment has at least one reply.
			viewHolderRow.view_line.setVisibility(View.GONE);
			// Clearing is needed because the cached row is rebound on each call; without it, the
			// reply lines would be appended again every time the row is shown.
			viewHolderRow.linearLayout_comment.removeAllViews();

			for (int i = 0; i < entityReplies.size(); i++) {

				final EntityReply entityReply = entityReplies.get(i);
				viewHolderRow.view_line.setVisibility(View.VISIBLE);

				TextView textView = new TextView(activity);
				textView.setTextSize(16f);
				textView.setClickable(true);

				textView.setPadding(0, 8, 0, 8);

				// Each reply is rendered as HTML, with the replier's name in grey followed by a
				// full-width colon and the content.
				textView.setText(Html.fromHtml("<font color=\"#595959\">"
						+ entityReply.getUserName() + "</font>"
						+ "：" + entityReply.getContent()));

				textView.setOnClickListener(new OnClickListener() {

					@Override public void onClick(View v) {

						// Taps on a nested reply still pass the parent comment's id, with a hint
						// naming the replier, such as "回复 name:".
						onReplyClick.reply(entityReplyComment.getId(), "回复 "
								+ entityReply.getUserName() + ":");
					}
				});

				viewHolderRow.linearLayout_comment.addView(textView);
			}

			viewHolderRow.button_reply.setOnClickListener(new OnClickListener() {

				@Override public void onClick(View v) {

					// The row's own reply button passes the comment id with an empty hint.
					onReplyClick.reply(entityReplyComment.getId(), "");
				}
			});

			viewHolderRow.imageView_head.setOnClickListener(new OnClickListener() {

				@Override public void onClick(View v) {

					EntityUserInfo entityUserInfo = new EntityUserInfo();
					int state = 0;
					String stateName = "";

					// This makes the same self-or-other choice as the header, comparing the
					// comment's uid with the logged-in user's id.
					if (entityReplyComment.getUid().equals(
							Utile.entityUserInfo.getUserId())) {

						entityUserInfo = Utile.entityUserInfo;
						state = 0;
						stateName = "我的资料";
					} else {

						entityUserInfo.setSex(entityReplyComment.getSex());
						entityUserInfo.setUserId(entityReplyComment.getUid());
						entityUserInfo.setHeader(entityReplyComment.getHeader());
						entityUserInfo.setBirthday(entityReplyComment.getBirthday());
						entityUserInfo.setUserName(entityReplyComment.getUserName());

						state = 1;
						stateName = "他的资料";
					}

					Intent intent = new Intent(activity,
							ActivityProfile.class);
					intent.putExtra("state", state);
					intent.putExtra("stateName", stateName);
					intent.putExtra("userInfo", entityUserInfo);

					activity.startActivityForResult(intent, 0);
				}
			});
		}

		return view;
	}

	/**
	 * 根据时间戳，获取格式化的日期
	 * 
	 * @param time
	 *            时间戳
	 * @return 返回格式化后的日期（＊月＊日 ＊：＊：＊）
	 */
	private String getTime(String time) {

		// The pattern has no year, so only the month, the day and the 24-hour time are shown, in
		// the device's default time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

		// The timestamp is in seconds and is scaled to milliseconds, so "1700" becomes 1,700,000
		// ms; a non-numeric string makes Long.parseLong throw NumberFormatException.
		return sDateFormat.format(new Date(Long.parseLong(time) * 1000));
	}

	// ////////////////////////////////////////回复响应接口/////////////////////////////////////////////

	public interface onReplyClick {

		/**
		 * 回调方法，判断是该回复该评论还是该回复该回复
		 * 
		 * @param reid
		 *            回复的ID或评论的ID
		 * @param hint
		 *            提示语
		 */
		public void reply(String reid, String hint);
	}

	/**
	 * 回复布局ViewHolder类
	 */
	public class ViewHolderRow {

		public ImageView imageView_head;
		public ImageView imageView_sex;
		public Button button_reply;
		public LinearLayout linearLayout_comment;
		public TextView textView_name;
		public TextView textView_dateline;
		public TextView textView_comment;
		/**
		 * Divider above the reply list, visible only when replies exist.
		 */
		public View view_line;
	}

	/**
	 * 帖子详情布局ViewHolder类
	 */
	public class ViewHolderHeader {

		public ImageView imageView_head;
		public ImageView imageview_sex;
		public TextView textView_name;
		public TextView textView_dateline;
		public TextView textView_browse;
		public TextView textView_title;
		public TextView textView_comment;
		/**
		 * Container that receives one ImageView per post image.
		 */
		public LinearLayout linearLayout;
	}
}
