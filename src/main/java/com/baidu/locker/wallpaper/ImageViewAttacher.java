package com.baidu.locker.wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan of a wallpaper's ImageView: pinch or double tap zooms (1x to 3x), a drag pans the
 * zoomed image, a single tap goes to the OnTapListener. The bitmap shown (the loaded image, which
 * the detail page puts in the background, or the preview) is what saving uses.
 */
public final class ImageViewAttacher implements View.OnTouchListener {

    public interface OnTapListener {
        void onTap();
    }

    private static final float MAX_SCALE = 3.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private ImageView imageView;
    private OnTapListener tapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean saveHidden = false;
    private float scale = 1.0f;

    public ImageViewAttacher(ImageView view) {
        imageView = view;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps wait out the double-tap timeout, so a double tap never also
                // reaches onTap.
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: from any zoom above 1x it resets, otherwise it goes to 2x.
                zoomTo(scale > 1.0f ? 1.0f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Unzoomed drags are left alone, so there is nothing to pan.
                if (scale <= 1.0f) {
                    return false;
                }
                // dx and dy are the distance scrolled, the reverse of the finger's motion, hence
                // the negation.
                panBy(-dx, -dy);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound across events. For example, 2.0 times 1.1 gives 2.2, and
                // anything past 3 stops at 3.
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /** A page whose image can't be set as wallpaper has nothing to save. */
    public void setSaveButtonHidden(boolean hidden) {
        saveHidden = hidden;
    }

    /** A newly loaded image starts unzoomed. */
    public void onImageLoaded() {
        zoomTo(1.0f);
    }

    /** The bitmap on screen, or null while there is none or saving is hidden. */
    public Bitmap getCurrentBitmap() {
        if (imageView == null || saveHidden) {
            return null;
        }
        // The background is preferred over the drawable.
        Bitmap bitmap = bitmapOf(imageView.getBackground());
        return bitmap != null ? bitmap : bitmapOf(imageView.getDrawable());
    }

    public void release() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
        }
        imageView = null;
        tapListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, so pinch and tap or drag can share a gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed the pager must not take the drag as a page swipe
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(scale > 1.0f);
        }
        // Always consumed, so the ImageView's own touch handling never runs.
        return true;
    }

    private void zoomTo(float newScale) {
        if (imageView == null) {
            return;
        }
        // Kept within 1x to 3x whatever the detectors report.
        scale = Math.max(1.0f, Math.min(MAX_SCALE, newScale));
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        // Re-clamps the translation to the new bounds. At 1x the bounds are 0, which centres the
        // image again.
        panBy(0, 0);
    }

    /** Moves the zoomed image, never past its edges. */
    private void panBy(float dx, float dy) {
        // Scaling about the centre pushes each edge out by w(s−1)/2. For example, a width of 1000
        // at 2x allows 500 either way.
        float maxX = imageView.getWidth() * (scale - 1) / 2;
        float maxY = imageView.getHeight() * (scale - 1) / 2;
        imageView.setTranslationX(Math.max(-maxX, Math.min(maxX, imageView.getTranslationX() + dx)));
        imageView.setTranslationY(Math.max(-maxY, Math.min(maxY, imageView.getTranslationY() + dy)));
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        // A non-bitmap drawable gives null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
