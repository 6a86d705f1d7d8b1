/*
 * Shows a full-screen pager of wallpapers passed in the intent, lets the user set the shown one as
 * the lock wallpaper, and offers a share panel. A FragmentStatePagerAdapter creates one
 * ImageDetailFragment per item and reports the primary one, which setWallPaper asks to save. While
 * the user drags between pages, onPageScrolled moves a set of animators by hand so the confirm
 * button morphs between its wide and collapsed forms. updateSelectionView sets the resting state
 * once a page is chosen. EventBus events open, fill and close the share panel, and
 * toggleFullScreen hides or restores every control together.
 */
package com.baidu.locker.fragement;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.locker.BaseFragementActivity;
import com.baidu.locker.R;
import com.baidu.locker.event.OffsetEvent;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.ShareManager;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.view.ShareLayout;
import com.baidu.locker.wallpaper.WallPaperViewPager;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ImageDetailActivity extends BaseFragementActivity {

    @Bind(R.id.pager)
    WallPaperViewPager mPager;
    private ImagePagerAdapter pagerAdapter;
    private DisplayImageOptions displayOptions;
    private ArrayList<WallpaperInfo> imageItems;
    /**
     * Read from the cache_clear extra; when true, every getImageLoader call empties the loader's
     * memory cache.
     */
    private boolean clearCache;
    /**
     * 是否显示系统导航状态栏
     */
    private boolean systemUiVisible = true;

    /**
     * Set by the adapter's setPrimaryItem to the fragment of the page now shown, and null until
     * the pager has a primary page.
     */
    private ImageDetailFragment currentFragment;

    /**
     * 分享的UI是不是可见的
     */
    private boolean shareShowing = false;

    /**
     * True while toggleFullScreen has hidden the controls; scroll scrubbing and
     * updateSelectionView then leave the views untouched.
     */
    public boolean barHidden = false;

    /**
     * Time of the last accepted setWallPaper click, in milliseconds since the epoch.
     */
    private long lastClickTime = 0;

    private LockerPreferences settings;

    private int initialPage = -1;
    /**
     * Page index from a code 6 event that opened the share panel. onPageSelected hides the panel
     * and resets this to -1 once a different page is selected.
     */
    private int pendingPage = -1;

    public boolean zoomInPending = true;

    /**
     * Pixel sizes of the confirm button, overwritten from dimension resources in onCreate. The
     * expand and collapse animators run the button's width between them, with the height serving
     * as the collapsed width.
     */
    private int doneButtonWidth = 660;
    private int doneButtonHeight = 114;

    /**
     * Last value given to updateSelectionView, kept so toggleFullScreen can restore the right
     * controls after hiding them.
     */
    private boolean selectedFlag = false;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status and navigation bars become translucent, and older
        // releases get a title-less full-screen window instead. requestWindowFeature has to run
        // before setContentView, or the platform throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        doneButtonWidth = getResources().getDimensionPixelSize(R.dimen.done_btn_widht);
        doneButtonHeight = getResources().getDimensionPixelSize(R.dimen.done_btn_height);
        setContentView(R.layout.image_detail_pager);

        // The first child of the content frame is the root of image_detail_pager. Turning off
        // fitsSystemWindows and padding clipping lets it draw under the translucent bars.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(false);
        }
        rootView.setClipToPadding(false);

        // Binding must follow setContentView and come before any use of mPager or the other bound
        // views below.
        ButterKnife.bind(this);
        initTitleView();
        LockerPreferences.showToast(R.string.setting_lock_wallpaper);
        clearCache = getIntent().getBooleanExtra("cache_clear", false);
        // A missing extra gives -1, so the pager stays on its first page.
        final int pagerPosition = getIntent().getIntExtra("extra_image", -1);
        imageItems = (ArrayList<WallpaperInfo>) getIntent().getSerializableExtra("extra_image_list");

        // Without the image list, neither an adapter nor a page listener is installed, and the
        // pager has no pages.
        if (imageItems != null) {
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageItems.size());
            mPager.setAdapter(pagerAdapter);
            if (pagerPosition != -1) {
                mPager.setCurrentItem(pagerPosition);
                initialPage = pagerPosition;
            }
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Set when a page is selected and cleared when scrolling goes idle. While it is
                // set, onPageScrolled stops scrubbing, so the settle after release does not drive
                // the button.
                private boolean pageSelected = false;

                @Override
                public void onPageSelected(final int pos) {

                    // Snaps the controls to the new page's resting state without animation.
                    updateSelectionView(getImageItem(pos).isSelected, false);
                    LockerLog.debugWithTag("animation", "onPageSelected=" + pos);
                    pageSelected = true;

                    if (pos != pendingPage) {
                        mSharePage.setVisibility(View.GONE);
                        pendingPage = -1;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int arg2) {
                    LockerLog.debugWithTag("animation", position + "," + positionOffset + ",mCurrPage=" + mPager.getCurrentItem());
                    // An offset outside (0, 1] means no partial scroll. Nothing is scrubbed after
                    // a selection or while the controls are hidden.
                    if (positionOffset <= 0 || positionOffset > 1) return;
                    if (pageSelected) return;
                    if (barHidden) return;
                    // The animators are scrubbed rather than started. Each setCurrentPlayTime maps
                    // the drag distance onto 360 ms: the first 180 ms fade one control out, and
                    // the last 180 ms fade the other in.
                    boolean selected = getImageItem(mPager.getCurrentItem()).isSelected;
                    // This branch is a drag toward the previous page, so distance grows as
                    // positionOffset falls. For example, offset 0.25 gives (1 - 0.25) * 360 = 270,
                    // which sets expand to 270 ms and showConfirm to 90 ms.
                    if (position < mPager.getCurrentItem()) {
                        int interval = (int) ((1.0f - positionOffset) * 360);
                        // Leaving a selected page widens the button and swaps the select icon for
                        // the confirm text.
                        if (selected) {
                            expandAnimator.setCurrentPlayTime(interval);
                            if (interval <= 180) {
                                hideSelectAnimator.setCurrentPlayTime(interval);
                            }
                            if (interval >= 180) {
                                showConfirmAnimator.setCurrentPlayTime(interval - 180);
                            }
                        } else {
                            // Leaving an unselected page toward a selected one collapses the
                            // button and swaps the confirm text for the select icon.
                            if (getImageItem(position).isSelected) {
                                collapseAnimator.setCurrentPlayTime(interval);
                                if (interval <= 180) {
                                    hideConfirmAnimator.setCurrentPlayTime(interval);
                                }
                                if (interval >= 180) {
                                    showSelectAnimator.setCurrentPlayTime(interval - 180);
                                }
                            }
                        }
                    } else {
                        // Toward the next page, distance grows with positionOffset. For example,
                        // offset 0.25 gives 90, so hideSelect sits at 90 ms (halfway) and
                        // showConfirm is not moved yet.
                        int interval = (int) (positionOffset * 360);
                        if (selected) {
                            expandAnimator.setCurrentPlayTime(interval);
                            if (interval <= 180) {
                                hideSelectAnimator.setCurrentPlayTime(interval);
                            }
                            if (interval >= 180) {
                                showConfirmAnimator.setCurrentPlayTime(interval - 180);
                            }
                        } else {
                            // The bound check keeps the lookup from going past the last page.
                            if (position + 1 < imageItems.size() && getImageItem(position + 1).isSelected) {
                                collapseAnimator.setCurrentPlayTime(interval);
                                if (interval <= 180) {
                                    hideConfirmAnimator.setCurrentPlayTime(interval);
                                }
                                if (interval >= 180) {
                                    showSelectAnimator.setCurrentPlayTime(interval - 180);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    LockerLog.debugWithTag("animation", "state=" + state);
                    // Idle ends the gesture, so the next drag may scrub again.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        pageSelected = false;
                    }
                }
            });
        }

        // Built once. The page listener above reads these fields only when a scroll runs, which
        // happens after onCreate returns.
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofInt(doneButtonHeight, doneButtonWidth);
            expandAnimator.setDuration(360);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    // Any play time past zero means the morph is under way: the solid button
                    // shows, and the blank confirm view hides until the full 360 ms is reached.
                    if (valueAnimator.getCurrentPlayTime() > 0) {
                        mBtn.setVisibility(View.VISIBLE);
                        mConfirmTextViewBlank.setVisibility(View.GONE);
                    }
                    // Width runs from doneButtonHeight to doneButtonWidth. With the field defaults
                    // of 114 to 660 px, the midpoint at 180 ms is 114 + 546 / 2 = 387 px.
                    int value = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mBtn.getLayoutParams();
                    layoutParams.width = value;
                    mBtn.setLayoutParams(layoutParams);
                    // Only the exact end time brings the blank confirm view back, so a drag that
                    // stops short leaves it hidden.
                    if (valueAnimator.getCurrentPlayTime() == 360) {
                        mConfirmTextViewBlank.setVisibility(View.VISIBLE);
                    }
                }
            });

            collapseAnimator = ValueAnimator.ofInt(doneButtonWidth, doneButtonHeight).setDuration(360);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    if (valueAnimator.getCurrentPlayTime() > 0) {
                        mBtn.setVisibility(View.VISIBLE);
                        mConfirmTextViewBlank.setVisibility(View.GONE);
                    }
                    int value = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mBtn.getLayoutParams();
                    layoutParams.width = value;
                    mBtn.setLayoutParams(layoutParams);
                    // At the full 360 ms the button has reached its collapsed width and is then
                    // removed from view.
                    if (valueAnimator.getCurrentPlayTime() == 360) {
                        mBtn.setVisibility(View.GONE);
                    }
                }
            });
            collapseAnimator.addListener(new CollapseAnimatorListener(this));

            expandAnimator.addListener(new ExpandAnimatorListener(this));

            // Each alpha fade lasts 180 ms, half the morph length, so one fade fills each half of
            // a scrub or a delayed start.
            showSelectAnimator = ObjectAnimator.ofFloat(mSelectImageView, "alpha", 0.0f, 1.0f)
                    .setDuration(180);
            showSelectAnimator.addUpdateListener(new ShowSelectUpdateListener(this));
            hideSelectAnimator = ObjectAnimator.ofFloat(mSelectImageView, "alpha", 1.0f, 0.0f)
                    .setDuration(180);
            hideSelectAnimator.addListener(new HideSelectAnimatorListener(this));

            showConfirmAnimator = ObjectAnimator.ofFloat(mConfirmTextView, "alpha", 0.0f, 1.0f)
                    .setDuration(180);
            showConfirmAnimator.addUpdateListener(new ShowConfirmUpdateListener(this));
            hideConfirmAnimator = ObjectAnimator.ofFloat(mConfirmTextView, "alpha", 1.0f, 0.0f)
                    .setDuration(180);
            // The confirm text is shown during the fade and set GONE once it ends, so a finished
            // hide leaves it removed rather than merely transparent.
            hideConfirmAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(final Animator animator) {
                    mConfirmTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animator animator) {
                    mConfirmTextView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(final Animator animator) {

                }

                @Override
                public void onAnimationRepeat(final Animator animator) {

                }
            });
        }

        // Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel) with
        // EXIF orientation honoured. resetViewBeforeLoading clears a reused view before the new
        // image arrives.
        DisplayImageOptions.Builder dob = new DisplayImageOptions.Builder();
        dob.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(DefaultConfigurationFactory.createBitmapDisplayer()).cacheOnDisk(true).considerExifParams(true);
        displayOptions = dob.build();
        // Sticky immersive mode hides both system bars at start; toggleFullScreen flips
        // systemUiVisible from this state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        settings = new LockerPreferences(this);
        timeWidgetLayout = (FrameLayout) findViewById(R.id.widget_time_style);
        // Types 1, 2 and 3 each pick their own large background, and any other value falls back to
        // the first style.
        int value = settings.getTimeWidgetType();
        if (value == 1) {
            timeWidgetLayout.setBackgroundResource(R.drawable.time_widget_stype_2_big);
        } else if (value == 2) {
            timeWidgetLayout.setBackgroundResource(R.drawable.time_widget_stype_3_big);
        } else if (value == 3) {
            timeWidgetLayout.setBackgroundResource(R.drawable.time_widget_stype_4_big);
        } else {
            timeWidgetLayout.setBackgroundResource(R.drawable.time_widget_stype_1_big);
        }

        // Pairs with the unregister in onDestroy; events arrive through onEventMainThread.
        EventBus.getDefault().register(this);
        // The pager shows page 0 when no position extra was given; without the list extra there
        // is no item, and the controls show as for an unselected wallpaper.
        WallpaperInfo initialItem = getImageItem(mPager.getCurrentItem());
        updateSelectionView(initialItem != null && initialItem.isSelected, false);

        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        imageWidth = getIntent().getIntExtra("width", 0);
        imageHeight = getIntent().getIntExtra("height", 0);

    }

    /**
     * Filled from intent extras at the end of onCreate, each reading 0 when its extra is absent.
     */
    public int locationX, locationY, imageWidth, imageHeight;

    private ObjectAnimator hideSelectAnimator;
    private ObjectAnimator showSelectAnimator;

    private ObjectAnimator hideConfirmAnimator;
    private ObjectAnimator showConfirmAnimator;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When clearCache is set, the shared loader's memory cache is emptied on every call, not just
     * the first.
     */
    public ImageLoader getImageLoader() {
        if (clearCache) ImageLoader.getInstance().clearMemoryCache();
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    /**
     * Returns null when there is no list, or for any index outside 0..size-1, such as -1 or size.
     */
    public WallpaperInfo getImageItem(int position) {
        if (imageItems == null) return null;
        return position < imageItems.size() && position >= 0 ? imageItems.get(position) : null;
    }

    @SuppressLint("NewApi")
    public void toggleFullScreen() {
        // The system flags and systemUiVisible change only on KitKat and later; on older releases
        // only the controls below toggle.
        if (systemUiVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                systemUiVisible = !systemUiVisible;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                systemUiVisible = !systemUiVisible;
            }
        }

        // Controls return according to selectedFlag. A selected wallpaper shows only the select
        // icon; otherwise the confirm button is reset to full width and shown.
        if (barHidden) {
            if (selectedFlag) {
                mSelectImageView.setVisibility(View.VISIBLE);
                mConfirmTextView.setVisibility(View.GONE);
                mBtn.setVisibility(View.GONE);
            } else {
                resetButtonWidth();
                mSelectImageView.setVisibility(View.GONE);
                mConfirmTextView.setVisibility(View.VISIBLE);
                mBtn.setVisibility(View.VISIBLE);
            }
            timeWidgetLayout.setVisibility(View.VISIBLE);
            barHidden = false;
        } else {
            // Hiding covers every control and the time widget, whatever the selection.
            mSelectImageView.setVisibility(View.GONE);
            mConfirmTextView.setVisibility(View.GONE);
            mBtn.setVisibility(View.GONE);
            timeWidgetLayout.setVisibility(View.GONE);
            barHidden = true;
        }
    }

    @OnClick({R.id.confirm_wallpaper, R.id.confirm_wallpaper_blank})
    public void setWallPaper() {
        // Clicks within one second of the last accepted one are dropped, in addition to the
        // listener's own debouncing.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        // currentFragment is set by setPrimaryItem; without a primary page (no list extra) there
        // is nothing to save.
        if (currentFragment != null && currentFragment.saveImage()) {
            // Animates the button into its selected state once the save reports success.
            updateSelectionView(true, true);

            // Marks as selected every item whose imagePath contains the file name of the first
            // stored path, slash included. For example, a stored /a/b/c.jpg yields /c.jpg, so
            // /x/c.jpg also matches, and all other items are cleared.
            List<String> paths = WallpaperDatabase.getInstance(getApplicationContext()).getSelectedPaths();
            String lockerPath = null;
            if(paths!=null && paths.size() >0){
                String path = paths.get(0);
                if(!TextUtils.isEmpty(path)){
                    lockerPath = path.substring(path.lastIndexOf("/"), path.length());
                }
            }
            if (!TextUtils.isEmpty(lockerPath)) {
                for (WallpaperInfo info : imageItems) {
                    if (info.imagePath.contains(lockerPath)) {
                        info.isSelected = true;
                    } else {
                        info.isSelected = false;
                    }
                }
            }
        }
    }

    /**
     * Restores full opacity and the wide width that a scrub may have left partway.
     */
    private void resetButtonWidth() {
        ViewHelper.setAlpha(mConfirmTextView, 1);
        ViewHelper.setAlpha(mSelectImageView, 1);
        ViewGroup.LayoutParams layoutParams1 = mBtn.getLayoutParams();
        layoutParams1.width = doneButtonWidth;
        mBtn.setLayoutParams(layoutParams1);
    }

    private FrameLayout timeWidgetLayout;

    @Bind(R.id.share_page)
    ShareLayout mSharePage;

    @Bind(R.id.share_content)
    View mShareContent;

    @Bind(R.id.share_img)
    ImageView mShareImageView;
    @Bind(R.id.share_bg)
    View mShareBg;

    @Bind(R.id.share_msg)
    TextView mShareMsg;

    /**
     * EventBus delivers OffsetEvent here on the main thread. Code 2 disables paging and code 7
     * re-enables it; code 6 opens the share panel; code 5 loads the screen bitmap into its
     * preview.
     */
    public void onEventMainThread(OffsetEvent event) {
        if (event.code == 2) {
            shareShowing = true;
            mPager.setEnabled(false);
        } else if (event.code == 6) {
            pendingPage = event.index;
            // Status 0 is chosen only when the shared status is already set and the popus count is
            // 0. Otherwise status 1 is chosen and the shared status is stored as true, so a later
            // event with a count of 0 yields 0.
            int popusCount = settings.getShareTopPopus("wall_paper");
            int status;
            if (settings.isSharedStatus("wall_paper") && popusCount == 0) {
                status = 0;
                mSharePage.setStatus(status);
            } else {
                status = 1;
                mSharePage.setStatus(status);
                settings.setSharedStatus("wall_paper", true);
            }
            String msg = settings.getShareTopWord("wall_paper");
            mShareMsg.setText(msg);
            mSharePage.setVisibility(View.VISIBLE);
            shareShowing = true;

        } else if (event.code == 5) {
            // Posting defers the grab to the view's message queue, and a null bitmap leaves the
            // preview unchanged.
            mShareImageView.post(new Runnable() {

                @Override
                public void run() {
                    LockWallpaperManager.getInstance(getApplicationContext());
                    Bitmap bitmap = LockWallpaperManager.getScreenBitmap();
                    if (bitmap != null) {
                        mShareImageView.setImageBitmap(bitmap);
                    }
                }
            });
        } else if (event.code == 7) {
            shareShowing = false;
            mPager.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share panel and re-enables paging; only the next back leaves
        // the activity.
        if (shareShowing) {
            shareShowing = false;
            mPager.setEnabled(true);
            mSharePage.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Bind(R.id.confirm_wallpaper)
    TextView mConfirmTextView;
    @Bind(R.id.confirm_wallpaper_blank)
    TextView mConfirmTextViewBlank;
    @Bind(R.id.use_time_widget_ripple)
    View mBtn;

    @Bind(R.id.widget_checkbox)
    ImageView mSelectImageView;

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * While the controls are hidden, only selectedFlag is recorded, for toggleFullScreen to use
     * later. An animated selection collapses the button and fades out the confirm text, then fades
     * in the select icon after a 180 ms delay.
     */
    public void updateSelectionView(boolean select, boolean animate) {
        if (!barHidden) {
            if (select) {
                if (animate) {
                    LockerLog.debugWithTag("animation", "changeIsSelectedImageView aniamte");
                    collapseAnimator.start();
                    showSelectAnimator.setStartDelay(180);
                    showSelectAnimator.start();
                    hideConfirmAnimator.start();
                } else {
                    mBtn.setVisibility(View.GONE);
                    mConfirmTextView.setVisibility(View.GONE);
                    mSelectImageView.setVisibility(View.VISIBLE);
                    resetButtonWidth();
                }
            } else {
                mBtn.setVisibility(View.VISIBLE);
                mConfirmTextView.setVisibility(View.VISIBLE);
                mSelectImageView.setVisibility(View.GONE);
                resetButtonWidth();
            }
        }
        selectedFlag = select;
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so the closing transition uses these two animations.
        overridePendingTransition(R.anim.wallpaper_in_from_top, R.anim.image_detial_out_to_bottom);
    }

    private final class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at construction from the list size.
         */
        private final int pageCount;

        public ImagePagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            LockerLog.debugWithTag("imgdetail", "getItem " + position);
            // Each new fragment is registered with the pager under its position, and destroyItem
            // removes it again.
            ImageDetailFragment item = ImageDetailFragment.newInstance(position);
            mPager.addFragment(item, position);
            return item;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            super.setPrimaryItem(container, position, object);
            // The page now shown; setWallPaper saves through this fragment.
            currentFragment = (ImageDetailFragment) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageDetailFragment item = (ImageDetailFragment) object;
            // The fragment's image is cleared before the state adapter drops the fragment.
            item.clearImage();
            LockerLog.debugWithTag("imgdetail", "destroyItem " + position);
            mPager.removeFragment(position);
            super.destroyItem(container, position, object);
        }
    }

    @OnClick(R.id.share_qq)
    public void shareQQ() {
        // Each share method first checks that the target app is installed and shows a toast when
        // it is not. Otherwise it renders the screen bitmap into a share image and passes that
        // path with a channel number from 1 to 4.
        if (!ShareManager.isQqInstalled(this)) {
            Toast.makeText(this, R.string.share_qq_no, Toast.LENGTH_SHORT).show();
        } else {
            LockWallpaperManager.getInstance(this);
            Bitmap bitmap = LockWallpaperManager.getScreenBitmap();
            String path = ShareManager.getInstance(this).createShareImage(bitmap, "wall_paper", "wall_paper");
            ShareManager.share(this, "", path, 2);
        }
    }

    @OnClick(R.id.share_weibo)
    public void shareWeibo() {
        if (!ShareManager.isWeiboInstalled(this)) {
            Toast.makeText(this, R.string.share_weibo_no, Toast.LENGTH_SHORT).show();
        } else {
            LockWallpaperManager.getInstance(this);
            Bitmap bitmap = LockWallpaperManager.getScreenBitmap();
            String path = ShareManager.getInstance(this).createShareImage(bitmap, "wall_paper", "wall_paper");
            // Only this channel sends a stored message; the other three pass an empty string.
            String msg = settings.getShareWeiboMsg();
            ShareManager.share(this, msg, path, 1);
        }
    }

    @OnClick(R.id.share_wf)
    public void shareWxF() {
        if (!ShareManager.isWeChatInstalled(this)) {
            Toast.makeText(this, R.string.share_wx_no, Toast.LENGTH_SHORT).show();
        } else {
            LockWallpaperManager.getInstance(this);
            Bitmap bitmap = LockWallpaperManager.getScreenBitmap();
            String path = ShareManager.getInstance(this).createShareImage(bitmap, "wall_paper", "wall_paper");
            ShareManager.share(this, "", path, 3);
        }
    }

    @OnClick(R.id.share_wt)
    public void shareWxT() {
        if (!ShareManager.isWeChatInstalled(this)) {
            Toast.makeText(this, R.string.share_wx_no, Toast.LENGTH_SHORT).show();
        } else {
            LockWallpaperManager.getInstance(this);
            Bitmap bitmap = LockWallpaperManager.getScreenBitmap();
            String path = ShareManager.getInstance(this).createShareImage(bitmap, "wall_paper", "wall_paper");
            ShareManager.share(this, "", path, 4);
        }
    }
}
