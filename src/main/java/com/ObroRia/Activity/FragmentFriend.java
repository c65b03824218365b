/*
 * Hosts three friend sub-pages in a ViewPager under three tab buttons, with a one-third-width line
 * that slides under the selected tab. Tab clicks and page swipes both go through selectPage.
 * onPageSelected records currentTab afterwards, so the next slide starts from the right slot. Page
 * changes also toggle the main activity's ignored view and the GestureMenu flag, and onRefresh
 * passes the refresh on to every sub-page.
 */
package com.ObroRia.Activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.ObroRia.Adapter.AdapterViewPager;

import java.util.ArrayList;

public class FragmentFriend extends FragmentBase implements
		ViewPager.OnPageChangeListener {

	private ActivityMain activityMain;
	private View line;
	private ViewPager viewPager;
	/**
	 * Index of the tab the line currently sits under; it is the start point of the next slide.
	 */
	private int currentTab = 0;
	private int screenWidth = 0;
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private FragmentManager fragmentManager;
	private ArrayList<FragmentBase> fragmentBases = new ArrayList<FragmentBase>();

	public FragmentFriend(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public FragmentFriend() {

	}

	@Override
	public int setContent() {
		return R.layout.fragment_friend;
	}

	@Override
	public void initView() {

		// The first page is shown at start, so gestures begin enabled to match what
		// onPageSelected(0) sets.
		GestureMenu = true;
		activityMain = (ActivityMain) getActivity();
		line = contentView.findViewById(R.id.view_friend_line);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_friend);
		fragmentBases.add(new FragmentFriendMy());
		fragmentBases.add(new FragmentFriendSearch());
		fragmentBases.add(new FragmentFriendLocal());
		// Pages keep the order they were added in, and tab i maps to page i.
		viewPager.setAdapter(new AdapterViewPager(getFragmentManager(), fragmentBases));

		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
		// This is integer division: a 1000-pixel screen gives a 333-pixel line.
		layoutParams.width = screenWidth / 3;
		line.setLayoutParams(layoutParams);

		buttons.add((Button) contentView.findViewById(R.id.button_friend_tab1));
		buttons.add((Button) contentView.findViewById(R.id.button_friend_tab2));
		buttons.add((Button) contentView.findViewById(R.id.button_friend_tab3));

		for (int i = 0; i < buttons.size(); i++) {

			// A final copy of i is captured because the anonymous listener cannot refer to the
			// changing loop variable.
			final int j = i;
			buttons.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPage(j);
					viewPager.setCurrentItem(j);

				}
			});
		}

		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onRefresh() {
		// 每次切到好友页（也包括换了登录用户）各页重新加载
		for (FragmentBase fragmentBase : fragmentBases) {
			fragmentBase.onRefresh();
		}
	}

	private void selectPage(int id) {

		for (int i = 0; i < buttons.size(); i++) {

			if (id == i) {

				// Moves from the previous tab's slot (currentTab) to the new one; with width 1080, tab 0
				// to 2 slides from 0 to 720.
				float fromXDelta = (screenWidth / 3) * currentTab;
				float toXDelta = (screenWidth / 3) * i;

				Animation animation = new TranslateAnimation(fromXDelta,
						toXDelta, 0, 0);
				animation.setDuration(300);
				// setFillAfter keeps the line at its end position; without it the view jumps back
				// to its layout spot once the 300 ms run ends.
				animation.setFillAfter(true);
				line.startAnimation(animation);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int id) {

		// Only the first page turns the gesture menu back on; the other two turn it off and
		// register the ignored view.
		if (id == 0) {

			activityMain.removeIgnoredView();
			GestureMenu = true;
		} else {

			activityMain.addIgnoredView();
			GestureMenu = false;
		}

		selectPage(id);
		// Updated after selectPage, so that call still animates from the previous tab.
		currentTab = id;
	}
}
