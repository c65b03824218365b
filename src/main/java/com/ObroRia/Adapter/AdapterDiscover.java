/*
 * Base adapter for a feed of posts; a subclass supplies onPraiseClicked. Each row shows the post's
 * group, subject, message, praise and comment counts, author name, rounded avatar, date, an
 * optional comment_person name and up to three thumbnails. getView inflates a row once per
 * position and caches it in viewMap. On reuse it only re-reads the praise count, so a subclass can
 * change a post's praise number and redraw the list to show it. setEntityPosts and removeAllView
 * drop the cache so that rows are built again.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.HashMap;

@SuppressLint({"UseSparseArrays", "SimpleDateFormat"})
public abstract class AdapterDiscover extends BaseAdapter {

    // Built rows keyed by position. The map is replaced with a new one rather than cleared.
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
    private ArrayList<EntityPost> entityPosts = new ArrayList<EntityPost>();

    // Thumbnail options: the view is reset before loading, images are cached on disk, RGB_565 is
    // used, EXIF rotation is honoured, and images fade in over 300 ms.
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300)).build();
    // Avatar options: the default head drawable is shown while loading, for an empty URI and on
    // failure. RoundedBitmapDisplayer with radius 100 and margin 3 draws the picture with rounded
    // corners.
    private DisplayImageOptions displayImageOptions_round = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_default_head)
            .showImageOnFail(R.drawable.icon_default_head)
            .showImageOnLoading(R.drawable.icon_default_head)
            .resetViewBeforeLoading(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(100, 3)).build();
    private Activity activity;

    public AdapterDiscover(Activity context) {
        super();
        activity = context;
    }

    // Makes every row build again on the next getView without changing the list.
    public void removeAllView() {
        viewMap = new HashMap<Integer, View>();
    }

    // A fresh map is needed because a cached row keeps the text of the post it was built from.
    public void setEntityPosts(ArrayList<EntityPost> entityPosts) {
        viewMap = new HashMap<Integer, View>();
        this.entityPosts = entityPosts;
    }

    @Override
    public int getCount() {
        return entityPosts.size();
    }

    @Override
    public Object getItem(int id) {
        return entityPosts.get(id);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    // Called with the tapped praise container and the position that the row was built for.
    public abstract void onPraiseClicked(View view, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout;
        // Assigns and tests the cached row in one step. Null means this position has not been
        // built since the last reset.
        if ((layout = viewMap.get(position)) == null) {
            final ViewHolder holder = new ViewHolder();
            // The position is stored in the holder so that the click handler and the reuse path
            // read the post this row was built for.
            holder.position = position;

            layout = LinearLayout.inflate(activity, R.layout.view_common_row, null);
            holder.textView_flag = (TextView) layout.findViewById(R.id.textview_common_row_flag);
            holder.textView_from = (TextView) layout.findViewById(R.id.textview_common_row_from);
            holder.textView_title = (TextView) layout.findViewById(R.id.textview_common_row_title);
            holder.textView_message = (TextView) layout.findViewById(R.id.textview_common_row_message);
            holder.textView_zan = (TextView) layout.findViewById(R.id.textview_common_row_zan);
            holder.textView_replay = (TextView) layout.findViewById(R.id.textview_common_row_replay);
            holder.imageView1 = (ImageView) layout.findViewById(R.id.imageview_common_row_image);
            holder.imageView2 = (ImageView) layout.findViewById(R.id.imageview_common_row_image_2);
            holder.imageView3 = (ImageView) layout.findViewById(R.id.imageview_common_row_image_3);
            holder.author = (TextView) layout.findViewById(R.id.textview_common_row_name);
            holder.date = (TextView) layout.findViewById(R.id.textview_common_row_dateline);
            holder.sex = (ImageView) layout.findViewById(R.id.imageview_common_row_sex);
            holder.head = (ImageView) layout.findViewById(R.id.imageview_common_row_head);
            holder.comment_person = (TextView) layout.findViewById(R.id.textview_common_row_comment_person);

            EntityPost entityPost = entityPosts.get(position);

            holder.textView_flag.setText(getTimeMMdd(entityPost.getDateLine()));
            holder.textView_from.setText(entityPost.getGroupTitle());
            holder.textView_title.setText(entityPost.getSubject());
            holder.textView_message.setText(entityPost.getMessage());
            holder.textView_zan.setText(entityPost.getPraiseNum());
            holder.textView_replay.setText(entityPost.getCommentNum());

            holder.author.setText(entityPost.getAuthorName());
            holder.date.setText(getTime(entityPost.getDateLine()));

            // The name is set only when it is not empty, and its companion "_p" view is then made
            // visible.
            String comment_person = entityPost.getHtuName();
            if (!"".equals(comment_person)) {
                holder.comment_person.setText(comment_person);
                layout.findViewById(R.id.textview_common_row_comment_person_p).setVisibility(View.VISIBLE);
            }


            // The avatar URL is the Utile.server(...) result plus "/university/images/" and the
            // author header name.
            ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images/" + entityPost.getAuthorHeader(), holder.head, displayImageOptions_round);

            ArrayList<String> imageUrls = entityPost.getPostImage();
            // Slots are filled by list size: 0 fills none, 1 the first, 2 the first two, and 3 or
            // more the first three. Any further URLs are ignored, so a list of four loads indexes
            // 0 to 2. An empty string leaves its slot untouched.
            switch (imageUrls.size()) {
                case 1:
                    String url_1 = imageUrls.get(0);
                    if (!url_1.equals("")) {
                        loadImg(url_1, holder.imageView1);
                    }

                    break;
                case 2:
                    String url_11 = imageUrls.get(0);
                    if (!url_11.equals("")) {
                        loadImg(url_11, holder.imageView1);
                    }

                    String url_12 = imageUrls.get(1);
                    if (!url_12.equals("")) {
                        loadImg(url_12, holder.imageView2);
                    }

                    break;
                case 0:
                    break;
                default:
                    String url_21 = imageUrls.get(0);
                    if (!url_21.equals("")) {
                        loadImg(url_21, holder.imageView1);
                    }

                    String url_22 = imageUrls.get(1);
                    if (!url_22.equals("")) {
                        loadImg(url_22, holder.imageView2);
                    }


                    String url_23 = imageUrls.get(2);
                    if (!url_23.equals("")) {
                        loadImg(url_23, holder.imageView3);
                    }

                    break;
            }

            // The listener is set once per built row. It reads holder.position rather than the
            // position argument, so the reported position stays tied to this row.
            layout.findViewById(R.id.textview_common_row_zan_container).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onPraiseClicked(v, holder.position);
                        }
                    }
            );

            layout.setTag(holder);
            viewMap.put(position, layout);
        } else {
            layout = viewMap.get(position);
            final ViewHolder holder = (ViewHolder) layout.getTag();
            // On reuse only the praise count is refreshed, read from the post at the row's stored
            // position. All other fields keep the values from the first build.
            holder.textView_zan.setText(entityPosts.get(holder.position).getPraiseNum());
        }

        return layout;
    }


    // Takes a seconds-since-epoch string, multiplies it by 1000 and formats it as month-day
    // hour:minute in the device time zone. For example, "3600" gives "01-01 01:00" in UTC.
    // Non-numeric input throws NumberFormatException.
    private String getTime(String dataline) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return simpleDateFormat.format(new Date(Long.parseLong(dataline) * 1000));
    }

    // Same conversion as getTime, but only the month and day are shown.
    private String getTimeMMdd(String dataline) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        return simpleDateFormat.format(new Date(Long.parseLong(dataline) * 1000));
    }


    // Thumbnails are loaded from "/university/images_c/" on the Utile.server(...) result. Each
    // slot used is set to 100 dp square, converted to pixels for this activity, and made visible
    // before loading starts.
    private void loadImg(String url, ImageView imageView) {
        String url_ = Utile.server("203.0.113.10") + "/university/images_c/" + url;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2px(activity, 100f);
        layoutParams.height = DisplayUtil.dip2px(activity, 100f);
        imageView.setVisibility(View.VISIBLE);
        imageView.setLayoutParams(layoutParams);
        ImageLoader.getInstance().displayImage(url_, imageView,
                displayImageOptions);
    }

    // The views of one post row plus the position it was built for, stored as the row's tag.
    public class ViewHolder {
        public TextView textView_flag;
        public TextView textView_from;
        public TextView textView_title;
        public TextView textView_message;
        public TextView textView_zan;
        public TextView textView_replay;
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public TextView author;
        public TextView date;
        public ImageView sex;
        public ImageView head;
        public TextView comment_person;
        public int position;
    }
}
