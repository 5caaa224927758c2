/*
 * Shows one category of the signed-in user's account records as a paged, pull-to-refresh list. The
 * category comes from the "id" argument. getAccountData posts the stored credentials, that
 * category and a page number to the server. Its callback parses the "data" array into row maps in
 * the shared list and tells MyAdapter to redraw. The refresh listener sets the flags isRehresh and
 * isPull and the page before each request, and the callback reads those flags later to decide
 * whether to clear the list or show the empty placeholder.
 */
package com.melnelor.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.util.NetHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetail_Fragment  extends Fragment{
    private View view;
    private ListView mListView;
    private MyAdapter adapter;
    /**
     * Row data shared by the response callback, which fills it, and MyAdapter, which reads it;
     * each row holds the keys date, time, content and status as strings.
     */
    private List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
    /**
     * Category read from the fragment arguments and sent as the "type" form field.
     */
    private String id;
    /**
     * One-based page number: pull-down resets it to 1 and pull-up increments it before its request
     * is sent.
     */
    private int page = 1;
    private LinearLayout layout_nothing;
    /**
     * Stays true until the first successful response, so the full-screen loading layout appears
     * only for the initial load and for retries after errors.
     */
    private boolean isFirst=true;
    /**
     * Set by pull-down and pull-up so the callback can tell a reload, which replaces the rows,
     * from a next-page load, which appends to them.
     */
    private boolean isRehresh=false;
    private boolean isPull = false;
    private View loading_layout;
    private PullToRefreshListView pull_listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; AccountDetails_Activity always supplies a bundle
        // with "id".
        id=getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.accountdetails_fragment, container, false);
        initView();
        return view;
    }

    private void initView(){
        pull_listView = (PullToRefreshListView) view.findViewById(R.id.deatils_listView);
        mListView = pull_listView.getRefreshableView();
        layout_nothing=(LinearLayout) view.findViewById(R.id.layout_nothing);
        loading_layout = view.findViewById(R.id.loading_layout);
        Random random = new Random();
        ((TextView)view.findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
        Animation load = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lir = new LinearInterpolator();
        load.setInterpolator(lir);
        view.findViewById(R.id.loading_img).setAnimation(load);
        load.start();


        // A net type of -1 is treated as no connection: only a toast appears, and the adapter and
        // refresh listener are never attached.
        if(NetHelper.getCurrentNetType(getActivity()) == -1){
            Toast.makeText(getActivity(), "连接失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
        }else{
            // The request is posted before the adapter below is created; the callback that calls
            // notifyDataSetChanged runs later, after the adapter is assigned.
            getAccountData(page);
            adapter=new MyAdapter(getActivity());
            mListView.setAdapter(adapter);
            // BOTH enables pull-down for reload and pull-up for the next page.
            pull_listView.setMode(PullToRefreshBase.Mode.BOTH);
            pull_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    isRehresh = true;
                    isPull = false;
                    page = 1;
                    layout_nothing.setVisibility(View.INVISIBLE);
                    getAccountData(page);
                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    isPull = true;
                    isRehresh = false;
                    page++;
                    getAccountData(page);
                }
            });
        }

    }

    private void getAccountData(int page){
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", MyApplication.sp.getEmail());
        // For third-party accounts the password field is the hex form of the AES-encrypted
        // third-party id; if encryption throws, the request is still sent without a password.
        if (MyApplication.sp.getIsThird()) {
            try {
                map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            map.put("password", MyApplication.sp.getPwd());
        }

        map.put("type", id);
        map.put("page", page + "");
        map.put("ver", "2.0");
        // Later loads rely on the pull-to-refresh indicator and skip the full-screen loading
        // layout.
        if(isFirst){
            loading_layout.setVisibility(View.VISIBLE);
        }
        FRequestUtil.post("", "https://api.example/MobileApi/getUserMoneyInfo", map, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                loading_layout.setVisibility(View.GONE);
                isFirst=false;
                // The list is cleared only on a pull-down reload, so paging appends rows to the
                // ones already shown.
                if(isRehresh){
                    list.clear();
                }
                pull_listView.onRefreshComplete();
                try {
                    JSONArray array = new JSONObject(response.toString()).getJSONArray("data");
                    // An empty result on the first load or on a reload swaps in the placeholder;
                    // an empty page from pull-up leaves the existing rows showing.
                    if (array.length() == 0 && !isRehresh & !isPull) {
                        layout_nothing.setVisibility(View.VISIBLE);
                        pull_listView.setVisibility(View.INVISIBLE);
                    }
                    if (array.length() == 0 && isRehresh) {
                        layout_nothing.setVisibility(View.VISIBLE);
                        pull_listView.setVisibility(View.INVISIBLE);
                    }
                    // Each item needs all four keys; a missing one throws JSONException, and items
                    // added before it stay in the list.
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> map=new HashMap<String, String>();
                        JSONObject item = array.getJSONObject(i);
                        String date = item.getString("date");
                        String time = item.getString("time");
                        String content = item.getString("content");
                        String status = item.getString("status");
                        map.put("date", date);
                        map.put("time", time);
                        map.put("content", content);
                        map.put("status", status);
                        list.add(map);

                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Redraws even after a parse failure so that rows added before the error are
                    // shown.
                    adapter.notifyDataSetChanged();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error isFirst is left unchanged, so if the first load fails, the next request
                // shows the loading layout again.
                loading_layout.setVisibility(View.GONE);
                pull_listView.onRefreshComplete();
                Log.i("Volley", Volley.NETSTATE+"error");
            }
        },1);
    }

    /**
     * Renders rows straight from the fragment's list; getItem and getItemId return placeholders
     * because rows are never looked up by position.
     */
    private class MyAdapter extends BaseAdapter{
        Context context;
        
        public MyAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            // Reuses recycled rows through the holder stored in the view tag, so findViewById runs
            // only when a row is first inflated.
            if(convertView==null){
                holder = new MyHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.accountdetails_fragment_item, null);
                holder.holder_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.holder_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.holder_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            }else{
                holder = (MyHolder) convertView.getTag();
            }
            // A date with three dash-separated parts drops the first part, so a value shaped
            // year-month-day shows as month-day followed by the time.
            String[] _date = list.get(position).get("date").split("-");
            String time = list.get(position).get("time");
            // A JSON null read with getString becomes the text "null", which is shown as empty.
            if ("null".equals(time)) {
                time = "";
            }
            if(_date.length==3){
                holder.holder_date.setText(_date[1]+"-"+_date[2]+"  "+time);
            }else{
                holder.holder_date.setText(list.get(position).get("date")+"  "+time);
            }

            String content = list.get(position).get("content");
            if ("null".equals(content)) {
                holder.holder_content.setText("");
            }else{
                holder.holder_content.setText(content);
            }
            holder.holder_status.setText(list.get(position).get("status"));
            return convertView;
        }

        private class MyHolder{
            TextView holder_date;
            TextView holder_content;
            TextView holder_status;
        }
    }
}
