/*
 * Shows an alert dialog with a Google +1 button for the app's link and, once the +1 completes,
 * rewards the user through a target ShareFragment. onCreateDialog stacks a thin divider and the
 * inflated +1 layout, keeping the button in a field. onResume initializes that button with the
 * link prefix string plus the package name and the +1 request code. A click hands back an intent
 * that this fragment starts for result. A RESULT_OK result calls the ShareFragment's share action
 * and cancels the dialog 1300 ms later.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.analytic.IAnalyticsTracker;
import com.belmetor.money.make.cash.util.Constants;
import com.google.android.gms.plus.PlusOneButton;

public class PlusOneDialogFragment extends DialogFragment
    implements PlusOneButton.OnPlusOneClickListener, IAnalyticsTracker {

  /**
   * The fragment tag.
   */
  public static final String TAG = PlusOneDialogFragment.class.getSimpleName();
  AlertDialog dialog;
  /**
   * Looked up in preparePlusOne while the dialog is built; onResume dereferences it.
   */
  PlusOneButton plusOneStandardButtonWithAnnotation;
  /**
   * Context from onAttach, used to build the dialog and its views.
   */
  private Context mContext;

  public static PlusOneDialogFragment newInstance() {
    return new PlusOneDialogFragment();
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

  /**
   * onCreateDialog runs before onResume, so the button already exists here.
   */
  @Override
  public void onResume() {
    super.onResume();
    // Refresh the state of the +1 button each time the fragment resumes.
    plusOneStandardButtonWithAnnotation.initialize(
        getString(R.string.plus_one_link_url_prefix) + getActivity().getApplicationInfo()
            .packageName, Constants.RC_PLUS_ONE_REQUEST_CODE);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Vertical, centred container: the 2-pixel divider first, then the +1 layout at full width.
    LinearLayout rootView = new LinearLayout(mContext);
    rootView.setOrientation(LinearLayout.VERTICAL);
    rootView.addView(createHorizontalLine());
    rootView.setGravity(Gravity.CENTER);

    rootView.addView(preparePlusOne(), new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    dialog = new AlertDialog.Builder(mContext)
        .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
        .setTitle(getString(R.string.plus_one_title_text))
        .setMessage(getString(R.string.plus_one_message_text))
        .setView(rootView)
        .create();

    return dialog;
  }

  private FrameLayout preparePlusOne() {
    FrameLayout plusOneLayout = (FrameLayout) LayoutInflater.from(mContext)
        .inflate(R.layout.plus_one_layout, null);

    // The whole +1 layout is drawn at 80% opacity.
    plusOneLayout.setAlpha(0.8f);
    plusOneStandardButtonWithAnnotation = ButterKnife.findById(plusOneLayout, R.id.plus_one_button);
    // Clicks on the button come to onPlusOneClick.
    plusOneStandardButtonWithAnnotation.setOnPlusOneClickListener(this);

    return plusOneLayout;
  }

  private View createHorizontalLine() {
    // A divider spanning the full width and 2 pixels tall.
    return createLine(ViewGroup.LayoutParams.MATCH_PARENT, 2);
  }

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
  public void onPlusOneClick(Intent intent) {
    // Launch the +1 flow; its result is handled in onActivityResult.
    if (intent != null) {
      // A null intent starts nothing; otherwise the result returns under the same request code
      // that onResume passes to the button.
      startActivityForResult(intent, Constants.RC_PLUS_ONE_REQUEST_CODE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the +1 request code with RESULT_OK does anything. Other results are dropped.
    switch (requestCode) {
      case Constants.RC_PLUS_ONE_REQUEST_CODE:
        // Reward the +1 through the target fragment, then close the dialog.
        if (resultCode == Activity.RESULT_OK) {
          // A target fragment that is not a ShareFragment gets no reward, but the dialog still
          // closes and the event is still sent.
          Fragment targetFrag = getTargetFragment();
          if (targetFrag instanceof ShareFragment) {
            ((ShareFragment) targetFrag)
                .performShareAction(ShareFragment.ShareItemTypes.Plus_One_Android,
                    -1);
          }
          // The dialog is cancelled 1300 ms later on a Handler tied to the current thread's
          // looper.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              closeDialog();
            }
          }, 1300);
          sendEvent(null, "Plus one is done", null);
        }
        break;
    }
  }

  @Override
  public void sendEvent(String category, String action, String label) {

  }
}
