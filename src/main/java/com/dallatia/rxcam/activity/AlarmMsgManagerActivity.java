/*
 * Lists the received alarms in a fragment. changeState copies the service's static alarm list into
 * mAlarmList, the same list the ArrayAdapter was built on, and then asks the adapter to redraw.
 * The adapter only exists once onActivityCreated has run, and onResume copies the list again after
 * that. Each row shows the device name, the formatted time, the message and the channel.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.viewdata.AlarmInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the menu id menu_alarm (no side menu row has it): the received alarms of
 * PNotificationService.mAlarmInfoList. MainActivity calls changeState when the list changes.
 */
public class AlarmMsgManagerActivity extends AppBaseFragment {

	private View mParentView;
	private ArrayAdapter<AlarmInfo> mAdapter;
	/**
	 * The adapter's backing list, cleared and refilled in place and never replaced, so the adapter
	 * always sees the current entries.
	 */
	private List<AlarmInfo> mAlarmList = new ArrayList<AlarmInfo>();
	/**
	 * Formats AlarmInfo.getTime, read as milliseconds since the epoch, as year-month-day with
	 * 24-hour time in the default locale.
	 */
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.recordmanager, container, false);
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHead = (HeadLayout) mParentView.findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.home, R.string.title_alarm_msg, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_alarm);
			}
		});
		mAdapter = new ArrayAdapter<AlarmInfo>(getActivity(), R.layout.record_info, R.id.record_info_name_text,
				mAlarmList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses a record_info row and writes the item's
				// toString into the name text; the lines below overwrite it and fill the other
				// three fields.
				View row = super.getView(position, convertView, parent);
				AlarmInfo alarmInfo = getItem(position);
				((TextView) row.findViewById(R.id.record_info_name_text)).setText(alarmInfo.getDeviceName());
				((TextView) row.findViewById(R.id.record_info_counts_text)).setText(
						mTimeFormat.format(new Date(alarmInfo.getTime())));
				((TextView) row.findViewById(R.id.record_info_deviceip)).setText(alarmInfo.getMsg());
				((TextView) row.findViewById(R.id.record_info_deviceport)).setText(alarmInfo.getChannel());
				return row;
			}
		};
		((ListView) mParentView.findViewById(R.id.recordmainlistview)).setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Alarms may have arrived while the fragment was hidden, so the list is read again each
		// time it comes back.
		changeState();
	}

	/**
	 * Reads the alarm list again. MainActivity may call it on an instance that has no view yet.
	 */
	public void changeState() {
		mAlarmList.clear();
		mAlarmList.addAll(PNotificationService.mAlarmInfoList);
		// The adapter is made in onActivityCreated; a copy made before then is shown once the
		// adapter is built on this same list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
