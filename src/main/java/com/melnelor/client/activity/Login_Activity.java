/*
 * Signs a user in with a typed user name and password, or through Taobao, QQ or Weibo
 * authorization, then opens a screen chosen by the "rt" intent extra. Password login goes to
 * UserHelp.login, which calls back onLRFSucess. Each third-party flow gets an external user id and
 * asks UserHelp.GetUserByOauth whether that id is already linked. If it is, the target screen
 * opens; if not, Oauth_Activity is started to bind the account. A result code of 1 from any
 * activity started here counts as a completed login, and openTargetScreen finishes this activity
 * after launching the next one.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppManager;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.CheckSwitchButton;
import com.melnelor.client.view.LoadDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.taobao.top.android.Installation;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面*
 */
public class Login_Activity extends AuthActivity implements View.OnClickListener, View.OnFocusChangeListener, UserHelp.LRFSucess {

    /**
     * Both are replaced in onCreate by the "from" and "url" extras, so they become null when the
     * caller sets no such extra; depending on rt, url is later used as an address prefix or as a
     * goods key.
     */
    private String from = "", url = "";
    private LinearLayout layout_login_submit;
    private ImageView img_user_icon, img_clock, iv_left, login_clear;
    private EditText login_username, login_userpassword;
    private TextView title_text, tv_right, login_forget_pwd;
    private ImageView login_by_taobao, login_byqq, login_by_weobo;
    private LinearLayout ll_left;
    /**
     * Becomes true once handleMessage has parsed a QQ nickname; the Weibo flow passes it unchanged
     * as an argument to FRequestUtil.get.
     */
    private boolean flag;
    /**
     * Returned by getTopAndroidClient, and client.authorize starts the Taobao flow whose result
     * reaches the listener built in getAuthorizeListener.
     */
    private TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_TAOBAO_APP_KEY");
    private CheckSwitchButton switch_button;
    /**
     * Weibo uid and screen name, filled in AuthListener and passed to Oauth_Activity when the
     * account still needs binding.
     */
    private String wbid, wbnick;

    // 用户名不为空时显示清除按钮
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(login_username.getText().toString())) {
                login_clear.setVisibility(View.GONE);
            } else {
                login_clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds the listener for the Taobao authorization that onClick starts with client.authorize.
     */
    @Override
    protected AuthorizeListener getAuthorizeListener() {
        return new AuthorizeListener() {
            @Override
            public void onComplete(AccessToken accessToken) {
                // Prefers the sub-account id and falls back to the main account id; if neither key
                // is present, parseLong receives null and throws NumberFormatException.
                String twuid = accessToken.getAdditionalInformation().get("sub_taobao_user_id");
                if (twuid == null) {
                    twuid = accessToken.getAdditionalInformation().get("taobao_user_id");
                }
                Long taobaoUserId = Long.parseLong(twuid);
                Log.v("TAG.V", "淘宝用户Id为===" + taobaoUserId);
                // The nickname uses the same sub-account-first fallback as the id.
                tbnick = accessToken.getAdditionalInformation().get("sub_taobao_user_nick");
                if (tbnick == null) {
                    tbnick = accessToken.getAdditionalInformation().get("taobao_user_nick");
                    Log.v("TAG.V", "用户名===" + tbnick);
                }
                Log.v("TAG.V", "NAME===" + MyApplication.sp.getName());
                tbid = Installation.id(Login_Activity.this);
                Log.v("TAG.V", "淘宝用户uuid===" + tbid);
                tbid = taobaoUserId.toString();

                // The dialog is shown and dismissed through handler with what codes 1 and 2 rather
                // than directly, so those calls run on the thread that owns handler.
                handler.sendEmptyMessage(1);
                // A true state means this Taobao id is already linked, so the target screen opens.
                // False starts Oauth_Activity with the id, nickname and source tag "tb", and its
                // result returns through onActivityResult.
                UserHelp.GetUserByOauth(mContext, tbid, new UserHelp.GetUserByOauthSuccess() {


                    @Override
                    public void onGetUserByOauthSuccess(boolean state) {
                        handler.sendEmptyMessage(2);
                        if (state) {
                            openTargetScreen();
                        } else {
                            Intent regist = new Intent(Login_Activity.this, Oauth_Activity.class);
                            regist.putExtra("isbind", true);
                            regist.putExtra("uuid", tbid);
                            regist.putExtra("webname", tbnick);
                            regist.putExtra("web", "tb");
                            startActivityForResult(regist, 0);
                            Toast.makeText(Login_Activity.this, "首次登录需进行账号绑定！", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            @Override
            public void onError(AuthError e) {
                Log.e("", e.getErrorDescription());
            }

            @Override
            public void onAuthException(AuthException e) {
                Log.e("", e.getMessage());
            }
        };
    }

    public static String OAUTHNAMESTRING;
    public static String OAUTHSTRING;
    public static int REGISTERWITHOAUTH = 0;

    /**
     * Destination code read from the "rt" extra and switched on in openTargetScreen; LOGIN and
     * TO_MEMBER share 0, and REGISTER and TO_TAOBAO share 1.
     */
    private int rt;

    //前往登录
    public static final int LOGIN = 0;
    //前往会员后:参数为0（直接进入会员中心）；
    public static final int TO_MEMBER = 0;
    //前往注册
    public static final int REGISTER = 1;
    //前往淘宝
    public static final int TO_TAOBAO = 1;
    //    前往淘宝商城
    public static final int TO_TAOBAOSHANGCHENG = 2;
    //    前往全球购商城
    public static final int TO_SHANGCHENG = 3;
    //	前往聚优惠(即时抢购)
    public static final int TO_JUYOUHUI = 4;
    //	前往返利购
    public static final int TO_FANLIGOU = 5;
    //    前往充值中心
    public static final int TO_CHONGZHI = 6;
    //	前往最近浏览
    public static final int TO_RECENTLYVIEWED = 7;
    //	前往搜索
    public static final int TO_SEARCH = 8;
    //	前往签到
    public static final int TO_SIGN = 11;
    //	前往邀请
    public static final int TO_YAOQING = 9;
    //	前往兑换
    public static final int TO_CONVERT = 10;
    //	前往我的订单
    public static final int TO_MYDINGDAN = 12;

    /**
     * Goods item from the "goods" extra, forwarded to JuyouhuiDetailActivity when rt is
     * TO_JUYOUHUI.
     */
    private GoodsJYH goods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // The SDK objects are created before initView, so they already exist when the QQ and Weibo
        // buttons are clicked; mQQAuth is static, so each new instance replaces the one all
        // instances share.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // 创建微博对象
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write");
        setContentView(R.layout.login_fragment);
        // A missing "rt" extra defaults to TO_MEMBER, so login then leads to the member centre.
        rt = this.getIntent().getIntExtra("rt", TO_MEMBER);
        from = this.getIntent().getStringExtra("from");
        url = this.getIntent().getStringExtra("url");
        goods = (GoodsJYH) this.getIntent().getSerializableExtra("goods");
        initView();

    }


    private Context mContext;

    /**
     * Must run after setContentView; it also creates the loading dialog that all three third-party
     * flows use and wires up the password visibility switch.
     */
    private void initView() {
        dialog = LoadDialog.createLoadingDialog(mContext);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        iv_left.setImageResource(R.drawable.selector_btn_back);
        ll_left.setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("登录");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("注册");
        tv_right.setTextSize(16);
        tv_right.setOnClickListener(this);

        login_username = (EditText) findViewById(R.id.login_username);
        login_username.addTextChangedListener(watcher);
        login_userpassword = (EditText) findViewById(R.id.login_userpassword);
        login_username.setOnFocusChangeListener(this);
        login_userpassword.setOnFocusChangeListener(this);
        layout_login_submit = (LinearLayout) findViewById(R.id.layout_login_submit);
        img_user_icon = (ImageView) findViewById(R.id.img_user_icon);
        login_clear = (ImageView) findViewById(R.id.login_clear);
        // Starts hidden; the watcher shows it once the user name has text.
        login_clear.setVisibility(View.GONE);
        img_clock = (ImageView) findViewById(R.id.img_clock);
        login_byqq = (ImageView) findViewById(R.id.login_byqq);
        login_by_taobao = (ImageView) findViewById(R.id.login_by_taobao);
        login_by_weobo = (ImageView) findViewById(R.id.login_by_weibo);
        login_forget_pwd = (TextView) findViewById(R.id.login_forget_pwd);

        layout_login_submit.setOnClickListener(this);
        img_user_icon.setOnClickListener(this);
        login_byqq.setOnClickListener(this);
        login_clear.setOnClickListener(this);
        login_by_taobao.setOnClickListener(this);
        login_by_weobo.setOnClickListener(this);
        login_forget_pwd.setOnClickListener(this);
        switch_button = (CheckSwitchButton) findViewById(R.id.switch_button);
        login_forget_pwd = (TextView) findViewById(R.id.login_forget_pwd);
        showPassWord();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_right:
                Intent intent_register = new Intent(Login_Activity.this, Register_Activity.class);
                startActivityForResult(intent_register, 0);
                break;

            case R.id.login_clear:
                // Clearing the Editable in place also fires the watcher, which hides the clear
                // button again.
                if (login_username.getText() != null) {
                    login_username.getText().clear();
                }
                break;
            case R.id.layout_login_submit:
                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty, but the untrimmed text is what gets sent to UserHelp.login.
                if (TextUtils.isEmpty(login_username.getText().toString().trim())) {
                    Toast.makeText(Login_Activity.this, "用户名为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(login_userpassword.getText().toString().trim())) {
                    Toast.makeText(Login_Activity.this, "密码为空！", Toast.LENGTH_SHORT).show();
                } else {


                    // Passing this activity as the LRFSucess callback makes a successful login
                    // continue in onLRFSucess.
                    UserHelp.login(Login_Activity.this, login_username.getText().toString(), login_userpassword.getText().toString(), Login_Activity.this);
                }
                break;
            case R.id.login_forget_pwd:
                Intent intent = new Intent(Login_Activity.this, ForgetPassword_Activity.class);
                startActivity(intent);
                break;

            case R.id.login_byqq:
                onClickLogin();
                break;

            case R.id.login_by_weibo:
                // The outcome is handled by AuthListener below.
                mWeiboAuth.anthorize(new AuthListener());
                break;
            case R.id.login_by_taobao:
                // The outcome is handled by the listener from getAuthorizeListener.
                client.authorize(this);
                break;

            default:
                break;
        }
    }


    /**
     * Starts a QQ login. With a valid session it logs out first, so both branches end in a fresh
     * login whose doComplete runs the bind check and then requests the QQ profile.
     */
    private void onClickLogin() {
        if (!mQQAuth.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    getUserInfo();
                }
            };
            mTencent.loginWithOEM(this, "all", listener, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID", "xxxx");
        } else {
            mQQAuth.logout(this);

            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    getUserInfo();
                }
            };
            mTencent.loginWithOEM(this, "all", listener, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID", "xxxx");
        }
    }

    /**
     * Shared QQ login listener: onComplete stores openid in qqid before calling doComplete,
     * because the bind lookup in doComplete reads qqid.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = new JSONObject(response.toString());
                qqid = json.getString("openid");
            } catch (JSONException error) {
                error.printStackTrace();
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject value) {
            dialog.show();
            UserHelp.GetUserByOauth(mContext, qqid, new UserHelp.GetUserByOauthSuccess() {
                @Override
                public void onGetUserByOauthSuccess(boolean state) {
                    dialog.dismiss();
                    // Same bind-or-open rule as the Taobao flow, with source tag "qq" and a fixed
                    // string as display name instead of qqnick.
                    if (state) {
                        openTargetScreen();
                    } else {
                        Intent regist = new Intent(Login_Activity.this, Oauth_Activity.class);
                        regist.putExtra("isbind", true);
                        regist.putExtra("uuid", qqid);
                        regist.putExtra("webname", "保鲜期");
                        regist.putExtra("web", "qq");
                        startActivityForResult(regist, 0);
                        Toast.makeText(Login_Activity.this, "首次登录需进行账号绑定！", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(Login_Activity.this, "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(Login_Activity.this, "取消授权！", Toast.LENGTH_SHORT).show();
        }

    }

    public static QQAuth mQQAuth;
    private Tencent mTencent;
    private String qqnick;

    private UserInfo mInfo;

    /**
     * Requests the QQ profile with the current token and posts the response to handler; errors and
     * cancellation are ignored.
     */
    private void getUserInfo() {
        IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {

            }

            @Override
            public void onComplete(final Object response) {
                // new Message() leaves what at 0, which differs from the 1 and 2 used for the
                // dialog and so selects the nickname-parsing branch of handleMessage.
                Message msg = new Message();
                msg.obj = response;
                handler.sendMessage(msg);

            }

            @Override
            public void onCancel() {

            }
        };
        mInfo = new UserInfo(this, mQQAuth.getQQToken());
        mInfo.getUserInfo(listener);
    }


//************************************定义显示密码的状态start************************************	

    private void showPassWord() {
        //设置按钮状态改变的监听
        switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor goes to the trimmed length, so for "abc  " it lands at 3, before the
                // trailing spaces, not at the very end of the text.
                int index = login_userpassword.getText().toString().trim().length();
                if (isChecked) {
                    //EditText设置成密码可见状态
                    login_userpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //光标移到末尾
                    login_userpassword.setSelection(index);
                } else {
                    //EditText设置成密码不可见状态
                    login_userpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    login_userpassword.setSelection(index);

                }
            }
        });
    }

//************************************定义显示密码的状态end************************************	
//************************************登录成功后的回调,跳转页面或返回start**********************************

    // 登录注册成功回调
    @Override
    public void onLRFSucess() {
				/*
				 * 登录成功后添加别名，这里使用的是UID
				 */
        new Thread() {
            @Override
            public void run() {
                try {
                    // Registers the uid as a push alias of type "UID" on a background thread so
                    // the network call does not block; openTargetScreen runs without waiting for
                    // it.
                    MyApplication.getUmengPushAgent().addAlias(MyApplication.sp.getUid() + "", "UID");

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }.start();
        openTargetScreen();
    }

    /**
     * Fills toIntent1 according to rt and launches it. When getwyTip is true, startActivities
     * launches toIntent1 and WyhbActivity together, with WyhbActivity on top and toIntent1 beneath
     * it. In both cases this activity then finishes, so pressing back does not return to the login
     * screen.
     */
    public void openTargetScreen() {
        Intent toIntent;
        Intent toIntent1 = new Intent();
        Intent yindao = new Intent(Login_Activity.this, WyhbActivity.class);
        Intent[] toIntents = new Intent[]{toIntent1, yindao};
        //判断跳转的页面
        switch (rt) {
            case TO_MEMBER:
                // Asks AppManager to close any open member centre before a new one is started.
                AppManager.getAppManager().finishActivity(MemberCenter_Activity.class);
                toIntent1.setClass(Login_Activity.this, MemberCenter_Activity.class);
                break;
            case TO_TAOBAO:
                toIntent1.setClass(this, TaoWebActivity.class);
                toIntent1.putExtra("from", "购物");
                toIntent1.putExtra("back_flag", true);
                // The logged-in uid is appended as unid, so uid 123 ends the query with unid=123.
                toIntent1.putExtra("url", "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=" + MyApplication.sp.getUid());
                break;
            case TO_TAOBAOSHANGCHENG:
                toIntent1.setClass(this, TbRegWebActivity1.class);
                toIntent1.putExtra("from", from);
                // The uid is concatenated straight onto the caller's url, so url "x?unid=" with
                // uid 42 gives "x?unid=42".
                toIntent1.putExtra("url", url + MyApplication.sp.getUid());
                break;
            case TO_SHANGCHENG:
                toIntent = toIntent1.setClass(this, GloableWebActivity.class);
                toIntent.putExtra("from", from);
                toIntent.putExtra("url", url);
                break;

            case TO_JUYOUHUI:
                toIntent1.setClass(this, JuyouhuiDetailActivity.class);
                toIntent1.putExtra("goods", goods);
                break;

            case TO_FANLIGOU:
                toIntent = toIntent1.setClass(Login_Activity.this, RebateBuyDetailActivity1.class);
                // For this destination the url extra carries a goods key rather than an address.
                toIntent.putExtra("goodkey", url);
                break;

            case TO_CHONGZHI:
                toIntent1.setClass(this, GloableWebActivity.class);
                toIntent1.putExtra("from", "充值中心");
                toIntent1.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid=" + MyApplication.sp.getUid());
                break;

            case TO_RECENTLYVIEWED:
                toIntent1.setClass(Login_Activity.this, ZuJi_Activity.class);
                break;
            case TO_SEARCH:
                toIntent = toIntent1.setClass(this,TbRegWebActivity1.class);
                toIntent.putExtra("from", from);
	            toIntent.putExtra( "url",url+MyApplication.sp.getUid() );
                break;
            case TO_YAOQING:
                toIntent1.setClass(Login_Activity.this, Invitation_Activity.class);
                break;
            case TO_CONVERT:
                toIntent1.setClass(Login_Activity.this, ConvertCategoryActivity.class);
                break;
            case TO_SIGN:
                toIntent1.setClass(Login_Activity.this, Sign_Activity.class);
                break;
            case TO_MYDINGDAN:
                toIntent1.setClass(Login_Activity.this, MyOrdersActivity.class);
                break;
        }
        if ( MyApplication.sp.getwyTip()){
            startActivities(toIntents);
        }else {
            startActivity(toIntent1);
        }
        finish();
    }


    private String qqid;

    /**
     * Register_Activity and Oauth_Activity are both started with request code 0, so any child
     * returning result code 1 counts as a finished login; other result codes leave the user on
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                onLRFSucess();
                break;
        }
    }
//************************************登录成功后的回调,跳转页面或返回end**********************************	

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Swaps each field's icon between its focused and unfocused drawable.
        switch (v.getId()) {
            case R.id.login_username:
                if (hasFocus) {
                    img_user_icon.setImageResource(R.drawable.login_user_icon2);
                } else {
                    img_user_icon.setImageResource(R.drawable.login_user_icon1);
                }
                break;
            case R.id.login_userpassword:
                if (hasFocus) {
                    img_clock.setImageResource(R.drawable.login_clock2);
                } else {
                    img_clock.setImageResource(R.drawable.login_clock1);
                }
                break;
        }

    }

    private Dialog dialog;
    /**
     * Created together with the activity, so it handles messages on the main thread. what 1 shows
     * the dialog and what 2 dismisses it; anything else is treated as a QQ profile response whose
     * JSON sits in msg.obj.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                dialog.show();
            } else if (msg.what == 2) {
                dialog.dismiss();
            } else {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    qqnick = json.getString("nickname");
                    // Set only after the nickname has been read successfully.
                    flag = true;
                } catch (JSONException error) {
                    error.printStackTrace();
                }
            }
        }
    };

    /**
     * Supplies the Taobao client that AuthActivity, the base class, asks for.
     */
    @Override
    protected TopAndroidClient getTopAndroidClient() {
        return client;
    }


    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
    private String tbnick, tbid;


    /**
     * Weibo authorization listener. With a valid token it reads the user's screen_name from the
     * Weibo users/show endpoint, then runs the same bind-or-open check as the other flows with
     * source tag "wb".
     */
    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session ends the flow here, with no message to the user.
            if (mAccessToken.isSessionValid()) {
                wbid = mAccessToken.getUid();
                String token = mAccessToken.getToken();
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", wbid);
                map.put("access_token", token);
                dialog.show();
                Log.v("Log.v", " ==" + wbid);
                // The uid and token go into the query string, and the reply is the user JSON from
                // which screen_name is read.
                FRequestUtil.get("", "https://api.weibo.com/2/users/show.json?uid=" + wbid + "&access_token=" + token, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            // If screen_name is missing, the JSONException skips the bind check
                            // entirely.
                            wbnick = json.getString("screen_name");
                            dialog.show();
                            UserHelp.GetUserByOauth(mContext, wbid, new UserHelp.GetUserByOauthSuccess() {

                                @Override
                                public void onGetUserByOauthSuccess(boolean state) {
                                    dialog.dismiss();
                                    if (state) {
                                        openTargetScreen();
                                    } else {
                                        Intent regist = new Intent(Login_Activity.this, Oauth_Activity.class);
                                        regist.putExtra("isbind", true);
                                        regist.putExtra("uuid", wbid);
                                        regist.putExtra("webname", wbnick);
                                        regist.putExtra("web", "wb");
                                        startActivityForResult(regist, 0);
                                        Toast.makeText(Login_Activity.this, "首次登录需进行账号绑定！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });


                        } catch (JSONException error) {
                            error.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged.
                        Log.i("Volley", Volley.NETSTATE + "error");

                    }
                }, flag, -1);


            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(Login_Activity.this, "取消授权", Toast.LENGTH_SHORT).show();
        }

        /**
         * Weibo exceptions are ignored.
         */
        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

}
