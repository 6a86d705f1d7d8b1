package com.baidu.locker.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.baidu.locker.fragement.ImageDetailFragment;
import com.baidu.locker.view.LockerViewPager;

/**
 * The wallpaper detail pager: pages stop while it is disabled (LockerViewPager), and it keeps
 * the live detail fragments by position as the adapter builds and destroys them.
 */
public class WallPaperViewPager extends LockerViewPager {

    /**
     * Keyed by adapter position, holding only fragments between their add and remove.
     */
    private final SparseArray<ImageDetailFragment> fragments = new SparseArray<ImageDetailFragment>();

    public WallPaperViewPager(Context context) {
        super(context);
    }

    public WallPaperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFragment(ImageDetailFragment fragment, int position) {
        // A fragment added at a used position replaces the earlier one.
        fragments.put(position, fragment);
    }

    public void removeFragment(int position) {
        fragments.remove(position);
    }
}
