/*
 * Lists the user's finished auctions page by page in a pull-to-refresh list. onCreate sets up the
 * views and fetches page 1. Pulling down clears the list and reloads page 1, and pulling up asks
 * for the next page. Each reply's rows are appended to list_auction, which MyAdapter reads
 * directly. isRefresh and isLoadMore record which gesture started a request, so the matching
 * finish call reaches the pull view when the reply arrives. Each row shows whether the user from
 * the "user_id" extra won that auction, and tapping a row opens ProductDetailActivity.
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
 * 完成竞拍
 */
public class AuctionFinishActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Number of the last requested page, starting at 1; onFooterLoad advances it and
	 * onHeaderRefresh resets it.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Set by the gesture handlers and cleared once onSuccess has told the pull view that the
	 * matching refresh or load is done.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	private ListView lv_auction = null;
	private List<Auction> list_auction = null;
	private MyAdapter adapter = null;
	/**
	 * Stays true until the first successful reply creates and attaches the adapter; later replies
	 * only notify it.
	 */
	private boolean isFirst = true;
	private TextView tv_hint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_finish_list);
		initWidgetData();
		getAuctionFinishList(pageNo,pageSize);
	}

	/**
	 * 初始化UI元素
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("完成竞拍");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.auction_finish_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));

		tv_hint = (TextView) findViewById(R.id.auction_finish_list_textView_hint);
		lv_auction = (ListView) findViewById(R.id.auction_finish_list_listview_product_list);
		list_auction = new ArrayList<Auction>();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// Clearing before the request means the rows for page 1 replace the old ones instead of
		// being appended after them.
		list_auction.clear();
		pageNo = 1;
		getAuctionFinishList(pageNo,pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// The next page number is stored before requesting, so the following load-more asks for
		// the page after this one.
		pageNo++;
		getAuctionFinishList(pageNo,pageSize);
	}
	
	/**
	 * 完成竞拍列表
	 */
	private void getAuctionFinishList(final int pageNo, final int pageSize) {
		String url = "http://www.auction-shop.example/mobi/sale/getGoodList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userCode", getIntent().getStringExtra("user_id"));
		params.put("proceedState", "3");
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======完成竞拍列表=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's "error" text. A reply with any other status
					// than "0" or "1" only closes the dialog.
					if(status.equals("0")){
						Toast.makeText(AuctionFinishActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						JSONArray rArray = job.getJSONArray("rows");
						// Each row is copied into an Auction. A missing key makes getString or
						// getInt throw JSONException, which skips the rest of this handling while
						// the dialog is still dismissed.
						if (rArray != null && rArray.length() > 0) {
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject auctionObject = rArray.optJSONObject(i);
								Auction auction = new Auction();
								auction.setAuctionId(auctionObject.getString("auctionId"));
								auction.setUrl(auctionObject.getString("url"));
								auction.setTypeName(auctionObject.getString("auctName"));
								auction.setCurrentMoney(auctionObject.getInt("currentMoney"));
								auction.setTopPrice(auctionObject.getString("bidPrice"));
								auction.setTopPrice_userId(auctionObject.getString("employeeId"));
								list_auction.add(auction);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} else {
							// An empty reply swaps in the hint text only for page 1; an empty
							// later page leaves the rows already shown.
							if (pageNo == 1) {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						// A page shorter than pageSize is taken as the last one. With pageSize 10,
						// a reply of 7 rows turns load-more off, while 10 rows keeps it on.
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						// The first successful reply attaches the adapter; later ones notify it
						// and end whichever pull gesture is pending.
						if (isFirst) {
							adapter = new MyAdapter();
							lv_auction.setAdapter(adapter);
							isFirst = false;
						} else {
							adapter.notifyDataSetChanged();
							if (isRefresh) {
								mAbPullToRefreshView.onHeaderRefreshFinish();
								isRefresh = false;
							}
							if (isLoadMore) {
								mAbPullToRefreshView.onFooterLoadFinish();
								isLoadMore = false;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the try block, so the dialog also closes after a JSON error.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(AuctionFinishActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(AuctionFinishActivity.this);
			    dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(AuctionFinishActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	public void onfinishActivity(View v) {
		finish();
	}

	private class MyAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Each new row is inflated and its child views looked up once. A recycled row gets its
			// holder back from the tag.
			if (null == convertView) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(AuctionFinishActivity.this).inflate(R.layout.activity_auction_finish_list_item, null);
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.auction_finish_list_item_linearLayout_main);
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.auction_finish_list_item_imageview_pic);
				vh.tv_name = (TextView) convertView.findViewById(R.id.auction_finish_list_item_textview_name);
				vh.tv_price = (TextView) convertView.findViewById(R.id.auction_finish_list_item_textview_price);
				vh.layout_succeed = (LinearLayout) convertView.findViewById(R.id.auction_finish_list_item_layout_succeed);
				vh.layout_failure = (LinearLayout) convertView.findViewById(R.id.auction_finish_list_item_layout_failure);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Auction auction = list_auction.get(position);
			finalBitmapl = FinalBitmap.create(AuctionFinishActivity.this);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, auction.getUrl());
			vh.tv_name.setText(auction.getTypeName());
			vh.tv_price.setText("¥" + auction.getTopPrice());
			vh.tv_price.getPaint().setFakeBoldText(true);
			// A row counts as won only when the top bidder's id equals this user's id and the top
			// price, parsed as an integer, is at least currentMoney. For example, "500" against
			// 450 shows the success layout and "400" against 450 shows failure. A row with any
			// other bidder shows failure. A price that is not a plain integer, such as "500.00",
			// makes parseInt throw. Both layouts are set on every call, so a recycled row never
			// keeps its previous state.
			String IuserId = getIntent().getStringExtra("user_id");
			if (auction.getTopPrice_userId().equals(IuserId)) {
				if (Integer.parseInt(auction.getTopPrice()) >= auction.getCurrentMoney()) {
					vh.layout_succeed.setVisibility(View.VISIBLE);
					vh.layout_failure.setVisibility(View.GONE);
				} else {
					vh.layout_succeed.setVisibility(View.GONE);
					vh.layout_failure.setVisibility(View.VISIBLE);
				}
			} else {
				vh.layout_succeed.setVisibility(View.GONE);
				vh.layout_failure.setVisibility(View.VISIBLE);
			}

			// A fresh listener is set on each bind, so a recycled view opens the auction at its
			// current position. Without a network, the click does nothing.
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AuctionFinishActivity.this, ProductDetailActivity.class);
					if (CheckInternet.getNetwrokState(AuctionFinishActivity.this)) {
						intent.putExtra("auctionId", auction.getAuctionId());
						intent.putExtra("auctionName", auction.getTypeName());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds a row's child views so getView can skip repeated findViewById lookups.
		 */
		public class ViewHolder {
			public LinearLayout llayout_main;
			public ImageView iv_pic;
			public TextView tv_name;
			public TextView tv_price;
			public LinearLayout layout_succeed;
			public LinearLayout layout_failure;
		}
	}
}
