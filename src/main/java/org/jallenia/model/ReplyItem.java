/*
 * Carries no fields; it parcels to nothing, and CREATOR rebuilds an instance from any parcel
 * without reading a byte.
 */
package org.jallenia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyItem implements Parcelable {


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so the constructor must read nothing to keep a surrounding parcel aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}


	protected ReplyItem(Parcel in) {
	}

	public static final Parcelable.Creator<ReplyItem> CREATOR = new Parcelable.Creator<ReplyItem>() {
		@Override
		public ReplyItem createFromParcel(Parcel in) {
			return new ReplyItem(in);
		}

		@Override
		public ReplyItem[] newArray(int size) {
			return new ReplyItem[size];
		}
	};
}
