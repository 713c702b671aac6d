/*
 * Terms screen opened by StartupActivity while the first_in flag is still true. It picks a terms
 * page from the locale and loads it in a WebView only when a network is active; with no network,
 * or on a load error, it shows a refresh button that reloads the page. A ProgressDialog covers
 * each page load. Accept posts message 100 to a WeakReference-held handler that runs the same
 * one-time setup as StartupActivity, without the upgrade password step, and then opens
 * MainActivity. The activity registers itself with the application object in onResume and removes
 * itself in onDestroy.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

/**
 * Shows the terms page in a WebView. Accept stores isFirstIn as false, initialises the app like
 * StartupActivity and opens MainActivity; reject or back stores isFirstIn as true.
 */
public class TermsActivity extends AppBaseActivity {
	private final static String TAG = TermsActivity.class.getSimpleName();

	/**
	 * Shown from onPageStarted and dismissed when a page finishes or fails, so every load,
	 * including followed links, shows and hides it.
	 */
	ProgressDialog dialog;
	private WebView mTermsDescView = null;

	private Handler mTermHandler = null;
	private ButtonIconText mAcceptBtn;
	private ButtonIconText mRejectBtn;
	private ImageView mRefreshBtn;
	private String url;
	private boolean isClickFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms);
		mTermHandler = new ProcessHandler(this);
		mTermsDescView = (WebView) findViewById(R.id.termssrc);
		dialog = new ProgressDialog(this);

		initView();
		// With no active network the page is not requested here; the user has to tap refresh,
		// which loads without checking the network again.
		if (!isNetworkConnected(this)) {
			mRefreshBtn.setVisibility(View.VISIBLE);
		} else {
			loadUrl();
		}
	}

	public void initView() {
		mAcceptBtn = (ButtonIconText) findViewById(R.id.bt_accept_terms);
		mAcceptBtn.setBackgroundResource(R.drawable.background_button_terms_text);
		mAcceptBtn.getTextView().setTextColor(Color.WHITE);
		mAcceptBtn.setOnClickListener(termsBtnOnClickListener);
		mRejectBtn = (ButtonIconText) findViewById(R.id.bt_reject_terms);
		mRejectBtn.setBackgroundResource(R.drawable.background_button_terms_text);
		mRejectBtn.getTextView().setTextColor(Color.WHITE);
		mRejectBtn.setOnClickListener(termsBtnOnClickListener);
		mRefreshBtn = (ImageView) findViewById(R.id.refresh_webview);
		mRefreshBtn.setOnClickListener(termsBtnOnClickListener);
		// English is the default page. Another page is chosen only for an exact language-region
		// tag such as de-DE, so any other value, for example en-GB, keeps English.
		url = "http://terms.vendor.example/conditions_en_EN.html";
		String languages=AppUtil.getLocaleLanguage();
		if(languages.equals("de-DE")){
			url = "http://terms.vendor.example/conditions_de_DE.html";
		}else if(languages.equals("es-ES")){
			url = "http://terms.vendor.example/conditions_sp_SP.html";
		}else if(languages.equals("fr-FR")){
			url = "http://terms.vendor.example/conditions_fr_FR.html";
		}else if(languages.equals("it-IT")){
			url = "http://terms.vendor.example/conditions_it_IT.html";
		}else if(languages.equals("nl-NL")){
			url = "http://terms.vendor.example/conditions_nl_NL.html";
		}else if(languages.equals("pt-PT")){
			url = " http://terms.vendor.example/conditions_pt_PT.html";
		}
		// The client is set in initView, which runs before any loadUrl call in onCreate, so the
		// first load already reports to these callbacks.
		mTermsDescView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The WebView is made visible only here; a failed load leaves it as the layout set
				// it and shows the refresh button instead.
				mTermsDescView.setVisibility(View.VISIBLE);
				isClickFresh = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				mRefreshBtn.setVisibility(View.VISIBLE);
				isClickFresh = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same WebView and returning true keeps navigation inside
				// this screen instead of handing the URL to another app.
				mTermsDescView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialog.show();
			}
		});
	}

	@Override
	public void onResume() {
		// application and initBroadcastReceiver are not declared here and come from
		// AppBaseActivity; registration happens before super.onResume.
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back resets the flag to true, so the next launch shows the terms again; commit writes it
		// before the activity finishes.
		SharedPreferences sharedPreferences = getSharedPreferences("first_in", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirstIn", true);
		editor.commit();
		super.onBackPressed();
	}

	View.OnClickListener termsBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_accept_terms:
				// Cleared synchronously before the message is sent, so the next StartupActivity
				// launch goes straight to MainActivity.
				getSharedPreferences("first_in", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
				if (mTermHandler != null) {
					mTermHandler.sendEmptyMessage(100);
				}
				break;
			case R.id.bt_reject_terms:
				SharedPreferences sharedPreferences = getSharedPreferences("first_in", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirstIn", true);
				editor.commit();
				finish();
				break;
			case R.id.refresh_webview:
				// Retries the load without a network check; if it fails again, onReceivedError
				// shows the button once more.
				loadUrl();
				mRefreshBtn.setVisibility(View.GONE);
				isClickFresh = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void loadUrl() {
		if (mTermsDescView != null) {
			mTermsDescView.loadUrl(url);
		}
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	static class ProcessHandler extends Handler {
		WeakReference<TermsActivity> mWeakReference;

		public ProcessHandler(TermsActivity termsActivity) {
			mWeakReference = new WeakReference<TermsActivity>(termsActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			final TermsActivity mTermsActivity = mWeakReference.get();
			if (mTermsActivity != null) {
				switch (msg.what) {
				case 100:
					// Same as StartupActivity's handling of message 100, except there is no timer
					// to cancel and no upgrade password step.
					SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
					// When the user arrived through StartupActivity, its handler already set this
					// flag before opening this screen, so only the data updater link is redone.
					if (!Intents.isInitLib) {
						AppUtil.init(mTermsActivity);
						AppUtil.loadAllDevicesFromDB(mTermsActivity);
						Intents.isInitLib = true;
					}
					SharedPreferences sharedPreferences = mTermsActivity.getSharedPreferences("reg_status",
							Context.MODE_PRIVATE);
					int reg_status = sharedPreferences.getInt("reg_status", 0);
					// 跳转到主页面
					Intent intent = new Intent();
					// Always MainActivity, since the click handler has just cleared the first-run
					// flag.
					intent.setClass(mTermsActivity, MainActivity.class);
					mTermsActivity.startActivity(intent);
					mTermsActivity.finish(); //结束当前Activity
					break;
				default:
					break;
				}
			}
		}
	}
}
