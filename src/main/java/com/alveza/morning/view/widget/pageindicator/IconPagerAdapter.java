package com.alveza.morning.view.widget.pageindicator;

/**
 * Supplies one icon resource id per page for an icon-style page indicator.
 */
public interface IconPagerAdapter {

	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	public int getIconResId(int index);
	
	public int getCount();

}
