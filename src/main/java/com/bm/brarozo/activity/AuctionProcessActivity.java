/*
 * Loads pages of auction entries for the user id passed in the launching intent and shows them in
 * a pull-to-refresh list. Tapping a row opens a detail screen. onCreate wires the views and
 * requests page 1. A header pull clears the list and requests page 1 again, while a footer pull
 * requests the next page. Each response is parsed into Auction objects appended to list_auction,
 * the one list the adapter reads, and the isRefresh and isLoadMore flags tell finishPull which
 * indicator to close.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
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
 * The activity is the listener for both pulls of its own refresh view, so those gestures arrive in
 * onHeaderRefresh and onFooterLoad.
 */
public class AuctionProcessActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * 1-based number of the page most recently requested. onFooterLoad raises it before
	 * requesting, a failed load-more lowers it again, and onHeaderRefresh resets it to 1.
	 */
	int pageNo = 1;
	/**
	 * Rows asked for per request; a response with fewer rows than this is read as the last page.
	 */
	int pageSize = 10;
	/**
	 * isRefresh and isLoadMore are set by the pull callback that started a request and cleared by
	 * finishPull once the matching indicator is closed.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private ListView lv_auction = null;
	/**
	 * The response callback appends to this list and the adapter reads from it, so both always see
	 * the same rows; a header refresh empties it.
	 */
	private List<Auction> list_auction = null;
	private MyAdapter adapter = null;
	/**
	 * Stays true until the first successful response creates and attaches the adapter; until then
	 * adapter is null.
	 */
	private boolean isFirst = true;
	/**
	 * Shown in place of the list when page 1 comes back empty.
	 */
	private TextView tv_hint = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_process_list);
		initWidgetData();
		// Must run after initWidgetData, because the response callback writes into the views and
		// the list that it creates.
		getAuctionProcessList(pageNo, pageSize);
	}
	
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("竞拍中");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.auction_process_list_pull_refresh);
        mAbPullToRefreshView.setPullRefreshEnable(true);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		tv_hint = (TextView) findViewById(R.id.auction_process_list_textView_hint);
		lv_auction = (ListView) findViewById(R.id.auction_process_list_listview_product_list);
		list_auction = new ArrayList<Auction>();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		isRefresh = true;
		// Clearing and notifying before the request makes the old rows vanish at once; the null
		// check covers a refresh made before any response has created the adapter.
		list_auction.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getAuctionProcessList(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		isLoadMore = true;
		// The field is raised before the request, so a failed load-more has to lower it again,
		// which onFailure does.
		pageNo++;
		getAuctionProcessList(pageNo, pageSize);
	}

	private void getAuctionProcessList(int pageNo, int pageSize) {
		String url = "http://www.shop.example/mobi/sale/getGoodList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		
		// A request not answered within 15000 ms ends in onFailure.
		finalHttp.configTimeout(15000);
		
		AjaxParams params = new AjaxParams();
		// userCode is the user_id extra, the same id getView compares with the top bidder's id;
		// every value is sent as a string.
		params.put("userCode", getIntent().getStringExtra("user_id"));
		params.put("proceedState", "1");
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======="+"竞拍中列表"+"======="+t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// A "0" status shows the server's error text. Any status other than "0" or "1"
					// only closes the loading dialog and ends the pull.
					if (status.equals("0")) {
						Toast.makeText(AuctionProcessActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						// getJSONArray throws when "rows" is missing, which lands in the catch, so
						// nothing is appended but the pull still ends.
						JSONArray rArray = job.getJSONArray("rows");
						if (rArray != null && rArray.length() >0) {
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject auctionObject = rArray.optJSONObject(i);
								Auction auction = new Auction();
								auction.setAuctionId(auctionObject.getString("auctionId"));
								auction.setUrl(auctionObject.getString("url"));
								auction.setTypeName(auctionObject.getString("auctName"));
								auction.setCurrentPrice(auctionObject.getInt("currentPrice"));
								// The row later shows bidPrice, stored as the top price;
								// currentPrice is parsed but not displayed here.
								auction.setTopPrice(auctionObject.getString("bidPrice"));
								auction.setTopPrice_userId(auctionObject.getString("employeeId"));
								list_auction.add(auction);
							}
							
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
							
						}else {
							// pageNo here is the method parameter, the page this request asked
							// for, not the field; an empty later page leaves the list on screen.
							if (pageNo == 1) {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						// With pageSize 10, a page of 7 rows turns load-more off, while exactly 10
						// rows keeps it on.
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						// The adapter reads list_auction directly, so attaching it once and only
						// notifying afterwards is enough to show each appended page.
						if (isFirst) {
							adapter = new MyAdapter();
							lv_auction.setAdapter(adapter);
							isFirst = false;
						}else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits after the catch so the pull ends and the dialog closes also when parsing
				// fails.
				finishPull();
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created here and dismissed in onSuccess or onFailure, so both rely
				// on onStart having run first.
				dialog = new Dialog(AuctionProcessActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(AuctionProcessActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(AuctionProcessActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// The page that did not arrive is asked for again by the next load-more.
				if (isLoadMore) {
					AuctionProcessActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Ends the pull-down refresh or load-more indicator, whether the request succeeded or not.
	 */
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
	 * The View parameter lets a layout bind this as a click handler; it closes the screen.
	 */
	public void onfinishActivity(View v) {
		finish();
	}
	
	/**
	 * Builds each row from list_auction by position, reusing recycled row views through the
	 * ViewHolder stored as the view's tag.
	 */
	private class MyAdapter extends BaseAdapter{

		private FinalBitmap finalBitmapl;
		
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
			// Ids are positions, so they change when the list is cleared and refilled.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(AuctionProcessActivity.this).inflate(R.layout.activity_auction_process_list_item, null);
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.auction_process_list_item_linearLayout_main);
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.auction_process_list_item_imageview_pic);
				vh.tv_name = (TextView) convertView.findViewById(R.id.auction_process_list_item_textview_name);
				vh.tv_price = (TextView) convertView.findViewById(R.id.auction_process_list_item_textview_price);
				vh.layout_precede = (LinearLayout) convertView.findViewById(R.id.auction_process_list_item_layout_precede);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			final Auction auction = list_auction.get(position);
			// A FinalBitmap is created on each call and given the loading and error placeholders
			// before it loads the entry's image URL into the row.
			finalBitmapl = FinalBitmap.create(AuctionProcessActivity.this);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, auction.getUrl());
			vh.tv_name.setText(auction.getTypeName());
			vh.tv_price.setText("¥"+auction.getTopPrice());
			vh.tv_price.getPaint().setFakeBoldText(true);
			
			//获取当前用户id
			String IuserId = getIntent().getStringExtra("user_id");
			
			// The precede layout is shown only when the top bidder's id matches the user_id extra;
			// both branches set visibility so a recycled row cannot keep the previous row's state.
			if (auction.getTopPrice_userId().equals(IuserId)) {
				vh.layout_precede.setVisibility(View.VISIBLE);
			}else {
				vh.layout_precede.setVisibility(View.GONE);
			}
			
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AuctionProcessActivity.this, ProductDetailActivity.class);
					// Without a network connection the tap does nothing; otherwise the detail
					// screen receives the auction id and name.
					if (CheckInternet.getNetwrokState(AuctionProcessActivity.this)) {
						intent.putExtra("auctionId", auction.getAuctionId());
						intent.putExtra("auctionName", auction.getTypeName());
						startActivity(intent);
					}
					
				}
			});
			
			return convertView;
		}
		
		public class ViewHolder {
			public LinearLayout llayout_main;
			public ImageView iv_pic;
			public TextView tv_name;
			public TextView tv_price;
			public LinearLayout layout_precede;
		}
	}
}
