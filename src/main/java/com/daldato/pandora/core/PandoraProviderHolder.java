/*
 * Pairs a content provider's ProviderInfo with the Binder of its provider so both can travel in
 * one Parcel: a presence flag and the info, then the Binder as a strong reference.
 */
package com.daldato.pandora.core;

import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class PandoraProviderHolder implements Parcelable {
    public static final Creator<PandoraProviderHolder> CREATOR = new Creator<PandoraProviderHolder>() {
        @Override
        public PandoraProviderHolder createFromParcel(Parcel source) {
            return new PandoraProviderHolder(source);
        }

        @Override
        public PandoraProviderHolder[] newArray(int size) {
            return new PandoraProviderHolder[size];
        }
    };
    public final ProviderInfo providerInfo;

    public final IBinder binder;

    public PandoraProviderHolder(ProviderInfo info, IBinder theProvider) {
        providerInfo = info;
        binder = theProvider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (providerInfo == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);

            // The info is always written with flags 0, whatever flags were passed in.
            providerInfo.writeToParcel(dest, 0);

        }
        // A null binder is allowed and reads back as null.
        dest.writeStrongBinder(binder);
    }

    private PandoraProviderHolder(Parcel source) {
        // Only a flag of exactly 1 reads the info, matching the writer, which emits only 0 or 1.
        if (source.readInt() == 1) {
            providerInfo = ProviderInfo.CREATOR.createFromParcel(source);
        } else {
            providerInfo = null;
        }
        binder = source.readStrongBinder();
    }
}
