/*
 * Wires an ImageDetailActivity to its inflated layout. bind looks up each view id in the source
 * through the ButterKnife Finder and stores the cast view in the activity's package-private
 * fields. It also attaches debounced click listeners that forward to the activity's wallpaper and
 * share methods. unbind clears the stored fields again, so bind must run after the layout is set
 * and before any field is read.
 */
package com.baidu.locker.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.locker.R;
import com.baidu.locker.view.ShareLayout;
import com.baidu.locker.wallpaper.WallPaperViewPager;

public class ImageDetailActivity$$ViewBinder<T extends ImageDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted description when the id is absent, so every id here
    // must exist in the inflated tree; castView then narrows the view to the field's declared
    // type.
    target.mPager = finder.castView(finder.findRequiredView(source, R.id.pager, "field 'mPager'"), R.id.pager, "field 'mPager'");
    View view;
    // One lookup serves both the field and the click handler, and the description names both uses.
    view = finder.findRequiredView(source, R.id.confirm_wallpaper, "field 'mConfirmTextView' and method 'setWallPaper'");
    target.mConfirmTextView = finder.castView(view, R.id.confirm_wallpaper, "field 'mConfirmTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setWallPaper();
      }
    });
    // The blank confirm view calls the same setWallPaper as the labelled one, so a tap on either
    // saves the wallpaper.
    view = finder.findRequiredView(source, R.id.confirm_wallpaper_blank, "field 'mConfirmTextViewBlank' and method 'setWallPaper'");
    target.mConfirmTextViewBlank = finder.castView(view, R.id.confirm_wallpaper_blank, "field 'mConfirmTextViewBlank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setWallPaper();
      }
    });
    target.mSelectImageView = finder.castView(finder.findRequiredView(source, R.id.widget_checkbox, "field 'mSelectImageView'"), R.id.widget_checkbox, "field 'mSelectImageView'");
    // mBtn, mShareContent and mShareBg are declared as plain View, so no cast is needed.
    target.mBtn = finder.findRequiredView(source, R.id.use_time_widget_ripple, "field 'mBtn'");
    target.mSharePage = finder.castView(finder.findRequiredView(source, R.id.share_page, "field 'mSharePage'"), R.id.share_page, "field 'mSharePage'");
    target.mShareContent = finder.findRequiredView(source, R.id.share_content, "field 'mShareContent'");
    target.mShareImageView = finder.castView(finder.findRequiredView(source, R.id.share_img, "field 'mShareImageView'"), R.id.share_img, "field 'mShareImageView'");
    target.mShareBg = finder.findRequiredView(source, R.id.share_bg, "field 'mShareBg'");
    target.mShareMsg = finder.castView(finder.findRequiredView(source, R.id.share_msg, "field 'mShareMsg'"), R.id.share_msg, "field 'mShareMsg'");
    // The four share buttons are looked up only to attach listeners, and no field keeps them.
    view = finder.findRequiredView(source, R.id.share_qq, "method 'shareQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.share_weibo, "method 'shareWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareWeibo();
      }
    });
    view = finder.findRequiredView(source, R.id.share_wf, "method 'shareWxF'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareWxF();
      }
    });
    view = finder.findRequiredView(source, R.id.share_wt, "method 'shareWxT'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareWxT();
      }
    });
  }

  /**
   * Only fields are nulled; the click listeners stay on the views and still hold the target.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
    target.mConfirmTextView = null;
    target.mConfirmTextViewBlank = null;
    target.mSelectImageView = null;
    target.mBtn = null;
    target.mSharePage = null;
    target.mShareContent = null;
    target.mShareImageView = null;
    target.mShareBg = null;
    target.mShareMsg = null;
  }
}
