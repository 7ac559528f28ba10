/*
 * Lists the user's team memberships. Each Data is Parcelable so it can travel in an Intent or a
 * Bundle. The Parcel constructor and writeToParcel have to keep the same field order: id, name,
 * logo, end time.
 */
package me.meia.meiaedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import me.meia.meiaedu.common.bean.result.BaseListResult;

/**
 * The user's team memberships (subscriptions).
 */
public class MySubscribeResult extends BaseListResult<MySubscribeResult.Data> {

    public static class Data implements Parcelable {
        private String eduteamid;
        private String eduteamname;
        private String eduteamlogo;
        private String endtime;

        public String getEduteamid() {
            return eduteamid;
        }

        public String getEduteamname() {
            return eduteamname;
        }

        public String getEduteamlogo() {
            return eduteamlogo;
        }

        public String getEndtime() {
            return endtime;
        }

        /**
         * Reads the fields back in the order writeToParcel wrote them; all four are strings, so
         * swapping two lines would silently swap their values.
         */
        protected Data(Parcel in) {
            eduteamid = in.readString();
            eduteamname = in.readString();
            eduteamlogo = in.readString();
            endtime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eduteamid);
            dest.writeString(eduteamname);
            dest.writeString(eduteamlogo);
            dest.writeString(endtime);
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        /**
         * Android finds this field by its name, CREATOR, to rebuild a Data from a Parcel.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                // Returns an empty array of the requested size for Android to fill.
                return new Data[size];
            }
        };
    }
}
