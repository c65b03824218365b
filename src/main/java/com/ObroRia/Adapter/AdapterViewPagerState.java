/*
 * Feeds a ViewPager a list of fragments that can be swapped at any time. The list starts empty, so
 * the pager shows no pages until setFragmentBases is called.
 */
package com.ObroRia.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ObroRia.Activity.FragmentBase;

import java.util.ArrayList;

/**====================
 * 用 来 填 充 可 变 页 面 的 ViewPager
 * <br>====================
 */
public class AdapterViewPagerState extends FragmentStatePagerAdapter {

	private ArrayList<FragmentBase> fragmentBases = new ArrayList<FragmentBase>();

	public AdapterViewPagerState(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Replaces the reference to the list, not its contents, then tells the pager that the count
	 * and pages may have changed.
	 */
	public void setFragmentBases(ArrayList<FragmentBase> fragmentBases) {
		this.fragmentBases = fragmentBases;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentBases.get(position);
	}

	@Override
	public int getCount() {
		return fragmentBases.size();
	}
}
