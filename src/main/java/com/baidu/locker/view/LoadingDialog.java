/*
 * Shows a modal loading spinner. The constructor inflates the progress layout with its message
 * hidden, and each window focus change starts a fresh, endlessly repeating rotation of the loading
 * image. dismiss forwards to Dialog only while the dialog is showing.
 */
package com.baidu.locker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;

public final class LoadingDialog extends Dialog {
    protected Context context;
    protected View contentView;
    RotateAnimation spinAnimation;
    private ImageView loadingImage;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth()
                - context.getResources().getDimensionPixelSize(R.dimen.dimen_xxh_28d) * 2;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);

        loadingImage = (ImageView) contentView.findViewById(R.id.loading_img);
        messageView = (TextView) contentView.findViewById(R.id.loading_msg);
        messageView.setVisibility(View.GONE);
        setContentView(contentView);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus, and each time replaces the previous animation
        // with a new one: 0 to 359 degrees about the image centre, one turn per 1000 ms, linear,
        // repeating without end.
        spinAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.setAnimation(spinAnimation);
        spinAnimation.startNow();

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void dismiss() {
        // Calling dismiss on a dialog that is not showing, or calling it twice, does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
