/*
 * Shows the names of all stored devices in a plain list with no click action. The names are read
 * again from DevicesManager on every resume into the list the ArrayAdapter was built on. The
 * head's undo button opens the side menu.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the menu id menu_settting (no side menu row has it): the devices to configure.
 */
public class ConfSelDeviceActivity extends AppBaseFragment {

	private View mParentView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * The adapter's backing list, cleared and refilled in place so the adapter keeps this same
	 * list.
	 */
	private List<String> mDeviceNames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.recordmanager, container, false);
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHead = (HeadLayout) mParentView.findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.home, R.string.title_config_device, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_settting);
			}
		});
		// ArrayAdapter writes each name into record_info_name_text; the row's other text views
		// keep whatever the layout holds.
		mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.record_info, R.id.record_info_name_text,
				mDeviceNames);
		((ListView) mParentView.findViewById(R.id.recordmainlistview)).setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		mDeviceNames.clear();
		EyeHomeDevice[] devices = DevicesManager.getInstance(getActivity()).getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice device : devices) {
				mDeviceNames.add(device.getDeviceName());
			}
		}
		// onActivityCreated runs before onResume, so the adapter already exists here.
		mAdapter.notifyDataSetChanged();
	}
}
