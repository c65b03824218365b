/*
 * Supplies a list with one row per college, showing its name, alumni count, an icon loaded through
 * the universal image loader, and a follow toggle. getView builds a row the first time a college's
 * fid is seen and stores it in map; on later calls it only redraws the follow area. The follow
 * state shown comes from each entity's isAttention flag, gated by the global Utile.entityUserInfo
 * and isOther. Taps are passed to the onAttentionListener set by the caller, and that listener is
 * what changes the follow state.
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

/**
 * Rows are not recycled. Each fid gets its own row, inflated once and kept in map until a new
 * list is set, so the number of live rows grows with the number of distinct ids shown.
 */
@SuppressLint("UseSparseArrays")
public class AdapterCollege extends BaseAdapter {



	/**
	 * When true, the follow area is hidden in every row whatever the login state. It is read on
	 * each getView, so a change shows after the list redraws.
	 */
	private boolean isOther = false;// 不是本人看学院，显示隐藏关注按钮
	/**
	 * Built rows keyed by college fid. Entries that share a fid also share one View.
	 */
	private HashMap<String, View> map = new HashMap<String, View>();

	private onAttentionListener onAttentionListener;

	private ArrayList<EntityCollege> entityColleges = new ArrayList<EntityCollege>();
	/**
	 * Icon options: the view is reset before loading, images are cached on disk, RGB_565 uses two
	 * bytes per pixel, EXIF rotation is honoured, and images fade in over 300 ms.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();
	private Context context;

	public AdapterCollege(Context context) {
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
	 * Clearing map makes every row inflate again from the new list. Without it, a college found
	 * again by fid would keep its old name and count.
	 */
	public void setEntityColleges(ArrayList<EntityCollege> entityColleges) {
		this.entityColleges = entityColleges;
		map.clear();
	}

	@Override
	public int getCount() {
		return entityColleges.size();
	}

	@Override
	public Object getItem(int id) {
		return entityColleges.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, not anything derived from fid.
		return arg0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		final ViewHolder holder;
		final EntityCollege entityCollege = entityColleges.get(position);
		// A cached row is returned as it was built. Name, alumni count and icon are set only on
		// first build after setEntityColleges.
		if (map.get(entityCollege.getFid()) == null) {
			holder = new ViewHolder();
			converView = LinearLayout.inflate(context,
					R.layout.view_university_row, null);
			holder.imageView_add = (ImageView) converView
					.findViewById(R.id.imageview_university_row_add);
			holder.imageView_unicon = (ImageView) converView
					.findViewById(R.id.imageview_university_row_unicon);
			holder.textView_add = (TextView) converView
					.findViewById(R.id.textview_university_row_add);
			holder.textView_count = (TextView) converView
					.findViewById(R.id.textview_university_row_count);
			holder.textView_name = (TextView) converView
					.findViewById(R.id.textview_university_row_name);
			holder.linearLayout_add = (LinearLayout) converView
					.findViewById(R.id.linearlayout_university_row_add);
			holder.textView_name.setText(entityCollege.getName());
			holder.textView_count.setText("校友："
					+ entityCollege.getAttentionNum());
			// The icon URL is the Utile.server(...) result plus "/university/images/" and the
			// entity's icon name.
			ImageLoader.getInstance().displayImage(
					Utile.server("203.0.113.10") + "/university/images/" + entityCollege.getIcon(),
					holder.imageView_unicon, displayImageOptions);
			converView.setTag(holder);
			map.put(entityCollege.getFid(), converView);
		} else {
			converView = map.get(entityCollege.getFid());
			holder = (ViewHolder) converView.getTag();
		}

		// The follow area shows only when Utile.entityUserInfo is set and isOther is false. This
		// runs for cached rows too, so the area keeps up with changes to isAttention and isOther.
		if (Utile.entityUserInfo != null && !isOther) {
			holder.linearLayout_add.setVisibility(View.VISIBLE);
			if (entityCollege.getIsAttention() == 1) {
				// 已添加
				holder.imageView_add.setImageResource(R.drawable.icon_right);
				holder.textView_add.setText("已关注");
			} else {
				// 未添加
				holder.imageView_add.setImageResource(R.drawable.icon_add);
				holder.textView_add.setText("未关注");
			}
		} else {
			// The whole follow area is hidden, so it takes no taps.
			holder.linearLayout_add.setVisibility(View.INVISIBLE);
		}

		final ImageView imageView_add = holder.imageView_add;
		final TextView textView_add = holder.textView_add;
		// The listener is replaced on every getView, so it always holds the entity now at this
		// position. A tap only flips the shown icon and text and leaves the entity as it was. The
		// listener therefore gets the state from before the tap; for example, 0 means the user
		// asked to follow. The next getView redraws from the entity, so the shown state goes back
		// unless the handler updates it.
		holder.linearLayout_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entityCollege.getIsAttention() == 0) {
					// 添加
					imageView_add.setImageResource(R.drawable.icon_right);
					textView_add.setText("已关注");
				} else {
					// 移除
					imageView_add.setImageResource(R.drawable.icon_add);
					textView_add.setText("未关注");
				}
				onAttentionListener.isAttention(entityCollege.getFid(),
						entityCollege.getIsAttention());
			}
		});
		return converView;
	}

	/**
	 * Follow-tap callback. id is the college fid and isAttention is the flag value from before the
	 * tap.
	 */
	public interface onAttentionListener {
		public void isAttention(String id, int isAttention);
	}

	/**
	 * Row views, looked up once at build time and stored as the row's tag.
	 */
	public class ViewHolder {
		public TextView textView_name;
		public TextView textView_count;
		public TextView textView_add;
		public ImageView imageView_unicon;
		public ImageView imageView_add;
		public LinearLayout linearLayout_add;
	}
}
