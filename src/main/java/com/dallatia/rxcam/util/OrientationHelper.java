/*
 * Converts a raw device rotation angle into one of four ActivityInfo screen orientations, offset
 * by the display rotation captured at setup. Call initDefaultRotation first so that
 * defaultOrientation holds 0, 90, 180 or 270; until then the offset is 0. Each getOrientation call
 * moves the previous result into oldOrientation, so getOldOrientation reports the orientation from
 * before the latest call.
 */
package com.dallatia.rxcam.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.dallatia.common.log.RSXLog;

public class OrientationHelper {
	private static final String TAG = "OrientationHelper";
	private int oldOrientation ;
	private int curOrientation ;
	private int defaultOrientation;
	
	
	public int getOldOrientation() {
		return oldOrientation;
	}
	
	public void initDefaultRotation( Activity act){
		int rotation = act.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation)
        {
            // Natural orientation
            case Surface.ROTATION_0:
            	defaultOrientation = 0;
            	break ;
            case Surface.ROTATION_90:
            	defaultOrientation = 90;
            	break ;
            case Surface.ROTATION_180:
            	defaultOrientation = 180;
            	break ;
            case Surface.ROTATION_270:
            	defaultOrientation = 270;
            	break ;
            // An unrecognised rotation value leaves defaultOrientation unchanged, so an earlier
            // offset stays in effect.
            default:
            
            	break ;
        }
     
	}
	
	// 角度在各区间之间时保持上一次的方向
	public int getOrientation(int orientation) { 
		oldOrientation = curOrientation ;
	
		// Example: defaultOrientation 90 and orientation 350 give 440 % 360 = 80, which selects
		// reverse landscape. Java's % keeps the sign, so with offset 0 an input of -1 gives -1,
		// falls outside 20..340, and maps to portrait.
		int cal = (defaultOrientation + orientation) % 360 ;
		// Angles from 340 through 20 wrap around zero and are handled by the else branch.
		if(cal>=20&&cal<=340){
			if(cal>70&&cal<110){
				curOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ;
			}else if(cal>160&&cal<200){  //isReversePortrait反向自然竖屏
				curOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ;
			}else if(cal>250&&cal<290){
				curOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  ;				
			}			
		}else{   //isPortrait   自然竖屏
			curOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ;
		}		
		
		return curOrientation ;
	}   
	
	/**
	 * Package-private; it logs only the four constants that getOrientation can produce, and any
	 * other value logs nothing.
	 */
	void logOrientation(int curOrientation) {
		switch (curOrientation) {
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:// 与Configuration.ORIENTATION_PORTRAIT不一样
			RSXLog.i(TAG, "当前屏幕方向: SCREEN_ORIENTATION_REVERSE_PORTRAIT");
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:// 与Configuration.ORIENTATION_LANDSCAPE不一样
			RSXLog.i(TAG, "当前屏幕方向: SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
			break;
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			RSXLog.i(TAG, "当前屏幕方向: SCREEN_ORIENTATION_LANDSCAPE");
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			RSXLog.i(TAG, "当前屏幕方向: SCREEN_ORIENTATION_PORTRAIT");
			break;
		}
	}

	
	
}
