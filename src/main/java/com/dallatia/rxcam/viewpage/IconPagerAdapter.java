package com.dallatia.rxcam.viewpage;

/**
 * A pager adapter that gives an indicator icon for each page.
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
