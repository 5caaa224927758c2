/*
 * Shows a web page inside the app with a title bar, a progress bar, an animated unread-footprint
 * dot and a popup menu. The WebViewClient checks each navigation. Some intercepted links are sent
 * to fixed channel pages tagged with the user's uid. Product detail URLs recognised by TBKURLUtil
 * call onReachTBDetail and record a trace through UserHelp.AddTrace. A successful trace comes back
 * through onAddTraceBack as a delayed handler message that marks a new trace in MyApplication.sp
 * and shows the dot. onCreate builds the popup first, so tb_client is set before initView starts
 * the first load.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.util.StringUtil;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.DialogTipsDialog;
import com.melnelor.client.view.RedirectTipsDialog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The WebViewClient passes context, cast to TaoWebActivity, as the AddTraceListener, so that cast
 * only succeeds while the inherited context field holds this activity.
 */
public class TaoWebActivity extends BaseActivity implements View.OnClickListener,
        UserHelp.AddTraceListener {

    /**
     * tb_client sits inside the popup view, not the activity layout; it appears when a detail page
     * is reached with the client detected, and is hidden again on back navigation.
     */
    private LinearLayout ll_left, no_net, tb_client;

    private ImageView dot, iv_right, more;

    private TextView tips0, tips;

    private ProgressBar bar;

    protected WebView mWebView;

    /**
     * anim_dot is attached to the dot each time the dot is made visible.
     */
    private Animation anim, anim_dot;

    // 加载标记
    private static final int STATE_LOADING = 0;

    /**
     * loadState is STATE_LOADING from onCreate and every onPageStarted, and becomes STATE_FINISH
     * in onPageFinished.
     */
    private static final int STATE_FINISH = 1;

    /**
     * currUrl starts as the intent url and is replaced by each detail URL reached; the no-network
     * retry and the open-in-client item both use it.
     */
    private String from, url, currUrl, defaultUrl;

    private int loadState;

    private View popView;

    private DialogTipsDialog dialogTip;

    private RedirectTipsDialog rt_dialog;

    private PopupWindow popWind;

    /**
     * smF is set once a navigation passes through the supermarket channel URL and is cleared by
     * the back key; together with the stored SMF flag it decides whether the supermarket tip
     * opens.
     */
    private boolean smF;

    private boolean mallFlag;
    private String titleString;

    private String urlString;

    private String flagurl;

    /**
     * Message 1 comes 300 ms after a successful trace and marks a new trace only if the user is
     * still logged in; 1000 shows the dot 7 s after initView when a trace is already pending; 2
     * dumps the page source through the JavaScript bridge.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (MyApplication.sp.getIsLogin()) {
                        MyApplication.sp.setHasNewTrace(true);
                        dot.setVisibility(View.VISIBLE);
                        dot.setAnimation(anim_dot);
                        // reset restarts the animation from its first frame, so each new trace
                        // replays it.
                        anim_dot.reset();
                    }
                    break;
                case 1000:
                    dot.setVisibility(View.VISIBLE);
                    dot.setAnimation(anim_dot);
                    break;
                case 2:

                    // The script wraps the html element's innerHTML in head tags and passes it to
                    // showSource through the local_obj interface registered in initView.
                    mWebView.loadUrl(
                            "javascript:window.local_obj.showSource('<head>'+"
                                    + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tao_web_activity);
        from = getIntent().getStringExtra("from");
        // url may be null; then initView loads nothing.
        url = getIntent().getStringExtra("url");
        mallFlag = getIntent().getBooleanExtra("mall", false);
        // Until a detail page is reached, the no-network retry reloads this starting URL.
        currUrl = url;
        defaultUrl = "http://www.shop.example";
        loadState = STATE_LOADING;
        initPopWind();
        initView();
    }

    private void initPopWind() {
        popView = LayoutInflater.from(context).inflate(R.layout.pop_taobao,
                null);
        popView.findViewById(R.id.ng_refresh).setOnClickListener(this);
        tb_client = (LinearLayout) popView.findViewById(R.id.ng_tb);
        tb_client.setOnClickListener(this);
        tb_client.setVisibility(View.GONE);
        popView.findViewById(R.id.ng_like).setVisibility(View.GONE);
        popView.findViewById(R.id.ng_share).setVisibility(View.GONE);
        // popView has not been measured yet, so both sizes here are 0; the real size comes from
        // the WRAP_CONTENT calls below.
        popWind = new PopupWindow(popView, popView.getWidth(),
                popView.getHeight());
        popWind.setFocusable(true);
        // On older platform versions, a focusable popup closes on an outside touch or the back key
        // only when it has a background drawable.
        popWind.setBackgroundDrawable(new BitmapDrawable());
        popWind.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popWind.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Dismissing the popup restores full window opacity through setWindows.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindows();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_left.setOnClickListener(this);
        no_net = (LinearLayout) findViewById(R.id.no_net);
        no_net.setOnClickListener(this);
        dot = (ImageView) findViewById(R.id.iv_dot);

        // 初始化动画
        Animation load = AnimationUtils.loadAnimation(context,
                R.anim.loading);
        // A linear interpolator keeps the loading spinner turning at a constant speed.
        LinearInterpolator lir = new LinearInterpolator();
        load.setInterpolator(lir);
        findViewById(R.id.loading_img).setAnimation(load);
        load.start();
        ((TextView) findViewById(R.id.tv_loading_tips)).setText("");
        anim = AnimationUtils.loadAnimation(this, R.anim.loading_dialog);

        findViewById(R.id.ll_left)
                .setOnClickListener(this);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.selector_btn_zuji_hei);
        more = (ImageView) findViewById(R.id.iv_right_0);
        more.setOnClickListener(this);
        more.setImageResource(R.drawable.selector_btn_more_hei);
        // The loading layout starts hidden; only the no-network retry shows it, and onPageFinished
        // hides it again.
        findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
        // 初始化动画
        anim_dot = AnimationUtils
                .loadAnimation(this, R.anim.zuji_anim);
        // With a pending trace and a logged-in user, the dot appears after a 7 s delay through
        // message 1000 instead of at once.
        if (MyApplication.sp.getHasNewTrace()
                && MyApplication.sp.getIsLogin()) {
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            handler.sendMessageDelayed(msg, 7000);

        } else {
            dot.setVisibility(View.INVISIBLE);
        }

        iv_right.setOnClickListener(this);
        if (mallFlag) {
            ((ImageView) findViewById(R.id.iv_left))
                    .setImageResource(R.drawable.selector_btn_cha_hei);
        } else {
            ((ImageView) findViewById(R.id.iv_left))
                    .setImageResource(R.drawable.selector_btn_cha_hei);
        }
        // The left title shows the "from" extra, or the default label when none was passed.
        if (from != null) {
            ((TextView) findViewById(R.id.tv_left)).setText(from);
        } else {
            ((TextView) findViewById(R.id.tv_left)).setText("优选集");
        }
        bar = (ProgressBar) findViewById(R.id.bar);
        // The range 0–100 matches the newProgress values WebChromeClient reports.
        bar.setMax(100); // 设置进度条的最大幅度为最大
        mWebView = (WebView) findViewById(R.id.mwebview);
        mWebView.setVisibility(View.VISIBLE);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is needed both by the pages and by the local_obj bridge that handler message
        // 2 uses.
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(true);
        // Page scripts see this object as window.local_obj; on API 17 and later only its
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
                "local_obj");

        mWebView.setWebChromeClient(new WebChromeClient() {
            // The bar is shown on every progress report and hidden at 100; onPageFinished hides it
            // as well.
            public void onProgressChanged(WebView view, int newProgress) {
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(newProgress);
                if (newProgress == 100) {
                    // 加载完网页进度条消失
                    bar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("reg2url", url);
                // A netState of -1 counts as offline: the no-network overlay is shown, but the
                // load is still allowed to go ahead.
                if (MyApplication.netState == -1) {
                    no_net.setVisibility(View.VISIBLE);
                    return false;
                }
                // 未读提醒小红点
                if (MyApplication.sp.getHasNewTrace()
                        && MyApplication.sp.getIsLogin()) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setAnimation(anim_dot);
                } else {
                    dot.setVisibility(View.INVISIBLE);
                }
                // 拦截url的特殊处理
                if (url.contains("http://ai.m.taobao.com/bu.html")
                        && url.contains("&id=1")) {
                    mWebView.loadUrl("http://m.taobao.com/channel/chn/mobile/tejia_taoke.php?pid=YOUR_TAOBAO_PID&unid="
                            + (MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid()
                            : 0));
                    return true;
                } else if (url.contains("http://ai.m.taobao.com/bu.html")
                        && url.contains("&id=2")) {
                    // The id=2 redirect shows a long toast first.
                    Toast.makeText(context, "根据淘宝新规，聚划算商品无返利！",
                            Toast.LENGTH_LONG).show();
                    mWebView.loadUrl("http://jhs.m.taobao.com/m/index.htm#!all"
                            + (MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid()
                            : 0));
                    return true;
                }
                // This case does not return; smF stays set through later navigations until the
                // back key clears it.
                if (url.contains("http://chaoshi.m.tmall.com")) {
                    smF = true;
                }

                if (url.contains("http://ai.m.taobao.com/bu.html")
                        && url.contains("&id=3")) {
                    // The tip dialog only appears while the TTTip preference is set. Clicking with
                    // state 1 clears that preference so the tip never shows again, and any click
                    // dismisses it. The redirect happens whether or not the dialog is shown.
                    if (MyApplication.sp.getTTTip()) {
                        dialogTip = new DialogTipsDialog(context,
                                new DialogTipsDialog.RedirectTipsDialogListener() {

                                    @Override
                                    public void onClick(int state) {
                                        switch (state) {
                                            case 1:
                                                MyApplication.sp
                                                        .setTTTip(false);
                                                break;
                                        }
                                        dialogTip.dismiss();
                                    }
                                });
                        dialogTip.show();
                    }
                    mWebView.loadUrl("http://m.trip.taobao.com/trip/index.html?pid=YOUR_TAOBAO_PID&unid="
                            + (MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid()
                            : 0));
                    return true;
                }

                // Only these five URL types count as detail pages; for every other URL the method
                // falls through and returns false.
                int type = TBKURLUtil.getType(url);
                if (type == TBKURLUtil.TB_ORI_DETAIL_URL || type == TBKURLUtil.TM_ORI_DETAIL_URL
                        || type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL
                        || type == TBKURLUtil.JUHUASUAN_DETAIL_URL) {
                    currUrl = url;
                    onReachTBDetail();
                    // The pattern finds each name=value pair. For "...?spm=a&id=123&x=y" it checks
                    // spm, then id, and records "0_123" for the two TB types or "999_123" for the
                    // other detail types.
                    Pattern p = Pattern.compile("(\\w+)=([^&]+)");
                    Matcher m = p.matcher(url);
                    while (m.find()) {
                        if (m.group(1).equals("id")) {
                            Log.i("addtrace", "addtrace");
                            if (type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TB_ORI_DETAIL_URL) {
                                UserHelp.AddTrace(context,
                                        "0_" + m.group(2),
                                        (TaoWebActivity) context);
                            } else {
                                UserHelp.AddTrace(context,
                                        "999_" + m.group(2),
                                        (TaoWebActivity) context);
                            }
                            // Only the first id pair is recorded; a detail URL without one still
                            // reaches the final return. In both cases the WebView loads the page
                            // itself.
                            return false;
                        }
                    }
                }
                return false;
            }

            // The supermarket tip takes priority and opens at most once, since SMF is cleared
            // first. Otherwise the first-detail tip opens once, unless gotoFlag shows the activity
            // is already finishing.
            public void onReachTBDetail() {
                if (TBKURLUtil.detecTBClient(context)) {
                    tb_client.setVisibility(View.VISIBLE);
                }
                if (smF && MyApplication.sp.getSMF()) {
                    MyApplication.sp.setSMF(false);
                    startActivity(new Intent(context,
                            SMTipActivity.class));
                }
                else if (MyApplication.sp.getIsFirstDetail() && !gotoFlag) {
                    startActivity(new Intent(context,
                            DetailTipActivity.class));
                    overridePendingTransition(R.anim.in_bottomtotop,
                            R.anim.noanim);
                    MyApplication.sp.setIsFirstDetail(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Network images stay blocked while the page loads and are unblocked in
                // onPageFinished.
                mWebView.getSettings().setBlockNetworkImage(true);
                loadState = STATE_LOADING;
                if (MyApplication.netState == -1) {
                    no_net.setVisibility(View.VISIBLE);
                }
                Log.i("pageStart", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("pageFinished", url);
                findViewById(R.id.loading_layout).setVisibility(
                        View.INVISIBLE);
                loadState = STATE_FINISH;
                mWebView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                bar.setVisibility(View.GONE);
            }

        });

        if (url != null) {
            Log.i("wsd", "taourl:" + url);
            mWebView.loadUrl(url);
        }
    }

    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            Log.i("HTML", StringUtil.replaceBlank(html));
        }
    }

    public void setMyWindows() {

        // The window is dimmed to alpha 0.6 with the blur-behind flag; setWindows resets alpha and
        // dimAmount to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        lp.dimAmount = 0.5f;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setAttributes(lp);
    }

    public void setWindows() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 1f;
        getWindow().setAttributes(lp);
    }

    private boolean gotoFlag;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; every other key goes to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving a page with the back key clears the supermarket flag, so the tip needs a
            // fresh visit.
            smF = false;
            if (mWebView.canGoBack()) {
                tb_client.setVisibility(View.GONE);
                // 未读提醒小红点
                if (MyApplication.sp.getHasNewTrace()
                        && MyApplication.sp.getIsLogin()) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setAnimation(anim_dot);
                } else {
                    dot.setVisibility(View.INVISIBLE);
                }
                // A step of -1 moves back exactly one history entry, the same as goBack.
                mWebView.goBackOrForward(-1);
            } else {
                // gotoFlag is set before finish, so a detail callback arriving afterwards does not
                // open DetailTipActivity.
                gotoFlag = true;
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:// 关闭
                finish();
                break;
            case R.id.iv_right:// 足迹
                Intent intent = new Intent();
                if (MyApplication.sp.getIsLogin()) {
                    // A logged-in user goes straight to footprints; otherwise the login screen
                    // opens with an "rt" extra naming the recently viewed target.
                    intent.setClass(context, ZuJi_Activity.class);
                } else {
                    intent.setClass(context, Login_Activity.class);
                    intent.putExtra("rt", Login_Activity.TO_RECENTLYVIEWED);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.in_righttoleft,
                        R.anim.out_righttoleft);
                break;
            case R.id.iv_right_0:// 更多
                // getWidth returns the WRAP_CONTENT value (-2) set in initPopWind, so the x offset
                // works out to screenWidth + 2, which places the popup toward the right edge.
                popWind.showAsDropDown(findViewById(R.id.title),
                        MyApplication.screenWidth - popWind.getWidth(), 0);
                break;
            case R.id.no_net:// 无网络
                // The retry reloads currUrl and keeps the loading layout visible until
                // onPageFinished hides it.
                mWebView.loadUrl(currUrl);
                findViewById(R.id.loading_layout).setVisibility(
                        View.VISIBLE);
                no_net.setVisibility(View.INVISIBLE);
                break;
            case R.id.ng_tb:
                // Only a leading http or https is replaced with the client's custom scheme; the
                // host, path and query stay as they are.
                String clientUrl = currUrl.replaceFirst("^https?", "taobao");
                Intent clientIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(clientUrl));
                startActivity(clientIntent);
                overridePendingTransition(R.anim.in_righttoleft,
                        R.anim.out_righttoleft);
                popWind.dismiss();
                break;
            case R.id.ng_refresh:
                mWebView.reload();
                popWind.dismiss();
                break;
        }
    }

    /**
     * Sends a blocking HEAD request and returns its status code, or -1 if an IOException occurs,
     * so it cannot run on the main thread.
     */
    private int getRespStatus(String url) {
        int status = -1;
        try {
            HttpHead head = new HttpHead(url);
            // 创建httpClient
            HttpClient client = new DefaultHttpClient();
            // 执行 HTTP HEAD 请求
            HttpResponse resp = client.execute(head);
            // 获取服务器回应状态码
            status = resp.getStatusLine().getStatusCode();
        } catch (IOException e) {
        }
        return status;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets window opacity when the activity comes back to the foreground.
        setWindows();
        // 显示未读状态
        if (MyApplication.sp.getHasNewTrace()
                && MyApplication.sp.getIsLogin()) {
            dot.setVisibility(View.VISIBLE);
            dot.setAnimation(anim_dot);
        } else {
            dot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAddTraceBack(boolean status) {
        // Only a successful trace schedules message 1; a failed one leaves the dot unchanged.
        if (status)
            handler.sendEmptyMessageDelayed(1, 300);
    }
}
