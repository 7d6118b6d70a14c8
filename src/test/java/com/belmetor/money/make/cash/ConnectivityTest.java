/*
 * Drives MainActivity through loss and return of the network and through three sources of the
 * user's country, then checks the lists and the country stored by the backend. Connectivity is
 * faked by setting the shadow ConnectivityManager's active network and then sending the
 * connectivity broadcast by hand. Country answers are injected by calling each request's
 * ResponseHandler.onRequestSuccess with a JSON body, so the geo-IP and maps hosts are never
 * reached. signedIn prepares a synced account, which accountCountry then reads back from the
 * backend. recordRequests listens on the app's Volley queue to see which URLs the app asks for.
 */
package com.belmetor.money.make.cash;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fragment.ActionsFragment;
import com.belmetor.money.make.cash.fragment.OffersFragment;
import com.belmetor.money.make.cash.fragment.RecyclerViewFragment;
import com.belmetor.money.make.cash.fragment.ShareFragment;
import com.belmetor.money.make.cash.fragment.WithdrawsMethodsFragment;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromFreeGeoIp;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromGoogleMaps;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;
import com.belmetor.money.make.cash.service.FetchAddressIntentService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.BackendServer;

import static com.belmetor.money.make.cash.MainActivityTest.count;
import static com.belmetor.money.make.cash.TestSupport.fragment;
import static com.belmetor.money.make.cash.MainActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connectivity changes, and the country from geo-IP, Google Maps and the device geocoder reaching
 * the offers request and the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    /**
     * One account is shared by signedIn and accountCountry, so the country read back belongs to
     * the user who was signed in.
     */
    private static final String EMAIL = "joe@example.com";

    /**
     * Application context used for strings, system services and sending broadcasts.
     */
    private final Context app = ApplicationState.getAppContext();

    @Test
    public void firstStartOfflineShowsNoConnectionAndOnlineReloads() {
        TestSupport.backend();
        User.getInstance().setCountryCode("US");
        // The default active network is saved before it is cleared, so setNetwork can later
        // restore that same object.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // The activity is built while no network is active.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String noConnection = app.getString(R.string.no_connection_error);
        // Each of the four list fragments must show the no-connection text in a visible empty
        // view.
        for (Class<? extends RecyclerViewFragment> type : Arrays.asList(OffersFragment.class,
                ActionsFragment.class, ShareFragment.class, WithdrawsMethodsFragment.class)) {
            TextView empty = fragment(activity, type).getEmptyView();
            assertEquals(type.getSimpleName(), noConnection, empty.getText().toString());
            assertEquals(View.VISIBLE, empty.getVisibility());
        }

        final OffersFragment offers = fragment(activity, OffersFragment.class);
        // Going online sends the broadcast; the wait passes once the offers list holds two rows.
        setNetwork(online);
        TestSupport.waitFor(() -> count(offers) == 2);

        // Once the lists are loaded, losing the network is reported through the design library's
        // snackbar text.
        setNetwork(null);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(noConnection, snackbar.getText().toString());
    }

    @Test
    public void goingOnlineWithUnknownCountryPostsTheCountry() {
        final BackendServer backend = signedIn();
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Recording begins after the activity is built, so only requests from the reconnect onward
        // are captured.
        final List<String> urls = recordRequests();

        setNetwork(online);
        // The reconnect itself must queue the geo-IP request; its answer is then handed in with
        // the ConnectionChangeReceiver instance as listener.
        TestSupport.waitFor(() -> urls.contains("https://freegeoip.net/json/"));
        geoIp(activity, ConnectionChangeReceiver.getInstance(), "{\"country_code\":\"DE\"}");
        // Passes once the backend's account holds DE as its country_code.
        TestSupport.waitFor(() -> "DE".equals(accountCountry(backend)));
    }

    @Test
    @Config(shadows = ConnectivityTest.ShadowBritishGeocoder.class)
    public void countryFromEachSourceReachesOffersAndBackend() {
        final BackendServer backend = signedIn();
        // Offer files keyed by country are added for FR and GB, so each later country switch can
        // be told apart by a single offer name.
        backend.addOffer("Android_FR.json", offer(401, "Jeu de Mots"));
        backend.addOffer("Android_GB.json", offer(501, "Tea Time"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final OffersFragment offers = fragment(activity, OffersFragment.class);

        // The body carries an ip field besides country_code; the assertion depends only on the
        // country.
        geoIp(activity, offers, "{\"ip\":\"192.0.2.1\",\"country_code\":\"DE\"}");
        TestSupport.waitFor(() -> names(offers).equals(Collections.singletonList("Wort Spiel"))
                && "DE".equals(accountCountry(backend)));

        // Sets the user's country back to WORLDWIDE before the maps answer is applied.
        User.getInstance().setCountryCode("WORLDWIDE");
        RequestGetCountryFromGoogleMaps maps = new RequestGetCountryFromGoogleMaps();
        // Coordinates go to Data as strings. The canned answer below ignores them; it has a
        // locality component and a country component, and the short_name FR of the country
        // component is what the test expects.
        RequestGetCountryFromGoogleMaps.Data where = maps.new Data("48.85", "2.35");
        maps.new ResponseHandler(activity, maps.createRequest(activity, NetworkManager.RequestId.GetCountryFromGoogleMaps, where), offers)
                .onRequestSuccess("{\"status\":\"OK\",\"results\":[{\"address_components\":["
                        + "{\"short_name\":\"Paris\",\"types\":[\"locality\",\"political\"]},"
                        + "{\"short_name\":\"FR\",\"types\":[\"country\",\"political\"]}]}]}");
        TestSupport.waitFor(() -> names(offers).equals(Collections.singletonList("Jeu de Mots"))
                && "FR".equals(accountCountry(backend)));

        // A place with no address: the lookup reaches the list as a failure, shown in the snackbar.
        maps.new ResponseHandler(activity, maps.createRequest(activity, NetworkManager.RequestId.GetCountryFromGoogleMaps, where), offers)
                .onRequestSuccess("{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        // ListsTest.shows searches every TextView in the activity's window for the status text
        // ZERO_RESULTS.
        TestSupport.waitFor(ListsTest.shows(activity, "ZERO_RESULTS"));

        // With a location, a refresh asks the device geocoder through FetchAddressIntentService.
        User.getInstance().setCountryCode("WORLDWIDE");
        // Both the fine-location permission and a last known GPS fix are in place before the
        // refresh.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Robolectric records started services but does not run them. The loop below takes each
        // started intent from the shadow application and runs only FetchAddressIntentService's,
        // synchronously through handleIntent.
        offers.onRefresh();
        Intent service;
        // Drains the queue of started services until it returns null; intents for other services
        // are dropped.
        while ((service = shadowOf((Application) app).getNextStartedService()) != null) {
            if (FetchAddressIntentService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(FetchAddressIntentService.class, service).create().handleIntent();
            }
        }
        // The shadow geocoder answers GB for any coordinates, so the London fix leads to the GB
        // offer and GB on the account.
        TestSupport.waitFor(() -> names(offers).equals(Collections.singletonList("Tea Time"))
                && "GB".equals(accountCountry(backend)));
    }

    /** The device geocoder of a phone in London. */
    @Implements(Geocoder.class)
    public static class ShadowBritishGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setCountryCode("GB");
            return Collections.singletonList(address);
        }
    }

    /**
     * Starts a fresh backend, creates the account and signs in, blocking until User reports
     * synced; the backend is returned for offer setup and country checks.
     */
    private BackendServer signedIn() {
        BackendServer backend = TestSupport.backend();
        backend.createUser(EMAIL, "secret12");
        User.getInstance().signIn(app, EMAIL, "secret12", null);
        TestSupport.waitFor(() -> User.getInstance().isSynced());
        return backend;
    }

    /**
     * Builds a geo-IP request for the context and delivers body to its handler as a successful
     * response, with the given listener receiving the result.
     */
    private static void geoIp(Context context, IDataResponseEventListener listener, String body) {
        RequestGetCountryFromFreeGeoIp geoIp = new RequestGetCountryFromFreeGeoIp();
        geoIp.new ResponseHandler(context, geoIp.createRequest(context,
                NetworkManager.RequestId.GetCountryFromFreeGeoIp, geoIp.new Data()), listener)
                .onRequestSuccess(body);
    }

    private static String offer(int campaignId, String name) {
        return "{\"campaign_id\":" + campaignId + ",\"name\":\"" + name + "\",\"payment\":0.4,"
                + "\"link\":\"http://localhost/offer/" + campaignId + "\",\"min_os_version\":\"4.0\",\"max_os_version\":\"-1\"}";
    }

    /**
     * Parses the backend's account JSON for EMAIL and returns its country_code as text.
     */
    private static String accountCountry(BackendServer backend) {
        return JsonParser.parseString(backend.accountJson(EMAIL)).getAsJsonObject().get("country_code").getAsString();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Sets the active network and sends the (not sticky) connectivity broadcast. */
    private void setNetwork(NetworkInfo network) {
        // Changing the shadow alone does not notify the app, so the broadcast is what reaches its
        // receivers, and the short settle gives them time to react.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle(100);
    }

    /** The URLs of the requests the app's Volley queue takes from now on. */
    private static List<String> recordRequests() {
        final List<String> urls = new CopyOnWriteArrayList<>();
        // Only REQUEST_QUEUED is recorded, so each request's URL appears once even though Volley
        // reports further events for it.
        TestSupport.queue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        // The copy-on-write list lets the test poll it while the listener adds from whichever
        // thread queues a request.
        return urls;
    }
}
