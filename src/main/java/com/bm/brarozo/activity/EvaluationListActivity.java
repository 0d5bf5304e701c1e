/*
 * Shows the auctions the current user has evaluated as a paged, pull-to-refresh list, and each row
 * opens a detail screen. onCreate wires the widgets and requests page 1. A header pull resets to
 * page 1 and a footer pull advances pageNo, and both go through getCommentProductList, whose
 * callback appends parsed rows to list_auction and then calls finishPull. The isRefresh and
 * isLoadMore flags record which gesture started a request, so finishPull can stop the matching
 * indicator and the callbacks can roll pageNo back. list_auction is shared by the callback and the
 * adapter, which reads it directly.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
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
 * 
 * 评价过的商品列表
 * 
 * */
public class EvaluationListActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{
	
	private TextView tv_public_title = null;
	
	private ImageView iv_left_return = null;
	
	private ListView lv_aution = null;
	
	/**
	 * Backing rows for the adapter. Only the request callback fills it and a header refresh
	 * empties it, so footer loads accumulate pages.
	 */
	private List<Auction> list_auction = null;
	
	private MyAdapter adapter = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page to request next, starting at 1. A footer load increments it before requesting, and the
	 * callbacks decrement it when that page came back empty or failed. For example, a failed load
	 * of page 3 leaves pageNo at 2, so the next footer pull asks for 3 again.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * True until the first non-empty page arrives; that response creates and attaches the adapter,
	 * and later ones only notify it. If page 1 is empty the adapter stays null.
	 */
	private boolean isFirst = true;
	/**
	 * Set by the gesture handlers and cleared in finishPull once the matching indicator is
	 * stopped.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	
	private TextView tv_hint = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_list);
		
		initWidgetData();
	
		getCommentProductList(pageNo, pageSize);
	}

	private void initWidgetData(){
		//抬头
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("拍皮评价");
		
		//返回按钮
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//评价商品列表
		//刷新控件
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.evaluate_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
	    //开启加载更多
	    mAbPullToRefreshView.setLoadMoreEnable(true);
	    mAbPullToRefreshView.setOnHeaderRefreshListener(this);
	    mAbPullToRefreshView.setOnFooterLoadListener(this);
	    mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
	    mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
	    //商品列表控件
	    lv_aution = (ListView)this.findViewById(R.id.evaluate_list_listview_evaluate_list);
	    //没有评价过商品出现的提示
	    tv_hint = (TextView)this.findViewById(R.id.evaluate_list_textView_hint);
	    
		//商品列表
	    list_auction = new ArrayList<Auction>();
	}
	
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// Rows are cleared before the request so the new page 1 replaces the list rather than
		// being appended. The null check covers the case where no page has created the adapter
		// yet.
		list_auction.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getCommentProductList(pageNo, pageSize);
	}

	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// Incremented before the request and rolled back by the callback if the page yields
		// nothing.
		pageNo++;
		getCommentProductList(pageNo, pageSize);
	}
	
	private void getCommentProductList(int pageNo, int pageSize){
		String url = "http://www.auction-host.example/mobi/auction/findAuctionEvaByUserId.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// The user id is forwarded from the launching intent's user_id extra; pageNo and pageSize
		// are sent as decimal strings.
		params.put("userId", getIntent().getStringExtra("user_id"));
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			// Loading dialog, created in onStart and dismissed in onSuccess or onFailure.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======评价过商品列表======="+t.toString());
				JSONObject job;
				try {
					job = new JSONObject(t.toString());
					// Status "0" shows the server's error text and status "1" carries the rows in
					// data. Any other status only ends the pull.
					String status = job.getString("status");
					if(status.equals("0")){
						Toast.makeText(EvaluationListActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						JSONArray rArray = job.getJSONArray("data");
						if(rArray != null && rArray.length() > 0){
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject object = rArray.optJSONObject(i);
								Auction auction = new Auction();
								auction.setAuctionId(object.getString("auctionId"));
								auction.setTypeName(object.getString("auctName"));
								auction.setUrl(object.getString("url"));
								list_auction.add(auction);
							}
							//设置显示界面
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
							//初始化数据
							if(isFirst){
								adapter = new MyAdapter();
								lv_aution.setAdapter(adapter);
								isFirst = false;
							}else{
								adapter.notifyDataSetChanged();
							}
						}else{
							// Here pageNo is the requested page captured from the method
							// parameter, so the hint replaces the list only when page 1 is empty.
							// The field is adjusted separately just below.
							if(pageNo == 1){
								//设置显示界面
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
							if(isLoadMore){//这一页是空的，下次还加载这一页
								EvaluationListActivity.this.pageNo -= 1;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or threw a JSONException, so the pull indicator
				// is stopped in both cases.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(EvaluationListActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(EvaluationListActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(EvaluationListActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if(isLoadMore){//这一页没有拿到，下次还加载这一页
					EvaluationListActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}
	
	//完成刷新或加载更多（不论请求成功与否）
	private void finishPull(){
		if(isRefresh){
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		if(isLoadMore){
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private FinalBitmap finalBitmap;
		
		public int getCount() {
			return list_auction.size();
		}

		public Object getItem(int position) {
			return list_auction.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(EvaluationListActivity.this).inflate(R.layout.activity_evaluate_list_item, null);
				//皮革图片
				vh.iv_pic = (ImageView)convertView.findViewById(R.id.evaluate_list_item_imageview_pic);
				//皮革名称
				vh.tv_name = (TextView)convertView.findViewById(R.id.evaluate_list_item_textview_name);
				//查看评价详情按钮
				vh.but_skip_evaluate_detail = (Button)convertView.findViewById(R.id.evaluate_list_item_button_skip_evaluate_detail);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			//当前的商品
			final Auction auction = list_auction.get(position);
			// A FinalBitmap is created and configured on every bind. It then loads the row's url
			// into the recycled ImageView, using the loading and failure placeholders.
			finalBitmap = FinalBitmap.create(EvaluationListActivity.this);//初始化FinalBitmap模块
			finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);//已知Drawable，加载图片前的缺省显示图片
			finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);//加载失败时图片
			finalBitmap.display(vh.iv_pic, auction.getUrl());//显示图片
			vh.tv_name.setText(auction.getTypeName());
			//查看评价详情
			vh.but_skip_evaluate_detail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(EvaluationListActivity.this, EvaluationDetailActivity.class);
					intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
					intent.putExtra("auctionId", auction.getAuctionId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		public class ViewHolder{
			//皮革图片
			public ImageView iv_pic;
			//皮革名称
			public TextView tv_name;
			//查看评价详情按钮
			public Button but_skip_evaluate_detail;
		}
		
	}
	
	//结束Activity
	public void onfinishActivity(View view){
		// Public with a View parameter, the signature an XML onClick handler needs.
		finish();
	}

}
