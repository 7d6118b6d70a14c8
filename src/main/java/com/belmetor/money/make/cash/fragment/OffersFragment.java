/*
 * Offer list shown in MainActivity on top of RecyclerViewFragment: offers are fetched for the
 * platform, tablet or phone, and the user's country code, then shown through an
 * OfferRecyclerAdapter. The list refreshes on swipe and when the connection comes back; initData
 * requests offers when online, or else installs an empty adapter and takes the error path. A
 * location response from either geolocation request triggers a new offer request and a location
 * change on User. Tapping an item's action button asks User to perform a campaign action, and its
 * PostPerformAction response opens OfferActivity with the offer link; tapping elsewhere in the
 * item toggles its expandable section. Callbacks that arrive after the fragment is detached are
 * ignored.
 */
package com.belmetor.money.make.cash.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.activity.OfferActivity;
import com.belmetor.money.make.cash.adapter.OfferRecyclerAdapter;
import com.belmetor.money.make.cash.domain.Offer;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IConnectivityChangeEventListener;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.get.RequestGetOffers;
import com.belmetor.money.make.cash.network.request.post.RequestCreateAction;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.DeviceUtils;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OffersFragment extends RecyclerViewFragment

    implements SwipeRefreshLayout.OnRefreshListener, IDataResponseEventListener,
    OfferRecyclerAdapter.OnItemClickListener, IConnectivityChangeEventListener {

    /**
     * Bound in onCreateView; swiping it calls onRefresh, and every response or error stops its
     * spinner.
     */
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    private Unbinder unbinder;
    /**
     * The activity's floating button, fetched in onCreateView once the view exists.
     */
    private FloatingActionButton mFAB;


    public static OffersFragment newInstance() {
        return new OffersFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered early so onConnected and onDisconnected reach this fragment.
        setConnectivityListener(this);
    }

    @Override List getAdapterList() {
        return ((OfferRecyclerAdapter) getRecyclerAdapter()).getItemList();
    }

    /**
     * Used when state is restored instead of a new fetch; the rebuilt adapter gets its click
     * listener in onCreateView.
     */
    @Override RecyclerView.Adapter restoreAdapterFromSavedInstanceState(Bundle savedInstanceState) {
        // Rebuilds the adapter from the saved Offer list.
        List<Offer> listAdapter = savedInstanceState.getParcelableArrayList(KEY_RECYCLER_ADAPTER);
        return new OfferRecyclerAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        setSwipeToRefreshLayout();
        mFAB = ((MainActivity) getActivity()).getFloatingButton();
        // A restored adapter has no click listener yet, so it is attached here; adapters made in
        // onResponse get it there.
        if (savedInstanceState != null && getRecyclerAdapter() != null) {
            ((OfferRecyclerAdapter) getRecyclerAdapter()).setClickListener(this);
        }
        setFooterText(getString(R.string.offers_footer_text));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override void initData() {
        // The platform string is "Android_Tablet" on tablets and "Android" otherwise, sent with
        // the user's current country code.
        if (ConnectionChangeReceiver.getInstance().isOnline()) {
            NetworkManager.executeRequestAsync(ApplicationState.getAppContext(), this,
                NetworkManager.RequestId.GetOffers,
                new RequestGetOffers().new Data(DeviceUtils.isTablet() ?
                    "Android_Tablet" :
                    "Android", User.getInstance().getCountryCode()));
        } else {
            // Offline: an empty adapter plus onError with a null request id sends the list through
            // onPostResponse, which shows the empty view with the no-connection text.
            setRecyclerAdapter(new OfferRecyclerAdapter(Collections.emptyList()));
            onError(null, "");
        }
    }

    protected void setSwipeToRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
            getResources().getIntArray(R.array.swipeRefreshColors));
    }

    @Override public void onRefresh() {
        // Skipped when detached, since the requests below need the activity.
        if (getActivity() != null) {
            swipeRefreshLayout.setRefreshing(true);
            // The location refresh reports back to this fragment, so a new country later triggers
            // its own offer request; the request below uses the country code known now.
            User.getInstance().handleLocationRefresh(getActivity(), this);
            NetworkManager.executeRequestAsync(ApplicationState.getAppContext(), this,
                NetworkManager.RequestId.GetOffers,
                new RequestGetOffers().new Data(DeviceUtils.isTablet() ?
                    "Android_Tablet" :
                    "Android", User.getInstance().getCountryCode()));
        }
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        // Once detached, responses are dropped before any view is touched.
        if (getActivity() != null && isAdded()) {
            super.onResponse(requestId, values);
            swipeRefreshLayout.setRefreshing(false);
            switch (requestId) {
                case GetOffers:
                    // Accepts an empty list or one whose first item is an Offer; any other payload
                    // keeps the current adapter.
                    if (values.isEmpty() || values.get(0) instanceof Offer) {
                        setRecyclerAdapter(new OfferRecyclerAdapter((List<Offer>) values));
                        ((OfferRecyclerAdapter) getRecyclerAdapter()).setClickListener(this);
                        onPostResponse(values.isEmpty());
                    }
                    break;
                case PostPerformAction:
                    // Opens the offer page only when the response's first item is an Offer, with
                    // its link as the offer_url extra; the result returns under RC_OPEN_OFFER_URL.
                    Intent runOfferIntent = new Intent(getActivity(), OfferActivity.class);
                    // Opens the offer page only when the response carries an Offer.
                    if (values != null && !values.isEmpty() && values.get(0) instanceof Offer) {
                        runOfferIntent.putExtra("offer_url",
                            ((Offer) values.get(0)).getLink());
                        startActivityForResult(runOfferIntent, Constants.RC_OPEN_OFFER_URL);
                    }
                    break;
                // A new country from either geolocation source: offers are requested again for the
                // now-current country code, and the change is passed to User.
                case GetCountryFromFreeGeoIp:
                case GetCountryFromGoogleMaps:
                    NetworkManager.executeRequestAsync(ApplicationState.getAppContext(), this,
                        NetworkManager.RequestId.GetOffers,
                        new RequestGetOffers().new Data(DeviceUtils.isTablet() ?
                            "Android_Tablet" :
                            "Android",
                            User.getInstance().getCountryCode()));
                    User.getInstance()
                        .changeLocation(getActivity(), User.getInstance().getCountryCode(), null);
                    break;
            }
        }
    }

    @Override
    public void onError(NetworkManager.RequestId requestId, String errorMsg) {
        // Errors after detaching are dropped; otherwise the spinner stops and the list is treated
        // as empty.
        if (getActivity() != null && isAdded()) {
            super.onError(requestId, errorMsg);
            swipeRefreshLayout.setRefreshing(false);
            onPostResponse(true);
        }
    }

    /**
     * Hides the empty view when the response had items, then shows it again if the list is still
     * empty. The text is no-connection when offline or when the country code is "WORLDWIDE", and
     * no-offers otherwise. Example: online, country "US", zero offers gives the no-offers text.
     */
    public void onPostResponse(boolean isRecyclerEmpty) {
        if (!isRecyclerEmpty) {
            getEmptyView().setVisibility(View.GONE);
        }
        if (isRecyclerViewEmpty()) {
            getEmptyView().setVisibility(View.VISIBLE);
            if (!ConnectionChangeReceiver.getInstance().isOnline() || StringUtils
                .equals(User.getInstance().getCountryCode(),
                    "WORLDWIDE")) {
                setEmptyText(getString(R.string.no_connection_error));
            } else {
                setEmptyText(getString(R.string.no_offers_text));
            }
        }
    }

    @Override
    public void onItemClick(View v, Offer item, int position) {
        // Users who are not synced go to setup instead of any item action.
        if (!User.getInstance().isSynced()) {
            ((MainActivity) getActivity()).openSetupActivity();
        } else {
            switch (v.getId()) {
                case R.id.btnAction:
                    if (item != null) {
                        ((MainActivity) getActivity())
                            .showSnackbarMessage(getString(R.string.clicked_offer_item_text));
                        // The campaign and target ids go as strings with the offer link; the reply
                        // arrives as PostPerformAction in onResponse.
                        User.getInstance()
                            .performAction(getContext(), this,
                                RequestCreateAction.ActionType.Campaign.toString(),
                                String.valueOf(item.getCampaignId()),
                                String.valueOf(item.getTargetId()), item.getLink(), null);
                    }
                    sendEvent(null, "Offer is pressed", null);
                    break;
                default:
                    // Any other view in the item toggles its expandable section; only when opening
                    // does it show a hint, raise the action button and start the blink animation.
                    final ExpandableRelativeLayout expandableLayout =
                        ButterKnife.findById(v, R.id.expandableLayout);
                    if (!expandableLayout.isExpanded()) {
                        ((MainActivity) getActivity())
                            .showSnackbarMessage(getString(R.string.open_offer_item_text));
                        View actionButton = ButterKnife.findById(expandableLayout, R.id.btnAction);
                        actionButton.bringToFront();

                        View pressedPic = ButterKnife.findById(expandableLayout, R.id.btnPressPic);
                        pressedPic.startAnimation(
                            AnimationUtils.loadAnimation(getContext(), R.anim.blink));
                    }
                    expandableLayout.toggle();
                    sendEvent(null, "Offer item opened", null);
                    break;
            }
        }
    }

    @Override public void onLongItemClick(Offer item, int position) {

    }

    @Override public void onConnected() {
        // A restored connection takes the same path as a swipe refresh.
        onRefresh();
    }

    @Override public void onDisconnected() {
        ((MainActivity) getActivity())
            .showSnackbarMessage(getString(R.string.no_connection_error));
    }
}
