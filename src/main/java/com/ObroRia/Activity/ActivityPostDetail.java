/*
 * Shows one post with its comments and replies, fetched through BBSServer, and lets the user
 * praise the post, comment on it or reply to a comment. initView fires the post, comment-list and
 * count requests, and each answer comes back through the handler, which fills the adapter and
 * hides the loading frame once both post and comments are in. One bottom input panel serves
 * comments and replies: the submit button's tag picks which is sent, and the edit field's tag
 * holds the comment id a reply targets. Back closes an open panel before leaving the screen.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterPostInfo;
import com.ObroRia.Entity.EntityPostDetail;
import com.ObroRia.Entity.EntityReply;
import com.ObroRia.Entity.EntityReplyComment;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class ActivityPostDetail extends ActivityBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterPostInfo.onReplyClick {
	private FrameLayout frameLayout_input;
	private LinearLayout linearLayout_zan, linearLayout_comment;
	private Button button_submit;
	/**
	 * textView_zan's tag stays null until a praise succeeds, and onClick uses it to allow only one
	 * praise per screen.
	 */
	private TextView textView_zan, textView_reply, textview_input;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private AdapterPostInfo adapterPostInfo;
	private String pid = "", title = "";
	private FrameLoading frameLoading;
	private TitleView titleView;
	/**
	 * Both entities stay null until their first answer arrives, and the praise and comment buttons
	 * and the hiding of the loading frame all wait on them.
	 */
	private EntityPostDetail entityPostDetails;
	private ArrayList<EntityReplyComment> entityReplyComments;
	private EditText editText_input;
	private InputMethodManager inputMethodManager;

	@Override
	public int setContent() {
		return R.layout.activity_post_info;
	}

	@Override
	public void initView() {
		pid = getIntent().getStringExtra("pid");
		title = getIntent().getStringExtra("title");
		titleView = new TitleView(this);
		titleView.setTextMid(title);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.bg_main);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(
				this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_post_info);
		textView_zan = (TextView) findViewById(R.id.textview_post_info_zan);
		textView_reply = (TextView) findViewById(R.id.textview_post_info_reply);
		textview_input = (TextView) findViewById(R.id.textview_post_info_input);
		linearLayout_zan = (LinearLayout) findViewById(R.id.linearlayout_post_info_zan);
		linearLayout_comment = (LinearLayout) findViewById(R.id.linearlayout_post_info_comment);
		button_submit = (Button) findViewById(R.id.button_post_info_submit);
		editText_input = (EditText) findViewById(R.id.edittext_post_info_input);
		frameLayout_input = (FrameLayout) findViewById(R.id.framelayout_post_info_input);
		// Pulling to refresh or load more is switched off, so the list is filled only by the
		// server answers.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setScrollLoadEnabled(false);
		pullToRefreshListView.setPullRefreshEnabled(false);
		linearLayout_zan.setOnClickListener(this);
		linearLayout_comment.setOnClickListener(this);
		button_submit.setOnClickListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		// The adapter is given the display width in pixels.
		adapterPostInfo = new AdapterPostInfo(this, getWindowManager()
				.getDefaultDisplay().getWidth());
		adapterPostInfo.setOnReplyClick(this);
		listView.setSelector(R.color.transparent);
		listView.addFooterView(footerView());
		listView.setAdapter(adapterPostInfo);
		listView.setDividerHeight(0);
		frameLoading.showFrame();
		bbsServer.PostDetails(handler, pid);
		bbsServer.CommentReply(handler, pid);
		// Mode 1 is sent when the screen opens and the handler ignores its success answer; mode 2
		// is the praise sent from onClick.
		bbsServer.PostNum(handler, pid, Utile.entityUserInfo.getUserId(), 1);
	}

	@Override
	public void KeyBack() {
		// Only VISIBLE counts as open; a submit leaves the panel INVISIBLE, so back after a submit
		// leaves the screen.
		if (frameLayout_input.getVisibility() == View.VISIBLE) {
			frameLayout_input.setVisibility(View.GONE);
			textview_input.setVisibility(View.GONE);
			editText_input.setText("");
			textview_input.setText("");
			return;
		}
		super.KeyBack();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// what 1 marks a failure and 0 a success, while arg1 names the API the answer belongs
			// to.
			switch (msg.what) {
			case 1:
				// request failed
				switch (msg.arg1) {
				// A loading request that failed hides the loading frame and says why. A comment or
				// reply the server didn't take (PostNum failures carry arg2) is told, and the
				// comments are loaded again, so a reply shown before the answer goes.
				case BBSServer.SERVER_API_POST_DETAILS:
				case BBSServer.SERVER_API_COMMENT_REPLY:
					frameLoading.hideFrame();
					Toast.makeText(ActivityPostDetail.this, "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					if (msg.arg2 == 0) {
						Toast.makeText(ActivityPostDetail.this, "发送失败：" + msg.obj, Toast.LENGTH_SHORT).show();
						bbsServer.CommentReply(handler, pid);
					}
					break;
				}
				break;
			case 0:
				switch (msg.arg1) {
				case BBSServer.SERVER_API_POST_NUM:
					switch (msg.arg2) {
					case 1:
						break;
					case 2:
						// Adds one to the shown count, e.g. "12" becomes "13"; the text must be a
						// plain integer or parseInt throws.
						textView_zan.setText(Integer.parseInt(textView_zan
								.getText().toString())
								+ 1 + "");
						// Setting the tag blocks further praise clicks on this screen.
						textView_zan.setTag(1);
						break;
					default:
						break;
					}
					break;
				case BBSServer.SERVER_API_INSERT_COMMENT:
					// The count text gets one more and the comment list is fetched again; since
					// both entities are already set, the check after the switch hides the frame
					// again while this same message is handled.
					frameLoading.showFrame();
					textView_reply.setText(Integer.parseInt(textView_reply
							.getText().toString()) + 1 + "");
					bbsServer.CommentReply(handler, pid);
					break;
				case BBSServer.SERVER_API_POST_DETAILS:
					entityPostDetails = (EntityPostDetail) msg.obj;
					adapterPostInfo.setEntityPostDetails(entityPostDetails);
					textView_zan.setText(entityPostDetails.getPraiseNum());
					textView_reply.setText(entityPostDetails.getCommentNum());
					adapterPostInfo.notifyDataSetChanged();
					break;
				case BBSServer.SERVER_API_COMMENT_REPLY:
					entityReplyComments = (ArrayList<EntityReplyComment>) msg.obj;
					adapterPostInfo.setEntityReplyComments(entityReplyComments);
					adapterPostInfo.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// Runs after every success, so the frame stays until both first loads have
				// arrived, whichever comes last.
				if (entityPostDetails != null && entityReplyComments != null) {
					frameLoading.hideFrame();
				}
				break;
			default:
				break;
			}
		};
	};

	private View footerView() {
		// The footer is inflated without a parent and added under all rows.
		return LinearLayout.inflate(this, R.layout.view_row_footer, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_post_info_zan:
			// Praise is sent only before a successful praise and only once post and comments are
			// loaded.
			if (textView_zan.getTag() == null && entityPostDetails != null
					&& entityReplyComments != null) {
				bbsServer.PostNum(handler, pid,
						Utile.entityUserInfo.getUserId(), 2);
			}
			break;
		case R.id.linearlayout_post_info_comment:
			if (entityPostDetails != null && entityReplyComments != null) {
				frameLayout_input.setVisibility(View.VISIBLE);
				textview_input.setVisibility(View.GONE);
				textview_input.setText("");
				editText_input.requestFocus();
				editText_input.setFocusable(true);
				editText_input.setFocusableInTouchMode(true);
				// 打开软键盘
				inputMethodManager.showSoftInput(editText_input, 0);
				// Tag "0" makes the submit button send a new comment on the post.
				button_submit.setTag("0");
			}
			break;
		case R.id.button_post_info_submit:
			String content = editText_input.getText().toString();
			if (!content.equals("")) {
				// The label text set by reply() is put in front, e.g. label "A" and typed "B" send
				// "AB"; both fields are then cleared before sending.
				content = textview_input.getText().toString() + content;
				textview_input.setVisibility(View.GONE);
				editText_input.setText("");
				textview_input.setText("");
				if (button_submit.getTag().equals("0")) {
					bbsServer.InsertComment(handler,
							Utile.entityUserInfo.getUserId(), pid, content);
				} else if (button_submit.getTag().equals("1")) {
					int i = 0;
					// The comment id was stored on the edit field by reply().
					String id = editText_input.getTag().toString();
					bbsServer.InsertReply(handler,
							Utile.entityUserInfo.getUserId(), id, content);
					// The reply is added to its comment at once, with only content and user name,
					// so it shows without a reload; if no comment has this id nothing is added
					// locally.
					for (i = 0; i < entityReplyComments.size(); i++) {
						if (entityReplyComments.get(i).getId().equals(id)) {
							EntityReply entityReply = new EntityReply();
							entityReply.setContent(content);
							entityReply.setUserName(Utile.entityUserInfo
									.getUserName());
							entityReplyComments.get(i).getEntityReplies()
									.add(entityReply);
							adapterPostInfo.notifyDataSetChanged();
							break;
						}
					}
				}
				// 隐藏软键盘
				inputMethodManager.hideSoftInputFromWindow(
						editText_input.getWindowToken(), 0);
				// INVISIBLE rather than GONE keeps the panel's space, and KeyBack then treats it
				// as closed.
				frameLayout_input.setVisibility(View.INVISIBLE);
			} else {
				Toast.makeText(this, "请勿提交空内容", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 2 and 3 are passed back unchanged with their data to this screen's caller,
		// and the screen closes; any other code is ignored.
		if (resultCode == 2) {
			this.setResult(2, data);
			ActivityPostDetail.this.finish();
		} else if (resultCode == 3) {
			this.setResult(3, data);
			ActivityPostDetail.this.finish();
		}
	}

	/**
	 * Left empty because pulling is switched off in initView; the listener interface still
	 * requires both methods.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void reply(String id, String name) {
		frameLayout_input.setVisibility(View.VISIBLE);
		if (!(name.equals(""))) {
			textview_input.setVisibility(View.VISIBLE);
			textview_input.setText(name);
		}
		editText_input.requestFocus();
		editText_input.setFocusable(true);
		editText_input.setFocusableInTouchMode(true);
		// 打开软键盘
		inputMethodManager.showSoftInput(editText_input, 0);
		editText_input.setTag(id);
		// Tag "1" makes the next submit send a reply to the comment with this id.
		button_submit.setTag("1");
	}
}
