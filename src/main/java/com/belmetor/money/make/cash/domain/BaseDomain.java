package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Name, image and payment shared by every listed item. The field names match the server JSON, so
 * Gson fills them directly.
 */
public class BaseDomain implements Parcelable {

    private String name;
    private String image_url;
    private double payment;

    /**
     * Leaves name and image_url null and payment 0.0, for Gson.
     */
    public BaseDomain() {
    }

    public BaseDomain(String name, String image_url, double payment) {
        this.name = name;
        this.image_url = image_url;
        this.payment = payment;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image_url;
    }

    public double getPayment() {
        return payment;
    }

    @Override
    public String toString() {
        return "name='" + name + '\'' +
                ", image_url='" + image_url + '\'' +
                ", payment=" + payment + ", ";
    }

    /**
     * Reads name, image_url and payment, the order writeToParcel writes them. Subclasses call this
     * first and then read their own fields.
     */
    public BaseDomain(Parcel in) {
        name = in.readString();
        image_url = in.readString();
        payment = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses call this first and append their fields after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image_url);
        dest.writeDouble(payment);
    }
}
