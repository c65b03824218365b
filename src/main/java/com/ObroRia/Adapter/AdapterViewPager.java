/*
 * Feeds a fixed list of fragments to a ViewPager by position, and the page count is the list's
 * size. The list is the caller's own object, held by reference rather than copied.
 */
package com.ObroRia.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ObroRia.Activity.FragmentBase;

import java.util.ArrayList;

/**====================
 * 用 来 填 充 固 定 页 面 的 ViewPager
 * <br>====================
 */
public class AdapterViewPager extends FragmentPagerAdapter {

	private ArrayList<FragmentBase> fragmentBases;

	public AdapterViewPager(FragmentManager fm, ArrayList<FragmentBase> fragmentBases) {
		super(fm);
		this.fragmentBases = fragmentBases;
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
