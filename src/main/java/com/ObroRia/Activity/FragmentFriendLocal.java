/*
 * Lists nearby people returned by bbsServer.NearbyPerson for the logged-in user, reloaded on
 * pull-down and on onRefresh. The Handler branches first on msg.what and then on msg.arg1, the API
 * that answered. An add-friend reply gives the same toast in both branches. Every request reads
 * Utile.entityUserInfo, so a user must be logged in.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterFriend;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class FragmentFriendLocal extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private AdapterFriend adapterFriend;
	private FrameLoading frameLoading;
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 重新请求
				switch (msg.arg1) {
				// A failed nearby request is sent again at once; the loading frame and pull
				// indicator stay up until a data reply arrives.
				case BBSServer.SERVER_API_NEARBY_PERSON:
					bbsServer
							.NearbyPerson(handler, Utile.entityUserInfo.getUserId());
					break;
				case BBSServer.SERVER_API_ADD_FRIEND:
					Toast.makeText(getActivity(), "消息已发送", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				break;
			case 0:// 返回数据
				switch (msg.arg1) {
				case BBSServer.SERVER_API_NEARBY_PERSON:
					ArrayList<EntityFriend> entityFriends = (ArrayList<EntityFriend>) msg.obj;
					// An empty result still reaches the adapter, so earlier rows are cleared and
					// the toast is shown as well.
					if (entityFriends.size() == 0) {
						Toast.makeText(getActivity(), "附近无好友",
								Toast.LENGTH_SHORT).show();
					}
					adapterFriend.setEntityFriends(entityFriends);
					adapterFriend.notifyDataSetChanged();
					frameLoading.hideFrame();
					pullToRefreshListView.onPullDownRefreshComplete();
					break;
				case BBSServer.SERVER_API_ADD_FRIEND:
					Toast.makeText(getActivity(), "消息已发送", Toast.LENGTH_SHORT)
							.show();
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
		// Takes 2 as its first argument, where the own-friend page passes 0.
		adapterFriend = new AdapterFriend(2, getActivity());

		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pulltorefresh_local);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setFooterDividersEnabled(false);
		// The footer is added before setAdapter. No item click listener is set, so the footer row
		// needs no position guard.
		listView.addFooterView(footerView());
		listView.setAdapter(adapterFriend);
		// setPadding takes raw pixels, not density-independent units.
		listView.setPadding(6, 0, 6, 0);

		frameLoading.showFrame();
		bbsServer.NearbyPerson(handler, Utile.entityUserInfo.getUserId());

	}

	private View footerView() {

		return LinearLayout.inflate(getActivity(), R.layout.view_row_footer, null);
	}

	@Override
	public void onRefresh() {
		// adapterFriend is set only in initView, so a refresh before the view exists is skipped;
		// initView sends its own first request.
		if (adapterFriend != null) {
			bbsServer.NearbyPerson(handler, Utile.entityUserInfo.getUserId());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No loading frame here; the handler closes the pull-down indicator once data comes back.
		bbsServer.NearbyPerson(handler, Utile.entityUserInfo.getUserId());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

}
