/*
 * Shows one wallpaper of the detail screen in an attacher-wrapped image view and can save it as
 * the lock-screen wallpaper. onCreateView binds the views, wires taps to the activity's
 * full-screen toggle, and on the first pre-draw zooms the page out of the thumbnail rectangle held
 * by the host activity. onActivityCreated looks up the WallpaperInfo for its position and starts
 * the load, whose callbacks drive the spinner, loadState and loadedBitmap. saveImage reads that
 * state, writes or records the file, and hands the bitmap to a background thread that applies it
 * and posts events.
 */
package com.baidu.locker.fragement;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.locker.R;
import com.baidu.locker.event.OffsetEvent;
import com.baidu.locker.util.DeviceRomUtils;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.wallpaper.ImageViewAttacher;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperDirs;
import com.baidu.locker.wallpaper.WallpaperFileObserver;
import com.baidu.locker.wallpaper.WallpaperInfo;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import de.greenrobot.event.EventBus;

public class ImageDetailFragment extends Fragment {
    /**
     * Index into the activity's image list, read back from the "resId" argument; it is -1 when the
     * fragment has no arguments.
     */
    private int position;
    private ImageLoader imageLoader;
    private ImageDetailActivity activity;
    private DisplayImageOptions displayOptions;
    private ImageViewAttacher imageHelper;
    public View rootView;
    /**
     * Bitmap from the finished load, or the one written by saveImage; the apply thread falls back
     * to the database's selected path when this is null.
     */
    private Bitmap loadedBitmap;
    private WallpaperInfo imageInfo;

    /**
     * Thumbnail size divided by this page's size, computed at the first pre-draw and used as the
     * starting scale of the zoom-in.
     */
    private float startScaleX = 0f;
    private float startScaleY = 0f;

    /**
     * Thumbnail's screen position minus this page's screen position, in pixels; the zoom-in starts
     * from this offset.
     */
    private int startTranslationX = 0;
    private int startTranslationY = 0;

    /**
     * Display height and width in pixels, read once in onCreate.
     */
    public int screenHeight;
    public int screenWidth;

    // 0 = idle, 1 = loading, 2 = failed, 3 = loaded
    private int loadState = 0;

    private LockerPreferences wallpaperHelper;

    @Bind(R.id.imageView)
    ImageView mImageView;
    @Bind(R.id.no_network_layout)
    LinearLayout mNoNetwork;
    @Bind(R.id.progressBar)
    ImageView mProgressBar;
    @Bind(R.id.progressBar_layout)
    LinearLayout mProgressBarLayout;

    /**
     * Spinner rotation of one turn per 1000 ms, repeated indefinitely; it starts when loading
     * starts and is cancelled on failure or completion.
     */
    RotateAnimation rotateAnimation;


    /**
     * Factory method to generate a new instance of the fragment.
     *
     * @param position the image's position in the detail list
     * @return A new instance of ImageDetailFragment for that position
     */
    public static ImageDetailFragment newInstance(int position) {
        // The position goes into the arguments under "resId", the key onCreate reads, because
        // fragment arguments survive recreation of the fragment while constructor parameters do
        // not.
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putInt("resId", position);
        f.setArguments(args);

        return f;
    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getArguments() != null ? getArguments().getInt("resId") : -1;

        wallpaperHelper = new LockerPreferences(getActivity());

        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ButterKnife.bind(this, v);
        imageLoader = ((ImageDetailActivity) getActivity()).getImageLoader();
        displayOptions = ((ImageDetailActivity) getActivity())
                               .getDisplayOptions();
        // The attacher wraps the image view and supplies the bitmap that saveImage writes;
        // onDestroyView releases it.
        imageHelper = new ImageViewAttacher(mImageView);
        imageHelper.setOnTapListener(new ImageViewAttacher.OnTapListener() {
            @Override
            public void onTap() {
                ((ImageDetailActivity) getActivity()).toggleFullScreen();

            }
        });
        // The pivot sits at the centre (0.5 of the view's own size), so the spinner turns in
        // place.
        rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mProgressBar.setAnimation(rotateAnimation);
        rootView = v;
        getActivity().getApplicationContext();
        // When DeviceRomUtils.isHuawei() is true and the model contains "h60-l12", no pre-draw
        // listener is added, so the page appears without the zoom-in.
        boolean skipZoomIn = DeviceRomUtils.isHuawei() && (Build.MODEL != null && Build.MODEL
                .toLowerCase().contains("h60-l12"));

        if (!skipZoomIn) {
            rootView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener is removed first, so the measurement and zoom run only
                            // on the first pre-draw.
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int[] location = new int[2];
                            rootView.getLocationOnScreen(location);

                            // Example: a thumbnail at x 40 with the page at x 0 gives a start
                            // translation of 40, and a 180 px wide thumbnail over a 720 px wide
                            // page gives startScaleX 0.25.
                            startTranslationX = activity.locationX - location[0];
                            startTranslationY = activity.locationY - location[1];
                            startScaleX =
                                    1.0f * activity.imageWidth * 1.0f / rootView.getWidth();
                            startScaleY = 1.0f * activity.imageHeight * 1.0f / rootView
                                                                                       .getHeight()
                            ;

                            // A zero scale means the activity holds no thumbnail size, so the zoom
                            // is skipped and the frame simply draws.
                            if (startScaleX == 0 || startScaleY == 0) {
                                return true;
                            }
                            // Zoom in from the thumbnail's position once
                            if (activity.zoomInPending) {

                                // With the pivot at the top-left corner, scaling keeps that corner
                                // fixed, so the translation alone places it on the thumbnail's
                                // corner.
                                ViewHelper.setPivotX(rootView, 0);
                                ViewHelper.setPivotY(rootView, 0);

                                ViewHelper.setScaleX(rootView, startScaleX);
                                ViewHelper.setScaleY(rootView, startScaleY);
                                ViewHelper.setTranslationX(rootView, startTranslationX);
                                ViewHelper.setTranslationY(rootView, startTranslationY
                                );

                                // Animates back to full size and zero offset over 300 ms, slowing
                                // toward the end.
                                ViewPropertyAnimator.animate(rootView).scaleX(1)
                                        .scaleY(1)
                                        .translationX(0).translationY(0)
                                        .setDuration(300)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .start();
                                // The flag lives on the activity, so only the first fragment to
                                // reach this point zooms; later pages of the same activity appear
                                // in place.
                                activity.zoomInPending = false;
                            }
                            // Returning true lets the frame draw with the start transform already
                            // applied.
                            return true;
                        }
                    });
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the pre-draw listener above and the load callbacks read this field.
        activity = (ImageDetailActivity) getActivity();
        if (!ImageDetailActivity.class.isInstance(activity))
            return;
        imageInfo = activity.getImageItem(position);
        // With no item or an empty path, no load starts, so the page stays blank and loadState
        // stays 0.
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.imagePath)) {
            return;
        }
        // The save button is hidden only for items that are neither local nor online.
        imageHelper.setSaveButtonHidden(!imageInfo.isLocal && !imageInfo.isOnline);

        String path = imageInfo.imagePath;

        if (!path.startsWith("http://")) {
            path = ImageDownloader.Scheme.FILE.wrap(path);
        }
        // For online items the miniUrl image is shown first in the same view through the shared
        // loader, and the main load below then replaces it.
        if(imageInfo.isOnline){
            ImageLoader.getInstance().displayImage(imageInfo.miniUrl, mImageView, displayOptions);
        }
        imageLoader.displayImage(path, mImageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                LockerLog.debugWithTag("imageloader", "onLoadingStarted");
                // loadState 1 makes saveImage refuse with a toast until the load finishes.
                loadState = 1;
                mProgressBarLayout.setVisibility(View.VISIBLE);
                rotateAnimation.start();

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadState = 2;
                LockerLog.debugWithTag("imageloader", "onLoadingFailed");
                rotateAnimation.cancel();
                mProgressBarLayout.setVisibility(View.GONE);
                if (imageUri.startsWith("http://")) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        mNoNetwork.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity.getApplicationContext(),
                                          R.string.wallpaper_network_error,
                                          Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(activity.getApplicationContext(),
                                          R.string.wallpaper_error,
                                          Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                loadState = 3;
                rotateAnimation.cancel();
                mProgressBarLayout.setVisibility(View.GONE);
                LockerLog.debugWithTag("imageloader", "onLoadingComplete");
                // getActivity() is null once the fragment is detached, and then the view and
                // attacher are left untouched, although loadState has already become 3.
                if (getActivity() != null) {
                    if (imageHelper != null)
                        imageHelper.onImageLoaded();
                    // An online image ends up as the view's background with the foreground
                    // cleared, rather than as its image drawable.
                    if (imageInfo.isOnline) {
                        mImageView.setImageBitmap(null);
                        mImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                    }
                    // Kept for the apply thread started by saveImage.
                    loadedBitmap = loadedImage;
                }
            }
        });
    }

    public void clearImage() {
        // Cancels any pending load for this view so that a late result is not displayed, then
        // clears the drawable.
        imageLoader.cancelDisplayTask(mImageView);
        mImageView.setImageDrawable(null);
    }

    /**
     * Returns true once the save is recorded and the apply thread has started. It returns false
     * while loading, after a failed load, when the attacher has no bitmap, or on any exception,
     * and the thread's own outcome does not change it.
     */
    public boolean saveImage() {
        boolean success = true;
        // The file observer is paused while this method writes, and the finally block turns it
        // back on for every exit, early returns included.
        WallpaperFileObserver.enabled = false;
        FileOutputStream viewFos = null;
        try {
            // An image whose path contains this directory segment and that is not a camera photo
            // is only recorded as selected in the database; no new file is written.
            if (imageInfo.imagePath.contains("/com.baidu.locker") && !imageInfo.isCameraPhoto) {
                WallpaperInfo info = new WallpaperInfo();
                info.date = System.currentTimeMillis();
                info.imagePath = imageInfo.imagePath;
                info.isSelected = true;
                info.isOnline = imageInfo.isOnline;
                info.isDefault = imageInfo.isDefault;
                WallpaperDatabase.getInstance(getActivity().getApplicationContext())
                        .saveWallpaper(info);
            } else {
                // States 1 (loading) and 2 (failed) both refuse with the same toast, while 0 and 3
                // go on to save.
                if (loadState == 1) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.image_load_start), Toast.LENGTH_SHORT)
                            .show();
                    success = false;
                    return false;
                }
                else if (loadState == 2)
                {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.image_load_start), Toast.LENGTH_SHORT)
                            .show();
                    success = false;
                    return false;
                }
                // The bitmap comes from the attacher, not from loadedBitmap.
                Bitmap viewBitmap =  imageHelper.getCurrentBitmap();
                if (null == viewBitmap) {
                    success = false;
                    return false;
                }
                String parentDir = WallpaperDirs.getDir(getActivity());
                // This keeps the source file name: the substring starts at the last slash, so
                // /x/y/b.jpg yields /b.jpg under the wallpaper directory. A path with no slash
                // makes substring throw, and the catch then returns false.
                File file = new File(
                        parentDir,
                        imageInfo.imagePath.substring(
                                imageInfo.imagePath.lastIndexOf("/"),
                                imageInfo.imagePath.length()
                        ));
                // Any older copy is deleted first, so the stream writes a fresh file.
                if (file.exists()) {
                    file.delete();
                }

                viewFos = new FileOutputStream(file);
                // Written as JPEG at quality 100; the stream is closed in the finally block.
                viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, viewFos);

                WallpaperInfo info = new WallpaperInfo();
                info.date = System.currentTimeMillis();
                info.imagePath = file.getAbsolutePath();
                info.isSelected = true;
                info.isOnline = imageInfo.isOnline;
                String path = ImageDownloader.Scheme.FILE.wrap(info.imagePath);
                MemoryCacheUtils.removeFromCache(path, ImageLoader.getInstance().getMemoryCache());
                DiskCacheUtils.removeFromCache(path, ImageLoader.getInstance().getDiskCache());
                WallpaperDatabase.getInstance(getActivity().getApplicationContext())
                        .saveWallpaper(info);
                // Lets the apply thread use the bitmap just written.
                loadedBitmap = viewBitmap;
            }
            // Apply the new wallpaper to the lock screen, reloading it from disk when needed
            new Thread() {
                @Override
                public void run() {
                    // In the record-only branch loadedBitmap is null if the load never completed,
                    // so the selected path is loaded synchronously from disk, which this
                    // background thread allows.
                    if (loadedBitmap == null) {
                        String path = WallpaperDatabase.getInstance(getActivity()).getSelectedPath();
                        if (!TextUtils.isEmpty(path))
                            loadedBitmap = ImageLoader.getInstance().loadImageSync("file://" + path, displayOptions);
                    }
                    // When no bitmap could be obtained, nothing is applied and no events are
                    // posted.
                    if (loadedBitmap != null) {
                        LockWallpaperManager.getInstance(getActivity());
                        LockWallpaperManager.setScreenBitmap(loadedBitmap);
                        EventBus.getDefault().post(new OffsetEvent(5));
                        // then offer the share page for this page
                        OffsetEvent share = new OffsetEvent(6);
                        // The share event carries this page's position, so receivers know which
                        // item was saved.
                        share.index = position;
                        EventBus.getDefault().post(share);
                    }
                }
            }.start();
        } catch (Exception e) {
            // A failure in any step above, writing the file included, makes the result false;
            // exceptions inside the thread are not caught here.
            success = false;
            e.printStackTrace();
        }finally {
            WallpaperFileObserver.enabled = true;
            if (viewFos != null) {
                try {
                    viewFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return success;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The attacher is released and nulled only when the view was bound, which is why
        // onLoadingComplete checks it for null.
        if (mImageView != null) {
            // Both the drawable and the background are cleared, since online images are shown as a
            // background.
            mImageView.setImageBitmap(null);
            mImageView.setBackgroundDrawable(null);

            imageHelper.release();
            imageHelper = null;
        }
    }

}
