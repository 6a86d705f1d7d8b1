/*
 * Edits which quick switches are shown: the upper drag grid holds the user's switches and the
 * lower grid the remaining ones, both loaded from FasterDatabase. Tapping a cell adds its item to
 * the other adapter at once. After a 50 ms delay, a bitmap snapshot of the cell flies to the other
 * grid's last visible cell, on an overlay added to the window's decor view.
 * SwitchAnimationListener finishes each move: it drops the item from the source adapter, restores
 * the hidden end cell and refreshes the title count. Save writes both lists back.
 */
package com.baidu.locker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.locker.faster.DragGridView;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.MoreGridView;
import com.baidu.locker.faster.SwitchAdapter;
import com.baidu.locker.faster.SwitchAdapter2;
import com.baidu.locker.faster.SwitchItem;
import com.baidu.locker.view.LockWallpaperManager;

import java.util.List;

public class FasterSwtichActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.save_text_view) TextView mSaveTextView;
    @Bind(R.id.cancel_text_view) TextView mCancleTextView;
    @Bind(R.id.title_text_view) TextView mTitleTextView;
    @Bind(R.id.userGridView) DragGridView mDrugGridViews;
    @Bind(R.id.otherGridView) MoreGridView mMoreGridViews;
    @Bind(R.id.userGridView_bg) ImageView mUserGridBg;
    
    /**
     * Both adapters are package-visible because SwitchAnimationListener updates them when a move
     * ends.
     */
    SwitchAdapter userAdapter;
    SwitchAdapter2 moreAdapter;

    private List<SwitchItem> moreSwitches;
    /**
     * Package-visible so SwitchAnimationListener can recount it; its size is the number shown in
     * the title.
     */
    List<SwitchItem> userSwitches;

    /**
     * Set to true in onAnimationStart and to false in onAnimationEnd; while it is true,
     * onItemClick returns at once.
     */
    boolean animating = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faster_switch);
        ButterKnife.bind(this);

        // The upper grid is filled from getInactiveSwitches, and the title shows its size; for
        // example, 6 switches formats my_quick_switch with 6.
        userSwitches = FasterDatabase.getInstance(this).getInactiveSwitches();
        mTitleTextView.setText(getString(R.string.my_quick_switch, userSwitches.size()));
        userAdapter = new SwitchAdapter(this, userSwitches);
        mDrugGridViews.setAdapter(userAdapter);

        moreSwitches = FasterDatabase.getInstance(this).getActiveSwitches();
        moreAdapter = new SwitchAdapter2(this, moreSwitches);
        mMoreGridViews.setAdapter(moreAdapter);

        mDrugGridViews.setOnItemClickListener(this);
        mMoreGridViews.setOnItemClickListener(this);
        
        LockWallpaperManager.getInstance(FasterSwtichActivity.this);
        Bitmap bm = LockWallpaperManager.getBlurredScreenBitmap();
        if (bm != null) mUserGridBg.setImageBitmap(bm);
    }

    @OnClick(R.id.save_text_view)
    void save() {
        // saveSwitches is called once for each grid's list, the user list first; cancel finishes
        // with neither list written.
        FasterDatabase.getInstance(this).saveSwitches(userSwitches);
        FasterDatabase.getInstance(this).saveSwitches(moreSwitches);
        finish();
    }

    @OnClick(R.id.cancel_text_view)
    void cancle() {
        finish();
    }

    @Override public void onItemClick(AdapterView<?> parent, final View view, final int position, long rowId) {
        // A tap during a running move is ignored, so a second move cannot change the adapters
        // before the first one's end handler runs.
        if (animating) return;

        int id = parent.getId();
        switch (id) {
            case R.id.userGridView: //用户拖拽区域
                // 至少需要5个用户开关项
                if (userSwitches.size() > 5) {
                    // The delete badge is hidden first so it is not drawn into the snapshot
                    // bitmap.
                    view.findViewById(R.id.delete_image).setVisibility(View.INVISIBLE);
                    final ImageView snapshot = createSnapshot(view);
                    if (snapshot == null) break;
                    /** 1. 快照技术 获取选中的选项 ，删除选中区域的 **/
                    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.switch_layout);
                    final int[] srcPos = new int[2];
                    frameLayout.getLocationInWindow(srcPos);

                    final SwitchAdapter adapter = (SwitchAdapter) parent.getAdapter();
                    final SwitchItem item = adapter.getItemAt(position);

                    // The item is added to the lower adapter right away, with
                    // setShowLastItem(false) in effect until onAnimationEnd sets it back to true.
                    moreAdapter.setShowLastItem(false);
                    moreAdapter.addItem(item);

                    // The 50 ms delay lets the grid lay out the added cell before its position is
                    // measured as the flight's target.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                        try {
                            // The target is the child at the lower grid's last visible position.
                            // Any exception in this block, such as a null child, is printed, and
                            // the remaining steps are skipped.
                            View toItem = mMoreGridViews.getChildAt(mMoreGridViews.getLastVisiblePosition());
                            int toPosition[] = new int[2];
                            toItem.getLocationInWindow(toPosition);

                            /** 2. 将view添加在透明布局上面 **/
                            final int[] curPos = new int[2];
                            snapshot.getLocationInWindow(curPos);
                            // The overlay is a full-size LinearLayout added to the decor view, so
                            // the snapshot draws above the whole activity content.
                            final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                            final LinearLayout animLayer = new LinearLayout(FasterSwtichActivity.this);
                            animLayer.setLayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.FILL_PARENT));
                            rootView.addView(animLayer);
                            
                            int leftMargin = curPos[0];
                            int topMargin = curPos[1];
                            animLayer.addView(snapshot);
                            LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            parames.leftMargin = leftMargin;
                            parames.topMargin = topMargin;
                            snapshot.setLayoutParams(parames);

                            // The arguments run fromX, toX, fromY, toY, as pixel offsets from the
                            // snapshot's laid-out place. With srcPos (120, 600) and toPosition
                            // (360, 1100), it slides from offset (120, 600) to (360, 1100) over
                            // 300 ms.
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    srcPos[0], toPosition[0],
                                    srcPos[1], toPosition[1]);
                            translateAnimation.setDuration(300);

                            AnimationSet animationSet = new AnimationSet(true);
                            // AnimationSet(true) shares its interpolator with the child. With
                            // fill-after off, the snapshot would return to its start, but the end
                            // listener removes it.
                            animationSet.setFillAfter(false);
                            animationSet.addAnimation(translateAnimation);

                            snapshot.startAnimation(animationSet);
                            // The listener gets the source grid, whose DragGridView type tells it
                            // which adapter loses the item.
                            animationSet.setAnimationListener(new SwitchAnimationListener(FasterSwtichActivity.this, animLayer, snapshot,
                                        mDrugGridViews));
                            // Marks the tapped position so that removeSelectedItem in the end
                            // listener knows which item to drop.
                            userAdapter.setSelectedPosition(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }, 50);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.faster_switch_not_delete_text),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.otherGridView:
                // The right and bottom divider lines are hidden so they are not copied into the
                // snapshot.
                view.findViewById(R.id.right_line).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);

                final ImageView snapshot = createSnapshot(view);
                if (snapshot == null) break;
                
                /** 1. 快照技术 获取选中的选项 ，删除选中区域的 **/
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.switch_layout);
                final int[] srcPos = new int[2];
                frameLayout.getLocationInWindow(srcPos);

                // Mirrors the upper-grid case: the item goes into the user adapter with its add
                // cell hidden, and the flight targets the user grid's last visible cell.
                final SwitchAdapter2 adapter2 = (SwitchAdapter2) parent.getAdapter();
                final SwitchItem item2 = adapter2.getSwitchItem(position);

                userAdapter.setShowAddItem(false);
                userAdapter.addItem(item2);

                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override public void run() {
                        try{
                        View toItem = mDrugGridViews.getChildAt(mDrugGridViews.getLastVisiblePosition());

                        int toPosition[] = new int[2];
                        toItem.getLocationInWindow(toPosition);

                       /** 2. 将view添加在透明布局上面 **/
                        final int[] curPos = new int[2];
                        snapshot.getLocationInWindow(curPos);
                        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                        final LinearLayout animLayer = new LinearLayout(FasterSwtichActivity.this);
                        animLayer.setLayoutParams(new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.FILL_PARENT));
                        rootView.addView(animLayer);

                        int leftMargin = curPos[0];
                        int topMargin = curPos[1];
                        animLayer.addView(snapshot);
                        LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        parames.leftMargin = leftMargin;
                        parames.topMargin = topMargin;
                        snapshot.setLayoutParams(parames);

                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                srcPos[0], toPosition[0],
                                srcPos[1], toPosition[1]);
                        translateAnimation.setDuration(300);

                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setFillAfter(false);
                        animationSet.addAnimation(translateAnimation);

                        snapshot.startAnimation(animationSet);
                        // Passing mMoreGridViews, which is not a DragGridView, sends
                        // onAnimationEnd down its lower-grid branch.
                        animationSet.setAnimationListener(new SwitchAnimationListener(FasterSwtichActivity.this, animLayer, snapshot,
                                    mMoreGridViews));
                        moreAdapter.setSelectedPosition(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                break;
        }
    }
    
    /**
     * Captures the cell as an ImageView. The drawing cache is destroyed first so the bitmap
     * reflects the cell's current state, such as its hidden badge or lines. A bitmap is then built
     * from the cache, and caching is turned back off.
     */
    private ImageView createSnapshot(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView snapshot = new ImageView(FasterSwtichActivity.this);
        snapshot.setImageBitmap(cache);
        return snapshot;
    }
}
