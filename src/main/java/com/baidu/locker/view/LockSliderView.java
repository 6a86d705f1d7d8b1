/*
 * Turns horizontal finger drags into scrolling of this view's content and reports the gesture to a
 * SlideListener. onTouchEvent decides on the first move past the touch slop whether the gesture
 * drags, then moves the content with scrollBy on each move. On release it either animates the
 * content fully off one edge or back to zero through the shared Scroller, and computeScroll steps
 * that Scroller on each redraw until it finishes. downX, moved, dragging and the VelocityTracker
 * carry state from one event of a gesture to the next, and every DOWN resets the two flags.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.baidu.locker.util.LockerLog;

public class LockSliderView extends ViewGroup {
    
    private SlideListener listener;
    
    /**
     * Started by animateScroll and smoothScrollBy, stepped by computeScroll, and aborted on a new
     * DOWN so a touch catches the content where it currently is.
     */
    private final Scroller scroller;
    
    /**
     * downX starts as the press position and is reset to the finger position when the slop is
     * crossed. While dragging it then follows the finger, so downX - x is the step since the
     * previous event.
     */
    private float downX = 0, downY = 0;
    private float upX = 0, upY = 0;
    private float diffX = 0, diffY = 0;
    private long tapDuration;
    private long downTime;
    private long upTime;
    /**
     * When false, only a rightward first move drags and release slides toward -getWidth(); when
     * true, either direction drags and release slides toward +getWidth().
     */
    private boolean reversed = false;
    private boolean slidable = true;
    private VelocityTracker velocityTracker;
    /**
     * dragging means this gesture moves the content; moved means the slop was crossed, so the
     * direction check runs once per gesture.
     */
    private boolean dragging = false;
    private boolean moved = false;
    /**
     * Only a fallback: every constructor replaces it with the platform's scaled touch slop in
     * pixels.
     */
    private int touchSlop = 5;
    
    public LockSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    public LockSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    public LockSliderView(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    public final void setSlidable(boolean canSlide) {
        this.slidable = canSlide;
    }
    
    public final void setSliderListener(SlideListener l) {
        this.listener = l;
    }
    
    @Override
    public void computeScroll() {
        // computeScrollOffset advances the animation to the current time and returns false once it
        // ends, so postInvalidate requests frames only while it runs.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)listener.onPressDown();
                // The tracker is created only when none exists, and the DOWN event is added only
                // to a new tracker; it is released on UP or CANCEL.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                dragging = false;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (slidable) {
                    // Positive when the finger is left of downX, negative when it is right of it;
                    // downX 200 and x 230 give -30.
                    float delt = downX - x;
                    // the first move past the touch slop decides whether this gesture drags the slider
                    if (!moved && Math.abs(delt) >= touchSlop) {
                        // Without reversal only a rightward move (delt < 0) starts a drag; a
                        // leftward first move still sets moved, so dragging stays false for the
                        // rest of the gesture.
                        if (delt < 0 || (reversed && delt > 0)) {
                            dragging = true;
                        }
                        moved = true;
                        downX = event.getX();
                        downY = event.getY();
                        // Restarting from the crossing point keeps the slop distance itself from
                        // jumping the content.
                        delt = 0;
                    }
                    
                    LockerLog.debugWithTag("animation", "delt=" + delt + ",getScrollX:" + getScrollX());
                    if (dragging) {
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                        downX = x;
                        // A negative step always scrolls; a positive step scrolls back only while
                        // scrollX, checked before the step, is at or left of 0.
                        if (delt < 0) {
                            scrollBy((int) delt, 0);
                        } else if (!reversed && (getScrollX() <= 0)) {
                            scrollBy((int) delt, 0);
                        } else if (reversed) {
                            scrollBy((int) delt, 0);
                        }
                        if (listener != null) {
                            int left = (int) delt;
                            listener.onScrollDelta(left);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upTime = System.currentTimeMillis();
                tapDuration = upTime - downTime;
                upX = event.getX();
                upY = event.getY();
                diffY = upY - downY;
                diffX = upX - downX;
                LockerLog.debug("mDiffy:" + diffY + ",mDiffx:" + diffX + ",mDiffTime:" + tapDuration);
                // a short press with little movement either way counts as a tap; once moved past
                // the slop, downX follows the finger, so such a gesture is no tap
                if (action == MotionEvent.ACTION_UP && !moved && tapDuration < 1000 && tapDuration > 0
                        && Math.abs(diffY) < 10 && Math.abs(diffX) < 10) {
                    if (listener != null) listener.onTap();
                }
                if (slidable && velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second; a positive x velocity means the finger
                    // was moving right.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    LockerLog.debug("aaaaaaaaaaaaaaavelocity:" + velocity);
                    boolean isScrolled;
                    if (!reversed) {
                        LockerLog.debugWithTag("animation", "isScrolled getScrollX=" + getScrollX());
                        // Past half the width counts as done: with width 1080, scrollX -600 is
                        // below -540 and completes, while -400 snaps back unless the velocity
                        // exceeds 3000.
                        isScrolled = (getScrollX() < -getWidth() / 2);
                    } else {
                        isScrolled = (getScrollX() > getWidth() / 2);
                    }
                    // A cancelled gesture (a parent took the touch over) always settles back.
                    if (action == MotionEvent.ACTION_UP && (isScrolled || velocity > 3000)) {
                        if (!reversed) {
                            // The gap is what remains to -getWidth(): scrollX -600 on width 1080
                            // gives -480.
                            animateScroll(-getWidth() - getScrollX());
                            if (listener != null) listener.onSlideToEdge();
                        } else {
                            animateScroll(getWidth() - getScrollX());
                        }
                    } else {
                        settle();
                        if (listener != null) listener.onSnapBack();
                    }
                }
                if (listener != null) listener.onPressUp();
                // Recycled on both UP and CANCEL, so the next DOWN obtains a fresh tracker and
                // adds its own DOWN event.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Returning true for every event, DOWN included, makes the framework deliver the rest of
        // the gesture here.
        return true;
    }
    
    /**
     * Animates scrollX back to 0; from -300 the gap is +300, which fires no onSlideMoved in the
     * default direction.
     */
    public final void settle() {
        animateScroll(-getScrollX());
    }

    /**
     * A relative 1000 ms animation that, unlike animateScroll, fires no listener callback.
     */
    public final void smoothScrollBy(int dx) {
        scroller.startScroll(getScrollX(), 0, dx, 0, 1000);
        invalidate();
    }

    /**
     * Starts a 1000 ms animation from the current scrollX, and invalidate leads to computeScroll.
     * onSlideMoved fires only when the gap points in the sliding direction, which is negative
     * unless reversed.
     */
    private void animateScroll(int gap) {
        scroller.startScroll(getScrollX(), 0, gap, 0, 1000);
        invalidate();
        if (!reversed && gap < 0) {
            if (listener != null) listener.onSlideMoved();
        } else if (reversed && gap > 0) {
            if (listener != null) listener.onSlideMoved();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out side by side from x = 0, each at its measured width; all span this
        // view's full height (child coordinates are relative to it), so measured height is ignored.
        int x = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(x, 0, x + width, b - t);
            x += width;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because onLayout reads their measured widths; super then
        // sizes this view from the specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Callbacks fired from onTouchEvent and animateScroll; each call site skips them while no
     * listener is set.
     */
    public interface SlideListener {
        
        public void onSlideMoved();

        public void onScrollDelta(int left);

        public void onSnapBack();

        public void onSlideToEdge();

        public void onTap();

        public void onPressDown();

        public void onPressUp();
    }
    
}
