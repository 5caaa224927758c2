/*
 * Logs one debug line for the app's network-on and network-off broadcasts sent by NetWorkHelp, and
 * a generic line for any other action.
 */
package com.melnelor.client.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 接收网络状态变化广播并打印日志
 * @ClassName: NetReceiver 
 *
 */
public class NetReceiver extends BroadcastReceiver {
	
	/**
	 * NetWorkHelp sends these actions when the state moves between no network and a connection.
	 */
	public static final String INTENAL_ACTION_NET_ON = "com.melnelor.client.network.true";
    public static final String INTENAL_ACTION_NET_OFF = "com.melnelor.client.network.false";
    private static final String TAG = "NetBroadCast";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		    if (action.equals(INTENAL_ACTION_NET_ON)) {
		        Log.d(TAG, "surx>>>>>>>>>>>>>>>>>>>>>>>>>>>>>su1.bluetooth.true");
		    } else if (action.equals(INTENAL_ACTION_NET_OFF)) {
		        Log.d(TAG, "surx>>>>>>>>>>>>>>>>>>>>>>>>>>>su1.bluetooth.false");
		    } else {
		        Log.d(TAG, "surx>>>>>>>>>>>>>>>>>>>>>>>>>>other type intent");
		    }
	}

}
