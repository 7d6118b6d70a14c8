/*
 * A share option that adds an id to BaseDomain's name, image and payment and travels between
 * Android components as a Parcelable, with the base fields written first and the id after them.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to share the app. The id is a ShareFragment.ShareItemTypes value (0..6).
 */
public class Share extends BaseDomain {

    private int id;

    public Share(int id, String name, String image_url, double payment) {
        super(name, image_url, payment);

        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Share{" + super.toString() +
                "id=" + id +
                '}';
    }

    /**
     * BaseDomain's fields come first, then the id, as writeToParcel writes them.
     */
    public Share(Parcel in) {
        // This must run before the id is read, because the parcel holds the base fields in front
        // of it. Reading the id first would misread every field.
        super(in);

        id = in.readInt();
    }

    public static Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that the reading constructor, which calls super(in) before
        // reading the id, finds them in the same order.
        super.writeToParcel(dest, flags);

        dest.writeInt(id);
    }
}
