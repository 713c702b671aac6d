/*
 * Lists the stored devices in a swipe list. refreshList copies DevicesManager.getAllDevices into
 * mDeviceList on every resume and after each delete. DeviceAdapter reads mDeviceList directly, so
 * positions from row clicks and swipe menus index straight into it. An edit passes only the device
 * name to DeviceAddActivity. A delete goes through the manager, then the database, before the list
 * is read again.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Side menu "Devices": the stored devices with their address and connection state. The head's
 * add icon opens DeviceAddActivity to add a device, a row click opens it to edit that device, and
 * a row's swipe menu deletes the device.
 */
public class DeviceManagerActivity extends AppBaseFragment {

	private View mParentView;
	private SwipeMenuListView mListView;
	private DeviceAdapter mDeviceAdapter;
	private DevicesManager mDevManager;
	/**
	 * Shared by the adapter and every click handler; a position the list reports is an index into
	 * this list.
	 */
	private List<EyeHomeDevice> mDeviceList = new ArrayList<EyeHomeDevice>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.recordmanager, container, false);
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDevManager = DevicesManager.getInstance(getActivity());
		mHead = (HeadLayout) mParentView.findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.home, R.string.title_menu_device, 0, R.drawable.live_add_channel);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_device);
			}
		});
		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras: DeviceAddActivity starts a new device.
				startActivity(new Intent(getActivity(), DeviceAddActivity.class));
			}
		});

		mListView = (SwipeMenuListView) mParentView.findViewById(R.id.recordmainlistview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), DeviceAddActivity.class);
				// DeviceAddActivity receives only the name, so the name is what identifies the
				// device to edit.
				intent.putExtra("devicename", mDeviceList.get(position).getDeviceName());
				startActivity(intent);
			}
		});
		mListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.color.del_btn_bg_color);
				// The delete button's width comes from a dimension resource, converted to whole
				// pixels.
				deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Each row's menu holds just the delete item, so index is not checked.
				deleteDevice(mDeviceList.get(position));
			}
		});
		mDeviceAdapter = new DeviceAdapter(getActivity());
		mListView.setAdapter(mDeviceAdapter);
	}

	/**
	 * Logs the device out and drops it from the device list, then removes its row and its
	 * favourite channels from the database. Its local records and images stay.
	 */
	private void deleteDevice(EyeHomeDevice device) {
		// The logout runs first, so the manager has dropped the device before refreshList reads
		// getAllDevices again.
		mDevManager.deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(),
				device.getDdnsid(), true);
		// The database row is found by device name.
		DBhelper.getInstance(getActivity()).delDevice(device.getDeviceName());
		refreshList();
	}

	private void refreshList() {
		mDeviceList.clear();
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null) {
			mDeviceList.addAll(Arrays.asList(devices));
		}
		mDeviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	class DeviceAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, and every text view is set below so a reused row keeps no old
				// values.
				convertView = mInflater.inflate(R.layout.record_info, null);
			}
			EyeHomeDevice device = mDeviceList.get(position);
			((TextView) convertView.findViewById(R.id.record_info_name_text)).setText(device.getDeviceName());
			((TextView) convertView.findViewById(R.id.record_info_counts_text)).setText(
					device.isLogined() ? R.string.msg_device_connect : R.string.msg_device_disconnect);
			// The address is the DDNS id if used, otherwise the product id (an id without a port),
			// otherwise the IP.
			String address;
			String port = String.valueOf(device.getDevicePort());
			// For example, a device reached by IP shows its IP and its port as text, such as
			// "8000", while a DDNS or product-id device shows that id with an empty port.
			if (device.isUseDDNSid()) {
				address = device.getDdnsid();
				port = "";
			} else if (device.isUseProductId()) {
				address = device.getProductId();
				port = "";
			} else {
				address = device.getDeviceIP();
			}
			((TextView) convertView.findViewById(R.id.record_info_deviceip)).setText(address);
			((TextView) convertView.findViewById(R.id.record_info_deviceport)).setText(port);
			return convertView;
		}
	}
}
