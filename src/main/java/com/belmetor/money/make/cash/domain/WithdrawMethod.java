/*
 * A payout method that adds an id and a type to BaseDomain's fields and is passed around as a
 * Parcelable. The base fields are written first, then id, then type, and the reading constructor
 * takes them back in that order.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payout method. The type is a WithdrawMethodsRecyclerAdapter.WithdrawTypes value and the
 * payment is the method's minimum amount.
 */
public class WithdrawMethod extends BaseDomain {

    private int id;
    private int type;

    public WithdrawMethod(int id, int type, String name, String image_url, double payment) {
        super(name, image_url, payment);

        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "WithdrawMethod{" + super.toString() +
                "id=" + id +
                ", type=" + type +
                '}';
    }

    /**
     * BaseDomain's fields come first, then id and type, as writeToParcel writes them.
     */
    public WithdrawMethod(Parcel in) {
        super(in);

        id = in.readInt();
        // Both values are ints, so reading them in the other order would not fail. It would
        // silently swap them, giving e.g. id 2 and type 7 for a method written with id 7 and type
        // 2.
        type = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild a WithdrawMethod from a parcel. createFromParcel
     * hands the parcel to the reading constructor.
     */
    public static Parcelable.Creator<WithdrawMethod> CREATOR = new Parcelable.Creator<WithdrawMethod>() {
        @Override
        public WithdrawMethod createFromParcel(Parcel source) {
            return new WithdrawMethod(source);
        }

        @Override
        public WithdrawMethod[] newArray(int size) {
            return new WithdrawMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written ahead of id and type to match the read order.
        super.writeToParcel(dest, flags);

        dest.writeInt(id);
        dest.writeInt(type);
    }
}
