/*
 * Shows one help entry, chosen by the "id" intent extra. onCreate reads the id and then initView
 * wires the title bar and calls setContent. Ids "1" to "5" put a fixed title and HTML-formatted
 * text into two TextViews and hide the WebView. Ids "6" and "7" blank the text views and load a
 * bundled asset page into the WebView.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;

/**
 * 帮助中心详情页面
 */
public class HelpDetail_Activity extends BaseActivity {

    private TextView help_title,help_content,title_text;
    private WebView web;
    private String id;
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpdetail_activity);
        // Read before initView, because setContent depends on it.
        id=getIntent().getStringExtra("id");
        initView();

    }

    private void initView() {
        web=(WebView)findViewById(R.id.web);
        help_title=(TextView)findViewById(R.id.help_title);
        help_content=(TextView)findViewById(R.id.help_content);
        title_text=(TextView)findViewById(R.id.tv_left);
        title_text.setText("帮助中心");
        img_back=(ImageView)findViewById(R.id.iv_left);
        img_back.setImageResource(R.drawable.selector_btn_back);
        findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpDetail_Activity.this.finish();
            }
        });
        // Runs last, after all views are found, because setContent writes to web, help_title and
        // help_content.
        setContent(id);
    }
    private void setContent(String id){
        String title=null,content=null;
        // Calling equals on the literal keeps a missing extra (null id) from throwing. It falls
        // through all branches, leaving title and content null.
        if("1".equals(id)){
            web.setVisibility(View.INVISIBLE);
            title="什么是累计获得金额？";
            // The <br> tags become line breaks because the content is passed through Html.fromHtml
            // below.
            content="累计获得金额等于（积分+集分宝+现金）收入的总和！<br>其中100积分等同于1元钱<br>100集分宝等同于1元钱";
        }else if("2".equals(id)){
            web.setVisibility(View.INVISIBLE);
            title="什么是返利？";
            content="返利是现金。可以充话费，兑换商品，提现到支付宝或者银行卡!";
        }else if("3".equals(id)){
            web.setVisibility(View.INVISIBLE);
            title="怎么拿返利？";
            content="从返利网去合作商家（如：淘宝、京东）下单，可以从返利网获得返利！";
        }else if("4".equals(id)){
            web.setVisibility(View.INVISIBLE);
            title="怎么样才可以确保返利？";
            content="使用APP里的淘宝搜索，直接购买或添加到购物车，或返利到“足迹”里购买，均有返利！";
        }else if("5".equals(id)){
            web.setVisibility(View.INVISIBLE);
            title="经验值会员等级";
            content="会员等级越来，收益会越多!会员等级的升级是依靠于经验值的增长。经常使用手机签到、购物下单，保持存钱罐软件(PC软件)在线，均可获取经验值。";
        }else if("6".equals(id)){
            // Empty strings blank the text views; the WebView is not hidden, so the asset page
            // shows.
            title = "";
            content = "";
            web.loadUrl("file:///android_asset/html/intro.html");
        }else if("7".equals(id)){
            title = "";
            content = "";
            web.loadUrl("file:///android_asset/html/protocolfb.html");
        }
        help_title.setText(title);
        // Html.fromHtml renders the tags in content instead of showing them as literal text.
        help_content.setText(Html.fromHtml(content));
    }

}
