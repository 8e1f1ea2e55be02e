/*
 * Holds one poll option that Gson fills with item_id mapped to id, and parcels it as a presence
 * byte plus an int for id and num and as plain strings for title and percent.
 */
package org.jallenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PollParam implements Parcelable {
	@SerializedName("item_id")
	public Integer id;
	public String title;
	public Integer num;
	public String percent;

	/**
	 * Empty constructor for building an option without a parcel, leaving every field null.
	 */
	public PollParam() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the order writeToParcel writes: id, title, num, percent; a zero presence byte
	 * leaves id or num null without reading an int.
	 */
	protected PollParam(Parcel in) {
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readInt();
		}
		title = in.readString();
		if (in.readByte() == 0) {
			num = null;
		} else {
			num = in.readInt();
		}
		percent = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(id);
		}
		dest.writeString(title);
		if (num == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(num);
		}
		dest.writeString(percent);
	}

	/**
	 * PollItem reads its option list through this CREATOR, one element per entry.
	 */
	public static final Parcelable.Creator<PollParam> CREATOR = new Parcelable.Creator<PollParam>() {
		@Override
		public PollParam createFromParcel(Parcel in) {
			return new PollParam(in);
		}

		@Override
		public PollParam[] newArray(int size) {
			return new PollParam[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PollParam that = (PollParam) o;

		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (num != null ? !num.equals(that.num) : that.num != null) return false;
		return percent != null ? percent.equals(that.percent) : that.percent == null;

	}

	@Override
	public int hashCode() {
		// e.g. id null, title null, num 3 and percent null give ((0*31+0)*31+3)*31+0 = 93.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (num != null ? num.hashCode() : 0);
		result = 31 * result + (percent != null ? percent.hashCode() : 0);
		return result;
	}
}
