/*
 * Holds five strings read by Gson, with formatted_date mapped to formattedDate, and parcels them
 * as five writeString calls whose order the private constructor reads back.
 */
package org.jallenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PrimitiveItem implements Parcelable {
	public String url;
	public String title;
	public String label;
	public String type;

	@SerializedName("formatted_date")
	private String formattedDate;


	public PrimitiveItem() {
	}

	/**
	 * Private, so unparcelling goes through CREATOR; each readString may return null, since
	 * writeString stores nulls.
	 */
	private PrimitiveItem(Parcel in) {
		url = in.readString();
		title = in.readString();
		label = in.readString();
		type = in.readString();
		formattedDate = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the constructor: url, title, label, type, formattedDate.
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(label);
		dest.writeString(type);
		dest.writeString(formattedDate);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PrimitiveItem> CREATOR = new Parcelable.Creator<PrimitiveItem>() {
		@Override
		public PrimitiveItem createFromParcel(Parcel in) {
			return new PrimitiveItem(in);
		}

		@Override
		public PrimitiveItem[] newArray(int size) {
			return new PrimitiveItem[size];
		}
	};

	public String getFormattedDate() {
		return formattedDate;
	}

	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}
}
