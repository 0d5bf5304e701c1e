/*
 * Builds a screen where the user rates and comments on each commodity of an order passed in the
 * intent, and gives one rating and comment to the merchant. initWidgetData reads the order and the
 * stored user data. It makes one CommodityEvaluation per commodity with score "5" and empty text,
 * then binds them to the list through MyAdapter, whose row listeners write star and text changes
 * back by position. On submit, the evaluations plus one merchant entry become a JSON array that
 * saveEvaluate posts. A status of "1" sets result 1030 and closes the screen.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.CommodityEvaluation;
import com.bm.brarozo.entity.CommodityOrder;
import com.bm.brarozo.fragment.CommodityOrder_AllFragment;
import com.bm.brarozo.fragment.CommodityOrder_EvaluationFragment;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.bm.brarozo.util.ShowMessage;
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
 *  提交评论
 */
public class CommodityOrderEvaluationSaveActivity extends Activity {

	private TextView tv_public_title = null; // 标题
	private ImageView iv_left_return = null; // 返回按钮
	private TextView tv_merchant = null; // 商家
	private ListView lv_list = null; // 评论商品
	private MyAdapter adapter = null;
	private List<Commodity> list_commodity = null;	   // 存储商品数据
	public RatingBar ratingBar_merchant_star = null;  // 给商家评价RatingBar
	public EditText et_merchant_content = null;       // 给商家评论
	public Button but_submit = null;                  // 提交 
	/**
	 * Index i of this list is the evaluation for index i of list_commodity; both the adapter and
	 * the submit loop depend on that pairing of length and order.
	 */
	public List<CommodityEvaluation> list_Evaluations = null; // 存储评论商品集合数据

	private SharedPreferences preferences = null;
	private String user_id = "";
	private String phone = "";
	/**
	 * Both preference reads above default to null, so username and usercode are sent as null when
	 * nothing was stored.
	 */
	private String sellerid = ""; // 给商家评论ID 
	private String orderId = "";  // 订单ID
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_evaluate_save);
		// Must run after setContentView, because every findViewById inside it searches this
		// layout.
		initWidgetData();
	}

    /**
	 *	初始化组件数据
	 */
	private void initWidgetData(){
		
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("我要评价");
		
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);	
		iv_left_return.setVisibility(View.VISIBLE); // 显示返回按钮
				
		tv_merchant = (TextView)findViewById(R.id.commodity_evaluate_save_textView_merchant);
		lv_list = (ListView)findViewById(R.id.commodity_evaluate_save_listView_list);
		ratingBar_merchant_star = (RatingBar)findViewById(R.id.commodity_evaluate_save_ratingBar_merchant_star);
		ratingBar_merchant_star.setRating(5.0f); // 给商家评论默认星级是5星
		et_merchant_content = (EditText)findViewById(R.id.commodity_evaluate_save_editText_merchant_content);
		// The adapter attaches the same 200 limit to each commodity comment box.
		et_merchant_content.addTextChangedListener(new MaxInputTextLengthWatchr(200, et_merchant_content));
		but_submit = (Button)findViewById(R.id.commodity_evaluate_save_button_submint);

		list_commodity = new ArrayList<Commodity>();
		list_Evaluations = new ArrayList<CommodityEvaluation>();
		
		// 取得传过来的商品订单对象
		CommodityOrder commodityOrder = (CommodityOrder)this.getIntent().getSerializableExtra("commodityOrder");
		// The "commodityOrder" extra is required; if it is absent, getSerializableExtra returns
		// null and this line throws a NullPointerException.
		tv_merchant.setText(commodityOrder.getMerchant());	
		
		// Replaces the empty list made above, so the adapter and the loop below read the order's
		// own commodity list.
		list_commodity = commodityOrder.getListCommodity();
		
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = preferences.getString("user_id", null);
		phone = preferences.getString("user_phone", null);   // 手机号码
		orderId = commodityOrder.getOid();
		
		// For an order of 3 commodities this makes evaluations at indexes 0 to 2, each with score
		// "5", state "1" and empty text.
		for (int i = 0; i < list_commodity.size(); i++) {
			
			Commodity commodity = list_commodity.get(i);
			
			CommodityEvaluation commodityEvaluation = new CommodityEvaluation();
			commodityEvaluation.setName(commodity.getSaleName());
			commodityEvaluation.setScore("5"); // 默认评论星级是5颗星
			commodityEvaluation.setCommontState("1"); // 1代表是对商品进行评论
			commodityEvaluation.setLeatherid(commodity.getSaleId());   // 商品ID
			commodityEvaluation.setUsername(phone);                    // 手机号码
			commodityEvaluation.setCommonttext(""); // 默认评论内容是空
			commodityEvaluation.setUsercode(user_id);                  // 用户ID
			commodityEvaluation.setSellerid(commodity.getSellerId());  // 给商家评论ID
			commodityEvaluation.setSettlementId(commodityOrder.getOid());  // 订单ID
			// Overwritten on each pass, so after the loop it holds the seller id of the last
			// commodity, which the merchant entry sends.
			sellerid = commodity.getSellerId();
			
			list_Evaluations.add(commodityEvaluation);
		}
					
		// Created only after list_Evaluations is filled, because getView reads
		// list_Evaluations.get(position) for every row.
		adapter = new MyAdapter();
		// The height routine below must come after setAdapter: it reads the adapter back from the
		// ListView and returns early if there is none.
		lv_list.setAdapter(adapter);	
		
		// 根据子项计算ListView的高度
		setListViewHeightBasedOnChildren(lv_list);
		
		// 提交评论信息
		but_submit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				// When offline the click does nothing and shows no message.
				if (CheckInternet.getNetwrokState(CommodityOrderEvaluationSaveActivity.this)) {
					
					// Only the merchant comment is required; commodity comments may stay empty and
					// are sent as "".
					if (!et_merchant_content.getText().toString().equals("")) {
						
						try {
							
							JSONArray jsonArray = new JSONArray();
							
							// Holds whatever the row listeners last wrote, or the defaults for
							// rows the user never touched.
							for (int i = 0; i < list_Evaluations.size(); i++) {
								
								CommodityEvaluation commodityEvaluation = list_Evaluations.get(i);
								JSONObject object = new JSONObject();
								object.put("score", commodityEvaluation.getScore());  // 评论星级
								object.put("commontState", commodityEvaluation.getCommontState());  // 评论状态：对商品评论是传1
								object.put("leatherid", commodityEvaluation.getLeatherid());  // 商品ID
								object.put("username", commodityEvaluation.getUsername());    // 用户手机号码
								object.put("commonttext", commodityEvaluation.getCommonttext());  // 评论内容
								object.put("usercode", commodityEvaluation.getUsercode());    // 用户ID
								object.put("sellerid", commodityEvaluation.getSellerid());    // 给商家评论ID
								object.put("settlementId", commodityEvaluation.getSettlementId());  // 订单ID
								jsonArray.put(object);
							}
							
							// The merchant entry is appended after all commodity entries and is
							// marked with commontState "2" instead of "1".
							JSONObject object = new JSONObject();
							// The int cast truncates the float rating, so 3.5 stars becomes "3";
							// concatenating "" makes it a string like the commodity scores.
							object.put("score", (int) ratingBar_merchant_star.getRating()+"");  // 评论星级
							object.put("commontState", "2");  // 评论状态：对商家评论是传2
							object.put("leatherid", "123");  // 商品ID
							object.put("username", phone);    // 用户手机号码
							object.put("commonttext", et_merchant_content.getText().toString());  // 评论内容
							object.put("usercode", user_id);    // 用户ID
							object.put("sellerid", sellerid);    // 给商家评论ID
							object.put("settlementId", orderId);  // 订单ID
							jsonArray.put(object);
	
							System.out.println("========评论的JSON串========" + jsonArray.toString());
	
							// The whole array goes out as one string, so the server gets every
							// commodity and the merchant entry in a single request.
							saveEvaluate(jsonArray.toString());	
							
						} catch (JSONException e) {		
							// On a JSON error the stack trace is printed and nothing is sent.
							e.printStackTrace();
						}
						
					}else {
						ShowMessage.showToast(CommodityOrderEvaluationSaveActivity.this, "请给商家评论");
					}	
				}
			}
		});	
	}

	/**
	 * 提交评论信息
	 */
    private void saveEvaluate(String content){
    	
    	String url = "http://www.shop.example/mobi/settlementorder/orderComment.mobi";  //  提交评论的接口
		FinalHttp finalHttp = new FinalHttp();
		// 15 * 1000 gives a 15000 ms timeout.
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		// The full JSON array text travels under the single form key "content".
		params.put("content", content);
		finalHttp.post(url, params,new AjaxCallBack<Object>() {

			// Created in onStart and dismissed in onSuccess and onFailure, so those callbacks
			// depend on onStart having run first.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=======提交评论=======" + t.toString());

				try {

					// The reply must be a JSON object with a "status" field; if parsing or
					// getString fails, the JSONException is caught and no toast appears.
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's "error" text and keeps the screen open so the
					// user can submit again.
					if (status.equals("0")) {
						Toast.makeText(CommodityOrderEvaluationSaveActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {

						ShowMessage.showToast(CommodityOrderEvaluationSaveActivity.this, "提交评论成功");										
						Intent intent = null;
	
						// The extras are checked in order and the first true one picks the intent;
						// if none is true, intent stays null and setResult(1030, null) still
						// reports success to the caller.
						if (getIntent().getBooleanExtra("isAllOrder", false) == true) {
							intent = new Intent(CommodityOrderEvaluationSaveActivity.this,CommodityOrder_AllFragment.class);
						} else if (getIntent().getBooleanExtra("isEvaluationOrder",false) == true) {
							intent = new Intent(CommodityOrderEvaluationSaveActivity.this,CommodityOrder_EvaluationFragment.class);
						} else if (getIntent().getBooleanExtra("isOrderDetail",false) == true) {
							intent = new Intent(CommodityOrderEvaluationSaveActivity.this,CommodityOrderDetailActivity.class);
						}
	
						// 将结果返回给上一界面
						CommodityOrderEvaluationSaveActivity.this.setResult(1030, intent);
	
						// 提交评论后关闭当前界面
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs for every outcome of the parse, including after finish() on success.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is built for each request; its content is inflated from
				// loading_item after show().
				dialog = new Dialog(CommodityOrderEvaluationSaveActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityOrderEvaluationSaveActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The same timeout message appears for any failure, whatever errorNo and strMsg
				// hold.
				Toast.makeText(CommodityOrderEvaluationSaveActivity.this,"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});

	}

    /**
	 * 根据所有子项的高度设置ListView的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there are no rows to measure and the height stays as laid out.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Passing null as convertView makes getView inflate a fresh row, used only for
			// measuring.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) uses UNSPECIFIED for both dimensions, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With 3 rows of 200 px and a 2 px divider, height = 600 + 2 * (3 - 1) = 604, enough to
		// show every row without scrolling.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * 返回按钮的监听事件
	 * @param v	代表被点击的View组件
	 */	
	public void onfinishActivity(View v){
		// Closes without calling setResult, so the caller receives the default canceled result
		// instead of 1030.
		finish();
	}

	/**
	 * Draws one row per commodity and ties that row's stars and comment box to the
	 * CommodityEvaluation at the same position.
	 */
	private class MyAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh = null;
			
			// Only a fresh view is inflated and searched; recycled views reuse the holder stored
			// in their tag.
			if (convertView == null) {
				
				vh = new ViewHolder();
				
				convertView = LayoutInflater.from(CommodityOrderEvaluationSaveActivity.this).inflate(R.layout.activity_commodity_evaluate_save_item, null);
				vh.llayout_main = (LinearLayout)convertView.findViewById(R.id.evaluation_save_item_linearLayout_main);
				vh.iv_fur_type = (ImageView)convertView.findViewById(R.id.evaluation_save_item_imageView_fur_type);
				vh.iv_pic = (ImageView)convertView.findViewById(R.id.evaluation_save_item_imageView_pic);
				vh.tv_name = (TextView)convertView.findViewById(R.id.evaluation_save_item_textView_name);
				vh.tv_price = (TextView)convertView.findViewById(R.id.evaluation_save_item_textView_price);
				vh.tv_count = (TextView)convertView.findViewById(R.id.evaluation_save_item_textView_count);
				vh.tv_unit = (TextView)convertView.findViewById(R.id.evaluation_save_item_textView_unit);
				vh.ratingBar_commodity_star = (RatingBar)convertView.findViewById(R.id.evaluation_save_item_ratingBar_commodity_star);
				vh.et_commodity_content = (EditText)convertView.findViewById(R.id.evaluation_save_item_editText_commodity_content);
				// This length watcher is added once per inflated view, unlike contentWatcher,
				// which is swapped on every bind.
				vh.et_commodity_content.addTextChangedListener(new MaxInputTextLengthWatchr(200, vh.et_commodity_content));
				
				convertView.setTag(vh);	
			}else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			final Commodity commodity = list_commodity.get(position);
	
			// A new FinalBitmap instance is created for every bind of a row.
			FinalBitmap finalBitmapl = FinalBitmap.create(CommodityOrderEvaluationSaveActivity.this);
			// Setting the error image first replaces any picture left on a recycled row before the
			// new one loads.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);   // 正在加载失败显示图片				
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load); // 正在载入中显示的图片						
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error); // 载入失败显示的图片			
			finalBitmapl.display(vh.iv_pic, commodity.getUrl());									
			vh.tv_name.setText(commodity.getSaleName());							
			vh.tv_price.setText("¥ " + commodity.getSaleDwjg());					
			vh.tv_count.setText(commodity.getSaleCount());					
			vh.tv_unit.setText("出售单位："+commodity.getSaleCsdw());			
			// Only these two classification values set a background; any other value leaves the
			// current one in place.
			if (commodity.getSaleFenlei().equals("蓝")) {
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红")) {
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(CommodityOrderEvaluationSaveActivity.this, CommodityDetailActivity.class);
										
					// Offline taps do nothing, so the detail screen opens only when a network is
					// available.
					if (CheckInternet.getNetwrokState(CommodityOrderEvaluationSaveActivity.this)) {
						intent.putExtra("saleId", commodity.getSaleId());  // 向商品详情界面传递商品ID
						CommodityOrderEvaluationSaveActivity.this.startActivity(intent);						
					}					
				}
			});			
			
			final CommodityEvaluation commodityEvaluation = list_Evaluations.get(position);
			
			// The stored score is restored first so that a recycled row shows this position's
			// rating instead of an earlier one. The earlier position's listener and watcher are
			// taken off first, so that restoring does not write into that position's evaluation.
			vh.ratingBar_commodity_star.setOnRatingBarChangeListener(null);
			vh.ratingBar_commodity_star.setRating(Float.parseFloat(commodityEvaluation.getScore()));
			
			vh.et_commodity_content.removeTextChangedListener(vh.contentWatcher);
			vh.et_commodity_content.setText(commodityEvaluation.getCommonttext());
			
			vh.ratingBar_commodity_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					
					System.out.println("星级："+commodityEvaluation.getName()+"========"+(int)rating);
											
					// A rating of 4.0 is stored as "4"; this string is later restored through
					// Float.parseFloat when the row is rebound.
					commodityEvaluation.setScore((int)rating+"");
					// The object is already at this position and is changed in place, so set puts
					// back the same element.
					list_Evaluations.set(position, commodityEvaluation);
					
				}
			});
									
			// The watcher is kept in the holder so the next bind of this view can remove it before
			// restoring another position's text.
			vh.et_commodity_content.addTextChangedListener(vh.contentWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					System.out.println("评论："+commodityEvaluation.getName()+"========"+s.toString());									
					// Clearing the box stores "", which the submit loop sends as an empty
					// commodity comment.
					commodityEvaluation.setCommonttext(s.toString());
					list_Evaluations.set(position, commodityEvaluation);
				}
			});
	
			return convertView;
		}

		/**
		 * Cached child views of one row, kept in its tag so recycled rows skip findViewById.
		 */
		public class ViewHolder{
			public LinearLayout llayout_main;
			public ImageView iv_fur_type;
			public ImageView iv_pic;
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_count;
			public TextView tv_unit;
			public RatingBar ratingBar_commodity_star;
			public EditText et_commodity_content;
			public TextWatcher contentWatcher; // the comment watcher of the position the row is bound to
		}
	}



}
