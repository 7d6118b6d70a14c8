/*
 * Shows the user's actions in a pull-to-refresh list and falls back to an empty view with an
 * offline or no-actions message. Data is requested through User.getInstance().getActions, which
 * reports back to onResponse or onError on this fragment. Both of those stop the refresh spinner
 * and then call onPostResponse, which decides whether the empty view is shown. Each result
 * replaces the whole adapter instead of updating it in place. Views are bound in onCreateView and
 * unbound in onDestroyView, so swipeRefreshLayout is usable only between those two calls.
 */
package com.belmetor.money.make.cash.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.adapter.ActionRecyclerAdapter;
import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IConnectivityChangeEventListener;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;

import java.util.Collections;
import java.util.List;

public class ActionsFragment extends RecyclerViewFragment
        implements SwipeRefreshLayout.OnRefreshListener, IDataResponseEventListener, IConnectivityChangeEventListener {

    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

    private FloatingActionButton mFAB;

    private Unbinder unbinder;

    public static ActionsFragment newInstance() {
        return new ActionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this fragment to the parent's setConnectivityListener; onConnected and
        // onDisconnected below are the methods it supplies.
        setConnectivityListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, so swipeRefreshLayout must not be touched after this
        // point until the next onCreateView.
        unbinder.unbind();
    }

    @Override List getAdapterList() {
        // The cast relies on every adapter this class installs being an ActionRecyclerAdapter,
        // which holds for each setRecyclerAdapter call and for
        // restoreAdapterFromSavedInstanceState here.
        return ((ActionRecyclerAdapter) getRecyclerAdapter()).getItemList();
    }

    @Override
    RecyclerView.Adapter restoreAdapterFromSavedInstanceState(Bundle savedInstanceState) {
        // Rebuilds the list from the Action items stored under the parent's KEY_RECYCLER_ADAPTER
        // key, so a restored fragment shows its old rows without a new request.
        List<Action> listAdapter =
                savedInstanceState.getParcelableArrayList(KEY_RECYCLER_ADAPTER);
        return new ActionRecyclerAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow super.onCreateView because swipeRefreshLayout lives in the view the
        // parent inflates.
        unbinder = ButterKnife.bind(this, view);

        // Set swipeRefreshLayout
        setSwipeToRefreshLayout();

        // Get the floating action button
        mFAB = ((MainActivity) getActivity()).getFloatingButton();

        // Empty View
        if (!User.getInstance().isSynced()) {
            // An unsynced user gets no request; an empty adapter plus onError(null, "") takes the
            // failure path, so the empty view appears and no snackbar is shown because the message
            // is empty.
            setRecyclerAdapter(new ActionRecyclerAdapter(Collections.emptyList()));
            onError(null, "");
        }

        // Sets the footer text below the list.
        setFooterText(getText(R.string.actions_footer_text));

        return  view;
    }

    @Override
    void initData() {
        // Offline Data Handling
        if (ConnectionChangeReceiver.getInstance().isOnline()) {
            // Send data request to server
            User.getInstance().getActions(getActivity(), this);
        } else {
            // When offline, the same empty path runs, and onPostResponse then picks
            // no_connection_error because isOnline is false.
            setRecyclerAdapter(new ActionRecyclerAdapter(Collections.emptyList()));
            onError(null, "");
        }
    }

    protected void setSwipeToRefreshLayout() {

        // Get notified when user refreshes the list
        swipeRefreshLayout.setOnRefreshListener(this);

        // Set the refresh color scheme
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getIntArray(R.array.swipeRefreshColors));
    }

    @Override
    public void onRefresh() {

        // The spinner is turned on only when a request is really sent; for an unsynced user
        // onPostResponse(true) just refreshes the empty view and the spinner stays off.
        swipeRefreshLayout.setRefreshing(User.getInstance().isSynced());
        if (! User.getInstance().isSynced()) {
            onPostResponse(true);
        } else {
            // Send data request to server
            User.getInstance().getActions(getActivity(), this);
        }
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        // A late callback can arrive after the fragment is detached; returning early avoids
        // calling getString or touching views with no activity.
        if (getActivity() == null || !isAdded())
            return;

        super.onResponse(requestId, values);
        // Hide refresh
        swipeRefreshLayout.setRefreshing(false);
        // A non-empty list whose first item is not an Action, such as ["Saved"], leaves the
        // current adapter in place, yet onPostResponse(false) still hides the empty view.
        if (!values.isEmpty()) {
            if (values.get(0) instanceof Action) {

                setRecyclerAdapter(new ActionRecyclerAdapter((List<Action>) values));
            }
        } else {
            // data is empty
            setRecyclerAdapter(new ActionRecyclerAdapter(Collections.emptyList()));
        }
        // The flag says whether this response was empty; whether the list itself is empty is
        // checked again inside onPostResponse.
        onPostResponse(values.isEmpty());
    }

    @Override
    public void onError(NetworkManager.RequestId requestId , String errorMsg) {
        if (getActivity() == null || !isAdded())
            return;

        super.onError(requestId, errorMsg);
        // Hide refresh
        swipeRefreshLayout.setRefreshing(false);
        // Every error counts as an empty result for the empty-view logic.
        onPostResponse(true);
    }

    /**
     * The flag can only hide the empty view, and showing it depends on the adapter's real
     * contents. For example, a failed refresh while old rows are still listed passes true but
     * finds the list non-empty, so the view is left as it was.
     */
    public void onPostResponse(boolean isRecyclerEmpty) {

        // Error handling for empty view
        if (!isRecyclerEmpty) {
            getEmptyView().setVisibility(View.GONE);
        }

        if (isRecyclerViewEmpty()) {
            getEmptyView().setVisibility(View.VISIBLE);
            // The message is chosen from the connectivity state at this moment, not from why the
            // request failed.
            if (!ConnectionChangeReceiver.getInstance().isOnline()) {
                setEmptyText(getString(R.string.no_connection_error));
            } else {
                setEmptyText(getString(R.string.no_actions_text));
            }
        }
    }

    @Override
    public void onConnected() {
        // A reconnect runs the same path as a manual pull, including the synced-user check.
        onRefresh();
    }

    @Override
    public void onDisconnected() {
        ((MainActivity) getActivity()).showSnackbarMessage(getString(R.string.no_connection_error));
    }
}
