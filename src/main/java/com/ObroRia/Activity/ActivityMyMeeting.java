/*
 * Shows two lists of activities for the user named by the "uid" extra: the single activity they
 * started and the activities they applied to, switched by two buttons. initView starts both server
 * queries at once; MyMeeting fills the first list and keeps its result in entityActivity, and
 * MyApply fills the second. When "isMe" is true, a "管理" title action opens a bottom pop-up that
 * lists applicants or deletes that stored activity. The pop-up reads entityActivity, so it only
 * acts once the first query has answered with a non-empty id.
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Activity.R;
import com.ObroRia.Adapter.AdapterMeeting;
import com.ObroRia.Server.EntityActivity;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.MyMeetingPopWindow;
import com.ObroRia.Utile.TitleView;

import java.util.ArrayList;

public class ActivityMyMeeting extends ActivityBase {
	private TitleView titleView;
	private FrameLoading frameLoading;
	private Button button1;
	private Button button2;
	private ListView listView1;
	private ListView listView2;
	/**
	 * Replaced by the "uid" extra in initView, which gives null if the extra is absent; the value
	 * is passed unchanged to both queries.
	 */
	private String uid = "";
	/**
	 * Chooses the first- or third-person wording and whether the manage action is offered at all.
	 */
	private boolean isMe = false;
	private MyMeetingPopWindow myMeetingPopWindow;
	/**
	 * Null until MyMeeting answers; an empty id means the user has published nothing or the
	 * activity was just deleted.
	 */
	private EntityActivity entityActivity;
	@Override
	public int setContent() {
		return R.layout.activity_my_meeting;
	}

	@Override
	public void initView() {
		uid = getIntent().getStringExtra("uid");
		isMe = getIntent().getBooleanExtra("isMe", false);
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		button1 = (Button) findViewById(R.id.button_my_meeting1);
		button2 = (Button) findViewById(R.id.button_my_meeting2);
		listView1 = (ListView) findViewById(R.id.listview_my_meeting1);
		listView2 = (ListView) findViewById(R.id.listview_my_meeting2);
		
		if(isMe){
			titleView.setTextMid("我的活动");
			button1.setText("我发起的");
			button2.setText("我报名的");
		}else{
			titleView.setTextMid("他的活动");
			button1.setText("他发起的");
			button2.setText("他报名的");
		}
		
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		// The manage action belongs to the first tab only, so onClick adds it again each time that
		// tab is chosen.
		if(isMe)titleView.setTextRight("管理").setOnClickListener(new onClickManager());
		// Both queries run at once. Whichever answers first hides the loading frame.
		frameLoading.showFrame();
		/**
		 * 查询我的活动
		 */
		new JApi().ActivityMy(uid, new MyMeeting());
		/**
		 * 查询我的报名
		 */
		new JApi().ActivityMyApply(uid, new MyApply());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_my_meeting1:
			// The disabled button marks the tab that is showing, and a repeated tap on it does
			// nothing.
			button1.setEnabled(false);
			button2.setEnabled(true);
			listView2.setVisibility(View.GONE);
			listView1.setVisibility(View.VISIBLE);
			if(isMe)titleView.setTextRight("管理").setOnClickListener(new onClickManager());
			break;
		case R.id.button_my_meeting2:
			button1.setEnabled(true);
			button2.setEnabled(false);
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
			// The second tab has no manage action: the right text is cleared and its listener
			// removed until the first tab is chosen again.
			titleView.setTextRight("").setOnClickListener(null);
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * The server answers with one activity, not a list, so it is wrapped in a one-item list; an
	 * empty id leaves the first list without an adapter.
	 */
	class MyMeeting implements  JApi.OnPostRequest<EntityActivity>{
        @Override
        public void onOk(EntityActivity temp) {
            frameLoading.hideFrame();
            entityActivity = temp;
            if(!"".equals(temp.id)){
            AdapterMeeting adapterMeeting = new AdapterMeeting(ActivityMyMeeting.this);
            ArrayList<EntityActivity> entityActivities = new ArrayList<EntityActivity>();
            entityActivities.add(temp);
            adapterMeeting.setEntityActivities(entityActivities);
            listView1.setAdapter(adapterMeeting);
            }
        }

        @Override
        public void onFail(String msg) {
			frameLoading.hideFrame();
			Toast.makeText(ActivityMyMeeting.this, "活动加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * Three outcomes: query not finished yet, nothing published, or show the pop-up for the stored
     * activity.
     */
    class onClickManager implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(entityActivity==null){
				Toast.makeText(ActivityMyMeeting.this, "请等待数据查询完成", Toast.LENGTH_SHORT).show();
			}else if("".equals(entityActivity.id)){
				Toast.makeText(ActivityMyMeeting.this, "还没有发布过活动", Toast.LENGTH_SHORT).show();
			}else{
				// The pop-up is built once and reused; its listener reads entityActivity when
				// tapped, so it always acts on the current id.
				if(myMeetingPopWindow == null){
					myMeetingPopWindow = new MyMeetingPopWindow(ActivityMyMeeting.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							//报名列表
							case R.id.button_meeting_pop1:
								Intent intent = new Intent(ActivityMyMeeting.this, ActivityMeetingApply.class);
								intent.putExtra("id", entityActivity.id);
								startActivity(intent);
								myMeetingPopWindow.dismissAnimation();
								break;
							//删除活动
							case R.id.button_meeting_pop2:
								new JApi().ActivityDelete(entityActivity.id, new JApi.OnPostRequest<EntityBase>() {
									@Override
									public void onOk(EntityBase temp) {
										// An empty adapter replaces the single shown item, and the
										// deleted activity is no longer offered for management.
										listView1.setAdapter(new AdapterMeeting(ActivityMyMeeting.this));
										// Clearing the id makes the next manage tap report that
										// nothing has been published instead of reopening the
										// pop-up.
										entityActivity.id = "";
										Toast.makeText(ActivityMyMeeting.this, "删除成功", Toast.LENGTH_SHORT).show();
									}
									@Override
									public void onFail(String msg) {
										Toast.makeText(ActivityMyMeeting.this, "删除失败", Toast.LENGTH_SHORT).show();
									}
								});
								// The pop-up closes at once, without waiting for the delete reply.
								myMeetingPopWindow.dismissAnimation();
								break;
							default:
								break;
							}
						}
					});
				}
				myMeetingPopWindow.showAtLocation((View) findViewById(R.id.relativelayout), Gravity.BOTTOM, 0, 0);
			}
		}
    	
    }

	/**
	 * The applied list is shown as received, with no check for empty.
	 */
	class MyApply implements JApi.OnPostRequest<ArrayList<EntityActivity>>{
        @Override
        public void onOk(ArrayList<EntityActivity> temp) {
            frameLoading.hideFrame();
            AdapterMeeting adapterMeeting = new AdapterMeeting(ActivityMyMeeting.this);
            adapterMeeting.setEntityActivities(temp);
            listView2.setAdapter(adapterMeeting);
        }

        @Override
        public void onFail(String msg) {
            frameLoading.hideFrame();
            Toast.makeText(ActivityMyMeeting.this, "报名活动加载失败:" + msg, Toast.LENGTH_SHORT).show();
		}
    }
}
