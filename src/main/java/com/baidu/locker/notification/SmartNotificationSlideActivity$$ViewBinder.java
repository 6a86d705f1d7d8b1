/*
 * Connects SmartNotificationSlideActivity's view fields and its handleUseBtn method to layout ids
 * when bind is called with a Finder and a source, and clears the fields in unbind. Every lookup is
 * required, so a layout missing any of these ids fails during bind. The description strings name
 * the field or method for that failure.
 */
package com.baidu.locker.notification;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.locker.R;

public class SmartNotificationSlideActivity$$ViewBinder<T extends SmartNotificationSlideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mPager = finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mPager'"), R.id.pager, "field 'mPager'");
    target.mBtn = (View) finder.findRequiredView(source, R.id.use_time_widget_ripple, "field 'mBtn'");
    View view;
    // Both the labelled button and the blank area call handleUseBtn through a debouncing listener,
    // which ignores repeat clicks in quick succession.
    view = (View) finder.findRequiredView(source, R.id.use_time_widget, "field 'mUseBtn' and method 'handleUseBtn'");
    target.mUseBtn = finder.castView(view, R.id.use_time_widget, "field 'mUseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.handleUseBtn();
      }
    });
    target.mCheck = finder.castView((View) finder.findRequiredView(source, R.id.widget_checkbox, "field 'mCheck'"), R.id.widget_checkbox, "field 'mCheck'");
    target.mRootView = (View) finder.findRequiredView(source, R.id.widget_time_bg, "field 'mRootView'");
    target.mTimeImg = finder.castView((View) finder.findRequiredView(source, R.id.widget_time_style, "field 'mTimeImg'"), R.id.widget_time_style, "field 'mTimeImg'");
    view = (View) finder.findRequiredView(source, R.id.use_time_widget_blank, "method 'handleUseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.handleUseBtn();
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
    target.mBtn = null;
    target.mUseBtn = null;
    target.mCheck = null;
    target.mRootView = null;
    target.mTimeImg = null;
  }
}
