/*
 * Lets the user pick the lock-screen clock style by paging through four style pages in a
 * ViewPager, one page per style number from 0 to 3. Pressing either "use" view saves the current
 * page index as the stored style. refreshButton then compares the stored style with the shown page
 * after every page change and every save. On the page that matches the stored style, the check
 * mark replaces the use button and its ripple.
 */
package com.baidu.locker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.locker.fragement.TimeWidgetSlideFragment;
import com.baidu.locker.util.LockerPreferences;

/**
 * The clock-style chooser (the home screen's "locker" circle): pages of TimeWidgetSlideFragment,
 * one per lock-screen clock style; "use" stores the shown style, which the lock screen's clock
 * reads, and a check mark stands in for the button on the stored style's page.
 */
public class TimeWidgetSlideActivity extends SplashBlurFragmentActivity {

    private static final int STYLE_COUNT = 4;

    private ViewPager pager;
    private LockerPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        settings = new LockerPreferences(this);
        findViewById(R.id.widget_time_style).setVisibility(View.GONE);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page position is passed straight on as the style number, so page 2 shows
                // style 2.
                return TimeWidgetSlideFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return STYLE_COUNT;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires only when the page actually changes, so the opening page is refreshed
                // separately below.
                refreshButton();
            }
        });
        // One listener serves both the button and its blank area, so a tap on either saves the
        // style.
        View.OnClickListener use = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setTimeWidgetType(pager.getCurrentItem());
                refreshButton();
            }
        };
        findViewById(R.id.use_time_widget).setOnClickListener(use);
        findViewById(R.id.use_time_widget_blank).setOnClickListener(use);
        // Clamps the stored style into 0..3 before opening on it: a stored 7 opens page 3, a
        // stored -1 opens page 0.
        pager.setCurrentItem(Math.max(0, Math.min(settings.getTimeWidgetType(), STYLE_COUNT - 1)));
        // Needed because setCurrentItem gives no onPageSelected call when the page stays 0.
        refreshButton();
    }

    private void refreshButton() {
        // A stored style outside 0..3 matches no page, so the use button then shows on every page.
        boolean inUse = settings.getTimeWidgetType() == pager.getCurrentItem();
        findViewById(R.id.widget_checkbox).setVisibility(inUse ? View.VISIBLE : View.GONE);
        findViewById(R.id.use_time_widget_ripple).setVisibility(inUse ? View.GONE : View.VISIBLE);
        findViewById(R.id.use_time_widget).setVisibility(inUse ? View.GONE : View.VISIBLE);
    }
}
