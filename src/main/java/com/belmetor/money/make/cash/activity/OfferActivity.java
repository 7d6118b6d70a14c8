/*
 * Shows an offer page inside a WebView, fading the page in as it loads while a bar tracks
 * progress. onCreate takes the URL from the launching intent or from saved state, and
 * onSaveInstanceState stores it again so a recreated activity reloads the same offer. Every link
 * the page follows goes through handleUri. It sends Play Store links out of the app and closes the
 * activity, and loads other links in the same view.
 */
package com.belmetor.money.make.cash.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.receiver.ConnectionChangeReceiver;
import com.belmetor.money.make.cash.util.AppUtils;
import com.belmetor.money.make.cash.util.LogUtil;

public class OfferActivity extends AppCompatActivity {
	@BindView(R.id.webView)
	WebView _webView;
	@BindView(R.id.progressBar)
	ProgressBar _progressBar;
	private String url;
	private static final String TAG = "OfferActivity";

	protected static final String KEY_URL_TO_LOAD = "offer-url-to-load";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_offer_link);
		ButterKnife.bind(this);


		_webView.setWebViewClient(new webViewClient());
		_webView.setWebChromeClient(new webChromeViewClient());

		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setGeolocationEnabled(true);

		// The saved URL is the one first loaded; navigation inside the page never updates this
		// field.
		if(savedInstanceState == null) {
			url = getIntent().getExtras().getString("offer_url");
		} else {
			url = savedInstanceState.getString(KEY_URL_TO_LOAD);
		}

		_progressBar.setProgress(0);
		// Starts invisible; onProgressChanged raises the alpha as the load progresses.
		_webView.setAlpha(0);
		_webView.loadUrl(url);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString(KEY_URL_TO_LOAD, url);

		super.onSaveInstanceState(savedInstanceState);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Older WebViews call this String overload and API 24 and later the request one; both
			// end in handleUri.
			return handleUri(view, Uri.parse(url));
		}

		@RequiresApi(24)
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
			return handleUri(view, request.getUrl());
		}

		/**
		 * Returning true always stops the WebView's own navigation, so while offline a tapped link
		 * is dropped and the current page stays.
		 */
		public boolean handleUri(WebView view, Uri uri) {
			if(ConnectionChangeReceiver.getInstance().isOnline()) {
				if (AppUtils.isGooglePlayLink(uri)) {
					AppUtils.openMarketUrl(view.getContext(), uri);
					finish();
				} else {
					view.loadUrl(uri.toString());
				}
			}

			// Return true to indicate that we are handling the URL and no further action is needed.
			return true;
		}

		
		@Override
		public void onPageCommitVisible(WebView view, String url) {
			super.onPageCommitVisible(view, url);
			LogUtil.d("onPageCommitVisible: " + url);
		}
	}

	private class webChromeViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged (WebView view, int newProgress) {
			_progressBar.setProgress(newProgress);
			// Progress runs from 0 to 100, so 50 gives alpha 0.5 and a finished load shows the
			// page fully opaque.
			_webView.setAlpha(newProgress/100.0f);
			super.onProgressChanged(view, newProgress);
		}
	}
}
