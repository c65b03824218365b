/*
 * Lays out and draws the adapter's labels as a column centred on currentItem and shifted by offset
 * pixels, and moves that column from finger drags and from a Scroller animation. Both paths go
 * through scrollBy, which folds offset into currentItem whenever it passes half a row, clamps at
 * the ends and tells the listeners. When a drag ends, a fast release starts a fling and a slow one
 * calls settle. The scrolling runnable replays the Scroller's positions as pixel deltas and calls
 * settle once the Scroller is done, so unless a new touch stops it the column comes to rest with
 * offset zero.
 */
package com.ObroRia.WheelView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ObroRia.Activity.R;

import java.util.ArrayList;

/**
 * Vertical picker: the adapter's labels in a column, the centred one highlighted between two
 * lines. Dragging or flinging moves the column, which then settles on the nearest item; every
 * change of the centred item is reported to the listeners.
 */
public class WheelView extends View {

    /**
     * Only sets the measured height: five rows plus the vertical padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Null until setAdapter; getCount then reports zero, so touches are refused and onDraw draws
     * only the two lines.
     */
    private WheelAdapter adapter;
    private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /**
     * Index of the centred label, kept within 0 to count-1 by scrollBy.
     */
    private int currentItem = 0;
    /** How far the column is moved from the centred item, in pixels; positive is downwards. */
    private float offset = 0;
    /**
     * Row pitch in pixels, 2.2 times the 18sp text size: at a scale of 2 the text is 36 px and a
     * row is 79.2 px.
     */
    private float itemHeight;

    private Paint paintText;
    private Paint paintCurrent;
    private Paint paintLine;

    private Scroller scroller;
    /**
     * Scroller Y of the last animation frame; the runnable scrolls by the difference, so each run
     * has to start from 0.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float lastY;
    /**
     * Pixels per second, the same unit as the velocity read with computeCurrentVelocity(1000).
     */
    private int minFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(textSize);
        paintText.setColor(getResources().getColor(R.color.gray_text));
        // Copy of paintText, so it keeps the centred alignment; only size, weight and colour
        // change.
        paintCurrent = new Paint(paintText);
        paintCurrent.setTextSize(textSize * 1.15f);
        paintCurrent.setFakeBoldText(true);
        paintCurrent.setColor(getResources().getColor(R.color.button_dark_blue));
        paintLine = new Paint();
        paintLine.setColor(getResources().getColor(R.color.divider));
        paintLine.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        scroller.forceFinished(true);
        // A new layout is needed because the measured width depends on the adapter's maximum
        // length.
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // One sample glyph's width at the larger highlighted size times the longest label length:
        // 40 px times 6 gives 240 px plus padding.
        int width = (int) (paintCurrent.measureText("中") * maxLength) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
        int count = getCount();
        // Rows that fit in half the view plus one, so rows cut by the edges are drawn too: a 396
        // px view with 79.2 px rows gives 5 / 2 + 1 = 3, so items currentItem-3 to currentItem+3
        // are drawn, cut to the adapter's range.
        int range = (int) (getHeight() / itemHeight) / 2 + 1;
        for (int i = Math.max(0, currentItem - range); i <= Math.min(count - 1, currentItem + range); i++) {
            float y = centerY + (i - currentItem) * itemHeight + offset;
            Paint paint = i == currentItem ? paintCurrent : paintText;
            // Fade the labels towards the top and bottom edges.
            float distance = Math.min(1, Math.abs(y - centerY) / centerY);
            // Alpha falls from 255 at the centre to 76 at the edges; it is set on every row
            // because the two paints are shared by all rows.
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            // Baseline so that the label is centred vertically on y.
            canvas.drawText(adapter.getItem(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Moves the column by dy pixels, recentring on the item that passes the middle. Returns
     * false when the column is stopped at either end.
     */
    private boolean scrollBy(float dy) {
        int count = getCount();
        if (count == 0) {
            return false;
        }
        // With 80 px rows, an offset of 30 plus a dy of 60 gives 90, which is above 40, so
        // currentItem drops by one and offset becomes 10; the loops also handle a jump past
        // several rows in one call.
        offset += dy;
        int old = currentItem;
        while (offset > itemHeight / 2 && currentItem > 0) {
            currentItem--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && currentItem < count - 1) {
            currentItem++;
            offset += itemHeight;
        }
        // Past either end the column stops half an item out.
        float moved = offset;
        // At the first item an offset of 90 is cut to 40, so moved differs from offset and the
        // call returns false.
        offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        // Listeners get one call per scrollBy, with the first and the last index, even when
        // several rows were passed.
        if (old != currentItem) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
        return moved == offset;
    }

    private void startScrolling() {
        lastScrollerY = 0;
        // Dropping any queued frame keeps a single runnable chain going.
        removeCallbacks(scrolling);
        postOnAnimation(scrolling);
    }

    /** Moves the column to the centred item. */
    private void settle() {
        // Below one pixel the column snaps without animating; this is what ends the chain, because
        // the runnable calls settle whenever the Scroller finishes.
        if (Math.abs(offset) < 1) {
            offset = 0;
            invalidate();
            return;
        }
        // A 200 ms scroll from 0 to the rounded -offset: an offset of 25.6 gives -26 and leaves
        // -0.4, which the next settle snaps to 0.
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        startScrolling();
    }

    private Runnable scrolling = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                // Hitting an end stops the fling; the settle that follows pulls the half-row
                // overshoot back.
                if (!scrollBy(y - lastScrollerY)) {
                    scroller.forceFinished(true);
                }
                lastScrollerY = y;
            }
            if (scroller.isFinished()) {
                settle();
            } else {
                postOnAnimation(this);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any animation, so the finger takes over from the current
                // offset.
                scroller.forceFinished(true);
                removeCallbacks(scrolling);
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; it is read before the tracker is recycled.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Bounds of a million pixels leave the ends to scrollBy; a positive velocity,
                    // a downward throw, moves towards lower indexes.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                    startScrolling();
                } else {
                    settle();
                }
                break;
        }
        // Consuming the down event is what makes the view receive the moves and the release.
        return true;
    }
}
