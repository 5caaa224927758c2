/*
 * Callback with one no-argument method, fired for a clear action.
 */
package com.melnelor.client.view;

/**
 * 按键清除
 *
 */
public interface OnClearClicked {
	void onClick();
}
