/* Stand-in for the swipe-menu ListView library's SwipeMenuCreator: fills the swipe menu of a list row. */
package com.swipemenulistview;

/**
 * Called once for each row view SwipeMenuListView builds, to add the row's menu buttons.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
