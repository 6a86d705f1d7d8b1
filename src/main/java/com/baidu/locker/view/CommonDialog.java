/*
 * Reusable confirmation dialog with a title, a message and either one centered button or an okay
 * and cancel pair, all hidden at first. Each show method sets a button's label, makes it and its
 * container visible, hides the other mode and stores the listener. The constructor's click
 * handlers dismiss the dialog and then call whichever listener is stored at that moment. reset
 * returns title and buttons to hidden so the same instance can be shown again.
 */
package com.baidu.locker.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.locker.R;

public final class CommonDialog extends Dialog {
    protected Context context;

    protected View contentView;
    protected TextView titleView;
    protected TextView messageView;

    protected TextView cancelButton;
    protected TextView okayButton;
    protected TextView midButton;

    protected View.OnClickListener okayListener, cancelListener, midListener;

    private View midLayout;
    private View leftLayout;
    private View rightLayout;

    @SuppressWarnings("deprecation")
    public CommonDialog(final Context cxt) {
        super(cxt, R.style.DialogTheme);
        context = cxt;
        // Width is the screen width less a side margin at each edge, e.g. 1080 - 2*40 = 1000
        // pixels, and height wraps the content. The context must be an Activity or the cast
        // throws.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()
        - context.getResources().getDimensionPixelSize(R.dimen.dimen_xxh_28d) * 2;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.locker_dlg, null);

        // All three buttons and their containers start hidden, so a dialog with no show call has
        // no button row.
        midButton = (TextView) contentView.findViewById(R.id.btn_mid);
        midButton.setVisibility(View.GONE);
        midLayout = contentView.findViewById(R.id.mid_layout);
        midLayout.setVisibility(View.GONE);

        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        // okayButton is paired with leftLayout and cancelButton with rightLayout; the show methods
        // toggle each button together with its own container.
        leftLayout = contentView.findViewById(R.id.left_layout);
        leftLayout.setVisibility(View.GONE);

        rightLayout = contentView.findViewById(R.id.right_layout);
        rightLayout.setVisibility(View.GONE);
        okayButton = (TextView) contentView.findViewById(R.id.btn_okay);
        okayButton.setVisibility(View.GONE);

        titleView = (TextView) contentView.findViewById(R.id.title);
        messageView = (TextView) contentView.findViewById(R.id.msg);

        setContentView(contentView, lp);

        // Each handler dismisses before calling its listener, so a listener that opens another
        // dialog does so after this one has closed.
        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonDialog.this.isShowing()) {
                    CommonDialog.this.dismiss();
                }
                if (okayListener != null) {
                    okayListener.onClick(v);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonDialog.this.isShowing()) {
                    CommonDialog.this.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        midButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonDialog.this.isShowing()) {
                    CommonDialog.this.dismiss();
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
        // Unlike setMessage, an empty title is ignored as well as null, so the title keeps its
        // current visibility.
        if (!TextUtils.isEmpty(title)) {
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
        // Single-button mode hides okay and cancel but leaves their listeners stored until reset
        // or another show call replaces them.
        leftLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        okayButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        midListener = listener;
    }

    @SuppressLint("NewApi")
    public final void setMidButtonBackground(Drawable drawable) {
        if(null != drawable){
            // A null drawable is ignored and the current background stays.
            midButton.setBackgroundDrawable(drawable);
        }
    }

    public final void hideMidButton() {
        midButton.setVisibility(View.GONE);
        midLayout.setVisibility(View.GONE);
        // Clearing the listener means a later click only dismisses until showMidButton stores a
        // new one.
        midListener = null;
    }

    public final void showOkayButton(String buttonName, View.OnClickListener listener) {
        if (buttonName != null) {
            okayButton.setText(buttonName);
        }
        okayButton.setVisibility(View.VISIBLE);
        // Okay and cancel are independent: showing one does not reveal the other, so an okay-only
        // row is possible.
        leftLayout.setVisibility(View.VISIBLE);
        midButton.setVisibility(View.GONE);
        midLayout.setVisibility(View.GONE);
        okayListener = listener;
    }

    public final void showCancelButton(String buttonName, View.OnClickListener listener) {
        if (buttonName != null) {
            cancelButton.setText(buttonName);
        }
        cancelButton.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        midButton.setVisibility(View.GONE);
        midLayout.setVisibility(View.GONE);
        cancelListener = listener;
    }

    /**
     * Back to the freshly built state (no title, every button and its listener gone), so one
     * dialog can be reused for another message.
     */
    public final void reset() {
        // The message text is not cleared here; set it again before reuse.
        titleView.setVisibility(View.GONE);
        hideMidButton();
        okayButton.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        okayListener = null;
        cancelListener = null;
    }

    @Override
    public final void dismiss() {
        // The guard makes a dismiss on a dialog that is not showing do nothing, whether it comes
        // from the click handlers or from callers.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
