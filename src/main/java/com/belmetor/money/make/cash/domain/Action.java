/*
 * Builds list entries for user actions. The static helpers turn a raw type code and its
 * campaign_details JSON into a display name and an image reference before an Action is
 * constructed. Each instance adds id, type, status and creation time to BaseDomain's name, image
 * and payment. Instances cross Android components as Parcelables: BaseDomain's fields are written
 * and read first, then this class's four fields in one fixed order.
 */
package com.belmetor.money.make.cash.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringUtils;

public class Action extends BaseDomain {

    private int id;
    private String type;
    private String status;
    private String created_at;

    public Action(int id, String name, String image_url, String type, String status,
                  double payment, String created_at) {
        super(name, image_url, payment);

        this.id = id;
        this.type = type;
        this.status = status;
        this.created_at = created_at;
    }

    /**
     * Returns "-" for a null or empty type. App_Usage and Campaign take the name from the JSON.
     * Any other type becomes its code with underscores turned into spaces, so "Like_Us_Facebook"
     * gives "Like Us Facebook".
     */
    public static String extractName(String type, String campaign_details) {
        String name = "-";

        if (type != null && !type.isEmpty()) {
            switch (type) {
                case "App_Usage":
                case "Campaign": {
                    // For these two types campaign_details must hold a JSON object; null or
                    // non-object input makes this line or the next one throw.
                    JsonElement element = new Gson().fromJson(campaign_details, JsonElement.class);
                    JsonObject jObject = element.getAsJsonObject();
                    String append = "";

                    if (StringUtils.equals(type, "App_Usage")) {
                        // Only App_Usage gets a suffix, read from string resources through the
                        // application context. A name "Quiz" becomes "Quiz - " followed by that
                        // resource text.
                        append = " - " + ApplicationState.getAppContext().getString(R.string.action_app_usage_suffix_name_text);
                    }

                    // A missing or JSON-null name yields "-" without the suffix; a present name
                    // gets the suffix, which is empty for Campaign.
                    name = jObject.has("name") && !jObject.get("name").isJsonNull() ? jObject.get("name").getAsString() + append : "-";
                    break;
                }
                default:
                    name = StringUtils.replaceChars(type, '_',' ');
                    break;
            }
        }

        return name;
    }

    /**
     * Returns one of three kinds of string. App_Usage and Campaign give the image_url from the
     * JSON, or "" if it is absent or null. Four fixed codes give a lowercased file name such as
     * "referral.png". Every other non-empty type gives the decimal id of the guest drawable. A
     * null or empty type gives "", so callers receive mixed forms in one string.
     */
    public static String extractImageUrl(String type, String campaign_details) {
        String image_url = "";

        if (type != null && !type.isEmpty()) {
            switch (type) {
                case "App_Usage":
                case "Campaign": {
                    JsonElement element = new Gson().fromJson(campaign_details, JsonElement.class);
                    JsonObject jObject = element.getAsJsonObject();

                    image_url = jObject.has("image_url") && !jObject.get("image_url").isJsonNull() ? jObject.get("image_url").getAsString() : "";
                    break;
                }
                case "Like_Us_Facebook":
                    image_url = StringUtils.lowerCase(type)+".png";
                    break;
                case "Referral":
                    image_url = StringUtils.lowerCase(type)+".png";
                    break;
                case "Plus_One_Android":
                    image_url = StringUtils.lowerCase(type)+".png";
                    break;
                case "Store_Rate_Us":
                    image_url = StringUtils.lowerCase(type)+".png";
                    break;
                case "Support_Credit":
                    // The int resource id of the guest drawable is stored as its decimal text, the
                    // same value the two following branches produce.
                    image_url = String.valueOf(R.drawable.guest);
                    break;
                case "Weekly_Lottery_Winner":
                    image_url = String.valueOf(R.drawable.guest);
                    break;
                default:
                    image_url = String.valueOf(R.drawable.guest);
                    break;
            }
        }

        return image_url;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        // Underscores become spaces only on read; the raw value stays in the field and in the
        // parcel, and a null status returns null.
        return StringUtils.replaceChars(status, '_',' ');
    }

    public String getCreatedAt() {
        return created_at;
    }

    @Override
    public String toString() {
        return "Action{" + super.toString() +
                "id=" + id + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", created_at='" + created_at + '\'' +
                '}';
    }

    /**
     * Reads BaseDomain's part through super first, then id, type, status and created_at. This
     * order must match writeToParcel exactly, or values would be read from the wrong positions.
     */
    public Action(Parcel in) {
        super(in);

        id = in.readInt();
        type = in.readString();
        status = in.readString();
        created_at = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild an Action from a parcel or to allocate
     * typed arrays.
     */
    public static Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first to mirror the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(created_at);
    }
}
