// Stand-in for the feedback SDK's view helper (com.baidu.ufosdk.util).
package com.baidu.ufosdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ufosdk.UfoStrings;

public final class UiUtils {

    private UiUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** An animation resource of the app, looked up by name. */
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /** The text of the view shown when the server cannot be reached. */
    public static void applyErrorText(Context context, TextView view) {
        view.setText(UfoStrings.getText("no_network"));
        view.setGravity(Gravity.CENTER);
    }

    /** The "loading" box: a spinner and a label on the loading background. */
    public static RelativeLayout createLoadingView(Activity activity, String text) {
        RelativeLayout box = new RelativeLayout(activity);
        box.setBackgroundDrawable(DrawableUtils.getDrawable(activity, "ufo_loading_bg.9.png"));
        int size = dpToPx(activity, 20);
        ProgressBar spinner = new ProgressBar(activity);
        spinner.setId(1);
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(size, size);
        sp.addRule(RelativeLayout.CENTER_VERTICAL);
        sp.leftMargin = dpToPx(activity, 10);
        box.addView(spinner, sp);
        TextView label = new TextView(activity);
        label.setTextColor(0xffffffff);
        label.setText(text);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        lp.leftMargin = dpToPx(activity, 8);
        box.addView(label, lp);
        return box;
    }

    public static void setLoadingText(RelativeLayout loadingView, String text) {
        ((TextView) loadingView.getChildAt(1)).setText(text);
    }
}
