/*
 * Lists the logged-in user's friends from bbsServer.FriendList. initView, pull-down and onRefresh
 * all fetch it, and the Handler hands each successful list to the adapter and closes the loading
 * frame and both pull indicators. A tap opens a chat whose userId extra is the lowercase MD5 of
 * the friend's user name. A long press asks to confirm a delete, sends it through
 * JApi.FriendDelete and removes the row only in the success callback. Only replies tagged
 * SERVER_API_FRIEND_LIST are handled; the handler ignores other msg.arg1 values.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterFriend;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class FragmentFriendMy extends FragmentBase implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private AdapterFriend adapterFriend;
	private FrameLoading frameLoading;
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Starts empty, so a long press before the first reply hits the footer guard instead of a null
	 * list.
	 */
	private ArrayList<EntityFriend> entityFriends = new ArrayList<EntityFriend>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 返回数据
				switch (msg.arg1) {
				case BBSServer.SERVER_API_FRIEND_LIST:
					// Replaces the field that onItemLongClick indexes, then hands the same list to
					// the adapter.
					entityFriends = (ArrayList<EntityFriend>) msg.obj;
					adapterFriend.setEntityFriends(entityFriends);
					adapterFriend.notifyDataSetChanged();
					frameLoading.hideFrame();
					pullToRefreshListView.onPullUpRefreshComplete();
					pullToRefreshListView.onPullDownRefreshComplete();
					break;
				}
				break;
			case 1:
				switch (msg.arg1) {
				case BBSServer.SERVER_API_FRIEND_LIST:
					frameLoading.hideFrame();
					pullToRefreshListView.onPullUpRefreshComplete();
					pullToRefreshListView.onPullDownRefreshComplete();
					// A failure keeps the previous rows; only the indicators close, and the
					// server's message is added to the toast.
					Toast.makeText(getActivity(), "好友加载失败:" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		};
	};

	@Override
	public int setContent() {
		return R.layout.fragment_friend_page;
	}

	@Override
	public void initView() {

		frameLoading = new FrameLoading(getActivity(), contentView);
		// Takes 0 as its first argument, where the nearby page passes 2.
		adapterFriend = new AdapterFriend(0, getActivity());

		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pulltorefresh_local);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setSelector(R.color.transparent);
		listView.setFooterDividersEnabled(false);
		// The footer sits at position entityFriends.size(), which both click handlers exclude
		// through their size checks.
		listView.addFooterView(footerView());
		listView.setAdapter(adapterFriend);
		listView.setPadding(6, 0, 6, 0);

		frameLoading.showFrame();
		// Needs a logged-in user; Utile.entityUserInfo is dereferenced here and on each refresh.
		bbsServer.FriendList(handler, Utile.entityUserInfo.getUserId());

	}

	private View footerView() {

		return LinearLayout.inflate(getActivity(), R.layout.view_row_footer, null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Checked against the adapter's own list, so a tap on the footer does nothing.
		if (position < adapterFriend.getEntityFriends().size()) {

			String username = adapterFriend.getEntityFriends().get(position)
					.getUserName();

			Intent intent = new Intent(getActivity(), ChatActivity.class);

			try {

				intent.putExtra("userId", Utile.MD5(username).toLowerCase());

			} catch (NoSuchAlgorithmException e) {
				// If MD5 throws, the stack trace is printed and the chat still opens, with no
				// userId extra.
				e.printStackTrace();
			}

			startActivity(intent);

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int position, long arg3) {

		// the footer row has no friend behind it
		if (position >= entityFriends.size()) {
			// Returning false leaves the long press on the footer unconsumed.
			return false;
		}

		// Read from the field list and made final so the dialog and request callbacks can reach
		// it.
		final EntityFriend entityFriend = entityFriends.get(position);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setTitle("删除好友");
		dialog.setMessage("是否删除好友：" + entityFriend.getUserName());
		dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The friend was captured when the dialog opened; the row is removed only
						// after the server confirms.
						new JApi().FriendDelete(Utile.entityUserInfo.getUserId(),
                                entityFriend.getUserId(),new JApi.OnPostRequest<EntityBase>() {
							@Override
							public void onOk(EntityBase temp) {
								// The friend is removed by object, not by the long-pressed
								// position, and the adapter is then told to redraw.
								adapterFriend.getEntityFriends().remove(entityFriend);
								adapterFriend.notifyDataSetChanged();
							}

							@Override
							public void onFail(String msg) {
								// The row stays in place; only a toast reports the failure.
								Toast.makeText(getActivity(), "好友删除失败", Toast.LENGTH_SHORT).show();
							}
						});

					}
				});
		// Cancel has no listener; the dialog just closes.
		dialog.setNegativeButton("取消", null);
		dialog.show();

		// Returning true consumes the long press, so a normal item click does not also fire.
		return true;
	}

	@Override
	public void onRefresh() {
		// 还没有建好界面时不加载（initView 会加载）
		if (adapterFriend != null) {
			bbsServer.FriendList(handler, Utile.entityUserInfo.getUserId());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Same request as onRefresh but without the adapter guard, since a pull can only happen
		// once the view exists.
		bbsServer.FriendList(handler, Utile.entityUserInfo.getUserId());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

}
