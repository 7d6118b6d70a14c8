/*
 * Holds one user record in two shapes. The public profile has names, image, country code and a
 * running total. The account has email, referral id and count, a redeemed-code flag, total, and
 * access and refresh tokens. The account constructor is the base that three others chain to before
 * setting their extra fields. Instances are Parcelable, and TopPlayer extends the parcel format by
 * appending after the fields written here.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    int id;
    String email;
    String first_name;
    String last_name;
    String image_url;
    String country_code;
    String ref_id;
    int completed_offers;
    int current_unused_offers;
    int referrals;
    double total;
    /**
     * No getter is declared for this flag and toString leaves it out; it is set by constructors
     * and carried through the parcel.
     */
    boolean redeem_ref_code;
    String access_token;
    String refresh_token;

    /**
     * Profile-only constructor: email, ref_id, tokens and counters stay null, zero or false. It is
     * the only non-parcel constructor that sets country_code.
     */
    public User(int id, String first_name, String last_name,
                String image_url, String country_code, double total) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.image_url = image_url;
        this.country_code = country_code;
        this.total = total;
    }

    /**
     * Base account constructor. first_name, last_name, image_url, country_code and both offer
     * counters stay unset.
     */
    public User(int id, String email, String ref_id, int referrals, boolean redeem_ref_code,
               double total, String access_token, String refresh_token) {
        this.id = id;
        this.email = email;
        this.ref_id = ref_id;
        this.referrals = referrals;
        this.redeem_ref_code = redeem_ref_code;

        this.total = total;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
    }

    public User(int id, String email, String first_name, String last_name,
                String image_url, String ref_id,
                int completed_offers, int current_unused_offers, int referrals, boolean redeem_ref_code,
                double total, String access_token, String refresh_token) {
        // Chains to the account constructor, then adds names, image and both offer counters;
        // country_code stays null.
        this(id, email, ref_id, referrals,redeem_ref_code, total, access_token, refresh_token);

        this.first_name = first_name;
        this.last_name = last_name;
        this.image_url = image_url;
        this.completed_offers = completed_offers;
        this.current_unused_offers = current_unused_offers;
        this.total = total;
    }

    public User(int id, String email, String image_url, String ref_id, int referrals, boolean redeem_ref_code,
                double total, String access_token, String refresh_token) {
        // Chains to the same base and adds only image_url, so names, counters and country_code
        // stay unset.
        this(id, email, ref_id, referrals, redeem_ref_code, total, access_token, refresh_token);

        this.image_url = image_url;
    }

    public User(int id, String email, String first_name, String last_name,
                String ref_id, int referrals, boolean redeem_ref_code, double total, String access_token, String refresh_token) {
        // Chains to the same base and adds only the two names.
        this(id, email, ref_id, referrals, redeem_ref_code, total, access_token, refresh_token);

        this.first_name = first_name;
        this.last_name = last_name;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getCountryCode() { return country_code; }

    public String getImageUrl() {
        return image_url;
    }

    public String getRefId() { return ref_id; }

    public int getCompletedOffers() {
        return completed_offers;
    }

    public int getCurrentUnusedOffers() {
        return current_unused_offers;
    }

    public int getReferrals() {
        return referrals;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getAccessToken() {
        return access_token;
    }

    public double getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", image_url='" + image_url + '\'' +
                ", country_code='" + country_code + '\'' +
                ", ref_id='" + ref_id + '\'' +
                ", completed_offers='" + completed_offers + '\'' +
                ", current_unused_offers='" + current_unused_offers + '\'' +
                ", referrals='" + referrals + '\'' +
                ", total=" + total +
                ", access_token=" + access_token +
                ", total=" + refresh_token +
                '}';
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, with total last after the tokens
     * rather than in declaration order. The boolean comes back from one byte, and any non-zero
     * value means true.
     */
    public User(Parcel in) {
        id = in.readInt();
        email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        image_url = in.readString();
        country_code = in.readString();
        ref_id = in.readString();
        completed_offers = in.readInt();
        current_unused_offers = in.readInt();
        referrals = in.readInt();
        redeem_ref_code = in.readByte() != 0;
        access_token = in.readString();
        refresh_token = in.readString();
        total = in.readDouble();
    }

    /**
     * Android finds this static field by name to rebuild Users from parcels; subclasses declare
     * their own so their extra fields are read.
     */
    public static Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(image_url);
        dest.writeString(country_code);
        dest.writeString(ref_id);
        dest.writeInt(completed_offers);
        dest.writeInt(current_unused_offers);
        dest.writeInt(referrals);
        // The flag is stored as byte 1 or 0 and decoded with != 0 in the Parcel constructor.
        dest.writeByte((byte) (redeem_ref_code ? 1 : 0));
        dest.writeString(access_token);
        dest.writeString(refresh_token);
        // total is written last, and TopPlayer appends prev_position right after it. Moving or
        // adding a field here therefore shifts the subclass's data too, and both readers must
        // change together.
        dest.writeDouble(total);
    }
}
