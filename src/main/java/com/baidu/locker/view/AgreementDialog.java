/*
 * Shows a title, a message and at most one centered button in a dialog sized to the screen minus
 * fixed margins. The button row starts hidden. Callers fill text with setMessage and showTitle.
 * showMidButton reveals the button and stores the listener that its click handler calls after
 * dismissing the dialog.
 */
package com.baidu.locker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.locker.R;

public final class AgreementDialog extends Dialog {
    protected Context context;

    protected View dialogView;
    protected TextView titleView;
    protected TextView messageView;

    protected TextView midButton;

    protected View.OnClickListener  midListener;

    private View midLayout;

    @SuppressWarnings("deprecation")
    public AgreementDialog(final Context cxt) {
        super(cxt, R.style.DialogTheme);
        context = cxt;
        // The context must be an Activity, because its window manager supplies the screen size;
        // any other Context throws ClassCastException here.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int sideMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_xxh_28d);
        int verticalMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_xxh_54d);
        // Both sides shrink by a margin at each end: a 1080x1920 screen with margins of 40 and 80
        // pixels gives a 1000x1760 dialog.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width - sideMargin*2, height - verticalMargin*2);
        dialogView = LayoutInflater.from(context).inflate(R.layout.locker_polycy_dlg, null);

        midButton = (TextView) dialogView.findViewById(R.id.btn_mid);
        midButton.setVisibility(View.GONE);
        midLayout = dialogView.findViewById(R.id.mid_layout);
        midLayout.setVisibility(View.GONE);

        titleView = (TextView) dialogView.findViewById(R.id.title);
        messageView = (TextView) dialogView.findViewById(R.id.msg);
        setContentView(dialogView, lp);

        midButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismiss first, then notify. midListener is read at click time, so showMidButton
                // may run after construction.
                if (AgreementDialog.this.isShowing()) {
                    AgreementDialog.this.dismiss();
                }
                if (midListener != null) {
                    midListener.onClick(v);
                }
            }
        });
    }

    public final void setMessage(String msg) {
        if (msg != null) {
            messageView.setText(msg);
        }
    }

    public final void showTitle(String title) {
        // Only null is ignored; an empty string still makes the title visible with no text.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }


    public final void showMidButton(String buttonName, View.OnClickListener listener) {
        if (buttonName != null) {
            midButton.setText(buttonName);
        }
        midButton.setVisibility(View.VISIBLE);
        midLayout.setVisibility(View.VISIBLE);
        midListener = listener;
    }

    @Override
    public final void dismiss() {
        // The guard makes dismissing a dialog that is not showing do nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
