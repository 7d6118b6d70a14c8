/*
 * Shows an alert dialog holding a Facebook Like box for a page, and when the like flow succeeds,
 * rewards the user through a target ShareFragment and closes. onAttach keeps the context that
 * onCreateDialog and the view helpers build with. onCreateDialog stacks a thin divider and a
 * LikeView, prepared with a fresh CallbackManager and bound to this fragment so its result returns
 * to onActivityResult. There the result goes to the CallbackManager and, on RESULT_OK, to
 * onLikeClick, and the dialog is cancelled 1300 ms later. A LikeView error cancels the dialog at
 * once, then logs and reports the exception.
 */
package com.belmetor.money.make.cash.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.analytic.IAnalyticsTracker;
import com.belmetor.money.make.cash.util.AppUtils;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.LogUtil;
import com.google.firebase.crash.FirebaseCrash;

public class LikeUsDialogFragment extends DialogFragment implements IAnalyticsTracker,
    LikeView.OnErrorListener {

  /**
   * The fragment tag.
   */
  public static final String TAG = LikeUsDialogFragment.class.getSimpleName();
  /**
   * Set only in onCreateDialog; closeDialog and setSendButtonDisabled dereference it, so they need
   * the dialog to have been built first.
   */
  AlertDialog dialog;
  Button mBtnSend;
  /**
   * Context from onAttach; it is null until the fragment is attached, so every view built here
   * depends on onAttach running first.
   */
  private Context mContext;
  /**
   * Replaced each time prepareLikeView runs; onActivityResult checks it for null before forwarding
   * the result to it.
   */
  private CallbackManager mCallbackManager;

  public static LikeUsDialogFragment newInstance() {
    return new LikeUsDialogFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Vertical, centred container: the 2-pixel divider goes in first, then the LikeView at full
    // width below it.
    LinearLayout rootView = new LinearLayout(mContext);
    rootView.setOrientation(LinearLayout.VERTICAL);
    rootView.addView(createHorizontalLine());
    rootView.setGravity(Gravity.CENTER);

    rootView.addView(prepareLikeView(), new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // Title and message come from string resources; the LikeView layout is the dialog's custom
    // view and no dialog buttons are added here.
    dialog = new AlertDialog.Builder(mContext)
        .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
        .setTitle(getString(R.string.like_us_title_text))
        .setMessage(getString(R.string.like_us_message_text))
        .setView(rootView)
        .create();

    return dialog;
  }

  private LikeView prepareLikeView() {
    // A new callback manager per built dialog, paired with the LikeView created just below.
    mCallbackManager = CallbackManager.Factory.create();

    LikeView likeView = (LikeView) LayoutInflater.from(mContext)
        .inflate(R.layout.facebook_like_view, null);

    // Binding the view to this fragment routes the like flow's activity result back to this
    // fragment's onActivityResult.
    likeView.setFragment(this);
    likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
    likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
    // The liked object is the page whose id is in the facebook_app_page string resource.
    likeView.setObjectIdAndType(getString(R.string.facebook_app_page),
        LikeView.ObjectType.PAGE);
    likeView.setPadding(0, 20, 0, 20);
    likeView.setOnErrorListener(this);

    return likeView;
  }

  /**
   * Reads the neutral button from the built dialog and disables it; calling it before
   * onCreateDialog fails on the null dialog.
   */
  public void setSendButtonDisabled() {
    mBtnSend = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    mBtnSend.setEnabled(false);
  }

  private View createHorizontalLine() {
    // A divider spanning the full width and 2 pixels tall.
    return createLine(ViewGroup.LayoutParams.MATCH_PARENT, 2);
  }

  /**
   * Builds a plain View with fixed LinearLayout params and the bg_plus_one_color background, for
   * use as a line.
   */
  private View createLine(int width, int height) {
    View line = new View(mContext);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
    line.setLayoutParams(layoutParams);
    line.setBackgroundColor(getResources().getColor(R.color.bg_plus_one_color));
    return line;
  }

  public void closeDialog() {
    dialog.cancel();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the Facebook like request code is handled; other codes do nothing past the super call.
    switch (requestCode) {
      case Constants.RC_FACEBOOK_LIKE_CODE:
        if (mCallbackManager != null) {
          mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // On success the reward runs first, then the dialog closes after 1300 ms on a Handler tied
        // to the current thread's looper.
        if (resultCode == Activity.RESULT_OK) {
          onLikeClick(data);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              closeDialog();
            }
          }, 1300);
        }
        break;
    }
  }

  @Override
  public void onError(FacebookException error) {
    // Any like error closes the dialog before the message is logged and the exception reported.
    closeDialog();
    LogUtil.d(error.getMessage());
    FirebaseCrash.report(error);
  }

  public void onLikeClick(Intent intent) {
    // Goes on when the intent has extras or names the like-dialog protocol action; the RESULT_ARGS
    // bundle is then read from the extras.
    if ((intent.getExtras() != null)
        || "com.facebook.platform.action.request.LIKE_DIALOG".equals(
        intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"))) {

      Bundle bundle = intent.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
      if (bundle != null) {
        boolean isLiked = bundle.getBoolean("object_is_liked");
        Fragment targetFrag = getTargetFragment();
        // Rewards only when the result says the page is liked and the target fragment is a
        // ShareFragment; the toast shows the bundle's social_sentence text.
        if (isLiked && targetFrag instanceof ShareFragment) {
          ((ShareFragment) targetFrag).performShareAction(
              ShareFragment.ShareItemTypes.Like_Us_Facebook, -1);
          AppUtils.showToast(getActivity(), bundle.getString("social_sentence"), Toast.LENGTH_SHORT);

          sendEvent(null, "Like Us is done", null);
        }
      }
    }
  }

  @Override
  public void sendEvent(String category, String action, String label) {

  }
}
