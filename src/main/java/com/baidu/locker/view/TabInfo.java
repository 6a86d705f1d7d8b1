/*
 * Describes one tab: its id, tag, flags, keep-alive flag and the Fragment class it shows, and it
 * can be sent through a Parcel.
 */
package com.baidu.locker.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class TabInfo implements Parcelable {

	public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator() {
		public final Object createFromParcel(Parcel in) {
			return new TabInfo(in);
		}

		public final Object[] newArray(int size) {
			return new TabInfo[size];
		}
	};

	private String tag = null;

	public boolean selected = false;

	public Fragment fragment = null;

	private int tabId;

	private int flags;

	public boolean keepAlive = false; // 是否需要保持

	/** Whether the tab is enabled; tabs start enabled. */
	public boolean enabled = true;

	/** Icon drawn above the title, 0 for none. */
	private int iconResId;

	public Class clazz = null;

	private TabInfo(int tabId, String tag, int flags, Class clazz) {
		this.tag = tag;
		this.tabId = tabId;
		this.flags = 0;
		this.clazz = clazz;
	}

	public TabInfo(Parcel in) {
		this.tabId = in.readInt();
		this.tag = in.readString();
		this.flags = in.readInt();
		this.keepAlive = in.readInt() == 1;
	}

	public TabInfo(int tabId, String tag, Class clazz) {
		this(tabId, tag, 0, clazz);
	}

	public final String getTag() {
		return this.tag;
	}

	public final int getIconResId() {
		return this.iconResId;
	}

	public final int getFlags() {
		return this.flags;
	}

	/**
	 * Lazily builds the Fragment through clazz's public no-argument constructor and caches it. Any
	 * exception, including one from a null clazz, is printed and leaves fragment null, so null is
	 * returned and the next call tries again.
	 */
	public final Fragment getFragment() {
		if (this.fragment == null) {
			try {
				this.fragment = (Fragment) clazz.getConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.fragment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order the Parcel constructor reads them: tabId, tag, flags,
		// then keepAlive as 1 or 0. Selected, fragment, enabled, iconResId and clazz are not
		// written.
		dest.writeInt(this.tabId);
		dest.writeString(this.tag);
		dest.writeInt(this.flags);
		dest.writeInt(this.keepAlive ? 1 : 0);
	}
}
