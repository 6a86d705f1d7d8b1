/*
 * Carries one manifest IntentFilter together with the component it belongs to, so both can cross a
 * Binder as a Parcelable. The type code selects the concrete ComponentInfo class. The writer and
 * the private reading constructor must keep the same field order: type, then a presence flag and
 * the filter, then a presence flag and the component.
 */
package com.daldato.pandora.core;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class PandoraIntentFilter implements Parcelable {
    public static final Creator<PandoraIntentFilter> CREATOR = new Creator<PandoraIntentFilter>() {
        @Override
        public PandoraIntentFilter createFromParcel(Parcel source) {
            return new PandoraIntentFilter(source);
        }

        @Override
        public PandoraIntentFilter[] newArray(int size) {
            return new PandoraIntentFilter[size];
        }
    };

    public IntentFilter filter;
    public ComponentInfo info;
    // 1 = activity, 2 = service, 3 = provider, 4 = receiver
    public int type;

    /**
     * Starts with no component and type -1, which writes a 0 component flag until a caller sets
     * both fields.
     */
    public PandoraIntentFilter(IntentFilter filter) {
        this.filter = filter;
        info = null;
        type = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        if (filter == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            filter.writeToParcel(dest, flags);
        }
        // The component is written only when info is set and type is 1 to 4; any other type falls
        // through to the 0 flag, so info is dropped. For example, type 2 with both parts present
        // writes 2, 1, the filter, 1, then the ServiceInfo.
        if (info != null) {
            switch (type) {
                case 1: {
                    dest.writeInt(1);
                    ((ActivityInfo) info).writeToParcel(dest, flags);
                    return;
                }
                case 2: {
                    dest.writeInt(1);
                    ((ServiceInfo) info).writeToParcel(dest, flags);
                    return;
                }
                case 3: {
                    dest.writeInt(1);
                    ((ProviderInfo) info).writeToParcel(dest, flags);
                    return;
                }
                // Receivers are written as ActivityInfo, the same as activities; the cast throws
                // ClassCastException if info holds another subclass.
                case 4: {
                    dest.writeInt(1);
                    ((ActivityInfo) info).writeToParcel(dest, flags);
                    return;
                }
                default:
                    break;
            }
        }
        dest.writeInt(0);
    }

    private PandoraIntentFilter(Parcel source) {
        type = source.readInt();
        if (source.readInt() == 0) {
            filter = null;
        } else {
            filter = IntentFilter.CREATOR.createFromParcel(source);
        }
        // A nonzero flag with an unknown type leaves the component unread and info null.
        if (source.readInt() != 0) {
            switch (type) {
                case 1: {
                    info = ActivityInfo.CREATOR.createFromParcel(source);
                    return;
                }
                case 2: {
                    info = ServiceInfo.CREATOR.createFromParcel(source);
                    return;
                }
                case 3: {
                    info = ProviderInfo.CREATOR.createFromParcel(source);
                    return;
                }
                case 4: {
                    info = ActivityInfo.CREATOR.createFromParcel(source);
                    return;
                }
                default:
                    break;
            }
        }
        info = null;
    }
}
