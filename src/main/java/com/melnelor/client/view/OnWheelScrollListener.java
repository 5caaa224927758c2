package com.melnelor.client.view;

/**
 * 滚动监听器接口
 */
public interface OnWheelScrollListener {
	/**
	 * 回调滚动开启
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 *回调到滚动完成
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
