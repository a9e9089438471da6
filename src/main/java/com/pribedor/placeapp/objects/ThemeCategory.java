/*
 * Carries a theme category's ID and title and can cross an Android Parcel. writeToParcel writes
 * the ID and then the title, and CREATOR reads them back in the same order into a new instance.
 */
package com.pribedor.placeapp.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, because ThemesActivity reads it with getParcelableExtra.
 */
public class ThemeCategory implements Parcelable {
	private long	ID;
	private String	title;

	public ThemeCategory() {
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel, which calls readLong first and then
		// readString; if either side swaps its order, the reads return wrong values.
		dest.writeLong(ID);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<ThemeCategory> CREATOR = new Parcelable.Creator<ThemeCategory>() {
		@Override
		public ThemeCategory createFromParcel(Parcel in) {
			ThemeCategory item = new ThemeCategory();
			item.ID = in.readLong();
			item.title = in.readString();
			return item;
		}

		@Override
		public ThemeCategory[] newArray(int size) {
			return new ThemeCategory[size];
		}
	};
}
