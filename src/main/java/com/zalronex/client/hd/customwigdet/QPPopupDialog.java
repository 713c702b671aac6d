/*
 * Builds and shows a popup holding either stream-quality buttons or split-screen mode buttons,
 * chosen by the layout resource passed as type, and reports each choice to the caller's Handler as
 * a Message carrying a what code and an arg1 value. showWindow inflates the layout once, wires the
 * buttons to the shared onClickListener, sizes the window from MainFragmentActivity's stored width
 * and height, and sends an opened message. Later calls reshow the cached window.
 * showAutoHideWindow adds a background timer that dismisses the window after three seconds, and
 * that timer is cancelled if the window is dismissed first. dismiss sends the matching closed
 * message and hides the window.
 */
package com.zalronex.client.hd.customwigdet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.zalronex.client.R;
import com.zalronex.client.hd.activity.MainFragmentActivity;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;

public class QPPopupDialog {

	private static String TAG = QPPopupDialog.class.getSimpleName();

	// 按鈕
	private ButtonIconText mClearButton;
	/**
	 * Together with mClearButton, these are looked up only when mType is R.layout.quality_dialog
	 * and stay null for any other layout, so setBtnTextColorByStreamType and the getters depend on
	 * that layout.
	 */
	private ButtonIconText mBalanceButton;
	private ButtonIconText mFluentButton;

	/**
	 * The mode buttons are filled only when mType is not the quality layout, and
	 * setModeBtnIconByMode dereferences them without a null check.
	 */
	private ButtonIcon mMode1Btn;
	private ButtonIcon mMode4Btn;
	private ButtonIcon mMode6Btn;
	private ButtonIcon mMode8Btn;
	private ButtonIcon mMode9Btn;
	private ButtonIcon mMode16Btn;
	private ButtonIcon mMode36Btn;
	
	/**
	 * Computed on the first showWindow call and passed to the PopupWindow constructor; they are
	 * not recomputed on later shows.
	 */
	private int windowWidth = 0;
	private int windowHeight = 0;

	/**
	 * A layout resource id, compared with R.layout.quality_dialog to pick which buttons findViews
	 * binds and whether open and close messages use code 177 or 158.
	 */
	private int mType = 0;

	private PopupWindow mPopupWindow;
	private int mLeftMargin;
	private int mTopMargin;
	private View mView;

	private TimeAsynTask mTimeAsynTask;

	private final Context mContext;
	private Handler mHandler;

	/**
	 * Read by the clear and balance handlers: 0 sends a choice only if the device supports that
	 * stream, 1 sends it without checking, and any other value makes those two clicks do nothing;
	 * it is public, so callers can change it after construction.
	 */
	public int mode = -1;

	public QPPopupDialog(Context c, Handler handler, int type, int curMode) {
		mContext = c;
		mHandler = handler;
		mType = type;
		mode = curMode;
	}

	/**
	 * 顯示 PopupWindow
	 * 
	 * @param parent
	 */
	public void showWindow(View parent, boolean onlyPhoneTrack) {
		// The window is built lazily only once, so onlyPhoneTrack and the size take effect on the
		// first call only; later calls reuse the same view and size.
		if (mPopupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The inflated view's own size is not used; the window dimensions come from the
			// PopupWindow constructor below.
			mView = layoutInflater.inflate(mType, null);
			findViews();
			if (mType == R.layout.quality_dialog) {
				// Both branches use the same size, for example 1920x1080 gives 640x216, so the
				// only difference is whether the fluent button takes up space.
				if(onlyPhoneTrack){
					windowWidth = MainFragmentActivity.width / 3;
					windowHeight = MainFragmentActivity.height / 5;
					mFluentButton.setVisibility(View.GONE);
				}else{
					windowWidth = MainFragmentActivity.width / 3;
					windowHeight = MainFragmentActivity.height / 5;
					mFluentButton.setVisibility(View.VISIBLE);
				}
				// arg1 1 with code 177 marks the quality popup as opened; dismiss later sends 0
				// with the same code, and the mode popup uses 158 in the same way.
				sendMessage(1, 177);
			}else{
				windowWidth = MainFragmentActivity.width / 3;
				windowHeight = MainFragmentActivity.height / 5;
				sendMessage(1, 158);
			}
			
			mPopupWindow = new PopupWindow(mView, windowWidth, windowHeight);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow
					.setSoftInputMode(16 /* WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE */);

			mLeftMargin = ((mPopupWindow.getWidth() - parent.getMeasuredWidth()) / 2) * -1;
			mTopMargin = (mPopupWindow.getHeight() + parent.getMeasuredHeight()) * -1;
		}
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * showWindow must run first because it creates mPopupWindow, which the listener below is
	 * attached to.
	 */
	public void showAutoHideWindow(View parent, boolean onlyPhoneTrack) {
		showWindow(parent, onlyPhoneTrack);
		mTimeAsynTask = new TimeAsynTask();
		mTimeAsynTask.execute();
		// The listener cancels the timer so that a window dismissed early is not dismissed again
		// by a leftover task.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mTimeAsynTask.cancel(true);
			}
		});
	}

	/**
	 * mView must already be inflated; each button found here gets the same listener, which then
	 * branches on the view id.
	 */
	private void findViews() {
		if (mType == R.layout.quality_dialog) {
			mClearButton = (ButtonIconText) mView.findViewById(R.id.live_clear_button);
			mClearButton.setOnClickListener(onClickListener);
			mBalanceButton = (ButtonIconText) mView.findViewById(R.id.live_balance_button);
			mBalanceButton.setOnClickListener(onClickListener);
			mFluentButton = (ButtonIconText) mView.findViewById(R.id.live_fluent_button);
			mFluentButton.setOnClickListener(onClickListener);
		}else{
			mMode1Btn = (ButtonIcon) mView.findViewById(R.id.live_mode1_button);
			mMode1Btn.setOnClickListener(onClickListener);
			mMode4Btn = (ButtonIcon) mView.findViewById(R.id.live_mode4_button);
			mMode4Btn.setOnClickListener(onClickListener);
			mMode6Btn = (ButtonIcon) mView.findViewById(R.id.live_mode6_button);
			mMode6Btn.setOnClickListener(onClickListener);
			mMode8Btn = (ButtonIcon) mView.findViewById(R.id.live_mode8_button);
			mMode8Btn.setOnClickListener(onClickListener);
			mMode9Btn = (ButtonIcon) mView.findViewById(R.id.live_mode9_button);
			mMode9Btn.setOnClickListener(onClickListener);
			mMode16Btn = (ButtonIcon) mView.findViewById(R.id.live_mode16_button);
			mMode16Btn.setOnClickListener(onClickListener);
			mMode36Btn = (ButtonIcon) mView.findViewById(R.id.live_mode36_button);
			mMode36Btn.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 0, 1 and 2 highlight the clear, balance and fluent buttons in that order, and any other
	 * value resets all three to the default colour. For 2 with the fluent button hidden, the
	 * balance button is highlighted instead, so one visible button still shows as selected.
	 */
	public void setBtnTextColorByStreamType(int streamType) {
		if (streamType == 2) {
			mClearButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
			mBalanceButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
			if(mFluentButton.getVisibility() == View.VISIBLE){
				mFluentButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
			}else{
				mBalanceButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
			}
		} else if (streamType == 1) {
			mClearButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
			mBalanceButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
			mFluentButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
		} else if (streamType == 0) {
			mClearButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
			mBalanceButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
			mFluentButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
		} else {
			mClearButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
			mBalanceButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
			mFluentButton.getTextView().setTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
		}
	}

	/**
	 * Only the counts 1, 4, 6, 8, 9, 16 and 36 map to a button; any other value leaves every icon
	 * unchanged.
	 */
	public void setModeBtnIconByMode(int mode){
		switch (mode) {
		case 1:
			setModeBtnIcon(R.id.live_mode1_button);
			break;
		case 4:
			setModeBtnIcon(R.id.live_mode4_button);
			break;
		case 6:
			setModeBtnIcon(R.id.live_mode6_button);
			break;
		case 8:
			setModeBtnIcon(R.id.live_mode8_button);
			break;
		case 9:
			setModeBtnIcon(R.id.live_mode9_button);
			break;
		case 16:
			setModeBtnIcon(R.id.live_mode16_button);
			break;
		case 36:
			setModeBtnIcon(R.id.live_mode36_button);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every mode button is set to its on or off image, so an id matching one button leaves exactly
	 * that one lit, and an unmatched id turns them all off.
	 */
	private void setModeBtnIcon(int id){
		if(id == R.id.live_mode1_button){
			mMode1Btn.getIcon().setImageResource(R.drawable.mode_1_on);
		}else{
			mMode1Btn.getIcon().setImageResource(R.drawable.mode_1);
		}
		if(id == R.id.live_mode4_button){
			mMode4Btn.getIcon().setImageResource(R.drawable.mode_4_on);
		}else{
			mMode4Btn.getIcon().setImageResource(R.drawable.mode_4);
		}
		if(id == R.id.live_mode6_button){
			mMode6Btn.getIcon().setImageResource(R.drawable.mode_6_on);
		}else{
			mMode6Btn.getIcon().setImageResource(R.drawable.mode_6);
		}
		if(id == R.id.live_mode8_button){
			mMode8Btn.getIcon().setImageResource(R.drawable.mode_8_on);
		}else{
			mMode8Btn.getIcon().setImageResource(R.drawable.mode_8);
		}
		if(id == R.id.live_mode9_button){
			mMode9Btn.getIcon().setImageResource(R.drawable.mode_9_on);
		}else{
			mMode9Btn.getIcon().setImageResource(R.drawable.mode_9);
		}
		if(id == R.id.live_mode16_button){
			mMode16Btn.getIcon().setImageResource(R.drawable.mode_16_on);
		}else{
			mMode16Btn.getIcon().setImageResource(R.drawable.mode_16);
		}
		if(id == R.id.live_mode36_button){
			mMode36Btn.getIcon().setImageResource(R.drawable.mode_36_on);
		}else{
			mMode36Btn.getIcon().setImageResource(R.drawable.mode_36);
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.live_clear_button) {
				PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager
						.getInstance();
				// Clicks are ignored unless the shared player manager reports that the selected
				// view is in use.
				if(mPlayVideoViewerManager.checkSelectViewIsUsed()){
					if (mode == 0) {
						if(mPlayVideoViewerManager.isSupportMainStream()){
							setBtnTextColorByStreamType(0);
							sendMessage(0, 140);
						}else{
							// When the stream is unsupported, arg1 is -1 with code 166 and the
							// button colours are left as they were.
							sendMessage(-1, 166);
						}
					}else if(mode == 1){
							setBtnTextColorByStreamType(0);
							sendMessage(0, 140);
					}
				}
			}else if (v.getId() == R.id.live_balance_button) {
				PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager
						.getInstance();
				if(mPlayVideoViewerManager.checkSelectViewIsUsed()){
					if (mode == 0) {
						if(mPlayVideoViewerManager.isSupportSubStream()){
							setBtnTextColorByStreamType(1);
							sendMessage(1, 140);
						}else{
							sendMessage(-1, 166);
						}
					}else if(mode == 1){
							setBtnTextColorByStreamType(1);
							sendMessage(1, 140);
					}
				}
			}else if (v.getId() == R.id.live_fluent_button) {
				PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager
						.getInstance();
				if(mPlayVideoViewerManager.checkSelectViewIsUsed()){
					// Unlike the clear and balance branches, this branch does not check mode; it
					// depends only on snap-stream support.
					if(mPlayVideoViewerManager.isSupportSnapStream()){//支持抓拍媒体流的前提下才能设置抓拍流。
						setBtnTextColorByStreamType(2);
						sendMessage(2, 140);
					}else{
						sendMessage(-1, 166);
					}
				}
			}else if(v.getId() == R.id.live_mode1_button){
				// The icon is updated before the message is sent, and arg1 is the split count
				// itself, for example 9 for the nine-view button, always with code 141.
				setModeBtnIcon(v.getId());
				sendMessage(1, 141);
			}else if(v.getId() == R.id.live_mode4_button){
				setModeBtnIcon(v.getId());
				sendMessage(4, 141);
			}else if(v.getId() == R.id.live_mode6_button){
				setModeBtnIcon(v.getId());
				sendMessage(6, 141);
			}else if(v.getId() == R.id.live_mode8_button){
				setModeBtnIcon(v.getId());
				sendMessage(8, 141);
			}else if(v.getId() == R.id.live_mode9_button){
				setModeBtnIcon(v.getId());
				sendMessage(9, 141);
			}else if(v.getId() == R.id.live_mode16_button){
				setModeBtnIcon(v.getId());
				sendMessage(16, 141);
			}else if(v.getId() == R.id.live_mode36_button){
				setModeBtnIcon(v.getId());
				sendMessage(36, 141);
			}
		}
	};
	
	/**
	 * 向 handler 发送消息
	 * @param arg1 消息参数
	 * @param what 消息分类ID
	 */
	public void sendMessage(int arg1, int what) {
		// With no handler, the message is dropped silently and the UI changes still apply.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}
	}
	
	private class TimeAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A cancel(true) interrupts this sleep; the task then counts as cancelled, so
				// AsyncTask does not call onPostExecute and the window is not dismissed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Returns false before the first showWindow call, when no window exists yet.
	 */
	public boolean isShowing(){
		if(mPopupWindow != null){
			return mPopupWindow.isShowing();
		}else{
			return false;
		}
	}
	
	public void dismiss() {
		// The timer is cancelled first so it cannot dismiss the window a second time after this
		// call.
		if (mTimeAsynTask != null) {
			mTimeAsynTask.cancel(true);
		}
		
		// The closed message is sent even when the window is already hidden, so the handler can
		// get it more than once.
		if (mType == R.layout.quality_dialog) {
			sendMessage(0, 177);
		}else{
			sendMessage(0, 158);
		}
		
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * 得到 清晰 按钮对象
	 */
	public ButtonIconText getmClearButton() {
		return mClearButton;
	}

	/**
	 * 得到 流畅 按钮对象
	 */
	public ButtonIconText getmFluentButton() {
		return mFluentButton;
	}

}
