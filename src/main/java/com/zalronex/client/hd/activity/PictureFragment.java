/*
 * Shows the stored snapshot pictures in a fragment. An expandable list of groups and children sits
 * beside a content area, and that area holds either a grid of images or a full-screen pager for
 * browsing them. Both adapters read two shared lists: listGroups, which backs the expandable list,
 * and mMediaInfoList, which holds either every image or the images of one tapped child, as
 * isAllShowViews records. Deleting from the grid or the gallery opens a PromptDialog that sends
 * message 502 to ProcessHandler, and handling 502 calls progressDialogOperation, which picks a
 * delete routine. The deletes change the database, the files and both lists on the main thread,
 * then send 0 or 184 so the adapters refresh. onActivityCreated must run before onResume, because
 * onResume uses the views and helpers it creates, and onResume in turn creates the handler and
 * progress dialog that the deletes need.
 */
package com.zalronex.client.hd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuExpandableListView;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.ViewPagerFixed;
import com.dallatia.rxcam.customwidget.photoview.PhotoView;
import com.dallatia.rxcam.customwidget.stickygridheaders.StickyGridHeadersGridView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.zalronex.client.hd.customadapter.CustomExpandableAdapter;
import com.zalronex.client.hd.customadapter.ImgVideoAdapter;
import com.zalronex.client.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment {

	private static final String TAG = PictureFragment.class.getSimpleName();

	/**
	 * The expandable adapter is given this list object in initPictureListView. From then on it is
	 * only changed in place (clear, addAll, remove), and the list view is updated with
	 * notifyDataSetChanged, never by passing in a new list.
	 */
	private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();

	private DevicesManager mDevicesManager;
	private SCDevice mScDevice;
	private DBhelper mDBhelper;

	private SwipeMenuExpandableListView mPictureExpandableListView = null;
	private CustomExpandableAdapter mPictureExpandableAdapter = null;
	private PictureViewPageAdapter mPictureViewPageAdapter = null;

	/**
	 * Positions in the grid, the pager and the gallery's "n/total" label all index into this list.
	 * It holds every image when isAllShowViews is true, or one child's images after
	 * showSelectPictureView.
	 */
	private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
	private StickyGridHeadersGridView mPictureGridView;
	private LinearLayout mPictureContentLayout;
	private LinearLayout mPictureTool;
	private ImgVideoAdapter mImageAdapter;
	private ButtonIconText mDeleteBtn;
	private ButtonIconText mClearBtn;
	private ButtonIconText mCancelBtn;
	private ButtonIcon mDeletePageViewerBtn;

	private View mPicturesView;
	private View mPicturesGalleryView;
	private TextView mShowPictureInfoTextView;
	private ButtonIcon mGobackImageView;
	private ButtonIcon mShareBtn;

	private RelativeLayout mPictureGalleryTitle;
	private LinearLayout mDeleteToolLayout;
	private ViewPagerFixed mViewPager;

	/**
	 * The group and child last tapped in the expandable list, or -1 when none is chosen. The
	 * filtered delete branches index listGroups with them, so they must still point at an existing
	 * child.
	 */
	private int mCurrGroupPos = -1;
	private int mCurrChildPos = -1;

	/**
	 * Makes the setup part of onResume run once between two onStop calls, since onStop resets it
	 * to false.
	 */
	private boolean isResume = false;
	/**
	 * True while the grid shows every image. It is set to false once a child is tapped, and each
	 * delete routine checks it to pick a branch.
	 */
	private boolean isAllShowViews = true;

	private FrameLayout mDeviceListLayout;

	private PromptDialog mPromptDialog;

	/**
	 * These three fields are used only by the swipe delete of a whole group, which fills mGirdList
	 * from the database using this device name and id.
	 */
	private int dvrID = -1;
	private String devicename;
	private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();

	private Handler mHandler;

	/**
	 * Handler that runs on the main thread. The deletes run on it, so the adapters' lists only
	 * change on the UI thread. The weak reference keeps queued messages from holding the
	 * fragment alive.
	 */
	static class ProcessHandler extends Handler {

		/**
		 * Read once per message in handleMessage.
		 */
		WeakReference<PictureFragment> mWeakReference;

		public ProcessHandler(PictureFragment pictureFragment) {
			mWeakReference = new WeakReference<PictureFragment>(pictureFragment);
		}

		@Override
		public void handleMessage(Message msg) {

			PictureFragment pictureFragment = mWeakReference.get();

			// Message 0 ends a delete that showed the progress dialog, so it dismisses the dialog
			// before refreshing. Message 184 ends a swipe delete, which shows no dialog. For
			// message 502, arg1 is compared against the message string ids passed to
			// setDialogInfo, and obj is cast to the Boolean given there.
			switch (msg.what) {
			case 0:
				if (pictureFragment.mProgressDialog.isShowing())
					pictureFragment.mProgressDialog.dismiss();
				pictureFragment.refreshUIAfterDel();
				break;
			case 184:
				pictureFragment.refreshUIAfterDel();
				break;
			case 502:
				pictureFragment.progressDialogOperation(msg.arg1,
						(Boolean) msg.obj);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Created in onResume. deleteSelPicture and deleteSelListChild show it, and handler message 0
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.picture_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDevice();
		initPictureListView();
		// Only sendImage reads imageDIR; the other paths call getSnapshotImageDir each time they
		// need it.
		imageDIR = ApplicationAttr.getSnapshotImageDir();
	}

	@Override
	public void onResume() {
		// On a repeated resume without an onStop in between, the lists, views and handler are kept
		// as they are.
		if (isResume) {
			super.onResume();
			return;
		}
		// The data is reloaded before the grid and gallery are built, so both adapters start from
		// the current database contents.
		getAllPictures();
		isAllShowViews = true;
		showPicturesViews();
		showPictureGalleryView();
		mImageAdapter.notifyDataSetChanged();
		mPictureExpandableAdapter.notifyDataSetChanged();
		// A new handler and progress dialog are made on each full resume. Any delete, prompt or
		// swipe before this point has no handler to post to.
		mHandler = new ProcessHandler(this);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMsgText(R.string.deleting_files);
		super.onResume();
		isResume = true;
	}

	/**
	 * Clears both lists in place and refills them from the database. A null result leaves that
	 * list empty.
	 */
	private void getAllPictures() {
		listGroups.clear();
		mMediaInfoList.clear();
		List<GroupInfo> lGroups = mDBhelper.loadPictureData();
		List<MediaInfo> mediaInfoList = mDBhelper.getAllImageMediaInfo();

		if (lGroups != null)
			listGroups.addAll(lGroups);
		if (mediaInfoList != null)
			mMediaInfoList.addAll(mediaInfoList);
	}

	/**
	 * Runs when leaving the gallery. In filtered mode it reloads the tapped child's images if
	 * mCurrGroupPos is still in range. If not, it resets both positions to -1; for example,
	 * mCurrGroupPos 2 with only 2 groups left is out of range. With no images shown, it does
	 * nothing.
	 */
	private void reShowPictureView() {
		if (mMediaInfoList.size() > 0) {
			if (isAllShowViews) {
				refreshUIAfterDel();
			} else {
				if (listGroups != null && listGroups.size() > mCurrGroupPos
						&& mCurrGroupPos != -1 && mCurrChildPos != -1) {
					ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter
							.getChild(mCurrGroupPos, mCurrChildPos);
					showSelectPictureView(listChild.getMediaInfoList());
				} else {
					mCurrGroupPos = -1;
					mCurrChildPos = -1;
				}
			}
			mDeviceListLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		// Takes the pager pages and the cached grid or gallery view out of their parents. The next
		// onResume then adds them back through showPicturesViews and setAdapter.
		mViewPager.removeAllViews();
		mPictureContentLayout.removeAllViews();
		super.onStop();
		isResume = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches each singleton only when its field is still null, so SCDevice.init runs at most once
	 * per fragment instance.
	 */
	private void initDevice() {
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
	}

	private void initPictureListView() {

		// The views are looked up in the activity's layout, not in the view returned by
		// onCreateView, so that layout must contain these ids.
		mDeviceListLayout = (FrameLayout) getActivity().findViewById(
				R.id.picture_list_layout);

		mPictureExpandableListView = (com.baoyz.swipemenulistview.SwipeMenuExpandableListView) getActivity()
				.findViewById(R.id.picture_list_expandble);
		mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(),
				listGroups, 0);
		mPictureExpandableListView.setAdapter(mPictureExpandableAdapter);

		initSwipeMenuListView();

		mPictureExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id) {
						ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter
								.getChild(groupPosition, childPosition);
						// The positions are stored and the old selection flags are cleared before
						// mMediaInfoList is swapped for the child's images.
						mCurrGroupPos = groupPosition;
						mCurrChildPos = childPosition;
						cancelSel();
						mDeleteBtn.getTextView().setText(R.string.bt_delete);
						showSelectPictureView(listChild.getMediaInfoList());
						// From here on, the delete routines take their filtered branch and use
						// mCurrGroupPos and mCurrChildPos.
						isAllShowViews = false;
						return false;
					}
				});

		mPictureContentLayout = (LinearLayout) getActivity().findViewById(
				R.id.picture_items_content);

		mPictureTool = (LinearLayout) getActivity().findViewById(
				R.id.picture_tool);
		// The visibility of this tool bar doubles as the grid's edit-mode flag: the grid click
		// handler checks isShown to choose between selecting an item and opening the gallery.
		mPictureTool.setVisibility(View.GONE);
		mDeleteBtn = (ButtonIconText) getActivity().findViewById(
				R.id.delete_picture);
		mDeleteBtn.setOnClickListener(btnOnClickListener);
		mClearBtn = (ButtonIconText) getActivity().findViewById(
				R.id.clear_picture);
		mClearBtn.setOnClickListener(btnOnClickListener);
		mCancelBtn = (ButtonIconText) getActivity().findViewById(
				R.id.cancel_picture);
		mCancelBtn.setOnClickListener(btnOnClickListener);

		mPromptDialog = new PromptDialog(getActivity());
	}

	/**
	 * The Delete button sends msg_confirm_delete_images with true, which deletes the selected
	 * items. The gallery delete sends it with false, which deletes the current page.
	 * msg_confirm_delete_images_all comes from Clear and removes everything on show, whatever the
	 * flag is.
	 */
	private void progressDialogOperation(int message, boolean falg) {
		if (message == R.string.msg_confirm_delete_images) {
			if (falg) {
				deleteSelPicture();
				mDeleteBtn.getTextView().setText(R.string.bt_delete);
			} else {
				deleteSelPictureInCurrPage();
			}

		} else if (message == R.string.msg_confirm_delete_images_all) {
			deleteSelListChild();
			mPictureTool.setVisibility(View.GONE);
		}

	}

	/**
	 * The grid view and its adapter are inflated once and cached. Later calls only attach the
	 * cached view to the content layout again.
	 */
	private void showPicturesViews() {
		if (mPicturesView == null) {
			mPicturesView = LayoutInflater.from(getActivity()).inflate(
					R.layout.sel_picture_views, null, true);

			mPictureGridView = (StickyGridHeadersGridView) mPicturesView
					.findViewById(R.id.picture_gridview);
			mImageAdapter = new ImgVideoAdapter(getActivity(), mMediaInfoList,
					0, mPictureGridView);
			mPictureGridView.setAdapter(mImageAdapter);

			mPictureGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View view, int arg2, long arg3) {
							// A long press turns on edit mode; items are then selected by ordinary
							// taps.
							mPictureTool.setVisibility(View.VISIBLE);
							mDeleteBtn.getTextView().setText(R.string.bt_delete);
							mImageAdapter.setEdit(true);
							return false;
						}
					});
			mPictureGridView.setOnItemClickListener((new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					MediaInfo mediaInfo = mMediaInfoList.get(position);
					// In edit mode a tap flips the item's selection and relabels the button with
					// the count. For example, with three items selected the label becomes the
					// delete text followed by "(3)".
					if (mPictureTool.isShown()) {
						if (mediaInfo.isSelect()) {
							mediaInfo.setSelect(false);
						} else {
							mediaInfo.setSelect(true);
						}

						int total = getAllSelViews();
						if (total > 0) {
							mDeleteBtn
									.getTextView()
									.setText(
											getString(R.string.bt_delete)
													+ "("
													+ total
													+ ")");
						} else {
							mDeleteBtn
									.getTextView()
									.setText(getString(R.string.bt_delete));
						}
						mImageAdapter.notifyDataSetChanged();
					} else {
						// Outside edit mode a tap opens the gallery at the tapped position and
						// hides the group list.
						addPictureGalleryView(position);
						mDeviceListLayout.setVisibility(View.GONE);
					}

				}
			}));
		}
		mPictureContentLayout.removeAllViews();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPictureContentLayout.addView(mPicturesView, p);
	}

	/**
	 * Counts the selected items with a full pass over mMediaInfoList.
	 */
	private int getAllSelViews() {
		int total = 0;
		for (MediaInfo mediaInfo : mMediaInfoList) {
			if (mediaInfo.isSelect()) {
				total++;
			}
		}
		return total;
	}

	/**
	 * Copies the child's items into the shared list in place, so the grid and pager then show only
	 * that child. A null or empty list leaves nothing shown.
	 */
	private void showSelectPictureView(List<MediaInfo> dataList) {
		mMediaInfoList.clear();
		if (dataList != null && dataList.size() > 0) {
			mMediaInfoList.addAll(dataList);
		}
		refreshUIAfterDel();
	}

	/**
	 * Leaves edit mode and clears every selection flag in the list currently shown.
	 */
	private void cancelSel() {
		mImageAdapter.setEdit(false);
		for (MediaInfo mediaInfo : mMediaInfoList) {
			if (mediaInfo.isSelect()) {
				mediaInfo.setSelect(false);
			}
		}
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * This runs posted to the handler. The lists are mutated here, and the adapters are refreshed
	 * when message 0 reaches the handler. setDeleteThreadRunning brackets the whole operation.
	 */
	private void deleteSelListChild() {

		// The dialog is shown first, and the runnable waits in the handler queue, so the dialog is
		// on screen before the blocking work starts.
		mProgressDialog.show();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mImageAdapter.setDeleteThreadRunning(true);
				// In all-images mode every shown image is removed from the database and from disk,
				// then both lists are emptied.
				if (isAllShowViews) {

					for (MediaInfo mediaInfo : mMediaInfoList) {
						mDBhelper.deletePicture(mediaInfo.getDvrID(),
								mediaInfo.getImageName());
						AppUtil.deleteFile(ApplicationAttr
								.getSnapshotImageDir()
								+ mediaInfo.getImageName());
					}

					listGroups.clear();
					mMediaInfoList.clear();
					mDBhelper.getAllImageMediaInfo().clear();
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
				} else {
					// In filtered mode the tapped child is removed as a whole, and its group is
					// removed too if it is left with no children.
					GroupInfo listGroup = listGroups.get(mCurrGroupPos);
					List<ChildInfo> listChilds = listGroup.getListChilds();

					for (MediaInfo mediaInfo : mMediaInfoList) {
						mDBhelper.deletePicture(mediaInfo.getDvrID(),
								mediaInfo.getImageName());
						AppUtil.deleteFile(ApplicationAttr
								.getSnapshotImageDir()
								+ mediaInfo.getImageName());
					}

					listChilds.remove(mCurrChildPos);
					if (listChilds.size() == 0) {
						listGroups.remove(mCurrGroupPos);
					}
					mMediaInfoList.clear();
					mDBhelper.getAllImageMediaInfo().clear();
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
				}
				mImageAdapter.setDeleteThreadRunning(false);
			}

		});
	}

	/**
	 * Deletes only the selected items, keeping the database, the files, mMediaInfoList and the
	 * group tree in step.
	 */
	private void deleteSelPicture() {
		mProgressDialog.show();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mImageAdapter.setDeleteThreadRunning(true);
				if (isAllShowViews) {

					// After each removal, i and size both go back by one so the next item, which
					// shifted into slot i, is checked too. Trace for [A, B*, C*] with B and C
					// selected: at i=1, B is removed and i=0, size=2; at i=1, C is removed and
					// i=0, size=1; the loop then ends.
					int size = mMediaInfoList.size();
					for (int i = 0; i < size; i++) {
						MediaInfo mediaInfo = mMediaInfoList.get(i);
						if (mediaInfo.isSelect()) {
							mDBhelper.deletePicture(mediaInfo.getDvrID(),
									mediaInfo.getImageName());
							AppUtil.deleteFile(ApplicationAttr
									.getSnapshotImageDir()
									+ mediaInfo.getImageName());
							mMediaInfoList.remove(i);
							// findMediaPosition gives the [group, child] indices that hold this
							// item. The item is removed from that child's list by indexOf, and an
							// emptied child or group is dropped as well.
							int[] pos = GroupInfo.findMediaPosition(listGroups, mediaInfo);
							GroupInfo listGroup = listGroups.get(pos[0]);
							List<ChildInfo> listChilds = listGroup
									.getListChilds();
							List<MediaInfo> dataList = listChilds.get(
									pos[1])
									.getMediaInfoList();
							dataList.remove(dataList.indexOf(mediaInfo));
							i--;
							size--;
							if (dataList.size() == 0) {
								listChilds.remove(pos[1]);
							}
							if (listChilds.size() == 0) {
								listGroups.remove(pos[0]);
							}
						}
					}
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
				} else {
					GroupInfo listGroup = listGroups.get(mCurrGroupPos);
					List<ChildInfo> listChilds = listGroup.getListChilds();
					List<MediaInfo> dataList = listChilds.get(mCurrChildPos)
							.getMediaInfoList();

					boolean isDelFirstMediaInfo = false;
					// mMediaInfoList and the child's dataList are trimmed at the same index. This
					// relies on mMediaInfoList being the same-order copy that
					// showSelectPictureView made of the child's list.
					int size = mMediaInfoList.size();
					for (int i = 0; i < size; i++) {
						MediaInfo mediaInfo = mMediaInfoList.get(i);
						if (mediaInfo.isSelect()) {
							// The check can match again after a removal at slot 0, because the
							// next item then shifts into slot 0.
							if (i == 0) {
								isDelFirstMediaInfo = true;
							}
							mDBhelper.deletePicture(mediaInfo.getDvrID(),
									mediaInfo.getImageName());
							AppUtil.deleteFile(ApplicationAttr
									.getSnapshotImageDir()
									+ mediaInfo.getImageName());
							mMediaInfoList.remove(i);
							dataList.remove(i);
							i--;
							size--;
						}
					}

					// When the first item was deleted and some are left, the child's image name is
					// set to the new first item.
					if (isDelFirstMediaInfo && mMediaInfoList.size() > 0) {
						MediaInfo mediaInfo1 = mMediaInfoList.get(0);
						ChildInfo listChild = listChilds.get(mCurrChildPos);
						listChild.setImageName(mediaInfo1.getImageName());
					}
					if (dataList.size() == 0) {
						listChilds.remove(mCurrChildPos);
					}
					if (listChilds.size() == 0) {
						listGroups.remove(mCurrGroupPos);
					}
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
				}
				mImageAdapter.setDeleteThreadRunning(false);
			}
		});
	}

	/**
	 * Runs at once on the main thread, with no progress dialog, and removes the image on the
	 * pager's current page.
	 */
	private void deleteSelPictureInCurrPage() {
		if (mMediaInfoList.size() > 0) {
			if (isAllShowViews) {
				int page = mViewPager.getCurrentItem();
				MediaInfo mediaInfo = mMediaInfoList.get(page);
				mDBhelper.deletePicture(mediaInfo.getDvrID(),
						mediaInfo.getImageName());
				AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
						+ mediaInfo.getImageName());
				mMediaInfoList.remove(page);

				int[] pos = GroupInfo.findMediaPosition(listGroups, mediaInfo);
				GroupInfo listGroup = listGroups
						.get(pos[0]);
				List<ChildInfo> listChilds = listGroup.getListChilds();
				List<MediaInfo> dataList = listChilds.get(
						pos[1]).getMediaInfoList();
				dataList.remove(dataList.indexOf(mediaInfo));
				if (dataList.size() == 0) {
					listChilds.remove(pos[1]);
				}
				if (listChilds.size() == 0) {
					listGroups.remove(pos[0]);
				}
				mImageAdapter.notifyDataSetChanged();
				mPictureViewPageAdapter.notifyDataSetChanged();
				// Keeps the page in range after the removal. For example, deleting page 4 of 5
				// leaves 4 items, so page becomes 3. If the list empties, page becomes -1 and the
				// label reads "0/0".
				if (page > mMediaInfoList.size() - 1) {
					page = mMediaInfoList.size() - 1;
				}
				mViewPager.setCurrentItem(page);
				mShowPictureInfoTextView.setText((page + 1) + "/"
						+ mMediaInfoList.size());
				// When the page is now 0, the owning child's image name is reset from the first
				// remaining item, which is found through findMediaPosition.
				if (page == 0 && mMediaInfoList.size() > 0) {
					MediaInfo mediaInfo1 = mMediaInfoList.get(0);
					int[] pos1 = GroupInfo.findMediaPosition(listGroups, mediaInfo1);
					ChildInfo listChild = listGroups.get(pos1[0])
							.getListChilds().get(pos1[1]);
					listChild.setImageName(mediaInfo1.getImageName());
				}
				mPictureExpandableAdapter.notifyDataSetChanged();
				mImageAdapter.notifyDataSetChanged();
			} else {
				GroupInfo listGroup = listGroups.get(mCurrGroupPos);
				List<ChildInfo> listChilds = listGroup.getListChilds();
				List<MediaInfo> dataList = listChilds.get(mCurrChildPos)
						.getMediaInfoList();
				int page = mViewPager.getCurrentItem();
				MediaInfo mediaInfo = mMediaInfoList.get(page);
				mDBhelper.deletePicture(mediaInfo.getDvrID(),
						mediaInfo.getImageName());
				AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
						+ mediaInfo.getImageName());
				mMediaInfoList.remove(page);
				dataList.remove(page);
				if (dataList.size() == 0) {
					listChilds.remove(mCurrChildPos);
				}
				if (listChilds.size() == 0) {
					listGroups.remove(mCurrGroupPos);
				}

				mImageAdapter.notifyDataSetChanged();
				mPictureViewPageAdapter.notifyDataSetChanged();
				if (page > mMediaInfoList.size() - 1) {
					page = mMediaInfoList.size() - 1;
				}
				mViewPager.setCurrentItem(page);
				mShowPictureInfoTextView.setText((page + 1) + "/"
						+ mMediaInfoList.size());
				if (page == 0 && mMediaInfoList.size() > 0) {
					MediaInfo mediaInfo1 = mMediaInfoList.get(0);
					ChildInfo listChild = listChilds.get(mCurrChildPos);
					listChild.setImageName(mediaInfo1.getImageName());
				}
				mPictureExpandableAdapter.notifyDataSetChanged();
				mImageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Refreshes only the expandable list and the grid; the pager is refreshed separately by the
	 * callers that change it.
	 */
	private void refreshUIAfterDel() {
		mPictureExpandableAdapter.notifyDataSetChanged();
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * One listener serves the grid tool bar and the gallery buttons, and tells them apart by view
	 * id.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.delete_picture) {
				if (mMediaInfoList.size() > 0) {
					int total = getAllSelViews();
					// With nothing selected, pressing Delete does nothing.
					if (total > 0) {
						mPromptDialog
								.setDialogInfo(
										R.string.title_delete_image,
										R.string.msg_confirm_delete_images,
										R.string.bt_delete,
										R.string.bt_cancel,
										502,
										true, mHandler);
						mPromptDialog.show();
					}
				}

			} else if (v.getId() == R.id.clear_picture) {
				if (mMediaInfoList.size() > 0) {
					// The flag passed here is not read in the msg_confirm_delete_images_all branch
					// of progressDialogOperation.
					mPromptDialog.setDialogInfo(R.string.title_delete_image,
							R.string.msg_confirm_delete_images_all,
							R.string.bt_delete, R.string.bt_cancel,
							502, false, mHandler);
					mPromptDialog.show();
				}

			} else if (v.getId() == R.id.cancel_picture) {
				cancelSel();
				mPictureTool.setVisibility(View.GONE);
			} else if (v.getId() == R.id.goback_btn) {
				gobackShowPictures();
			} else if (v.getId() == R.id.delete_gallery_picture) {
				if (mMediaInfoList.size() > 0) {
					// Passing false makes progressDialogOperation delete only the page on show.
					mPromptDialog.setDialogInfo(R.string.title_delete_image,
							R.string.msg_confirm_delete_images,
							R.string.bt_delete, R.string.bt_cancel,
							502, false, mHandler);
					mPromptDialog.show();
				}
			} else if (v.getId() == R.id.share_btn) {
				sendImage();
			}

		}

		private void sendImage() {
			// The pager's current index must be a valid position in the list before the file is
			// looked up.
			int locateImage = mViewPager.getCurrentItem();
			if(locateImage!=-1&&locateImage<mMediaInfoList.size()){
				File file = new File(imageDIR+mMediaInfoList.get(locateImage).getImageName());
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				if(file!=null){
					// FileProvider builds a content URI under the authority package name plus
					// ".fileprovider", and a provider with that authority must be declared in the
					// manifest, or getUriForFile throws.
					emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
							getActivity().getPackageName() + ".fileprovider", file));
					emailIntent.setType("application/octet-stream");
					startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_sender)));
				}
			}
		}
	};

	/**
	 * The gallery view is inflated once and cached, but each call makes a new pager adapter, so a
	 * resume rebuilds the pages.
	 */
	private void showPictureGalleryView() {
		if (mPicturesGalleryView == null) {
			mPicturesGalleryView = LayoutInflater.from(getActivity())
					.inflate(R.layout.picture_gallery_view, null, true);

			mPictureGalleryTitle = (RelativeLayout) mPicturesGalleryView
					.findViewById(R.id.picture_gallery_title);
			mShowPictureInfoTextView = (TextView) mPicturesGalleryView
					.findViewById(R.id.picture_index);
			mGobackImageView = (ButtonIcon) mPicturesGalleryView
					.findViewById(R.id.goback_btn);
			mShareBtn = (ButtonIcon)mPicturesGalleryView
					.findViewById(R.id.share_btn);
			mViewPager = (ViewPagerFixed) mPicturesGalleryView
					.findViewById(R.id.image_viewpager);
			mDeleteToolLayout = (LinearLayout) mPicturesGalleryView
					.findViewById(R.id.delete_tool);
			mDeletePageViewerBtn = (ButtonIcon) mPicturesGalleryView
					.findViewById(R.id.delete_gallery_picture);

			// Swap the pager's private scroller for one with a custom interpolator
			try {
				Field mScroller = null;
				// Reflection replaces ViewPager's private scroller with a FixedScroller that uses
				// an accelerate-decelerate interpolator. Any failure is caught and ignored, and
				// the default scroller stays in use.
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller scroller = new FixedScroller(getActivity(),
						sInterpolator);
				mScroller.set(mViewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			mViewPager.removeAllViews();
			mViewPager.setOnPageChangeListener(new PicturePageChangeListener());

			mGobackImageView.setOnClickListener(btnOnClickListener);
			mShareBtn.setOnClickListener(btnOnClickListener);
			mDeletePageViewerBtn.setOnClickListener(btnOnClickListener);

		}
		mPictureViewPageAdapter = new PictureViewPageAdapter();
		mViewPager.setAdapter(mPictureViewPageAdapter);

	}

	/**
	 * The adapter is notified before setCurrentItem so the pager's count matches the list. Opening
	 * position 2 of 10 items shows "3/10".
	 */
	private void addPictureGalleryView(int page) {
		mPictureContentLayout.removeAllViews();
		mPictureContentLayout.addView(mPicturesGalleryView);
		mPictureViewPageAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(page);

		mShowPictureInfoTextView
				.setText((page + 1) + "/" + mMediaInfoList.size());
	}

	/**
	 * Each page shows one entry of mMediaInfoList, at the same position.
	 */
	class PictureViewPageAdapter extends PagerAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimage)
				.showImageForEmptyUri(R.drawable.defaultimage)
				.showImageOnFail(R.drawable.defaultimage).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		private LayoutInflater inflater;

		public PictureViewPageAdapter() {
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The page is inflated without attaching it, then added to the container by hand at
			// index 0.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);

			// Tapping the image shows or hides the title bar and the delete tool together.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPictureGalleryTitle.isShown()) {
						mPictureGalleryTitle.setVisibility(View.GONE);
						mDeleteToolLayout.setVisibility(View.GONE);
					} else {
						mPictureGalleryTitle.setVisibility(View.VISIBLE);
						mDeleteToolLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			MediaInfo mediaInfo = mMediaInfoList.get(position);
			// The page loads the file from the snapshot directory with Glide, showing the default
			// image while it loads and if loading fails.
			String url = "file:///"+ApplicationAttr.getSnapshotImageDir()	+ mediaInfo.getImageName();
			Glide.with(getActivity()).load(url).asBitmap().placeholder(R.drawable.defaultimage).error(R.drawable.defaultimage).into(new BitmapImageViewTarget(imageView){
				@Override
				protected void setResource(Bitmap resource) {
					super.setResource(resource);
				}
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super android.graphics.Bitmap> glideAnimation) {
					super.onResourceReady(resource, glideAnimation);
				}
			});
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public int getCount() {
			return mMediaInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		// Always recreate pages so deletions are reflected
		@Override
		public int getItemPosition(Object object) {
			return mMediaInfoList.size() >= 0 ? POSITION_NONE : super.getItemPosition(object);
		}
	}

	/**
	 * Keeps the gallery's "n/total" label in step as the user swipes; the other callbacks do
	 * nothing.
	 */
	class PicturePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			mShowPictureInfoTextView.setText((arg0 + 1) + "/"+ mMediaInfoList.size());
		}
	}
	private String imageDIR;

	/**
	 * Puts the cached grid back into the content area, shows the group list again, and reloads
	 * what the grid should show.
	 */
	private void gobackShowPictures() {
		mDeviceListLayout.setVisibility(View.VISIBLE);
		mPictureContentLayout.removeAllViews();
		mPictureContentLayout.addView(mPicturesView);
		reShowPictureView();
	}

	/**
	 * Each swipe menu has one item, a delete button, so index 0 is the only case that acts.
	 */
	private void initSwipeMenuListView() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.color.del_btn_bg_color);
				deleteItem.setWidth(getResources().getDimensionPixelOffset(
						R.dimen.x40));
				deleteItem.setTitle(R.string.bt_delete);
				deleteItem.setTitleColor(getResources()
						.getColor(R.color.white));
				deleteItem.setTitleSize(15);
				menu.addMenuItem(deleteItem);
			}
		};

		mPictureExpandableListView.setMenuCreator(creator);

		mPictureExpandableListView
				.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int groupPosition,
							int childPosition, SwipeMenu menu, boolean isGroup,
							int index) {
						switch (index) {
						case 0:

							final int groupPos = groupPosition;
							final int childPos = childPosition;
							final boolean isgroup = isGroup;

							// The delete is posted to the handler and ends with message 184, which
							// refreshes the list views without a progress dialog.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mImageAdapter.setDeleteThreadRunning(true);
									if (isgroup) {
										GroupInfo listGroup = listGroups
												.get(groupPos);
										devicename = listGroup
												.getDeviceName();
										// A group swipe gets the images to delete from the
										// database by device name and id, not from the group's
										// children. With an empty device name, mGirdList stays as
										// it was left (cleared after each use), so no files are
										// deleted, but the group is still removed from the list.
										dvrID = listGroup.getDvrId();

										if (mDBhelper != null
												&& mDBhelper.getSqlDB() != null) {
											if (!devicename.equals(""))
												mGirdList = mDBhelper
														.getImageMediaInfos(
																getActivity(),
																devicename,
																dvrID);
										}
										for (MediaInfo mediaInfo : mGirdList) {
											mDBhelper.deletePicture(
													mediaInfo.getDvrID(),
													mediaInfo.getImageName());
											AppUtil.deleteFile(ApplicationAttr
													.getSnapshotImageDir()
													+ mediaInfo.getImageName());
										}
										mGirdList.clear();
										listGroups.remove(groupPos);
										// Both swipe branches empty the grid's list afterwards, so
										// the grid shows nothing until the next reload.
										mMediaInfoList.clear();
										mDBhelper.getAllImageMediaInfo()
												.clear();
										if (mHandler != null)
											mHandler.sendEmptyMessage(184);
									} else {

										GroupInfo listGroup = listGroups
												.get(groupPos);
										List<ChildInfo> listChilds = listGroup
												.getListChilds();

										// A child swipe deletes the swiped child's images, then
										// drops that child, and its group if that group becomes
										// empty.
										for (MediaInfo mediaInfo : listChilds.get(childPos).getMediaInfoList()) {
											mDBhelper.deletePicture(
													mediaInfo.getDvrID(),
													mediaInfo.getImageName());
											AppUtil.deleteFile(ApplicationAttr
													.getSnapshotImageDir()
													+ mediaInfo.getImageName());
										}

										listChilds.remove(childPos);
										if (listChilds.size() == 0) {
											listGroups.remove(groupPos);
										}
										mMediaInfoList.clear();
										mDBhelper.getAllImageMediaInfo()
												.clear();

										if (mHandler != null)
											mHandler.sendEmptyMessage(184);
									}
									mImageAdapter
											.setDeleteThreadRunning(false);
								}
							});

							break;
						default:
							break;
						}
					}
				});
	}
}
