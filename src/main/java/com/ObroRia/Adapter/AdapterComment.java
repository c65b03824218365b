/*
 * Shows comments as list rows. Each row has a date, a group name, the original post's subject,
 * browse, praise and comment counts, and the reply texts stacked beneath with thin separators.
 * getView fills a row from the EntityComment at its position. It uses getTime for the date and
 * addContent and addLine to build the reply block.
 */
package com.ObroRia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Rows are cached by list position and all fields are filled only on first build. setEntityComments
 * drops the cached rows, so new comments are built again.
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class AdapterComment extends BaseAdapter {

	private HashMap<Integer, View> map = new HashMap<Integer, View>();
	private ArrayList<EntityComment> entityComments = new ArrayList<EntityComment>();
	private Context context;

	public AdapterComment(Context context) {
		super();
		this.context = context;
	}

	public void setEntityComments(ArrayList<EntityComment> entityComments) {
		this.entityComments = entityComments;
		map.clear();
	}

	@Override
	public int getCount() {
		return entityComments.size();
	}

	@Override
	public Object getItem(int id) {
		return entityComments.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		ViewHolder holder;
		// Replies are added to linearLayout_content only when the row is first built. A cached row
		// is returned as it is, so its reply block is never added twice.
		if (map.get(position) == null) {
			holder = new ViewHolder();
			converView = LinearLayout.inflate(context,
					R.layout.view_comment_list_row, null);
			holder.textView_flag = (TextView) converView
					.findViewById(R.id.textview_reply_row_flag);
			holder.textView_from = (TextView) converView
					.findViewById(R.id.textview_reply_row_from);
			holder.textView_title = (TextView) converView
					.findViewById(R.id.textview_reply_row_title);
			holder.textView_browse = (TextView) converView
					.findViewById(R.id.textview_reply_row_browse);
			holder.textView_zan = (TextView) converView
					.findViewById(R.id.textview_reply_row_zan);
			holder.textView_replay = (TextView) converView
					.findViewById(R.id.textview_reply_row_replay);
			holder.linearLayout_content = (LinearLayout) converView
					.findViewById(R.id.linearlayout_reply_row_content);

			EntityComment entityComment = entityComments.get(position);
			holder.textView_flag.setText(getTime(entityComment.getDateLine()));
			holder.textView_from.setText(entityComment.getGroupNmae());
			holder.textView_title.setText("原帖：" + entityComment.getSubject());
			holder.textView_browse.setText(entityComment.getBrowseNum());
			holder.textView_zan.setText(entityComment.getPraiseNum());
			holder.textView_replay.setText(entityComment.getCommentNum());

			ArrayList<String> contents = entityComments.get(position)
					.getComments();
			// A separator follows each reply except the last. Three replies give reply, line,
			// reply, line, reply: five children. An empty list adds nothing.
			for (int i = 0; i < contents.size(); i++) {
				holder.linearLayout_content.addView(addContent(contents.get(i)));
				if (i != contents.size() - 1) {
					holder.linearLayout_content.addView(addLine());
				}
			}

			converView.setTag(holder);
			map.put(position, converView);
		} else {
			converView = map.get(position);
			holder = (ViewHolder) converView.getTag();

		}

		return converView;
	}

	// dataline is a Unix time in seconds, held as a string. It is multiplied by 1000 to get the
	// milliseconds Date expects, then formatted in the device time zone. For example, "86400"
	// becomes 86400000 ms, shown as "01-02" in UTC. A non-numeric string makes Long.parseLong
	// throw NumberFormatException.
	private String getTime(String dataline) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		return simpleDateFormat.format(new Date(Long.parseLong(dataline) * 1000));
	}

	// Builds one reply line: gray text with the reply prefix and 10 px of padding above and below.
	// The padding is in raw pixels, not dp.
	private TextView addContent(String content) {
		TextView textView_content = new TextView(context);
		textView_content.setTextColor(context.getResources().getColor(
				R.color.gray_text));
		textView_content.setText("回复：" + content);
		textView_content.setPadding(0, 10, 0, 10);
		return textView_content;
	}

	private View addLine() {
		View view = new View(context);
		// A full-width, 1 px tall gray rule placed between replies.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(context.getResources().getColor(
				R.color.gray_text));
		return view;
	}

	// Row views, looked up once and kept as the row's tag.
	public class ViewHolder {
		public TextView textView_zan;
		public TextView textView_flag;
		public TextView textView_from;
		public TextView textView_title;
		public TextView textView_browse;
		public TextView textView_replay;
		public LinearLayout linearLayout_content;
	}
}
