/*
 * Connects FasterAppActivity's layout to its fields and click handlers. bind looks up six views in
 * the given source by id, casts each one to its field's type and stores it on the target. It also
 * gives the save and cancel views listeners that call save() and cancle(). unbind clears the same
 * six fields, so the target keeps no view references afterwards.
 */
package com.baidu.locker;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.locker.faster.DragGridView;

public class FasterAppActivity$$ViewBinder<T extends FasterAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the source. A
    // layout missing any of these ids therefore stops binding at that view.
    view = finder.findRequiredView(source, R.id.save_text_view, "field 'mSaveTextView' and method 'save'");
    target.mSaveTextView = finder.castView(view, R.id.save_text_view, "field 'mSaveTextView'");
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself, so a
    // quick double tap is not delivered to save() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_text_view, "field 'mCancleTextView' and method 'cancle'");
    target.mCancleTextView = finder.castView(view, R.id.cancel_text_view, "field 'mCancleTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancle();
      }
    });
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.title_text_view, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.userGridView, "field 'mDrugGridViews'");
    target.mDrugGridViews = finder.castView(view, R.id.userGridView, "field 'mDrugGridViews'");
    view = finder.findRequiredView(source, R.id.more_app_listview, "field 'mMoreAppListViews'");
    target.mMoreAppListViews = finder.castView(view, R.id.more_app_listview, "field 'mMoreAppListViews'");
    view = finder.findRequiredView(source, R.id.userGridView_bg, "field 'mUserGridBg'");
    target.mUserGridBg = finder.castView(view, R.id.userGridView_bg, "field 'mUserGridBg'");
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mSaveTextView = null;
    target.mCancleTextView = null;
    target.mTitleTextView = null;
    target.mDrugGridViews = null;
    target.mMoreAppListViews = null;
    target.mUserGridBg = null;
  }
}
