/*
 * Feeds banner ads to a pager as full-page ImageViews and turns a tap into navigation chosen by
 * the ad's type. Page positions are folded onto the ad list with position % getSize(). With
 * looping on, the pager can report Integer.MAX_VALUE pages while showing only the real ads. Types
 * 100 and 101 show bundled banner drawables, and other types load their picture URL through the
 * shared image loader. Each page gets a MyOnclickListener that holds the folded index, and its
 * switch starts the matching activity with ad fields as extras.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.HomeGuideActivity;
import com.melnelor.client.activity.Invitation_Activity;
import com.melnelor.client.activity.JuyouhuiActivity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.MenuActivity;
import com.melnelor.client.activity.RebateBuySecondActivity;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.activity.ThemeActivity;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.Ad;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private boolean isInfiniteLoop;
    private List<Ad> mAdsList;



    public ImagePagerAdapter(Context context, List<Ad> ads) {
        this.context = context;
        this.mAdsList = ads;
        this.isInfiniteLoop = false;

    }

    /**
     * With looping on, the pager sees Integer.MAX_VALUE pages and can keep scrolling past the last
     * ad. getView and the click handler fold each index back with the modulo, so the list must
     * then hold at least one ad, because a modulo by zero size throws.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mAdsList.size();
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // With 3 ads and looping on, position 7 maps to 1. With looping off, the position is
        // returned unchanged.
        return isInfiniteLoop ? position % getSize() : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The ImageView itself is the page, and CENTER_CROP crops the picture so that it fills
            // the page.
            view = holder.imageView = new ImageView(context);

            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (mAdsList.get(position % getSize()).getType() == 100) {
            holder.imageView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.banner_jiaocheng));
            holder.imageView.setImageResource(R.drawable.banner_jiaocheng);
        } else if (mAdsList.get(position % getSize()).getType() == 101) {
            holder.imageView.setImageResource(R.drawable.banner_yaoqing);
            holder.imageView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.banner_yaoqing));
        } else {
            MyApplication.imageLoader.displayImage(mAdsList.get(getPosition(position % getSize()))
                    .getPic_url(), holder.imageView);
        }

        // The listener gets the folded index, so with 3 ads page 7 stores 1 and the tap looks up
        // the same ad that was drawn.
        holder.imageView.setOnClickListener(new MyOnclickListener(position % getSize()));
        return view;
    }

    public class MyOnclickListener implements View.OnClickListener {

        private int pos;

        public MyOnclickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // The transition casts require context to be a BaseFragmentActivity, and type 100 also
            // requires a MenuActivity. Types not listed do nothing on tap.
            switch (mAdsList.get(pos % getSize()).getType()) {
                case 0:
                    context.startActivity(new Intent(context, JuyouhuiActivity.class).putExtra(
                            "gid", mAdsList.get(pos % getSize()).getContent()));
                    ((BaseFragmentActivity) context).overridePendingTransition(
                            R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 1:
                    context.startActivity(new Intent(context, RebateBuySecondActivity.class)
                            .putExtra("gid", mAdsList.get(pos % getSize()).getContent()));
                    ((BaseFragmentActivity) context).overridePendingTransition(
                            R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 2:
                    context.startActivity(new Intent(context, TbRegWebActivity.class).putExtra(
                            "url", mAdsList.get(pos % getSize()).getContent()).putExtra("from",
                            "保鲜期"));
                    ((BaseFragmentActivity) context).overridePendingTransition(
                            R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 3:
                    // Type 3 passes the ad content as the gid extra and the ad's ex field as the
                    // page title.
                    context.startActivity(new Intent(context, ThemeActivity.class).putExtra("gid",
                            mAdsList.get(pos % getSize()).getContent()).putExtra("title",
                            mAdsList.get(pos % getSize()).getEx()));
                    ((BaseFragmentActivity) context).overridePendingTransition(
                            R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                // setMyWindows runs on the menu activity before the guide starts. The guide slides
                // in from the bottom, unlike the right-to-left slide used by the other branches.
                case 100:
                    ((MenuActivity) context).setMyWindows();
                    context.startActivity(new Intent(context, HomeGuideActivity.class));
                    ((BaseFragmentActivity) context).overridePendingTransition(
                            R.anim.in_bottomtotop, R.anim.noanim);
                    break;
                case 101: {
                    Intent intent = new Intent();
                    // Logged-in users go straight to the invitation page. Other users are sent to
                    // Login_Activity with the rt extra set to TO_YAOQING.
                    if (MyApplication.sp.getIsLogin()) {
                        intent.setClass(context, Invitation_Activity.class);
                        context.startActivity(intent);
                        ((BaseFragmentActivity) context).overridePendingTransition(
                                R.anim.in_righttoleft, R.anim.out_righttoleft);
                    } else {
                        intent.setClass(context, Login_Activity.class);
                        intent.putExtra("rt", Login_Activity.TO_YAOQING);
                        context.startActivity(intent);
                        ((BaseFragmentActivity) context).overridePendingTransition(
                                R.anim.in_righttoleft, R.anim.out_righttoleft);
                    }
                    break;
                }
                default:
                    break;


            }
        }

    }

    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returns this so the call can be chained right after the constructor.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public int getSize() {
        return mAdsList.size();
    }

}
