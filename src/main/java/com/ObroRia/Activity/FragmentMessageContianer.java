/*
 * Hosts a ViewPager that holds a single FragmentMessage page through AdapterViewPagerState.
 * onRefresh passes the refresh on to each page before its own. The page-change callbacks do
 * nothing, so the pager keeps no selection state here.
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.ObroRia.Adapter.AdapterViewPagerState;
import com.ObroRia.Utile.FrameLoading;

import java.util.ArrayList;

public class FragmentMessageContianer extends FragmentBase implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ArrayList<FragmentBase> fragmentBases;
	private AdapterViewPagerState adapterViewPagerState;
	private FragmentManager fragmentManager;
	private FrameLoading frameLoading;

	public FragmentMessageContianer() {
	}

	/**
	 * The no-argument constructor leaves it null, so initView hands the pager adapter the
	 * fragment's own manager, the one ActivityMain passes here.
	 */
	public FragmentMessageContianer(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int setContent() {
		return R.layout.fragment_message_container;
	}

	@Override
	public void initView() {
		GestureMenu = true;
		// A loading frame laid over contentView with the bg_main background.
		frameLoading = new FrameLoading(getActivity(), contentView);
		frameLoading.setBackground(R.color.bg_main);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_message);
		viewPager.setOnPageChangeListener(this);
		fragmentBases = new ArrayList<FragmentBase>();
		fragmentBases.add(new FragmentMessage());
		// The adapter is given getFragmentManager(), the manager that holds this container, not
		// the constructor's fragmentManager field.
		adapterViewPagerState = new AdapterViewPagerState(getFragmentManager());
		adapterViewPagerState.setFragmentBases(fragmentBases);
		viewPager.setAdapter(adapterViewPagerState);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onRefresh() {
		// fragmentBases is built in initView, so this loop reaches the pages only after the view
		// is set up.
		for (int i = 0, size = fragmentBases.size(); i < size; i++) {
			fragmentBases.get(i).onRefresh();
		}

		super.onRefresh();
	}
}
