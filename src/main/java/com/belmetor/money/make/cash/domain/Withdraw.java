/*
 * Represents one withdrawal request and presents it through BaseDomain's accessors. getName and
 * getImageUrl are derived from the payout method code, and getPayment returns the withdrawn value,
 * so the constructor's name, image_url and payment arguments are not used by these three
 * accessors. Parceling writes the parent fields first, then id, value, method, account id, status
 * and creation time.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class Withdraw extends BaseDomain {

    private int id;
    private double value;
    private String method;
    private String account_id;
    private String status;
    private String created_at;

    public Withdraw(String name, String image_url, double payment,
                    int id, double value, String method, String account_id,
                    String status, String created_at) {
        super(name, image_url, payment);

        this.id = id;
        this.value = value;
        this.method = method;
        this.account_id = account_id;
        this.status = status;
        this.created_at = created_at;
    }

    public int getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getAccountId(){return account_id;}

    /**
     * Underscores become spaces only on read, the same display rule Action applies to its status.
     */
    public String getStatus() {
        return StringUtils.replaceChars(status,'_',' ');
    }

    public String getCreatedAt() {
        return created_at;
    }

    /**
     * Turns the method code into a label; for example, "Bank_Transfer" becomes "Bank Transfer".
     */
    @Override
    public String getName() {
        return StringUtils.replaceChars(method, '_',' ');
    }

    /**
     * Builds an image file name from the lowercased method; for example, "Bank_Transfer" gives
     * "bank_transfer.png".
     */
    @Override
    public String getImageUrl() {
        return StringUtils.lowerCase(method)+".png";
    }

    /**
     * Returns value instead of BaseDomain's payment, which is still stored and parceled.
     */
    @Override
    public double getPayment() {
        return value;
    }

    @Override
    public String toString() {
        return "Withdraw{" +
                "id=" + id + '\'' +
                super.toString() +
                "', value=" + value + '\'' +
                ", method='" + method + '\'' +
                ", account_id='" + account_id + '\'' +
                ", status='" + status + '\'' +
                ", created_at='" + created_at + '\'' +
                '}';
    }

    /**
     * Reads the parent part first, then this class's six fields in the same order writeToParcel
     * writes them.
     */
    public Withdraw(Parcel in) {
        super(in);
        id = in.readInt();
        value = in.readDouble();
        method = in.readString();
        account_id = in.readString();
        status = in.readString();
        created_at = in.readString();
    }

    public static Parcelable.Creator<Withdraw> CREATOR = new Parcelable.Creator<Withdraw>() {
        @Override
        public Withdraw createFromParcel(Parcel source) {
            return new Withdraw(source);
        }

        @Override
        public Withdraw[] newArray(int size) {
            return new Withdraw[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(id);
        dest.writeDouble(value);
        dest.writeString(method);
        dest.writeString(account_id);
        dest.writeString(status);
        dest.writeString(created_at);
    }
}
