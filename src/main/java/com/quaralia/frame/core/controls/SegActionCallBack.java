/*
 * Defines the callback for a segment switch, with the segment's index.
 */
package com.quaralia.frame.core.controls;

/**
 * ActionBarSeg 分段切换的回调。
 */
public interface SegActionCallBack {
	void segAction(int index);
}
