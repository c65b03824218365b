/*
 * Shows a paged, pull-to-refresh list of activities loaded through JApi.ActivityList, either the
 * general list or only the campaign type passed in the launching intent. initView, the filter
 * popup and both pull directions all send the same request from the shared fields uid, people_num,
 * sex, pageIndex and displayNumber. Every response goes to MeetingList, which replaces the
 * adapter's list on page "1" and appends to it on later pages. pageIndex is a string that pull-up
 * advances before requesting and onFail steps back. In the general list, the right title text
 * opens a menu whose nine buttons each start ActivityPublishMeeting with a campaignType from "1"
 * to "9".
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterMeeting;
import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.EntityActivity;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.MeetingPopWindow;
import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

public class ActivityMeeting extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView> {

	private TitleView titleView;
	private FrameLoading frameLoading;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private AdapterMeeting adapterMeeting;
	private MeetingPopWindow meetingPopWindow;
	/**
	 * people_num and sex stay empty until the filter popup submits values. pageIndex starts at
	 * "1", and every request asks for displayNumber (15) items per page.
	 */
	private String uid = "", people_num = "", sex = "", pageIndex = "1", displayNumber = "15";
	SelectPicPopupWindow menuWindow;
	Intent intent = null;
	/**
	 * Both values are filled from the launching intent in initView. Only when both are non-empty
	 * is the list limited to that type and the publish entry left out.
	 */
	private String campaignName = "", campaignType = "";

	@Override
	public int setContent() {
		return R.layout.activity_meeting;
	}

	@Override
	public void initView() {

		Intent intent = getIntent();
		campaignName = intent.getStringExtra("campaignName");
		campaignType = intent.getStringExtra("campaignType");
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_meeting);
		// The same null-or-empty check on both extras comes before every request in this class. If
		// either extra fails it, the general list is chosen and an empty type is sent.
		if (campaignName != null && campaignType != null && !campaignName.equals("") && !campaignType.equals("")) {
			titleView.setTextMidWithArrow(campaignName).setOnClickListener(this);
			titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		} else {
			// Only the general list gets the right-hand publish entry that onClick handles as
			// textview_title_right.
			titleView.setTextRight("发活动").setOnClickListener(this);
			titleView.setTextMidWithArrow("附近活动").setOnClickListener(this);
			titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		}

		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		listView.setSelector(android.R.color.transparent);
		adapterMeeting = new AdapterMeeting(this);
		listView.setAdapter(adapterMeeting);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		// The user id is read once from the local user record and then sent with every list
		// request.
		uid = new DatabaseService(this).QueryUserInfo().getUserId();
		// The loading frame stays up until MeetingList.onOk or onFail hides it.
		frameLoading.showFrame();

		if (campaignName != null && campaignType != null && !campaignName.equals("") && !campaignType.equals("")) {
			new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, campaignType, new MeetingList());
		} else {
			new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, "", new MeetingList());
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.textview_title_mid:
			// The popup is created lazily and reused, so each title click replaces its
			// OnWindowDismiss listener with a new one.
			if (meetingPopWindow == null) {
				meetingPopWindow = new MeetingPopWindow(ActivityMeeting.this);
			}
			meetingPopWindow.showAsDropDown(findViewById(R.id.view));
			meetingPopWindow.setOnWindowDismiss(new MeetingPopWindow.OnWindowDismiss() {

				@Override
				public void submit(String sex, String peoplenum) {
					// Going back to page "1" makes MeetingList.onOk replace the list instead of
					// appending, so rows loaded under the old filter are dropped.
					pageIndex = "1";
					frameLoading.showFrame();
					// Sex and people count are stored on the activity so later pull requests keep
					// the chosen filter.
					ActivityMeeting.this.sex = sex;
					ActivityMeeting.this.people_num = peoplenum;
					if (campaignName != null && campaignType != null && !campaignName.equals("") && !campaignType.equals("")) {
						new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, campaignType, new MeetingList());
					} else {
						new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, "", new MeetingList());
					}
				}

				@Override
				public void dismiss() {
				}
			});

			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		case R.id.textview_title_right:
			// A new menu window is built on each click; itemsOnClick dismisses it before acting on
			// the chosen button.
			menuWindow = new SelectPicPopupWindow(ActivityMeeting.this, itemsOnClick);
			menuWindow.setBackgroundDrawable(new ColorDrawable(0));
			menuWindow.showAtLocation((View) findViewById(R.id.view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Each of the nine buttons only differs in the fixed campaignType string it hands to the
	 * publish screen; any other id just closes the menu.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_one:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "1");
				startActivity(intent);

				break;
			case R.id.btn_two:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "2");
				startActivity(intent);
				break;
			case R.id.btn_three:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "3");
				startActivity(intent);
				break;
			case R.id.btn_four:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "4");
				startActivity(intent);
				break;
			case R.id.btn_five:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "5");
				startActivity(intent);
				break;
			case R.id.btn_six:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "6");
				startActivity(intent);
				break;
			case R.id.btn_seven:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "7");
				startActivity(intent);
				break;
			case R.id.btn_eight:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "8");
				startActivity(intent);
				break;
			case R.id.btn_nine:
				intent = new Intent(ActivityMeeting.this, ActivityPublishMeeting.class);
				intent.putExtra("campaignType", "9");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void KeyBack() {
		// Back first closes an open filter popup, and finishes the screen only when no popup is
		// showing.
		if (meetingPopWindow != null && meetingPopWindow.isShowing()) {
			meetingPopWindow.dismissAnimation();
		} else {
			finish();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pull-down restarts at page "1" with the current filter kept, so the response replaces
		// the whole list.
		pageIndex = "1";
		if (campaignName != null && campaignType != null && !campaignName.equals("") && !campaignType.equals("")) {
			new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, campaignType, new MeetingList());
		} else {
			new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, "", new MeetingList());
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// The limit is read from the total field of the first loaded entity, or 0 when nothing is
		// loaded, and is compared with the next page number. Example: with total "3" and pageIndex
		// "2", index is 3 and 3 >= 3, so page 3 is requested. At pageIndex "3", index 4 is above 3
		// and the pull ends with a toast.
		int totle = adapterMeeting.getEntityActivities().isEmpty() ? 0 : Integer.parseInt(adapterMeeting.getEntityActivities().get(0).total);
		int index = Integer.parseInt(pageIndex) + 1;
		if (totle >= index) {
			// pageIndex is advanced before the request so that onOk sees a page other than "1" and
			// appends.
			pageIndex = index + "";
			if (campaignName != null && campaignType != null && !campaignName.equals("") && !campaignType.equals("")) {
				new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, campaignType, new MeetingList());
			} else {
				new JApi().ActivityList(uid, people_num, sex, pageIndex, displayNumber, "", new MeetingList());
			}
		} else {
			// No request is sent here, so no callback will end the pull animation; it has to be
			// completed directly.
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(this, "数据加载完成", Toast.LENGTH_SHORT).show();
		}
	}

	class MeetingList implements JApi.OnPostRequest<ArrayList<EntityActivity>> {
		@Override
		public void onOk(ArrayList<EntityActivity> temp) {
			// temp becomes the adapter's list on page "1"; on other pages it is added item by item
			// to the list returned by getEntityActivities.
			if ("1".equals(pageIndex)) {
				adapterMeeting.setEntityActivities(temp);
			} else {
				for (int i = 0; i < temp.size(); i++) {
					adapterMeeting.getEntityActivities().add(temp.get(i));
				}
			}
			adapterMeeting.notifyDataSetChanged();
			// Both completion calls run on every response, because the callback does not know
			// which pull started the request.
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			frameLoading.hideFrame();
		}

		@Override
		public void onFail(String msg) {
			// A page that failed is asked for again by the next pull-up.
			if (!"1".equals(pageIndex)) {
				// Example: a failure while loading page "3" sets pageIndex back to "2", so the
				// next pull-up asks for page "3" again.
				pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
			}
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			frameLoading.hideFrame();
			Toast.makeText(ActivityMeeting.this, "活动加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}

}
