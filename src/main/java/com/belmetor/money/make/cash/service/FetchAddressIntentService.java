/*
 * Background service that reverse-geocodes a single Location into a country code and sends the
 * result back through a ResultReceiver supplied in the starting Intent. The caller puts the
 * receiver under RECEIVER and the location under LOCATION_DATA_EXTRA. onHandleIntent runs on the
 * IntentService worker thread and handles one intent at a time. The outcome is sent as
 * SUCCESS_RESULT with the country code, or as FAILURE_RESULT with a localized error message. In
 * both cases the text goes under RESULT_DATA_KEY.
 */
package com.belmetor.money.make.cash.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.util.LogUtil;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * The tag is also passed to IntentService as the worker thread name.
     */
    private static final String TAG = "FetchAddressIS";
    public static final String PACKAGE_NAME = "com.belmetor.money.make.cash";
    /**
     * The extra keys are prefixed with the package name so they do not clash with other extras in
     * the Intent.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME
            + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME
            + ".LOCATION_DATA_EXTRA";
    /**
     * These values are passed as the resultCode argument of ResultReceiver.send.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * Set again for each intent. deliverResultToReceiver depends on it having been set first.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Empty means no error has occurred yet. It is checked later to decide whether the
        // no-address message applies.
        String errorMessage = "";

        // Get the result receiver from the intent.
        mReceiver = intent.getParcelableExtra(RECEIVER);

        // Check if receiver was properly registered.
        if (mReceiver == null) {
            LogUtil.wtf("No receiver received. There is nowhere to send the results.");
            // With no receiver there is nowhere to report anything, so the service only logs and
            // stops.
            return;
        }

        // Get the location passed via intent.
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);

        // Check if location was provided.
        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            LogUtil.wtf(errorMessage);
            deliverResultToReceiver(FAILURE_RESULT, errorMessage);
            return;
        }

        // Address fields are requested in the device's default locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // Geocoder lookups block, which is acceptable here because this runs on the worker
            // thread.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just one address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            FirebaseCrash.report(ioException);
            LogUtil.e(errorMessage + " " + ioException.getMessage());
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            FirebaseCrash.report(illegalArgumentException);
            LogUtil.e(errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude() + " " + illegalArgumentException.getMessage());
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // The no-address message is used only when no exception has already explained the
            // empty result. For example, an IOException keeps its service_not_available text.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                FirebaseCrash.report(new Exception(errorMessage));
                LogUtil.e(errorMessage);
            }
            deliverResultToReceiver(FAILURE_RESULT, errorMessage);
        } else {
            // At most one result was requested, so the first entry is the only address.
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Only the country code is sent back.
            addressFragments.add(address.getCountryCode());
            LogUtil.i(getString(R.string.address_found));
            // With a single fragment, the join adds no separator, so the message is just the
            // country code.
            deliverResultToReceiver(SUCCESS_RESULT,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));
        }
    }

    /**
     * Must only run after mReceiver has been set from the intent.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
