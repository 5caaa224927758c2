/*
 * Callback that receives a chosen start and end time as hours and minutes.
 */
package com.melnelor.client.base;

public interface OnDialogReturn {
	public void getTime(int startHour,int startMin,int endHour,int endMin);
}
