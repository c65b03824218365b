/*
 * Wraps an activity's content in a layer above a scrollable menu column and a shadow image, and
 * places all of them from one progress value between 0 (closed) and 1 (open). attachToActivity
 * must run before touches have any effect, because interception gives up while no content is
 * attached. onInterceptTouchEvent turns horizontal drags into progress changes and settles to open
 * or closed on release. openMenu and closeMenu animate progress and notify the OnMenuListener only
 * when the open flag actually changes. Menu rows go into the inner LinearLayout, with the head row
 * kept at index 0.
 */
package com.ObroRia.Utile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ObroRia.Activity.R;

import java.util.ArrayList;

/**
 * 侧滑菜单：挂在Activity的DecorView上，菜单列在下层，Activity原有内容在上层。
 * 打开时内容缩小并右移露出菜单，关闭时还原。从左向右滑动打开、向左滑动关闭，
 * 起点落在忽略的view上时不响应；菜单打开时点一下内容即关闭。
 */
public class ResideMenu extends FrameLayout {

    /**
     * When fully open, the content shrinks to 75% and the shadow's height to 70%, and both shift
     * right by 60% of this view's width.
     */
    private static final float CONTENT_SCALE = 0.75f;
    private static final float SHADOW_SCALE = 0.7f;
    private static final float OPEN_OFFSET = 0.6f;

    private ImageView imageView_background;
    private ImageView imageView_shadow;
    private ScrollView scrollView_menu;
    private LinearLayout linearLayout_menu;
    private View viewContent;
    private RMRowHead rmRowHead;
    private OnMenuListener menuListener;
    /**
     * While the menu is closed, touches that start inside these views can't open it by dragging.
     */
    private ArrayList<View> ignoredViews = new ArrayList<View>();
    private ValueAnimator animator;
    private boolean isOpened = false;
    /** 当前打开程度，0为关闭，1为完全打开 */
    private float progress = 0;

    private int touchSlop;
    private float downX, downY;
    private float downProgress;
    private boolean touchIgnored;
    private boolean touchOnContent;
    private boolean dragging;
    /**
     * True while cancelChildren re-dispatches, so this view doesn't intercept its own synthetic
     * cancel event.
     */
    private boolean sendingCancel;
    /**
     * Scratch rectangle shared by the content hit test and the ignored-view check.
     */
    private Rect rect = new Rect();

    public ResideMenu(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.menu_reside, this);
        imageView_background = (ImageView) findViewById(R.id.imageview_menu_background);
        imageView_shadow = (ImageView) findViewById(R.id.imageview_menu_shadow);
        scrollView_menu = (ScrollView) findViewById(R.id.scrollview_menu);
        linearLayout_menu = (LinearLayout) findViewById(R.id.linearlayout_menu);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * 把Activity的内容移入菜单之上，并以菜单替换DecorView的第一个子view
     */
    public void attachToActivity(Activity activity) {
        // Takes the DecorView's first child out, re-adds it under this view and puts this view in
        // its place, so the whole window content moves with the menu.
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewContent = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        addView(viewContent);
        viewDecor.addView(this, 0);
        // Applies the closed layout: menu and shadow invisible, content at full size.
        applyProgress(0);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setBackground(int drawableRes) {
        imageView_background.setImageResource(drawableRes);
    }

    public void addMenuHead(RMRowHead rmRowHead) {
        // Only one head is kept; a new head replaces the previous one at index 0.
        if (this.rmRowHead != null) {
            linearLayout_menu.removeView(this.rmRowHead);
        }
        this.rmRowHead = rmRowHead;
        linearLayout_menu.addView(rmRowHead, 0);
    }

    public RMRowHead getRmRowHead() {
        return rmRowHead;
    }

    /**
     * 移除所有菜单项，保留头部
     */
    public void removeAllItem() {
        // Walks backward so that removing a child doesn't shift the indices still to be visited.
        for (int i = linearLayout_menu.getChildCount() - 1; i >= 0; i--) {
            if (linearLayout_menu.getChildAt(i) != rmRowHead) {
                linearLayout_menu.removeViewAt(i);
            }
        }
    }

    public void addMenuItem(RMRowCommon item) {
        linearLayout_menu.addView(item);
    }

    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void openMenu() {
        // Always animates, even when already open, but fires the listener only on the change from
        // closed to open.
        animateTo(1);
        if (!isOpened) {
            isOpened = true;
            if (menuListener != null) {
                menuListener.openMenu();
            }
        }
    }

    public void closeMenu() {
        animateTo(0);
        if (isOpened) {
            isOpened = false;
            if (menuListener != null) {
                menuListener.closeMenu();
            }
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current progress, so a released drag or an interrupted animation
        // continues from where it is.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    /**
     * 按打开程度摆放内容、阴影和菜单列；关闭时菜单不可见，不接收触摸
     */
    private void applyProgress(float p) {
        progress = p;
        // With width 1000 and p = 0.5, the content scales to 0.875 and moves 300 px right. The
        // shadow's height scales to 0.85 and it sits at 280 px. The menu column is shifted 100 px
        // left at half opacity.
        float offset = getWidth() * OPEN_OFFSET * p;
        float contentScale = 1 - (1 - CONTENT_SCALE) * p;
        float shadowScale = 1 - (1 - SHADOW_SCALE) * p;
        if (viewContent != null) {
            viewContent.setScaleX(contentScale);
            viewContent.setScaleY(contentScale);
            viewContent.setTranslationX(offset);
        }
        imageView_shadow.setScaleX(contentScale);
        imageView_shadow.setScaleY(shadowScale);
        imageView_shadow.setTranslationX(offset - getWidth() * 0.04f * p);
        imageView_shadow.setAlpha(p);
        scrollView_menu.setAlpha(p);
        scrollView_menu.setTranslationX(-getWidth() * 0.2f * (1 - p));
        // Hidden at exactly 0, so the menu column receives no touches while closed.
        int visibility = p > 0 ? View.VISIBLE : View.INVISIBLE;
        imageView_shadow.setVisibility(visibility);
        scrollView_menu.setVisibility(visibility);
    }

    /**
     * ActivityMain在分发触摸事件前先调用这里，返回true表示事件由菜单处理；
     * 未处理的事件还会经由ViewGroup再次传到这里，所以同一事件重复处理结果不变。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Skips its own synthetic cancel, and does nothing before attachToActivity has supplied
        // the content.
        if (sendingCancel || viewContent == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // The progress at touch-down is the base that the drag distance is added to.
                downProgress = progress;
                dragging = false;
                viewContent.getHitRect(rect);
                // When open, a touch landing on the shrunken content is claimed at once, so it
                // closes the menu instead of reaching the content's views.
                touchOnContent = isOpened && rect.contains((int) x, (int) y);
                // Checked only while closed; with the menu open, a drag starting anywhere can
                // close it.
                touchIgnored = !isOpened && isInIgnoredView(x, y);
                return touchOnContent;
            case MotionEvent.ACTION_MOVE:
                if (touchIgnored) {
                    return false;
                }
                float dx = x - downX;
                // A drag starts when the horizontal movement exceeds both the slop and the
                // vertical movement, and points right to open or left to close.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)
                        && (isOpened ? dx < 0 : dx > 0)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (!touchOnContent) {
                        // Children have already had the down event, so they get a cancel before
                        // the menu takes over; content touches were claimed from the start and
                        // need none.
                        cancelChildren(ev);
                    }
                }
                if (dragging) {
                    // E.g. with width 1000, a 300 px drag right from closed gives 300 / 600 = 0.5;
                    // the result is clamped to 0..1.
                    float p = downProgress + dx / (getWidth() * OPEN_OFFSET);
                    applyProgress(Math.max(0, Math.min(1, p)));
                    return true;
                }
                return touchOnContent;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles to whichever end is nearer; exactly 0.5 closes.
                    if (progress > 0.5f) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                if (touchOnContent) {
                    touchOnContent = false;
                    // Only a real lift closes the menu; a cancelled tap just ends the gesture.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        closeMenu();
                    }
                    return true;
                }
                return false;
        }
        // Other actions, such as extra pointers, are claimed only while a drag or a content tap is
        // in progress.
        return dragging || touchOnContent;
    }

    /**
     * 菜单接管手势时，让已收到按下事件的子view收到取消
     */
    private void cancelChildren(MotionEvent ev) {
        // A copy is sent so the original event, still being dispatched, stays unchanged; the copy
        // is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        sendingCancel = true;
        super.dispatchTouchEvent(cancel);
        sendingCancel = false;
        cancel.recycle();
    }

    private boolean isInIgnoredView(float x, float y) {
        for (View view : ignoredViews) {
            // Only views that are shown and have a visible area count.
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }
}
