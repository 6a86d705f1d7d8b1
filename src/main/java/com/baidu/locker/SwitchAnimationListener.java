/*
 * Completes one switch move in FasterSwtichActivity. It raises the activity's animating flag when
 * the flight starts. When the flight ends, it removes the snapshot from the overlay, restores the
 * hidden end cell of the receiving grid and drops the selected item from the source adapter. It
 * then clears the flag and updates the title with the new user switch count.
 */
package com.baidu.locker;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;

import com.baidu.locker.faster.DragGridView;

final class SwitchAnimationListener implements Animation.AnimationListener {
    final FasterSwtichActivity activity;
    final GridView sourceGrid;
    final ViewGroup animLayer;
    final View snapshot;

    SwitchAnimationListener(FasterSwtichActivity activity, ViewGroup animLayer, View snapshot, GridView sourceGrid) {
        this.activity = activity;
        this.animLayer = animLayer;
        this.snapshot = snapshot;
        // The grid the move started from; its type picks the branch in onAnimationEnd.
        this.sourceGrid = sourceGrid;
    }

    @Override public void onAnimationStart(Animation animation) {
        activity.animating = true;
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }

    @Override public void onAnimationEnd(Animation animation) {
        animLayer.removeView(snapshot);
        // A DragGridView here means the item left the user grid, so the lower adapter shows its
        // last cell again and the user adapter drops its selected item; otherwise the roles swap.
        if (sourceGrid instanceof DragGridView) {
            activity.moreAdapter.setShowLastItem(true);
            activity.moreAdapter.notifyDataSetChanged();
            activity.userAdapter.removeSelectedItem();
        } else {
            activity.userAdapter.setShowAddItem(true);
            activity.userAdapter.notifyDataSetChanged();
            activity.moreAdapter.removeSelectedItem();
        }
        activity.animating = false;
        activity.mTitleTextView.setText(activity.getString(R.string.my_quick_switch, activity.userSwitches.size()));
    }
}
