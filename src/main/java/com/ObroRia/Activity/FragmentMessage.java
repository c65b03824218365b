/*
 * Lists chat conversations from EMChatManager in a pull-to-refresh list, with a header row and a
 * footer row around them. Only conversations that hold messages are listed, newest last message
 * first. onResume and onRefresh reload the adapter at once, while pull-down reloads after a
 * two-second delay and then ends the indicators. Because of the header, row position p maps to
 * conversation p - 1, and positions past the conversation count are the footer. A tap opens the
 * header's apply screen or a chat, and a long press deletes a conversation after confirmation.
 */
package com.ObroRia.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ObroRia.Adapter.AdapterMessage;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 *
 * @ClassName FragmentMessage 
 * @Description	消息界面	
 */
public class FragmentMessage extends FragmentBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private AdapterMessage adapterMessage;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	@Override
	public int setContent() {
		return R.layout.fragment_message;
	}

	@Override
	public void initView() {
		GestureMenu = true;
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.listview_message);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapterMessage = new AdapterMessage(getActivity());
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setSelector(R.drawable.list_item);
		listView.setFooterDividersEnabled(false);
		// The header takes position 0 and the footer follows the last conversation; the position
		// checks in both click handlers depend on this layout.
		listView.addHeaderView(headerView());
		listView.addFooterView(footerView());
		
		listView.setAdapter(adapterMessage);
		
		listView.setPadding(6, 0, 6, 0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		listView.setDividerHeight(1);
	}
	
	private View footerView(){
		return LinearLayout.inflate(getActivity(), R.layout.view_row_footer, null);
	}
	private View headerView(){
		return LinearLayout.inflate(getActivity(), R.layout.view_message_header, null);
	}

	@Override
	public void onRefresh() {
		// The adapter exists only after initView, and onResume calls this method, so a reload is
		// skipped while the adapter is still null.
		if(adapterMessage!=null){
			adapterMessage.setEmConversations(loadConversationsWithRecentChat());
			adapterMessage.notifyDataSetChanged();
		}
	}
	
	private void onPullDown(){
		// The reload runs on the UI thread after 2000 ms, and only then are both indicators ended.
		contentView.postDelayed(new Runnable() {

			@Override
			public void run() {
				adapterMessage.setEmConversations(loadConversationsWithRecentChat());
				adapterMessage.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		}, 2000);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Empty conversations are dropped, so each listed conversation has a last message for
			// the sort to read.
			if (conversation.getAllMessages().size() != 0)
				conversationList.add(conversation);
		}
		sortConversationByLastChatTime(conversationList);
		return conversationList;
	}
	
	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts by last message time, descending: with con1 at 200 and con2 at 100 it returns -1,
		// so con1 comes first. Equal times return 0.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onPullDown();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The header row opens ActivityApplyInfo for the logged-in user's id.
		if(position == 0){
			Intent intent = new Intent(getActivity(), ActivityApplyInfo.class);
			intent.putExtra("uid",Utile.entityUserInfo.getUserId());
			startActivity(intent); 
		} else if(position <= adapterMessage.getEmConversations().size()){
			String username = adapterMessage.getEmConversations().get(position - 1).getUserName();
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("userId", username);
			// Started through the activity, so request 999 returns to the activity's
			// onActivityResult, not to this fragment.
			getActivity().startActivityForResult(intent, 999);
		
		}
	}
	
	@Override
	public void onResume() {
		// Reloads before super.onResume, so messages received while the screen was away appear.
		onRefresh();
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		// 头部和尾部不是会话
		if (position == 0 || position > adapterMessage.getEmConversations().size()) {
			return false;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("删除信息");
		dialog.setMessage("是否删除聊天记录");
		dialog.setNegativeButton("取消", null);
		dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position was captured when the dialog opened. The conversation is deleted in the
				// chat manager by user name, then removed at the same index from the adapter's
				// list.
				EMChatManager.getInstance().deleteConversation(adapterMessage.getEmConversations().get(position - 1).getUserName());
				adapterMessage.getEmConversations().remove(position-1);
				adapterMessage.notifyDataSetChanged();
			}
		});
		dialog.show();
		
		return true;
	}
}
