/*
 * Binds FasterOperationActivity's one required view, setting_view, to mSettingView in bind, and
 * sets that field back to null in unbind.
 */
package com.baidu.locker;

import android.view.View;

import butterknife.ButterKnife;

import com.baidu.locker.view.SettingView;

public class FasterOperationActivity$$ViewBinder<T extends FasterOperationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_view, "field 'mSettingView'");
    target.mSettingView = finder.castView(view, R.id.setting_view, "field 'mSettingView'");
  }

  @Override public void unbind(T target) {
    target.mSettingView = null;
  }
}
