/*
 * Renders goods from the inherited mList in a rebate-buy list, alternating between two row layouts
 * by position parity, and makes each row clickable. A click while logged in starts
 * RebateBuyDetailActivity1 directly. A click while logged out shows a RedirectTipsDialog, whose
 * answer either opens the detail anyway or goes to login, carrying the goods key in both cases.
 * Each row also shows the title, current and old price, sales volume, a rebate-rate label and the
 * picture. The context must be a BaseActivity, because a transition is set on it after starting
 * the detail screen.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.RebateBuyDetailActivity1;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.view.AutoSqureImageView;
import com.melnelor.client.view.RedirectTipsDialog;

public class RebateBuyGoodsAdapter extends BaseAdapterEx<GoodsFLG> {
    private LayoutInflater mInflater;
    /**
     * Holds the most recently created redirect dialog so its listener can dismiss it. Each
     * logged-out click replaces it.
     */
    private RedirectTipsDialog dialog;
    private Context context;

    public RebateBuyGoodsAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsFLG goods = mList.get(position);
        View view;
        // Even positions use item_fanligou_first and odd positions use item_fanligou_second, so
        // position 4 gets the first layout and position 5 the second. Rows are inflated fresh on
        // every call, so recycling never hands a row the other layout.
        if (position % 2 == 0)
            view = mInflater.inflate(R.layout.item_fanligou_first, null);
        else
            view = mInflater.inflate(R.layout.item_fanligou_second, null);

        RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.item);
        rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login state is read when the row is clicked, not when it is bound. A row bound
                // before login therefore opens the detail directly once the user has logged in.
                if (MyApplication.sp.getIsLogin()) {
                    Intent intent = new Intent(context,
                            RebateBuyDetailActivity1.class);
                    intent.putExtra("goodkey", goods.getGoodkey());
                    Log.v("Log.v", "goodkey" + goods.getGoodkey());
                    context.startActivity(intent);
                    ((BaseActivity) context).overridePendingTransition(
                            R.anim.in_righttoleft, R.anim.out_righttoleft);
                } else {
                    dialog = new RedirectTipsDialog(context, new RedirectTipsDialog.RedirectTipsDialogListener() {

                        @Override
                        public void onClick(int state) {
                            Intent intent = new Intent();
                            switch (state) {
                                // The cancel choice skips login and still opens the detail with
                                // the same goodkey and the right-to-left slide animation.
                                case RedirectTipsDialog.CANCLE:
                                    intent = intent.setClass(context,
                                            RebateBuyDetailActivity1.class);
                                    intent.putExtra("goodkey", goods.getGoodkey());
                                    dialog.dismiss();
                                    context.startActivity(intent);
                                    ((BaseActivity) context).overridePendingTransition(
                                            R.anim.in_righttoleft, R.anim.out_righttoleft);
                                    break;
                                // The login choice opens Login_Activity with TO_FANLIGOU as the
                                // return target and the goods key sent under "url". No transition
                                // override is applied on this path.
                                case RedirectTipsDialog.LOGIN:
                                    dialog.dismiss();
                                    intent.setClass(context, Login_Activity.class);
                                    intent.putExtra("rt", Login_Activity.TO_FANLIGOU);
                                    intent.putExtra("url", goods.getGoodkey());
                                    context.startActivity(intent);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
                    dialog.show();
                }
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(goods.getTitle());
        ((TextView) view.findViewById(R.id.price)).setText(Double
                .toString(goods.getPrice()));
        ((TextView) view.findViewById(R.id.volume)).setText("销量："
                + goods.getVolume());
        ((TextView) view.findViewById(R.id.old_price)).setText("￥"
                + goods.getPrice_old());
        // A rate of "0.0" or the literal text "null" shows the generic rebate label instead of a
        // number. Any other value must parse as a double, and getCommission_rate must not return
        // null.
        if (goods.getCommission_rate().equals("0.0") || goods.getCommission_rate().equals("null"))
            ((TextView) view.findViewById(R.id.rebate_rate)).setText("有返利");
        else {
            double rate = Double.parseDouble(mList.get(position)
                    .getCommission_rate());
            // Whole rates drop the decimal part. "5.0" parses to 5.0 and rounds to 5, the
            // difference is 0, and the label reads 返5%. "5.5" rounds to 6, the difference is
            // nonzero, and the label reads 返5.5%.
            if (Math.round(rate) - rate == 0)
                ((TextView) view.findViewById(R.id.rebate_rate)).setText("返"
                        + String.valueOf((int) rate) + "%");
            else
                ((TextView) view.findViewById(R.id.rebate_rate)).setText("返"
                        + rate + "%");
        }
        MyApplication.imageLoader.displayImage(goods.getPic_url(), (AutoSqureImageView) view.findViewById(R.id.image), MyApplication.imageOptionsNoGoods);
        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

}
