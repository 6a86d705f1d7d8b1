/*
 * Inline view, not a dialog, that shows a title, a message and a button row from an inflated
 * layout added as its only child. All buttons start hidden. showMidButton reveals the centered
 * one. Its click handler only forwards to the stored listener, without hiding or removing the
 * view, so the caller decides what happens next.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locker.R;

public final class PermissionTipView extends RelativeLayout {
    protected Context context;

    protected TextView titleView;
    protected TextView messageView;

    protected TextView cancelButton;
    protected TextView okayButton;
    protected TextView midButton;

    protected OnClickListener okayListener, cancelListener, midListener;

    public PermissionTipView(final Context cxt) {
        super(cxt);
        context = cxt;
        // Inflating with a null root drops the layout root's own size attributes; addView then
        // gives the child RelativeLayout's default wrap-content params.
        View view = LayoutInflater.from(context).inflate(R.layout.locker_perm_dlg, null);

        midButton = (TextView) view.findViewById(R.id.btn_mid);
        midButton.setVisibility(View.GONE);

        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        okayButton = (TextView) view.findViewById(R.id.btn_okay);
        okayButton.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.msg);

        // Each handler reads its listener field at click time, so a listener set after
        // construction is still used; a null listener makes the click do nothing.
        okayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (okayListener != null) {
                    okayListener.onClick(v);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        midButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (midListener != null) {
                    midListener.onClick(v);
                }
            }
        });
        addView(view);
    }

    public final void setMessage(String msg) {
        if (msg != null) {
            messageView.setText(msg);
        }
    }

    public final void showMidButton(String buttonName, OnClickListener listener) {
        if (buttonName != null) {
            midButton.setText(buttonName);
        }
        midButton.setVisibility(View.VISIBLE);
        // Showing the centered button hides okay and cancel, leaving a single-button row.
        cancelButton.setVisibility(View.GONE);
        okayButton.setVisibility(View.GONE);
        midListener = listener;
    }

}
