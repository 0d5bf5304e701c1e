/*
 * Shows a paged list of the commodities a user has favourited, using the user id from the
 * launching Intent's "user_id" extra. Opening or returning to the screen, a pull-down refresh, and
 * a successful cancel-favourite all clear list_commodity and request page 1 again. A pull-up load
 * advances pageNo and appends the next page. Every request's callbacks parse the JSON into
 * Commodity rows, toggle the empty hint and load-more, and build the adapter on the first
 * successful page. They then call finishPull, which ends whichever pull animation the
 * isRefresh/isLoadMore flags mark.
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
import com.bm.brarozo.entity.Commodity;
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

public class FavoritesCommodityActivity extends Activity implements
		AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;// 下拉刷新、上拉加载
	/**
	 * One-based page counter; getFavoritesCommodityList has a parameter of the same name, so its
	 * callbacks must qualify the field to change it.
	 */
	int pageNo = 1;// 当前页数
	int pageSize = 10;// 每页显示记录条数
	/**
	 * Set by the pull listeners and cleared by finishPull, so each flag covers only the request
	 * that the gesture started.
	 */
	private boolean isRefresh = false;// 刷新标识
	private boolean isLoadMore = false;// 加载更多标识
	private ListView lv_commodity = null;
	/**
	 * The single backing list that the adapter reads and the callbacks fill. It is created in
	 * initWidgetData, so onResume depends on onCreate having run first.
	 */
	private List<Commodity> list_commodity = null;
	private MyAdapter adapter = null;
	/**
	 * The adapter is built only after the first successful list response; until then adapter stays
	 * null, which is why callers check it before notifying.
	 */
	private boolean isFirst = true;
	private TextView tv_hint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_commodity);
		initWidgetData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means changes made on the detail screen show up when the user
		// comes back; notifying after clear empties the visible rows at once.
		list_commodity.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getFavoritesCommodityList(pageNo, pageSize);
	}

	/**
	 * 实例化控件及各种数据
	 */
	private void initWidgetData() {
		// 标题栏设置
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("收藏的买皮");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		// 下拉刷新和上拉加载
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.favorites_commodity_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);// 设置可以下拉刷新
		mAbPullToRefreshView.setLoadMoreEnable(true);// 设置可以上拉加载
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		// 暂无数据提示
		tv_hint = (TextView) findViewById(R.id.favorites_commodity_textView_hint);
		// 收藏列表
		lv_commodity = (ListView) findViewById(R.id.favorites_commodity_listView_list);
		list_commodity = new ArrayList<Commodity>();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		isRefresh = true;
		list_commodity.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getFavoritesCommodityList(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		isLoadMore = true;
		// The page is advanced before the request, and the callbacks roll it back if it fails, for
		// example 2 becomes 3 and a timeout returns it to 2, so the next pull asks for page 3
		// again.
		pageNo += 1;
		getFavoritesCommodityList(pageNo, pageSize);
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Holds the loader created most recently in getView.
		 */
		private FinalBitmap finalBitmapl;

		@Override
		public int getCount() {
			return list_commodity.size();
		}

		@Override
		public Object getItem(int position) {
			return list_commodity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflated rows keep their looked-up child views in a tag, so recycled rows skip the
			// findViewById calls.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(FavoritesCommodityActivity.this).inflate(
						R.layout.activity_favorites_commodity_item, null);
				vh.llayout_main = (LinearLayout) convertView
						.findViewById(R.id.favorites_commodity_item_linearLayout_main);
				vh.iv_pic = (ImageView) convertView
						.findViewById(R.id.favorites_commodity_item_imageView_pic);
				vh.iv_fur_type = (ImageView) convertView
						.findViewById(R.id.favorites_commodity_item_imageView_fur_type);
				vh.tv_putaway = (TextView) convertView
						.findViewById(R.id.favorites_commodity_item_textView_isPutaway);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.favorites_commodity_item_textView_name);
				vh.but_cancel = (Button) convertView
						.findViewById(R.id.favorites_commodity_item_button_cancel_favorites);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Commodity commodity = list_commodity.get(position);

			finalBitmapl = FinalBitmap.create(FavoritesCommodityActivity.this);
			// The error image is set before display so a recycled row does not show the previous
			// row's picture while the new one loads.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, commodity.getUrl());
			vh.tv_name.setText(commodity.getSaleName());
			// Only these two category values pick a badge; any other value leaves the background
			// the view already had.
			if (commodity.getSaleFenlei().equals("蓝")) {
				vh.iv_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红")) {
				vh.iv_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			// State "1" hides the not-on-shelf notice; every other state shows it.
			if (commodity.getPutawayState().equals("1")) {
				// 商品上架状态为上架时，自动隐藏 是否上架 提示
				vh.tv_putaway.setVisibility(View.GONE);
			} else {
				vh.tv_putaway.setVisibility(View.VISIBLE);
			}

			vh.llayout_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoritesCommodityActivity.this,
							CommodityDetailActivity.class);
					// The detail screen opens only when the network check passes; otherwise the
					// tap does nothing.
					if (CheckInternet.getNetwrokState(FavoritesCommodityActivity.this)) {
						intent.putExtra("saleId", commodity.getSaleId());
						startActivity(intent);
					}
				}
			});

			vh.but_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal goes through the server by sale id; the row disappears only when
					// that request succeeds and the list reloads.
					deleteFavourite(commodity.getSaleId());
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public LinearLayout llayout_main;
			public ImageView iv_pic;
			public ImageView iv_fur_type;
			public TextView tv_putaway;
			public TextView tv_name;
			public Button but_cancel;
		}
	}

	/**
	 * 获取收藏的买皮列表
	 * 
	 * @param pageNo
	 * @param pageSize
	 */
	private void getFavoritesCommodityList(int pageNo, int pageSize) {
		String url = "http://www.shop.example/mobi/favourite/findFavouriteList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// Timeout in milliseconds; a timeout lands in onFailure below.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// The same employeeId and type "2" pair is sent by deleteFavourite.
		params.put("employeeId",
				FavoritesCommodityActivity.this.getIntent().getStringExtra("user_id"));
		params.put("type", "2");
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======收藏的买皮列表=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" carries a message under "error". Status "1" carries the rows. Any
					// other status touches neither branch, but finishPull and the dialog dismiss
					// still run.
					if (status.equals("0")) {
						Toast.makeText(FavoritesCommodityActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
						if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
							// A rejected load-more puts the field back so the same page is retried
							// next time.
							FavoritesCommodityActivity.this.pageNo -= 1;
						}
					}
					if (status.equals("1")) {
						JSONArray rArray = job.getJSONArray("favouriteList");
						if (rArray != null && rArray.length() > 0) {
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject commodityObject = rArray
										.optJSONObject(i);
								Commodity commodity = new Commodity();
								commodity.setSaleId(commodityObject
										.getString("cid"));
								commodity.setUrl(commodityObject
										.getString("url"));
								commodity.setSaleFenlei(commodityObject
										.getString("fenlei"));
								commodity.setSaleName(commodityObject
										.getString("name"));
								commodity.setPutawayState(commodityObject
										.getString("state"));
								list_commodity.add(commodity);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} else {
							// This pageNo is the requested page, not the field, so the empty hint
							// replaces the list only when page 1 is empty; an empty later page
							// leaves the existing rows in place.
							if (pageNo == 1) {
								// 没有数据的时候显示提示
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						// A page shorter than pageSize is treated as the last one. With pageSize
						// 10, a reply of 7 rows disables load-more; exactly 10 rows keeps it
						// enabled even if the next page turns out empty.
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							// 加载更多
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						if (isFirst) {
							adapter = new MyAdapter();
							lv_commodity.setAdapter(adapter);
							isFirst = false;
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The catch block does not return, so a malformed reply still ends the pull
				// animation and closes the dialog.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				/** 以下为加载时显示的Dialog */
				dialog = new Dialog(FavoritesCommodityActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(FavoritesCommodityActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FavoritesCommodityActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// A network failure rolls back a load-more the same way a rejected reply does.
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					FavoritesCommodityActivity.this.pageNo -= 1;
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
		// 刷新
		if (isRefresh) {
			// Each flag ends only its own animation and is reset, so a later request that no
			// gesture started finishes nothing.
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		// 加载更多
		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param cid
	 */
	private void deleteFavourite(String cid) {
		String url = "http://www.shop.example/mobi/favourite/deleteFavourite.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("type", "2");
		params.put("employeeId",
				FavoritesCommodityActivity.this.getIntent().getStringExtra("user_id"));
		// The commodity's sale id is sent under "auctionId".
		params.put("auctionId", cid);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======取消收藏操作=========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(FavoritesCommodityActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {
						// After a successful removal the whole list reloads from page 1 instead of
						// dropping the single row, so page boundaries stay in step with the
						// server.
						list_commodity.clear();
						adapter.notifyDataSetChanged();
						pageNo = 1;
						getFavoritesCommodityList(pageNo, pageSize);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				/** 以下为加载时显示的Dialog */
				dialog = new Dialog(FavoritesCommodityActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(FavoritesCommodityActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed removal only closes the dialog; no message is shown and the list stays
				// as it was.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// Called as the return button's click handler.
		FavoritesCommodityActivity.this.finish();
	}
}
