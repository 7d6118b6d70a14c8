/*
 * Extends User with a previous ranking position. The constructor fills only what User's
 * six-argument constructor sets, so email, tokens and counters stay at their defaults. Parceling
 * appends prev_position after all of User's fields, so User's read and write order decides where
 * prev_position sits in the parcel.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class TopPlayer extends User {

    int prev_position;

    public TopPlayer(int id, String first_name, String last_name, String image_url,
                     String country_code, int prev_position, double total) {
        super(id, first_name, last_name, image_url, country_code, total);

        this.prev_position = prev_position;
    }

    public int getPrevPosition() {
        return this.prev_position;
    }

    @Override
    public String toString() {
        return "TopPlayer{" + super.toString() +
                "'prev_position=" + this.prev_position + '}';
    }

    /**
     * super(in) consumes User's fields before prev_position is read, matching the write order in
     * writeToParcel.
     */
    public TopPlayer(Parcel in) {
        super(in);
        this.prev_position = in.readInt();
    }

    /**
     * Kept separate from User.CREATOR so that unparceling yields a TopPlayer with prev_position
     * instead of a plain User.
     */
    public static Parcelable.Creator<TopPlayer> CREATOR = new Parcelable.Creator<TopPlayer>() {
        @Override
        public TopPlayer createFromParcel(Parcel source) {
            return new TopPlayer(source);
        }

        @Override
        public TopPlayer[] newArray(int size) {
            return new TopPlayer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.prev_position);
    }
}
