/*
 * Drives the discovery tab. Three buttons open the activities, college zone or hot screens. The
 * activities and hot buttons first need a logged-in user in Utile.entityUserInfo, and without one
 * they open ActivityLogin for request code 0. The fragment also holds two child fragments and
 * page-change handling. onPageSelected switches ActivityMain's ignored view and GestureMenu, and
 * refreshes the second child with Utile.collage on any page but the first. It also slides an
 * underline from previousPage to the new page.
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.ObroRia.Utile.Utile;

import java.util.ArrayList;

public class FragmentDiscover extends FragmentBase implements
        ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Index 0 is FragmentDiscoverTenHot and index 1 is FragmentDiscoverTen. onPageSelected casts
     * index 1, so this order must be kept.
     */
    private ArrayList<FragmentBase> fragmentBases = new ArrayList<>();
    private int previousPage = 0;//上一次选中的页
    private int screenWidth = 0;
    private View line;
    private ArrayList<Button> buttons = new ArrayList<>();
    private ActivityMain activityMain;
    /**
     * Set only by the one-argument constructor. selectFragment uses it, and the no-argument
     * constructor leaves it null.
     */
    private FragmentManager fragmentManager;

    public FragmentDiscover() {

    }

    public FragmentDiscover(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int setContent() {
        return R.layout.fragment_discover_v2;
    }

    @Override
    public void initView() {
        // The host must be an ActivityMain, because onPageSelected calls its ignored-view methods.
        activityMain = (ActivityMain) getActivity();

        fragmentBases.add(new FragmentDiscoverTenHot());
        fragmentBases.add(new FragmentDiscoverTen());
        contentView.findViewById(R.id.discovery_btn_activities).setOnClickListener(this);
        contentView.findViewById(R.id.discovery_btn_college).setOnClickListener(this);
        contentView.findViewById(R.id.discovery_btn_hot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.discovery_btn_activities:
                if (Utile.entityUserInfo != null) {
                    startActivity(new Intent(getActivity(), ActivityMeeting.class));
                } else {
                    // Without a logged-in user, ActivityLogin is started for a result instead. All
                    // three buttons use request code 0.
                    startActivityForResult(new Intent(getActivity(),
                            ActivityLogin.class), 0);
                }
                break;
            case R.id.discovery_btn_college:
                startActivityForResult(new Intent(getActivity(),
                        ActivityCollegeZone.class), 0);
                break;
            case R.id.discovery_btn_hot:
                if (Utile.entityUserInfo != null) {
                    startActivity(new Intent(getActivity(), ActivityDiscoverTenHot.class));
                } else {
                    startActivityForResult(new Intent(getActivity(),
                            ActivityLogin.class), 0);
                }
                break;
        }
    }

    /**
     * Moves the underline by half a screen per page index. With a screenWidth of 1080, going from
     * page 0 to page 1 slides it from 0 to 540; screenWidth/2 is integer division done first. Only
     * a position below buttons.size() starts an animation, and setFillAfter keeps the line at its
     * end point.
     */
    private void selectPage(int position) {
        for (int i = 0; i < buttons.size(); i++) {
            if (position == i) {
                float fromXDelta = previousPage * (screenWidth / 2);
                float toXDelta = i * (screenWidth / 2);
                Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
                animation.setDuration(300);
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
    public void onPageSelected(int position) {
        // Page 0 calls removeIgnoredView and sets GestureMenu true. Any other page does the
        // reverse and refreshes the FragmentDiscoverTen at index 1 with Utile.collage.
        if (position == 0) {
            activityMain.removeIgnoredView();
            GestureMenu = true;
        } else {
            activityMain.addIgnoredView();
            GestureMenu = false;
            FragmentDiscoverTen fragmentDiscoverTen = (FragmentDiscoverTen) fragmentBases.get(1);
            fragmentDiscoverTen.onRefresh(Utile.collage);
        }
        selectPage(position);
        // Updated after selectPage because selectPage reads the old value as the start of the
        // animation.
        previousPage = position;
    }

    /**
     * Calls onRefresh on the fragment at position, shows it and hides all the others in one
     * transaction. commitAllowingStateLoss lets the commit go through even after the state has
     * been saved, but then the change can be lost when the state is restored.
     */
    private void selectFragment(int position) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentBases.size(); i++) {
            if (position == i) {
                FragmentBase fragmentBase = fragmentBases.get(i);
                fragmentBase.onRefresh();
                fragmentTransaction.show(fragmentBase);
            } else {
                fragmentTransaction.hide(fragmentBases.get(i));
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
}
