package com.belmetor.money.make.cash.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.ExternalActivity;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.analytic.IAnalyticsTracker;
import com.belmetor.money.make.cash.listener.IConnectivityChangeEventListener;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Base fragment hosting a RecyclerView with an empty text, a progress bar and a footer,
 * and reacting to connectivity changes.
 */
public abstract class RecyclerViewFragment extends Fragment implements IDataResponseEventListener, IAnalyticsTracker {

    /**
     * These are bundle keys. KEY_RECYCLER_ADAPTER is public because subclasses read it when they
     * restore their adapter.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    public static final String KEY_RECYCLER_ADAPTER = "recyclerAdapter";

    private static final String TAG = "RecyclerViewFragment";
    /**
     * This is the default column count for the grid layout; subclasses can change it through
     * getGridLayoutSpanCount.
     */
    private static final int SPAN_COUNT = 2;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView mEmptyTextView;
    private View mEmptyView;
    private CharSequence mEmptyText;
    private ContentLoadingProgressBar mContentLoadingProgressBar;
    private TextView mFooter;

    private boolean mRecyclerViewShown;
    private LayoutManagerType mCurrentLayoutManagerType;
    private int mCountSpan;

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        RecyclerView.LayoutManager layoutManager = null;
        // Any type other than GRID falls back to a linear manager. mRecyclerView must already be
        // set, which onCreateView does before calling this.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                layoutManager = new GridLayoutManager(getActivity(), getGridLayoutSpanCount());
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                layoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                layoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mLayoutManager = layoutManager;
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        scrollRecyclerViewToPosition();
    }

    /** scroll to first visible position **/
    protected void scrollRecyclerViewToPosition() {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both supported
            // types; any other manager type would throw ClassCastException.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).
                    findFirstCompletelyVisibleItemPosition();
        }

        mRecyclerView.scrollToPosition(scrollPosition);
    }

    protected int getGridLayoutSpanCount() {
        return SPAN_COUNT;
    }

    /**
     * The items must be Parcelable because onSaveInstanceState stores them with
     * putParcelableArrayList.
     */
    abstract List<Parcelable> getAdapterList();

    /**
     * Starts loading data for the list. It is reached from onActivityCreated, once the views exist.
     */
    abstract void initData();

    /**
     * Set new RecyclerView's Adapter
     *
     * @param adapter the types of adapter to switch to.
     */
    public void setRecyclerAdapter(final RecyclerView.Adapter adapter) {
        // This is captured before mAdapter is overwritten, because it decides whether the hidden
        // list is revealed below.
        boolean hadAdapter = (mAdapter != null);

        mAdapter = adapter;
        // Before the view exists, the adapter is only stored; ensureRecyclerView or onCreateView
        // attaches it later.
        if (mRecyclerView != null) {
            scrollRecyclerViewToPosition();
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.invalidate();

            // The list was hidden, and previously didn't have an adapter.
            // It is now time to show it.
            if (!mRecyclerViewShown && !hadAdapter && getView() != null) {
                // Animation is requested only when the root view is attached to a window, which
                // means it has a window token.
                setRecyclerViewShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public void setGridLayoutManagerCounterSpan() {
    }

    /**
     * Rebuilds the RecyclerView's adapter from the saved instance state.
     *
     * @return Adapter holding the restored items
     */
    abstract RecyclerView.Adapter restoreAdapterFromSavedInstanceState(final Bundle savedInstanceState);

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        if (mAdapter != null) {
            // Items are saved only when an adapter exists. Without the key, onCreate falls back to
            // initData instead of restoring.
            ArrayList<Parcelable> params = new ArrayList(getAdapterList());
            savedInstanceState.putParcelableArrayList(KEY_RECYCLER_ADAPTER, params);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    protected enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    public boolean isRecyclerViewEmpty() {
        // A missing adapter counts as empty, the same as one with zero items.
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    @Override
    public void sendEvent(String category, String action, String label) {
    }

    @Override
    public void onResponse(final NetworkManager.RequestId requestId, List<?> values) {
        if (mContentLoadingProgressBar.isShown()) {
            mContentLoadingProgressBar.hide();
        }
        // A String in first position is treated as a message for the user. It is shown only while
        // the fragment is visible to the user and only in a MainActivity or ExternalActivity host.
        if (getUserVisibleHint() && values != null && (!values.isEmpty() && values.get(0) instanceof String)) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showSnackbarMessage(values.get(0).toString());
            } else if (getActivity() instanceof ExternalActivity) {
                ((ExternalActivity) getActivity()).showSnackbarMessage(values.get(0).toString());
            }
        }
    }

    @Override
    public void onError(final NetworkManager.RequestId requestId, String errorMsg) {
        mContentLoadingProgressBar.hide();

        // Null or empty messages show nothing; the spinner is hidden in every case.
        if (getUserVisibleHint() && (errorMsg != null && !StringUtils.isEmpty(errorMsg))) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showSnackbarMessage(errorMsg);
            } else if (getActivity() instanceof ExternalActivity) {
                ((ExternalActivity) getActivity()).showSnackbarMessage(errorMsg);
            }
        }
    }

    /**
     * The root view of the layout.
     */
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the adapter from the saved items if there are any; loading waits for the views
        // in onActivityCreated.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(KEY_RECYCLER_ADAPTER) != null) {
            mAdapter = restoreAdapterFromSavedInstanceState(savedInstanceState);
        }
    }

    /**
     * Inflate and return the layout.
     *
     * @param inflater  The LayoutInflater object.
     * @param container The parent view.
     * @param savedInstanceState The saved instance state.
     * @return The view to show.
     */
    @Nullable
    @Override
    public View onCreateView(@Nullable final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the view is recreated; setRootView
        // can supply it instead.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        }
        mRootView.setTag(TAG);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        mEmptyTextView = (TextView) mRootView.findViewById(android.R.id.empty);
        mContentLoadingProgressBar = (ContentLoadingProgressBar) mRootView.findViewById(R.id.contentLoadingProgressBar);
        // The list starts with a linear layout manager; a saved type replaces it below.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        if (savedInstanceState != null) {
            // Restore saved layout manager type; a state saved before any view existed holds none.
            if (savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER) != null) {
                setRecyclerViewLayoutManager((LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER));
            }
            if (mAdapter != null) {
                // A restored adapter is re-attached to the newly found RecyclerView.
                setRecyclerAdapter(mAdapter);
            }
            // With restored state the list is shown directly, so the loading spinner is hidden.
            setRecyclerViewShown(true, /* animate */ true);
        }

        // setFooterText depends on this lookup, so it can only be called after this method has
        // run.
        mFooter = (TextView) mRootView.findViewById(R.id.comments);

        return mRootView;
    }

    public void setRootView(View view) {
        mRootView = view;
    }

    public void setFooterText(CharSequence comments){
        mFooter.setText(comments);
    }

    public TextView getEmptyView() {
        return mEmptyTextView;
    }

    public ContentLoadingProgressBar getProgressBar() {
        return mContentLoadingProgressBar;
    }

    private IConnectivityChangeEventListener mConnectivityListener;
    protected void setConnectivityListener(IConnectivityChangeEventListener connectivityListener) {
        this.mConnectivityListener = connectivityListener;
    }

    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast that is delivered on registration is skipped, so only real
            // changes reach the listener. The "online" state includes a connection that is still
            // being set up.
            if (!isInitialStickyBroadcast()) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                boolean isOnline = (netInfo != null && netInfo.isConnectedOrConnecting());
                if (mConnectivityListener != null) {
                    if (isOnline) {
                        mConnectivityListener.onConnected();
                    } else {
                        // The no-connection text replaces the empty text only when the list has
                        // nothing to show.
                        if (isRecyclerViewEmpty()) {
                            setEmptyText(getString(R.string.no_connection_error));
                        }
                        mConnectivityListener.onDisconnected();
                    }
                }
            }
        }
    };

    /**
     * Attach to list view once the view hierarchy has been created.
     *
     * @param view               The View returned by {@link #onCreateView}
     * @param savedInstanceState If non-null, this is the previous saved state.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureRecyclerView();
        if (mConnectionReceiver != null) {
            // The receiver is registered once per view creation and unregistered in onDestroyView,
            // so the two calls stay paired.
            getActivity().registerReceiver(this.mConnectionReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Data loads when there is no saved state, or when the saved state left the list empty.
        if (savedInstanceState == null || isRecyclerViewEmpty()) {
            initData();
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mConnectionReceiver != null) {
            getActivity().unregisterReceiver(this.mConnectionReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Control whether the recyclerView list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * <p>Applications do not normally need to use this themselves.  The default behavior of
     * RecyclerViewFragment is to start with the list not being shown, only showing it once an
     * adapter is given with {@link #setRecyclerAdapter}.
     *
     * @param shown If true, the list view is shown.
     */
    public void setRecyclerViewShown(boolean shown) {
        setRecyclerViewShown(shown, true);
    }

    /**
     * Like {@link #setRecyclerViewShown(boolean)}, but no animation is requested when
     * transitioning from the hidden to the shown state.
     */
    public void setRecyclerViewShownNoAnimation(boolean shown) {
        setRecyclerViewShown(shown, false);
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown   If true, the recyclerView is shown.
     * @param animate Currently ignored; no animation is performed.
     */
    private void setRecyclerViewShown(boolean shown, boolean animate) {
        // Calling this with the current state does nothing. Showing the list hides the spinner,
        // and hiding the list shows the spinner.
        ensureRecyclerView();
        if (mContentLoadingProgressBar == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (mRecyclerViewShown == shown) {
            return;
        }
        mRecyclerViewShown = shown;
        if (shown) {
            mContentLoadingProgressBar.setVisibility(View.GONE);
        } else {
            mContentLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the RecyclerView of this fragment.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Get the adapter associated with this recyclerView.
     */
    public RecyclerView.Adapter getRecyclerAdapter() {
        return mAdapter;
    }

    /**
     * Set the text of the empty view.
     *
     * @param text The text to show.
     */
    public void setEmptyText(CharSequence text) {
        ensureRecyclerView();
        if (mEmptyTextView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Setting the text also makes the empty view visible. The text is kept so that
        // ensureRecyclerView can apply it again.
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyTextView.setText(text);
        mEmptyText = text;
    }

    /**
     * Resolves the views from getView() the first time it runs and returns at once afterwards. It
     * throws if it is called before the view exists.
     */
    private void ensureRecyclerView() {
        if (mRecyclerView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) root;
        } else {
            // The empty view can be any view, but text is only applied when it is a TextView.
            mEmptyTextView = (TextView) root.findViewById(android.R.id.empty);
            if (mEmptyTextView == null) {
                mEmptyView = root.findViewById(android.R.id.empty);
            } else {
                mEmptyTextView.setVisibility(View.GONE);
            }

            mContentLoadingProgressBar = (ContentLoadingProgressBar) root.findViewById(R.id.contentLoadingProgressBar);
            View rawRecyclerView = root.findViewById(R.id.recyclerView);

            if (!(rawRecyclerView instanceof RecyclerView)) {
                if (rawRecyclerView == null) {
                    throw new RuntimeException(
                            "Your content must have a RecyclerView whose id attribute is " +
                                    "'R.id.recyclerView'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'R.id.recyclerView' "
                                + "that is not a recyclerView class");
            }
            mRecyclerView = (RecyclerView) rawRecyclerView;

            if (mEmptyView == null && mEmptyText != null) {
                mEmptyTextView.setText(mEmptyText);
            }
        }
        mRecyclerViewShown = true;
        if (mAdapter != null) {
            RecyclerView.Adapter adapter = mAdapter;
            // mAdapter is cleared first so that setRecyclerAdapter sees no previous adapter and
            // reattaches it fully.
            mAdapter = null;
            setRecyclerAdapter(adapter);
        } else {
            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            if (mContentLoadingProgressBar != null) {
                // Starting without an adapter means the list stays hidden behind the progress
                // indicator until data arrives.
                setRecyclerViewShown(false, false);
            }
        }
    }

}
