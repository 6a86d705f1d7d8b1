/*
 * Positions its two children by one offset, the handle's distance from the open position. The
 * offset runs from 0 to the content's measured height (travel). onLayout puts the handle at
 * handleTop with the content right below it, so changing offset and laying out again moves both.
 * Drags set offset directly through moveTo. Taps and releases start a 300 ms Scroller run that
 * computeScroll feeds to moveTo each frame. Only when that run ends does settled update opened and
 * call the listener. Every offset change is reported through onDrawerScroll.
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

/**
 * A drawer pulled up from the bottom of the lock view: the first child is the handle, the second
 * the content below it. Dragging or tapping the handle opens and closes it. Touches outside the
 * handle and the open content pass on to the views below.
 */
public class SlidingDrawer extends ViewGroup {

    public interface OnDrawerStateListener {
        void onDrawerOpened();

        void onDrawerClosed();

        /**
         * @param offset how far the handle is from its open position: dragHandleHeight when closed,
         *            0 when open
         * @param dragHandleHeight the whole travel of the handle
         */
        void onDrawerScroll(float offset, int dragHandleHeight);
    }

    private OnDrawerStateListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private boolean opened = false;
    /** Distance of the handle from its open position; -1 until the first layout. */
    private int offset = -1;
    private float downY;
    private int downOffset;
    /**
     * Set once a move passes the touch slop; it tells a tap from a drag on release and stops
     * onLayout resetting offset mid-drag.
     */
    private boolean dragging;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void setOnDrawerStateListener(OnDrawerStateListener l) {
        listener = l;
    }

    public final boolean isOpened() {
        return opened;
    }

    /**
     * Without animation the listener hears closed at once; with it, settled runs when the Scroller
     * finishes.
     */
    public final void close(boolean animate) {
        if (animate) {
            animateTo(travel());
        } else {
            scroller.abortAnimation();
            moveTo(travel());
            settled();
        }
    }

    private View handle() {
        return getChildAt(0);
    }

    private View content() {
        return getChildAt(1);
    }

    private int travel() {
        return content().getMeasuredHeight();
    }

    private int handleTop() {
        // E.g. height 1000, handle 80 and content 300: closed (offset 300) puts the handle top at
        // 920, on the bottom edge, and open (offset 0) puts it at 620.
        return getHeight() - handle().getMeasuredHeight() - travel() + offset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured AT_MOST the full height, so the content reports its own height,
        // which becomes the travel.
        int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        measureChild(handle(), widthMeasureSpec, height);
        measureChild(content(), widthMeasureSpec, height);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Offset is set from opened on the first layout. Later it is reset only while closed and
        // still, so a closed drawer follows a change in content height but a drag or animation is
        // never interrupted.
        if (offset < 0 || !opened && scroller.isFinished() && !dragging) {
            offset = opened ? 0 : travel();
        }
        int top = handleTop();
        int handleHeight = handle().getMeasuredHeight();
        handle().layout(0, top, r - l, top + handleHeight);
        content().layout(0, top + handleHeight, r - l, top + handleHeight + travel());
    }

    private void moveTo(int newOffset) {
        // Clamped so a drag past either end stops at 0 or at travel.
        offset = Math.max(0, Math.min(travel(), newOffset));
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onDrawerScroll(offset, travel());
        }
    }

    private void animateTo(int target) {
        // Animates y from the current offset; e.g. offset 300 to target 0 gives dy -300.
        scroller.startScroll(0, offset, 0, target - offset, 300);
        invalidate();
    }

    private void settled() {
        // Only offset 0 counts as open; any other end point reports closed.
        opened = offset == 0;
        if (listener != null) {
            if (opened) {
                listener.onDrawerOpened();
            } else {
                listener.onDrawerClosed();
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the Scroller. postInvalidate asks for another frame until
        // the run finishes, after which settled fires once.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrY());
            }
            if (scroller.isFinished()) {
                settled();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down on the handle is taken from the children. Other downs go to the children
        // first and reach onTouchEvent only if no child handles them.
        return event.getAction() == MotionEvent.ACTION_DOWN && onHandle(event);
    }

    private boolean onHandle(MotionEvent event) {
        int top = handleTop();
        return event.getY() >= top && event.getY() < top + handle().getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!onHandle(event)) {
                    // the open content keeps its touches; elsewhere they go to the views below
                    return opened && event.getY() >= handleTop();
                }
                scroller.abortAnimation();
                downY = event.getY();
                // The drag is measured from this offset: e.g. closed at 300 with the finger moved
                // up 120 px gives 180.
                downOffset = offset;
                dragging = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // After a down on the open content there is no tracker, so the rest of that
                // gesture is consumed without moving the drawer.
                if (velocityTracker == null) {
                    return true;
                }
                velocityTracker.addMovement(event);
                if (dragging || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    moveTo(downOffset + (int) (event.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return true;
                }
                velocityTracker.addMovement(event);
                // The velocity is in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                boolean open;
                // A tap toggles. A fling faster than 1000 px/s opens when moving up (negative y).
                // A slow drag opens if over half pulled: with travel 300, offset 140 opens and
                // offset 160 closes.
                if (!dragging) {
                    open = !opened;
                } else if (Math.abs(velocity) > 1000) {
                    open = velocity < 0;
                } else {
                    open = offset < travel() / 2;
                }
                dragging = false;
                // Even a tap animates; settled reports the new state when the animation ends.
                animateTo(open ? 0 : travel());
                return true;
            default:
                return true;
        }
    }
}
