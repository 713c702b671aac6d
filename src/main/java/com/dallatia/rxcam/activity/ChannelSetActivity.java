/*
 * Builds an expandable list of devices and their channels from DevicesManager and the database,
 * marks channels already playing from the dataList extra, and sends a result back according to the
 * request code. ProcessHandler is given to the adapter, and to DevicesManager while the screen is
 * resumed. Login-state messages rebuild one device's channels, and checkbox messages switch the
 * start button on or off. Groups are rebuilt in place inside mGroupList, the list the adapter was
 * built on, followed by notifyDataSetChanged.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The live channel picker. Request code 2 returns the one tapped channel (result 2 with
 * devicename and channel); request code 4 returns the checked channels (result 4 with sel_list),
 * or all favourite channels (result 4 with isFavorite) when the favourites group is tapped.
 * Leaving by the back key sets no result.
 */
public class ChannelSetActivity extends AppBaseActivity {

	/**
	 * Stays -1 until read from the extras; any value other than 4 gives single-pick mode, where
	 * the start button is hidden and a child tap returns at once.
	 */
	private int requestCode = -1;
	private List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();
	/**
	 * Channels already playing, parsed from the dataList extra; used only to flag ChildInfo rows
	 * as playing.
	 */
	private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
	private ExpandableListView mExpandableListView;
	private ExpandableAdapter mExpandableAdapter;
	private Button mStartBtn;
	private Handler mHandler;
	private DevicesManager devManager;
	private DBhelper mDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channelset);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the key is absent, which still falls into the single-pick
			// branch.
			requestCode = bundle.getInt("requestCode");
			// entries are "channel:deviceName:stop:viewIndex" separated by ';'
			String data = bundle.getString("dataList");
			if (data != null && !"".equals(data)) {
				String[] dataArray = data.split(";");
				for (int i = 0; i < dataArray.length; i++) {
					// Only fields 0 to 2 are read, so the view index is ignored. Boolean.valueOf
					// gives true only for "true" in any letter case; any other stop text reads as
					// false.
					String[] dataValues = dataArray[i].split(":");
					PlayVideoData playVideoData = new PlayVideoData();
					playVideoData.setChannel(Integer.valueOf(dataValues[0]));
					playVideoData.setDeviceName(dataValues[1]);
					playVideoData.setStop(Boolean.valueOf(dataValues[2]));
					mPlayVideoDataList.add(playVideoData);
				}
			}
		}
		devManager = DevicesManager.getInstance(this);
		mDBHelper = DBhelper.getInstance(this);
		// Made before initView because initView hands this handler to the adapter.
		mHandler = new ProcessHandler(this);
		initView();
	}

	private void initView() {
		mHead = (HeadLayout) findViewById(R.id.channelset_head);
		mHead.setTitle(R.string.undo, R.string.title_menu_live, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mStartBtn = (Button) findViewById(R.id.channelset_start_btn);
		if (requestCode == 4) {
			mStartBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressSelDevs();
				}
			});
			// Starts disabled; message 226 enables it once any channel is checked.
			setStartBtnState(false);
		} else {
			mStartBtn.setVisibility(View.GONE);
		}
		getDeviceFromManager();
		// mGroupList is filled just above, so the adapter's first draw already has every device.
		mExpandableAdapter = new ExpandableAdapter(this, mGroupList, false, requestCode == 4, false, requestCode != 4);
		mExpandableAdapter.setmHandler(mHandler);
		mExpandableListView = (ExpandableListView) findViewById(R.id.channelset_listview);
		mExpandableListView.setAdapter(mExpandableAdapter);
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
										long id) {
				if (requestCode != 4) {
					ChildInfo childInfo = mGroupList.get(groupPosition).getListChilds().get(childPosition);
					sendbackResult(childInfo.getDeviceName(), childInfo.getChannel());
				}
				// Always consumes the tap; in multi-select mode a child tap does nothing here.
				return true;
			}
		});
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// in multi-select mode the favourites group stands for "play all favourites"
				if (requestCode == 4 && mGroupList.get(groupPosition).isFavorite()) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFavorite", true);
					setResult(requestCode, new Intent().putExtras(bundle));
					finish();
					return true;
				}
				// Other group taps fall through to the list's own expand and collapse.
				return false;
			}
		});
	}

	/**
	 * One group per device, with channels for logged-in devices only; a favourites group comes
	 * first when any channel is a favourite.
	 */
	private void getDeviceFromManager() {
		mGroupList.clear();
		EyeHomeDevice[] devices = devManager.getAllDevices();
		// With no device array the list stays empty, and no favourites group is built either.
		if (devices == null) {
			return;
		}
		List<ChildInfo> favorites = mDBHelper.loadFavoriteChannels(devices);
		if (favorites != null && favorites.size() > 0) {
			// The favourites group gets dvrId 0 and the favourite flag, which makes
			// refreshDevicesData skip it.
			GroupInfo favoriteGroup = new GroupInfo(0, getString(R.string.title_favorites));
			favoriteGroup.setFavorite(true);
			favoriteGroup.getListChilds().addAll(favorites);
			mGroupList.add(favoriteGroup);
		}
		for (int i = 0; i < devices.length; i++) {
			EyeHomeDevice eyeHomeDevice = devices[i];
			GroupInfo groupInfo = new GroupInfo(eyeHomeDevice.getDvrId(), eyeHomeDevice.getDeviceName());
			addChannels(groupInfo, eyeHomeDevice);
			mGroupList.add(groupInfo);
		}
	}

	private void addChannels(GroupInfo groupInfo, EyeHomeDevice eyeHomeDevice) {
		// Clearing first lets the same method rebuild a group, and it leaves a logged-out device
		// with an empty group instead of old channels.
		groupInfo.getListChilds().clear();
		if (!eyeHomeDevice.isLogined()) {
			return;
		}
		int analogChNum = 0;
		// Only an MDVR that has a login response passes its analog channel count to
		// getChannelName; every other device passes 0.
		if (eyeHomeDevice.getLoginRsp() != null && AppUtil.getDeviceType(eyeHomeDevice) == Intents.DEV_TYPE_MDVR) {
			analogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
		}
		int size = eyeHomeDevice.getChannelNum();
		for (int j = 0; j < size; j++) {
			ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDvrId(), eyeHomeDevice.getDeviceName(),
					AppUtil.getChannelName(this, j, analogChNum), j, null);
			childInfo.setOnline(devManager.checkChannleIsOnline(eyeHomeDevice.getDvrId(), j));
			// channels already playing in a window show the playing icon
			childInfo.setStop(checkChannelIsPlay(eyeHomeDevice.getDeviceName(), j));
			groupInfo.getListChilds().add(childInfo);
		}
	}

	/**
	 * A device whose login state changed while the screen is open gets its channels again.
	 */
	private void refreshDevicesData(int dvrId) {
		EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
		if (eyeHomeDevice == null) {
			return;
		}
		for (GroupInfo groupInfo : mGroupList) {
			// A group is rebuilt only when its device is logged out or its channel count differs.
			// For example, a group left empty while the device was offline gets 8 new rows once
			// the device logs in with 8 channels. A logged-in device with the same count keeps its
			// rows and their check marks.
			if (!groupInfo.isFavorite() && groupInfo.getDvrId() == dvrId
					&& (!eyeHomeDevice.isLogined() || groupInfo.getListChilds().size() != eyeHomeDevice.getChannelNum())) {
				addChannels(groupInfo, eyeHomeDevice);
			}
		}
	}

	private boolean checkChannelIsPlay(String deviceName, int channel) {
		for (PlayVideoData playVideoData : mPlayVideoDataList) {
			// Names are compared trimmed and ignoring case, so " Cam1" matches "cam1".
			if (deviceName.trim().equalsIgnoreCase(playVideoData.getDeviceName().trim())
					&& channel == playVideoData.getChannel()) {
				return true;
			}
		}
		return false;
	}

	private ArrayList<ChildInfo> getSelList() {
		ArrayList<ChildInfo> selList = new ArrayList<ChildInfo>();
		for (GroupInfo groupInfo : mGroupList) {
			// A checked channel counts only inside a group whose own select flag is set.
			if (groupInfo.isSelect()) {
				for (ChildInfo childInfo : groupInfo.getListChilds()) {
					if (childInfo.isSelect()) {
						selList.add(childInfo);
					}
				}
			}
		}
		return selList;
	}

	private void setStartBtnState(boolean enabled) {
		mStartBtn.setEnabled(enabled);
		mStartBtn.setBackgroundColor(getResources().getColor(
				enabled ? R.color.start_live_color : R.color.live_type_btn_def));
	}

	private void progressSelDevs() {
		ArrayList<ChildInfo> selList = getSelList();
		if (selList.size() > 0) {
			Bundle bundle = new Bundle();
			// An empty devicename and channel 0 go along with the list, under the same keys a
			// single pick returns.
			bundle.putString("devicename", "");
			bundle.putInt("channel", 0);
			bundle.putParcelableArrayList("sel_list", selList);
			setResult(requestCode, new Intent().putExtras(bundle));
			finish();
		} else {
			CustomToast.makeText(this, R.string.no_selected_devices, CustomToast.LENGTH_LONG, 0).show();
		}
	}

	private void sendbackResult(String deviceName, int channel) {
		Bundle bundle = new Bundle();
		bundle.putString("devicename", deviceName);
		bundle.putInt("channel", channel);
		setResult(requestCode, new Intent().putExtras(bundle));
		finish();
	}

	@Override
	protected void onResume() {
		// Adds this activity to the application's list on every resume; onDestroy removes it.
		application.addActivity(this);
		// Safe to repeat: the receiver is registered only the first time.
		initBroadcastReceiver();
		// Login-state messages reach this screen only while it is in front; onPause detaches the
		// handler.
		devManager.setAddDevHandler(mHandler);
		super.onResume();
	}

	@Override
	protected void onPause() {
		devManager.setAddDevHandler(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		mHandler = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller receives RESULT_CANCELED; the head's undo
		// button goes through here as well.
		finish();
	}

	/**
	 * Static, holding the activity by a weak reference, so queued messages don't keep a destroyed
	 * activity alive; once the activity is collected, messages are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ChannelSetActivity> mWeakReference;

		public ProcessHandler(ChannelSetActivity channelSetActivity) {
			mWeakReference = new WeakReference<ChannelSetActivity>(channelSetActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelSetActivity mChannelSetActivity = mWeakReference.get();
			if (mChannelSetActivity == null) {
				return;
			}
			switch (msg.what) {
				// 601/602: login state of the device in arg2 changed
				case 601:
				case 602:
					mChannelSetActivity.refreshDevicesData(msg.arg2);
					// Redraws after the rebuild so the new or emptied channel rows show.
					mChannelSetActivity.mExpandableAdapter.notifyDataSetChanged();
					break;
				// 226: a checkbox changed; the start button is enabled while any channel is checked
				case 226:
					mChannelSetActivity.setStartBtnState(mChannelSetActivity.getSelList().size() > 0);
					break;
			}
		}
	}
}
