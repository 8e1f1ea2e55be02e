/*
 * Banner ad model that holds image, link, size and display settings. It can be filled from a
 * JSONObject through setAdFromJsonObj or by Gson through the SerializedName keys. It travels
 * between components as a Parcelable. writeToParcel and the private Parcel constructor must read
 * and write fields in the same order and encoding. Nested int-constant annotations list the
 * allowed size, scale and open-type codes, and AdType maps image-format strings to enum values.
 */
package org.jallenia.akipressad;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jallenia.model.Item;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends Item implements Parcelable {

    /**
     * Fields are boxed, so keys missing from the source stay null instead of defaulting to zero.
     */
    @SerializedName("ad_id")
    private Integer adId;
    private Integer target;
    @SerializedName("banner_id")
    private Integer bannerId;
    @SerializedName("banner_path")
    private String path;
    private String url;
    @SerializedName("bg_color")
    private String bgColor;
    private Integer width;
    private Integer height;
    @SerializedName("aspect_ratio")
    private Double aspectRatio;
    @SerializedName("close_icon")
    private String closeIconPath;
    @SerializedName("showed_ad_time")
    private String showedTime;
    @SerializedName("type")
    private AdType type;
    @SerializedName("size")
    private Integer size;
    @SerializedName("scale_type")
    private Integer scaleType;
    @SerializedName("open_type")
    private Integer openType;
    /**
     * Only the setter or Gson fills this; setAdFromJsonObj never reads an "ad_ids" key.
     */
    @SerializedName("ad_ids")
    private String adIds;

    public AdItem() {
    }

    /**
     * target is always set, even for an empty object. Each key that is present overwrites its
     * field, and absent keys leave earlier values alone. Example: {"ad_id":5,"type":"PNG"} sets
     * adId 5 and type PNG, with all else unchanged. A value that cannot be converted, such as
     * "width":"abc", makes getInt throw JSONException and stops the remaining keys.
     */
    public void setAdFromJsonObj(int target, JSONObject jsonAdData) throws JSONException {
        setTarget(target);
        if (jsonAdData.length() > 0) {
            if (jsonAdData.has("ad_id")) {
                setAdId(jsonAdData.getInt("ad_id"));
            }
            if (jsonAdData.has("banner_id")) {
                setBannerId(jsonAdData.getInt("banner_id"));
            }
            if (jsonAdData.has("banner_path")) {
                setPath(jsonAdData.getString("banner_path"));
            }
            if (jsonAdData.has("url")) {
                setUrl(jsonAdData.getString("url"));
            }
            if (jsonAdData.has("bg_color")) {
                setBgColor(jsonAdData.getString("bg_color"));
            }
            if (jsonAdData.has("width")) {
                setWidth(jsonAdData.getInt("width"));
            }
            if (jsonAdData.has("height")) {
                setHeight(jsonAdData.getInt("height"));
            }
            if (jsonAdData.has("aspect_ratio")) {
                setAspectRatio(jsonAdData.getDouble("aspect_ratio"));
            }
            if (jsonAdData.has("close_icon")) {
                setCloseIconPath(jsonAdData.getString("close_icon"));
            }
            if (jsonAdData.has("showed_ad_time")) {
                setShowedTime(jsonAdData.getString("showed_ad_time"));
            }
            if (jsonAdData.has("type")) {
                // An unrecognised type string, such as "webp", stores null.
                setType(jsonAdData.getString("type"));
            }
            if (jsonAdData.has("size")) {
                setBannerSize(jsonAdData.getInt("size"));
            }
            if (jsonAdData.has("scale_type")) {
                setScaleType(jsonAdData.getInt("scale_type"));
            }
            if (jsonAdData.has("open_type")) {
                setOpenType(jsonAdData.getInt("open_type"));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable numbers are written as a flag byte, 0 for null or 1 for present, and the value
        // follows only when the flag is 1. The constructor must check the flags in this exact
        // order.
        if (this.adId == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeInt(this.adId);
        }
        if (this.target == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeInt(this.target);
        }
        if (this.bannerId == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeInt(this.bannerId);
        }
        // Strings go in directly, because writeString also encodes null.
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeString(this.bgColor);
        if (this.width == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeInt(this.width);
        }
        if (this.height == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeInt(this.height);
        }
        if (this.aspectRatio == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.aspectRatio);
        }
        dest.writeString(this.closeIconPath);
        dest.writeString(this.showedTime);
        // The enum is stored by ordinal with -1 for null, so reordering AdType's constants changes
        // how parcels already written are read back.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // These four ints use -1 as the null marker instead of a flag byte.
        dest.writeInt(this.size == null ? -1 : this.size);
        dest.writeInt(this.scaleType == null ? -1 : this.scaleType);
        dest.writeInt(this.openType == null ? -1 : this.openType);
        dest.writeString(this.adIds);
    }

    /**
     * Mirrors writeToParcel step by step. Example: with adId null and target 3, it reads flag 0,
     * leaves adId null, then reads flag 1 and the int 3 for target.
     */
    private AdItem(Parcel in) {
        if (in.readByte() == 0x00) {
            this.adId = null;
        } else {
            this.adId = in.readInt();
        }
        if (in.readByte() == 0x00) {
            this.target = null;
        } else {
            this.target = in.readInt();
        }
        if (in.readByte() == 0x00) {
            this.bannerId = null;
        } else {
            this.bannerId = in.readInt();
        }
        this.path = in.readString();
        this.url = in.readString();
        this.bgColor = in.readString();
        if (in.readByte() == 0x00) {
            this.width = null;
        } else {
            this.width = in.readInt();
        }
        if (in.readByte() == 0x00) {
            this.height = null;
        } else {
            this.height = in.readInt();
        }
        if (in.readByte() == 0x00) {
            this.aspectRatio = null;
        } else {
            this.aspectRatio = in.readDouble();
        }
        this.closeIconPath = in.readString();
        this.showedTime = in.readString();
        int tmpType = in.readInt();
        // An ordinal outside AdType's range would throw ArrayIndexOutOfBoundsException here.
        this.type = tmpType == -1 ? null : AdType.values()[tmpType];
        // -1 written for a null size is read back as -1, which getBannerSize gives for null as
        // well; a null scale or open type is read back as null.
        size = in.readInt();
        int tmpScaleType = in.readInt();
        scaleType = tmpScaleType == -1 ? null : tmpScaleType;
        int tmpOpenType = in.readInt();
        openType = tmpOpenType == -1 ? null : tmpOpenType;
        this.adIds = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel source) {
            return new AdItem(source);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };

    public Integer getAdId() {
        return this.adId;
    }

    public void setAdId(Integer adId) {
        this.adId = adId;
    }

    public Integer getTarget() {
        return this.target;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Integer getBannerId() {
        return this.bannerId;
    }

    public void setBannerId(Integer bannerId) {
        this.bannerId = bannerId;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getWidth() {
        return this.width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Double getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(Double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getCloseIconPath() {
        return this.closeIconPath;
    }

    public void setCloseIconPath(String closeIconPath) {
        this.closeIconPath = closeIconPath;
    }

    public String getShowedTime() {
        return this.showedTime;
    }

    public void setShowedTime(String showedTime) {
        this.showedTime = showedTime;
    }

    public AdType getType() {
        return this.type;
    }

    /**
     * Delegates to AdType.fromString, so a null or unknown string clears the type.
     */
    public void setType(String type) {
        this.setType(AdType.fromString(type));
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public void setBannerSize(int size) {
        this.size = size;
    }

    /**
     * A null size is reported as SIZE_NONE (-1), so callers never see null here; an unset size
     * therefore gives -1 both before and after parcelling.
     */
    public @BannerSize Integer getBannerSize() {
        return size == null ? BannerSize.SIZE_NONE : size;
    }

    /**
     * The annotation is a source-level hint only; the field can still hold null or any int.
     */
    @BannerScaleType
    public Integer getScaleType() {
        return this.scaleType;
    }

    public void setScaleType(Integer scaleType) {
        this.scaleType = scaleType;
    }

    @AdItem.OpenType
    public Integer getOpenType() {
        return this.openType;
    }

    public void setOpenType(Integer openType) {
        this.openType = openType;
    }

    public String getAdIds() {
        return adIds;
    }

    public void setAdIds(String adIds) {
        this.adIds = adIds;
    }

    /**
     * Gson matches the lowercase names through SerializedName, while fromString compares without
     * regard to case, so "GIF" and "gif" both give GIF.
     */
    public static enum AdType {
        @SerializedName("jpeg")
        JPEG("jpeg"),
        @SerializedName("jpg")
        JPG("jpg"),
        @SerializedName("png")
        PNG("png"),
        @SerializedName("gif")
        GIF("gif");

        private String string;

        AdType(String string) {
            this.string = string;
        }

        /**
         * A linear scan over all constants; null or no match returns null instead of throwing.
         */
        public static AdType fromString(String string) {
            if (string != null) {
                for (AdType a : AdType.values()) {
                    if (string.equalsIgnoreCase(a.string)) {
                        return a;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Scale codes 0 to 7, retained only in source, used to annotate getScaleType.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface BannerScaleType {
        int FIT_CENTER = 0;
        int FIT_START = 1;
        int FIT_END = 2;
        int FIT_XY = 3;
        int CENTER = 4;
        int CENTER_CROP = 5;
        int CENTER_INSIDE = 6;
        int MATRIX = 7;
    }

    /**
     * Open-type codes 1 and 2; getOpenType can still return null when none was set.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenType {
        int LINK = 1;
        int NEWS_ITEM = 2;
    }

    /**
     * SIZE_NONE is the -1 that getBannerSize returns for an unset size and that writeToParcel
     * writes for a null size.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerSize {
        int SIZE_NONE = -1;
        int SIZE_FULLSCREEN = 1;
        int SIZE_M_FULLSCREEN = 2;
        int SIZE_EXTRA_FULLSCREEN = 3;
        int SIZE_FLOAT_BOTTOM = 4;
        int SIZE_FEED = 5;
    }
}
