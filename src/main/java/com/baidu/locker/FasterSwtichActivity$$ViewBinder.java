/*
 * Connects FasterSwtichActivity's layout to its fields and click handlers. bind looks up six
 * required views by id, including the two switch grids, casts each one to its field's type and
 * stores it on the target. It wires the save and cancel views to save() and cancle() through
 * debouncing listeners. unbind clears all six fields.
 */
package com.baidu.locker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.locker.faster.DragGridView;
import com.baidu.locker.faster.MoreGridView;

public class FasterSwtichActivity$$ViewBinder<T extends FasterSwtichActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id stops binding with an error that names this field and method.
    view = finder.findRequiredView(source, R.id.save_text_view, "field 'mSaveTextView' and method 'save'");
    target.mSaveTextView = finder.castView(view, R.id.save_text_view, "field 'mSaveTextView'");
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself.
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
    // otherGridView is cast to MoreGridView, so the layout must declare that view type for this
    // id.
    view = finder.findRequiredView(source, R.id.otherGridView, "field 'mMoreGridViews'");
    target.mMoreGridViews = finder.castView(view, R.id.otherGridView, "field 'mMoreGridViews'");
    view = finder.findRequiredView(source, R.id.userGridView_bg, "field 'mUserGridBg'");
    target.mUserGridBg = finder.castView(view, R.id.userGridView_bg, "field 'mUserGridBg'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mSaveTextView = null;
    target.mCancleTextView = null;
    target.mTitleTextView = null;
    target.mDrugGridViews = null;
    target.mMoreGridViews = null;
    target.mUserGridBg = null;
  }
}
