/*
 * Extends Item with five styling strings filled by Gson, while its parcel form is exactly Item's,
 * because both writeToParcel and the Parcel constructor just delegate to Item.
 */
package org.jallenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromotionItem extends Item implements Parcelable {
	@SerializedName("text_color")
	public String textColor;
	@SerializedName("text_color_dark")
	public String textColorDark;
	@SerializedName("text_style")
	public String textStyle;
	public String tag;
	@SerializedName("border_color")
	public String borderColor;


	public PromotionItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * None of the five own fields is written, so after unparcelling they are null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected PromotionItem(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<PromotionItem> CREATOR = new Parcelable.Creator<PromotionItem>() {
		@Override
		public PromotionItem createFromParcel(Parcel in) {
			return new PromotionItem(in);
		}

		@Override
		public PromotionItem[] newArray(int size) {
			return new PromotionItem[size];
		}
	};
}
