/*
 * Carries one offer. BaseDomain supplies name, image and payment, and this class adds campaign,
 * company, descriptive text, link, target, app and OS-range fields, a star rating and button text.
 * Link is the only field with a setter, so the others stay as built. Instances move between
 * Android components as Parcelables, with the parent's fields first and then this class's thirteen
 * fields in a fixed order.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Offer extends BaseDomain {

    private int campaign_id;
    private String company;
    private String description;
    private String conversion_user_flow;
    private String restrictions;
    private String type;
    private String link;
    private int target_id;
    private String app_id;
    private String min_os_version;
    private String max_os_version;
    private double stars;
    private String btn_desc;

    /**
     * Leaves every field of this class at its Java default: null strings, zero ids and zero stars.
     */
    public Offer() {
        super();
    }

    /**
     * Argument order differs from both field order and parcel order, and campaign_id comes last.
     * Swapping the int arguments target_id and campaign_id still compiles.
     */
    public Offer(String name, String image_url,
                 double payment, String btn_desc, String company,
                 String description, String conversion_user_flow, String restrictions,
                 String type, String link, int target_id, String app_id,
                 String min_os_version, String max_os_version, double stars, int campaign_id) {
        super(name, image_url, payment);

        this.btn_desc = btn_desc;
        this.company = company;
        this.description = description;
        this.conversion_user_flow = conversion_user_flow;
        this.restrictions = restrictions;
        this.type = type;
        this.link = link;
        this.target_id = target_id;
        this.app_id = app_id;
        this.min_os_version = min_os_version;
        this.max_os_version = max_os_version;
        this.stars = stars;
        this.campaign_id = campaign_id;
    }

    public int getCampaignId() {
        return campaign_id;
    }

    public String getCompany() {
        return company;
    }

    public String getDescription() {
        return description;
    }

    public String getConversionUserFlow() {
        return conversion_user_flow;
    }

    public String getRestrictions() {
        return restrictions;
    }

    public String getType() {
        return type;
    }

    /**
     * The only mutator, so an offer's link can be replaced after construction while every other
     * field keeps its built value.
     */
    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public int getTargetId() {
        return target_id;
    }

    public String getAppId() {
        return app_id;
    }

    public String getMinOsVersion() {
        return min_os_version;
    }

    public String getMaxOsVersion() {
        return max_os_version;
    }

    public double getStars() {
        return stars;
    }

    public String getBtnDesc() {
        return btn_desc;
    }

    @Override
    public String toString() {
        return "Offer{" + super.toString() +
                "campaign_id=" + campaign_id + '\'' +
                ", company='" + company + '\'' +
                ", description='" + description + '\'' +
                ", conversion_user_flow='" + conversion_user_flow + '\'' +
                ", restrictions='" + restrictions + '\'' +
                ", type='" + type + '\'' +
                ", link='" + link + '\'' +
                ", target_id=" + target_id +
                ", app_id='" + app_id + '\'' +
                ", min_os_version='" + min_os_version + '\'' +
                ", max_os_version='" + max_os_version + '\'' +
                ", stars=" + stars + '\'' +
                ", btn_desc='" + btn_desc + '\'' +
                '}';
    }

    /**
     * Reads btn_desc first and campaign_id last, not in declaration order. writeToParcel uses the
     * same sequence, so a new field must be added at the same position in both.
     */
    public Offer(Parcel in) {
        super(in);

        btn_desc = in.readString();
        company = in.readString();
        description = in.readString();
        conversion_user_flow = in.readString();
        restrictions = in.readString();
        type = in.readString();
        link = in.readString();
        target_id = in.readInt();
        app_id = in.readString();
        min_os_version = in.readString();
        max_os_version = in.readString();
        stars = in.readDouble();
        campaign_id = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild Offers from a parcel and to allocate
     * typed arrays.
     */
    public static Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before reading
        // this class's values.
        super.writeToParcel(dest, flags);

        dest.writeString(btn_desc);
        dest.writeString(company);
        dest.writeString(description);
        dest.writeString(conversion_user_flow);
        dest.writeString(restrictions);
        dest.writeString(type);
        dest.writeString(link);
        dest.writeInt(target_id);
        dest.writeString(app_id);
        dest.writeString(min_os_version);
        dest.writeString(max_os_version);
        dest.writeDouble(stars);
        dest.writeInt(campaign_id);
    }
}
