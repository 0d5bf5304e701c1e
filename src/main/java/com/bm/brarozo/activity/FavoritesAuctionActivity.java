/*
 * Shows the user's favourite auctions in a paged pull-to-refresh list. Each row can open the
 * auction's detail screen or remove it from favourites. onResume and a header pull reset pageNo to
 * 1, clear list_auction and fetch the first page. A footer pull increments pageNo and fetches the
 * next page. getFavoritesAuctionList parses the reply and appends it to list_auction, then
 * switches load-more on or off and builds or refreshes the adapter. finishPull then stops
 * whichever spinner the isRefresh and isLoadMore flags mark. A successful delete clears the list
 * and reloads page 1.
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
import android.widget.Button;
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
 * 收藏的拍卖
 */
public class FavoritesAuctionActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{
        
	private TextView tv_public_title = null;//头部标题
	private ImageView iv_left_return = null;//返回按钮
	private AbPullToRefreshView mAbPullToRefreshView = null;//上啦下拉控件
	/**
	 * Page sent to the server, counted from 1. It is incremented before a load-more request and
	 * rolled back when that request fails or returns status "0", so the next footer pull asks for
	 * the same page again.
	 */
	int pageNo = 1;
	/**
	 * Also the end-of-data test: a reply shorter than this disables load more.
	 */
	int pageSize = 10;
	/**
	 * Set by a listener before its request and reset in finishPull, which uses it to know which
	 * spinner to stop.
	 */
	private boolean isRefresh = false;//是否正在刷新
	private boolean isLoadMore = false;//是否正在加载
	private ListView lv_auction = null;//产品用listview
	private List<Auction> list_auction = null;//产品用LIST集合
	private MyAdapter adapter = null;//listview适配器
	/**
	 * The adapter is built on the first status "1" reply only; later replies just notify it.
	 */
	private boolean isFirst = true;
	/**
	 * Shown instead of the list when page 1 comes back empty.
	 */
	private TextView tv_hint = null;//当结果为0的时候显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_auction);
		initWidgetData();//控件初始化方法
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this is the initial load, and it reloads
		// again on every return from another screen.
		super.onResume();
		if(list_auction != null){
			// Cleared first because onSuccess appends; without this, each resume would duplicate
			// rows.
			list_auction.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		pageNo = 1;
		getFavoritesAuctionList(pageNo, pageSize);
	}
	
	/**
	 * 控件初始化方法
	 */
	private void initWidgetData() {
		/*初始化头部 开始*/
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("收藏的竞拍");
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		/*初始化头部 结束*/
		
        mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.favorites_auction_list_pull_refresh);
        mAbPullToRefreshView.setPullRefreshEnable(true);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
        
        tv_hint = (TextView)findViewById(R.id.favorites_auction_textView_hint);
        lv_auction = (ListView)findViewById(R.id.favorites_auction_listView_list);
        // Created here so onResume and the listeners always find a non-null list.
        list_auction = new ArrayList<Auction>();
	}
	
	/**
	 * 下啦刷新监听
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		isRefresh = true;
		// onSuccess appends, so the old rows must go before page 1 is fetched again.
		list_auction.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getFavoritesAuctionList(pageNo, pageSize);
	}

	/**
	 * 上啦加载监听
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		isLoadMore = true;
		// Example: with pages 1 and 2 shown, this asks for 3; on failure pageNo drops back to 2.
		pageNo += 1;
		getFavoritesAuctionList(pageNo, pageSize);
	}
	
	/**
	 * 获取收藏的拍卖列表
	 */
	private void getFavoritesAuctionList(final int pageNo, final int pageSize){
		String url = "http://www.app-server.example/mobi/favourite/findFavouriteList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// Fifteen-second timeout; the delete request sets none.
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		// The employee id comes from the launching intent's "user_id" extra, also sent by
		// deleteFavourite.
		params.put("employeeId", getIntent().getStringExtra("user_id"));
		params.put("type", "1");
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// Created in onStart and dismissed at the end of onSuccess and onFailure.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======收藏的竞拍列表=======" + t.toString());
				JSONObject job;
				try {
					job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {// 请求服务器返回错误代码
						Toast.makeText(FavoritesAuctionActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
						// FavoritesAuctionActivity.this.pageNo is the field; a bare pageNo here
						// would be the final parameter.
						if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
							FavoritesAuctionActivity.this.pageNo -= 1;
						}
					}
					if (status.equals("1")) {// 请求服务器返回正确结果

						JSONArray rArray = job.getJSONArray("favouriteList");

						// Each element must hold auctionId, url, auctionName and proceedState, or
						// getString throws and the rest of the page is skipped.
						if (rArray != null && rArray.length() > 0) {
							
							for (int i = 0; i < rArray.length(); i++) {
								
								JSONObject auctionObject = rArray.optJSONObject(i);
								Auction auction = new Auction();
								
                                auction.setAuctionId(auctionObject.getString("auctionId"));
								auction.setUrl(auctionObject.getString("url"));
								auction.setTypeName(auctionObject.getString("auctionName"));
								auction.setProceedState(auctionObject.getString("proceedState"));
								
								list_auction.add(auction);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}else{
							// This pageNo is the request's parameter, so only an empty first page
							// hides the list; an empty later page leaves earlier rows visible.
							if(pageNo == 1){
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						// Example with pageSize 10: a 7-item reply disables load more, and a
						// 10-item reply keeps it on. If exactly 10 remain, the next pull gets 0
						// and disables it then.
						if (rArray.length() < pageSize) {// 如果返回的数据小于每页条数
							mAbPullToRefreshView.setLoadMoreEnable(false);// 没有数据分页了
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						if (isFirst) {
							adapter = new MyAdapter();
							lv_auction.setAdapter(adapter);
							isFirst = false;
						} else {
							adapter.notifyDataSetChanged();// 更新ListView
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException or status "0", so a started spinner is still
				// stopped.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(FavoritesAuctionActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(FavoritesAuctionActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FavoritesAuctionActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					FavoritesAuctionActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 结束下拉刷新或上拉加载（不论请求成功与否）
	 */
	private void finishPull() {
		// Each flag is cleared after its spinner stops, so a later request without a pull stops
		// nothing.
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
	 * 删除收藏
	 */
	private void deleteFavourite(String id){
		// On status "1" the list is cleared and page 1 reloaded, so the removed item disappears
		// and paging starts over. isRefresh is not set, so that reload stops no spinner.
		String url = "http://www.app-server.example/mobi/favourite/deleteFavourite.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("type", "1");
		params.put("employeeId", getIntent().getStringExtra("user_id"));
		params.put("auctionId", id);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======取消收藏操作=========" + t.toString());
				JSONObject job;
				try {
					job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {// 请求服务器返回错误代码
						Toast.makeText(FavoritesAuctionActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {// 请求服务器返回正确结果
						list_auction.clear();
						adapter.notifyDataSetChanged();
						 // Unlike in the listing callback, pageNo here is the activity field,
						 // since deleteFavourite has no such parameter.
						 pageNo = 1;
						getFavoritesAuctionList(pageNo, pageSize);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(FavoritesAuctionActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(FavoritesAuctionActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FavoritesAuctionActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 左侧返回按钮，点击事件
	 */
	public void onfinishActivity(View v) {
		this.finish();
	}
	
	/**
	 * listView适配器
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Replaced by a new FinalBitmap on every getView call.
		 */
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
			// Row position doubles as the id; the adapter has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// A null convertView means a new row is inflated and its views cached in a ViewHolder
			// tag; a recycled row reuses that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(
						FavoritesAuctionActivity.this).inflate(
						R.layout.activity_favorites_auction_item, null);
				vh.llayout_main = (LinearLayout) convertView
						.findViewById(R.id.favorites_auction_item_linearLayout_main);
				vh.iv_pic = (ImageView) convertView
						.findViewById(R.id.favorites_auction_item_imageView_pic);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.favorites_auction_item_textView_name);
				vh.but_state = (Button) convertView
						.findViewById(R.id.favorites_auction_item_button_state);
				vh.but_cancel = (Button) convertView
						.findViewById(R.id.favorites_auction_item_button_cancel_favorites);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Auction auction = list_auction.get(position);
			
			finalBitmapl = FinalBitmap.create(FavoritesAuctionActivity.this);
			// Reset first so a recycled row does not keep the previous row's picture while the new
			// one loads.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, auction.getUrl());// 动态获取图片

			vh.tv_name.setText(auction.getTypeName());

			// Codes "2", "1" and "3" map to upcoming, running and ended. Any other value sets
			// nothing on the button.
			if (auction.getProceedState().equals("2")) {
				vh.but_state.setText("即将开始");
				vh.but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_start);
			} else if (auction.getProceedState().equals("1")) {
				vh.but_state.setText("正在进行");
				vh.but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_proceed);
			} else if (auction.getProceedState().equals("3")) {
				vh.but_state.setText("已结束");
				vh.but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_stop);
			}

			vh.llayout_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoritesAuctionActivity.this,ProductDetailActivity.class);
                    // The detail screen opens only when the network check returns true; otherwise
                    // the click does nothing here.
                    if(CheckInternet.getNetwrokState(FavoritesAuctionActivity.this)){
					intent.putExtra("auctionId", auction.getAuctionId());
					intent.putExtra("auctionName", auction.getTypeName());
					FavoritesAuctionActivity.this.startActivity(intent);
                    }
				}
			});

			vh.but_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The row is not removed here; the list is rebuilt from deleteFavourite's
					// success callback.
					deleteFavourite(auction.getAuctionId());
				}
			});

			return convertView;
		}

		/**
		 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public LinearLayout llayout_main;// 主界面
			public ImageView iv_pic;// 图片
			public TextView tv_name;// 名称
			public Button but_state;// 状态
			public Button but_cancel;// 取消收藏
		}
	}
}
