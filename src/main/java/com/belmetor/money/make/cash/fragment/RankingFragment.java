/*
 * Shows the ranking, at most ten top players, in the recycler list of its base fragment, loaded
 * through an asynchronous GetRanking request. The base class calls initData once the activity
 * exists. The reply comes back through onResponse or onError, and both stop the swipe spinner and
 * then let onPostResponse decide whether the empty view shows and with which message. Pulling to
 * refresh and a regained connection both send the request again; a regained connection is reported
 * by the base class's receiver to the listener set in onCreate. A lost connection shows a snackbar
 * instead.
 */
package com.belmetor.money.make.cash.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.ExternalActivity;
import com.belmetor.money.make.cash.adapter.RankingRecyclerAdapter;
import com.belmetor.money.make.cash.domain.TopPlayer;
import com.belmetor.money.make.cash.listener.IConnectivityChangeEventListener;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.get.RequestGetRanking;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;

import java.util.Collections;
import java.util.List;

public class RankingFragment extends RecyclerViewFragment implements SwipeRefreshLayout.OnRefreshListener,
        IDataResponseEventListener, IConnectivityChangeEventListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private Unbinder unbinder;

    static {
        // Turns on AppCompat vector drawables from resources for the whole process, once, when
        // this class is first loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment so the base class's connectivity receiver calls onConnected and
        // onDisconnected here; without it those broadcasts are ignored.
        setConnectivityListener(this);
    }

    @Override List getAdapterList() {
        // The base class copies this list when saving state, so it must return the items of the
        // current adapter; the cast assumes a ranking adapter.
        return ((RankingRecyclerAdapter) getRecyclerAdapter()).getItemList();
    }

    @Override RecyclerView.Adapter restoreAdapterFromSavedInstanceState(final Bundle savedInstanceState) {
        // Reads the players the base class saved under this key; the base onCreate only calls this
        // when that list exists.
        List<TopPlayer> listAdapter = savedInstanceState.getParcelableArrayList(KEY_RECYCLER_ADAPTER);
        return new RankingRecyclerAdapter(listAdapter);
    }

    @Nullable @Override public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow the base inflation, because the swipe layout is looked up in the
        // view it returns and the next call uses it.
        unbinder = ButterKnife.bind(this, v);
        setSwipeToRefreshLayout();

        // The footer view is found by the base onCreateView, so this must come after it.
        setFooterText(getText(R.string.ranking_footer_text));
        return v;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The base call has already unregistered the connectivity receiver; unbinding then
        // releases the bound swipe layout.
        unbinder.unbind();
    }

    @Override void initData() {
        // Offline, no request is sent. An empty adapter is set and onError runs with an empty
        // message, which hides the progress bar without a snackbar and leaves the no-connection
        // empty text showing.
        if (ConnectionChangeReceiver.getInstance().isOnline()) {
            NetworkManager.executeRequestAsync(getActivity(), this, NetworkManager.RequestId.GetRanking,
                    new RequestGetRanking().new Data());
        } else {
            setRecyclerAdapter(new RankingRecyclerAdapter(Collections.emptyList()));
            onError(null, "");
        }
    }

    protected void setSwipeToRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
    }

    @Override public void onRefresh() {
        // Set here as well because onConnected reaches this method without a swipe gesture;
        // onResponse or onError clears it.
        swipeRefreshLayout.setRefreshing(true);

        // init items to show
        NetworkManager.executeRequestAsync(getActivity(), this, NetworkManager.RequestId.GetRanking,
                new RequestGetRanking().new Data());
    }

    @Override public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        // As in onError, a reply that arrives after the fragment was detached touches nothing.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        super.onResponse(requestId, values);
        swipeRefreshLayout.setRefreshing(false);

        if (!values.isEmpty()) {
            // Any other first item, such as a String the base class shows as a snackbar, leaves
            // the current adapter as it is. For 25 players the adapter gets positions 0 to 9; for
            // 3 players it gets all 3.
            if (values.get(0) instanceof TopPlayer) {
                // show at most the first 10 players
                setRecyclerAdapter(new RankingRecyclerAdapter(
                        ((List<TopPlayer>) values).subList(0, Math.min(10, values.size()))));
            }
        } else {
            setRecyclerAdapter(new RankingRecyclerAdapter(Collections.emptyList()));
        }
        // The flag only tells whether the reply was empty, and onPostResponse still checks the
        // adapter itself. A String-only reply over an empty list therefore ends with the empty
        // view shown.
        onPostResponse(values.isEmpty());
    }

    @Override public void onError(NetworkManager.RequestId requestId, String errorMsg) {
        if (getActivity() != null && isAdded()) {
            super.onError(requestId, errorMsg);
            swipeRefreshLayout.setRefreshing(false);
            // An error never hides the empty view and shows it only when the adapter is empty, so
            // players from an earlier load stay on screen.
            onPostResponse(/* error */ true);
        }
    }

    public void onPostResponse(boolean isRecyclerEmpty) {
        if (!isRecyclerEmpty) {
            getEmptyView().setVisibility(View.GONE);
        }
        // The text depends on connectivity at the moment of the call, not on the reply;
        // setEmptyText also makes the view visible.
        if (isRecyclerViewEmpty()) {
            getEmptyView().setVisibility(View.VISIBLE);
            if (!ConnectionChangeReceiver.getInstance().isOnline()) {
                setEmptyText(getString(R.string.no_connection_error));
            } else {
                setEmptyText(getString(R.string.no_ranking_text));
            }
        }
    }

    @Override public void onConnected() {
        // A regained connection reloads the ranking with the refresh spinner showing.
        onRefresh();
    }

    /**
     * The cast requires the host activity to be an ExternalActivity.
     */
    @Override public void onDisconnected() {
        ((ExternalActivity) getActivity()).showSnackbarMessage(getString(R.string.no_connection_error));
    }
}
