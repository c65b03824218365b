/*
 * Fetches page 1 of all colleges (up to 100) with fixed request values and shows them in a grid
 * under a loading frame. A tap on a college opens the main screen with that college's fid and
 * finishes the guide. Login and register are started for a result, and a result code of 1 also
 * opens the main screen. The handler replaces entityColleges with each successful reply and hands
 * the same list to the adapter. Because of this, grid positions index directly into entityColleges
 * in onItemClick.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterGuide;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.FrameLoading;

import java.util.ArrayList;

/**
 * First-run guide: shows a grid of colleges plus login and register buttons. Picking a college
 * opens the main screen, which shows its first-run hint and marks the guide as seen.
 */
public class FragmentGuidePageFinal extends FragmentBase implements
		AdapterView.OnItemClickListener {
	private FrameLoading frameLoading;
	private AdapterGuide adapterGuide;

	private Button button_login;
	private Button button_register;
	private GridView gridview_guide;

	private BBSServer bbsServer;

	/**
	 * These fixed values are the request parameters for AllCollege: user "1", an empty college
	 * filter, page 1, 100 per page.
	 */
	private final String userId = "1";
	private final String college = "";
	private final String pageIndex = "1";
	private final String displayNumber = "100";

	/**
	 * Starts empty so that it is never null before the first reply arrives.
	 */
	private ArrayList<EntityCollege> entityColleges = new ArrayList<EntityCollege>();

	@Override
	public int setContent() {
		return R.layout.fragment_guide_page_final;
	}

	@Override
	public void initView() {
		bbsServer = new BBSServer();
		adapterGuide = new AdapterGuide(getActivity());
		frameLoading = new FrameLoading(getActivity(), contentView);

		frameLoading.setBackground(R.color.white);
		gridview_guide = (GridView) contentView
				.findViewById(R.id.gridview_guide);
		button_login = (Button) contentView
				.findViewById(R.id.button_guide_login);
		button_register = (Button) contentView
				.findViewById(R.id.button_guide_register);

		button_login.setOnClickListener(this);
		button_register.setOnClickListener(this);
		gridview_guide.setOnItemClickListener(this);
		gridview_guide.setAdapter(adapterGuide);

		ViewGroup.LayoutParams layoutParams = gridview_guide.getLayoutParams();
		// Integer division runs first, so the height is floor(screen/100)*65. For example, 1920 px
		// gives 19*65 = 1235 px rather than 1248.
		layoutParams.height = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight() / 100 * 65;
		gridview_guide.setLayoutParams(layoutParams);

		frameLoading.showFrame();
		bbsServer.AllCollege(handler, userId, college, pageIndex, displayNumber, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_guide_login:
			startActivityForResult(new Intent(getActivity(), ActivityLogin.class), 0);
			break;
		case R.id.button_guide_register:
			startActivityForResult(new Intent(getActivity(), ActivityRegister.class), 0);
			break;
		}
	}

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored. Any result other than 1, including a cancelled activity
		// (0), leaves the guide open.
		if (resultCode == 1) {
			startActivity(new Intent(getActivity(), ActivityMain.class));
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActivityMain.class);
		// Uses the extra key "leepFid". The position is valid because the adapter shows this same
		// list.
		intent.putExtra("leepFid",
				entityColleges.get(position).getFid());
		startActivity(intent);
		getActivity().finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 成功
				entityColleges = (ArrayList<EntityCollege>) msg.obj;
				adapterGuide.setEntityColleges(entityColleges);
				adapterGuide.notifyDataSetChanged();
				frameLoading.hideFrame();
				break;
			// Failure hides the loading frame and says why; login and register stay open.
			case 1: // 失败
				frameLoading.hideFrame();
				Toast.makeText(getActivity(), "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
