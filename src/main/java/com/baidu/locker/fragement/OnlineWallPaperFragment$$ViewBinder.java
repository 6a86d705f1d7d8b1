/*
 * Butter Knife binder that assigns the fragment's grid and no-network views from the inflated
 * layout and clears both again on unbind.
 */
package com.baidu.locker.fragement;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.baidu.locker.R;

public class OnlineWallPaperFragment$$ViewBinder<T extends OnlineWallPaperFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted field text is used
    // only in that error.
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.no_network_layout, "field 'mNoNetwork'");
    target.mNoNetwork = finder.castView(view, R.id.no_network_layout, "field 'mNoNetwork'");
  }

  @Override
  public void unbind(T target) {
    target.mGridView = null;
    target.mNoNetwork = null;
  }
}
