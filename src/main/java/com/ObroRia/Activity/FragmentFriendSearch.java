/*
 * Lets the signed-in user search for a friend by user name and lists the matches. A tap on the
 * search button sends the trimmed input, with the current user's id, to AttentionPerson and shows
 * the loading frame. The reply comes back through the Handler, which switches on msg.what (0
 * success, 1 failure) and then on msg.arg1 to tell the API calls apart. It then either fills the
 * adapter or shows a toast. onRefresh empties both the input and the list, and touching the list
 * hides the keyboard.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterFriend;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class FragmentFriendSearch extends FragmentBase implements
		View.OnTouchListener {
	private FrameLoading frameLoading;

	private PullToRefreshListView PullToRefreshListView;
	private InputMethodManager inputMethodManager;
	private AdapterFriend adapterFriend;

	private ListView listView;
	private LinearLayout viewSearch;
	private EditText editText_input;
	private ImageButton imageButton_search;

	@Override
	public int setContent() {
		return R.layout.fragment_friend_page;
	}

	@Override
	public void initView() {
		frameLoading = new FrameLoading(getActivity(), contentView);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		adapterFriend = new AdapterFriend(1, getActivity());

		PullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pulltorefresh_local);
		viewSearch = (LinearLayout) contentView
				.findViewById(R.id.linearlayout_friend_page_searchview);
		editText_input = (EditText) contentView
				.findViewById(R.id.edittext_friend_page_input);
		imageButton_search = (ImageButton) contentView
				.findViewById(R.id.imagebutton_friend_page_search);

		// Pull-to-refresh is off because the list only ever holds the results of an explicit
		// search.
		PullToRefreshListView.setPullRefreshEnabled(false);
		listView = PullToRefreshListView.getRefreshableView();
		listView.setOnTouchListener(this);
		// The footer is added before setAdapter, which older Android versions require for header
		// and footer views.
		listView.addFooterView(footerView());
		listView.setSelector(R.color.transparent);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapterFriend);
		// Padding is in raw pixels (6 px left and right), not dp.
		listView.setPadding(6, 0, 6, 0);
		viewSearch.setVisibility(View.VISIBLE);

		imageButton_search.setOnClickListener(this);
	}

	private View footerView() {
		return LinearLayout.inflate(getActivity(),
				R.layout.view_row_footer, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_friend_page_search:
			String input = editText_input.getText().toString().trim();
			// The input is trimmed first, so a query of only spaces also gets the prompt and sends
			// no request.
			if (input.equals("")) {
				Toast.makeText(getActivity(), "请输入好友用户名", Toast.LENGTH_SHORT)
						.show();
			} else {
				frameLoading.showFrame();
				bbsServer.AttentionPerson(handler, Utile.entityUserInfo.getUserId(), input);
				inputMethodManager.hideSoftInputFromWindow(
						editText_input.getWindowToken(), 0);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// 回到好友页时（也可能换了登录用户）清空上次的搜索
		if (adapterFriend != null) {
			editText_input.setText("");
			adapterFriend.setEntityFriends(new ArrayList<EntityFriend>());
			adapterFriend.notifyDataSetChanged();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			inputMethodManager.hideSoftInputFromWindow(
					editText_input.getWindowToken(), 0);
		}
		// Returning false leaves the touch unconsumed, so the list still scrolls and its rows
		// still get clicks.
		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 请求网络数据成功
				switch (msg.arg1) {
				case BBSServer.SERVER_API_ATTENTION_COLLEGE_PERSON:
					// Unchecked cast: the reply for this API must carry an ArrayList<EntityFriend>
					// in msg.obj.
					ArrayList<EntityFriend> entityFriends = (ArrayList<EntityFriend>) msg.obj;
					// An empty result keeps whatever list is already shown and only shows the
					// toast.
					if (entityFriends.size() == 0) {
						Toast.makeText(getActivity(), "没有搜索到好友",
								Toast.LENGTH_SHORT).show();
					} else {
						adapterFriend.setEntityFriends(entityFriends);
						adapterFriend.notifyDataSetChanged();
					}
					break;
				case BBSServer.SERVER_API_ADD_FRIEND:
					Toast.makeText(getActivity(), "消息已发送", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 1: // 请求网络数据失败
				switch (msg.arg1) {
				case BBSServer.SERVER_API_ATTENTION_COLLEGE_PERSON:
					Toast.makeText(getActivity(),"没有搜索到好友", Toast.LENGTH_SHORT).show();
				break;

				case BBSServer.SERVER_API_ADD_FRIEND:
					System.out.println("好友添加消息发送失败");
				break;
			}
			break;
		}

		// The frame is hidden after every message, including ones with an unmatched what or arg1.
		frameLoading.hideFrame();
	}
};
}
