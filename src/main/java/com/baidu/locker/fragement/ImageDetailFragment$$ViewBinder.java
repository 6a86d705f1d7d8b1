/*
 * Binds and unbinds the four views of ImageDetailFragment. bind looks each view up by id in the
 * source and casts it to the target field's type, and unbind clears those same fields.
 */
package com.baidu.locker.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.baidu.locker.R;

public class ImageDetailFragment$$ViewBinder<T extends ImageDetailFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and castView fails on a view
    // of the wrong type; the quoted field description only names the field in that error.
    view = finder.findRequiredView(source, R.id.imageView, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.imageView, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.no_network_layout, "field 'mNoNetwork'");
    target.mNoNetwork = finder.castView(view, R.id.no_network_layout, "field 'mNoNetwork'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.progressBar_layout, "field 'mProgressBarLayout'");
    target.mProgressBarLayout = finder.castView(view, R.id.progressBar_layout, "field 'mProgressBarLayout'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields leaves the fragment holding no references to views from a destroyed
    // layout.
    target.mImageView = null;
    target.mNoNetwork = null;
    target.mProgressBar = null;
    target.mProgressBarLayout = null;
  }
}
