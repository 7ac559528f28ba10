/*
 * Carries an activity summary between screens as a Parcelable. It is filled through the empty
 * constructor and its setters. writeToParcel writes the eight fields, the Parcel constructor reads
 * them back in the same order, and CREATOR lets the platform call that constructor when it
 * rebuilds the object.
 */
package me.meia.meiaedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The activity summary that the detail page hands to the sign-up form (extra "activities").
 */
public class ActivitiesInfo implements Parcelable {

    private String id;
    private String name;
    private String firstImg;
    private String startTime;
    private String endTime;
    private double price;
    private String city;
    private String address;

    public ActivitiesInfo() {
    }

    /**
     * A Parcel stores values without names, so this read order must match writeToParcel exactly.
     * Adding a field on only one side, or swapping two lines, shifts every later value.
     */
    protected ActivitiesInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        firstImg = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // The price is the only double, so it must stay in the sixth slot on both sides. Otherwise
        // the later strings are read from the wrong bytes.
        price = in.readDouble();
        city = in.readString();
        address = in.readString();
    }

    /**
     * The platform finds this creator by reflection, so it must stay public, static, final and
     * named CREATOR.
     */
    public static final Creator<ActivitiesInfo> CREATOR = new Creator<ActivitiesInfo>() {
        @Override
        public ActivitiesInfo createFromParcel(Parcel in) {
            return new ActivitiesInfo(in);
        }

        @Override
        public ActivitiesInfo[] newArray(int size) {
            return new ActivitiesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor's read order: id, name, firstImg, startTime, endTime, price,
        // city, address.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(firstImg);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeDouble(price);
        dest.writeString(city);
        dest.writeString(address);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstImg() {
        return firstImg;
    }

    public void setFirstImg(String firstImg) {
        this.firstImg = firstImg;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
