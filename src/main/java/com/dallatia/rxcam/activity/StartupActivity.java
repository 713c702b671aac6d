/*
 * Startup screen that reads the first-run flag and asks for storage, audio and camera permissions.
 * Once they are granted, it waits 2.5 s on a Timer thread, runs AppUtil.startInit, then posts
 * message 100 to a main-thread handler. ProcessHandler holds the activity through a WeakReference,
 * so a message arriving after the activity is collected does nothing. Otherwise it links SCDevice
 * to DataUpdater, runs the one-time library setup guarded by Intents.isInitLib, and opens
 * TermsActivity or MainActivity. A denied permission leads to a dialog that either asks again or
 * sends the user to the app's system settings.
 */
package com.dallatia.rxcam.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends FragmentActivity {
	private final static String TAG = StartupActivity.class.getSimpleName();

	private Handler mainHandler = null;
	/**
	 * Static, so ProcessHandler reads it directly rather than through the activity reference; it
	 * is refreshed from preferences in each onCreate.
	 */
	private static boolean isFirstIn = false;
	/**
	 * Set only after a granted result, and its non-null state is also what makes onRestart ask for
	 * permissions again.
	 */
	private Timer completedTimer = null;
	private Disposable mDisposable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		AppUtil.initTable(this);
		//判断是第几次登陆；
		SharedPreferences sharedPreferences = getSharedPreferences("first_in",
				Context.MODE_PRIVATE);
		// Reads true until the terms are accepted (TermsActivity stores false).
		isFirstIn = sharedPreferences.getBoolean("isFirstIn", true);

		// Created before the permission request, so the timer task finds a handler to post to once
		// permissions are granted.
		mainHandler = new ProcessHandler(this);
		requestPermissionList();
	}

	/**
	 * Runs AppUtil.updataUpgradePwd once per install (from this start or the tablet's). The flag
	 * defaults to true and is cleared right after the call; commit writes it synchronously.
	 */
	public static void updataUpgradePwd(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("encodePwd_upgrade",
				Context.MODE_PRIVATE);
		boolean isEncode = sharedPreferences.getBoolean("isEncode", true);
		if (isEncode){
			AppUtil.updataUpgradePwd(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isEncode", false);
			editor.commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	//请求列表的权限
	private void requestPermissionList() {
		// requestEachCombined emits one Permission for all three requests. It is granted only if
		// every one is granted, and carries the rationale flag if any denied one may still be
		// asked again; otherwise the user chose never to be asked again.
		new RxPermissions(this)
				.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							// A new Timer is made on each grant, so a request repeated after
							// onRestart replaces the reference; the older timer was already
							// cancelled in onStop.
							completedTimer = new Timer();
							completedTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									// This runs on the Timer's background thread, so the screen
									// change is handed to mainHandler rather than done here.
									AppUtil.startInit(getApplicationContext());
									if (mainHandler != null) {
										mainHandler.sendEmptyMessage(100);
									}
								}
							}, 2500);
						} else if (permission.shouldShowRequestPermissionRationale) {
							showDialogWithoutNeverAgain();
						} else {
							showDialogWithSetting();
						}
					}
				});
	}

    private void showDialogWithSetting(){
        // Shown after a denial marked never ask again, when the system prompt will not appear any
        // more. The accept button opens this app's details page in system settings, and both
        // buttons close this screen.
        Dialog dialog = new Dialog(this,getString(R.string.title_notice),getString(R.string.permission_denied),getString(R.string.exip_app),getString(R.string.go_to_setup));
        // Not cancelable by back or by touching outside, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
                finish();
            }
        });
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    private void showDialogWithoutNeverAgain(){
        // A null first button text leaves only the next-step button, which re-runs the request
        // while the system prompt can still be shown.
        Dialog dialog = new Dialog(this,getString(R.string.title_notice),getString(R.string.permission_denied),null,getString(R.string.next_step));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionList();
            }
        });
        dialog.show();
    }

	@Override
	protected void onStop() {

		// Cancelling here drops the startup step if the screen stops within the 2.5 s delay; the
		// cancelled timer stays set, so onRestart asks again and schedules a new one.
		if (completedTimer != null) {
			completedTimer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-asks only when a timer was created earlier, meaning permissions had been granted; a
		// stop before any grant leaves the dialogs in charge.
		if (completedTimer != null) {
			requestPermissionList();
		}
	}

	static class ProcessHandler extends Handler {
		WeakReference<StartupActivity> mWeakReference;

		public ProcessHandler(StartupActivity startupActivity) {
			mWeakReference = new WeakReference<StartupActivity>(startupActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			final StartupActivity mStartupActivity = mWeakReference.get();
			if (mStartupActivity != null) {
				switch (msg.what) {
				case 100:
					// Stops the Timer thread, which has no further tasks after the one that sent
					// this message.
					if (mStartupActivity.completedTimer != null) {
						mStartupActivity.completedTimer.cancel();
					}
					SCDevice.getInstance().setDataUpdater(
							DataUpdater.getInstance());
					// Intents.isInitLib is a process-wide flag shared with TermsActivity, so init,
					// the upgrade password step and the device load run once per process even if
					// both screens reach this point.
					if (!Intents.isInitLib) {
						AppUtil.init(mStartupActivity);
						updataUpgradePwd(mStartupActivity);
						AppUtil.loadAllDevicesFromDB(mStartupActivity);
						Intents.isInitLib = true;
					}
					SharedPreferences sharedPreferences = mStartupActivity
							.getSharedPreferences("reg_status",
									Context.MODE_PRIVATE);
					int reg_status = sharedPreferences.getInt("reg_status", 0);
					// 跳转到主页面; until the terms are accepted they come first
					Intent intent = new Intent();
					intent.setClass(mStartupActivity, isFirstIn ? TermsActivity.class : MainActivity.class);
					mStartupActivity.startActivity(intent);
					mStartupActivity.finish(); //结束当前Activity
					break;
				default:
					break;
				}
			}
		}
	}
}
