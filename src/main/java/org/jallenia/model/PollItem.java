/*
 * Holds one poll as Gson reads it from JSON, and moves it between Android components as a
 * Parcelable on top of the inherited Item fields. writeToParcel and the Parcel constructor walk
 * the same field order after Item's own part. They encode nullable Booleans as one byte and
 * nullable Integers as a presence byte plus an int, and nest the option list through PollParam's
 * CREATOR. equals and hashCode first defer to Item and then cover every poll field, so two polls
 * match only when the Item part and all twenty fields agree.
 */
package org.jallenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson sets the private fields directly, and apart from getAuthDisabled the getters return stored
 * values unchanged, so any Boolean or Integer absent from the JSON reads back as null.
 */
public class PollItem extends Item implements Parcelable {
	@SerializedName("can_vote")
	private Boolean canVote;
	@SerializedName("vote_id")
	private Integer voteId;
	@SerializedName("pnid")
	private String pNid;
	private Boolean strict;
	private String thumb;
	@SerializedName("short")
	private String pollShortText;
	private String text;
	private String icon;
	@SerializedName("web_title")
	private String webTitle;
	@SerializedName("start_date")
	private String startDate;
	@SerializedName("till_date")
	private String tillDate;
	/**
	 * Null when the JSON has no params array; the list keeps the JSON order, and both equals and
	 * the parcel preserve that order.
	 */
	private ArrayList<PollParam> params;
	@SerializedName("auth_msg")
	private String authMsg;
	@SerializedName("no_auth")
	private Boolean authDisabled;
	@SerializedName("info_msg")
	private String infoMsg;
	@SerializedName("info_url")
	private String infoUrl;
	@SerializedName("font_size")
	private Integer fontSize;
	@SerializedName("hide_result")
	private Boolean hideResult;
	@SerializedName("total_votes")
	private Integer totalVotes;
	@SerializedName("p_poll")
	private Integer pPoll;

	/**
	 * getFontSize does not fall back to this value and returns null when font_size was absent.
	 */
	public static int DEFAULT_FONT_SIZE = 16;


	public Boolean getCanVote() {
		return canVote;
	}

	public void setCanVote(Boolean canVote) {
		this.canVote = canVote;
	}

	public Integer getVoteId() {
		return voteId;
	}

	public void setVoteId(Integer voteId) {
		this.voteId = voteId;
	}

	public String getpNid() {
		return pNid;
	}

	public void setpNid(String pNid) {
		this.pNid = pNid;
	}

	public Boolean getStrict() {
		return strict;
	}

	public void setStrict(Boolean strict) {
		this.strict = strict;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPollShortText() {
		return pollShortText;
	}

	public void setPollShortText(String pollShortText) {
		this.pollShortText = pollShortText;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getWebTitle() {
		return webTitle;
	}

	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTillDate() {
		return tillDate;
	}

	public void setTillDate(String tillDate) {
		this.tillDate = tillDate;
	}

	public ArrayList<PollParam> getParams() {
		return params;
	}

	public void setParams(ArrayList<PollParam> params) {
		this.params = params;
	}

	public String getAuthMsg() {
		return authMsg;
	}

	public void setAuthMsg(String authMsg) {
		this.authMsg = authMsg;
	}

	public Boolean getAuthDisabled() {
		// Maps a missing no_auth key to false, so JSON without no_auth yields false rather than
		// null, unlike the other Boolean getters here.
		return authDisabled != null ? authDisabled : false;
	}

	public void setAuthDisabled(Boolean authDisabled) {
		this.authDisabled = authDisabled;
	}

	public String getInfoMsg() {
		return infoMsg;
	}

	public void setInfoMsg(String infoMsg) {
		this.infoMsg = infoMsg;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}

	public Boolean getHideResult() {
		return hideResult;
	}

	public void setHideResult(Boolean hideResult) {
		this.hideResult = hideResult;
	}

	public Integer getTotalVotes() {
		return totalVotes;
	}

	public void setTotalVotes(Integer totalVotes) {
		this.totalVotes = totalVotes;
	}

	public Integer getpPoll() {
		return pPoll;
	}

	public void setpPoll(Integer pPoll) {
		this.pPoll = pPoll;
	}

	/**
	 * Returns the same static CREATOR that Android looks up by field name when it unparcels a
	 * PollItem.
	 */
	public static Parcelable.Creator<PollItem> getCREATOR() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// Zero sets no content flag such as CONTENTS_FILE_DESCRIPTOR, since every field is plain
		// data.
		return 0;
	}

	/**
	 * Android finds this field by its name CREATOR; createFromParcel rebuilds through the Parcel
	 * constructor, and newArray gives an array of nulls of the requested size for Parcel's array
	 * reading.
	 */
	public static final Parcelable.Creator<PollItem> CREATOR = new Parcelable.Creator<PollItem>() {
		@Override
		public PollItem createFromParcel(Parcel in) {
			return new PollItem(in);
		}

		@Override
		public PollItem[] newArray(int size) {
			return new PollItem[size];
		}
	};

	/**
	 * Fields are read in exactly the order writeToParcel writes them, the inherited Item fields
	 * first. Adding, removing or reordering a field on one side only shifts every later read and
	 * corrupts the object.
	 */
	protected PollItem(Parcel in) {
		// Item's fields sit first in the parcel, so they must be consumed before any poll field is
		// read.
		super(in);
		// Boolean bytes: 0 = null, 1 = true, 2 = false
		byte tmpCanVote = in.readByte();
		canVote = tmpCanVote == 0 ? null : tmpCanVote == 1;
		// Integers carry a presence byte: 0 means null and no int follows, so readInt is skipped;
		// any other value means an int follows.
		if (in.readByte() == 0) {
			voteId = null;
		} else {
			voteId = in.readInt();
		}
		pNid = in.readString();
		byte tmpStrict = in.readByte();
		strict = tmpStrict == 0 ? null : tmpStrict == 1;
		thumb = in.readString();
		pollShortText = in.readString();
		text = in.readString();
		icon = in.readString();
		webTitle = in.readString();
		startDate = in.readString();
		tillDate = in.readString();
		// Reads the element count and then each PollParam through its CREATOR; a count of -1,
		// written for a null list, gives back null.
		params = in.createTypedArrayList(PollParam.CREATOR);
		authMsg = in.readString();
		byte tmpAuthDisabled = in.readByte();
		authDisabled = tmpAuthDisabled == 0 ? null : tmpAuthDisabled == 1;
		infoMsg = in.readString();
		infoUrl = in.readString();
		if (in.readByte() == 0) {
			fontSize = null;
		} else {
			fontSize = in.readInt();
		}
		byte tmpHideResult = in.readByte();
		hideResult = tmpHideResult == 0 ? null : tmpHideResult == 1;
		if (in.readByte() == 0) {
			totalVotes = null;
		} else {
			totalVotes = in.readInt();
		}
		if (in.readByte() == 0) {
			pPoll = null;
		} else {
			pPoll = in.readInt();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The nested ternary checks for null before unboxing, so a null Boolean never throws here.
		dest.writeByte((byte) (canVote == null ? 0 : canVote ? 1 : 2));
		// e.g. voteId 42 becomes byte 1 then int 42, while null becomes the lone byte 0 with no
		// int after it.
		if (voteId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(voteId);
		}
		dest.writeString(pNid);
		dest.writeByte((byte) (strict == null ? 0 : strict ? 1 : 2));
		dest.writeString(thumb);
		dest.writeString(pollShortText);
		dest.writeString(text);
		dest.writeString(icon);
		dest.writeString(webTitle);
		dest.writeString(startDate);
		dest.writeString(tillDate);
		// Writes the list size and then each element through PollParam.writeToParcel, or -1 when
		// params is null.
		dest.writeTypedList(params);
		dest.writeString(authMsg);
		dest.writeByte((byte) (authDisabled == null ? 0 : authDisabled ? 1 : 2));
		dest.writeString(infoMsg);
		dest.writeString(infoUrl);
		if (fontSize == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(fontSize);
		}
		dest.writeByte((byte) (hideResult == null ? 0 : hideResult ? 1 : 2));
		if (totalVotes == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(totalVotes);
		}
		if (pPoll == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(pPoll);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing exact classes means a PollItem never equals a plain Item or an instance of any
		// subclass, even with matching fields.
		if (o == null || getClass() != o.getClass()) return false;
		// Item.equals decides the inherited part, and the poll fields are compared only if it
		// agrees.
		if (!super.equals(o)) return false;

		PollItem pollItem = (PollItem) o;

		if (canVote != null ? !canVote.equals(pollItem.canVote) : pollItem.canVote != null) return false;
		if (voteId != null ? !voteId.equals(pollItem.voteId) : pollItem.voteId != null) return false;
		if (pNid != null ? !pNid.equals(pollItem.pNid) : pollItem.pNid != null) return false;
		if (strict != null ? !strict.equals(pollItem.strict) : pollItem.strict != null) return false;
		if (thumb != null ? !thumb.equals(pollItem.thumb) : pollItem.thumb != null) return false;
		if (pollShortText != null ? !pollShortText.equals(pollItem.pollShortText) : pollItem.pollShortText != null)
			return false;
		if (text != null ? !text.equals(pollItem.text) : pollItem.text != null) return false;
		if (icon != null ? !icon.equals(pollItem.icon) : pollItem.icon != null) return false;
		if (webTitle != null ? !webTitle.equals(pollItem.webTitle) : pollItem.webTitle != null) return false;
		if (startDate != null ? !startDate.equals(pollItem.startDate) : pollItem.startDate != null) return false;
		if (tillDate != null ? !tillDate.equals(pollItem.tillDate) : pollItem.tillDate != null) return false;
		// ArrayList.equals compares element by element in order through PollParam.equals, so the
		// same options in another order are unequal.
		if (params != null ? !params.equals(pollItem.params) : pollItem.params != null) return false;
		if (authMsg != null ? !authMsg.equals(pollItem.authMsg) : pollItem.authMsg != null) return false;
		if (authDisabled != null ? !authDisabled.equals(pollItem.authDisabled) : pollItem.authDisabled != null)
			return false;
		if (infoMsg != null ? !infoMsg.equals(pollItem.infoMsg) : pollItem.infoMsg != null) return false;
		if (infoUrl != null ? !infoUrl.equals(pollItem.infoUrl) : pollItem.infoUrl != null) return false;
		if (fontSize != null ? !fontSize.equals(pollItem.fontSize) : pollItem.fontSize != null) return false;
		if (hideResult != null ? !hideResult.equals(pollItem.hideResult) : pollItem.hideResult != null) return false;
		if (totalVotes != null ? !totalVotes.equals(pollItem.totalVotes) : pollItem.totalVotes != null) return false;
		// Each field comparison treats two nulls as equal and a null against a value as unequal.
		return pPoll != null ? pPoll.equals(pollItem.pPoll) : pollItem.pPoll == null;

	}

	@Override
	public int hashCode() {
		// Starts from Item's hash and folds in each poll field as result = 31 * result +
		// fieldHash, using 0 for a null field.
		int result = super.hashCode();
		// e.g. with a super hash of 5 and canVote true, result becomes 31 * 5 + 1231 = 1386; false
		// would add 1237 and null would add 0.
		result = 31 * result + (canVote != null ? canVote.hashCode() : 0);
		result = 31 * result + (voteId != null ? voteId.hashCode() : 0);
		result = 31 * result + (pNid != null ? pNid.hashCode() : 0);
		result = 31 * result + (strict != null ? strict.hashCode() : 0);
		result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
		result = 31 * result + (pollShortText != null ? pollShortText.hashCode() : 0);
		result = 31 * result + (text != null ? text.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + (webTitle != null ? webTitle.hashCode() : 0);
		result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
		result = 31 * result + (tillDate != null ? tillDate.hashCode() : 0);
		result = 31 * result + (params != null ? params.hashCode() : 0);
		result = 31 * result + (authMsg != null ? authMsg.hashCode() : 0);
		result = 31 * result + (authDisabled != null ? authDisabled.hashCode() : 0);
		result = 31 * result + (infoMsg != null ? infoMsg.hashCode() : 0);
		result = 31 * result + (infoUrl != null ? infoUrl.hashCode() : 0);
		result = 31 * result + (fontSize != null ? fontSize.hashCode() : 0);
		result = 31 * result + (hideResult != null ? hideResult.hashCode() : 0);
		result = 31 * result + (totalVotes != null ? totalVotes.hashCode() : 0);
		result = 31 * result + (pPoll != null ? pPoll.hashCode() : 0);
		return result;
	}
}
