/*
 * Shows the signed-in user's unpaid orders as a paged list. The list is fetched by POST with
 * payState "0", for the user id kept in the "user" shared preferences. Three things clear the list
 * and ask again for page 1: becoming visible, resuming while visible after the first load, and
 * pulling down. Pulling up asks for the next page. Each successful reply appends Auction rows to
 * list_auction, which MyAdapter reads directly. The isRefresh and isLoadMore flags tell finishPull
 * which pull indicator to close. Tapping a row opens the product detail screen, and the row's pay
 * button opens the pay-mode screen.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.activity.ProductDetailActivity;
import com.bm.brarozo.activity.SelectPayModeActivity;
import com.bm.brarozo.entity.Auction;
import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull listeners so the pull view set up in initWidgetData calls back into this
 * fragment.
 */
public class Order_NoPaymentFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener {
    private View view;
    private AbPullToRefreshView mAbPullToRefreshView = null;
    /**
     * 1-based number of the page last requested. onFooterLoad raises it before asking, and
     * onFailure lowers it again after a failed load-more.
     */
    int pageNo = 1;
    /**
     * Rows per page. A reply shorter than this turns load-more off.
     */
    int pageSize = 10;
    /**
     * Set when the user pulls down, and cleared by finishPull once the reply or failure arrives.
     */
    private boolean isRefresh = false;
    /**
     * Set when the user pulls up. onFailure also reads it to undo the page increment.
     */
    private boolean isLoadMore = false;
    private ListView lv_auction = null;
    private List<Auction> list_auction = null;
    private MyAdapter adapter = null;
    /**
     * Stays true until the first reply with status "1". Until then onResume does nothing and no
     * adapter is attached.
     */
    private boolean isFirst = true;
    private TextView tv_hint = null;
    private SharedPreferences preferences = null;
    /**
     * Last value given to setUserVisibleHint. onResume reloads only while this is true.
     */
    private boolean isVisible=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fragment_order_on_payment, null, false);
        // Must run after view is set, because it looks every widget up in it.
        initWidgetData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible=isVisibleToUser;
        System.out.println("=========待付款的界面显示========="+isVisibleToUser);
        if (isVisibleToUser) {
            // The null checks are needed because this can run before onCreateView has built the
            // list and before any adapter exists.
            if (list_auction != null) {
                list_auction.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            pageNo = 1;
            getProductListData(pageNo, pageSize);
        } 
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Skips a resume before the first page has loaded and a resume while hidden. Otherwise it
        // reloads page 1 as setUserVisibleHint does, for example on returning from a screen this
        // fragment started.
        if(isFirst || !isVisible){
            return;
        }
        System.out.println("==========待付款，重新开始=============");
        if (list_auction != null) {
            list_auction.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        pageNo = 1;
        getProductListData(pageNo, pageSize);
    }
    
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The flag lets finishPull close the header indicator when the reply arrives.
        isRefresh = true;
        list_auction.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pageNo = 1;
        getProductListData(pageNo, pageSize);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Example: with page 2 shown, this asks for page 3. If that fails, onFailure sets pageNo
        // back to 2, so the next pull asks for 3 again.
        isLoadMore = true;
        pageNo += 1;
        getProductListData(pageNo, pageSize);
    }

    private void initWidgetData() {
        mAbPullToRefreshView = (AbPullToRefreshView) view
                .findViewById(R.id.no_payment_list_pull_refresh);
        // Both pulls start enabled. Each status "1" reply then turns load-more off when it holds
        // fewer than pageSize rows.
        mAbPullToRefreshView.setPullRefreshEnable(true);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.anim.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.anim.progress_circular));
        lv_auction = (ListView) view.findViewById(R.id.no_payment_listview_product_list);
        // The list is created here once and only cleared afterwards, so MyAdapter keeps reading
        // the same instance.
        list_auction = new ArrayList<Auction>();
        tv_hint = (TextView) view.findViewById(R.id.no_payment_textView_hint);
        widgetListener();
    }

    private void widgetListener() {
        lv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the Auction at that position, which makes this
                // cast hold.
                Auction auction = (Auction) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // Without a network connection the tap does nothing.
                if (CheckInternet.getNetwrokState(getActivity())) {
                    intent.putExtra("auctionId", auction.getAuctionId());
                    intent.putExtra("auctionName", auction.getTypeName());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The parameters hide the fields of the same names. The callback reads the parameters, so it
     * judges the reply by the page it asked for, not by later changes to the field.
     */
    private void getProductListData(int pageNo, int pageSize) {
        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // If no id was saved under "user_id", user_id is null.
        String user_id = preferences.getString("user_id", null);
        String url = "http://api.example/mobi/sale/getSaleOrderList.mobi";
        FinalHttp finalHttp = new FinalHttp();
        // Timeout of 15 seconds, given in milliseconds.
        finalHttp.configTimeout(1000 * 15);
        AjaxParams params = new AjaxParams();
        params.put("userCode", user_id);
        params.put("payState", "0");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            // Created in onStart and dismissed in onSuccess and onFailure, so one loading dialog
            // spans each request.
            private Dialog dialog;

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (getActivity() == null) {// the screen is gone
                    return;
                }
                System.out.println("=======待付款列表======="+t.toString());
                try {
                    JSONObject job = new JSONObject(t.toString());
                    String status = job.getString("status");
                    // A status of "0" shows the server's error text. Only "1" is parsed. Any other
                    // status only closes the dialog and ends the pull.
                    if (status.equals("0")) {
                        Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (status.equals("1")) {
                        // Rows are appended rather than replacing the list, because every path
                        // that restarts at page 1 clears list_auction first.
                        JSONArray rArray = job.getJSONArray("rows");
                        // An empty reply on page 1 hides the list and shows the hint. An empty
                        // later page leaves the screen as it was.
                        if (rArray != null && rArray.length() > 0) {
                            for (int i = 0; i < rArray.length(); i++) {
                                JSONObject auctionObject = rArray
                                        .optJSONObject(i);
                                Auction auction = new Auction();
                                auction.setAuctionId(auctionObject
                                        .getString("auctionId"));
                                auction.setUrl(auctionObject.getString("url"));
                                auction.setTypeName(auctionObject
                                        .getString("auctName"));
                                auction.setMargin(auctionObject.getInt("margin"));
                                auction.setBidPrice(auctionObject.getString("bidPrice"));
                                auction.setPaymentPrice(auctionObject.getString("payment"));
                                auction.setOrderNo(auctionObject.getString("orderId"));
                                list_auction.add(auction);
                            }
                            mAbPullToRefreshView.setVisibility(View.VISIBLE);
                            tv_hint.setVisibility(View.GONE);
                        } else if (pageNo == 1) {
                            mAbPullToRefreshView.setVisibility(View.GONE);
                            tv_hint.setVisibility(View.VISIBLE);
                        }
                        // Example with pageSize 10: 7 rows means there is no further page, so
                        // load-more is turned off. Exactly 10 rows keeps it on, and the next page
                        // may then come back empty.
                        if (rArray.length() < pageSize) {
                            mAbPullToRefreshView.setLoadMoreEnable(false);
                        } else {
                            mAbPullToRefreshView.setLoadMoreEnable(true);
                        }
                        // The first successful reply creates and attaches the adapter. Later
                        // replies only notify it.
                        if (isFirst) {
                            adapter = new MyAdapter();
                            lv_auction.setAdapter(adapter);
                            isFirst = false;
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any status and after a parse error, so the pull indicators and the
                // dialog are closed once the reply is handled.
                finishPull();
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // A dialog in loadingStyle showing the loading_item layout stays up until the
                // reply or the failure arrives.
                dialog = new Dialog(getActivity(), R.style.loadingStyle);
                dialog.show();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (getActivity() == null) {// the screen is gone
                    return;
                }
                Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
                if (isLoadMore) {// this page did not arrive; the next load asks for it again
                    // Written with the outer this because the pageNo parameter hides the field.
                    Order_NoPaymentFragment.this.pageNo -= 1;
                }
                finishPull();
                dialog.dismiss();
            }
        });
    }
    /** Ends the pull-down refresh or pull-up load, whatever the reply was. */
    private void finishPull() {
        // Each flag is cleared after its indicator is closed, so a later reply does not try to
        // close it again.
        if (isRefresh) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
            isRefresh = false;
        }
        if (isLoadMore) {
            mAbPullToRefreshView.onFooterLoadFinish();
            isLoadMore = false;
        }
    }

    /**
     * Reads list_auction directly, so any change to that list shows only after
     * notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list_auction.size();
        }

        @Override
        public Object getItem(int position) {
            return list_auction.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh ;
            // Inflates and looks up the row's views only for a new row. Recycled rows reuse the
            // ViewHolder kept in the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_order_no_payment_receipt_item, null);
                vh.lLayout_main = (LinearLayout) convertView
                        .findViewById(R.id.order_no_payment_receipt_item_LinearLayout_main);
                vh.iv_pic = (ImageView) convertView
                        .findViewById(R.id.order_item_no_payment_receipt_imageview_pic);
                vh.tv_name = (TextView) convertView
                        .findViewById(R.id.order_item_no_payment_receipt_textview_name);
                vh.tv_price = (TextView) convertView
                        .findViewById(R.id.order_item_no_payment_receipt_textview_price);
                vh.tv_minus = (TextView) convertView
                        .findViewById(R.id.order_item_no_payment_receipt_textview_minus);
                vh.tv_margin = (TextView) convertView
                        .findViewById(R.id.order_item_no_payment_receipt_textview_margin);
                vh.but_skip_payment = (Button) convertView
                        .findViewById(R.id.order_item_no_payment_receipt_button_skip_payment);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Listeners are set again on every bind; otherwise a recycled row would keep the
            // listener of the Auction it showed before.
            final Auction auction = list_auction.get(position);
            vh.lLayout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    if (CheckInternet.getNetwrokState(getActivity())) {
                        intent.putExtra("auctionId", auction.getAuctionId());
                        intent.putExtra("auctionName", auction.getTypeName());
                        startActivity(intent);
                    }
                }
            });
            FinalBitmap finalBitmapl = FinalBitmap.create(getActivity());
            // Setting the error image first clears a recycled row's old picture before FinalBitmap
            // loads this one.
            vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
            finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
            finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
            finalBitmapl.display(vh.iv_pic, auction.getUrl());
            vh.tv_name.setText(auction.getTypeName());
            // Both amounts get a yuan sign. The bid price is a string from the server, while the
            // margin is an int.
            vh.tv_price.setText("¥"+auction.getBidPrice());
            vh.tv_price.setVisibility(View.VISIBLE);
            vh.tv_price.getPaint().setFakeBoldText(true);
            vh.tv_minus.setVisibility(View.VISIBLE);
            vh.tv_minus.getPaint().setFakeBoldText(true);
            vh.tv_margin.setText("¥"+auction.getMargin());
            vh.tv_margin.setVisibility(View.VISIBLE);
            vh.tv_margin.getPaint().setFakeBoldText(true);
            vh.but_skip_payment.setVisibility(View.VISIBLE);
            // Passes the order's name, payment and order number, with noPaymentPage set to true,
            // to the pay-mode screen.
            vh.but_skip_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SelectPayModeActivity.class);
                    intent.putExtra("auctionName", auction.getTypeName());
                    intent.putExtra("payment", auction.getPaymentPrice());
                    intent.putExtra("orderNo", auction.getOrderNo());
                    intent.putExtra("noPaymentPage",true);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so getView can skip findViewById for recycled rows.
         */
        public class ViewHolder {
            public LinearLayout lLayout_main;
            public ImageView iv_pic;
            public TextView tv_name;
            public TextView tv_price;
            public TextView tv_minus;
            public TextView tv_margin;
            public Button but_skip_payment;
        }
    }
}
