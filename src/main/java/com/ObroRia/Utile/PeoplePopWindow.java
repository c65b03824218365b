/*
 * Shows a full-screen popup with a wheel of group sizes from 3 to 49 people, a choose button and a
 * cancel control. The caller supplies the choose button's click listener and the wheel's change
 * listener, so reading and acting on the selection happens outside this class, which only runs the
 * entrance and exit animations. Any touch on the backdrop or the cancel button starts
 * dismissAnimation, which slides the panel out, fades the backdrop and closes the window after 400
 * ms.
 */
package com.ObroRia.Utile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ObroRia.Activity.R;
import com.ObroRia.WheelView.OnWheelChangedListener;
import com.ObroRia.WheelView.WheelAdapter;
import com.ObroRia.WheelView.WheelView;

import java.util.ArrayList;

public class PeoplePopWindow extends PopupWindow implements View.OnTouchListener, View.OnClickListener {

    private Activity activity;
    private LinearLayout linearLayout_background;
    private LinearLayout linearLayout_view;
    private View contentView;
    private ArrayList<String> labels = new ArrayList<String>();

    @SuppressLint("ClickableViewAccessibility")
    public PeoplePopWindow(Activity activity, View.OnClickListener onClickListener, OnWheelChangedListener onWheelChangedListener) {
        super(activity);
        this.activity = activity;
        // initView inflates with the activity field, so the field must be assigned before this
        // call.
        initView(onClickListener, onWheelChangedListener);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void initView(View.OnClickListener onClickListener, OnWheelChangedListener onWheelChangedListener) {
        contentView = LinearLayout.inflate(activity, R.layout.view_point_pop, null);
        contentView.findViewById(R.id.button_view_point_pop_cancel).setOnTouchListener(this);
        // Choosing does not close the popup here; the caller's listener has to call
        // dismissAnimation if it should.
        contentView.findViewById(R.id.button_view_point_pop_choice).setOnClickListener(onClickListener);
        // Builds 47 labels, "3人" to "49人", so wheel index n stands for n + 3 people; index 0 is
        // "3人".
        for (int i = 3; i < 50; i++) {
            labels.add(i + "人");
        }
        final WheelView wheelView = (WheelView) contentView.findViewById(R.id.wheelview_view_point_pop);
        wheelView.addChangingListener(onWheelChangedListener);
        wheelView.setAdapter(new WheelAdapter() {

            @Override
            public int getMaximumLength() {
                // The longest label, "49人", is three characters.
                return 3;
            }

            @Override
            public int getItemsCount() {
                return labels.size();
            }

            @Override
            public String getItem(int index) {
                return labels.get(index);
            }
        });
        linearLayout_view = (LinearLayout) contentView.findViewById(R.id.linearlayout_edit_view);
        linearLayout_background = (LinearLayout) contentView.findViewById(R.id.linearlayout_edit_background);
        linearLayout_background.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Runs on every touch event, from the first down onward, for both the backdrop and the
        // cancel button; returning true consumes the events so neither view passes them on.
        dismissAnimation();
        return true;
    }

    /**
     * Only this show method is overridden, so the entrance animation plays only when shown through
     * it; the panel stays hidden until the backdrop's fade-in ends.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        linearLayout_view.setVisibility(View.INVISIBLE);
        Animation animation_in = AnimationUtils.loadAnimation(activity,
                R.anim.anim_share_bg_in);
        linearLayout_background.startAnimation(animation_in);
        animation_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout_view.setVisibility(View.VISIBLE);
                linearLayout_view.startAnimation(AnimationUtils.loadAnimation(
                        activity, R.anim.anim_people_in));
            }
        });
    }

    public void dismissAnimation() {
        Animation animation_out = AnimationUtils.loadAnimation(activity,
                R.anim.anim_people_out);
        linearLayout_view.startAnimation(animation_out);
        animation_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout_view.setVisibility(View.INVISIBLE);
                linearLayout_background.startAnimation(AnimationUtils
                        .loadAnimation(activity, R.anim.anim_share_bg_out));
            }
        });
        // The window closes on this fixed 400 ms timer, not at the end of the animations; new
        // Handler() needs the calling thread's looper, such as the UI thread's.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
    }
}
