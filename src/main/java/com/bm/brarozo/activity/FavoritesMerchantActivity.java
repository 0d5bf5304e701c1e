/*
 * Shows the user's favourite merchants as a paged list and lets the user open a merchant or remove
 * it. The list reloads from page one on every resume, on pull-down refresh and after a successful
 * removal, and pull-up appends the next page. getFavoritesMerchantList posts the page request with
 * the "user_id" extra from the launching intent, parses "favouriteList" into Merchant objects and
 * appends them to list_merchant, which MyAdapter reads directly. isRefresh and isLoadMore record
 * which gesture started a request, so finishPull closes the matching indicator once the response
 * or failure arrives.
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
import com.bm.brarozo.entity.Merchant;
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

public class FavoritesMerchantActivity extends Activity implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * 1-based page that was last requested. onFooterLoad advances it before requesting, and a
	 * failed load-more rolls it back by one.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Only the two gesture callbacks set these flags. Requests started from onResume or after a
	 * removal leave both false, so finishPull does nothing for them.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	private ListView lv_merchant = null;
	/**
	 * Created in initWidgetData, before onResume first clears it. Every change to it must be
	 * followed by notifyDataSetChanged once the adapter exists.
	 */
	private List<Merchant> list_merchant = null;
	private MyAdapter adapter = null;
	/**
	 * The adapter is built on the first status "1" response. Until then adapter is null, which is
	 * why the clearing code checks it.
	 */
	private boolean isFirst = true;
	
	private TextView tv_hint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_merchant);
		initWidgetData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the reload keeps old rows from staying on screen or being duplicated
		// when page one is appended again.
		list_merchant.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getFavoritesMerchantList(pageNo, pageSize);
	}

	private void initWidgetData() {
		
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("收藏的商家");
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.favorites_merchant_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		
		tv_hint = (TextView)findViewById(R.id.favorites_merchant_textView_hint);

		lv_merchant = (ListView) findViewById(R.id.favorites_merchant_listView_list);
		list_merchant = new ArrayList<Merchant>();

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Marks the request as a header refresh, so finishPull closes the header indicator when
		// the response or failure arrives.
		isRefresh = true;
		list_merchant.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getFavoritesMerchantList(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: after page 1 returned 10 rows, pulling up sets pageNo to 2 and requests rows 11
		// to 20.
		isLoadMore = true;
		pageNo++;
		getFavoritesMerchantList(pageNo, pageSize);
	}

	/**
	 * The parameters shadow the fields. The pageNo == 1 check in onSuccess reads the parameter,
	 * while onFailure changes the field through FavoritesMerchantActivity.this.
	 */
	private void getFavoritesMerchantList(final int pageNo, final int pageSize) {
		String url = "http://www.shop.example/mobi/favourite/findFavouriteList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// Timeout in milliseconds; a timeout ends in onFailure.
		finalHttp.configTimeout(15000);
		
		AjaxParams params = new AjaxParams();
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("employeeId", getIntent().getStringExtra("user_id"));
		params.put("type","3");

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======="+"收藏的商家列表"+"======="+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's error text and "1" carries the page. Any other
					// status changes nothing but still reaches finishPull.
					if (status.equals("0")) {
						Toast.makeText(FavoritesMerchantActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {

						JSONArray rArray = job
								.getJSONArray("favouriteList");

						if (rArray != null && rArray.length() > 0) {

							for (int i = 0; i < rArray.length(); i++) {

								JSONObject merchantObject = rArray
										.optJSONObject(i);
								
								Merchant merchant = new Merchant();
								merchant.setMid(merchantObject.getString("cid"));
								merchant.setName(merchantObject.getString("name"));
								merchant.setUrl(merchantObject
										.getString("url"));
								merchant.setZonghe(merchantObject.getString("score"));
								merchant.setJiaoyi(merchantObject.getString("buyNum"));
								
								list_merchant.add(merchant);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} else {
							// An empty page hides the list and shows the hint only on the first
							// page. On later pages the rows already loaded stay visible.
							if(pageNo == 1){
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						// A short page means there is no more data. With pageSize 10, a page of 7
						// rows disables pull-up. A page of exactly 10 keeps it enabled, so the
						// next pull may return an empty page.
						if(rArray.length()<pageSize){
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}else{
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}

						// The adapter is attached once, and later pages only notify it, so the
						// ListView keeps its scroll position while rows are appended.
						if (isFirst) {
							adapter = new MyAdapter();
							lv_merchant.setAdapter(adapter);
							isFirst = false;
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The catch does not return, so the indicators close and the loading dialog is
				// dismissed even when the JSON cannot be parsed.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is created when the request starts and dismissed by whichever
				// of onSuccess or onFailure runs.
				dialog = new Dialog(FavoritesMerchantActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(FavoritesMerchantActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(
						FavoritesMerchantActivity.this,
						"网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();

				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					FavoritesMerchantActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
		// Each flag is cleared right after its indicator is closed, so the next request that no
		// gesture started leaves the pull view untouched.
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
	 * Sends the merchant's mid as "auctionId" with the same type and user id as the list request.
	 * On success it reloads from page one instead of removing the single row, so paging starts
	 * over.
	 */
	private void deleteFavourite(String mid){
		String url = "http://www.shop.example/mobi/favourite/deleteFavourite.mobi";
		FinalHttp finalHttp = new FinalHttp();
		
		AjaxParams params = new AjaxParams();
		params.put("type","3");
		params.put("employeeId", getIntent().getStringExtra("user_id"));
		params.put("auctionId", mid);
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======"+"取消收藏操作"+"========="+t.toString());
				
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if(status.equals("0")){
						Toast.makeText(FavoritesMerchantActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						list_merchant.clear();
						// adapter is not null here, because the remove button exists only on a row
						// the attached adapter has drawn.
						adapter.notifyDataSetChanged();
						pageNo =1;
						getFavoritesMerchantList(pageNo,pageSize);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(FavoritesMerchantActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(FavoritesMerchantActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FavoritesMerchantActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	// 返回键监听
	public void onfinishActivity(View v) {
		finish();
	}

	/**
	 * Binds each row of list_merchant by index; the item id is just the position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_merchant.size();
		}

		@Override
		public Object getItem(int position) {
			return list_merchant.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder stored as the tag, and recycled rows reuse them.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(
						FavoritesMerchantActivity.this).inflate(
						R.layout.activity_favorites_commodity_item, null);

				vh.llayout_main = (LinearLayout) convertView
						.findViewById(R.id.favorites_commodity_item_linearLayout_main);
				vh.iv_fur_type = (ImageView) convertView
						.findViewById(R.id.favorites_commodity_item_imageView_fur_type);
				vh.iv_pic = (ImageView) convertView
						.findViewById(R.id.favorites_commodity_item_imageView_pic);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.favorites_commodity_item_textView_name);
				
				vh.but_cancel = (Button)convertView.findViewById(R.id.favorites_commodity_item_button_cancel_favorites);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Merchant merchant = list_merchant.get(position);

			finalBitmapl = FinalBitmap.create(FavoritesMerchantActivity.this);
			// Setting the error picture first clears the image a recycled row still shows before
			// the new download starts.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, merchant.getUrl());
			
			// The row layout is shared with the commodity list; its type icon is hidden for
			// merchants.
			vh.iv_fur_type.setVisibility(View.GONE);
			vh.tv_name.setText(merchant.getName());
			
			//点击详情
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoritesMerchantActivity.this,MerchantDetailFrameActivity.class);
					// The detail screen opens only when the network check passes. The Merchant is
					// passed as an intent extra, so it must be Serializable or Parcelable.
					if(CheckInternet.getNetwrokState(FavoritesMerchantActivity.this)){
						intent.putExtra("merchant", merchant);
						startActivity(intent);
					}
				}
			});
			
			//取消收藏操作
			vh.but_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the merchant captured for this binding, so a recycled row removes the
					// merchant it currently shows.
					deleteFavourite(merchant.getMid());
				}
			});

			return convertView;
		}

		private FinalBitmap finalBitmapl;

		public class ViewHolder {
			public LinearLayout llayout_main;
			public TextView tv_putaway;
			public TextView tv_name;
			public ImageView iv_fur_type;
			public ImageView iv_pic;
			public Button but_cancel;
		}

	}

}
