package com.melnelor.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the Taobao pages: the host loads every link itself (loadUrl); on a goods detail
 * page (TBKURLUtil types 1 to 5) it is told so (onDetectedTBDetail), the goods are recorded in the
 * footprints ("0_" for Taobao, "999_" for Tmall) and the host gets the item id (onReachTBDetail).
 */
public class TbRegWebViewClient extends WebViewClient {

	public interface TbRegWebClientListener {
		public void onPageStarted(View view, String url, Bitmap favicon);

		public void onPageFinished(WebView view, String url);

		public void onReachTBDetail(String id);

		public void loadUrl(String url);

		public void onDetectedTBDetail();
	}

	private Context context;
	private TbRegWebClientListener listener;

	public TbRegWebViewClient(Context context, TbRegWebClientListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		int type = TBKURLUtil.getType(url);
		if (type == TBKURLUtil.TB_ORI_DETAIL_URL || type == TBKURLUtil.TM_ORI_DETAIL_URL || type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL
				|| type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.JUHUASUAN_DETAIL_URL) {
			listener.onDetectedTBDetail();
			String id = TBKURLUtil.getTBItemId(url);
			if (id.length() > 0) {
				UserHelp.AddTrace(context, (type == TBKURLUtil.TB_ORI_DETAIL_URL || type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL ? "0_" : "999_") + id, null);
				listener.onReachTBDetail(id);
			}
		}
		listener.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onPageFinished(view, url);
	}
}
