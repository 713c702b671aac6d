/*
 * Wraps the inflated title bar and sets its back icon, title and right-hand action from resource
 * ids or strings. The four-int setTitle records the left resource in currUndoRes, which
 * refreshAlarmIcon later reads to hide the alarm count layout when that resource was
 * R.string.home.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.zalronex.client.R;

/**
 * 顶部标题的封装，包含一个TextView标题，右侧的图标或文字按钮，一个“返回”按钮
 */
public class HeadLayout extends RelativeLayout {


	public ButtonIcon mUndoBtn;
	public AlarmMsgTextLayout mAlarmMsgTextLayout;
	public TextView mTitleTextView;
	public ButtonIcon mNextBtn;
	public ButtonIconText mNextTextBtn;
	/**
	 * Left resource from the last four-argument setTitle; stays 0 until that overload runs.
	 */
	private int currUndoRes;
	public HeadLayout(Context context) {
		this(context, null);
	}

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_head_title, this,
				true);
		mUndoBtn = (ButtonIcon) findViewById(R.id.undo);
		mNextBtn = (ButtonIcon) findViewById(R.id.next_img);
		mNextTextBtn = (ButtonIconText) findViewById(R.id.next_text);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mAlarmMsgTextLayout= (AlarmMsgTextLayout) findViewById(R.id.alarm_msg_count_layout);
	
	}

	/**
	 * 设置布局显示的内容
	 *
	 * @param undoresId  左侧图标
	 * @param textresId  标题内容
	 * @param nextresId  右侧内容文字
	 * @param nextIconId 右侧图标
	 */
	public void setTitle(int undoresId, int textresId, int nextresId,int nextIconId) {
		// 设置返回按钮的显示
		currUndoRes=undoresId;
		// 0 hides the back button and the alarm layout; undo and home choose their icons; any
		// other id leaves the current icon as it is. Each matched case hides the alarm layout.
		if(undoresId==0){
			mUndoBtn.setVisibility(View.GONE);
			mAlarmMsgTextLayout.setVisibility(View.GONE);
		}else if ((undoresId)==R.string.undo) {
			mUndoBtn.getIcon().setImageResource(R.drawable.head_back_1);
			mAlarmMsgTextLayout.setVisibility(View.GONE);
		} else if ((undoresId)==R.string.home) {
			mUndoBtn.getIcon().setImageResource(R.drawable.home);
			mAlarmMsgTextLayout.setVisibility(View.GONE);
		}
		// With neither text nor icon, the icon goes INVISIBLE so it keeps its space and the text
		// goes GONE. Otherwise text wins: a non-zero nextresId together with a non-zero nextIconId
		// shows only the text button.
		if (nextresId==0&&nextIconId==0) {
			mNextBtn.setVisibility(View.INVISIBLE);
			mNextTextBtn.setVisibility(View.GONE);
		} else {
			mNextBtn.setVisibility(View.GONE);
			if (nextresId!=0) {
				mNextTextBtn.setVisibility(View.VISIBLE);
				mNextTextBtn.getTextView().setText(nextresId);
				mNextTextBtn.getTextView().setTextColor(getResources().getColor(R.color.title_right_text_color));
				mNextBtn.setVisibility(View.GONE);
			} else {
				mNextTextBtn.setVisibility(View.GONE);
				mNextBtn.setVisibility(View.VISIBLE);
				mNextBtn.getIcon().setImageResource(nextIconId);
			}
			
		} 

		// textresId must name a string resource, since TextView.setText(int) looks it up.
		mTitleTextView.setText(textresId);
	}
	public void setTitle(int undoresId, String textresId, String nextStr) {

		// 设置返回按钮的显示
		if ((undoresId)==R.string.undo) {
			mUndoBtn.getIcon().setImageResource(R.drawable.head_back_1);
		} else {
			mUndoBtn.setVisibility(View.INVISIBLE);
		}
			
		// Null or empty nextStr hides the right side; any other string shows the text button
		// without changing its colour.
		if (nextStr==null||nextStr.equals("")) {
			mNextBtn.setVisibility(View.INVISIBLE);
			mNextTextBtn.setVisibility(View.GONE);
		} else {
			mNextBtn.setVisibility(View.GONE);
			mNextTextBtn.setVisibility(View.VISIBLE);
			mNextTextBtn.getTextView().setText(nextStr);

			
		} 

		mTitleTextView.setText(textresId);
	}

	public void setTitle(String text) {
		
		mTitleTextView.setText(text);
	}
	
	public void  refreshAlarmIcon(){
		if(currUndoRes==R.string.home){
			mAlarmMsgTextLayout.setVisibility(View.GONE);
		}
	}
}
