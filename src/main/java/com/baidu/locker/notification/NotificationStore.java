/*
 * Holds incoming notifications in two forms: packageMap groups Notification objects by package for
 * widget type 2, while infos keeps one NotificationInfo per text entry for widget type 1.
 * addNotification feeds the map and addInfo feeds the list; getInfos picks the form by type,
 * building per-package rows through sortedInfos. Mutations call the single OnChangeListener, which
 * NotificationPanel points at its refresh. App titles come from PackageManager in buildInfo, and
 * packages it cannot resolve produce no entry.
 */
package com.baidu.locker.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NotificationStore {



    private static NotificationStore instance;

    /**
     * Keyed by package name; each list is in arrival order, so its last element is the most
     * recently added notification.
     */
    private HashMap<String, List<Notification>> packageMap = new HashMap<String, List<Notification>>();

    private List<NotificationInfo> infos = new ArrayList<NotificationInfo>();

    private Context context;

    private LockerPreferences settings;

    /**
     * Only one listener is kept; setOnChangeListener replaces the previous one.
     */
    private OnChangeListener listener;

    public interface OnChangeListener {
        void onChanged();
    }

    public final void setOnChangeListener(OnChangeListener l) {
        listener = l;
    }

    public static NotificationStore getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationStore(context);
        }

        return instance;
    }

    private NotificationStore(Context context) {
        this.context = context.getApplicationContext();
        settings = new LockerPreferences(this.context);
    }



    public final void addNotification(String packName, Notification notification) {
        LockerLog.debug("addMessages");

        if (packageMap != null) {
            // Duplicates are detected by the when timestamp alone, so two notifications from one
            // package that share a when value are stored once.
            if (packageMap.containsKey(packName)) {
                LockerLog.debug("addMessages pack is exsist");
                List<Notification> list = packageMap.get(packName);


                if (!containsNotification(list, notification)) {
                    list.add(notification);
                }
                // The list was already changed in place; removing and putting back the same list
                // leaves the map's contents unchanged.
                packageMap.remove(packName);
                packageMap.put(packName, list);
                LockerLog.debug("addMessages pack is exsist list size:" + list.size());
            } else {
                LockerLog.debug("addMessages pack is not exsist");
                List<Notification> list = new ArrayList<Notification>();

                if (!containsNotification(list, notification)) {
                    list.add(notification);
                }
                packageMap.put(packName, list);
                LockerLog.debug("addMessages pack is not exsist list size:" + list.size());
            }
            // After the put the map has at least one key, so the listener runs on every call.
            if (packageMap.size() > 0) {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }
    }


    /**
     * An unresolvable package skips the add, yet the listener still runs if the list already has
     * entries.
     */
    public final void addInfo(long postTime, List<CharSequence> allTexts, String pkgName, Notification notification) {
        if (infos == null)
            return;

        NotificationInfo newInfo = buildInfo(pkgName);

        if (newInfo != null) {
            String content = "";

            // Texts are joined with no separator, so "Hi" and "there" become "Hithere"; an empty
            // result returns early without notifying.
            if (allTexts != null && allTexts.size() != 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < allTexts.size(); i++) {
                    buffer.append(allTexts.get(i));
                }

                content = buffer.toString();
            }

            if (TextUtils.isEmpty(content)) {
                return;
            }

            newInfo.text = content;
            newInfo.postTime = postTime;
            newInfo.notification = notification;
            newInfo.packageName = pkgName;

            // Duplicates are skipped according to NotificationInfo.equals.
            if (!infos.contains(newInfo))
                infos.add(newInfo);
        }

        if (infos.size() > 0) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public final void removeInfo(NotificationInfo notificationInfo) {
        // Removal follows the current widget type: type 2 drops the package's whole group, and
        // type 1 removes the matching entry. Any other type removes nothing and does not notify.
        if (settings.getNotifyWidgetType() == 2) {
            String packName = notificationInfo.packageName;
            LockerLog.debug("delMessagesSimple");
            if (packageMap != null) {
                if (packageMap.containsKey(packName)) {
                    packageMap.remove(packName);
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        } else if (settings.getNotifyWidgetType() == 1) {
            LockerLog.debug("delMessageTradition");
            if (infos != null) {
                if (infos.contains(notificationInfo)) {
                    infos.remove(notificationInfo);
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }


    }

    /**
     * Builds one info per package. count takes the list size, and the last added notification
     * supplies the intent and time. Returns null when the map is empty or building fails, never an
     * empty list.
     */
    private List<NotificationInfo> sortedInfos() {
        List<NotificationInfo> infos = null;
        try {
            infos = new ArrayList<NotificationInfo>();
            if (packageMap == null) {
                return null;
            }
            Iterator<Map.Entry<String, List<Notification>>> iter = packageMap.entrySet().iterator();
            Map.Entry<String, List<Notification>> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                String key = entry.getKey();
                List<Notification> list = entry.getValue();
                NotificationInfo info = buildInfo(key);
                // A package that can no longer be resolved gives no row.
                if (info != null) {
                    // A package holding three notifications gives count 3, with the intent and
                    // time taken from the third one.
                    info.count = list.size();
                    info.notification = list.get(list.size() - 1);
                    info.postTime = list.get(list.size() - 1).when;
                    info.packageName = key;
                    infos.add(info);
                }
            }
            if (infos.size() > 0) {
                Collections.sort(infos, new NotificationInfo.NotificationComparator());
            } else
                infos = null;
        } catch (Exception e) {
            e.printStackTrace();
            infos = null;
        }

        return infos;
    }

    /**
     * Type 2 returns a freshly built list or null; type 1 sorts the store's own list in place and
     * returns that same list; any other type returns null.
     */
    public final List<NotificationInfo> getInfos(int notifyType) {
        List<NotificationInfo> msgList = null;

        if (notifyType == 2) {
            msgList = sortedInfos();
        } else if (notifyType == 1) {
            Collections.sort(infos, new NotificationInfo.NotificationComparator());
            msgList = infos;
        }

        return msgList;
    }


    /**
     * Both forms are emptied and the listener runs even if they were already empty.
     */
    public final void clear() {
        LockerLog.debug("cleanMessage");
        if (packageMap != null) {
            packageMap.clear();
        }

        if (infos != null) {
            infos.clear();
        }

        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * A match means an equal when value; a null list or a null notification never matches.
     */
    private static boolean containsNotification(final List<Notification> list,
            final Notification notification) {

        if (list == null || notification == null) {
            return false;
        }
        for (Notification o : list) {
            if (notification.when == o.when) {
                return true;
            }
        }

        return false;
    }

    private NotificationInfo buildInfo(String packageName) {
        NotificationInfo simpleInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which is
            // caught so the method returns null; otherwise the title is the app's label.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo == null) {
                return null;
            }
            simpleInfo = new NotificationInfo();
            simpleInfo.title = appInfo.loadLabel(pm).toString();
        } catch (Throwable e) {
            e.printStackTrace();
            simpleInfo = null;
        }
        return simpleInfo;
    }
}
