/*
 * Shows one yanpishi's profile (photo, name and resume) and a paged list of their records, all
 * fetched from the server with pull-to-refresh and load-more. onCreate binds the views and
 * requests page 1. A header pull clears the list and requests page 1 again, and a footer pull
 * requests the next page. The reply callbacks append rows to list_yanpiRecord, which MyAdapter
 * reads directly, and they enable or disable load-more. They also step pageNo back when a
 * load-more fails, and then call finishPull. finishPull uses the isRefresh and isLoadMore flags,
 * set by the pull callbacks, to know which indicator to stop.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.YanPiRecord;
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
 * 商品 验皮时详情 界面
 * 
 */
public class CommodityYanpishiDetailActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener {
	// ------------关联控件 start-------------//
	// 头部关联
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	/**
	 * One-based page sent as "page"; it rises before each load-more request and drops back by one
	 * when that request fails or returns status "0", so the same page is asked for again.
	 */
	int pageNo = 1;
	/**
	 * Sent as "rows"; a reply shorter than this, e.g. 7 rows with 10 requested, is taken as the
	 * last page and turns load-more off.
	 */
	int pageSize = 10;
	/** 下拉刷新 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/** 是否是刷新 */
	private boolean isRefresh = false;
	/** 是否加载更多 */
	private boolean isLoadMore = false;
	private ImageView iv_pic = null;
	private TextView tv_name = null;
	private TextView tv_resume = null;
	/**
	 * Backing data for MyAdapter; successful replies append to it and a header refresh empties it,
	 * so every change must be followed by notifyDataSetChanged.
	 */
	private List<YanPiRecord> list_yanpiRecord = null;
	private ListView lv_yanpiRecord = null;
	private MyAdapter adapter = null;
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_yanpishi);
		initWidgetData();
		// The skiner id comes from the "yanpishiId" intent extra, so the starting intent must
		// carry it.
		getYanpishiDetailData(pageNo, pageSize);
	}

	/**
	 * 控件初始化
	 */
	private void initWidgetData() {
//		头部初始化
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("验皮师详情");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		//		下拉刷新
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.commodity_yan_pi_shi_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
		getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
		getResources().getDrawable(R.anim.progress_circular));
		
		iv_pic = (ImageView) findViewById(R.id.commodity_yan_pi_shi_imageView_pic);
		tv_name = (TextView) findViewById(R.id.commodity_yan_pi_shi_TextView_name);
		tv_resume = (TextView) findViewById(R.id.commodity_yan_pi_shi_TextView_resume);
		list_yanpiRecord = new ArrayList<YanPiRecord>();
		lv_yanpiRecord = (ListView) findViewById(R.id.commodity_yan_pi_shi_listView_record_list);
	}
//------------------刷新回调----------------
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// Empties the list before the request so the refreshed page replaces the old rows instead
		// of adding to them, and notifies at once so the ListView never reads positions that no
		// longer exist.
		this.list_yanpiRecord.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Restarts paging so a later load-more continues from page 2.
		pageNo = 1;
		getYanpishiDetailData(pageNo, pageSize);
	}
//	--------------更多回调---------------
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// Advanced before the request; the reply callbacks undo this step if the page is not
		// received.
		pageNo += 1;
		getYanpishiDetailData(pageNo, pageSize);
	};


	/**
	 * 获取验皮师详情
	 * 
	 * @param pageIndex
	 * @param pageCount
	 */
	private void getYanpishiDetailData(int pageIndex, int pageCount) {
		String url = "http://www.auction-app.example/mobi/skiner/findYanPiAndRecord.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000); // 超时设置
		AjaxParams params = new AjaxParams();
		// All three values are sent as strings, e.g. page 3 with 10 rows becomes "3" and "10".
		params.put("skinerId", getIntent().getStringExtra("yanpishiId"));
		params.put("page", pageIndex + "");
		params.put("rows", pageCount + "");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart and dismissed at the end of both onSuccess and onFailure, so the
			// loading overlay covers the whole request.
			private Dialog dialog;

			// 开始
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityYanpishiDetailActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityYanpishiDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			// 成功
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("========="+"验皮师详情"+"=========="+t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's error text. Only "1" updates the views. Any
					// other status leaves everything unchanged apart from the dialog and the pull.
					if (status.equals("0")) {
						Toast.makeText(CommodityYanpishiDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
						if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
							CommodityYanpishiDetailActivity.this.pageNo -= 1;
						}
					}
					if (status.equals("1")) {
						JSONObject yanpishiObj = job.getJSONObject("yanpishi");
						FinalBitmap finalBitmapl = FinalBitmap.create(CommodityYanpishiDetailActivity.this);
						// The error image is set first; display then shows the loading image and
						// swaps in the remote picture, or the fail image if it can't be fetched.
						iv_pic.setImageResource(R.drawable.ic_http_pic_error);
						finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
						finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
						finalBitmapl.display(iv_pic,yanpishiObj.getString("userImages"));
						tv_name.setText(yanpishiObj.getString("name"));
						tv_resume.setText(yanpishiObj.getString("resume"));
						JSONArray jsonArray = job.getJSONArray("rows");
						// The pull view is made visible only when this page brought at least one
						// row.
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								YanPiRecord record = new YanPiRecord();
								JSONObject yanpishi_recordObj = jsonArray.optJSONObject(i);
								record.setpType(yanpishi_recordObj.getString("pType"));
								record.setpCount(yanpishi_recordObj.getString("pCount"));
								list_yanpiRecord.add(record);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
						}
						if(jsonArray.length()<pageSize){
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}

						// The adapter is created and attached only on the first successful reply.
						// Later replies only notify it.
						if (isFirst) {
							adapter = new MyAdapter();
							lv_yanpiRecord.setAdapter(adapter);
							isFirst = false;
						} else {
							adapter.notifyDataSetChanged();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, because the catch block falls through, so the
				// pull indicator and the loading dialog are always cleared.
				finishPull();
				dialog.dismiss();
			}

			// 失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityYanpishiDetailActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					CommodityYanpishiDetailActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}

		});
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
		// Both flags are checked independently and reset, so the next pull starts from a clean
		// state whichever action was running.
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
	 * 结束
	 * 
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// The View argument is unused; the method simply closes this screen.
		finish();
	}
	
	/**
	 * 适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Reads the shared list directly, so the count is only current after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return list_yanpiRecord.size();
		}

		@Override
		public Object getItem(int position) {
			return list_yanpiRecord.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as its id, since records carry no id of their own here.
			return position;
		}

		/**
		 * Caches the two text views of a row so a recycled row skips findViewById.
		 */
		public class ViewHolder {
			public TextView tv_content;
			public TextView tv_number;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates and tags a new row only when no recycled view is offered; otherwise the
			// holder is taken back from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(CommodityYanpishiDetailActivity.this).inflate(R.layout.activity_yan_pi_shi_record_item, null);
				vh.tv_content = (TextView) convertView.findViewById(R.id.yan_pi_shi_record_item_content);
				vh.tv_number = (TextView) convertView.findViewById(R.id.yan_pi_shi_record_item_number);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			YanPiRecord record= list_yanpiRecord.get(position);
			
			// Record type fills the content text and record count fills the number text.
			vh.tv_content.setText(record.getpType());
			vh.tv_number.setText(record.getpCount());
			return convertView;
		};

	}
	
	
}
