/*
 * Builds a vertical list of rows from SettingGroup objects and routes taps back by group index.
 * setGroups rebuilds everything: it drops old rows, skips disabled groups and groups with no
 * container, binds each row to its group's info and keeps the added groups. The index-based
 * methods find the AppSettingItemView row with a matching index and change its progress icon,
 * new-version mark or subtitle. Rows of any other kind are left alone.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of setting rows. Each enabled SettingGroup adds its row view (an AppSettingItemView
 * or a SettingItemView) bound to its SettingItem; a tap reports the group's index.
 */
public class SettingView extends LinearLayout {

    /** Receives the index of the tapped group (SettingGroup.getIndex). */
    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    private final List<SettingGroup> groups = new ArrayList<SettingGroup>();
    private ItemSelectListener listener;

    public SettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setGroups(List<SettingGroup> settingGroups) {
        removeAllViews();
        // Cleared with the views so lookups never find a row from an earlier call.
        groups.clear();
        for (final SettingGroup group : settingGroups) {
            FrameLayout row = group.getContainer();
            if (!group.isEnabled() || row == null) {
                continue;
            }
            if (row instanceof AppSettingItemView) {
                ((AppSettingItemView) row).bind(group.getInfo());
            } else if (row instanceof SettingItemView) {
                ((SettingItemView) row).bind(group.getInfo());
            }
            // The listener field is read at tap time, so a listener set after setGroups still gets
            // taps.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(group.getIndex());
                    }
                }
            });
            groups.add(group);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public final void setOnItemSelectListener(ItemSelectListener itemSelectListener) {
        listener = itemSelectListener;
    }

    /**
     * The first matching group wins, so with duplicate indexes only the earliest row is reached. A
     * missing index or a non-app row gives null, and the callers then do nothing.
     */
    private AppSettingItemView appRow(int index) {
        for (SettingGroup group : groups) {
            if (group.getIndex() == index && group.getContainer() instanceof AppSettingItemView) {
                return (AppSettingItemView) group.getContainer();
            }
        }
        return null;
    }

    /** The progress icon of the row with this index (AppSettingItemView rows). */
    public final View getStatusView(int index) {
        AppSettingItemView row = appRow(index);
        return row == null ? null : row.getProgressIcon();
    }

    public final void showLoading(boolean show, int index) {
        AppSettingItemView row = appRow(index);
        if (row != null) {
            row.getProgressIcon().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void showNewTip(boolean show, int index) {
        AppSettingItemView row = appRow(index);
        if (row != null) {
            row.getNewVersionView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void setSummary(String summary, int index) {
        AppSettingItemView row = appRow(index);
        if (row != null) {
            // The subtitle is made visible even if the row's layout starts it hidden.
            row.getSubtitleView().setText(summary);
            row.getSubtitleView().setVisibility(View.VISIBLE);
        }
    }
}
