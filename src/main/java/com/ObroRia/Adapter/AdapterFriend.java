/*
 * Shows a list of users as rows with a round avatar, name, sex icon, a secondary line and an
 * add-friend area, in one of three modes fixed at construction. Rows are built once per user id
 * and kept in viewMap, so the mode-dependent text and friend status are bound only on first build;
 * setEntityFriends empties that cache so a new list is rebuilt. Click listeners are attached again
 * on every getView call and close over the current EntityFriend and holder. Tapping the add area
 * for a non-friend sends a request through JApi and updates the row in place on success. Tapping
 * the avatar opens ActivityProfile with a copied EntityUserInfo.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Activity.ActivityProfile;
import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: AdapterFriend
 * @Description:适配器，用于填充 联系人资料和好友资料 的ListView
 */
@SuppressLint("UseSparseArrays")
public class AdapterFriend extends BaseAdapter {

	/**
	 * STATE_SEARCH and STATE_LOCAL rows are filled the same way; only STATE_MY hides the add area
	 * and shows the birthday instead of a distance.
	 */
	public static final int STATE_MY = 0;// 联系人
	public static final int STATE_SEARCH = 1;// 在线搜索
	public static final int STATE_LOCAL = 2;
	/**
	 * Set once by the constructor; rows already in viewMap keep whatever this mode produced when
	 * they were built.
	 */
	private int state = 0;// 当前显示模式
	private Activity activity;

	/**
	 * Cached row views keyed by user id rather than position, so a user keeps the same row view
	 * when the list order changes; it holds one view per distinct user shown until
	 * setEntityFriends clears it.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<String, View> viewMap = new HashMap<String, View>();

	/**
	 * Held by reference, so changes made to the list returned by getEntityFriends are seen by
	 * getCount and getView.
	 */
	private ArrayList<EntityFriend> entityFriends = new ArrayList<EntityFriend>();

	// 头像加载选项，圆角显示
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head)
			.showImageOnLoading(R.drawable.icon_default_head).resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new RoundedBitmapDisplayer(100, 3))
			.build();

	/**
	 * @Description: 构造
	 */
	public AdapterFriend(int state, Activity activity) {
		this.state = state;
		this.activity = activity;
	}

	/**
	 * @Description: 设置 初始化好友信息
	 */
	public void setEntityFriends(ArrayList<EntityFriend> entityFriends) {
		this.entityFriends = entityFriends;
		// 新数据的行重新生成，不沿用旧数据缓存的行（好友状态可能已变）
		viewMap.clear();
	}

	/**
	 * @Description 获取 好友信息
	 */
	public ArrayList<EntityFriend> getEntityFriends() {
		return entityFriends;
	}

	@Override
	public int getCount() {
		return entityFriends.size();
	}

	@Override
	public Object getItem(int id) {
		return entityFriends.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * @Description 统一处理距离表示方法
	 */
	private String getMeter(double meter) {
		// Distances below 100 never round up, so 40 m also reads "100米以内".
		String distance = "";
		if (meter < 100) {
			distance = "100米以内";
		} else if (meter >= 100 && meter < 1000) {
			// Rounded up to the next hundred: 350 m gives temp 4 and "400米以内"; 300 m gives
			// "300米以内".
			int temp = (int) Math.ceil(meter / 100);
			distance = String.valueOf(temp) + "00米以内";
		} else if (meter >= 1000) {
			// "#.#" keeps at most one decimal and drops a trailing zero: 1530 m gives "1.5公里",
			// 2000 m gives "2公里".
			DecimalFormat df = new DecimalFormat("#.#");
			distance = df.format(meter / 1000) + "公里";
		}
		// NaN fails every comparison above and returns the empty string.
		return distance;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		/**
		 * 按用户ID缓存每一行的视图,与getItemId无关。
		 */
		final EntityFriend entityFriend = entityFriends.get(position);
		final ViewHolder holder;

		// The recycled view passed in is discarded; only the cache lookup by user id decides
		// whether the row must be built.
		convertView = viewMap.get(entityFriend.getUserId());
		if (convertView == null) {// 没有缓存
			holder = new ViewHolder();

			convertView = LinearLayout.inflate(activity,
					R.layout.view_friend_row, null);
			holder.imageButton_head = (ImageButton) convertView
					.findViewById(R.id.imagebutton_friend_row_head);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textview_friend_row_name);
			holder.textView_from = (TextView) convertView
					.findViewById(R.id.textview_friend_row_from);
			holder.textView_add = (TextView) convertView
					.findViewById(R.id.textview_friend_row_add);
			holder.imageView_sex = (ImageView) convertView
					.findViewById(R.id.imageview_friend_row_sex);
			holder.imageView_add = (ImageView) convertView
					.findViewById(R.id.imageview_friend_row_add);
			holder.linearLayout_add = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_friend_row_add);

			// Any other state leaves the add area and the from text as inflated.
			switch (state) {
			case STATE_MY:// 我的好友
				holder.linearLayout_add.setVisibility(View.GONE);
				// 显示好友生日信息
				holder.textView_from.setText(entityFriend.getBirthday());
				break;
			case STATE_SEARCH:// 在线搜索

				// Going by the labels, 0 is not yet a friend, 1 a sent request and 2 a received
				// request; any other value keeps the inflated add text.
				if (entityFriend.getIsFriend() == 0) {
					// 如果不是好友 允许添加好友
					holder.imageView_add.setImageResource(R.drawable.icon_add);
					holder.textView_add.setText("加好友");
				} else if (entityFriend.getIsFriend() == 1) {
					holder.textView_add.setText("已发送请求");
				} else if (entityFriend.getIsFriend() == 2) {
					holder.textView_add.setText("已接收请求");
				}
				holder.textView_from.setText(getMeter(entityFriend.getMeter()));
				break;
			case STATE_LOCAL:// 本地搜索

				if (entityFriend.getIsFriend() == 0) {
					// 如果不是好友 允许添加好友
					holder.imageView_add.setImageResource(R.drawable.icon_add);
					holder.textView_add.setText("加好友");
				} else if (entityFriend.getIsFriend() == 1) {
					holder.textView_add.setText("已发送请求");
				} else if (entityFriend.getIsFriend() == 2) {
					holder.textView_add.setText("已接收请求");
				}
				holder.textView_from.setText(getMeter(entityFriend.getMeter()));
				break;
			}

			holder.textView_name.setText(entityFriend.getUserName());
			// Only the string "1" selects the boy icon; every other value, including an empty
			// string, shows the girl icon, and a null sex throws here.
			if (entityFriend.getSex().equals("1")) {
				holder.imageView_sex.setImageResource(R.drawable.icon_sex_boy);
			} else {
				holder.imageView_sex.setImageResource(R.drawable.icon_sex_girl);
			}

			// 显示大头像
			ImageLoader.getInstance().displayImage(Utile.server("203.0.113.1") + "/university/images/"
					+ entityFriend.getHeader(), holder.imageButton_head,
					displayImageOptions);

			// The holder is kept as the tag so the cached branch can recover the child views
			// without findViewById.
			convertView.setTag(holder);
			viewMap.put(entityFriend.getUserId(), convertView);

		} else {// 有缓存
			holder = (ViewHolder) convertView.getTag();
		}
		// 点击监听
		holder.linearLayout_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断 如果不是好友 就添加
				if (entityFriend.getIsFriend() == 0) {

					// 当前相当于发好友
					new JApi().FriendAdd(Utile.entityUserInfo.getUserId(),
							entityFriend.getUserId(), "1",
							new JApi.OnPostRequest<EntityBase>() {

								@Override
								public void onOk(EntityBase entityBase) {
									// Updates both the entity and the cached row directly, because
									// a row that stays in viewMap is never rebound from data.
									entityFriend.setIsFriend(1);
									holder.textView_add.setText("已发送请求");
									// Resource id 0 clears the add icon.
									holder.imageView_add.setImageResource(0);
								}

								@Override
								public void onFail(String error) {
									// The status stays 0 on failure, so the user can tap again.
									Toast.makeText(activity, "请求发送失败",
											Toast.LENGTH_SHORT).show();
								}
							});

				}
			}
		});

		holder.imageButton_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only sex, id, header, birthday and name are copied for the profile screen.
				EntityUserInfo entityUserInfo = new EntityUserInfo();
				entityUserInfo.setSex(entityFriend.getSex());
				entityUserInfo.setUserId(entityFriend.getUserId());
				entityUserInfo.setHeader(entityFriend.getHeader());
				entityUserInfo.setBirthday(entityFriend.getBirthday());
				entityUserInfo.setUserName(entityFriend.getUserName());

				Intent intent = new Intent(activity, ActivityProfile.class);
				// ActivityProfile reads these extras under the keys stateName, userInfo and state.
				intent.putExtra("stateName", "他的资料");
				intent.putExtra("userInfo", entityUserInfo);
				intent.putExtra("state", 1);
				activity.startActivity(intent);

			}

		});

		return convertView;

	}

	/**
	 * Holds a row's child views, found once at inflation and reused from the cache.
	 */
	public class ViewHolder {
		public ImageButton imageButton_head;
		public TextView textView_name;
		public TextView textView_from;
		public TextView textView_add;
		public ImageView imageView_sex;
		public ImageView imageView_add;
		public LinearLayout linearLayout_add;
	}

}
