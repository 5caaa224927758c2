package com.melnelor.client.view;

/**
 * 滚动条项点击监听接口
 */
public interface OnWheelClickedListener {
	/**
	 * 项被点击
	 * @param wheel 滚动条控件
	 * @param itemIndex 项的下标
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
