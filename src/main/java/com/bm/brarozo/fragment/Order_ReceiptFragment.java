/*
 * Shows the signed-in user's orders that are awaiting receipt as a paged pull-to-refresh list, and
 * lets the user confirm receipt of an order. getProductListData posts the user id and page to the
 * server and appends the parsed rows to the shared list_auction, which MyAdapter reads directly. A
 * request for page 1 with the list cleared first is sent whenever the page becomes visible, the
 * header is pulled or a receipt is confirmed; a footer pull requests the next page. The isRefresh
 * and isLoadMore flags record which gesture started a request, so that finishPull stops only that
 * indicator. Each row opens the product detail, the logistics screen, or a confirm dialog that
 * calls verifyReceipt and then reloads.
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
import com.bm.brarozo.activity.LogisticsInfoActivity;
import com.bm.brarozo.activity.ProductDetailActivity;
import com.bm.brarozo.custom.widget.CustomDialog;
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

public class Order_ReceiptFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener {
	
	private View view;
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * pageNo is the 1-based page last requested; a failed load-more steps it back, so with pageNo
	 * 2 failing it returns to 1 and the next footer pull asks for page 2 again.
	 */
	int pageNo = 1;
    int pageSize = 10;
    //区别刷新 加载更多
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
	
    private ListView lv_auction = null;
    //商品数据
    private List<Auction> list_auction = null;
    private MyAdapter adapter = null;
    /**
     * Stays true until the first status "1" response creates and attaches the adapter; later
     * responses only notify it.
     */
    private boolean isFirst = true;
    private TextView tv_hint = null;
    
	private SharedPreferences preferences = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without attaching to the container; the framework adds the returned view
		// itself.
		view = inflater.inflate(R.layout.fragment_order_receipt, null, false);
		
		initWidgetData();
		
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("=========待收货的界面显示========="+isVisibleToUser);
		if(isVisibleToUser){
			// Both checks are needed because the framework can call this before onCreateView has
			// built the list and the adapter.
			if(list_auction != null){
				list_auction.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			pageNo = 1;
			// Each time the page becomes visible, the old rows are discarded and page 1 is
			// fetched, rather than new rows being appended to the old ones.
			getProductListData(pageNo,pageSize);
		}
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView refreshView) {
		// Lets finishPull stop the header spinner once this request ends.
		isRefresh = true;
		
		//刷新时先将数据清空，重新请求数据
		list_auction.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
		pageNo = 1;
    	getProductListData(pageNo,pageSize);
		
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView refreshView) {
		isLoadMore = true;
		
		// Incremented before the request; onFailure undoes it while isLoadMore is still true.
		pageNo = pageNo+1;
    	getProductListData(pageNo,pageSize);
		
	}
	
	/**初始化控件数据*/
    private void initWidgetData(){
    	//控件初始化
    	mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.receipt_list_pull_refresh);
    	//初始化刷新和加载更多开关
    	mAbPullToRefreshView.setPullRefreshEnable(true); 
    	// Load-more starts enabled; each status "1" response re-enables or disables it depending
    	// on the page size.
    	mAbPullToRefreshView.setLoadMoreEnable(true);
    	mAbPullToRefreshView.setOnHeaderRefreshListener(this); 
    	mAbPullToRefreshView.setOnFooterLoadListener(this); 
    	//设置进度条的样式
    	mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular)); 
    	mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular)); 
    	
    	lv_auction = (ListView) view.findViewById(R.id.receipt_listview_product_list);
    	// The only list instance; every load mutates it in place, so the adapter always sees the
    	// current rows.
    	list_auction = new ArrayList<Auction>();
    	tv_hint = (TextView) view.findViewById(R.id.receipt_textView_hint);
    	
    	widgetListener();
    }
    
    private void widgetListener(){
    	//点击跳转
    	lv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// getItemAtPosition goes through MyAdapter.getItem and yields the Auction at that
				// position.
				Auction auction = (Auction) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				// If the network check fails, the tap is ignored without any message.
				if(CheckInternet.getNetwrokState(getActivity())){
					intent.putExtra("auctionId", auction.getAuctionId());
					intent.putExtra("auctionName", auction.getTypeName());
					startActivity(intent);
				}
			}
		});
    }
    
    /**
     * 获取商品数据
     */
    private void getProductListData(final int pageNo,final int pageSize){
    	preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// Reads the value again from the "user" preferences on every request; it is sent as-is
		// even when the key is absent and this returns null.
		String user_id = preferences.getString("user_id", null);
		
		String url = "http://www.shop.example/mobi/sale/getSaleOrderList.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	//设置超时时间
    	finalHttp.configTimeout(15000);
    	
		AjaxParams params = new AjaxParams();
		params.put("userCode", user_id);
		// orderState is fixed at "0" for this list, and the page numbers are sent as decimal
		// strings.
		params.put("orderState", "0");
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize+"");
		
		// onStart shows a loading dialog that onSuccess and onFailure dismiss once the fragment is
		// still attached.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Each request's callback holds its own dialog, so overlapping requests dismiss only
			// their own.
			private Dialog dialog;
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// After the fragment detaches, getActivity() is null, so the response is dropped
				// before it touches views or Toasts.
				if(getActivity() == null){//界面已经关闭
					return;
				}
				System.out.println("=======待收货列表======="+t.toString());
				
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					// Status "0" shows the server's error text, while "1" parses the rows; any
					// other status changes nothing but still reaches finishPull.
					if(status.equals("0")){//获取商品列表失败
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){//获取商品列表成功
						JSONArray rArray = job.getJSONArray("rows");
						
						if(rArray!=null && rArray.length()>0){
							for(int i=0; i<rArray.length(); i++){
								// Each field is read with getString, so a missing key throws
								// JSONException; rows already added before the throw stay in the
								// list.
								JSONObject auctionObject = rArray.optJSONObject(i);
								Auction auction = new Auction();
								auction.setAuctionId(auctionObject.getString("auctionId"));
								auction.setUrl(auctionObject.getString("url"));
								auction.setTypeName(auctionObject.getString("auctName"));
								auction.setPaymentPrice(auctionObject.getString("payment"));
								
								auction.setOrderNo(auctionObject.getString("orderId"));
								auction.setLogisticsName(auctionObject.getString("sendName"));
								auction.setLogisticsNo(auctionObject.getString("sendNo"));
								
								list_auction.add(auction);
							}
                            //显示数据界面，隐藏提示
                            mAbPullToRefreshView.setVisibility(View.VISIBLE);
                    		tv_hint.setVisibility(View.GONE);
						}else{//用户没有商品信息
							// An empty first page hides the list and shows the hint, while an
							// empty later page leaves the existing rows visible.
							if(pageNo == 1){
								//隐藏列表，显示用户提示
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						// With pageSize 10, a page of 10 rows keeps load-more on, while 7 or 0
						// rows turn it off because a short page means no more pages.
						if(rArray.length()<pageSize){//没有数据了，或者数据不足，则禁止上拉加载
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}else{
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						//第一次加载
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
				
				// Placed after the try block, so the pull indicator and the dialog also end when
				// parsing fails.
				finishPull();
				dialog.dismiss();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(getActivity() == null){//界面已经关闭
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if(isLoadMore){//这一页没有拿到，下次还加载这一页
					// The qualifier is needed because the parameter pageNo shadows the field; only
					// the field outlives this call.
					Order_ReceiptFragment.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
		
    }
    /** 结束下拉刷新或上拉加载（不论请求成功与否） */
    private void finishPull(){
    	if(isRefresh){
    		// Each indicator is finished only if its flag was set, and the flag is reset so a
    		// later request does not finish it again.
    		mAbPullToRefreshView.onHeaderRefreshFinish();
    		isRefresh = false;
    	}
    	if(isLoadMore){
    		mAbPullToRefreshView.onFooterLoadFinish();
    		isLoadMore = false;
    	}
    }
    
    /**验证收货*/
	private void verifyReceipt(String saleId){
		String url = "http://www.shop.example/mobi/sale/updateSaleOrderState.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	//设置超时时间
    	finalHttp.configTimeout(15000);
    	
		AjaxParams params = new AjaxParams();
		// saleNo carries the order number (orderId from the list response) of the row whose
		// confirm button was pressed.
		params.put("saleNo", saleId);
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(getActivity() == null){//界面已经关闭
					return;
				}
				System.out.println("=======确认收货======="+t.toString());
				
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					if(status.equals("0")){//确认收货失败
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){//确认收货成功
						if(list_auction != null){
							list_auction.clear();
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
						// Here pageNo is the fragment field, since this method has no parameter of
						// that name; this reload sets neither pull flag.
						pageNo = 1;
						getProductListData(pageNo,pageSize);
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Unlike the list request, this never calls finishPull; the reload above runs its
				// own request with its own dialog.
				dialog.dismiss();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(getActivity() == null){//界面已经关闭
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		
	}
    
    /**
     * Reads list_auction directly, so changes to that list appear after notifyDataSetChanged; an
     * item's id is simply its position.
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
			// A row view is inflated only when none is recycled, and its holder rides in the tag
			// so later binds skip the findViewById lookups.
			if(convertView==null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_no_payment_receipt_item, null);
				vh.lLayout_main = (LinearLayout) convertView.findViewById(R.id.order_no_payment_receipt_item_LinearLayout_main);
				
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.order_item_no_payment_receipt_imageview_pic);
				vh.tv_name = (TextView) convertView.findViewById(R.id.order_item_no_payment_receipt_textview_name);
				vh.tv_price = (TextView) convertView.findViewById(R.id.order_item_no_payment_receipt_textview_price1);
				vh.but_show_logistics = (Button) convertView.findViewById(R.id.order_item_no_payment_receipt_button_show_logistics);
				vh.but_verify_receipt = (Button) convertView.findViewById(R.id.order_item_no_payment_receipt_button_verify_receipt);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			final Auction auction = list_auction.get(position);
			
			// Listeners are set again on every bind, so a recycled row acts on the Auction now at
			// its position, not the one it showed before.
			vh.lLayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					if(CheckInternet.getNetwrokState(getActivity())){
						intent.putExtra("auctionId", auction.getAuctionId());
						intent.putExtra("auctionName", auction.getTypeName());
						startActivity(intent);
					}
				}
			});
			
			FinalBitmap finalBitmap = FinalBitmap.create(getActivity());   
			// The error image is set first so that a recycled row does not keep an old picture;
			// FinalBitmap then shows its loading image until the url resolves or fails.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmap.display(vh.iv_pic, auction.getUrl());
			
			vh.tv_name.setText(auction.getTypeName());
			// Visibility and text are set on every bind rather than taken from the item layout.
			vh.tv_price.setVisibility(View.VISIBLE);
			//实付价格，并将字体变粗
			vh.tv_price.setText("¥"+auction.getPaymentPrice());
			vh.tv_price.getPaint().setFakeBoldText(true);//设置字体变粗
			
			vh.but_show_logistics.setText("查看物流");
			vh.but_show_logistics.setVisibility(View.VISIBLE);
			vh.but_show_logistics.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LogisticsInfoActivity.class);
					// The extras "type" and "postid" carry the sendName and sendNo values parsed
					// from the list response.
					intent.putExtra("type", auction.getLogisticsName());
					intent.putExtra("postid", auction.getLogisticsNo());
					startActivity(intent);
				}
			});
			
			vh.but_verify_receipt.setText("确认收货");
			vh.but_verify_receipt.setVisibility(View.VISIBLE);
			vh.but_verify_receipt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//弹出确认收货提示
					final CustomDialog dialog = new CustomDialog(getActivity(), R.style.customDialog);
					dialog.setTitle("提示");
					dialog.setMessage("是否确认收货？");
					dialog.setOnConfirmListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The confirm dialog closes before the request starts, so only the
							// loading dialog of verifyReceipt is on screen.
							dialog.dismiss();
							verifyReceipt(auction.getOrderNo());
						}
					});
					dialog.setOnCancelListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			
			return convertView;
		}
    	/**
    	 * Holds one row's child views, which are looked up once at inflation and reused by later
    	 * binds.
    	 */
    	public class ViewHolder{
    		public LinearLayout lLayout_main;
    		public ImageView iv_pic;
    		public TextView tv_name;
    		public TextView tv_price;
    		public Button but_show_logistics;
    		public Button but_verify_receipt;
    	}
    }

}
