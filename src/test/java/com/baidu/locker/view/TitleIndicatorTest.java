/*
 * Checks a TitleIndicator built in code rather than inflated. It must draw its selection mark
 * under the first tab and keep the title text size unchanged when another tab is clicked. It must
 * also select the right tab when setTabs is called again, or with fewer tabs than the old selected
 * index. Native graphics mode makes drawing produce real pixels, and the plain Application keeps
 * app start from running. Tabs have empty titles and a fixed fragment class.
 */
package com.baidu.locker.view;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.fragement.OnlineWallPaperFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the view alone: no app start (its wallpaper folder watcher holds an inotify instance per test)
@Config(application = Application.class)
public class TitleIndicatorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Passed to setTabs only; no adapter is set on it in these tests.
     */
    private final ViewPager pager = new ViewPager(context);

    @Test
    public void anIndicatorMadeInCodeDrawsItsMarkAndKeepsTheTitlesSize() {
        TitleIndicator indicator = new TitleIndicator(context);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(indicator, new FrameLayout.LayoutParams(360, 40));
        // With two tabs across 360 px, x = 90 is read as the middle of the first tab, and y = 37
        // as near the bottom of the 40 px strip.
        indicator.setTabs(0, tabs(2), pager);
        parent.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 360, 40);
        Bitmap screen = Bitmap.createBitmap(360, 40, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(screen));
        // the titles are empty, so the only paint is the mark under the first tab
        assertTrue(screen.getPixel(90, 37) != 0);

        // The size is read before the click, then compared with zero tolerance on both tabs
        // afterwards, so selection must not resize either title.
        float size = title(indicator, 1).getTextSize();
        indicator.getChildAt(1).performClick();
        assertTrue(indicator.getChildAt(1).isSelected());
        assertEquals(size, title(indicator, 1).getTextSize(), 0);
        assertEquals(size, title(indicator, 0).getTextSize(), 0);
    }

    @Test
    public void tabsSetAgainAreSelectedByTheirClicks() {
        TitleIndicator indicator = new TitleIndicator(context);
        indicator.setTabs(0, tabs(2), pager);
        // setTabs is called twice on one indicator; a tab from the second set must still be
        // selected by its own click.
        indicator.setTabs(0, tabs(2), pager);
        indicator.getChildAt(1).performClick();
        assertTrue(indicator.getChildAt(1).isSelected());
    }

    @Test
    public void fewerTabsThanTheSelectedIndexSelectTheGivenTab() {
        TitleIndicator indicator = new TitleIndicator(context);
        // The first call selects index 2 of three tabs and the second passes index 0 with two
        // tabs; tab 0 must then be the selected one.
        indicator.setTabs(2, tabs(3), pager);
        indicator.setTabs(0, tabs(2), pager);
        assertTrue(indicator.getChildAt(0).isSelected());
    }

    private static List<TabInfo> tabs(int count) {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        for (int i = 0; i < count; i++) {
            tabs.add(new TabInfo(i, "", OnlineWallPaperFragment.class));
        }
        return tabs;
    }

    private static TextView title(TitleIndicator indicator, int index) {
        // Each tab child holds its title under the id tab_title; the cast fails if that id names
        // some other kind of view.
        return (TextView) indicator.getChildAt(index).findViewById(R.id.tab_title);
    }
}
