/*
 * Shows a dialog that cannot be cancelled and tells the user to use the named offer, with a title,
 * a left icon and an animated image. The offer name travels from newInstance through the arguments
 * bundle into the formatted message in onCreateView. The window feature for the left icon is
 * requested in onCreateView, and the icon is set in onActivityCreated, after super has run. Views
 * are bound in onCreateView and unbound in onDestroyView.
 */
package com.belmetor.money.make.cash.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.analytic.IAnalyticsTracker;

public class CheckAppUsageDialogFragment extends DialogFragment  implements IAnalyticsTracker {

	public static final String TAG = CheckAppUsageDialogFragment.class.getSimpleName();

	/**
	 * This is the arguments-bundle key that newInstance and onCreateView share for the offer name.
	 */
	private static String EXTRA_OFFER_NAME = "offer_name";
	private String mOfferName;

	@BindView(R.id.animated_image) ImageView animatedImg;
	@BindView(R.id.content_text) TextView contentText;

	private Unbinder unbinder;

	/**
	 * The name is put in the arguments instead of a constructor parameter because the framework
	 * keeps arguments when it recreates the fragment.
	 */
	public static CheckAppUsageDialogFragment newInstance(String offerName) {
		CheckAppUsageDialogFragment checkAppUsageDialogFragment = new CheckAppUsageDialogFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_OFFER_NAME, offerName);
		checkAppUsageDialogFragment.setArguments(args);
		return checkAppUsageDialogFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set custom style; onCreateDialog builds the dialog with it, so it is set before then
		setStyle(STYLE_NORMAL, R.style.MyCustomDialog);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set icon
		getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_app_usage);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_check_app_usgae, container, false);
		unbinder = ButterKnife.bind(this, view);

		// get offer name
		mOfferName = getArguments().getString(EXTRA_OFFER_NAME);
		// The message resource receives the offer name as its format argument.
		contentText.setText(String.format(getString(R.string.check_app_usage_message_text), mOfferName));

		// Update main title
		getDialog().setTitle(R.string.check_app_usage_title_text);

		// The feature must be requested before the dialog's content view is set, which
		// super.onActivityCreated does later; the icon set in onActivityCreated needs this
		// feature.
		getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// Back presses and outside touches do not close the dialog, so it has to be dismissed from
		// code.
		setCancelable(false);

		Drawable animDrawable = animatedImg.getDrawable();
		// The animation starts only if the image's drawable is Animatable; any other drawable is
		// shown still.
		if (animDrawable instanceof Animatable) {
			((Animatable) animDrawable).start();
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void sendEvent(String category, String action, String label) {
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding after super nulls animatedImg and contentText until the next onCreateView.
		unbinder.unbind();
	}


}
