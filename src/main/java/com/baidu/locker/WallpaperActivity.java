/*
 * Shows the online wallpapers as a single tab of a ViewPager, with a TitleIndicator strip above
 * it. The strip follows the pager in two ways: through pixel scroll offsets while the user drags,
 * and through the selected index once a page settles. The tabs list backs both the pager's adapter
 * and the strip.
 */
package com.baidu.locker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.locker.fragement.OnlineWallPaperFragment;
import com.baidu.locker.view.TabInfo;
import com.baidu.locker.view.TitleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper screen (the home screen's "wallpaper" circle): the online wallpapers as a tab of
 * a ViewPager under a TitleIndicator strip.
 */
public class WallpaperActivity extends SplashBlurFragmentActivity {

    /**
     * Shared by the adapter and the indicator, so a tab added here appears in both.
     */
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        initTitleView();
        titleView.setTitleRes(R.string.home_wallpaper);

        tabs.add(new TabInfo(0, getString(R.string.online_wallpaper), OnlineWallPaperFragment.class));
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final TitleIndicator indicator = (TitleIndicator) findViewById(R.id.title_indicator);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter takes each page's fragment from its tab entry.
                return tabs.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Gives the total scroll across all pages: with a width of 1080, a margin of 0,
                // position 1 and 200 px into the drag, the offset is 1080 + 200 = 1280.
                indicator.setScrollOffset(position * (pager.getWidth() + pager.getPageMargin()) + offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts the strip on tab 0 and hands it the pager, after the adapter and the listener are
        // already attached.
        indicator.setTabs(0, tabs, pager);
    }
}
