/*
 * Controls a single panel that shows the NotificationStore's entries in a SwipeDismissListView
 * with a clear button. bind keeps the root view, fills the list once and registers a store change
 * listener that refills it, so store changes rebuild the adapter. refresh reads the entries for
 * the current widget type, sizes the list to at most three or four rows, then updateVisibility
 * shows or hides the views and posts a CodeEvent on the default EventBus. Taps and right swipes
 * send the notification's content intent, a left swipe removes the entry through the store, and
 * the clear button empties both the panel and the store. bind has to run before the other methods,
 * because they use the views it looks up.
 */
package com.baidu.locker.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baidu.locker.R;
import com.baidu.locker.drawer.LockerDrawer;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.event.CodeEvent;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.SwipeDismissListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.event.EventBus;

public final class NotificationPanel implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeDismissListView.OnDismissCallback {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static NotificationPanel instance = null;

    private SwipeDismissListView listView;

    private RelativeLayout clearButton;

    private NotificationAdapter adapter;

    /**
     * Backs the adapter; refresh and onClick clear and refill this one list rather than replacing
     * it.
     */
    private List<NotificationInfo> notifications;

    private NotificationStore store;

    private Context context;

    private LockerPreferences settings;

    private View rootView = null;

    private NotificationPanel(Context context) {
        notifications = new ArrayList<NotificationInfo>();
        // Keeps the application context, since this singleton outlives whatever caller first
        // created it.
        this.context = context.getApplicationContext();
        store = NotificationStore.getInstance(this.context);
        settings = new LockerPreferences(this.context);
    }

    public static NotificationPanel getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationPanel(context);
        }

        return instance;
    }

    /**
     * Runs refresh once, then registers itself as the store's only change listener, replacing any
     * listener set before, so later store changes call refresh against this root view.
     */
    public final void bind(final View rootView) {
        this.rootView = rootView;

        refresh();
        NotificationStore.getInstance(context)
                .setOnChangeListener(new NotificationStore.OnChangeListener() {

                    @Override
                    public final void onChanged() {
                        LockerLog.debug("MESSAGE_NOTIFY_CHANGE");
                        refresh();
                    }
                });
    }

    public final boolean hasNotifications() {
        return notifications != null && notifications.size() > 0;
    }

    private void refresh() {

        // The views are looked up again on every refresh, so a call to bind with a new root view
        // takes effect on the next refresh.
        listView = (SwipeDismissListView) rootView.findViewById(R.id.list_del);
        clearButton = (RelativeLayout) rootView.findViewById(R.id.clear_notify);
        clearButton.setOnClickListener(this);

        notifications.clear();

        // Type 2 gets per-package entries built fresh; type 1 gets the store's own list. Both are
        // copied into notifications, so clearing notifications does not empty the store's list.
        List<NotificationInfo> infos = store.getInfos(settings
                .getNotifyWidgetType());
        LockerLog.debugWithTag("shijian", "NotifyType is " + Integer.toString(settings
                .getNotifyWidgetType()));
        if (infos != null) {
            notifications.addAll(infos);
        } else {
            LockerLog.debugWithTag("shijian", "infos is null!");
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        int height;
        int divierHeight = listView.getDividerHeight();
        int size = 0;
        if (notifications != null) {
            size = notifications.size();
        }

        // The list grows with its rows up to a fixed number of visible rows
        if (settings.getNotifyWidgetType() == 1) {

            // For type 1 with five entries, size is capped at 3, so height is three divider
            // heights plus 216 dp in pixels; with no entries the height is 0.
            if (size > 3) {
                size = 3;
            }
            height = divierHeight * size;
            height += NetworkUtils.dpToPx(context, size * 72);
            params.height = height;
        } else if (settings.getNotifyWidgetType() == 2) {
            // For type 2 with two entries, height is two divider heights plus 96 dp in pixels;
            // five or more entries are capped at four rows.
            if (size > 4) {
                size = 4;
            }
            height = divierHeight * size;
            height += NetworkUtils.dpToPx(context, size * 48);
            params.height = height;
        }

        // If the widget type is neither 1 nor 2, the height keeps whatever value the layout params
        // already had.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(params);

        listView.setDismissListener(this);
        listView.setOnItemClickListener(this);
        // A new adapter is created on each refresh, always over the same notifications list.
        adapter = new NotificationAdapter(context, notifications);
        listView.setAdapter(adapter);

        updateVisibility();
    }

    private void updateVisibility() {
        // With entries, the list and button are shown, an open drawer panel is closed and
        // CodeEvent(1) is posted; with none, both are hidden and CodeEvent(2) is posted.
        if (notifications != null && notifications.size() > 0) {

            listView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);

            if (LockerDrawer.getInstance(context).isPanelOpen()) {
                LockerDrawer.getInstance(context).closePanel();
            }
            EventBus.getDefault().post(new CodeEvent(1));
        } else {
            listView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            EventBus.getDefault().post(new CodeEvent(2));
        }
    }

    /**
     * Showing only happens when there are entries to show, while hiding always happens.
     */
    public final void setVisible(boolean state) {
        if (state) {
            if (notifications != null && notifications.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View item, int pos,
            long id) {
        // Any exception in here, including PendingIntent.CanceledException from send or an
        // out-of-range position, is swallowed by the catch, which also skips the animations below.
        try {
            LockerLog.debug("onItemClick");
            // With the locker enabled and a non-zero lock type, the events are posted before the
            // intent is sent; otherwise the intent is sent first and AnimationEvent(1) is posted
            // afterwards.
            if (settings.isLockerEnabled() && settings.getLockType() != 0) {
                EventBus.getDefault().post(new CodeEvent(1));
                AnimationEvent event = new AnimationEvent(10);
                event.count = 50;
                event.enabled = true;
                EventBus.getDefault().post(event);
                if (notifications != null) {
                    NotificationInfo simpleInfo = notifications.get(pos);
                    if (null != simpleInfo && null != simpleInfo.notification) {

                        simpleInfo.notification.contentIntent.send();

                    }
                }

            } else {
                if (notifications != null) {
                    NotificationInfo simpleInfo = notifications.get(pos);
                    if (null != simpleInfo && null != simpleInfo.notification) {

                        simpleInfo.notification.contentIntent.send();

                    }
                }
                EventBus.getDefault().post(new AnimationEvent(1));
            }

            // The tapped row waits 400 ms and then fades over 300 ms, while the other visible rows
            // start fading at once over 300 ms.
            ObjectAnimator fadeOut = ObjectAnimator
                    .ofFloat(item, "alpha", 1f, 0f);
            fadeOut.setDuration(300);
            fadeOut.setStartDelay(400);

            // An animation from 1 to 1 only sets alpha back to fully opaque; lasting 1 ms, it
            // serves as a reset step.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(item, "alpha", 1f,
                    1f);
            fadeIn.setDuration(1);

            int visibleCount = listView.getChildCount();
            List<Animator> animators = new ArrayList<Animator>();
            animators.add(fadeIn);
            for (int i = 0; i < visibleCount; i++) {
                View v = listView.getChildAt(i);

                if (v != item) {
                    ObjectAnimator others = ObjectAnimator.ofFloat(v, "alpha",
                            1f, 0f).setDuration(300);
                    others.start();
                    animators.add(ObjectAnimator.ofFloat(v, "alpha", 1f, 1f)
                            .setDuration(1));
                }

            }

            fadeOut.start();

            // One second after start, the set restores alpha one view at a time, the tapped row
            // first and then the other rows in child order.
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(animators);
            set.setStartDelay(1000);
            set.start();

        } catch (Exception e) {
        }

    }

    @Override
    public final void onDismiss(int position, boolean dismissRight) {
        LockerLog.debug("onDismiss right" + dismissRight);
        // A right-to-left swipe removes the entry from the store. A left-to-right swipe opens it
        // the same way a tap does but leaves it in the list.
        if (!dismissRight) {
            if (notifications != null) {

                NotificationInfo simpleInfo = notifications.get(position);
                // Removal goes through the store, whose listener then calls refresh. Under widget
                // type 2 the store drops the whole package group, not only this row.
                NotificationStore.getInstance(context).removeInfo(simpleInfo);
            }
        } else {

            // Handled like a tap, except that AnimationEvent(10) gets no count or enabled flag and
            // a failed send is caught and logged here instead of ending the method.
            if (settings.isLockerEnabled() && settings.getLockType() != 0) {
                EventBus.getDefault().post(new AnimationEvent(10));
                EventBus.getDefault().post(new CodeEvent(1));
                if (notifications != null) {
                    NotificationInfo simpleInfo = notifications.get(position);

                    if (null != simpleInfo && null != simpleInfo.notification) {
                        PendingIntent pend = simpleInfo.notification.contentIntent;
                        try {
                            pend.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            } else {
                if (notifications != null) {
                    NotificationInfo simpleInfo = notifications.get(position);

                    if (null != simpleInfo && null != simpleInfo.notification) {
                        PendingIntent pend = simpleInfo.notification.contentIntent;
                        try {
                            pend.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                EventBus.getDefault().post(new AnimationEvent(1));
            }

        }

    }

    @Override
    public final void onClick(View view) {
        // Only the clear button is handled; the panel registers itself only on that view.
        switch (view.getId()) {
        case R.id.clear_notify: {
            if (notifications != null) {
                // The shown list is emptied and the views updated right away; the store's clear
                // then notifies the listener, which runs refresh again.
                notifications.clear();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                    updateVisibility();
                }
                NotificationStore.getInstance(context).clear();
            }
        }
            break;
        default:
            break;
        }
    }
}
