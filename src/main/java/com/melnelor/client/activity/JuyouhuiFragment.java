/*
 * Shows one category of deal goods in a pull-to-refresh grid and opens a tapped item either in an
 * in-app web page or in an external shopping client. load posts the page number and category,
 * parses the reply into goodsList on the network callback, and signals the handler, which updates
 * the adapter, the page counter and the offline panel. To open an item in the external client,
 * openUrl loads its URL in a hidden WebView whose client watches the redirects; when a final
 * detail URL appears, it hands that URL to the handler, which launches the client. A first tap
 * with the jump enabled shows a one-time tip screen, and onActivityResult resumes the same flow
 * with the URL saved at tap time.
 */
package com.melnelor.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.JuyouhuiGridViewAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.DeviceInfoUtil;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.view.LoadDialog;
import com.melnelor.client.view.RedirectTipsDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one category; its state is held in the instance fields below and is changed
 * only on the main thread, through the handler and the UI callbacks.
 */
public final class JuyouhuiFragment extends BaseFragment{ // 活动
    private View mMainView;
    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mGridView;
    /**
     * Index of the last tapped grid item, kept so the login dialog's callback can read the same
     * item after the tap.
     */
    private int pos;
    /**
     * Page size sent as the perpage request parameter.
     */
    private final String PERPAGE = "36";
    /**
     * Request code for the tip screen; onActivityResult acts only on this code.
     */
    private final int GO_TIP = 123;
    private final int FIRSTPAGE = 1;
    public int position;
    public String currCategory;
    /**
     * 1-based page number of the most recent request, advanced before a load-more request and
     * moved back by the handler if that request fails.
     */
    private int currPage;
    private JuyouhuiGridViewAdapter mAdapter;
    /**
     * URL of the last tapped item, read again in onActivityResult after the tip screen closes.
     */
    private String urlString = "";
    private List<GoodsJYH> goodsList;
    private LinearLayout no_net;
    /**
     * True only when the last handled message left page 1 empty while offline; pull-down then
     * shows the offline panel instead of sending a request.
     */
    private boolean noNetFlag;
    private Dialog loadingDialog;
    /**
     * Set in onDestroy so that a late redirect message does not start an activity.
     */
    private boolean finishFlag;
    private RedirectTipsDialog dialog;
    private Intent goTipIntent;
    private WebView mWebView;
    /**
     * Detail URL caught by the WebView client, stored for the handler's message 200.
     */
    private String gotoTBClientUrl;

    /**
     * pos indexes AppConfig.JYHCID, so it must lie within that array or the lookup throws; the
     * category id found there is what load sends as cid.
     */
    public static JuyouhuiFragment newInstance(int pos){
        JuyouhuiFragment juyouhuiFragment = new JuyouhuiFragment();
        juyouhuiFragment.position = pos;
        juyouhuiFragment.currCategory = AppConfig.JYHCID[pos];
        return juyouhuiFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // goodsList holds only the most recently parsed page, and load clears it each time before
        // filling it.
        goodsList = new ArrayList<GoodsJYH>();
        currPage = FIRSTPAGE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.juyouhui_fragment1, container,
                false);
        // Picks one tip string at random for the loading screen, e.g. an array of 5 gives an index
        // from 0 to 4.
        Random random = new Random();
        ((TextView) mMainView.findViewById(R.id.tv_loading_tips))
                .setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
        mPullToRefreshGridView = (PullToRefreshGridView) mMainView
                .findViewById(R.id.pull_refresh_grid);
        no_net = (LinearLayout) mMainView.findViewById(R.id.no_net);
        no_net.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the offline panel hides it and the loading cover, then starts a refresh,
                // which runs onPullDownToRefresh below.
                mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
                mPullToRefreshGridView.setRefreshing();
                no_net.setVisibility(View.INVISIBLE);
            }
        });

        final Animation operatingAnim = AnimationUtils.loadAnimation(context,
                R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        View loadingImg = mMainView
                .findViewById(R.id.loading_img);
        loadingImg.setAnimation(operatingAnim);
        // Returning true consumes every touch on the loading cover, so the grid beneath cannot be
        // tapped while it is shown.
        mMainView.findViewById(R.id.loading_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        operatingAnim.start();
        initWebView();
        finishFlag = false;
        // BOTH allows pull-down (reload page 1) and pull-up (next page).
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        // 开启显示滚动条
        mGridView.setSmoothScrollbarEnabled(true);
        // 设置适配器

        mAdapter = new JuyouhuiGridViewAdapter(getActivity());
        mGridView.setAdapter(mAdapter);

        // 点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pos = position;
                // Stored so onActivityResult can open the same item after the tip screen.
                urlString = mAdapter.getList().get(pos).getUrl();
                // A logged-in user opens the item at once; otherwise a dialog offers to go ahead
                // anyway (state 0) or to log in (state 1).
                if (MyApplication.sp.getIsLogin()) {

                    openUrl(mAdapter.getList().get(pos).getUrl());


                } else {
                    dialog = new RedirectTipsDialog(context, new RedirectTipsDialog.RedirectTipsDialogListener() {
                        @Override
                        public void onClick(int state) {
                            Intent intent = new Intent();
                            switch (state) {
                                case 0://前往商城
                                    dialog.dismiss();
                                    openUrl(mAdapter.getList().get(pos).getUrl());
                                    break;
                                case 1://登录
                                    dialog.dismiss();
                                    intent.setClass(context, Login_Activity.class);
                                    intent.putExtra("rt", Login_Activity.TO_JUYOUHUI);
                                    // The whole item is passed to the login screen along with the
                                    // return target.
                                    intent.putExtra("goods", mAdapter.getList().get(pos));
                                    context.startActivity(intent);
                                    break;
                            }

                        }
                    });
                    dialog.show();
                }


            }
        });


        mPullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {

                        // Offline with an empty first page already shown: end the spinner and show
                        // the panel without a request.
                        if (MyApplication.netState == -1 && noNetFlag) {
                            mPullToRefreshGridView.onRefreshComplete();
                            no_net.setVisibility(View.VISIBLE);
                        } else {
                            currPage = FIRSTPAGE;
                            load(currPage, currCategory);
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // The counter advances before the request; if it fails, the handler's
                        // cases 0 and -1 step it back, e.g. page 3 fails and currPage returns to
                        // 2.
                        load(++currPage, currCategory);

                    }
                });
        int n = 0;
        if (MyApplication.netState == -1) {
            n++;
        }

        load(currPage, currCategory);

        return mMainView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void load(int currpage, String id) {


        Map<String, String> map = new HashMap<String, String>();
        // Guests are sent uid "0".
        map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
        map.put("page", Integer.toString(currpage));
        map.put("cid", id);
        map.put("perpage", PERPAGE);
        Log.i("Volley", "" + Volley.NETSTATE);


        Log.i("juyouhui", "start");
        FRequestUtil.post("JuyouhuiActivity", "http://www.shop.example/MobileApi/getTeJiaGoodsById", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject result = new JSONObject(response);
                    JSONArray dataJ = result.getJSONArray("data");
                    // An empty data array ends the refresh animation here; the status check below
                    // still runs.
                    if (dataJ.length() == 0) {
                        mPullToRefreshGridView.onRefreshComplete();
                    }

                    // Only status "1" counts as success; any other status sends message 0, and
                    // malformed JSON or a missing key sends -1.
                    if (result.getString("status").equals("1")) {

                        String jsonresult = result.getJSONArray("data").toString();
                        List<GoodsJYH> retMpList = new ArrayList<GoodsJYH>();
                        JsonParser jsonParser = new JsonParser();
                        JsonElement el = jsonParser.parse(jsonresult);
                        JsonArray jsonArray = el.getAsJsonArray();
                        Iterator<JsonElement> it = jsonArray.iterator();
                        Gson gson = new Gson();
                        // The list is cleared even for page 2 and later, because the handler
                        // appends it to the adapter, which keeps the earlier pages.
                        goodsList.clear();
                        while (it.hasNext()) {
                            JsonElement e = it.next();
                            String json = e.toString();
                            GoodsJYH goods = gson.fromJson(json, GoodsJYH.class);
                            goodsList.add(goods);

                        }

                        // Results go through the handler, which applies them to the adapter.
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handler.sendEmptyMessage(-1);
                Log.i("Volley", Volley.NETSTATE + "error");
            }
        }, 1);
    }

    /**
     * The WebView is not shown to the user; it follows an item's redirect chain until a detail URL
     * appears.
     */
    private void initWebView() {
        mWebView = (WebView) mMainView.findViewById(R.id.webview);
        mWebView.setFocusable(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        // Images are blocked, since only the redirect URLs are needed.
        webSettings.setBlockNetworkImage(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Offline: message 100 closes the loading dialog and shows a toast.
                if (MyApplication.netState == -1) {
                    handler.sendEmptyMessage(100);
                } else {
                    int type = TBKURLUtil.getType(url);
                    // Only the two final-detail types from TBKURLUtil.getType end the chain; other
                    // URLs keep loading.
                    if (type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL) {
                        onReachTBDetail(url);
                    }

                }
                // Returning false lets the WebView load every URL itself, so the redirects go on
                // after a detail URL has been caught.
                return false;
            }

            public void onReachTBDetail(String url) {
                // 提示跳转，直接跳转或者前往跳转界面
                if (TBKURLUtil.detecTBClient(context)) {
                    gotoTBClientUrl = url;
                    handler.sendEmptyMessage(200);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Image blocking is set again as each page starts loading.
                mWebView.getSettings().setBlockNetworkImage(true);
                if (MyApplication.netState == -1) {
                    handler.sendEmptyMessage(100);
                }


            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Runs on the main thread, so adapter and view updates are safe from here; network results are
     * routed through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A first-page result replaces the grid, and a later page is added after the
                    // items already shown.
                    if (currPage == FIRSTPAGE) {
                        mAdapter.clear();
                    }
                    mAdapter.appendToList(goodsList);
                    break;
                case 0:
                case -1:
                    if (currPage > FIRSTPAGE) {
                        currPage--;
                    }
                    break;
                case 100:
                    // loadingDialog is created in openUrl or onActivityResult, and those are the
                    // only places the WebView starts loading.
                    loadingDialog.dismiss();
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Intent intent = null;
                    gotoTBClientUrl = gotoTBClientUrl.replaceFirst("^https?", "taobao");
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoTBClientUrl));
                    intent.setPackage("com.taobao.taobao");
                    loadingDialog.dismiss();
                    // Skipped after onDestroy so that a redirect arriving late does not open the
                    // client.
                    if (!finishFlag) {
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_righttoleft,R.anim.out_righttoleft);
                    }
                    break;
            }
            // Runs for every message: hides the loading cover and ends any pull animation.
            mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
            mPullToRefreshGridView.onRefreshComplete();

            noNetFlag = false;
            // The offline panel is shown, and noNetFlag set, only when page 1 is empty and
            // netState is -1.
            if (currPage == FIRSTPAGE && goodsList.size() == 0 && MyApplication.netState == -1) {
                no_net.setVisibility(View.VISIBLE);
                noNetFlag = true;
            }

        }
    };

    /**
     * Opens the URL in the in-app web screen; the cast needs context to be an Activity.
     */
    public void toTBWebviewActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(context,
                TaoWebActivity.class);
        intent.putExtra("from", "购物");
        intent.putExtra("url", url);
        intent.putExtra("back_flag", false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(
                R.anim.in_righttoleft, R.anim.out_righttoleft);
    }


    public void openUrl(String url) {
        // A null or empty URL only shows an error toast.
        if (url == null || url.equals("")) {
            Toast.makeText(context, "商品加载错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TBKURLUtil.detecTBClient(context)) {
            Intent intent = new Intent(context, TbRegWebActivity.class);

            // The tip screen is shown only while getZujiTip is true and the jump is on; the flag
            // is cleared first, so it appears once.
            if (MyApplication.sp.getZujiTip() && MyApplication.sp.getisOpenTB()) {// 首次点击商品
                MyApplication.sp.setZujiTip(false);
                goTipIntent = intent;
                DeviceInfoUtil.setMyWindows(getActivity());
                // The flow continues in onActivityResult under GO_TIP, which reads urlString
                // instead of a parameter.
                startActivityForResult(new Intent(context, ZujiTipActivity.class), GO_TIP);// 前往提示

                getActivity().overridePendingTransition(
                        R.anim.in_bottomtotop, R.anim.noanim);
            } else if (MyApplication.sp.getisOpenTB()) {// 开启跳转
                loadingDialog = LoadDialog.createLoadingDialogWithTips(
                        context, "前往淘宝APP中...");
                // Dismissing the loading dialog, by the user or by the handler, stops the hidden
                // WebView, so the redirects end.
                loadingDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mWebView.stopLoading();
                            }
                        });
                loadingDialog.show();
                // Starts the redirect chain; the WebView client sends message 200 when a detail
                // URL appears.
                mWebView.loadUrl(url);
            } else {
                // With the jump turned off, or without the client, the in-app web screen is used.
                toTBWebviewActivity(url);
            }

        } else {
            toTBWebviewActivity(url);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored; returning from the tip screen in any way goes on to
        // open the saved item.
        if (requestCode == GO_TIP) {

            // Repeats openUrl's choice without the tip step, since the tip flag was already
            // cleared.
            if (TBKURLUtil.detecTBClient(context)) {
                if (MyApplication.sp.getisOpenTB()) {
                    loadingDialog = LoadDialog.createLoadingDialogWithTips(
                            context, "前往淘宝APP中...");
                    loadingDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mWebView.stopLoading();
                                }
                            });
                    loadingDialog.show();
                    mWebView.loadUrl(urlString);
                } else {
                    toTBWebviewActivity(urlString);
                }
            } else {
                toTBWebviewActivity(urlString);
            }


        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the return from the tip screen, before the base class
        // resumes.
        DeviceInfoUtil.setWindows(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Read by the handler's message 200 to block a launch after destruction.
        finishFlag = true;
        super.onDestroy();
    }
}
