/*
 * Holds the chosen team and member package as a mutable Parcelable. It is built with the
 * no-argument constructor and setters, then written to a Parcel and read back on the receiving
 * side. The Parcel constructor must read the fields in the exact order writeToParcel writes them:
 * detail id, image and name, then package id, name and price.
 */
package me.meia.meiaedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The team and the member package chosen for payment, handed to TeamPayActivity as "payInfo".
 */
public class TeamPayInfo implements Parcelable {

    private String detailId;
    private String detailImg;
    private String detailName;
    private String taoCanId;
    private String taoCanName;
    /**
     * A number as text, e.g. "99.00".
     */
    private String taoCanPrice;

    /**
     * Creates an empty object for the setters to fill; unset fields stay null.
     */
    public TeamPayInfo() {
    }

    /**
     * Reads the six strings in write order; all are strings, so a swap in order would go unnoticed
     * at runtime.
     */
    protected TeamPayInfo(Parcel in) {
        detailId = in.readString();
        detailImg = in.readString();
        detailName = in.readString();
        taoCanId = in.readString();
        taoCanName = in.readString();
        taoCanPrice = in.readString();
    }

    /**
     * Writes the six strings in the order the Parcel constructor expects; change both places
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detailId);
        dest.writeString(detailImg);
        dest.writeString(detailName);
        dest.writeString(taoCanId);
        dest.writeString(taoCanName);
        dest.writeString(taoCanPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name, CREATOR, to rebuild the object from a Parcel.
     */
    public static final Creator<TeamPayInfo> CREATOR = new Creator<TeamPayInfo>() {
        @Override
        public TeamPayInfo createFromParcel(Parcel in) {
            return new TeamPayInfo(in);
        }

        @Override
        public TeamPayInfo[] newArray(int size) {
            return new TeamPayInfo[size];
        }
    };

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public void setDetailImg(String detailImg) {
        this.detailImg = detailImg;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getTaoCanId() {
        return taoCanId;
    }

    public void setTaoCanId(String taoCanId) {
        this.taoCanId = taoCanId;
    }

    public String getTaoCanName() {
        return taoCanName;
    }

    public void setTaoCanName(String taoCanName) {
        this.taoCanName = taoCanName;
    }

    public String getTaoCanPrice() {
        return taoCanPrice;
    }

    /**
     * Keep the price as text in the same form as the package list gives it, for example "99.00".
     */
    public void setTaoCanPrice(String taoCanPrice) {
        this.taoCanPrice = taoCanPrice;
    }
}
