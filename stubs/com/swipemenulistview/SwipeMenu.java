/* Stand-in for the swipe-menu ListView library's SwipeMenu: the buttons revealed when a list row is swiped left. */
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row's swipe menu, left to right; a button's index is its place in this list.
 */
public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void removeAllItem() {
		items.clear();
	}
}
