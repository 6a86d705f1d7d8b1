/*
 * Connects AppSettingActivity's view fields and click handlers to its inflated layout for
 * ButterKnife. bind looks up each id in source through the Finder, casts the view to the field's
 * type, stores it on target, and attaches click listeners that call the target's handler methods.
 * unbind clears the same eight view fields afterwards. Every lookup is required, so a layout that
 * lacks any of these ids fails during bind.
 */
package com.baidu.locker;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AppSettingActivity$$ViewBinder<T extends com.baidu.locker.AppSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the error message that a failed required lookup reports,
    // naming which field or method needed the id.
    view = finder.findRequiredView(source, R.id.setting_view, "field 'mSettingView'");
    target.mSettingView = finder.castView(view, R.id.setting_view, "field 'mSettingView'");
    view = finder.findRequiredView(source, R.id.close_app_textview, "field 'mCloseTextView' and method 'startLockSetting'");
    target.mCloseTextView = finder.castView(view, R.id.close_app_textview, "field 'mCloseTextView'");
    // The close_app_textview view both fills mCloseTextView and gets this listener. The debouncing
    // base class filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startLockSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.share_page, "field 'mSharePage'");
    target.mSharePage = finder.castView(view, R.id.share_page, "field 'mSharePage'");
    view = finder.findRequiredView(source, R.id.share_content, "field 'mShareContent'");
    // mShareContent, mShareBg and mShareLine are plain View fields, so they are stored without a
    // cast.
    target.mShareContent = view;
    view = finder.findRequiredView(source, R.id.share_img, "field 'mShareImageView'");
    target.mShareImageView = finder.castView(view, R.id.share_img, "field 'mShareImageView'");
    view = finder.findRequiredView(source, R.id.share_bg, "field 'mShareBg'");
    target.mShareBg = view;
    view = finder.findRequiredView(source, R.id.share_msg, "field 'mShareMsg'");
    target.mShareMsg = finder.castView(view, R.id.share_msg, "field 'mShareMsg'");
    view = finder.findRequiredView(source, R.id.share_line, "field 'mShareLine'");
    target.mShareLine = view;
    // The four share ids have no field and are looked up only to attach a listener, but each must
    // still exist in the layout.
    view = finder.findRequiredView(source, R.id.share_qq, "method 'shareQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.shareQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.share_weibo, "method 'shareWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.shareWeibo();
      }
    });
    view = finder.findRequiredView(source, R.id.share_wf, "method 'shareWxF'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.shareWxF();
      }
    });
    view = finder.findRequiredView(source, R.id.share_wt, "method 'shareWxT'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.shareWxT();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mSettingView = null;
    target.mCloseTextView = null;
    target.mSharePage = null;
    target.mShareContent = null;
    target.mShareImageView = null;
    target.mShareBg = null;
    target.mShareMsg = null;
    target.mShareLine = null;
  }
}
