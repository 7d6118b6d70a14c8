// Stand-in for the app's own backend: one user account as the backend replacement keeps it in
// memory (test source root, package stubs.backend).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An account with its password, its latest tokens, its actions (newest first), the one-time shares
 * it has done and its withdraw requests. Only Backend touches it, under Backend's lock.
 */
final class Account {

    final int id;
    final String email;
    String password;
    String socialId;
    String firstName = "", lastName = "", imageUrl = "";
    String countryCode = "US";
    final String refId;
    int completedOffers, currentUnusedOffers, referrals;
    double total;
    boolean redeemRefCode;
    String accessToken = "", refreshToken = "";
    String fcmToken;

    final List<JsonObject> actions = new ArrayList<>();
    final Set<String> doneShares = new HashSet<>();
    final List<JsonObject> withdraws = new ArrayList<>();

    Account(int id, String email, String password, String refId) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.refId = refId;
    }

    boolean hasPendingWithdraw() {
        for (JsonObject withdraw : withdraws) {
            if ("Pending".equals(withdraw.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The account JSON; field names are the app's domain.User ones, so Gson maps it. */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("email", email);
        json.addProperty("first_name", firstName);
        json.addProperty("last_name", lastName);
        json.addProperty("image_url", imageUrl);
        json.addProperty("country_code", countryCode);
        json.addProperty("ref_id", refId);
        json.addProperty("completed_offers", completedOffers);
        json.addProperty("current_unused_offers", currentUnusedOffers);
        json.addProperty("referrals", referrals);
        json.addProperty("total", total);
        json.addProperty("redeem_ref_code", redeemRefCode);
        json.addProperty("access_token", accessToken);
        json.addProperty("refresh_token", refreshToken);
        json.addProperty("able_to_withdraw", !hasPendingWithdraw());
        return json;
    }

    /** The ranking entry (TopPlayer JSON). */
    JsonObject toTopPlayerJson(int prevPosition) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("first_name", firstName);
        json.addProperty("last_name", lastName);
        json.addProperty("image_url", imageUrl);
        json.addProperty("country_code", countryCode);
        json.addProperty("total", total);
        json.addProperty("prev_position", prevPosition);
        return json;
    }

    JsonArray actionsJson() {
        JsonArray array = new JsonArray();
        for (JsonObject action : actions) {
            array.add(action);
        }
        return array;
    }
}
