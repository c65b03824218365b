/*
 * Holds one FragmentHomePage per college in a ViewPager. If a user is logged in, the colleges come
 * from that user's followed list; otherwise page 1 of all colleges is fetched. Each successful
 * reply rebuilds the pages and a new adapter. It then moves to the college whose fid was last
 * stored by PageRefresh or Leep. Utile.collage always holds the fid of the page being shown. Only
 * page 0 leaves the main activity's menu gesture enabled.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterViewPagerState;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class FragmentHome extends FragmentBase implements ViewPager.OnPageChangeListener {

	private FrameLoading frameLoading;

	/**
	 * Static, so the manager given to the one-argument constructor is also used by instances made
	 * with the no-argument constructor.
	 */
	private static FragmentManager fragmentManager;
	private AdapterViewPagerState adapterViewPagerState;

	private ViewPager viewPager;
	private ActivityMain activityMain;
	private ArrayList<FragmentBase> fragmentBases;
	private ArrayList<EntityCollege> entityColleges;

	/**
	 * Starts empty, so after the first load the pager stays on page 0 unless Leep or PageRefresh
	 * stored a matching fid.
	 */
	private String fid = "";

	private String pageIndex = "1";
	private String displayNumber = "100";

	public FragmentHome() {
	}

	public FragmentHome(FragmentManager fragmentManager) {
		FragmentHome.fragmentManager = fragmentManager;
	}

	@Override
	public int setContent() {
		return R.layout.fragment_home;
	}

	@Override
	public void initView() {
		// Page 0 is shown first, and only page 0 allows the menu gesture.
		GestureMenu = true;
		activityMain = (ActivityMain) getActivity();
		frameLoading = new FrameLoading(getActivity(), contentView);

		frameLoading.setBackground(R.color.bg_main);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_home);
		viewPager.setOnPageChangeListener(this);

		frameLoading.showFrame();
		// The same login-based choice of request is repeated in PageRefresh.
		if (Utile.entityUserInfo != null) {
			System.out.println(Utile.entityUserInfo.getUserId() + "");
			bbsServer.AttentionCollegeList(handler,
					Utile.entityUserInfo.getUserId());
		} else {
			bbsServer.AllCollege(handler, "1", "", pageIndex, displayNumber,
					null);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 请求网络数据成功
				// On an empty list, ActivityCollege opens instead and the pager keeps its previous
				// adapter, and entityColleges the colleges that adapter shows.
				if (((ArrayList<EntityCollege>) msg.obj).size() != 0) {
					entityColleges = (ArrayList<EntityCollege>) msg.obj;
					fragmentBases = new ArrayList<FragmentBase>();
					for (int i = 0; i < entityColleges.size(); i++) {
						fragmentBases.add(new FragmentHomePage(entityColleges.get(i)));
					}
					// The pager starts at item 0. If setCurrentItem below moves to another page,
					// onPageSelected overwrites this value.
					Utile.collage = entityColleges.get(0).getFid();
					// A fresh adapter is built on every reply, so pages from an older list are not
					// reused.
					adapterViewPagerState = new AdapterViewPagerState(fragmentManager);
					adapterViewPagerState.setFragmentBases(fragmentBases);
					viewPager.setAdapter(adapterViewPagerState);
					for (int i = 0; i < entityColleges.size(); i++) {
						if (entityColleges.get(i).getFid().equals(fid)) {
							viewPager.setCurrentItem(i);
							break;
						}
					}
				} else {
					startActivityForResult(new Intent(getActivity(), ActivityCollege.class), 0);
					Toast.makeText(getActivity(), "至少关注一所大学", Toast.LENGTH_SHORT).show();
				}
				frameLoading.hideFrame();
				break;
			case 1: // 请求网络数据失败
				frameLoading.hideFrame();
				Toast.makeText(getActivity(), "加载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This only forwards to super, so no reload happens here when ActivityCollege returns.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// On pages past the first, the ignored view is registered so that horizontal swipes go to
		// the pager instead of the menu.
		if (position == 0) {
			activityMain.removeIgnoredView();
			GestureMenu = true;
		} else {
			activityMain.addIgnoredView();
			GestureMenu = false;
		}
		// Pager positions and entityColleges indices match because the pages were built from this
		// list in order.
		Utile.collage = entityColleges.get(position).getFid();
	}

	/**
	 * Does nothing if no loaded college has the given fid.
	 */
	public void PageSelect(String fid) {
		for (int i = 0; i < entityColleges.size(); i++) {
			if (entityColleges.get(i).getFid().equals(fid)) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}

	public void PageRefresh(String fid) {
		// Stored so the handler can select this college once the reloaded list arrives.
		this.fid = fid;
		frameLoading.showFrame();
		if (Utile.entityUserInfo != null) {
			bbsServer.AttentionCollegeList(handler,
					Utile.entityUserInfo.getUserId());
		} else {
			bbsServer.AllCollege(handler, "1", "", pageIndex, displayNumber,
					null);
		}
	}

	public void Leep(String leepFid) {
		// Only stores the fid; it takes effect when the next list reply is handled.
		this.fid = leepFid;
	}

	public void refreshCurrentPage() {
		// The cast holds because every page the handler creates is a FragmentHomePage.
		FragmentHomePage cur = (FragmentHomePage) adapterViewPagerState.getItem(viewPager.getCurrentItem());
		cur.refresh();
	}
}
