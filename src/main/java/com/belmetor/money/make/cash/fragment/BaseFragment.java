/*
 * Base class for fragments that receive network results. Its default refresh sends an unsynced
 * user to setup when the host is MainActivity. Text results and error messages are shown as a
 * snackbar on either host activity type. sendEvent has an empty body here.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belmetor.money.make.cash.activity.ExternalActivity;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.analytic.IAnalyticsTracker;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, IDataResponseEventListener, IAnalyticsTracker {

    @Override
    public void onRefresh() {
        // A synced user, or a host other than MainActivity, gets nothing from this default;
        // subclasses override it to reload data.
        if (!User.getInstance().isSynced() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openSetupActivity();
        }
    }

    @Override
    public void sendEvent(String category, String action, String label) {

    }

    @Override
    public void onError(NetworkManager.RequestId requestId , String errorMsg) {
        // Messages appear only while getUserVisibleHint is true, which is its default unless the
        // host sets it to false.
        if (getUserVisibleHint()) {
            // Null and empty messages show nothing, so a call like onError(null, "") from a
            // subclass updates no snackbar.
            if (errorMsg != null && !StringUtils.isEmpty(errorMsg)) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSnackbarMessage(errorMsg);
                } else if (getActivity() instanceof ExternalActivity) {
                    ((ExternalActivity) getActivity()).showSnackbarMessage(errorMsg);
                }
            }
        }
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        if (getUserVisibleHint()) {
            // A result whose first element is a String is treated as a message; for example,
            // ["Code accepted"] shows that text, while lists of other types show nothing.
            if (values != null && !values.isEmpty() && values.get(0) instanceof  String) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSnackbarMessage(values.get(0).toString());
                } else if (getActivity() instanceof ExternalActivity) {
                    ((ExternalActivity) getActivity()).showSnackbarMessage(values.get(0).toString());
                }
            }
        }
    }
}
