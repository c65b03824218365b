/*
 * Shows a full-screen popup where the user picks one of three options in a first button group and
 * one of four in a second, then receives the matching labels. The constructor inflates the layout
 * through initView, which makes each group single-select by disabling the chosen button, so
 * disabled means selected. The submit button reads the first disabled index in each group, maps it
 * to a label, starts the closing sequence and calls submit on the listener. showAsDropDown fades
 * the backdrop in before revealing the panel, and dismissAnimation reverses this.
 */
package com.ObroRia.Utile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ObroRia.Activity.R;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class MeetingPopWindow extends PopupWindow implements View.OnTouchListener {

    private LinearLayout linearLayout_background;
    private LinearLayout linearLayout_view;
    private View contentView;
    private Activity activity;
    /**
     * First group, pop1 to pop3 as indexes 0 to 2; the index picks one of the three labels built
     * in the submit handler.
     */
    private ArrayList<Button> buttons1 = new ArrayList<Button>();
    /**
     * Second group, pop4 to pop7 as indexes 0 to 3; the index picks one of the four group-size
     * labels in the submit handler.
     */
    private ArrayList<Button> buttons2 = new ArrayList<Button>();
    /**
     * Must be set before the submit button is pressed, as submit is called on it directly; dismiss
     * is only sent when it is non-null.
     */
    private OnWindowDismiss onWindowDismiss;

    @SuppressLint("ClickableViewAccessibility")
    public MeetingPopWindow(Activity activity) {
        super(activity);
        // initView gets the activity as a parameter because the field is assigned only on the next
        // line; the click listeners read the field later, once it is set.
        initView(activity);
        this.activity = activity;
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setOnWindowDismiss(OnWindowDismiss onWindowDismiss) {
        this.onWindowDismiss = onWindowDismiss;
    }

    private void initView(Context context) {
        contentView = LinearLayout.inflate(context, R.layout.view_meeting_pop,
                null);
        linearLayout_background = (LinearLayout) contentView
                .findViewById(R.id.linearlayout_pop_background);
        linearLayout_view = (LinearLayout) contentView
                .findViewById(R.id.linearlayout_pop_view);
        buttons1.add((Button) contentView.findViewById(R.id.button_meeting_pop1));
        buttons1.add((Button) contentView.findViewById(R.id.button_meeting_pop2));
        buttons1.add((Button) contentView.findViewById(R.id.button_meeting_pop3));
        buttons2.add((Button) contentView.findViewById(R.id.button_meeting_pop4));
        buttons2.add((Button) contentView.findViewById(R.id.button_meeting_pop5));
        buttons2.add((Button) contentView.findViewById(R.id.button_meeting_pop6));
        buttons2.add((Button) contentView.findViewById(R.id.button_meeting_pop7));
        // A tap on the backdrop closes the popup once, when the finger lifts; onTouch consumes
        // every event.
        linearLayout_background.setOnTouchListener(this);
        contentView.findViewById(R.id.button_meeting_pop_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] sex = {
                        "",
                        "男",
                        "女"
                };
                // Starts at 0, so with no disabled button the first label is used; the click
                // handlers below leave exactly one button disabled after any click in the group.
                int s = 0;
                for (int i = 0; i < buttons1.size(); i++) {
                    if (!buttons1.get(i).isEnabled()) {
                        s = i;
                        break;
                    }
                }
                // Example: if the third button of the second group (index 2) is disabled, p
                // becomes 2 and the label sent is "3-6".
                String[] peoplenum = {
                        "",
                        "2",
                        "3-6",
                        "6+"
                };
                int p = 0;
                for (int i = 0; i < buttons2.size(); i++) {
                    if (!buttons2.get(i).isEnabled()) {
                        p = i;
                        break;
                    }
                }
                // The closing starts first, but submit is delivered at once while the listener's
                // dismiss waits for the 400 ms delay, so the listener always sees submit before
                // dismiss.
                dismissAnimation();
                onWindowDismiss.submit(sex[s], peoplenum[p]);
            }
        });

        for (int i = 0; i < buttons1.size(); i++) {
            // Final copy of the loop index so the anonymous listener knows which button it belongs
            // to.
            final int id = i;
            buttons1.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every click rewrites the whole group: the tapped button is disabled and
                    // turned white, the rest re-enabled in dark blue, so the chosen button cannot
                    // be tapped again until another one is chosen.
                    for (int i = 0; i < buttons1.size(); i++) {
                        if (id == i) {
                            buttons1.get(i).setEnabled(false);
                            buttons1.get(i).setTextColor(
                                    activity.getResources().getColor(
                                            android.R.color.white));
                        } else {
                            buttons1.get(i).setEnabled(true);
                            buttons1.get(i).setTextColor(
                                    activity.getResources().getColor(
                                            R.color.button_dark_blue));
                        }
                    }
                }
            });
        }

        for (int i = 0; i < buttons2.size(); i++) {
            final int id = i;
            buttons2.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int i = 0; i < buttons2.size(); i++) {
                        if (id == i) {
                            buttons2.get(i).setEnabled(false);
                            buttons2.get(i).setTextColor(
                                    activity.getResources().getColor(
                                            android.R.color.white));
                        } else {
                            buttons2.get(i).setEnabled(true);
                            buttons2.get(i).setTextColor(
                                    activity.getResources().getColor(
                                            R.color.button_dark_blue));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismissAnimation();
        }
        return true;
    }

    /**
     * The panel slides out; when that ends it is hidden and the backdrop fades out. The window
     * itself closes on a separate 400 ms timer rather than at the animations' end, so it goes at
     * that time whatever length the animation resources have.
     */
    public void dismissAnimation() {
        Animation animation_out = AnimationUtils.loadAnimation(activity,
                R.anim.anim_share_out);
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
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread where the touch and click callbacks arrive.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (onWindowDismiss != null) {
                    onWindowDismiss.dismiss();
                }
                dismiss();
            }
        }, 400);
    }

    /**
     * Only this show method is overridden, so the entrance animation plays only when the popup is
     * shown through it; the panel stays hidden until the backdrop's fade-in ends.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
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
                        activity, R.anim.anim_share_in));
            }
        });
    }

    public interface OnWindowDismiss {
        public void dismiss();

        public void submit(String sex, String peopleNum);
    }

}
