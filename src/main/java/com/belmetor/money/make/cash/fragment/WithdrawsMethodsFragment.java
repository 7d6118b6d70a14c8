/*
 * Shows the list of withdraw methods in a swipe-to-refresh list and turns a tap on a row into a
 * withdraw request for the current user. initData and onRefresh start the GetWithdrawMethods
 * request with this fragment as listener, and NetworkManager later calls back onResponse or
 * onError. Both callbacks end in onPostResponse, which chooses between the list and the empty
 * view. A tap reads the account and amount from the tapped row, calls createNewWithdraw and shows
 * a progress dialog that the next response or error hides. When the device comes back online,
 * onConnected runs the same refresh again.
 */
package com.belmetor.money.make.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.adapter.WithdrawMethodsRecyclerAdapter;
import com.belmetor.money.make.cash.domain.WithdrawMethod;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IConnectivityChangeEventListener;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.get.RequestWithdrawMethods;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;
import com.belmetor.money.make.cash.util.DialogUtils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WithdrawsMethodsFragment extends RecyclerViewFragment implements SwipeRefreshLayout.OnRefreshListener, IDataResponseEventListener, WithdrawMethodsRecyclerAdapter.OnItemClickListener, IConnectivityChangeEventListener {

    private Unbinder unbinder;
    /**
     * Bound by ButterKnife in onCreateView, so it can be used only while the fragment's view
     * exists.
     */
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Taken from the host in onCreateView; the cast there requires the host activity to be a
     * MainActivity.
     */
    private FloatingActionButton mFAB;
    /**
     * Created once per view; shown while a withdraw is submitted, hidden on any response or error,
     * and dismissed with the view.
     */
    ProgressDialog progressDialog;

    public static WithdrawsMethodsFragment newInstance() {
        return new WithdrawsMethodsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for connectivity events, so going offline shows a snackbar and coming back
        // online reruns onRefresh.
        setConnectivityListener(this);
    }

    @Override
    List getAdapterList() {
        // The cast holds because every adapter this class installs, including the restored one, is
        // a WithdrawMethodsRecyclerAdapter.
        return ((WithdrawMethodsRecyclerAdapter) getRecyclerAdapter()).getItemList();
    }

    @Override
    RecyclerView.Adapter restoreAdapterFromSavedInstanceState(Bundle savedInstanceState) {
        // getParcelableArrayList returns null when the key is missing.
        List<WithdrawMethod> listAdapter = savedInstanceState.getParcelableArrayList(KEY_RECYCLER_ADAPTER);
        return new WithdrawMethodsRecyclerAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        setSwipeToRefreshLayout();

        progressDialog = new ProgressDialog(getActivity());

        // A restored adapter comes back with no click listener, so it is attached here; adapters
        // built from a fresh response get the listener in onResponse.
        if (savedInstanceState != null && getRecyclerAdapter() != null) {
            ((WithdrawMethodsRecyclerAdapter) getRecyclerAdapter()).setClickListener(this);
        }

        mFAB = ((MainActivity) getActivity()).getFloatingButton();
        setFooterText(getText(R.string.withdraws_methods_footer_text));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing before unbind closes the dialog so it does not outlive the view it was shown
        // over.
        progressDialog.dismiss();
        unbinder.unbind();
    }

    @Override
    void initData() {
        // When offline, an empty adapter is installed first so the empty-view check in
        // onPostResponse has an adapter to inspect; because the device is offline, onError then
        // shows the connection error text.
        if (ConnectionChangeReceiver.getInstance().isOnline()) {
            RequestWithdrawMethods.Data data = new RequestWithdrawMethods().new Data();
            NetworkManager.executeRequestAsync(getContext(), this, NetworkManager.RequestId.GetWithdrawMethods, data);
        } else {
            setRecyclerAdapter(new WithdrawMethodsRecyclerAdapter(Collections.emptyList()));
            onError(null, "");
        }
    }

    protected void setSwipeToRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // The spinner is shown only for synced users; this fragment is passed as the listener
            // to getBalance, and a PostBalance response updates the toolbar.
            swipeRefreshLayout.setRefreshing(User.getInstance().isSynced());
            User.getInstance().getBalance(getActivity(), this);
            // Users who cannot withdraw get an empty adapter and the empty view instead of a
            // request; there is no adapter yet when the server refused the first load.
            if (!User.getInstance().isAbleToWithdraw()) {
                onError(NetworkManager.RequestId.GetWithdrawMethods, null);
                setRecyclerAdapter(new WithdrawMethodsRecyclerAdapter(Collections.<WithdrawMethod>emptyList()));
                onPostResponse(true);
            } else {
                RequestWithdrawMethods.Data data = new RequestWithdrawMethods().new Data();
                NetworkManager.executeRequestAsync(getContext(), this, NetworkManager.RequestId.GetWithdrawMethods, data);
            }
        }
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        // A response can arrive after the fragment is detached; this guard drops it so getView,
        // the dialog and the bound views are not touched then.
        if (getActivity() !=null && isAdded()) {
            super.onResponse(requestId, values);
            progressDialog.hide();
            swipeRefreshLayout.setRefreshing(false);

            switch (requestId) {
                case GetWithdrawMethods:
                    // Only a non-empty list whose first element is a WithdrawMethod replaces the
                    // adapter; an empty result keeps the previous adapter and empty-view state.
                    if (!values.isEmpty() && values.get(0) instanceof WithdrawMethod) {
                        setRecyclerAdapter(new WithdrawMethodsRecyclerAdapter((List) values));
                        ((WithdrawMethodsRecyclerAdapter)getRecyclerAdapter()).setClickListener(this);
                        onPostResponse(false);
                    }
                    break;

                case PostCreateWithdraw:
                    // After a withdraw is accepted, the keyboard is closed, the balance is fetched
                    // again, a confirmation popup is shown and deleteAll is called on the adapter.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    User.getInstance().getBalance(getActivity(), this);
                    DialogUtils.showWithdrawReceivedPopup(getActivity());
                    ((WithdrawMethodsRecyclerAdapter)getRecyclerAdapter()).deleteAll();
                    break;
                
                case PostBalance:
                    ((MainActivity)getActivity()).updateToolbarBalance();
                    break;
            }
        }
    }

    @Override
    public void onError(NetworkManager.RequestId requestId, String errorMsg) {
        if (getActivity() !=null && isAdded()) {
            super.onError(requestId, errorMsg);
            progressDialog.hide();
            swipeRefreshLayout.setRefreshing(false);

            // Passing true never hides the empty view; the view is shown only if the list really
            // is empty.
            onPostResponse(true);

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * The flag decides only whether the empty view is hidden first; showing it depends on
     * isRecyclerViewEmpty alone, with the text chosen by connectivity. For example, false with
     * three items hides it, while true with no items while online shows the pending-request text.
     */
    public void onPostResponse(boolean isRecyclerEmpty) {
        if (!isRecyclerEmpty) {
            getEmptyView().setVisibility(View.GONE);
        }
        if (isRecyclerViewEmpty()) {
            getEmptyView().setVisibility(View.VISIBLE);
            if (!ConnectionChangeReceiver.getInstance().isOnline()) {
                setEmptyText(getString(R.string.no_connection_error));
            } else {
                setEmptyText(getString(R.string.pending_payment_request_is_waiting_text));
            }
        }
    }

    @Override
    public void onItemClick(View v, WithdrawMethod item, int position) {
        // Users who are not synced are sent to setup instead of submitting a withdraw.
        if (!User.getInstance().isSynced()) {
            ((MainActivity)getActivity()).openSetupActivity();
        } else {
            // The row's view holder is kept in the clicked view's tag, and the input fields are
            // looked up in its itemView.
            WithdrawMethodsRecyclerAdapter.WithdrawMethodViewHolder viewHolder = (WithdrawMethodsRecyclerAdapter.WithdrawMethodViewHolder) v.getTag();
            if (item != null) {
                String account;
                // WebMoney rows read the account from their own input; all other types read
                // input_account.
                if (item.getType() == WithdrawMethodsRecyclerAdapter.WithdrawTypes.WebMoney.getValue()) {
                    account = ((EditText)ButterKnife.findById(viewHolder.itemView, R.id.input_wm)).getText().toString();
                } else {
                    account = ((EditText)ButterKnife.findById(viewHolder.itemView, R.id.input_account)).getText().toString();
                }

                Double withdrawAmount;
                if (item.getType() == WithdrawMethodsRecyclerAdapter.WithdrawTypes.Email_And_Spinner.getValue()) {
                    // The spinner item's text is cut at the first dollar sign before parsing, so
                    // an item reading 10$ gives 10.0.
                    withdrawAmount = Double.valueOf(StringUtils.substringBefore(((Spinner)ButterKnife.findById(viewHolder.itemView, R.id.spinner_amount)).getSelectedItem().toString(), "$"));
                } else {
                    EditText amount = ButterKnife.findById(viewHolder.itemView, R.id.input_amount);
                    try {
                        withdrawAmount = Double.valueOf(amount.getText().toString());
                    } catch (NumberFormatException e) {
                        // An empty or unreadable amount is marked on its field; nothing is sent.
                        amount.setError(getString(R.string.invalid_amount_message));
                        return;
                    }
                }

                // The request is started first and the dialog is shown after it; onResponse or
                // onError hides the dialog.
                User.getInstance().createNewWithdraw(getActivity(), item.getId(), account, withdrawAmount, this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.processing_withdraw_message));
                progressDialog.show();
            }
        }
    }

    @Override
    public void onLongItemClick(WithdrawMethod item, int position) {

    }

    @Override
    public void onConnected() {
        // Reconnecting repeats the full refresh, including the balance request.
        onRefresh();
    }

    @Override
    public void onDisconnected() {
        ((MainActivity)getActivity()).showSnackbarMessage(getString(R.string.no_connection_error));
    }
}
