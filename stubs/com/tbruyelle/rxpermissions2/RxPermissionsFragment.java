/*
 * Small replacement for the third-party RxPermissions library, written for this project: the
 * headless fragment that sends one permission request to Android and takes its result.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {
	private static final int REQUEST_CODE = 42;
	private String[] mPermissions;
	private ObservableEmitter<Permission> mEmitter;

	void request(String[] permissions, ObservableEmitter<Permission> emitter) {
		mPermissions = permissions;
		mEmitter = emitter;
		requestPermissions(permissions, REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || mEmitter == null) {
			return;
		}
		// The results come in the order asked; an interrupted request has none, so all count as denied.
		boolean granted = true;
		boolean rationale = false;
		for (int i = 0; i < mPermissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				rationale |= shouldShowRequestPermissionRationale(mPermissions[i]);
			}
		}
		ObservableEmitter<Permission> emitter = mEmitter;
		mEmitter = null;
		emitter.onNext(new Permission(TextUtils.join(", ", mPermissions), granted, rationale));
		emitter.onComplete();
	}
}
