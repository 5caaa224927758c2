/*
 * A Service that watches connectivity changes between onCreate, where it registers its receiver,
 * and onDestroy, where it unregisters it. On each change it records the connection type in static
 * fields and in MyApplication.netState (1 for Wi-Fi, 2 for mobile, -1 for none). It also sets
 * Volley.NETSTATE and decides whether images should load. The NetReceiver on/off broadcasts are
 * sent only when the state moves between no network and a network.
 */
package com.melnelor.client.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;

/**
 * 网络监听
 * 
 */
public class NetWorkHelp extends Service {
	/**
	 * Null until the first connectivity broadcast arrives.
	 */
	public static NetWorkState state;
	/**
	 * "WIFI" on Wi-Fi, "3G" on mobile data.
	 */
	public static String networkInfo = "3G";
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private Intent intent;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		IntentFilter filter = new IntentFilter();

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(mReceiver, filter);

		intent = new Intent("com.melnelor.client.net");

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");

				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					
					// The stored state is checked before it is overwritten below, so ON is
					// broadcast only when the previous state was -1 (no network).
					if(MyApplication.netState == -1){
						Intent in = new Intent(
								NetReceiver.INTENAL_ACTION_NET_ON);
						sendBroadcast(in);
					}
					// Any network type other than WIFI counts as mobile.
					if (info.getTypeName().equals("WIFI")) {
						networkInfo = "WIFI";
						state = NetWorkState.WIFI;
						MyApplication.netState = 1;
					} else {
						networkInfo = "3G";
						state = NetWorkState.MOBLE;
						MyApplication.netState = 2;
					}
					
					// On mobile, image loading is turned off when the 3g setting is true and on
					// when it is false. On Wi-Fi it is always turned on.
					if (state == NetWorkState.MOBLE
							&& MyApplication.sp.get3gstate()) {
						MyApplication.sp.setIsLoadBitmap(false);
					} else if (state == NetWorkState.MOBLE
							&& !MyApplication.sp.get3gstate()) {
						MyApplication.sp.setIsLoadBitmap(true);
					} else if (state == NetWorkState.WIFI) {
						MyApplication.sp.setIsLoadBitmap(true);
					}
					Volley.NETSTATE = true;
					Log.d("mark", "当前网络名称：" + networkInfo);
				} else {
					Log.d("mark", "没有可用网络");
					state = NetWorkState.OFF;
					// OFF is sent only when the stored state was not already -1, so a run of
					// no-network events broadcasts once.
					if(MyApplication.netState != -1){
						Intent in = new Intent(
								NetReceiver.INTENAL_ACTION_NET_OFF);
						sendBroadcast(in);
					}
					MyApplication.netState = -1;
					Volley.NETSTATE = false;
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	 * 网络状态
	 */
	public enum NetWorkState {
		WIFI, MOBLE, OFF;
	}
}
