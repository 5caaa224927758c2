/*
 * Asks a server endpoint for its latest version code and compares it with the installed one. When
 * the server's is newer, a two-button dialog offers an upgrade; accepting downloads the package
 * into the apk directory and shows a progress notification. The download's package name and
 * signatures are checked against the installed app before the system installer opens. The steps
 * pass state through static fields: the loading dialog, the download URL set by the check, and the
 * notification objects created by updataApp and reused by installApp. For that reason the check
 * must succeed before updataApp runs, and updataApp must run before installApp.
 */
package com.melnelor.client.server;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.db.FileManageUtil;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.AppUtil;
import com.melnelor.client.view.LoadDialog;
import com.melnelor.client.view.UniverseDialog;
import com.melnelor.client.view.UniverseDialogFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class AppUpgradeServer extends Service {
	/**
	 * Shared by the response and error callbacks, which dismiss whatever dialog is stored here
	 * when they run.
	 */
	static Dialog dialog;
	/**
	 * 在服务开始调用时执行的函数
	 */
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Written by the version check only when a newer version is reported, and read by updataApp as
	 * the download source.
	 */
	static String appDownloadUrl;
	
	/**
	 * isShowDialog shows a loading dialog while the request runs. isShowToast controls the
	 * "already latest" toast, which is also shown when the response can't be parsed. The request
	 * is a signed POST with ver=2.0, an empty mark and cache level 1.
	 */
	public static void checkUpdataShowDialog(final Context context, boolean isShowDialog,final boolean isShowToast){
		if(isShowDialog){
			dialog = LoadDialog.createLoadingDialog(context);
			dialog.show();
		}
		final UniverseDialog appUpdateDialog = UniverseDialogFactory.createDialog(context);
		appUpdateDialog.setListener(new UniverseDialogFactory.UniverseDialogListener() {
			@Override
			public void onUniverseDialogRight() {
				appUpdateDialog.dismiss();
				// The right button ("升级") starts the download. The left button only closes the
				// dialog.
				updataApp(context);
			}
			
			@Override
			public void onUniverseDialogLeft() {
				appUpdateDialog.dismiss();
			}
		});
		appUpdateDialog.setLeft("取消");
		appUpdateDialog.setRight("升级");
		appUpdateDialog.setTitle("升级提示");
		Map<String, String> map = new HashMap<String, String>();
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE+"");
		FRequestUtil.post("", "http://www.insureapp.example/MobileApi/getVersion", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					JSONObject jb = new JSONObject(response);
					// Compares the server's integer data.version with the local version code. For
					// example, server 12 against installed 11 shows the dialog, while 11 or lower
					// goes to the toast branch.
					int webVersion = jb.getJSONObject("data").getInt("version");
					if (webVersion > AppUtil.GetVersionCode(context)) {
						appUpdateDialog.show();
						appUpdateDialog.setContent(jb.getJSONObject("data").getString(
								"msg"));
						appDownloadUrl = jb
								.getJSONObject("data").getString("download_url");
					} else {
						if (isShowToast) {
							Toast.makeText(context, "您当前已经是最新的版本啦!",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (isShowToast) {
						Toast.makeText(context, "您当前已经是最新的版本啦!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the loading dialog closes. No toast appears, even when
				// isShowToast is true.
				if (dialog != null) {
					dialog.dismiss();
				}
				Log.i("Volley", Volley.NETSTATE+"error");
			}

		},1);
	}
	
	private static final int UPDATE_NOTIFY = 10000;
	private static Notification updateNotify;
	private static NotificationManager updateNotifMg;
	private static void updataApp(final Context context){
		// Creates a new notification on each call and replaces the static one. Its custom view
		// holds the progress bar and percent text that the download callbacks update.
		updateNotify = new Notification();
		updateNotifMg = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotify.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_appdowload);
		updateNotify.icon = android.R.drawable.stat_sys_download;
		
		// 注册在状态栏的点击事件广播
		UpdateBract updateReceiver = new UpdateBract();
		IntentFilter intentFilter = new IntentFilter("com.melnelor.client.update");
		context.registerReceiver(updateReceiver, intentFilter);
		// Tapping the notification sends a broadcast addressed to UpdateBract, whose onReceive is
		// empty.
		Intent clickIntent = new Intent(context, UpdateBract.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
		updateNotify.contentIntent = pendingIntent;
		updateNotifMg.notify(UPDATE_NOTIFY, updateNotify);
		
		// The current millisecond time prefixes the file name, so each download writes a new file.
		// For example, time 1234 gives 1234baoxianqiclient.apk.
		final File filePath = new File(FileManageUtil.findByFileDirName("apk"), "/"
				+ System.currentTimeMillis() + "baoxianqiclient.apk");
		MyApplication.http.download(appDownloadUrl, filePath.getPath(), new AjaxCallBack<File>() {
			
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// The percentage is computed in long arithmetic before the cast. For example, 512
				// of 2048 bytes gives 51200 / 2048 = 25.
				int progress = (int) ((current * 100) / count);
				updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar, 100, progress, false);
				updateNotify.contentView.setTextViewText(R.id.text_percent, progress+"%");
				updateNotifMg.notify(UPDATE_NOTIFY, updateNotify);
			}
			
			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				updateNotifMg.cancel(UPDATE_NOTIFY);
				// Installs only a package whose name and signatures match the installed app.
				// Otherwise the file is deleted and a failure toast is shown.
				if (isSignedAsInstalledApp(context, file)) {
					installApp(context,file);
				} else {
					file.delete();
					Toast.makeText(context, "安装包校验失败", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// Shows the throwable's message to the user, then removes the progress
				// notification.
				Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
				updateNotifMg.cancel(UPDATE_NOTIFY);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Resets the bar and text to 0 before the first progress callback.
				updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar, 100, 0, false);
				updateNotify.contentView.setTextViewText(R.id.text_percent, "0%");
				updateNotifMg.notify(UPDATE_NOTIFY, updateNotify);
			}
		});
	}
	
	/**
	 * Returns false for a null file, an archive that can't be read, one with no signatures, one
	 * with a different package name, or a NameNotFoundException. Otherwise it returns true only
	 * when the installed signature array equals the archive's element by element, in the same
	 * order.
	 */
	private static boolean isSignedAsInstalledApp(Context context, File file) {
		if (file == null) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Opens the installer first. It then turns the download notification into an auto-cancelling
	 * "done" notice with sound and vibration, whose tap opens the installer again. It depends on
	 * updateNotify and updateNotifMg having been set by updataApp.
	 */
	static void installApp(Context context,File file){
		Uri uri = Uri.fromFile(file);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(installIntent);
		// In Android's vibration pattern this means wait 80 ms, then vibrate for 80 ms.
		updateNotify.vibrate = new long[] { 80, 80 };
		updateNotify.icon = android.R.drawable.stat_sys_download_done;
		updateNotify.flags = Notification.FLAG_AUTO_CANCEL;
		updateNotify.defaults = Notification.DEFAULT_SOUND;
		updateNotify.contentIntent = PendingIntent.getActivity(context, 0, installIntent, 0);
		// Swaps the progress layout for the download-done view inside the same notification.
		updateNotify.contentView.setViewVisibility(R.id.l_prgoess, View.GONE);
		updateNotify.contentView.setViewVisibility(R.id.notify_download_done, View.VISIBLE);
		updateNotifMg.notify(UPDATE_NOTIFY, updateNotify);
	}
	
	/**
	 * Receiver for the notification's tap broadcast and for the runtime registration in updataApp.
	 * It takes no action.
	 */
	static class UpdateBract extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
		
	}
}
