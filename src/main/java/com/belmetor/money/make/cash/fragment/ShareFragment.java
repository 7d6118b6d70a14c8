/*
 * Shows the ways to share or promote the app, loaded from the server, under a header with the
 * user's picture, name, referral id and referral count. Server replies come in through onResponse
 * and onError: a list whose first element is a Share replaces the adapter, and one whose first
 * element is a String updates the toolbar balance. Tapping an item picks a share channel by the
 * item's id and then sends an analytics event. Rating the app also removes the item and reports
 * the action, and the reply to that report reloads the list. A GoogleApiClient built in
 * onCreateView looks for a pending app invite and is disconnected in onStop, while a Facebook
 * CallbackManager is created for each invite and fed from onActivityResult.
 */
package com.belmetor.money.make.cash.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.adapter.ShareRecyclerAdapter;
import com.belmetor.money.make.cash.domain.Share;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.exception.NotImplementedException;
import com.belmetor.money.make.cash.listener.IConnectivityChangeEventListener;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.NetworkManager.RequestId;
import com.belmetor.money.make.cash.network.request.get.RequestShareMethods;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;
import com.belmetor.money.make.cash.util.AppUtils;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.DeviceUtils;
import com.belmetor.money.make.cash.util.ImageUtils;
import com.belmetor.money.make.cash.util.LogUtil;
import com.belmetor.money.make.cash.util.TextUtils;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This one instance is registered as the listener for refresh, network replies, clicks, adapter
 * items, connectivity changes and both invite SDKs, so its callbacks can arrive while the fragment
 * is detached; most of them check getActivity first.
 */
public class ShareFragment extends RecyclerViewFragment implements SwipeRefreshLayout.OnRefreshListener,
        IDataResponseEventListener, View.OnClickListener, ShareRecyclerAdapter.OnItemClickListener,
        IConnectivityChangeEventListener, GoogleApiClient.OnConnectionFailedListener, ResultCallback<AppInviteInvitationResult>, FacebookCallback<AppInviteDialog.Result> {

    // Views
    private Unbinder unbinder;
    /**
     * ButterKnife fields are valid only between bind in onCreateView and unbind in onDestroyView.
     */
    @BindView(R.id.shareHeader)
    CardView shareHeader;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userPic)
    ImageView userPic;
    @BindView(R.id.refId)
    TextView userRefId;
    @BindView(R.id.sharesNumber)
    TextView userSharesNumber;

    // The floating action button
    private FloatingActionButton mFAB;

    /**
     * Stays null when Play services are unavailable, so onStop checks it for null before
     * disconnecting.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created again on each Facebook invite and null until the first one, which is why
     * onActivityResult checks it before forwarding.
     */
    private CallbackManager mCallbackManager;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so connectivity changes reach
        // onConnected and onDisconnected for the whole life of the fragment.
        setConnectivityListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is handed to the base class before its onCreateView runs, and the view it
        // returns is the one ButterKnife binds to.
        setRootView(inflater.inflate(R.layout.share_fragment, container, false));
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);

        setSwipeToRefreshLayout();
        setUserHeader();
        shareHeader.setOnClickListener(this);

        setupFirebaseAppInvite();

        // An adapter rebuilt by restoreAdapterFromSavedInstanceState has no click listener, so
        // taps would be lost unless it is attached here.
        if (savedInstanceState != null && getRecyclerAdapter() != null) {
            ((ShareRecyclerAdapter) getRecyclerAdapter()).setClickListener(this);
        }
        getRecyclerView().addOnScrollListener(recyclerViewScrollListener);
        // The cast assumes the host is MainActivity; mFAB is then driven by the scroll listener
        // below.
        mFAB = ((MainActivity) getActivity()).getFloatingButton();

        setFooterText(getText(R.string.share_footer_text));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    void initData() {
        // When offline, an empty adapter is set and onError runs with a null request id, so the
        // empty view shows the no-connection text and no reload is triggered.
        if (ConnectionChangeReceiver.getInstance().isOnline()) {
            // A synced user loads both the balance and the share methods through User, while a
            // guest only requests the share methods. Data is an inner class, so it is created
            // through an outer RequestShareMethods instance.
            if (User.getInstance().isSynced()) {
                User.getInstance().getBalance(getActivity(), this);
                User.getInstance().getShareMethods(ApplicationState.getAppContext(), this);
            } else {
                NetworkManager.executeRequestAsync(ApplicationState.getAppContext(), this, RequestId.GetShareMethods,
                        new RequestShareMethods().new Data());
            }
        } else {
            setRecyclerAdapter(new ShareRecyclerAdapter(Collections.emptyList()));
            // Just for displaying the no connection message in the first time we run the app and there is no internet connection.
            onError(null, "");
        }
    }

    @Override
    List getAdapterList() {
        return ((ShareRecyclerAdapter) getRecyclerAdapter()).getItemList();
    }

    @Override
    RecyclerView.Adapter restoreAdapterFromSavedInstanceState(Bundle savedInstanceState) {
        // Reads back the Share list saved under KEY_RECYCLER_ADAPTER; its entries must be
        // Parcelable Share objects.
        List<Share> listAdapter = savedInstanceState.getParcelableArrayList(KEY_RECYCLER_ADAPTER);
        return new ShareRecyclerAdapter(listAdapter);
    }

    protected void setSwipeToRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
    }

    private void setUserHeader() {
        // A synced user with a non-empty image URL gets that URL, and anyone else gets the guest
        // drawable, which also serves as the placeholder while loading.
        Glide.with(this)
                .load(User.getInstance().isSynced() && !User.getInstance().getImageUrl().isEmpty() ? User.getInstance().getImageUrl() : R.drawable.guest)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.guest)
                .into(ImageUtils.getCircleImageView(getActivity(), userPic));

        if (User.getInstance().isSynced()) {
            // Falls back to the email only when both names are empty; if just one is empty, the
            // other is shown with a stray space.
            if (User.getInstance().getFirstName().isEmpty() && User.getInstance().getLastName().isEmpty()) {
                userName.setText(User.getInstance().getEmail());
            } else {
                userName.setText(User.getInstance().getFirstName() + " " + User.getInstance().getLastName());
            }
        } else {
            userName.setText(getString(R.string.guest_text));
        }

        // For a synced user with ref id ABC and 5 referrals, the format arguments are "ABC " and
        // "5."; a guest gets "- " and "-".
        userRefId.setText(String.format(getString(R.string.ref_id_header_title_text), User.getInstance().isSynced() ? User.getInstance().getRefId() + " " : "- "));
        userSharesNumber.setText(String.format(getString(R.string.ref_number_header_title_text), User.getInstance().isSynced() ? User.getInstance().getReferrals() + "." : "-"));
    }

    @Override
    public void onRefresh() {
        // The guard matters because onConnected calls this method too, and that can happen when no
        // activity is attached.
        if (getActivity() != null) {
            swipeRefreshLayout.setRefreshing(true);
            if (User.getInstance().isSynced()) {
                User.getInstance().getBalance(getActivity(), this);
                User.getInstance().getShareMethods(ApplicationState.getAppContext(), this);
            } else {
                NetworkManager.executeRequestAsync(ApplicationState.getAppContext(), this, RequestId.GetShareMethods,
                        new RequestShareMethods().new Data());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(RequestId requestId, List<?> values) {
        // Replies that arrive after the fragment is detached are dropped entirely, including the
        // spinner reset.
        if (getActivity() != null && isAdded()) {
            super.onResponse(requestId, values);
            swipeRefreshLayout.setRefreshing(false);
            // The list and the balance reload once the server has recorded a share.
            if (requestId == RequestId.PostPerformAction) onRefresh();
            // The type of the first element decides what the reply holds; an empty list only stops
            // the spinner and leaves the adapter unchanged.
            if (!values.isEmpty()) {
                if (values.get(0) instanceof String) {
                    ((MainActivity) getActivity()).updateToolbarBalance();
                } else if (values.get(0) instanceof Share) {
                    // Each reply builds a new adapter, so the click listener has to be set again
                    // on it.
                    setRecyclerAdapter(new ShareRecyclerAdapter((List<Share>) values));
                    getRecyclerView().addOnScrollListener(recyclerViewScrollListener);
                    ((ShareRecyclerAdapter) getRecyclerAdapter()).setClickListener(this);
                    // The header is redrawn so it shows the User fields as they are after this
                    // reply, for example after the user has synced.
                    setUserHeader();
                    // Passing false hides the empty view before onPostResponse checks whether the
                    // list is empty.
                    onPostResponse(false);
                }
            }
        }
    }

    @Override
    public void onError(RequestId requestId, String errorMsg) {
        if (getActivity() != null && isAdded()) {
            super.onError(requestId, errorMsg);
            swipeRefreshLayout.setRefreshing(false);
            // A failed action report still reloads, so an item removed locally by
            // performShareAction comes back from the server.
            onPostResponse(true);
            if (requestId == RequestId.PostPerformAction) onRefresh();
        }
    }

    /**
     * With false the empty view is hidden first; after that, an empty list always shows it, with
     * the offline text or the no-shares text. For example, an offline error with no items shows
     * no_connection_error.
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
                setEmptyText(getString(R.string.no_share_text));
            }
        }
    }

    @Override
    public void onItemClick(Share item, int position) {
        // Guests are sent to the setup screen instead of sharing, and no event is sent for them.
        if (!User.getInstance().isSynced()) {
            ((MainActivity) getActivity()).openSetupActivity();
        } else {
            switch (item.getId()) {
                case 0:
                    // If the permission check fails, the method returns before sharing and before
                    // the event is sent; the request code tells this case apart from the WhatsApp
                    // one.
                    if (!AppUtils.checkForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_EXTERNAL_STORAGE)) {
                        return;
                    }
                    AppUtils.shareAsReferral(getActivity(), DeviceUtils.App.None, false);
                    break;
                case 1:
                    AppUtils.getInstance().openMarketUrlByPackageName(getActivity(), getActivity().getApplicationInfo().packageName);
                    // Passing -1 makes performShareAction remove the item by its type id rather
                    // than by its adapter position.
                    performShareAction(ShareItemTypes.Store_Rate_Us, -1);
                    break;
                case 2:
                    // The dialog gets this fragment as its target with a request code, so it can
                    // reach back to this fragment.
                    DialogFragment plusOneFrag = PlusOneDialogFragment.newInstance();
                    plusOneFrag.setTargetFragment(this, Constants.RC_PLUS_ONE_REQUEST_CODE);
                    plusOneFrag.show(getFragmentManager(), "plus_one_dialog");
                    break;
                case 3:
                    onFirebaseInviteClicked(false);
                    break;
                case 4:
                    onFacebookInviteClicked(false);
                    break;
                case 5:
                    if (!AppUtils.checkForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_EXTERNAL_STORAGE_WHATSAPP)) {
                        return;
                    }
                    AppUtils.shareAsReferral(getActivity(), DeviceUtils.App.WhatsApp, false);
                    break;
                case 6:
                    DialogFragment loveUsFrag = LikeUsDialogFragment.newInstance();
                    loveUsFrag.setTargetFragment(this, Constants.RC_FACEBOOK_LIKE_CODE);
                    loveUsFrag.show(getFragmentManager(), "plus_one_dialog");
                    break;
                default:
                    // Any id outside 0..6 throws here, so the enum lookup below never runs with an
                    // out-of-range index.
                    throw new NotImplementedException();
            }
            // The event name is taken from the enum by the item's id (0..6, checked above), so it
            // stays right when earlier items were removed from the list.
            sendEvent(null, ShareItemTypes.values()[item.getId()].name() + " share is pressed", null);
        }
    }

    @Override
    public void onLongItemClick(Share item, int position) {
    }

    /**
     * A position of -1 or lower means "find by type id", and every item with that id is removed.
     * Afterwards the action is reported; its answer reloads the list through onRefresh.
     */
    public void performShareAction(ShareItemTypes type, int position) {
        // A position of 0 or more removes exactly that adapter index, whatever its type.
        if (position > -1) {
            ((ShareRecyclerAdapter) getRecyclerAdapter()).delete(position);
        } else {
            // The list size is read again on every pass because each delete shrinks the list.
            for (int i = 0; i < ((ShareRecyclerAdapter) getRecyclerAdapter()).getItemList().size(); i++) {
                if (((ShareRecyclerAdapter) getRecyclerAdapter()).getItemList().get(i).getId() == type.getValue()) {
                    ((ShareRecyclerAdapter) getRecyclerAdapter()).delete(i);
                }
            }
        }
        // Only the action name is sent; the four trailing arguments are null.
        User.getInstance().performAction(getContext(), this, type.toString(), null, null, null, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopAutoManage releases the activity's auto-management before disconnecting, so a new
        // client can be auto-managed when the view is created again.
        if (DeviceUtils.isGooglePlayServicesAvailable() && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }

    private void setupFirebaseAppInvite() {
        // If the Google Play services APK is up to date.
        if (getActivity() != null && DeviceUtils.isGooglePlayServicesAvailable()) {
            FragmentActivity activity = getActivity();
            // enableAutoManage ties connect and disconnect to the activity's lifecycle and sends
            // connection failures to onConnectionFailed on this fragment.
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(AppInvite.API)
                    .enableAutoManage(activity, this)
                    .build();

            // Check if there are App Invites waiting and if this was an auto-install.
            boolean autoLaunchDeepLink = true;
            // With autoLaunchDeepLink set to true, the library may launch the invite's deep link
            // itself; the result arrives in onResult.
            AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, getActivity(), autoLaunchDeepLink)
                    .setResultCallback(this);
        }
    }

    // The onConnectionFailed callback will be called if there's an issue with Play Services
    // that can be resolved by the user. The GoogleApiClient will handle starting any needed
    // activities to resolve the issue.
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Failures are only logged; no message is shown to the user.
        LogUtil.d("onConnectionFailed:" + connectionResult);
    }

    public void onFirebaseInviteClicked(boolean isCustomEvent) {
        Context context = ApplicationState.getAppContext();
        Map<String, String> queryParams = new HashMap<>();
        // The user's referral id travels in the deep link as the app_invite_ref_code query
        // parameter, so the installed app can credit the referrer.
        queryParams.put("app_invite_ref_code", User.getInstance().getRefId());
        Intent intent;

        // The custom variant reads strings through the fragment and adds an HTML email body, whose
        // link placeholder the invite service replaces. The default variant uses the application
        // context and adds a custom image and call-to-action text instead.
        if (isCustomEvent) {
            intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(getString(R.string.invitation_message))
                    .setDeepLink(TextUtils.buildURI(context.getString(R.string.api_base_url) + context.getString(R.string.invitation_deep_suffix_link), queryParams))
                    .setEmailHtmlContent(
                            "<html><body><h1>App Invites</h1><a href=\"%%APPINVITE_LINK_PLACEHOLDER%%\">Install Now!</a><body></html>")
                    .setEmailSubject(getString(R.string.invitation_email_subject))
                    .build();
        } else {
            intent = new AppInviteInvitation.IntentBuilder(context.getString(R.string.invitation_title))
                    .setMessage(context.getString(R.string.invitation_message))
                    .setDeepLink(TextUtils.buildURI(context.getString(R.string.api_base_url) + context.getString(R.string.invitation_deep_suffix_link), queryParams))
                    .setCustomImage(Uri.parse(context.getString(R.string.api_base_url) + context.getString(R.string.storage_url) + "/img/ads/share_ad.jpg"))
                    .setCallToActionText(context.getString(R.string.invitation_cta))
                    .build();
        }

        if (getActivity() != null) {
            // Started from the activity, so the result goes to the activity's onActivityResult;
            // this fragment's switch has no case for REQUEST_APP_INVITE.
            getActivity().startActivityForResult(intent, Constants.REQUEST_APP_INVITE);
        }
    }

    @Override
    public void onResult(@NonNull AppInviteInvitationResult result) {
        LogUtil.d("getInvitation:onResult:" + result.getStatus());
        // A non-success status is only logged above.
        if (result.getStatus().isSuccess()) {
            // Extract information from the intent
            Intent intent = result.getInvitationIntent();
            String deepLink = AppInviteReferral.getDeepLink(intent);
            String invitationId = AppInviteReferral.getInvitationId(intent);
        }
    }

    public void onFacebookInviteClicked(boolean isCustomEvent) {
        Context context = ApplicationState.getAppContext();
        // If the dialog can't be shown, or a custom event is requested, nothing happens and no
        // callback fires.
        if (AppInviteDialog.canShow() && !isCustomEvent) {
            mCallbackManager = CallbackManager.Factory.create();
            AppInviteContent content = new AppInviteContent.Builder()
                    .setPromotionDetails(context.getString(R.string.invitation_facebook_content_text), User.getInstance().getRefId())
                    .setApplinkUrl(context.getString(R.string.invitation_facebook_app_link_url))
                    .setPreviewImageUrl(context.getString(R.string.api_base_url) + context.getString(R.string.storage_url) + "/img/ads/share_ad.jpg")
                    .build();
            // The dialog is built with this fragment, and the callback is registered on
            // mCallbackManager, which only receives the result when onActivityResult forwards it.
            AppInviteDialog appInviteDialog = new AppInviteDialog(this);
            appInviteDialog.registerCallback(mCallbackManager, this);
            appInviteDialog.show(content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the Facebook invite code is forwarded; every other request code only reaches
            // super.
            case Constants.RC_FACEBOOK_APP_INVITE_CODE:
                if (mCallbackManager != null) {
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onSuccess(AppInviteDialog.Result result) {
        // Reached through the CallbackManager after a successful Facebook invite.
        AppUtils.showToast(getActivity(), ApplicationState.getAppContext().getString(R.string.invitation_facebook_ok_result_text), Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancel() {
        LogUtil.d("Facebook app invite has been stopped.");
    }

    @Override
    public void onError(FacebookException error) {
        // Facebook errors are sent to Firebase crash reporting instead of being shown to the user.
        FirebaseCrash.report(error);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shareHeader:
                // Tapping the header sends a guest to setup; a synced user gets the referral id
                // copied to the clipboard, followed by a confirmation toast.
                if (!User.getInstance().isSynced()) {
                    ((MainActivity) getActivity()).openSetupActivity();
                } else {
                    TextUtils.copyTextToClipboard(User.getInstance().getRefId(), getString(R.string.copy_share_label));
                    AppUtils.showToast(getActivity(), getString(R.string.copy_share_text), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onConnected() {
        // When the connection comes back, the same reload runs as for a swipe, including turning
        // the spinner on.
        onRefresh();
    }

    @Override
    public void onDisconnected() {
        ((MainActivity) getActivity()).showSnackbarMessage(getString(R.string.no_connection_error));
    }

    /**
     * Hides the FAB when the list scrolls down (dy > 0) and shows it for any other dy, including
     * 0, but only while this fragment's menu is visible.
     */
    RecyclerView.OnScrollListener recyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        private int currentScrollY = 0;
        boolean scrollDown;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            currentScrollY += dy;

            if (mFAB != null) {

                if (isMenuVisible()) {
                    if (dy > 0) {
                        scrollDown = true;
                        mFAB.hide();
                    } else {
                        scrollDown = false;
                        mFAB.show();
                    }
                }
            }
        }
    };


    /**
     * Each value must equal the Share id handled in onItemClick, and the constant order is indexed
     * by that id when the event is sent. The constant name is sent to the server as the
     * action string, so renaming a constant changes what is reported.
     */
    public enum ShareItemTypes {
        General(0),
        Store_Rate_Us(1),
        Plus_One_Android(2),
        App_Invite(3),
        Facebook_Invite(4),
        WhatsApp_Invite(5),
        Like_Us_Facebook(6);

        /**
         * For every constant, the value here equals the constant's position in the enum.
         */
        private int value;

        ShareItemTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
