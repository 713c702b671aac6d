/*
 * Hosts the tablet screens. onCreate wires the menu and a local receiver, then starts at once or
 * only after the permission flow, and start shows Live on a first creation. showScreen is the one
 * path that changes screens and records the current menu id, and both the menu clicks and forward
 * go through it. Settings is built as a plain view by showSettings, and its pages swap inside its
 * content area through showSettingPage. The device panel lives for one visit of Settings and is
 * dropped when Settings goes.
 */
package com.zalronex.client.hd.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.AppBaseActivity;
import com.dallatia.rxcam.activity.StartupActivity;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.gc.materialdesign.views.Dialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zalronex.client.R;
import com.zalronex.client.hd.customadapter.FavoriteChannelExpandableAdapter;
import com.zalronex.client.hd.customadapter.SettingItemInfoAdapter;
import com.zalronex.client.hd.customwigdet.FavriteExpandableListView;
import com.zalronex.client.hd.customwigdet.SettingHeadLayout;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet part's start and host: a title bar, a menu of its screens (Live, Playback, Pictures,
 * Local records, Settings) and a container that shows one screen at a time. Started without the
 * phone's StartupActivity it asks for the same permissions and does the same start work itself.
 * It hands the local broadcasts of logins, channel status and alarms to the screen shown, and the
 * scanner's result (request 100) to the device panel shown in the container.
 */
public class MainFragmentActivity extends AppBaseActivity {

	/** The display's size in pixels; the popups of the live screen are sized from it. */
	public static int width, height;

	private static final int REQUEST_SCAN = 100;
	/**
	 * These actions must match the senders' actions exactly, or forward never sees the broadcasts.
	 */
	private static final String ACTION_LOGIN_DATA_CHANGE = "com.dallatia.rxcamhd.LOGIN_DATA_CHANGE";
	private static final String ACTION_DEV_LOGIN_PLAY = "com.zalronex.clienthd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO";
	/**
	 * Used both to attach the click listener and to recolour the entries in showScreen.
	 */
	private static final int[] MENU_IDS = { R.id.menu_live, R.id.menu_playback, R.id.menu_picture,
			R.id.menu_local_play, R.id.menu_setting };

	/**
	 * 0 matches no menu id, so the first showScreen call always goes through.
	 */
	private int mCurrMenuId = 0;
	private BroadcastReceiver mLocalReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_fragment_activity);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Stored in static fields so other classes can read them without a reference to this
		// activity; they are recomputed on each creation.
		width = metric.widthPixels;
		height = metric.heightPixels;
		AppUtil.isTable = true;

		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(mMenuClickListener);
		}
		initBroadcastReceiver();
		mLocalReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				forward(intent);
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_LOGIN_DATA_CHANGE);
		filter.addAction(ACTION_DEV_LOGIN_PLAY);
		filter.addAction(Intents.ACTION_REFRESH_VIDEOSTATUS);
		filter.addAction(Intents.ACTION_PLAY_ALARM_VIDEO);
		// Registered here and removed in onDestroy, so the receiver lives as long as the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, filter);

		// isInitLib is true once the start work has run in this process, by StartupActivity or by
		// start here, and then the permission flow is skipped. With a saved state the fragment
		// manager restores the shown fragment, so Live is only added on a first creation.
		if (Intents.isInitLib) {
			start(savedInstanceState == null);
		} else {
			requestPermissionList(savedInstanceState == null);
		}
	}

	/** The permissions of StartupActivity; once granted the program starts. */
	private void requestPermissionList(final boolean isFirstCreate) {
		// requestEachCombined yields one Permission for all three: granted only when every one is
		// granted, with shouldShowRequestPermissionRationale true when a denied one can still be
		// asked for.
		new RxPermissions(this)
				.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							start(isFirstCreate);
						} else {
							showPermissionDialog(permission.shouldShowRequestPermissionRationale,
									isFirstCreate);
						}
					}
				});
	}

	/**
	 * Denied: while Android can still ask, the dialog's one button asks again; otherwise it
	 * exits, or opens this app's page of the system settings and exits.
	 */
	private void showPermissionDialog(final boolean canAskAgain, final boolean isFirstCreate) {
		// When canAskAgain is true the cancel text is null, leaving only the accept button
		// labelled as a next step; otherwise the buttons are exit and go to setup.
		Dialog dialog = new Dialog(this, getString(R.string.title_notice),
				getString(R.string.permission_denied),
				canAskAgain ? null : getString(R.string.exip_app),
				getString(canAskAgain ? R.string.next_step : R.string.go_to_setup));
		// Not cancelable, so the user has to pick one of its buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canAskAgain) {
					requestPermissionList(isFirstCreate);
					return;
				}
				// Opens this package's app details page in the system settings, where the
				// permissions can be switched on; the activity then ends.
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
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

	/** StartupActivity's start work (once per process), the image loader, then Live. */
	private void start(boolean isFirstCreate) {
		// Guards the once-per-process work; the flag is set last, after the devices are loaded
		// from the database.
		if (!Intents.isInitLib) {
			AppUtil.startInit(getApplicationContext());
			AppUtil.init(this);
			StartupActivity.updataUpgradePwd(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
		}
		// Done on every start, even when StartupActivity already did the start work.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		if (!ImageLoader.getInstance().isInited()) {
			// Configured once per process: LIFO loads the most recently requested image first,
			// loader threads run at priority 3 (NORM_PRIORITY - 2), and disk cache files are named
			// by the MD5 of the image URI.
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build());
		}
		// On recreation the restored fragment stays and no screen is forced.
		if (isFirstCreate) {
			showScreen(R.id.menu_live);
		}
	}

	private final View.OnClickListener mMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showScreen(v.getId());
		}
	};

	/**
	 * Replaces the screen in the container by the menu entry's (Settings: a view, no fragment)
	 * and brings it up at once, so a forwarded broadcast finds it ready.
	 */
	private void showScreen(int menuId) {
		// A tap on the entry already shown does nothing, so its screen and state are kept.
		if (menuId == mCurrMenuId) {
			return;
		}
		// Stays null for Settings, which has no fragment.
		Fragment fragment = null;
		if (menuId == R.id.menu_live) {
			fragment = new LiveFragment();
		} else if (menuId == R.id.menu_playback) {
			fragment = new PlaybackFragment();
		} else if (menuId == R.id.menu_picture) {
			fragment = new PictureFragment();
		} else if (menuId == R.id.menu_local_play) {
			fragment = new LocalPlayFragment();
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment shown = fm.findFragmentById(R.id.main_fragment_container);
		// replace drops whatever fragment is shown, while Settings only removes it and gets its
		// view from showSettings. commitAllowingStateLoss lets this run from a broadcast after the
		// state was saved without throwing.
		if (fragment != null) {
			fm.beginTransaction().replace(R.id.main_fragment_container, fragment)
					.commitAllowingStateLoss();
		} else if (shown != null) {
			fm.beginTransaction().remove(shown).commitAllowingStateLoss();
		}
		// Runs the transaction now, so forward can cast shownScreen() to the new fragment right
		// after this call.
		fm.executePendingTransactions();
		// Also called for fragment screens, where it tears down a Settings view left from before.
		showSettings(menuId == R.id.menu_setting);
		mCurrMenuId = menuId;
		// Highlights the chosen entry; the rest get the plain menu colour.
		for (int id : MENU_IDS) {
			((TextView) findViewById(id)).setTextColor(getResources().getColor(
					id == menuId ? R.color.live_type_btn_sel : R.color.menu_text_color));
		}
	}

	private Fragment shownScreen() {
		// Null while Settings is shown, as it has no fragment.
		return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	private void forward(Intent intent) {
		String action = intent.getAction();
		Bundle data = intent.getExtras();
		// Every handled action reads extras, so a broadcast without any is ignored.
		if (data == null) {
			return;
		}
		Fragment shown = shownScreen();
		if (ACTION_LOGIN_DATA_CHANGE.equals(action)) {
			// Login changes only reach Live and Playback; on other screens they are dropped.
			if (shown instanceof LiveFragment) {
				((LiveFragment) shown).progressReceive(intent);
			} else if (shown instanceof PlaybackFragment) {
				((PlaybackFragment) shown).progressReceive(intent);
			}
		} else if (Intents.ACTION_REFRESH_VIDEOSTATUS.equals(action)) {
			if (shown instanceof LiveFragment) {
				((LiveFragment) shown).refreshVideoStatus(data.getInt("dvrId"), data.getInt("type"));
			}
		} else if (ACTION_DEV_LOGIN_PLAY.equals(action)) {
			// channel -1: all the device's channels
			int channel = data.getInt("channel", -1);
			// Channel 5 is passed on as "5" and the default -1 as "". showScreen runs its
			// transaction at once, so the cast that follows finds the LiveFragment.
			showScreen(R.id.menu_live);
			((LiveFragment) shownScreen()).playVideoByNotification(data.getString("devicename"),
					channel < 0 ? "" : String.valueOf(channel), data.getBoolean("push"), 0,
					data.getBoolean("isFromDevAdd"));
		} else if (Intents.ACTION_PLAY_ALARM_VIDEO.equals(action)) {
			// isPlayLive picks Live with the alarm's push type; otherwise Playback at play_time,
			// where the channel extra is read as an int and turned to text.
			if (data.getBoolean("isPlayLive")) {
				showScreen(R.id.menu_live);
				((LiveFragment) shownScreen()).playVideoByNotification(data.getString("devicename"),
						data.getString("channel"), true, data.getInt("pushType"), false);
			} else {
				showScreen(R.id.menu_playback);
				((PlaybackFragment) shownScreen()).playVideoByNotification(
						data.getString("devicename"), String.valueOf(data.getInt("channel")),
						data.getLong("play_time"), data.getInt("type"));
			}
		}
	}

	/** The scanned code goes to the device panel when the container shows it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left to the base class alone.
		if (requestCode != REQUEST_SCAN) {
			return;
		}
		// Cleared on any scanner result, a cancelled one too.
		SettingDeviceLinearLayout.isOpenCamera = false;
		// mDevicePanel is null outside Settings, and then the instanceof check drops the result.
		View panel = mDevicePanel;
		if (resultCode == RESULT_OK && data != null && panel instanceof SettingDeviceLinearLayout) {
			((SettingDeviceLinearLayout) panel).setDDNSID(data.getStringExtra("decode_content"));
		}
	}

	// ---- Settings: the settings list, the header and the page it heads --------------------------

	private View mSettingView;
	private SettingHeadLayout mSettingHead;
	private ViewGroup mSettingContent;
	private View mNetworkBtn;
	/** The device page of this visit of Settings and the device it was opened with (null: add). */
	private SettingDeviceLinearLayout mDevicePanel;
	/**
	 * The edited device, read by the network page for the device name; null while adding.
	 */
	private EyeHomeDevice mEditDevice;

	/** Puts Settings into the container, the devices shown, or takes it away. */
	private void showSettings(boolean show) {
		ViewGroup container = (ViewGroup) findViewById(R.id.main_fragment_container);
		if (mSettingView != null) {
			// The old panel stops listening before its view goes; Settings is rebuilt from nothing
			// on every visit.
			if (mDevicePanel != null) {
				mDevicePanel.setAddDevHandlerNull();
			}
			container.removeView(mSettingView);
			mSettingView = null;
			// Dropping the panel makes openDevicePage build a new one on the next visit.
			mDevicePanel = null;
		}
		if (!show) {
			return;
		}
		// Inflated without attaching and added by hand, so mSettingView holds the Settings root
		// itself, which removeView needs later.
		mSettingView = getLayoutInflater().inflate(R.layout.setting_view, container, false);
		container.addView(mSettingView);
		mSettingHead = (SettingHeadLayout) mSettingView.findViewById(R.id.setting_head);
		mSettingContent = (ViewGroup) mSettingView.findViewById(R.id.setting_content);
		mNetworkBtn = mSettingView.findViewById(R.id.setting_network_btn);
		final SettingItemInfoAdapter items = new SettingItemInfoAdapter(this);
		ListView itemList = (ListView) mSettingView.findViewById(R.id.setting_item_list);
		itemList.setAdapter(items);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only two pages come from this list: the devices entry opens the devices, and any
				// other entry opens the favourites.
				boolean devices = ((SettingItemInfoAdapter.SettingItem) items.getItem(position)).itemName
						.equals(getString(R.string.title_menu_device));
				items.setmSelectedTag(devices ? R.string.title_menu_device : R.string.title_favorites);
				items.notifyDataSetChanged();
				showSettingPage(items.getmSelectedTag());
			}
		});
		View.OnClickListener headListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order: add button, save text, network button, then the back area by
				// the current title.
				int title = mSettingHead.getHeadTitleId();
				if (v == mSettingHead.actionBtn) {
					// null opens the device page empty, for adding.
					openDevicePage(null);
				} else if (v == mSettingHead.actionText) {
					mDevicePanel.saveDeviceDBInfo();
				} else if (v == mNetworkBtn) {
					showSettingPage(R.string.lable_network);
				} else if (title == R.string.lable_network) {
					showSettingPage(R.string.title_edit_device);
				} else if (title == R.string.title_config_new_devices || title == R.string.title_edit_device) {
					// Back from the device page restores the device's old values, dropping unsaved
					// edits, then lists the devices.
					mDevicePanel.recoverOldDeviceInfo();
					showSettingPage(R.string.title_menu_device);
				}
			}
		};
		mSettingHead.actionBtn.setOnClickListener(headListener);
		mSettingHead.actionText.setOnClickListener(headListener);
		mSettingHead.gobackDeviceLayout.setOnClickListener(headListener);
		mNetworkBtn.setOnClickListener(headListener);
		// Settings always opens on the devices list.
		items.setmSelectedTag(R.string.title_menu_device);
		showSettingPage(R.string.title_menu_device);
	}

	/** The device page, empty to add a device or filled with device to edit it. */
	private void openDevicePage(EyeHomeDevice device) {
		// One panel per Settings visit, reused between the add and edit pages.
		if (mDevicePanel == null) {
			mDevicePanel = new SettingDeviceLinearLayout(this);
		}
		// Kept for the network page, which needs the device's name.
		mEditDevice = device;
		mDevicePanel.refreshDevices();
		mDevicePanel.initDeviceInfo(device);
		showSettingPage(device == null ? R.string.title_config_new_devices : R.string.title_edit_device);
	}

	/**
	 * Heads and shows a settings page: the devices, the device page (listening to logins only
	 * while shown), the edited device's network page or the favourites editor.
	 */
	private void showSettingPage(int titleId) {
		// Every page change first stops the panel listening, and only the device-page branch below
		// starts it again, so it hears logins only while on screen.
		if (mDevicePanel != null) {
			mDevicePanel.setAddDevHandlerNull();
		}
		mSettingContent.removeAllViews();
		mSettingHead.setHeadTitle(titleId);
		// The network button shows only on the edit page, the one page where mEditDevice is set.
		mNetworkBtn.setVisibility(titleId == R.string.title_edit_device ? View.VISIBLE : View.GONE);
		if (titleId == R.string.title_menu_device) {
			final EyeHomeDevice[] devices = DevicesManager.getInstance(this).getAllDevices();
			List<String> names = new ArrayList<String>();
			// A null device array gives an empty list.
			for (int i = 0; devices != null && i < devices.length; i++) {
				names.add(devices[i].getDeviceName());
			}
			ListView list = new ListView(this);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row position indexes devices directly, as names was built in the same
					// order.
					openDevicePage(devices[position]);
				}
			});
			mSettingContent.addView(list);
		} else if (titleId == R.string.title_favorites) {
			mSettingContent.addView(favoritesEditor());
		} else if (titleId == R.string.lable_network) {
			// The Handler is made on the main thread, so it posts to the UI thread.
			ConfNetworkLayout network = new ConfNetworkLayout(this, new Handler());
			mSettingContent.addView(network);
			Bundle data = new Bundle();
			// This page is reached only from the edit page, after openDevicePage set mEditDevice.
			data.putString("devicename", mEditDevice.getDeviceName());
			network.onResume(data);
		} else {
			// Both the add and the edit titles land here.
			mSettingContent.addView(mDevicePanel);
			mDevicePanel.setAddDevHandler();
		}
	}

	/** Every device's channels, ticked when a favourite; a tap saves or deletes the favourite. */
	private View favoritesEditor() {
		final DBhelper db = DBhelper.getInstance(this);
		final FavoriteChannelExpandableAdapter adapter = new FavoriteChannelExpandableAdapter(this,
				db.loadAllChannelInFavorite(DevicesManager.getInstance(this).getAllDevices()));
		FavriteExpandableListView list = new FavriteExpandableListView(this, null);
		list.setAdapter(adapter);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				ChildInfo channel = (ChildInfo) adapter.getChild(group, child);
				// Flag 1 marks a favourite: a tap deletes it from the database and unticks it,
				// otherwise it saves and ticks it, and notifyDataSetChanged redraws the row.
				if (channel.getFavoriteFlag() == 1) {
					db.deleteFavorite(channel.getDeviceName(), channel.getChannel());
					channel.setFavoriteFlag(0);
				} else {
					db.saveFavorite(channel.getDeviceName(), channel.getChannel());
					channel.setFavoriteFlag(1);
				}
				adapter.notifyDataSetChanged();
				// true consumes the click, so the list does nothing more with it.
				return true;
			}
		});
		return list;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super, so no broadcast reaches forward while the activity is torn
		// down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
		super.onDestroy();
	}
}
