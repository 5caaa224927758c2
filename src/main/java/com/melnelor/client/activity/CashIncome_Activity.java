/*
 * Shows the user's cash income and lets them withdraw it to a bound bank card or an Alipay
 * account. onCreate reads the amounts from the launching intent, then builds the screen and two
 * full-screen withdrawal popups once. Tapping a withdrawal row runs checkInfo, which either shows
 * a reminder dialog or opens the matching popup and dims the window. A popup's confirm button
 * passes the entered amount and password to checkData, which validates them and calls
 * WithdrawMethod to post the request. Every path that closes a popup calls setWindows to undo the
 * dimming done by setMyWindows.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金收入
 *
 */
public class CashIncome_Activity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    @SuppressWarnings("unused")
    private TextView tv_title, tv_cash, tv_daifanli;
    private ImageView img_back;
    @SuppressWarnings("unused")
    private LinearLayout layout_tx_alipay, layout_tx_card;
    /**
     * Both come from the intent as strings and are used as they stand for the "元" labels; cash is
     * also parsed as a number by checkInfo and checkData.
     */
    private String cash, cash_to;

    /**
     * Bank card popup (type "0"); both popups are built once in onCreate and only shown or
     * dismissed after that.
     */
    private PopupWindow popwindow;
    private PopupWindow pop_alipay;
    /**
     * Created in initView; WithdrawMethod shows it and both response handlers dismiss it.
     */
    private Dialog load_dialog;
    /**
     * Both reminder dialogs are kept in fields because their own button listeners dismiss them
     * through these references.
     */
    private Dialog_Cash dialog_cash;
    private Dialog_Alipay dialog_alipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 现金  收入
        cash = getIntent().getStringExtra("cash");
        // cash and cash_to must be read before initView and the popup builders run, because those
        // copy the values into their labels at build time and never refresh them.
        cash_to = getIntent().getStringExtra("cash_to");
        setContentView(R.layout.cashincome_activity);
        initView();
        initPopupWindow();
        initPopupAlipay();
    }

    /**
     * 支付宝提现
     */
    private void initPopupAlipay() {
        View view_alipay = LayoutInflater.from(this).inflate(
                R.layout.dialog_cash, null);
        // Full screen width and match-parent height, so the layout's empty_dismiss area covers the
        // rest of the screen and acts as a tap-to-close backdrop.
        pop_alipay = new PopupWindow(view_alipay, MyApplication.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // Resizes the popup when the keyboard opens, so the amount and password fields stay
        // visible.
        pop_alipay.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView tv_tixian = (TextView) view_alipay.findViewById(R.id.tv_tixian);
        tv_tixian.setText("提现金额:");
        TextView alipay_num = (TextView) view_alipay.findViewById(R.id.alipay_num);
        // The Alipay account and available cash are shown as they are stored; nothing here checks
        // them, because checkInfo opens this popup only after the account has been found bound.
        alipay_num.setText(MyApplication.sp.getAlipay());
        TextView alipay_count = (TextView) view_alipay.findViewById(R.id.alipay_count);
        alipay_count.setText(cash + "元");

        final EditText aed_count = (EditText) view_alipay.findViewById(R.id.ed_count);
        final EditText aed_pwd = (EditText) view_alipay.findViewById(R.id.ed_pwd);

        TextView tv_tiaojian = (TextView) view_alipay.findViewById(R.id.tv_tiaojian);
        TextView tv_text = (TextView) view_alipay.findViewById(R.id.cash_text);
        tv_text.setText("可提现金额:");
        tv_tiaojian.setText("(大于等于30且为5的整数倍)");

        LinearLayout alipay_cash = (LinearLayout) view_alipay.findViewById(R.id.layout_cash);
        // 阴影背景点击空白消失
        View empty_dismiss = view_alipay.findViewById(R.id.empty_dismiss);
        empty_dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_alipay.dismiss();
                setWindows();
            }
        });
        LinearLayout layout_cancel = (LinearLayout) view_alipay.findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_alipay.dismiss();
                setWindows();
            }
        });
        alipay_cash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String count = aed_count.getText().toString().trim();
                String pwd = aed_pwd.getText().toString();
                // "1" marks an Alipay withdrawal in the request's type field; the bank card popup
                // sends "0".
                checkData(count, pwd, "1");
            }
        });
    }

    /**
     * 验证输入
     *
     * @param type
     */
    private void checkData(String count, String pwd, String type) {
        // Both stay 0 if parsing fails. A non-numeric amount then fails the "at least 30" rule and
        // gets that message. Because cash is parsed after count, a bad count also leaves totalCash
        // at 0.
        int amount = 0;
        int totalCash = 0;
        try {
            amount = Integer.parseInt(count);//提现多少
            // The available cash is truncated to whole yuan, so "50.7" allows at most 50.
            totalCash = (int) Double.parseDouble(cash);
        } catch (NumberFormatException e) {
        }
        // Checks run in this order and only the first failure is reported. Example with cash
        // "50.7": "45" passes (45 ≤ 50, 45 ≥ 30, 45 % 5 == 0), "55" is over the limit, "47" fails
        // the multiple-of-5 rule, and "25" fails the minimum.
        if (TextUtils.isEmpty(count) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "有空选项，请检查！", Toast.LENGTH_SHORT).show();
        } else if (amount > totalCash) {
            Toast.makeText(this, "提现数量不能大于可提现数量！", Toast.LENGTH_SHORT).show();
        } else if (amount < 30 || amount % 5 != 0) {
            Toast.makeText(this, "提现金额需大于等于30且为5的整数倍", Toast.LENGTH_SHORT).show();
        } else {
            WithdrawMethod(count, type, pwd);
        }
    }

    /**
     * 提现的后台数据接口
     */
    private void WithdrawMethod(String money, String type, String pwd) {
        // Builds the form fields for the withdrawal post: the stored email, the AES-encrypted
        // password as hex, the amount string as entered, the account type and a fixed "2.0"
        // version.
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", MyApplication.sp.getEmail());
        try {
            map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript
                    .encrypt(pwd)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        map.put("money", money);
        map.put("type", type);
        map.put("ver", "2.0");
        // The loading dialog stays up until one of the two response handlers below runs.
        load_dialog.show();
        Log.i("Volley", Volley.NETSTATE + "");
        FRequestUtil.post(
                "",
                "https://www.appserver.example/MobileApi/userExtract",
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The server's "info" text is shown as it is, whatever the outcome. If
                            // the body isn't JSON or lacks "info", only the stack trace is
                            // printed, and the closing steps after the catch still run.
                            JSONObject jo = new JSONObject(response.toString());
                            String info = jo.getString("info");
                            Toast.makeText(getApplicationContext(), info,
                                    Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        load_dialog.dismiss();
                        // Both popups are dismissed because the listener doesn't know which one
                        // started the request; dismissing one that isn't showing does nothing.
                        pop_alipay.dismiss();
                        popwindow.dismiss();
                        setWindows();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the loading dialog closes, so the popup and its
                        // entered values stay open for another attempt.
                        Toast.makeText(getApplicationContext(), "提现失败，请检查网络状况！",
                                Toast.LENGTH_SHORT).show();
                        load_dialog.dismiss();
                        Log.i("Volley", Volley.NETSTATE + "error");
                    }
                }, -1);
    }

    /**
     * 初始化银行卡体现popupwindow
     */

    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cash1,
                null);
        // Same full-screen setup as the Alipay popup; here the bank user, city, bank name and card
        // number come from stored preferences.
        popwindow = new PopupWindow(view, MyApplication.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView tv_user = (TextView) view.findViewById(R.id.card_name);
        TextView tv_city = (TextView) view.findViewById(R.id.card_city);
        TextView tv_name = (TextView) view.findViewById(R.id.card_bank);
        TextView tv_num = (TextView) view.findViewById(R.id.card_num);
        TextView tv_count = (TextView) view.findViewById(R.id.cash_count);
        tv_count.setText(cash + "元");
        tv_user.setText(MyApplication.sp.getBankUser());
        tv_city.setText(MyApplication.sp.getBankCity());
        tv_name.setText(MyApplication.sp.getBankName());
        tv_num.setText(MyApplication.sp.getBankNum());

        final EditText ed_count = (EditText) view.findViewById(R.id.ed_count);
        final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);

        // 阴影背景点击空白消失
        View empty_dismiss = view.findViewById(R.id.empty_dismiss);
        empty_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                setWindows();
            }
        });
        // Only this popup's two fields register the focus listener that forces the soft keyboard
        // open.
        ed_count.setOnFocusChangeListener(this);
        ed_pwd.setOnFocusChangeListener(this);
        LinearLayout layout_cancel = (LinearLayout) view
                .findViewById(R.id.layout_cancel);
        LinearLayout layout_cash = (LinearLayout) view
                .findViewById(R.id.layout_cash);
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                setWindows();
            }
        });
        layout_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Alipay popup, the amount isn't trimmed, so surrounding spaces make
                // the number unparseable and checkData reports the minimum-amount rule.
                String count = ed_count.getText().toString();// 提现金额
                String pwd = ed_pwd.getText().toString();// 提现密码
                checkData(count, pwd, "0");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng analytics session is paused and resumed together with the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        img_back = (ImageView) findViewById(R.id.iv_left);
        img_back.setImageResource(R.drawable.selector_btn_back);
        findViewById(R.id.ll_left).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_left);

        tv_title.setText("现金");
        tv_cash = (TextView) findViewById(R.id.tv_cash);
        tv_daifanli = (TextView) findViewById(R.id.tv_daifanli);
        tv_cash.setText(cash + "元");
        tv_daifanli.setText(cash_to + "元");
        layout_tx_card = (LinearLayout) findViewById(R.id.layout_tx_card);
        layout_tx_alipay = (LinearLayout) findViewById(R.id.layout_tx_alipay);
        layout_tx_card.setOnClickListener(this);
        layout_tx_alipay.setOnClickListener(this);

        // The loading dialog is created here, so initView must run before any withdrawal request
        // can be made.
        load_dialog = LoadDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:// 返回
                CashIncome_Activity.this.finish();
                break;
            case R.id.layout_tx_card:// 银行卡
                checkInfo("银行卡", v);
                break;
            case R.id.layout_tx_alipay:// 支付宝
                checkInfo("支付宝", v);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses what a withdrawal tap shows, in this order: the bind reminder if the chosen account
     * is empty or holds the literal text "null", then the low-cash notice if cash is below 30,
     * otherwise the matching popup. Example: with a bound card and cash "25.5", the bank card row
     * shows Dialog_Cash.
     */
    private void checkInfo(String type, View v) {

        if ("银行卡".equals(type)
                && (MyApplication.sp.getBankNum().equals("null") || MyApplication.sp.getBankNum().equals("")))// 检验银行卡
        {
            dialog_alipay = new Dialog_Alipay(this, R.style.dialog_style, type);
            // Only the bank card reminder closes on an outside tap; the Alipay reminder at the
            // next branch leaves that setting as is.
            dialog_alipay.setCanceledOnTouchOutside(true);
            dialog_alipay.show();
        } else if ("支付宝".equals(type)
                && (MyApplication.sp.getAlipay().equals("null") || MyApplication.sp.getAlipay().equals("")))// 检验支付宝
        {
            dialog_alipay = new Dialog_Alipay(this, R.style.dialog_style, type);
            dialog_alipay.show();
        } else if (Float.parseFloat(cash) < 30) {// cash
            dialog_cash = new Dialog_Cash(this, R.style.dialog_style);
            dialog_cash.setCanceledOnTouchOutside(true);
            dialog_cash.show();
        } else {
            if ("银行卡".equals(type)) {
                // Making the popup focusable lets its EditText fields receive touches and keyboard
                // input.
                popwindow.setFocusable(true);
                popwindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
                // The window is dimmed only after the popup is shown; each close path reverses
                // this with setWindows.
                setMyWindows();
            } else if ("支付宝".equals(type)) {
                pop_alipay.setFocusable(true);
                pop_alipay.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
                setMyWindows();
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setMyWindows() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.8 makes the activity window partly see-through behind the popup, and dimAmount
        // is set at the same time.
        lp.alpha = 0.8f;
        lp.dimAmount = 0.3f; //黑暗度
        getWindow().setAttributes(lp);
    }

    /**
     * 设置屏幕透明度恢复1.0
     */
    public void setWindows() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Resets the alpha to fully opaque after a popup closes; without this the screen would
        // stay faded.
        lp.alpha = 1f;
        lp.dimAmount = 1.0f; //黑暗度
        getWindow().setAttributes(lp);
    }

    /*
     * 输入框获得焦点时切换输入法
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both fields are handled the same way: on gaining focus the keyboard is forced open, and
        // losing focus does nothing.
        switch (view.getId()) {
            case R.id.ed_count:
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);// 通过系统服务类实现开关的接口方法
                }
                break;
            case R.id.ed_pwd:
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
        }
    }

    /**
     * 未绑定银行卡或支付宝时提醒对话框
     */
    private class Dialog_Alipay extends Dialog {
        /**
         * type is the same "银行卡" or "支付宝" text passed to checkInfo. It fills the message and picks
         * the activity that the bind button starts.
         */
        public Dialog_Alipay(Context context, int theme, final String type) {
            super(context, theme);
            setContentView(R.layout.dialog_reminder);
            TextView tv_content = (TextView) findViewById(R.id.tv_content);
            TextView tv_left = (TextView) findViewById(R.id.tv_left);
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_content.setText("您还没有绑定" + type + "!");
            tv_left.setText("取消");
            tv_right.setText("去绑定");
            LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
            LinearLayout sure = (LinearLayout) findViewById(R.id.layout_login);
            layout_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the outer field rather than this; checkInfo assigns the field
                    // as soon as the constructor returns, before any click can reach here.
                    dialog_alipay.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_alipay.dismiss();
                    Intent intent;
                    if ("银行卡".equals(type)) {
                        intent = new Intent(
                                CashIncome_Activity.this,
                                UpdateAlipay_Activity.class);
                        startActivity(intent);
                        // After starting the binding screen, this activity finishes, so the user
                        // comes back to whichever screen opened it rather than to these stale
                        // labels.
                        CashIncome_Activity.this.finish();
                    } else if ("支付宝".equals(type)) {
                        intent = new Intent(
                                CashIncome_Activity.this,
                                UpdateBankCard_Activity.class);
                        startActivity(intent);
                        CashIncome_Activity.this.finish();
                    }

                }
            });
        }
    }

    /**
     * 现金数量低于30时提醒对话框
     *
     */
    private class Dialog_Cash extends Dialog {

        /**
         * Reuses the reminder layout; both buttons only close the dialog, so withdrawal stays
         * blocked while cash is below 30.
         */
        public Dialog_Cash(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_reminder);
            TextView tv_content = (TextView) findViewById(R.id.tv_content);
            TextView tv_left = (TextView) findViewById(R.id.tv_left);
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_content.setText("您的现金收入少于30元，无法提现！");
            tv_left.setText("取消");
            tv_right.setText("确定");
            LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
            LinearLayout sure = (LinearLayout) findViewById(R.id.layout_login);
            layout_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_cash.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_cash.dismiss();
                }
            });
        }

    }
}
