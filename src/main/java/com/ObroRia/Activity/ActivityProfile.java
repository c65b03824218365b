/*
 * Shows a user's profile page in one of two modes read from the launching intent: the current
 * user's own page or another user's page. For another user, an IsFriend request through JApi runs
 * first, and its isFriend callback either fills the screen through setData or closes it; the own
 * page is filled at once. setData picks the menu rows for the mode, scales the header background
 * to the screen width, and fills the user fields either from the passed EntityUserInfo or from a
 * UserInfo request answered on handlerUserInfo. Menu and button clicks open other screens with a
 * user id as an extra, and logout reports back through handler.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Activity.R;
import com.ObroRia.Adapter.AdapterProfile;
import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.UILApplication;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 
 * 个人主页
 *
 */
@SuppressLint("HandlerLeak")
public class ActivityProfile extends ActivityBase implements
		AdapterView.OnItemClickListener {

	/**
	 * Values of the "state" intent extra; a missing extra means STATE_MY.
	 */
	public static final int STATE_MY = 0; // 我的
	public static final int STATE_OTHER = 1; // 其他人

	private int state = STATE_MY;
	/**
	 * Overwritten in initView by getStringExtra, which gives null when the extra is absent; null
	 * selects the path that reads the serialized "userInfo" extra instead of fetching by id.
	 */
	private String uid = "";
	private String stateName = "";
	
	private FrameLoading frameLoading;
	private TitleView titleView;
	private ImageView imageView_bg;
	private ImageView imageView_head;
	private ImageView imageView_sex;
	private TextView textView_age;
	private TextView textView_name;
	private TextView textView_lv;
	private TextView textView_lv_sc;

	private Button button_log; // 我的记录按钮
	private Button button_photo; // 我的照片按钮
	private ListView listView;

	/**
	 * Built with the activity as context at field initialisation; its rows and icons are set later
	 * in setData, before it is attached to the list.
	 */
	private AdapterProfile adapterProfileList = new AdapterProfile(this);
	
	private DisplayImageOptions displayImageOptions;

	/**
	 * Row order must match the positions in onItemClick (0 to 6), and listMyIcon is parallel to it
	 * by index.
	 */
	private String[] listMy = { "关注大学", "我的发表", "我的评论", "我的活动", "修改资料",
			"访问权限", "退出账号" };
	private int[] listMyIcon = { R.drawable.icon_university,
			R.drawable.icon_post, R.drawable.icon_comment,
			R.drawable.icon_meeting, R.drawable.icon_edit_profile,
			R.drawable.icon_permission, R.drawable.icon_setting };

	/**
	 * Only four rows, so another user's page can reach only positions 0 to 3 in onItemClick; edit,
	 * permission and logout exist only on the own page.
	 */
	private String[] listOther = { "他的大学", "他的发表", "他的评论", "他的活动" };
	private int[] listOtherIcon = { R.drawable.icon_university,
			R.drawable.icon_post, R.drawable.icon_comment,
			R.drawable.icon_meeting };

	private EntityUserInfo entityUserInfo;
	
	@Override
	public int setContent() {
		return R.layout.activity_profile;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void initView() {
		Intent intent = getIntent();
		// Read before any view is set up, because it decides below whether the access check runs
		// or the data is shown at once.
		state = intent.getIntExtra("state", STATE_MY);
		stateName = intent.getStringExtra("stateName");
		entityUserInfo = (EntityUserInfo) intent.getSerializableExtra("userInfo");
		uid = intent.getStringExtra("uid");

		titleView = new TitleView(this);
		titleView.setTextMid(stateName);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.white);

		titleView.setImageLeft(R.drawable.icon_arrow_left)
				.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview_profile);
		imageView_bg = (ImageView) findViewById(R.id.imageview_profile_bg);
		imageView_head = (ImageView) findViewById(R.id.imageview_profile_head);
		imageView_sex = (ImageView) findViewById(R.id.imageview_profile_sex);
		textView_age = (TextView) findViewById(R.id.textview_profile_age);
		textView_name = (TextView) findViewById(R.id.textview_profile_name);
		textView_lv = (TextView) findViewById(R.id.textview_profile_lv);
		textView_lv_sc = (TextView) findViewById(R.id.textview_profile_lv_sc);

		button_log = (Button) findViewById(R.id.button_profile_log);
		button_photo = (Button) findViewById(R.id.button_profile_photo);

		button_log.setOnClickListener(this);
		button_photo.setOnClickListener(this);
		
		// The loading frame stays up until isFriend answers. The viewer's id comes from the user
		// stored in the local database, and the viewed id is the uid extra or, when that is
		// absent, the id of the passed entity.
		if(state == STATE_OTHER){
			frameLoading.showFrame();
			if(uid == null){				
				new JApi().IsFriend(
						new DatabaseService(this).QueryUserInfo().getUserId(),
					entityUserInfo.getUserId(), new isFriend());
			}else{
				new JApi().IsFriend(
						new DatabaseService(this).QueryUserInfo().getUserId(),
					uid, new isFriend());
			}
		}
		else
			setData();
	}

	/**
	 * 设置数据
	 */
	private void setData(){
		// The head image shows the default head icon while loading, on failure and for an empty
		// URI, and is drawn with rounded corners of radius 100 and a margin of 3.
		displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_default_head)
		.showImageOnFail(R.drawable.icon_default_head)
		.showImageOnLoading(R.drawable.icon_default_head)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(100, 3))
		.build();
		
		int resourceId = 0;
		Display display = this.getWindowManager().getDefaultDisplay();

		int screenWidth = display.getWidth();
		// Both modes use the same background image; only the menu rows and icons differ.
		if (state == STATE_MY) {
			resourceId = R.drawable.bg_profile_my;
			adapterProfileList.setRows(listMy);
			adapterProfileList.setRowsIcon(listMyIcon);
		} else if (state == STATE_OTHER) {
			resourceId = R.drawable.bg_profile_my;
			adapterProfileList.setRows(listOther);
			adapterProfileList.setRowsIcon(listOtherIcon);
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		imageView_bg.setImageBitmap(bitmapZoom(bitmap, screenWidth));
		// With no uid the fields come straight from the passed entity; otherwise they stay empty
		// until handlerUserInfo receives the fetched user.
		if(uid == null){			
			textView_name.setText(entityUserInfo.getUserName());
			textView_age.setText(entityUserInfo.getBirthday());
			textView_lv.setText(entityUserInfo.getGroupTitle());
			textView_lv_sc.setText(entityUserInfo.getCredits());
			// Head image URL is the server base joined with "/university/images/" and the header
			// file name held by the entity.
			String path_server = Utile.server("203.0.113.10") + "/university/images/"
					+ entityUserInfo.getHeader();
			ImageLoader.getInstance().displayImage(
					path_server, imageView_head,
					displayImageOptions);
			// Here "1" shows the boy icon and any other non-null value the girl icon; a null sex
			// leaves the icon as laid out.
			if(entityUserInfo.getSex() != null){
				if(entityUserInfo.getSex().equals("1")){
					imageView_sex.setImageResource(R.drawable.icon_sex_boy);
				}else{
					imageView_sex.setImageResource(R.drawable.icon_sex_girl);
				}
			}
		}else{
			frameLoading.showFrame();
			bbsServer.UserInfo(handlerUserInfo, uid, false);
		}
		// setData runs again after a profile edit, so the list listener and adapter are set again
		// then.
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		listView.setDividerHeight(1);
		listView.setAdapter(adapterProfileList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_profile_log: // 点击我的记录按钮
			Intent intent = new Intent(this, ActivityLog.class);
			// The own page takes the id from the globally held Utile.entityUserInfo, while another
			// user's page uses this screen's entity, which handlerUserInfo may have replaced with
			// the fetched user.
			if(state == STATE_MY)
				intent.putExtra("uid", Utile.entityUserInfo.getUserId());
			else if(state == STATE_OTHER)
				intent.putExtra("uid", entityUserInfo.getUserId());
			startActivity(intent);
			break;
		case R.id.button_profile_photo: // 点击我的照片按钮
			Intent intent_ph = new Intent(this, ActivityPhotoManager.class);
			if(state == STATE_MY)
				intent_ph.putExtra("uid", Utile.entityUserInfo.getUserId());
			else if(state == STATE_OTHER)
				intent_ph.putExtra("uid", entityUserInfo.getUserId());
			startActivity(intent_ph);
			break;
		case R.id.imagebutton_title_left: // 左按钮返回上一页
			KeyBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions index the row arrays chosen in setData, so each case must stay in step with
		// the order of listMy and listOther.
		switch (position) {
		case 0: // 点击关注大学
			Intent intent_univ = new Intent(this, ActivityCollege.class);
			if (state == STATE_OTHER)
				intent_univ.putExtra("isOther", true).putExtra("uid", entityUserInfo.getUserId());
			// Started for a result so that codes 2 and 3 from the college screen reach
			// onActivityResult and are passed on.
			startActivityForResult(intent_univ, 0);
			break;
		case 1: // 跳转到帖子列表页
			Intent intent_post = new Intent(this, ActivityPost.class);
			if (state == STATE_MY){
				intent_post.putExtra("stateName", "我的发帖");
				intent_post.putExtra("uid", Utile.entityUserInfo.getUserId());
			}
			else if (state == STATE_OTHER){
				intent_post.putExtra("stateName", "他的发帖");
				intent_post.putExtra("uid", entityUserInfo.getUserId());
			}
			// The post list always receives state -1 together with the user id and title chosen
			// above.
			intent_post.putExtra("state", -1);
			startActivity(intent_post);
			break;
		case 2: // 跳转到评论列表页
			Intent intent_comment = new Intent(this, ActivityComment.class);
			if (state == STATE_MY){
				intent_comment.putExtra("stateName", "我的评论");
				intent_comment.putExtra("uid", Utile.entityUserInfo.getUserId());
			}
			else if (state == STATE_OTHER){
				intent_comment.putExtra("stateName", "他的评论");
				intent_comment.putExtra("uid", entityUserInfo.getUserId());
			}
			startActivity(intent_comment);
			break;
		case 3: // 点击我的活动
			Intent intent_meeting = new Intent(this, ActivityMyMeeting.class);
			if (state == STATE_MY) {
				intent_meeting.putExtra("isMe", true);
				intent_meeting.putExtra("uid", Utile.entityUserInfo.getUserId());
			} else if (state == STATE_OTHER){
				intent_meeting.putExtra("isMe", false);
				intent_meeting.putExtra("uid", entityUserInfo.getUserId());
			}
			startActivity(intent_meeting);
			break;
		case 4: // 点击修改资料
			// Started for a result: a result code of 1 from the edit screen makes onActivityResult
			// reload the page.
			startActivityForResult(new Intent(this, ActivityEditProfile.class), 0);
			break;
		case 5: // 点击访问权限
			startActivity(new Intent(this, ActivityPermission.class));
			break;
		case 6: // 点击退出账号
			frameLoading.showFrame();
			// The loading frame stays visible until the logout answer arrives on handler, which
			// hides it.
			bbsServer.Logout(handler, Utile.entityUserInfo.getUserId());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 2 and 3 from the opened screen are passed on to this screen's caller, and
		// this screen closes. Result 1 (profile edited) shows the new values here and is passed on
		// when this screen closes. Any other code is ignored.
		if (resultCode == 1) {
			// Takes the edited user from the global Utile.entityUserInfo, so setData shows the
			// fresh values on the own page.
			entityUserInfo = Utile.entityUserInfo;
			setData();
			setResult(1);
		} else if (resultCode == 2) {
			ActivityProfile.this.setResult(2, data);
			ActivityProfile.this.finish();
		} else if (resultCode == 3) {
			ActivityProfile.this.setResult(3, data);
			ActivityProfile.this.finish();
		}
	}

	/**
	 * Scales the bitmap to the given width while keeping its aspect ratio. Example: a 720 x 300
	 * image for a 1080-wide screen gives ASPECT_DIM 720/1080 = 0.667 and col_HEIGHT = 300/0.667 =
	 * 450, so both scale factors are 1.5. The height is cut to an int before its scale factor is
	 * computed.
	 */
	private Bitmap bitmapZoom(Bitmap bitmap, int col_WIDTH) {
		int bm_WIDTH = bitmap.getWidth();
		int bm_HEIGHT = bitmap.getHeight();
		double ASPECT_DIM = bitmap.getWidth() / (col_WIDTH * 1.0);
		int col_HEIGHT = (int) (bitmap.getHeight() / ASPECT_DIM);

		float scaleWidth = (float) col_WIDTH / bm_WIDTH;
		float scaleHeight = (float) col_HEIGHT / bm_HEIGHT;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bm_WIDTH,
				bm_HEIGHT, matrix, true);
	}

	/**
	 * Receives the logout result: what 0 logs out the application, returns result 4 to the caller
	 * and closes; what 1 only shows a toast. The frame is hidden after the switch, so it is hidden
	 * for any what value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ActivityProfile.this, "注销成功",
						Toast.LENGTH_SHORT).show();
				UILApplication.getInstance().logout();
				setResult(4);
				finish();
				break;
			case 1:
				Toast.makeText(ActivityProfile.this, "注销失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			frameLoading.hideFrame();
		}
	};
	
	/**
	 * Receives the UserInfo request started in setData; on success msg.obj holds the user, which
	 * replaces entityUserInfo so later clicks use the fetched user's id.
	 */
	private Handler handlerUserInfo = new Handler(){
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				frameLoading.hideFrame();
				entityUserInfo = (EntityUserInfo) msg.obj;
				textView_name.setText(entityUserInfo.getUserName());
				textView_age.setText(entityUserInfo.getBirthday());
				textView_lv.setText(entityUserInfo.getGroupTitle());
				textView_lv_sc.setText(entityUserInfo.getCredits());
				String path_server = Utile.server("203.0.113.10") + "/university/images/"
						+ entityUserInfo.getHeader();
				ImageLoader.getInstance().displayImage(
						path_server, imageView_head,
						displayImageOptions);
				// Unlike setData, this path maps only "1" to the boy icon and "0" to the girl
				// icon; any other value leaves the icon unchanged.
				if(entityUserInfo.getSex() != null){
					if(entityUserInfo.getSex().equals("1")){
						imageView_sex.setImageResource(R.drawable.icon_sex_boy);
					}else if(entityUserInfo.getSex().equals("0")){
						imageView_sex.setImageResource(R.drawable.icon_sex_girl);
					}
				}
				break;
			// A what of 1 is a failure: the screen closes, as no user is there to show.
			case 1:
				finish();
				Toast.makeText(ActivityProfile.this, "资料加载失败:" + msg.obj, Toast.LENGTH_SHORT)
				.show();
				break;
			}
		};
	};
	
	/**
	 * Callback for the IsFriend request made in initView. On an answer where canBrowse is true it
	 * fills the screen and hides the loading frame; when canBrowse is false it closes the screen
	 * and shows a no-access toast.
	 */
	class isFriend implements JApi.OnPostRequest<EntityBase>{

		@Override
		public void onOk(EntityBase temp) {
			if(temp.canBrowse){
				setData();
				frameLoading.hideFrame();
			}else{
				finish();
				Toast.makeText(ActivityProfile.this, "没有访问权限", Toast.LENGTH_SHORT)
				.show();
			}
		}

		@Override
		public void onFail(String msg) {
			// Without the access check the profile can't be shown, so the screen closes as it does
			// when browsing is refused.
			finish();
			Toast.makeText(ActivityProfile.this, "资料加载失败:" + msg, Toast.LENGTH_SHORT)
			.show();
		}
	}
	
}
