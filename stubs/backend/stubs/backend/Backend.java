// Stand-in for the app's own backend: the in-memory state and the rules of every endpoint the app
// calls (test source root, package stubs.backend). BackendServer hands each HTTP request here.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Accounts, sessions (access/refresh token pairs), reset tokens, device bindings, the last ranking
 * and the storage JSON files. Every entry point is synchronized on this object.
 */
final class Backend {

    static final String STORAGE_PATH = "/backend/storage/app/public/";
    private static final String OFFERS_DIR = "json/offers/";

    static final String BAD_CREDENTIALS = "These credentials do not match our records.";
    static final String INVALID_RESET_TOKEN = "This password reset token is invalid.";
    static final String PENDING_WITHDRAW = "A payment request is already waiting for approval.";

    /** Share methods, index = id = the app's ShareFragment.ShareItemTypes value. */
    private static final String[] SHARE_TYPES = {"General", "Store_Rate_Us", "Plus_One_Android",
        "App_Invite", "Facebook_Invite", "WhatsApp_Invite", "Like_Us_Facebook"};
    private static final String[] SHARE_NAMES = {"Share with friends", "Rate us", "+1 us on Google",
        "Invite friends", "Invite Facebook friends", "Share on WhatsApp", "Like us on Facebook"};
    private static final double[] SHARE_PAYMENTS = {0.1, 0.5, 0.5, 0.2, 0.2, 0.1, 0.5};
    private static final Set<String> ONE_TIME_SHARES =
        new HashSet<>(Arrays.asList("Store_Rate_Us", "Plus_One_Android", "Like_Us_Facebook"));

    /** Withdraw methods: id, type (the app's WithdrawTypes value), name, minimum amount. */
    private static final int[] WITHDRAW_IDS = {1, 2, 3};
    private static final int[] WITHDRAW_TYPES = {1, 2, 0};
    private static final String[] WITHDRAW_NAMES = {"PayPal", "WebMoney", "Amazon Gift Card"};
    private static final double[] WITHDRAW_MINIMUMS = {5, 1, 2};

    /** Paths that need a valid Bearer token. */
    private static final Set<String> AUTH_PATHS = new HashSet<>(Arrays.asList("/api/v1/user/referral",
        "/api/v1/user/actions", "/api/v1/user/balance", "/api/v1/user/action", "/api/v1/withdraw/create",
        "/api/v1/user/location"));

    /** One HTTP answer: status and JSON body. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        static Reply data(JsonElement data) {
            JsonObject json = new JsonObject();
            json.add("data", data);
            return new Reply(200, json.toString());
        }

        static Reply data(String text) {
            return data(new JsonPrimitive(text));
        }

        static Reply message(int status, String message) {
            JsonObject json = new JsonObject();
            json.addProperty("message", message);
            return new Reply(status, json.toString());
        }

        static Reply refuse(String message) {
            return message(400, message);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byRefId = new HashMap<>();
    private final Map<String, Account> bySocialId = new HashMap<>();
    private final Map<String, Account> byAccessToken = new HashMap<>();
    private final Map<String, Account> byRefreshToken = new HashMap<>();
    /** refresh token -> the access token issued with it. */
    private final Map<String, String> accessOfRefresh = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, Integer> deviceOwners = new HashMap<>();
    private final Map<Integer, Integer> lastPositions = new HashMap<>();
    private final Map<String, JsonElement> files = new LinkedHashMap<>();
    private int nextAccountId = 1, nextActionId = 1, nextWithdrawId = 1;

    /** Empty state; reads the storage JSON files (storageDir/json/**.json) from disk. */
    Backend(File storageDir) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        loadFiles(new File(storageDir, "json"), "json/");
    }

    private void loadFiles(File dir, String prefix) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                loadFiles(child, prefix + child.getName() + "/");
            } else if (child.getName().endsWith(".json")) {
                try {
                    files.put(prefix + child.getName(), JsonParser.parseString(
                        new String(Files.readAllBytes(child.toPath()), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + child, e);
                }
            }
        }
    }

    // ---- entry for BackendServer ----

    synchronized Reply handle(String method, String path, Map<String, String> params,
                              String bearer, String deviceId) {
        if ("GET".equals(method) && path.startsWith(STORAGE_PATH)) {
            JsonElement file = files.get(path.substring(STORAGE_PATH.length()));
            return file == null ? Reply.message(404, "Not found.") : new Reply(200, file.toString());
        }
        Account user = bearer == null ? null : byAccessToken.get(bearer);
        if (AUTH_PATHS.contains(path) && user == null) {
            return Reply.message(401, "Unauthenticated.");
        }
        // A known path asked with another method is answered 404 like an unknown one.
        switch (method + " " + path) {
            case "POST /api/v1/auth/signin": return signIn(params);
            case "POST /api/v1/auth/signup": return signUp(params);
            case "POST /api/v1/auth/google": return socialSignIn("google:", params.get("auth_code"), deviceId);
            case "POST /api/v1/auth/facebook": return socialSignIn("facebook:", params.get("access_token"), deviceId);
            case "POST /api/v1/auth/refresh": return refresh(params);
            case "POST /api/v1/password/verify": return verifyResetToken(params);
            case "POST /api/v1/password/email": return sendResetLink(params);
            case "POST /api/v1/password/reset": return resetPassword(params);
            case "POST /api/v1/user/referral": return redeemReferral(user, params);
            case "GET /api/v1/user/actions": return Reply.data(user.actionsJson());
            case "POST /api/v1/user/balance": return balance(user);
            case "GET /api/v1/share/methods": return shareMethods(user);
            case "POST /api/v1/user/action": return performAction(user, params);
            case "GET /api/v1/withdraw/methods": return withdrawMethods(user);
            case "POST /api/v1/withdraw/create": return createWithdraw(user, params);
            case "GET /api/v1/ranking": return ranking();
            case "POST /api/v1/user/location": return changeLocation(user, params);
            case "POST /api/v1/user/fcm_token": return saveFcmToken(user, params);
            default: return Reply.message(404, "Not found.");
        }
    }

    // ---- auth ----

    private Reply signIn(Map<String, String> params) {
        Account account = byEmail.get(key(params.get("email")));
        if (account == null || account.password == null
                || !account.password.equals(params.get("password"))) {
            return Reply.refuse(BAD_CREDENTIALS);
        }
        issueTokens(account);
        return Reply.data(account.toJson());
    }

    private Reply signUp(Map<String, String> params) {
        String email = key(params.get("email"));
        String password = params.get("password");
        if (!email.contains("@")) {
            return Reply.refuse("The email must be a valid email address.");
        }
        if (password == null || password.isEmpty()) {
            return Reply.refuse("The password field is required.");
        }
        if (byEmail.containsKey(email)) {
            return Reply.refuse("The email has already been taken.");
        }
        Account account = newAccount(email, password);
        issueTokens(account);
        return Reply.data(account.toJson());
    }

    /** Google and Facebook: the code / token is the identity; the device rule applies. */
    private Reply socialSignIn(String provider, String identity, String deviceId) {
        if (identity == null || identity.isEmpty()) {
            return Reply.refuse(BAD_CREDENTIALS);
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return Reply.refuse("Please grant security permission to verify your device.");
        }
        Account account = bySocialId.get(provider + identity);
        Integer owner = deviceOwners.get(deviceId);
        if (owner != null && (account == null || owner != account.id)) {
            return Reply.refuse("Unauthorized device. This device is registered to another account.");
        }
        if (account == null) {
            account = newAccount("", null);
            account.socialId = provider + identity;
            bySocialId.put(account.socialId, account);
        }
        deviceOwners.put(deviceId, account.id);
        issueTokens(account);
        return Reply.data(account.toJson());
    }

    private Reply refresh(Map<String, String> params) {
        String refreshToken = params.get("refresh_token");
        Account account = refreshToken == null ? null : byRefreshToken.get(refreshToken);
        if (account == null) {
            return Reply.message(401, "Unauthenticated.");
        }
        // The access token issued together with this refresh token stops working too.
        byRefreshToken.remove(refreshToken);
        byAccessToken.remove(accessOfRefresh.remove(refreshToken));
        issueTokens(account);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", account.accessToken);
        tokens.addProperty("refresh_token", account.refreshToken);
        return Reply.data(tokens);
    }

    private void issueTokens(Account account) {
        account.accessToken = randomToken();
        account.refreshToken = randomToken();
        byAccessToken.put(account.accessToken, account);
        byRefreshToken.put(account.refreshToken, account);
        accessOfRefresh.put(account.refreshToken, account.accessToken);
    }

    // ---- password reset ----

    private Reply verifyResetToken(Map<String, String> params) {
        return validResetToken(params) ? Reply.data("Token is valid.") : Reply.refuse(INVALID_RESET_TOKEN);
    }

    private Reply sendResetLink(Map<String, String> params) {
        String email = key(params.get("email"));
        if (!byEmail.containsKey(email)) {
            return Reply.refuse("We can't find a user with that e-mail address.");
        }
        resetTokens.put(email, randomToken());
        return Reply.data("We have e-mailed your password reset link!");
    }

    private Reply resetPassword(Map<String, String> params) {
        if (!validResetToken(params)) {
            return Reply.refuse(INVALID_RESET_TOKEN);
        }
        String password = params.get("password");
        if (password == null || password.isEmpty()) {
            return Reply.refuse("The password field is required.");
        }
        String email = key(params.get("email"));
        byEmail.get(email).password = password;
        resetTokens.remove(email);
        return Reply.data("Your password has been reset!");
    }

    private boolean validResetToken(Map<String, String> params) {
        String token = resetTokens.get(key(params.get("email")));
        return token != null && token.equals(params.get("token"));
    }

    // ---- user ----

    private Reply redeemReferral(Account user, Map<String, String> params) {
        Account owner = byRefId.get(trim(params.get("ref_code")).toUpperCase(Locale.US));
        if (owner == null || owner == user || user.redeemRefCode) {
            return Reply.refuse("Invalid referral code.");
        }
        owner.referrals++;
        owner.total = round(owner.total + 1.0);
        user.total = round(user.total + 0.5);
        user.redeemRefCode = true;
        return Reply.data("Referral code accepted.");
    }

    private Reply balance(Account user) {
        JsonObject json = new JsonObject();
        json.addProperty("total", user.total);
        json.addProperty("referrals", user.referrals);
        json.addProperty("able_to_withdraw", !user.hasPendingWithdraw());
        return Reply.data(json);
    }

    private Reply shareMethods(Account user) {
        JsonArray methods = new JsonArray();
        for (int id = 0; id < SHARE_TYPES.length; id++) {
            if (user != null && ONE_TIME_SHARES.contains(SHARE_TYPES[id])
                    && user.doneShares.contains(SHARE_TYPES[id])) {
                continue;
            }
            JsonObject method = new JsonObject();
            method.addProperty("id", id);
            method.addProperty("name", SHARE_NAMES[id]);
            method.addProperty("image_url", "");
            method.addProperty("payment", SHARE_PAYMENTS[id]);
            methods.add(method);
        }
        return Reply.data(methods);
    }

    private Reply performAction(Account user, Map<String, String> params) {
        String type = trim(params.get("type"));
        if ("Campaign".equals(type)) {
            JsonObject offer = findOffer(params.get("campaign_id"));
            if (offer == null) {
                return Reply.refuse("The selected campaign is invalid.");
            }
            JsonObject answer = offer.deepCopy();
            String link = params.get("link");
            if (link != null && !link.isEmpty()) {
                answer.addProperty("link", link);
            }
            double payment = answer.has("payment") ? answer.get("payment").getAsDouble() : 0;
            recordAction(user, type, "Pending", payment, answer.deepCopy());
            return Reply.data(answer);
        }
        int share = Arrays.asList(SHARE_TYPES).indexOf(type);
        if (share < 0) {
            return Reply.refuse("Unknown action type.");
        }
        if (ONE_TIME_SHARES.contains(type) && user.doneShares.contains(type)) {
            return Reply.refuse("This action was already rewarded.");
        }
        user.doneShares.add(type);
        user.total = round(user.total + SHARE_PAYMENTS[share]);
        recordAction(user, type, "Approved", SHARE_PAYMENTS[share], JsonNull.INSTANCE);
        return Reply.data("Action recorded.");
    }

    private void recordAction(Account user, String type, String status, double payment,
                              JsonElement campaignDetails) {
        JsonObject action = new JsonObject();
        action.addProperty("id", nextActionId++);
        action.addProperty("type", type);
        action.addProperty("status", status);
        action.addProperty("payment", payment);
        action.addProperty("created_at", dateFormat.format(new Date()));
        action.add("campaign_details", campaignDetails);
        user.actions.add(0, action);
    }

    private Reply changeLocation(Account user, Map<String, String> params) {
        String countryCode = params.get("country_code");
        if (countryCode == null || countryCode.trim().isEmpty()) {
            return Reply.refuse("The country code field is required.");
        }
        user.countryCode = countryCode.trim();
        return Reply.data("Location updated.");
    }

    private Reply saveFcmToken(Account user, Map<String, String> params) {
        if (user != null) {
            user.fcmToken = params.get("token");
        }
        return Reply.data("Token saved.");
    }

    // ---- withdraw ----

    private Reply withdrawMethods(Account user) {
        if (user != null && user.hasPendingWithdraw()) {
            return Reply.refuse(PENDING_WITHDRAW);
        }
        JsonArray methods = new JsonArray();
        for (int i = 0; i < WITHDRAW_IDS.length; i++) {
            JsonObject method = new JsonObject();
            method.addProperty("id", WITHDRAW_IDS[i]);
            method.addProperty("type", WITHDRAW_TYPES[i]);
            method.addProperty("name", WITHDRAW_NAMES[i]);
            method.addProperty("image_url", "");
            method.addProperty("payment", WITHDRAW_MINIMUMS[i]);
            methods.add(method);
        }
        return Reply.data(methods);
    }

    private Reply createWithdraw(Account user, Map<String, String> params) {
        if (user.hasPendingWithdraw()) {
            return Reply.refuse(PENDING_WITHDRAW);
        }
        int method = -1;
        for (int i = 0; i < WITHDRAW_IDS.length; i++) {
            if (String.valueOf(WITHDRAW_IDS[i]).equals(trim(params.get("method_id")))) {
                method = i;
            }
        }
        if (method < 0) {
            return Reply.refuse("The selected method is invalid.");
        }
        if (trim(params.get("account")).isEmpty()) {
            return Reply.refuse("The account field is required.");
        }
        double amount;
        try {
            amount = Double.parseDouble(trim(params.get("amount")));
        } catch (NumberFormatException e) {
            amount = Double.NaN;
        }
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            return Reply.refuse("The amount must be a number.");
        }
        if (amount > user.total) {
            return Reply.refuse("Not enough balance.");
        }
        if (amount < WITHDRAW_MINIMUMS[method]) {
            return Reply.refuse("The amount is below the method's minimum.");
        }
        user.total = round(user.total - amount);
        JsonObject withdraw = new JsonObject();
        withdraw.addProperty("id", nextWithdrawId++);
        withdraw.addProperty("method_id", WITHDRAW_IDS[method]);
        withdraw.addProperty("account", trim(params.get("account")));
        withdraw.addProperty("amount", amount);
        withdraw.addProperty("status", "Pending");
        withdraw.addProperty("created_at", dateFormat.format(new Date()));
        user.withdraws.add(withdraw);
        return Reply.data("Your withdraw request has been received.");
    }

    // ---- ranking ----

    /**
     * Every account by total (desc, then id); prev_position is the place at the previous ranking
     * request (0 when the account was not in it), and this request's places are remembered.
     */
    private Reply ranking() {
        List<Account> ordered = new ArrayList<>(accounts);
        Collections.sort(ordered, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                int byTotal = Double.compare(b.total, a.total);
                return byTotal != 0 ? byTotal : Integer.compare(a.id, b.id);
            }
        });
        JsonArray players = new JsonArray();
        for (int i = 0; i < ordered.size(); i++) {
            Account account = ordered.get(i);
            Integer prev = lastPositions.get(account.id);
            players.add(account.toTopPlayerJson(prev == null ? 0 : prev));
            lastPositions.put(account.id, i + 1);
        }
        return Reply.data(players);
    }

    // ---- offers ----

    private JsonObject findOffer(String campaignId) {
        if (campaignId == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> file : files.entrySet()) {
            if (!file.getKey().startsWith(OFFERS_DIR) || !file.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement offer : file.getValue().getAsJsonArray()) {
                if (offer.isJsonObject() && offer.getAsJsonObject().has("campaign_id")
                        && offer.getAsJsonObject().get("campaign_id").getAsString().equals(campaignId.trim())) {
                    return offer.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- test API (called by BackendServer) ----

    synchronized String createUser(String email, String password) {
        if (byEmail.containsKey(key(email))) {
            throw new IllegalArgumentException("The email has already been taken: " + email);
        }
        Account account = newAccount(key(email), password);
        issueTokens(account);
        return account.refId;
    }

    synchronized String resetTokenFor(String email) {
        return resetTokens.get(key(email));
    }

    synchronized void setTotal(String email, double total) {
        Account account = byEmail.get(key(email));
        if (account == null) {
            throw new IllegalArgumentException("No account for " + email);
        }
        account.total = total;
    }

    synchronized String accountJson(String email) {
        Account account = byEmail.get(key(email));
        return account == null ? null : account.toJson().toString();
    }

    synchronized void addOffer(String fileName, String offerJson) {
        String path = OFFERS_DIR + (fileName.endsWith(".json") ? fileName : fileName + ".json");
        JsonElement offers = files.get(path);
        if (offers == null) {
            offers = new JsonArray();
            files.put(path, offers);
        }
        offers.getAsJsonArray().add(JsonParser.parseString(offerJson).getAsJsonObject());
    }

    // ---- helpers ----

    private Account newAccount(String email, String password) {
        String refId;
        do {
            StringBuilder code = new StringBuilder("R");
            String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            for (int i = 0; i < 5; i++) {
                code.append(chars.charAt(random.nextInt(chars.length())));
            }
            refId = code.toString();
        } while (byRefId.containsKey(refId));
        Account account = new Account(nextAccountId++, email, password, refId);
        accounts.add(account);
        byRefId.put(refId, account);
        if (!email.isEmpty()) {
            byEmail.put(email, account);
        }
        return account;
    }

    private String randomToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static String key(String email) {
        return trim(email).toLowerCase(Locale.US);
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
