/*
 * Entry screen. It loads the locally saved user into Utile.entityUserInfo and logs that user into
 * chat through UILApplication. It then records the last known location into Utile.lat and
 * Utile.lot and sends it to the server. Finally it either jumps straight to ActivityMain or shows
 * a four-page guide pager, depending on the "isFirst" preference. The user and location steps run
 * before that choice, so both routes get them.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterViewPager;
import com.ObroRia.UILApplication;
import com.ObroRia.Utile.Utile;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 启动界面：读取本地保存的用户和当前位置，第一次运行时显示引导页，否则直接进入主界面
 */
public class ActivityGuide extends ActivityBase implements ViewPager.OnPageChangeListener {

	/** 引导页 */
	private ViewPager viewPager;
	/** 引导页圆点所在行 */
	private LinearLayout linearLayout_point;
	/** 三张引导图对应的圆点 */
	private ArrayList<ImageView> points = new ArrayList<ImageView>();

	@Override
	public int setContent() {
		return R.layout.activity_guide;
	}

	@SuppressLint("WorldReadableFiles")
	@Override
	public void initView() {
		// 本地数据库中保存的用户即为已登录用户，没有则为 null
		Utile.entityUserInfo = bbsServer.getUserInfo();
		if (Utile.entityUserInfo != null) {
			// 聊天账号随本地保存的用户自动登录
			try {
				// ok() does nothing; a failure only shows a toast, and a NoSuchAlgorithmException
				// is just printed, so startup goes on in every case.
				UILApplication.getInstance().Login(this, Utile.entityUserInfo.getUserName(), new UILApplication.IMLR() {
					@Override
					public void ok() {
					}

					@Override
					public void fail(String err) {
						Toast.makeText(ActivityGuide.this, "聊天登录失败:" + err, Toast.LENGTH_SHORT).show();
					}
				});
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		initLocation();

		SharedPreferences sharedPreferences = getSharedPreferences("ZhiJian",
				Context.MODE_PRIVATE);
		// A missing key reads as true, so the guide shows when the flag has never been written.
		if (!sharedPreferences.getBoolean("isFirst", true)) {
			// finish drops this screen from the back stack, and return skips the pager setup, so
			// the view fields stay null on this route.
			startActivity(new Intent(this, ActivityMain.class));
			finish();
			return;
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		linearLayout_point = (LinearLayout) findViewById(R.id.linearlayout_guide_point);
		points.add((ImageView) findViewById(R.id.imageview_guide_point1));
		points.add((ImageView) findViewById(R.id.imageview_guide_point2));
		points.add((ImageView) findViewById(R.id.imageview_guide_point3));

		ArrayList<FragmentBase> fragmentBases = new ArrayList<FragmentBase>();
		fragmentBases.add(new FragmentGuidePage(R.drawable.pic_guide_1));
		fragmentBases.add(new FragmentGuidePage(R.drawable.pic_guide_2));
		fragmentBases.add(new FragmentGuidePage(R.drawable.pic_guide_3));
		// Four pages but only three points; the last page has no dot.
		fragmentBases.add(new FragmentGuidePageFinal());
		viewPager.setAdapter(new AdapterViewPager(getSupportFragmentManager(), fragmentBases));
		viewPager.setOnPageChangeListener(this);
		// Called by hand because the listener does not fire for the page shown at start.
		onPageSelected(0);
	}

	/**
	 * 取设备最近一次的位置作为用户坐标，已登录时上传到服务器
	 */
	private void initLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getProviders(false) includes disabled providers; the first one with a cached fix is
		// used, and no new fix is requested.
		for (String provider : locationManager.getProviders(false)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				Utile.lat = String.valueOf(location.getLatitude());
				Utile.lot = String.valueOf(location.getLongitude());
				break;
			}
		}
		if (Utile.entityUserInfo != null && !"".equals(Utile.lat)) {
			// The null handler means the server's reply is not handled here.
			bbsServer.UpdateLatLong(null, Utile.entityUserInfo.getUserId(), Utile.lat, Utile.lot);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 三张引导图各对应一个圆点，最后的选择大学页不显示圆点
		linearLayout_point.setVisibility(position < points.size() ? View.VISIBLE : View.GONE);
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setImageResource(i == position ? R.drawable.icon_point_d : R.drawable.icon_point_u);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
