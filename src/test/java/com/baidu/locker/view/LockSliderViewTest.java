/*
 * Drives LockSliderView with synthetic touch events inside a measured, laid-out parent, and counts
 * onTap calls through a listener whose other callbacks do nothing. The tests check three things:
 * only a press without movement is a tap, children are laid out from the slider's own top rather
 * than its offset in the parent, and a cancelled drag scrolls back to zero once the clock has
 * moved past the settle time.
 */
package com.baidu.locker.view;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** The lock slider on its own, 1000 x 400 px, 100 px below the top of its parent. */
@RunWith(RobolectricTestRunner.class)
public class LockSliderViewTest {

    private LockSliderView slider;
    /**
     * Incremented only by the listener's onTap, so it counts taps across all gestures in one test.
     */
    private int taps;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        slider = new LockSliderView(app);
        slider.addView(new View(app), new FrameLayout.LayoutParams(1000, 400));
        FrameLayout parent = new FrameLayout(app);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1000, 400);
        params.topMargin = 100;
        parent.addView(slider, params);
        // Measuring and laying out the parent at 1000 x 1000 gives the slider real bounds 100 px
        // down, which the child-layout test relies on.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        slider.setSliderListener(new LockSliderView.SlideListener() {
            public void onSlideMoved() { }
            public void onScrollDelta(int left) { }
            public void onSnapBack() { }
            public void onSlideToEdge() { }
            public void onTap() { taps++; }
            public void onPressDown() { }
            public void onPressUp() { }
        });
    }

    private void touch(int action, float x) {
        // Every event uses y = 200 and down time 0; only the action and x change between calls.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    /** A press, moves through the given x positions, and after 20 ms the release at the last one. */
    private void gesture(float... xs) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length; i++) {
            touch(MotionEvent.ACTION_MOVE, xs[i]);
        }
        Thread.sleep(20);
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1]);
    }

    @Test
    public void onlyAPressWithoutMovingIsATap() throws Exception {
        // Drags of 400 px to the left and then to the right must give no tap; a single-point
        // gesture of press and release must give exactly one.
        gesture(500, 300, 100);
        gesture(100, 300, 500);
        assertEquals(0, taps);

        gesture(500);
        assertEquals(1, taps);
    }

    @Test
    public void childrenFillTheSliderFromItsOwnTop() {
        View child = slider.getChildAt(0);
        // The child's top is 0 relative to the slider even though the slider sits 100 px down in
        // its parent.
        assertEquals(0, child.getTop());
        assertEquals(400, child.getHeight());
    }

    @Test
    public void cancelledDragSettlesBack() {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_MOVE, 300);
        // After a press at 100 and moves to 200 and 300, scrollX is pinned at -100, so a rightward
        // drag gives a negative scroll.
        assertEquals(-100, slider.getScrollX());

        touch(MotionEvent.ACTION_CANCEL, 300);
        // Advancing Robolectric's clock by 1.1 s lets the running scroll reach its end, so one
        // computeScroll call lands at 0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        slider.computeScroll();
        assertEquals(0, slider.getScrollX());
    }
}
