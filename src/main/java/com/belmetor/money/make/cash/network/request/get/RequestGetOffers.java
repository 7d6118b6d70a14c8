/*
 * Downloads a JSON list of offers whose file name is built from a platform and a country, then
 * filters it for this device. An element is kept only if it passes three checks. Its link must not
 * contain GOOGLE_AID_TOKEN unless DeviceUtils.getGAID() is non-empty. The device OS version must
 * convert to a positive number. That version must lie within the offer's min and max. Kept
 * elements are mapped to Offer by Gson, and the filtered list reaches the listener on the UI
 * thread. With no listener, nothing is parsed.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Offer;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.DeviceUtils;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RequestGetOffers implements INetworkRequestBuilder {

    public RequestGetOffers() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetOffers,
                data)
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // data must be a Data. For example, Data("android", "US") ends the URL with
        // android_US.json, after the base, storage and offers paths.
        return context.getString(R.string.backend_base_url) + context.getString(R.string.storage_url) + context.getString(R.string.api_offers) + ((Data)data).get_platform()+ "_" + ((Data)data).get_country() + ".json";
    }

    public class Data {

        private String _platform;
        private String _country;

        public Data(String platform, String country) {
            _platform = platform;
            _country = country;
        }

        public String get_platform() {
            return _platform;
        }

        public String get_country() {
            return _country;
        }
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {
            if(getEventListener() != null) {
                try {
                    // Read once for the whole list, not once per offer.
                    final String gaid = DeviceUtils.getGAID();

                    final List<Offer> offers = new ArrayList<>();

                    JsonArray offerDataResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonArray();

                    double osVersion = DeviceUtils.convertStrOsVersionToDouble(DeviceUtils.getOsVersion());
                    double minOsVer = 0;
                    double maxOsVer = 0;

                    JsonObject offerJson;
                    for (JsonElement offer : offerDataResponse) {
                        offerJson = offer.getAsJsonObject();

                        // An offer whose link contains GOOGLE_AID_TOKEN is dropped when getGAID
                        // returns an empty string.
                        if (StringUtils.contains(offerJson.get("link").getAsString(), "GOOGLE_AID_TOKEN") && gaid.isEmpty())
                            continue;

                        // osVersion is computed once, so if it is not positive, every offer is
                        // skipped and the listener gets an empty list.
                        if (!(osVersion > 0))
                            continue;

                        minOsVer = DeviceUtils.convertStrOsVersionToDouble(offerJson.get("min_os_version").getAsString());
                        maxOsVer = DeviceUtils.convertStrOsVersionToDouble(offerJson.get("max_os_version").getAsString());

                        // -1 means no upper OS version limit
                        if(maxOsVer == -1)
                            maxOsVer = 999999;

                        // Both bounds are inclusive. If the values convert to 7.0 for the device,
                        // 5.0 for min and -1 for max (raised to 999999), the offer is kept.
                        if (!(osVersion >= minOsVer && osVersion <= maxOsVer))
                            continue;

                        // Gson maps the element's fields onto Offer by name.
                        offers.add(new Gson().fromJson(offer.getAsJsonObject(), Offer.class));
                    }

                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getEventListener().onResponse(getRequest().getRequestId(), offers);
                        }
                    });

                } catch (JsonSyntaxException je) {
                    FirebaseCrash.report(je);
                    onRequestFailed(getRequest().getRequestId(), je);
                }
            }
        }
    }

    public enum OffersRequestType {
        GetOffers,
        DownloadOffer,
    }
}
