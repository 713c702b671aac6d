package com.dallatia.rxcam.layouteffect;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.Intents;

/**
 * Gives a tool-bar button a short pressed look and then asks the screen's handler to restore it
 * (message 10004, Intents.REFRASH_BUTTON_BACKGROUND, arg1 0, obj the button).
 */
public class LayoutEffectManager {

	private static final int EFFECT_TIME = 200;

	private Handler mHandler;

	public void init(Handler handler, Context context) {
		mHandler = handler;
	}

	/**
	 * Only an icon button (a LinearLayout whose child 0 is its ImageView) gets the effect: it is
	 * made unclickable, its background shows the pressed colour and its icon hides until the
	 * handler restores it. Other views (Button, RepeatingImageButton, ...) are left as they are,
	 * since the handler's other form needs the image resource, which a view does not tell.
	 */
	public void delayTimeAndHideIcon(View view) {
		if (!(view instanceof LinearLayout)
				|| !(((LinearLayout) view).getChildAt(0) instanceof ImageView)) {
			return;
		}
		LinearLayout layout = (LinearLayout) view;
		layout.setClickable(false);
		layout.setBackgroundResource(R.color.widgets_button_pressed);
		layout.getChildAt(0).setVisibility(View.INVISIBLE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(Intents.REFRASH_BUTTON_BACKGROUND, 0, 0, layout),
				EFFECT_TIME);
	}
}
