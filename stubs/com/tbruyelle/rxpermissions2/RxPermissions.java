/*
 * Small replacement for the third-party RxPermissions library, written for this project on RxJava
 * 2: asks Android for runtime permissions through a headless fragment and emits the answer.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
	static final String TAG = "RxPermissions";
	private final FragmentActivity mActivity;

	public RxPermissions(FragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * On subscribe, asks for all the permissions at once (unless all are held already) and emits one
	 * Permission for them together: granted only if every one is granted; otherwise with
	 * shouldShowRequestPermissionRationale set if Android may still ask again for any denied one.
	 */
	public Observable<Permission> requestEachCombined(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Permission>() {
			@Override
			public void subscribe(ObservableEmitter<Permission> emitter) {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
						fragment().request(permissions, emitter);
						return;
					}
				}
				emitter.onNext(new Permission(TextUtils.join(", ", permissions), true, false));
				emitter.onComplete();
			}
		});
	}

	private RxPermissionsFragment fragment() {
		FragmentManager fm = mActivity.getSupportFragmentManager();
		RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RxPermissionsFragment();
			fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
		}
		return fragment;
	}
}
