/*
 * Shows a full-screen popup with a transparent window background. Its backdrop fades in before the
 * option sheet slides in, and closing plays these steps in reverse. The constructor wires the two
 * action buttons to the caller's listener, and the cancel button and the backdrop to this class,
 * whose onClick only runs dismissAnimation. The caller's buttons don't close the popup by
 * themselves. dismissAnimation chains the sheet-out and backdrop-out animations and dismisses the
 * window on a fixed timer.
 */
package com.ObroRia.Utile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ObroRia.Activity.R;

/**
 * Full-screen popup for managing my activity. The caller's listener receives the clicks on
 * button_meeting_pop1 (查看报名) and button_meeting_pop2 (删除活动); the backdrop and 取消 close it.
 */
public class MyMeetingPopWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private LinearLayout linearLayout_background;
    private LinearLayout linearLayout_view;
    private View contentView;

    public MyMeetingPopWindow(Activity activity, View.OnClickListener onClickListener) {
        super(activity);
        this.activity = activity;
        // Inflated without a parent; the MATCH_PARENT width and height set below size the window.
        contentView = LinearLayout.inflate(activity, R.layout.view_my_meeting_pop, null);
        linearLayout_background = (LinearLayout) contentView.findViewById(R.id.linearlayout_pop_background);
        linearLayout_view = (LinearLayout) contentView.findViewById(R.id.linearlayout_pop_view);
        contentView.findViewById(R.id.button_meeting_pop1).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.button_meeting_pop2).setOnClickListener(onClickListener);
        // Cancel and backdrop taps share this class's onClick, which closes the popup with
        // animation.
        contentView.findViewById(R.id.button_meeting_pop3).setOnClickListener(this);
        linearLayout_background.setOnClickListener(this);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Fully transparent, so only the layout's own backdrop colours what lies behind it.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onClick(View v) {
        dismissAnimation();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The sheet stays hidden until the backdrop fade-in ends, then slides in.
        linearLayout_view.setVisibility(View.INVISIBLE);
        Animation animation_in = AnimationUtils.loadAnimation(activity, R.anim.anim_share_bg_in);
        animation_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Revealed only now, so the sheet's slide-in starts after the backdrop has
                // finished fading in.
                linearLayout_view.setVisibility(View.VISIBLE);
                linearLayout_view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_people_in));
            }
        });
        // The backdrop fade-in is the first step; its end listener starts the sheet animation.
        linearLayout_background.startAnimation(animation_in);
    }

    /**
     * Slides the sheet out, fades the backdrop, and removes the window after 400 ms.
     */
    public void dismissAnimation() {
        Animation animation_out = AnimationUtils.loadAnimation(activity, R.anim.anim_people_out);
        animation_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Kept invisible after sliding out so it doesn't reappear at its resting place
                // while the backdrop fades.
                linearLayout_view.setVisibility(View.INVISIBLE);
                linearLayout_background.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_share_bg_out));
            }
        });
        linearLayout_view.startAnimation(animation_out);
        // The window is dismissed 400 ms after the sheet animation starts, whatever the
        // animations' lengths; the Handler posts to the looper of the thread calling this method.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 400);
    }
}
