/*
 * Shows the signed-in user's refunded orders in a paged, pull-to-refresh list. Every load goes
 * through getProductListData, which posts the user id from the "user" preferences with a page
 * number and size, appends the parsed rows to list_auction and shows them through MyAdapter.
 * Becoming visible or pulling the header clears the list and restarts at page 1, while pulling the
 * footer advances pageNo and appends. The isRefresh and isLoadMore flags tell finishPull which
 * pull indicator to close once a request succeeds or fails, and a loading dialog covers each
 * request from start to end.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.bm.brarozo.entity.Auction;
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
 * 已退款
 */
public class Order_RefundFragment extends Fragment implements OnFooterLoadListener,OnHeaderRefreshListener{

	private View view;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page number of the next request; starts at 1, is raised by footer loads and lowered again
	 * when a footer load fails.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Set by the header and footer listeners so finishPull knows which indicator to stop; each
	 * flag is cleared once it has been used.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private ListView lv_auction = null;
	/**
	 * Shared by every page: cleared on refresh or on becoming visible, appended to on success,
	 * read by MyAdapter. It stays null until onCreateView runs initWidgetData.
	 */
	private List<Auction> list_auction = null;
	private MyAdapter adapter = null;
	/**
	 * True until the first response with status "1" builds the adapter; later responses only
	 * notify it.
	 */
	private boolean isFirst = true;
	private TextView tv_hint = null;
	private SharedPreferences preferences = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_order_refund, null,false);
		initWidgetData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("=========退款界面显示========="+isVisibleToUser);
		// Each time the tab becomes visible the list is rebuilt from page 1, so old rows are not
		// mixed with the new first page.
		if (isVisibleToUser) {
			if (list_auction != null) {
				list_auction.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			pageNo = 1;
			getProductListData(pageNo,pageSize);
		}
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		list_auction.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getProductListData(pageNo,pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// Advances before the request; onFailure undoes this, so a failed load of page 3 sets
		// pageNo back to 2 and the next pull asks for page 3 again.
		pageNo++;
		getProductListData(pageNo,pageSize);
	}

	private void initWidgetData(){
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.order_refund_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		// Load-more starts enabled; each status "1" response then sets it from the number of rows
		// returned.
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView
				.getFooterView()
				.setFooterProgressBarDrawable(
						getResources().getDrawable(R.anim.progress_circular));
		lv_auction = (ListView) view.findViewById(R.id.order_refund_listview_product_list);
		list_auction = new ArrayList<Auction>();
		tv_hint = (TextView) view.findViewById(R.id.order_refund_textView_hint);
	}
	
	/**
	 * 获取当前页面所需的数据信息
	 */
	private void getProductListData(int pageNo,int pageSize){
		// Read on every request, so a user id saved after the fragment was built is still sent.
		preferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		String user_id = preferences.getString("user_id", null);
		String url = "http://www.shop.example/mobi/sale/getSaleOrderList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userCode",user_id);
		params.put("orderState","4");//orderState 参数退款为：4
		params.put("pageNo",pageNo+"");
		params.put("pageSize",pageSize+"");
		// The callback runs onStart before the request and then either onSuccess or onFailure.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (getActivity() == null) {//界面已经关闭
					return;
				}
				System.out.println("=======退款列表======="+t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" only shows the server's error text; the list, adapter and
					// load-more state stay as they were.
					if(status.equals("0")){
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
					// Inside this callback, pageNo and pageSize are the parameters of this call,
					// so they describe the page that was requested.
					JSONArray rArray = job.getJSONArray("rows");
							
						if(rArray != null && rArray.length() >0){
							for(int i =0; i < rArray.length();i++){
								JSONObject auctionObject = rArray.optJSONObject(i);
								Auction auction = new Auction();
									auction.setAuctionId(auctionObject.getString("auctionId"));
									auction.setUrl(auctionObject.getString("url"));
									auction.setTypeName(auctionObject.getString("auctName"));
									auction.setPaymentPrice(auctionObject.getString("payment"));
								list_auction.add(auction);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}else{
							 // An empty first page swaps the list for the hint text; an empty
							 // later page leaves the rows already shown.
							 if (pageNo == 1){
									mAbPullToRefreshView.setVisibility(View.GONE);
									tv_hint.setVisibility(View.VISIBLE);
								}
						}
						
						// A short page marks the end: with pageSize 10, a page of 7 rows disables
						// load-more, while exactly 10 rows keeps it on, so a further pull may
						// return 0 rows.
						if (rArray.length() < pageSize){
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						if(isFirst){
							adapter = new MyAdapter();
							lv_auction.setAdapter(adapter);
							isFirst = false;
						}else{
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, so the pull indicator and the loading dialog
				// close even when the body is not valid JSON.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// Kept in a field of this callback so that onSuccess and onFailure can dismiss the
				// same dialog.
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {//界面已经关闭
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				// Only a footer load moved pageNo forward, so only it is rolled back; the outer
				// instance is named because pageNo in this scope is the method parameter.
				if (isLoadMore) {//这一页没有拿到，下次还加载这一页
					Order_RefundFragment.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}
	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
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
	 * Binds each Auction in list_auction to a row, reusing row views through the ViewHolder stored
	 * as their tag.
	 */
	private class MyAdapter extends BaseAdapter{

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_no_payment_receipt_item, null);
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.order_item_no_payment_receipt_imageview_pic);
				vh.tv_name = (TextView) convertView.findViewById(R.id.order_item_no_payment_receipt_textview_name);
				vh.tv_price = (TextView) convertView.findViewById(R.id.order_item_no_payment_receipt_textview_price);
				vh.but_refund_processed = (Button) convertView.findViewById(R.id.order_item_no_payment_receipt_button_refund_processed);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			Auction auction = list_auction.get(position);
			FinalBitmap finalBitmapl = FinalBitmap.create(getActivity());
			// Resets the image first, so a reused row does not show the previous item's picture
			// while FinalBitmap loads the new url.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, auction.getUrl());
			vh.tv_name.setText(auction.getTypeName());
			vh.tv_price.setText("¥"+auction.getPaymentPrice());
			vh.tv_price.setVisibility(View.VISIBLE);
			vh.tv_price.getPaint().setFakeBoldText(true);// 添加粗体
			vh.but_refund_processed.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		 public class ViewHolder {             
	    		public ImageView iv_pic;
	    		public TextView tv_name;
	    		public TextView tv_price;
	    		public Button but_refund_processed;
	     }
	}

}
