/*
 * Robolectric tests of the two long-press drag views, DragGridView and DragView, driven by raw
 * MotionEvents dispatched straight to the view. Holding ACTION_DOWN for 300 ms of looper time is
 * expected to open a floating drag window, counted as an ImageView root in WindowManagerGlobal.
 * The tests check that ACTION_CANCEL, sent before or after that point, leaves no such window and
 * the item visible. A grid subclass replaces smoothScrollBy with a counter, to measure how many
 * edge-scroll steps a burst of moves schedules.
 */
package com.baidu.locker.faster;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The two long-press drag views: a cancelled gesture ends like a lifted finger. */
@RunWith(RobolectricTestRunner.class)
public class DragViewTest {

    /** Counts the steps of the grid's edge scrolling instead of scrolling, so the grid stays mid-list. */
    static final class CountingGrid extends DragGridView {
        /**
         * Counts the scroll steps requested. Tests set it to 0 right before the moves they
         * measure.
         */
        int scrolls;

        CountingGrid(Activity activity) {
            super(activity);
        }

        @Override
        public void smoothScrollBy(int distance, int duration) {
            // Does not call super, so the list never actually moves and later moves see the same
            // layout.
            scrolls++;
        }
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock, so delayed posts such as long-press timeouts
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, int x, int y) {
        // Each event is created with the same downTime and eventTime.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Windows holding a floating drag image. */
    private static int dragWindows() {
        int count = 0;
        // Walks every window root view. The activity's own decor is not an ImageView, so only
        // floating drag images are counted.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof ImageView) count++;
        }
        return count;
    }

    /**
     * Builds a 5-column grid of `items` empty AppInfo slots, with the given height, in a fresh
     * activity. idle(0) runs the pending layout so the children exist.
     */
    private static CountingGrid grid(int items, int height) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CountingGrid grid = new CountingGrid(activity);
        grid.setNumColumns(5);
        List<AppInfo> slots = new ArrayList<AppInfo>();
        for (int i = 0; i < items; i++) slots.add(new AppInfo());
        grid.setAdapter(new AppAdapter(activity, slots));
        activity.setContentView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        idle(0);
        return grid;
    }

    @Test
    public void aCancelledDragOnTheGridRemovesItsImageAndShowsTheItem() {
        CountingGrid grid = grid(5, ViewGroup.LayoutParams.WRAP_CONTENT);
        View item = grid.getChildAt(0);
        // Presses at the centre of the first cell.
        touch(grid, MotionEvent.ACTION_DOWN, item.getWidth() / 2, item.getHeight() / 2);
        // After 300 ms of looper time the long press has fired, which the next assertion checks as
        // one drag window.
        idle(300);
        assertEquals(1, dragWindows());
        touch(grid, MotionEvent.ACTION_CANCEL, item.getWidth() / 2, item.getHeight() / 2);
        idle(0);
        assertEquals(0, dragWindows());
        assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());

        // cancelled before the long press
        touch(grid, MotionEvent.ACTION_DOWN, item.getWidth() / 2, item.getHeight() / 2);
        // Cancels straight after the press. The 300 ms idle that follows lets any still-pending
        // long press fire, and none may open a window.
        touch(grid, MotionEvent.ACTION_CANCEL, item.getWidth() / 2, item.getHeight() / 2);
        idle(300);
        assertEquals(0, dragWindows());
        assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
    }

    @Test
    public void movesNearTheEdgeOfAScrolledGridKeepOneScrollGoing() {
        // 50 items in 5 columns make 10 rows inside a 200 px grid. Selecting item 20 scrolls to
        // mid-list, so the grid can move either way.
        CountingGrid grid = grid(50, 200);
        grid.setSelection(20);
        idle(0);
        int x = grid.getChildAt(0).getWidth() / 2;
        // For a 200 px grid, y = 180, inside the bottom fifth (160 to 200 px).
        int y = grid.getHeight() * 9 / 10;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        idle(300);
        // Cleared after the long press so only the moves below are counted.
        grid.scrolls = 0;
        // five moves in the bottom fifth of a grid scrolled mid-list: one scroll step is due now
        for (int i = 0; i < 5; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, x, y);
        }
        // idle() runs only tasks that are due now without advancing the clock, so a delayed
        // follow-up scroll step is not counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.scrolls);
        // Lifting ends the drag so no drag window is left behind.
        touch(grid, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void aCancelledDragOnTheLayoutRemovesItsImageAndShowsTheChild() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DragView layout = new DragView(activity);
        View child = new View(activity);
        layout.addView(child, new RelativeLayout.LayoutParams(100, 100));
        AppInfo app = new AppInfo();
        app.postion = 0;
        // The layout's items list gets one AppInfo at postion 0, matching its single child.
        layout.items = new ArrayList<AppInfo>();
        layout.items.add(app);
        activity.setContentView(layout);
        idle(0);

        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        idle(300);
        assertEquals(1, dragWindows());
        touch(layout, MotionEvent.ACTION_CANCEL, 50, 50);
        idle(0);
        assertEquals(0, dragWindows());
        assertEquals(View.VISIBLE, child.getVisibility());

        // Repeats the cancel-before-long-press case on the layout.
        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layout, MotionEvent.ACTION_CANCEL, 50, 50);
        idle(300);
        assertEquals(0, dragWindows());
        assertEquals(View.VISIBLE, child.getVisibility());
    }
}
