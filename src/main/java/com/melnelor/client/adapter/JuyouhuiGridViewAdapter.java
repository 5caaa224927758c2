/*
 * Binds goods to grid cells built from item_juyouhui_list, and offers static helpers that convert
 * text between half-width and full-width characters. getView takes the holder from the view tag,
 * or inflates the layout, sizes the image from the device width and strikes through the old price
 * once per inflated cell. Each bind sets the mall label, old and current price and a full-width
 * title. It also swaps a new-item badge in or out of the inner layout and loads the picture
 * through a URL rewritten by TBKURLUtil.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.util.DeviceInfoUtil;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.view.JYHAutoSqureImageView;
import com.melnelor.client.view.RedirectTipsDialog;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class JuyouhuiGridViewAdapter extends BaseAdapterEx<GoodsJYH> {
    private LayoutInflater mInflater;
    private Context context;
    private RedirectTipsDialog dialog;


    /**
     * Each char below 127 is shifted up by 65248 into the full-width forms, so 'A' (65) becomes
     * 'Ａ' (65313). A space becomes the ideographic space 12288 instead. Chars at 127 or above are
     * kept unchanged.
     */
    public static String ToSBC(String input) {
        // 半角转全角：
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }

        return new String(c);
    }

    /**
     * Reverses ToSBC: 12288 becomes a space, and chars 65281 to 65374 drop by 65248 to ASCII 33 to
     * 126, so 'Ａ' turns back into 'A'. All other chars are kept.
     */
    public static String ToDBC(String input) {
        // 全角转半角
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Adds a space after every asterisk, so "a*b" becomes "a* b".
     */
    public static String stringFilter(String str) {
        return str.replace("*", "* ");
    }

    public JuyouhuiGridViewAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }



    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GoodsJYH g = mList.get(position);
        ViewHoder viewHoder = null;
        if (convertView != null) {
            viewHoder = (ViewHoder) convertView.getTag();
        } else {
            viewHoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.item_juyouhui_list, null);
            viewHoder.layout = (RelativeLayout) convertView.findViewById(R.id.item);
            viewHoder.rlayout = (RelativeLayout) convertView.findViewById(R.id.rlaout);
            viewHoder.img = (JYHAutoSqureImageView) convertView.findViewById(R.id.image);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The image is half the device width wide and a third of it high, so a width of 1080
            // px gives 540 by 360.
            params.width = DeviceInfoUtil.getDeviceWidth(context) / 2;
            params.height = DeviceInfoUtil.getDeviceWidth(context) / 3;
            viewHoder.img.setLayoutParams(params);
            viewHoder.qunali = (TextView) convertView.findViewById(R.id.qunali);
            viewHoder.title = (TextView) convertView.findViewById(R.id.title);
            viewHoder.price = (TextView) convertView.findViewById(R.id.price);
            viewHoder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
            Paint mPaint = new Paint();
            // The flag is set once, at inflation, and stays on the TextView when the cell is
            // recycled.
            viewHoder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
            viewHoder.rebateRate = (TextView) convertView.findViewById(R.id.rebate_rate);
            convertView.setTag(viewHoder);
        }
        // The label is set on every bind, for mall ids 999 and 0. Other ids keep the cell's
        // current text.
        if (g.getMallId() == 999) {
            viewHoder.qunali.setText("去天猫");
        } else if (g.getMallId() == 0) {
            viewHoder.qunali.setText("去淘宝");
        }
        viewHoder.oldprice.setText("￥" + g.getPrice_old());
        // ToSBC runs after trim, so leading and trailing spaces are dropped rather than turned
        // into ideographic spaces.
        viewHoder.title.setText(ToSBC(g.getTitle().trim()));
        viewHoder.price.setText(Double.toString(g.getPrice()));
        // drop the badge left over from a recycled row
        if (viewHoder.xinpin != null) {
            viewHoder.rlayout.removeView(viewHoder.xinpin);
            viewHoder.xinpin = null;
        }
        // Any non-zero isNew adds a new badge ImageView. With no layout rules it sits at the
        // top-left of rlayout, and it is kept in the holder so the next bind can remove it.
        if (g.isNew() != 0) {
            RelativeLayout.LayoutParams layoutParam =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.xinpin);
            viewHoder.rlayout.addView(imageView, layoutParam);
            viewHoder.xinpin = imageView;
        }
        BitmapLoadConfig config = new BitmapLoadConfig(false, true);

        String imgUrl = g.getPic_url();
        // The picture URL is rebuilt with the normal picture strategy before the loader fetches
        // it, and the shared options show a no-goods image while it loads.
        imgUrl =
                TBKURLUtil.Url.generateTaobaoImageUrl(imgUrl, TBKURLUtil.getNormalPicStratege(false));
        MyApplication.imageLoader.displayImage(imgUrl, viewHoder.img,
                MyApplication.imageOptionsNoGoods);
        return convertView;
    }
    class ViewHoder {
        ImageView xinpin;
        TextView title;
        TextView today;
        TextView oldprice;
        TextView price;
        RelativeLayout layout;
        RelativeLayout rlayout;
        JYHAutoSqureImageView img;
        TextView rebateRate;
        TextView qunali;// 去哪里
    }
}
