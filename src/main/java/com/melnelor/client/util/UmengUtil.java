package com.melnelor.client.util;

import android.content.Context;

import com.umeng.message.PushAgent;

public class UmengUtil {
	
	/**
	 * 设置消息推送的免打扰模式
	 * @param context  上下文
	 * @param startHour   开始时间的小时数
	 * @param startMinutes 开始时间的分钟数
	 * @param endHour      结束时间的小时数
	 * @param endMinutes   结束时间的分钟数
	 */
	public static void setNoDisturbMode(Context context, int startHour, int startMinutes, int endHour,int endMinutes){
		// Every call passes the quiet hours to PushAgent unchanged.
		PushAgent pushAgent = PushAgent.getInstance(context);
		pushAgent.setNoDisturbMode(startHour, startMinutes, endHour, endMinutes);
	} 
}
