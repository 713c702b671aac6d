package com.dallatia.rxcam.customwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dallatia.rxcam.R;

/**
 * The side menu of MainActivity. attachToActivity puts the activity's content into this layout
 * above the menu list; opening the menu shrinks the content and moves it right, which reveals
 * the list on the left. A tap on the moved content closes the menu.
 */
public class ResideMenu extends FrameLayout {

	private static final int ANIMATION_MS = 250;

	private final ListView mLeftMenuListView;
	private View mContentView;
	private ValueAnimator mAnimator;

	/** Content scale and its move (as a fraction of the menu width) while open. */
	private float mScale = 1f;
	private float mTranslationFraction = 0f;
	private int mMenuWidth;

	private boolean isOpened = false;
	private boolean isAnimationEnd = true;
	/** The screen that opened the menu; the menu sends it nothing. */
	private Handler mHandler;

	public ResideMenu(Activity activity) {
		super(activity);
		setBackgroundResource(R.color.reside_menu_bg);
		mMenuWidth = activity.getResources().getDisplayMetrics().widthPixels;
		mLeftMenuListView = new ListView(activity);
		mLeftMenuListView.setDivider(null);
		mLeftMenuListView.setVisibility(View.INVISIBLE);
		addView(mLeftMenuListView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	/** Moves the activity's content view into the menu, on top of the list. */
	public void attachToActivity(Activity activity) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContentView = contentParent.getChildAt(0);
		contentParent.removeView(mContentView);
		addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setScaleAndTranslationValue(float scale, float translationFraction) {
		mScale = scale;
		mTranslationFraction = translationFraction;
		updateMenuWidth();
	}

	public void setmMenuWidth(int menuWidth) {
		mMenuWidth = menuWidth;
		updateMenuWidth();
		if (isOpened && isAnimationEnd) {
			mContentView.setTranslationX(getOpenTranslation());
		}
	}

	public void setLeftMenuListAdapter(BaseAdapter adapter) {
		mLeftMenuListView.setAdapter(adapter);
	}

	/** Puts the content in the closed state at once. */
	public void initMenuAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		isOpened = false;
		isAnimationEnd = true;
		mContentView.setScaleX(1f);
		mContentView.setScaleY(1f);
		mContentView.setTranslationX(0f);
		mLeftMenuListView.setVisibility(View.INVISIBLE);
	}

	/** menuId: the menu item of the screen that asks (its row is highlighted by the adapter). */
	public void openMenu(int menuId) {
		if (isOpened) {
			return;
		}
		isOpened = true;
		mLeftMenuListView.setVisibility(View.VISIBLE);
		animateContent(mScale, getOpenTranslation());
	}

	/** menuId: the menu item that stays current. */
	public void closeMenu(int menuId) {
		if (!isOpened) {
			return;
		}
		isOpened = false;
		animateContent(1f, 0f);
	}

	public boolean isOpened() {
		return isOpened;
	}

	/** false while the content is moving. */
	public boolean isAnimationEnd() {
		return isAnimationEnd;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isAnimationEnd || (isOpened && ev.getX() >= mContentView.getTranslationX())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isOpened) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && isAnimationEnd) {
				closeMenu(0);
			}
			return true;
		}
		return !isAnimationEnd || super.onTouchEvent(ev);
	}

	private float getOpenTranslation() {
		return mMenuWidth * mTranslationFraction;
	}

	private void updateMenuWidth() {
		LayoutParams params = (LayoutParams) mLeftMenuListView.getLayoutParams();
		params.width = (int) getOpenTranslation();
		mLeftMenuListView.setLayoutParams(params);
	}

	private void animateContent(final float toScale, final float toTranslation) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final float fromScale = mContentView.getScaleX();
		final float fromTranslation = mContentView.getTranslationX();
		// shrink towards the left edge's middle, so the content's left edge is at translationX
		mContentView.setPivotX(0f);
		mContentView.setPivotY(mContentView.getHeight() / 2f);
		isAnimationEnd = false;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				float scale = fromScale + (toScale - fromScale) * f;
				mContentView.setScaleX(scale);
				mContentView.setScaleY(scale);
				mContentView.setTranslationX(fromTranslation + (toTranslation - fromTranslation) * f);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimationEnd = true;
				if (!isOpened) {
					mLeftMenuListView.setVisibility(View.INVISIBLE);
				}
			}
		});
		mAnimator.start();
	}
}
