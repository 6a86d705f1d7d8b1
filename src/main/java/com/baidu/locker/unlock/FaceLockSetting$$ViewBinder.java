/*
 * Wires the face setup screen's views into its fields and click handlers. bind looks up each
 * required view by id in the source, casts it where the field has a narrower type than View, and
 * attaches debounced click listeners that call the screen's done method and its four share
 * methods. unbind clears the same fields again.
 */
package com.baidu.locker.unlock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.locker.R;
import com.baidu.locker.view.ShareLayout;

public class FaceLockSetting$$ViewBinder<T extends com.baidu.locker.unlock.FaceLockSetting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not found in the source, and the quoted text names the
    // field or method in that error, so a layout missing any of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.layout_capture, "field 'mSetPsw'");
    target.mSetPsw = view;
    view = finder.findRequiredView(source, R.id.psw_done, "field 'mPswDone'");
    target.mPswDone = view;
    view = finder.findRequiredView(source, R.id.psw_done_desc_warning, "field 'mPswWarning'");
    target.mPswWarning = finder.castView(view, R.id.psw_done_desc_warning, "field 'mPswWarning'");
    view = finder.findRequiredView(source, R.id.gesture_done, "field 'mPswDoneDesc'");
    target.mPswDoneDesc = finder.castView(view, R.id.gesture_done, "field 'mPswDoneDesc'");
    // This view is both a field and a click target, so the cast result goes to the field while the
    // uncast view receives the listener.
    view = finder.findRequiredView(source, R.id.done_textview, "field 'mDoneTextView' and method 'done'");
    target.mDoneTextView = finder.castView(view, R.id.done_textview, "field 'mDoneTextView'");
    // The debouncing listener ignores a click that arrives right after another debounced click, so
    // a quick double tap calls done only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.done();
      }
    });
    view = finder.findRequiredView(source, R.id.share_page, "field 'mSharePage'");
    target.mSharePage = finder.castView(view, R.id.share_page, "field 'mSharePage'");
    view = finder.findRequiredView(source, R.id.share_content, "field 'mShareContent'");
    target.mShareContent = view;
    view = finder.findRequiredView(source, R.id.share_img, "field 'mShareImageView'");
    target.mShareImageView = finder.castView(view, R.id.share_img, "field 'mShareImageView'");
    view = finder.findRequiredView(source, R.id.share_bg, "field 'mShareBg'");
    target.mShareBg = view;
    view = finder.findRequiredView(source, R.id.share_msg, "field 'mShareMsg'");
    target.mShareMsg = finder.castView(view, R.id.share_msg, "field 'mShareMsg'");
    // The four share views are looked up only to attach listeners; no field keeps them, so unbind
    // has nothing to clear for them.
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
   * Only the fields are nulled; the click listeners stay on the views and still hold the target.
   */
  @Override public void unbind(T target) {
    target.mSetPsw = null;
    target.mPswDone = null;
    target.mPswWarning = null;
    target.mPswDoneDesc = null;
    target.mDoneTextView = null;
    target.mSharePage = null;
    target.mShareContent = null;
    target.mShareImageView = null;
    target.mShareBg = null;
    target.mShareMsg = null;
  }
}
