/*
 * Turns a list of NotificationInfo entries into list rows, picking one of two row layouts from the
 * widget type read from LockerPreferences on every getView call. Type 1 rows show title, text, an
 * HH:mm post time and the app icon. Type 2 rows show title, a message count and the icon. Each
 * layout caches its child views in a holder kept as the view tag, so a recycled view skips
 * findViewById. The list is held by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.baidu.locker.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.util.DateUtils;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;

import java.util.Date;
import java.util.List;

public final class NotificationAdapter extends BaseAdapter {

    /**
     * Shared with the caller rather than copied; NotificationPanel clears this same list in place
     * and then calls notifyDataSetChanged.
     */
    private List<NotificationInfo> infos;

    private Context context;

    private LayoutInflater inflater;

    private LockerPreferences settings;

    public NotificationAdapter(Context context, List<NotificationInfo> infos) {

        this.infos = infos;
        this.context = context;

        // The widget type is read again on each getView, so a changed preference applies to the
        // next rows that are bound.
        settings = new LockerPreferences(this.context);
        inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {

        // A null list counts as empty, so the list view shows no rows instead of failing.
        return infos == null ? 0 : infos.size();
    }

    @Override
    public final Object getItem(int position) {
        return infos == null ? 0 : infos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries before a row are removed.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        NotificationInfo info = infos.get(position);

        // Types 1 and 2 each have their own layout and holder class; any other value returns
        // convertView exactly as it was passed in.
        if (settings.getNotifyWidgetType() == 1) {
            ItemHolder holder;

            if (convertView == null) {
                holder = new ItemHolder();

                convertView = inflater.inflate(R.layout.locker_slider_list_item_1, parent, false);
                holder.title = (TextView)convertView.findViewById(R.id.app_name);
                holder.content = (TextView)convertView.findViewById(R.id.app_content);
                holder.time = (TextView)convertView.findViewById(R.id.msg_time);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder)convertView.getTag();
            }

            // Text is set even when empty, so a recycled view drops the previous row's title and
            // content.
            if (info != null) {
                holder.title.setText(info.title);
                holder.content.setText(info.text);
            }
            // postTime is treated as epoch milliseconds and shown as hour and minute, for example
            // 14:05.
            holder.time.setText(DateUtils.formatDateDefault(new Date(info.postTime), "HH:mm"));
            if (null != info) {
                bindIcon(holder.icon, info);
            }

        } else if (settings.getNotifyWidgetType() == 2) {
            CountHolder holder;

            if (convertView == null) {
                holder = new CountHolder();

                convertView = inflater.inflate(R.layout.locker_slider_list_item_2, parent, false);
                holder.title = (TextView)convertView.findViewById(R.id.app_name);
                holder.count = (TextView)convertView.findViewById(R.id.msg_num);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (CountHolder)convertView.getTag();
            }

            if (info != null) {
                holder.title.setText(info.title);
            }

            if (null != info) {
                // Counts above 99 show the over-99 string instead of the number, so 150 gives that
                // string, a space and msg_count, while 7 gives "7 " followed by msg_count.
                if (info.count > 99) {
                    holder.count.setText(context.getString(R.string.msg_count_over_99) + " "
                            + context.getString(R.string.msg_count));
                } else {
                    holder.count.setText(info.count + " "
                            + context.getString(R.string.msg_count));
                }
            }
            if (null != info) {
                bindIcon(holder.icon, info);
            }
        }

        
        return convertView;

    }

    /**
     * View cache for type 1 rows, stored as the row's tag and read back when the row is recycled.
     */
    final class ItemHolder {
        TextView title;

        TextView content;

        TextView time;

        ImageView icon;
    }

    /**
     * View cache for type 2 rows; a count view takes the place of the content and time views.
     */
    final class CountHolder {
        TextView title;

        TextView count;

        ImageView icon;
    }

    /**
     * If no icon is found, the view is left without one rather than with a recycled row's icon.
     */
    private void bindIcon(ImageView iconImageView, NotificationInfo info) {
        // The icon is looked up again by package name on every bind; nothing is cached in this
        // adapter.
        Drawable appIcon = NetworkUtils.getAppIcon(context, info.packageName);
        iconImageView.setImageDrawable(appIcon);
    }

}
