/*
 * Help-center menu with seven rows. Each row opens HelpDetail_Activity with an "id" extra, "1" to
 * "7", matching its row number. The left title area closes the screen. onResume and onPause report
 * the screen to MobclickAgent in pairs.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_left;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        initView();
    }

    private void initView() {
        // All rows and the left title area share this activity as their click listener; onClick
        // tells them apart by view id.
        findViewById(R.id.layout_help1).setOnClickListener(this);
        findViewById(R.id.layout_help2).setOnClickListener(this);
        findViewById(R.id.layout_help3).setOnClickListener(this);
        findViewById(R.id.layout_help4).setOnClickListener(this);
        findViewById(R.id.layout_help5).setOnClickListener(this);
        findViewById(R.id.layout_help6).setOnClickListener(this);
        findViewById(R.id.layout_help7).setOnClickListener(this);
        iv_left=(ImageView)findViewById(R.id.iv_left);
        // The selector drawable supplies the pressed and normal back images, so no touch listener
        // is needed here.
        iv_left.setImageResource(R.drawable.selector_btn_back);
        findViewById(R.id.ll_left).setOnClickListener(this);
        tv_title=(TextView)findViewById(R.id.tv_left);
        tv_title.setText("帮助中心");
    }

    /**
     * MobclickAgent.onResume and onPause must be called as a pair in every activity, so that the
     * session time is counted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        // A new Intent is built on each click, but only the row cases fill it in and start it; for
        // ll_left it is unused.
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.ll_left:
                finish();
                break;
            // The id strings must match the values tested in HelpDetail_Activity.setContent: "1"
            // to "5" show built-in text and "6" and "7" load asset pages.
            case R.id.layout_help1:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","1");
                startActivity(intent);
                break;
            case R.id.layout_help2:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","2");
                startActivity(intent);
                break;
            case R.id.layout_help3:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","3");
                startActivity(intent);
                break;
            case R.id.layout_help4:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","4");
                startActivity(intent);
                break;
            case R.id.layout_help5:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","5");
                startActivity(intent);
                break;
            case R.id.layout_help6:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","6");
                startActivity(intent);
                break;
            case R.id.layout_help7:
                intent.setClass(this,HelpDetail_Activity.class);
                intent.putExtra("id","7");
                startActivity(intent);
                break;
        }
    }
}
