/*
 * Lets the user pick a region: it loads every college zone with BBSServer.AllCollegeZone, lists
 * them, and filters the list locally as the user types or taps search. Tapping a zone opens
 * ActivityCollege with that zone's zoneId and the isOther flag. Any result other than a cancel is
 * passed back to this screen's caller, and this screen then closes. The full loaded list lives in
 * entityCollegeZones, while the adapter may hold a smaller filtered list built from it.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterCollegeZone;
import com.ObroRia.Entity.EntityCollegeZone;
import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ActivityCollegeZone extends ActivityBase implements
AdapterView.OnItemClickListener, TextWatcher, PullToRefreshBase.OnRefreshListener<ListView> {

	private TitleView titleView;
	private FrameLoading frameLoading;

	private BBSServer bbsServer;
	private String userId = "1", college = "", pageIndex = "1",
			displayNumber = "15";

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private AdapterCollegeZone adapterCollegeZone;
	private EditText editText_input;
	private ImageButton imageButton_search;

	/**
	 * Read from the starting intent (default false) and passed on unchanged to ActivityCollege.
	 */
	private boolean isOther = false;
	private boolean attentionChange = false;
	private InputMethodManager inputMethodManager;

	/**
	 * The unfiltered list of zones. Search results go only to the adapter, never into this list,
	 * so clearing the text can restore every zone.
	 */
	private ArrayList<EntityCollegeZone> entityCollegeZones = new ArrayList<EntityCollegeZone>();

	/**
	 * Message 1 is a failure, which ends the loading and says why. Message 0 carries a list of
	 * EntityCollegeZone to show.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				frameLoading.hideFrame();
				pullToRefreshListView.onPullUpRefreshComplete();
				Toast.makeText(ActivityCollegeZone.this, "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 0:

				ArrayList<EntityCollegeZone> zones = ((ArrayList<EntityCollegeZone>) msg.obj);
				// The first delivery takes the received list object as-is; later deliveries append
				// to it, so 15 zones followed by 10 more gives 25.
				if (entityCollegeZones.size() == 0) {
					entityCollegeZones = zones;
				} else {
					for (int i = 0; i < zones.size(); i++) {
						entityCollegeZones.add(zones.get(i));
					}
				}

				adapterCollegeZone.setEntityCollegeZones(entityCollegeZones);
				adapterCollegeZone.notifyDataSetChanged();
				// The loading frame and the pull-up state are cleared when data arrives, and on
				// message 1.
				frameLoading.hideFrame();
				pullToRefreshListView.onPullUpRefreshComplete();
				break;
			}
		}
	};

	@Override
	public int setContent() {
		return R.layout.activity_university_zone;
	}

	@Override
	public void initView() {

		// The intent is read before any view is built, so isOther is already set when a row is
		// clicked.
		isOther = getIntent().getBooleanExtra("isOther", false);

		bbsServer = new BBSServer();
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.white);
		adapterCollegeZone = new AdapterCollegeZone(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		titleView.setTextMid("选择地区");
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(
				this);
		editText_input = (EditText) this
				.findViewById(R.id.edittext_university_zone_input);
		imageButton_search = (ImageButton) this
				.findViewById(R.id.imagebutton_university_zone_search);
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pulltorefresh_university_zone);

		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);

		pullToRefreshListView.setPullRefreshEnabled(false);
		pullToRefreshListView.setPullLoadEnabled(false);

		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(this);

		listView.setAdapter(adapterCollegeZone);

		imageButton_search.setOnClickListener(this);

		editText_input.addTextChangedListener(this);

		// userId stays "1" unless a user is logged in.
		if (Utile.entityUserInfo != null) {
			userId = Utile.entityUserInfo.getUserId();
		}

		// The frame is shown before the request; the handler hides it on either outcome.
		frameLoading.showFrame();
		bbsServer.AllCollegeZone(handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		case R.id.imagebutton_university_zone_search:

			String keyWord = editText_input.getText().toString();

			// Only an empty field is refused; a keyword of spaces is still searched.
			if (!keyWord.equals("")) {
				search(keyWord);
				inputMethodManager.hideSoftInputFromWindow(
						editText_input.getWindowToken(), 0);
			} else {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@SuppressLint("WorldReadableFiles")
	public void KeyBack() {
		super.KeyBack();
	}

	/**
	 * Matches by case-sensitive substring on getZoneInfo, always over the full list. With zones
	 * "北京" and "南京", "京" keeps both and "南" keeps one. When nothing matches, only a toast appears
	 * and the adapter keeps the list it last showed.
	 */
	private void search(String keyWord) {

		ArrayList<EntityCollegeZone> found = new ArrayList<EntityCollegeZone>();

		for (int i = 0, len = entityCollegeZones.size(); i < len; i++) {
			EntityCollegeZone entityCollegeZone = entityCollegeZones.get(i);
			String name = entityCollegeZone.getZoneInfo();
			if (name.contains(keyWord)) {
				found.add(entityCollegeZone);
			}
		}

		if (found.size() == 0) {
			Toast.makeText(this, "无搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			adapterCollegeZone.setEntityCollegeZones(found);
			adapterCollegeZone.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list the adapter shows, which a search may have filtered.
		if (position < adapterCollegeZone.getCount()) {
			EntityCollegeZone entityCollegeZone = (EntityCollegeZone) adapterCollegeZone.getItem(position);
			if (entityCollegeZone != null) {
				Intent intent = new Intent(this, ActivityCollege.class);
				intent.putExtra("zoneId", entityCollegeZone.getZoneId());
				intent.putExtra("isOther", isOther);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Deleting the last character restores the full list. Any other change re-runs search, so
		// each keystroke that matches nothing shows the "无搜索内容" toast again.
		if (s.length() == 0) {
			adapterCollegeZone.setEntityCollegeZones(entityCollegeZones);
			adapterCollegeZone.notifyDataSetChanged();
		} else {
			search(s.toString());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ActivityCollege is started with request 0. Whatever it returns, except a cancel, is
		// forwarded with the same data, so the choice travels back to whoever opened this screen.
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			break;
		default:
			setResult(resultCode, data);
			finish();
			break;
		}

	}

}
