/*
 * Page indicator contract that is itself a ViewPager page-change listener: it binds to a pager,
 * optionally at a start position, moves to an item, takes another page-change listener and
 * refreshes on data changes.
 */
package com.alveza.morning.view.widget.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	
	public void setViewPager(ViewPager view);
	
	public void setViewPager(ViewPager view, int initialPosition);
	
	public void setCurrentItem(int item);
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
