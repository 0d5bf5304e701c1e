/*
 * Shows one auction lot, chosen by the "auctionId" intent extra, and lets a logged-in user toggle
 * a start reminder or favourite, pay the margin, bid by hand or through a timed automatic bidder,
 * and share the lot to WeChat or Weibo. On each resume, a logged-in user triggers a chain of
 * isFavourite, then isSubmitMargin, then getProductDetails; an anonymous user goes straight to
 * getProductDetails, and pull-to-refresh repeats the same chain. getProductDetails fills the texts
 * and the shared price state (rang, current_price, bid_lowest_price, bid_price, proceedState).
 * getCurrentPrice later refreshes that state, and its flag chooses what happens next. Two
 * Handler-driven one-second tickers run on the main thread: one polls the price while the lot is
 * upcoming or running, and the other re-checks and re-bids during automatic bidding. Panel
 * visibility is decided from proceedState together with isMargin, which only isSubmitMargin and a
 * paid-margin result set.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.Auction;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.Forbid_First_InputZero;
import com.brarozo.activity.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍品详情
 */
public class ProductDetailActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener, 
										 AbPullToRefreshView.OnHeaderRefreshListener, OnClickListener  {

	/** 微博分享按键 */
	private ImageView iv_share_weibo;
	
	/** 微信分享按键 */
	private ImageView iv_share_weixin;
	
	/** 标题 */
	private TextView tv_public_title=null;
	
	/** 返回 */
	private ImageView iv_left_return=null;
	
	/**  分享 */
	private ImageView iv_rigth_share=null;
	
	/** 状态栏 */
	private RelativeLayout layout_state=null;
	
	/** 状态按键 */
	private Button but_state=null;
	
	/** 提醒 */
	private TextView tv_hint_date=null;
	
	/** 提醒选择框 */
	private CheckBox checkBox_remind=null;
	
	/** 收藏选择框 */
	private CheckBox checkBox_favorites=null;
	
	/** 拍品详情图片 */
	private ImageView iv_pic=null;
	
	/** 拍品类型 */
	private TextView tv_typeName=null;
	
	/** 拍品疗效 */
	private TextView tv_specialPerformance=null;
	
	/** 拍品当前价格 */
	private TextView tv_currentPrice=null;
	
	/** 拍品参拍人次 */
	private TextView tv_attendPeople=null;
	
	/** 保证金 */
	private TextView tv_margin=null;
	
	/** 拍品幅度 */
	private TextView tv_rang=null;
	
	/** 拍品起拍人数 */
	private TextView tv_personCount=null;
	
	/** 拍品起拍金额 */
	private TextView tv_beginMoney=null;
	
	/** 拍品单位 */
	private TextView tv_unit=null;
	
	/** 拍品下部图片1、2、3 */
	private ImageView iv_pic1=null;
	private ImageView iv_pic2=null;
	private ImageView iv_pic3=null;
	
	/** 跳转到拍品参数页面 */
	private RelativeLayout layout_skip_params=null;
	
	/** 跳转到保证金细则页面 */
	private RelativeLayout layout_skip_margin=null;
	
	/** 分享popWindow */
	private PopupWindow mPopupWindow=null;
	
	/** 分享popupWindow_View */
	private View popupWindow_View=null;
	
	/** 刷新控件 */
	private AbPullToRefreshView mAbPullToRefreshView=null;
	
	private boolean isFirst=true;
	
	private boolean isRefresh=false;
	
	/** 保证金提交模块 */
	private LinearLayout layout_margin=null;
	
	/** 跳转到缴纳保证金情况 */
	private Button but_skip_margin=null;
	
	/** 显示保证金金额 */
	private TextView tv_show_margin=null;
	
	/**
	 * Margin amount as text, set by getProductDetails and passed to MarginSubmitActivity as the
	 * "margin" extra.
	 */
	private String str_margin="";
	
	/** 选择竞拍模式 */
	private LinearLayout layout_select_bid_mode=null;
	
	/** 手动出价选择按键 */
	private Button but_manual_bid=null;
	
	/** 自动出价选择按键 */
	private Button but_automatic_bid=null;
	
	/** 竞拍价钱设置模块 */
	private LinearLayout layout_bid_price=null;
	
	/** 手动出价、自动出价提示 */
	private TextView tv_bid_mode_hint=null;
	
	/** 竞拍价钱减小 */
	private TextView tv_bid_price_minus=null;
	
	/** 竞拍价钱填写框 */
	private EditText et_bid_price=null;
	
	/** 竞拍价钱增加 */
	private TextView tv_bid_price_plus=null;
	
	/** 提交价格 */
	private Button but_bid_price=null;
	
	/** 竞拍模式标识 */
	private boolean isAutomatic_manual_bid=false;
	/**
	 * True while the automatic ticker is running; while it is true, the mode buttons offer to stop
	 * it instead of opening the bid panel.
	 */
	private boolean isAutomatic_bid=false;
	
	/** 当前价钱、竞拍价钱、最低竞拍价钱、幅度、最高自动出价 */
	private int current_price=0;
	/**
	 * Suggested bid: in manual mode this is exactly what manualBid sends, and in automatic mode it
	 * is what each tick sends after the ceiling check.
	 */
	private int bid_price=0;
	/**
	 * currentPrice plus rang, the floor used by both minus branches and by the automatic ceiling
	 * check on submit.
	 */
	private int bid_lowest_price=0;
	/**
	 * Bid step from the last details load, reused by getCurrentPrice and by the plus, minus and
	 * submit cases.
	 */
	private int rang=0;
	/**
	 * Ceiling stored on automatic submit; a tick whose bid_price exceeds it stops bidding instead
	 * of sending.
	 */
	private int automatic_max_price=0;
	
	/** 是否提交保证金 */
	private boolean isMargin=false;
	
	/** 超越当前价模块 */
	private LinearLayout layout_price_exceed=null;
	
	/** 当前出价最高的用户ID */
	private String topPrice_userId="";
	
	/** 成交所需金额 */
	private int currentMoney=0;
	
	/** 是否首次出价 */
	private boolean isFirst_bid=true;
	
	/** 拍品拍卖状态 */
	private String proceedState="";
	
	/** 拍品开拍时间 */
	private String beginTime="";
	
	/** 拍品结束时间 */
	private String endTime="";
	
	/** 存储用户ID */
	private SharedPreferences preferences =null;
	/**
	 * Login id read from preferences on each resume, null when not logged in; every server call
	 * that identifies the user sends it.
	 */
	private String user_id="";
	
	/** 分享的URL地址 */
	private String shareURL="";
	
	/** 超越当前价格标识 */
	private boolean isExceed_currentPrice=true;
	
	/** 提交保证金返回码标识 */
	private int pay_requestCode=100;
	
	/**
	 * Views are bound first because the share setup and every later handler rely on the fields
	 * initWidgetData assigns; loading data waits for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		initWidgetData();
		initWeiXinApi();
		initWeiBoApi(savedInstanceState);
	}
	
	/**
	 * Looks up every view once, routes clicks to this activity's onClick switch and opens the
	 * "user" preferences; onResume reads from preferences, so this must run in onCreate before the
	 * first resume.
	 */
	private void initWidgetData(){
		
		/** 标题 */
		tv_public_title=(TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("拍皮详情");
		
		/** 返回按键 */
		iv_left_return=(ImageView)findViewById(R.id.public_iv_return);		
		iv_left_return.setVisibility(View.VISIBLE);
		
		/** 分享按键 */
		iv_rigth_share=(ImageView)findViewById(R.id.public_iv_right_share);
		iv_rigth_share.setVisibility(View.VISIBLE);
		iv_rigth_share.setOnClickListener(this);
		
		/** 状态栏 */
		layout_state=(RelativeLayout)findViewById(R.id.product_details_layout_state);
		/** 状态栏按键 */
		but_state=(Button)findViewById(R.id.product_details_button_state);
		/** 提醒选择框 */
		checkBox_remind=(CheckBox)findViewById(R.id.product_details_checkBox_remind);
		/** 收藏选择框 */
		checkBox_favorites=(CheckBox)findViewById(R.id.product_details_checkBox_favorites);
		widgetCheckBoxListener();
		/** 提醒日期 */
		tv_hint_date=(TextView)findViewById(R.id.product_details_text_hint_date);
		
		/** 图片 */
		iv_pic=(ImageView)findViewById(R.id.product_details_imageView_pic);
		/** 类型 */
		tv_typeName=(TextView)findViewById(R.id.product_details_textView_typeName);
		/** 效果 */
		tv_specialPerformance=(TextView)findViewById(R.id.product_details_textView_specialPerformance);
		/** 当前价格 */
		tv_currentPrice=(TextView)findViewById(R.id.product_details_textView_currentPrice);
		/** 参拍人次 */
		tv_attendPeople=(TextView)findViewById(R.id.product_details_textView_attendPeople);
		/** 保证金 */
		tv_margin=(TextView)findViewById(R.id.product_details_textView_margin);
		/** 幅度 */
		tv_rang=(TextView)findViewById(R.id.product_details_textView_rang);
		/** 起拍人数 */
		tv_personCount=(TextView)findViewById(R.id.product_details_textView_personCount);
		/** 起拍金额 */
		tv_beginMoney=(TextView)findViewById(R.id.product_details_textView_beginMoney);
		/** 拍品单位 */
		tv_unit=(TextView)findViewById(R.id.product_details_textView_unit);
		
		/** 下部图片1、2、3 */
		iv_pic1=(ImageView)findViewById(R.id.product_details_imageView_below_pic1);
		iv_pic2=(ImageView)findViewById(R.id.product_details_imageView_below_pic2);
		iv_pic3=(ImageView)findViewById(R.id.product_details_imageView_below_pic3);
		
		/** 刷新控件 */
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.product_details_pull_refresh);
		// Only pull-down refresh is used; load-more is disabled, and onFooterLoad just closes the
		// footer if it ever fires.
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);	
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		
		/** 跳转到拍品参数页面 */
		layout_skip_params=(RelativeLayout)findViewById(R.id.product_details_layout_skip_params);
		layout_skip_params.setOnClickListener(this);
		
		/** 跳转到保证金详细页面 */
		layout_skip_margin=(RelativeLayout)findViewById(R.id.product_details_layout_skip_margin_regulation);
		layout_skip_margin.setOnClickListener(this);
		
		/** 保证金提交信息模块 */
		layout_margin=(LinearLayout)findViewById(R.id.product_details_layout_margin);
		tv_show_margin=(TextView)findViewById(R.id.product_details_textView_skip_submit_margin);
		but_skip_margin=(Button)findViewById(R.id.product_details_button_skip_submit_margin);
		but_skip_margin.setOnClickListener(this);
		
		/** 选择竞卖模式 */
		layout_select_bid_mode=(LinearLayout)findViewById(R.id.product_details_layout_select_bid_mode);
		but_manual_bid=(Button)findViewById(R.id.product_details_button_manual_bid);
		but_manual_bid.setOnClickListener(this);
		but_automatic_bid=(Button)findViewById(R.id.product_details_button_automatic_bid);
		but_automatic_bid.setOnClickListener(this);
		
		/** 出价 */
		layout_bid_price=(LinearLayout)findViewById(R.id.product_details_layout_bid);
		tv_bid_mode_hint=(TextView)findViewById(R.id.product_details_textView_bid_mode_hint);
		et_bid_price=(EditText)findViewById(R.id.product_details_editText_bid_price);
		// The minus, plus and submit cases parse this box's text with Integer.parseInt, and only
		// an empty box is handled before parsing.
		et_bid_price.addTextChangedListener(new Forbid_First_InputZero());
		tv_bid_price_minus=(TextView)findViewById(R.id.product_details_textView_bid_price_minus);
		tv_bid_price_minus.setOnClickListener(this);
		tv_bid_price_plus=(TextView)findViewById(R.id.product_details_textView_bid_price_plus);
		tv_bid_price_plus.setOnClickListener(this);
		but_bid_price=(Button)findViewById(R.id.product_details_button_submit_bid_price);
		but_bid_price.setOnClickListener(this);
		
		/** 超越当前价格 */
		layout_price_exceed=(LinearLayout)findViewById(R.id.product_details_layout_price_exceed);
		
		/** 获取存储的用户登陆ID */
		preferences  = getSharedPreferences("user",Context.MODE_PRIVATE);
	}

	/**
	 * Runs on every return to this screen, including after the login or margin pages, so the login
	 * id and all server data are re-read each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
			
		/** 获取存储的访问用户ID */
		user_id=preferences.getString("user_id", null);
		// getString falls back to null, so null means no stored login; only logged-in users start
		// with isFavourite, whose success continues to isSubmitMargin and then getProductDetails.
		if(user_id!=null){
			isFavourite();
		}else{
			/** 获取数据 */
			getProductDetails();
		}
	}
	
    /**
   	 * 提醒、收藏监听事件
   	 */
    private void widgetCheckBoxListener(){
    	
    	/** 提醒 */
    	checkBox_remind.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			// Fires for user clicks and for setChecked calls alike, such as those from
			// isFavourite; it only restyles the box and replaces its click listener, so the server
			// is contacted only from that click listener.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {		
				
				/** 选择框颜色设置 */
				if(isChecked){
					checkBox_remind.setText("取消提醒");
					checkBox_remind.setTextColor(0xffff5d4d);
				}else{
					checkBox_remind.setText("开拍提醒");
					checkBox_remind.setTextColor(Color.WHITE);
				}
				
				// A new click listener replaces the previous one on every state change, capturing
				// this isChecked; a CompoundButton toggles before calling its click listener, so
				// the captured value is the state the user just chose.
				buttonView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a network nothing is sent, and the box keeps its toggled state
						// without a server call.
						if(CheckInternet.getNetwrokState(ProductDetailActivity.this)){
							if(user_id!=null){
								// Checked means save and unchecked means delete; the second
								// argument 0 selects the reminder wording in saveFavourite's
								// toasts.
								if(isChecked){
									/** 保存提醒 */
									saveFavourite(1,0);
								}else{
									/** 删除提醒 */
									saveFavourite(0,0);
								}
							}else{
								// Unchecking here re-enters onCheckedChanged, which restores the
								// idle text and white colour before the login prompt opens.
								checkBox_remind.setChecked(false);
								/** 提示登录 */
								hintloginDialog();
							}
						}
					}
				});
			}
		});
    	
    	/** 收藏 */
    	checkBox_favorites.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			// Same pattern as the reminder box, but with second argument 1, so saveFavourite
			// reports a favourite being added or removed.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {	
				
				/** 选择框颜色设置 */
				if(isChecked){
					checkBox_favorites.setText("取消收藏");
					checkBox_favorites.setTextColor(0xffff040f);
				}else{
					checkBox_favorites.setText("添加收藏");
					checkBox_favorites.setTextColor(Color.WHITE);
				}
				
				buttonView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(CheckInternet.getNetwrokState(ProductDetailActivity.this)){
							if(user_id!=null){
								if(isChecked){
									/** 保存、收藏	*/
									saveFavourite(1,1);
								}else{
									/** 删除、收藏	*/
									saveFavourite(0,1);
								}
							}else{
								// Resetting the box before the login prompt undoes the toggle the
								// user just made.
								checkBox_favorites.setChecked(false);
								/** 提示登录*/
								hintloginDialog();
							}
						}
					}
				});
			}
		});
    }
     
    /**
     * 保存、删除收藏、提醒
     * 
     * @param type 收藏、提醒
     * @param flag 保存、删除
     */
    private void saveFavourite(final int flag, final int type) {
    	// The first argument (flag) picks the endpoint, 1 for the save path and 0 for the delete
    	// path; the second (type) only selects which toast is shown on success, since the posted
    	// "type" field is always "1".
    	String url="http://www.auction-service.example/mobi/";
    	if(flag==1){
    		url+="favourite/saveFavourite.mobi";
    	}
    	if(flag==0){
    		url+="favourite/deleteFavourite.mobi";
    	}
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("type", "1");/** 保存拍品类型 */
    	params.put("employeeId", user_id); /** 用户Id*/
    	params.put("auctionId", getIntent().getStringExtra("auctionId"));
    	finalHttp.post(url, params, new AjaxCallBack<Object>() {
        	// Created in onStart and dismissed in both onSuccess and onFailure, so the loading
        	// overlay covers the whole request.
        	private Dialog dialog;
        	
        	@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======收藏操作========="+t.toString());
				
				try {
					JSONObject job=new JSONObject(t.toString());
					// Status "0" carries a server message in "error" and status "1" confirms the
					// change; any other status shows nothing but still closes the overlay.
					String status=job.getString("status");
					if(status.equals("0")){
						Toast.makeText(ProductDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						if(type==1){
							if(flag==1){
								Toast.makeText(ProductDetailActivity.this,"收藏成功！", Toast.LENGTH_SHORT).show();
							}
							if(flag==0){
								Toast.makeText(ProductDetailActivity.this, "取消收藏！", Toast.LENGTH_SHORT).show();
							}
						}
						if(type==0){
							if(flag==1){
								Toast.makeText(ProductDetailActivity.this, "开启开拍提醒！", Toast.LENGTH_SHORT).show();
							}
							if(flag==0){
								Toast.makeText(ProductDetailActivity.this, "取消开拍提醒！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Sits after the try block, so a malformed reply still closes the overlay.
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(ProductDetailActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater =LayoutInflater.from(ProductDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ProductDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
    }
    
    /**
     * 收藏是否存在
     */
    private void isFavourite() {
    	// Asks the server whether this user has stored the lot; the single answer drives both the
    	// favourite and the reminder boxes together.
    	String url="http://www.auction-service.example/mobi/favourite/isExitFavourite.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("type", "1");/** 保存拍品类型 */
    	params.put("userId", user_id); /** 用户Id*/
    	params.put("auctionId", getIntent().getStringExtra("auctionId"));
    	finalHttp.post(url, params, new AjaxCallBack<Object>() {
        	
        	@Override
			public void onSuccess(Object t) {
				// The margin check is started before this reply is parsed, so the chain to
				// isSubmitMargin and getProductDetails continues even when the reply is malformed.
				super.onSuccess(t);
				
				/** 判断是否提交保证金 */
				isSubmitMargin();
				
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					if(status.equals("0")){
						// setChecked triggers each box's onCheckedChanged, which restyles it and
						// installs its click listener without contacting the server.
						checkBox_favorites.setChecked(false);
						checkBox_remind.setChecked(false);
					}
					if(status.equals("1")){
						checkBox_favorites.setChecked(true);
						checkBox_remind.setChecked(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ProductDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				
				// A failure here ends the chain, so getProductDetails is not called; finishPull
				// still closes a pull-to-refresh that started this request.
				finishPull();
			}
		});
    }
    
    /**
     * 是否提交保证金
     */
    private void isSubmitMargin(){
    	// Asks whether this user has paid the lot's margin; data "1" sets isMargin, "0" clears it,
    	// and any other reply leaves the previous value.
    	String url="http://www.auction-service.example/mobi/auction/selectMarginOrder.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("userCode", user_id);/** 用户ID */
    	params.put("auctionId", getIntent().getStringExtra("auctionId")); /** 拍品Id*/
    	finalHttp.post(url, params, new AjaxCallBack<Object>() {
    		
        	@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				/** 获取数据 */
				getProductDetails();
				
				// The details request has already been sent when this reply is parsed;
				// getProductDetails and getCurrentPrice read isMargin when they lay out the margin
				// and bid panels.
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					// data is read before the status check, so a reply without "data" goes
					// straight to the catch block, and the error toast is skipped even when status
					// is "0".
					String data=job.getString("data");
					if(status.equals("0")){
						Toast.makeText(ProductDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						if(data.equals("1")){
							isMargin=true;
						}
						if(data.equals("0")){
							isMargin=false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ProductDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				
				// Failure ends the chain before the details load; only the pull indicator is
				// closed.
				finishPull();
			}
		});
    }
    
    /**
     * 手动竞拍
     */
    private void manualBid(){
    	// Sends bid_price as the new price; in manual mode the price box is disabled and never
    	// read, so bid_price must already hold a value from getProductDetails, getCurrentPrice or
    	// the plus and minus buttons.
    	String url="http://www.auction-service.example/mobi/auction/updateManualBid.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("employeeId", user_id);/** 用户ID */
    	params.put("auctionId", getIntent().getStringExtra("auctionId")); /** 拍品Id*/
    	params.put("currentPrice", bid_price+"");
    	finalHttp.post(url, params, new AjaxCallBack<Object>() {
    		
        	@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					if(status.equals("0")){
						Toast.makeText(ProductDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						// After an accepted bid, the panel returns to mode selection, and
						// getCurrentPrice(1) refreshes the shown price and bidder count.
						Toast.makeText(ProductDetailActivity.this,"出价成功！", Toast.LENGTH_SHORT).show();
						layout_select_bid_mode.setVisibility(View.VISIBLE);
						layout_bid_price.setVisibility(View.GONE);
						
						/** 获取当前出价 */
						getCurrentPrice(1);
					}
					// Status "2" means the server rejected a bid at or below the top price;
					// isExceed_currentPrice is cleared so that getCurrentPrice(0) overwrites
					// bid_price with the new currentPrice plus rang even while the bid panel is
					// open, and that call sets the flag back.
					if(status.equals("2")){
						
						/** 通过对话框提示用户 */
						CustomDialog dialog = new CustomDialog(ProductDetailActivity.this, R.style.customDialog);
						dialog.setTitle("提示");
						dialog.setMessage("您的出价小于或者等于当前最高价，已为您自动调整，请重新出价。");
						dialog.setOnConfirmListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						
						/** 设置超越当前价格标示 */
						isExceed_currentPrice=false;
						
						/** 获取当前出价 */
						getCurrentPrice(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * 自动竞拍
     */
    private void automaticBid(){
    	// Like manualBid, but it also sends automatic_max_price as bidMaxPrice; it is called only
    	// from getCurrentPrice(2), after bid_price has been checked against that ceiling.
    	String url="http://www.auction-service.example/mobi/auction/updateAutomaticBid.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("employeeId", user_id);/** 用户ID */
    	params.put("auctionId", getIntent().getStringExtra("auctionId")); /** 拍品Id*/
    	params.put("currentPrice", bid_price+"");
    	params.put("bidMaxPrice", automatic_max_price+"");
    	finalHttp.post(url, params, new AjaxCallBack<Object>() {
    		
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				System.out.println("======自动出价======"+t.toString());
				
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					if(status.equals("0")){
						Toast.makeText(ProductDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						Toast.makeText(ProductDetailActivity.this,"出价成功！", Toast.LENGTH_SHORT).show();
						layout_select_bid_mode.setVisibility(View.VISIBLE);
						layout_bid_price.setVisibility(View.GONE);
						
						/** 获取当前出价 */
						getCurrentPrice(1);
					}
					if(status.equals("2")){
						
						/** 停止自动出价 */
						handler_automatic_bid.removeCallbacks(run_automatic_bid);
						// The counter is reset to automatic_need_second so that a later restart of
						// automatic bidding checks the price on its very first tick.
						automatic_second=automatic_need_second;
						but_automatic_bid.setText("自动出价");
						isAutomatic_bid=false;
						
						/** 通过对话框提示用户 */
						CustomDialog dialog = new CustomDialog(ProductDetailActivity.this, R.style.customDialog);
						dialog.setTitle("提示");
						dialog.setMessage("您的出价小于或者等于当前最高价，已为您自动调整，请重新出价。");
						dialog.setOnConfirmListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						
						/** 设置超越当前价格标示 */
						isExceed_currentPrice=false;
						
						/** 获取当前出价 */
						getCurrentPrice(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * 获取当前竞拍价格
     * flag=0:显示出价设置模块
     * flag=1:出价成功后刷新
     * flag=2:自动出价
     * flag=3:实时刷新
     */
    private void getCurrentPrice(final int flag){
    	// Re-reads only the price, bidder count, top bidder and proceedState, then applies the
    	// same state rules as getProductDetails, using the beginTime and endTime from the last
    	// details load. The flag decides the follow-up: 0 opens the bid panel, 1 returns to mode
    	// selection, 2 checks the automatic ceiling and bids, and 3, used by the 30-second poll,
    	// adds nothing.
    	String url="http://www.auction-service.example/mobi/auction/getAuctionPriceById.mobi";
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("auctionId", getIntent().getStringExtra("auctionId")); /** 拍品Id*/
    	finalHttp.post(url, params, new AjaxCallBack<Object>() {
    		private Dialog dialog;
    		
        	@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					if(status.equals("0")){
						Toast.makeText(ProductDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						
						JSONObject auctionObject=job.getJSONObject("data");
						
						/** 展示当前价格和总共参拍人数 */
						tv_currentPrice.setText("¥"+auctionObject.getString("currentPrice"));
						tv_attendPeople.setText(""+auctionObject.getString("attendPeople"));
						
						/** 赋值当前出价、竞拍价、最低竞拍价 */
						current_price=auctionObject.getInt("currentPrice");
						
						/** 最低竞拍价=当前最高价+幅度 */
						bid_lowest_price=auctionObject.getInt("currentPrice")+rang;
						
						/** 如果竞拍价格设置模块显示，就不做修改 */
						if(layout_bid_price.isShown()){
							/** 如果刷新后超过当前设置价格，则自动跟自动修改 */
							if(isExceed_currentPrice==false){
								// rang comes from the last details load, so with currentPrice 1000
								// and rang 50, bid_lowest_price and bid_price both become 1050 and
								// the box shows "1050".
								bid_price=auctionObject.getInt("currentPrice")+rang;
								et_bid_price.setText(bid_price+"");
								isExceed_currentPrice=true;
							}
						}else{
							// While the bid panel is hidden, the suggested bid always follows the
							// server; while it is showing, the user's value is kept unless a
							// rejected bid has cleared isExceed_currentPrice.
							bid_price=auctionObject.getInt("currentPrice")+rang;
							et_bid_price.setText(bid_price+"");
						}
						
						/** 获取当前出价最高的用户ID */
						topPrice_userId=auctionObject.getString("employeeId");
						
						/** 获取拍品竞拍状态 */
						proceedState=auctionObject.getString("proceedState");
						// proceedState "2" is an upcoming lot: only the reminder box shows, the
						// margin panel stays up until isMargin is true, and the bidding panels
						// stay hidden either way.
						if(proceedState.equals("2")){
							but_state.setText("即将开始");
							tv_hint_date.setText(beginTime+"开始");
							but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_start);
							layout_state.setBackgroundResource(R.color.brarozo_color_product_details_layout_start);
							checkBox_remind.setVisibility(View.VISIBLE);
							checkBox_favorites.setVisibility(View.GONE);
							
							/** 判断是否提交保证金 */
							if(isMargin){
								layout_margin.setVisibility(View.GONE);
								layout_select_bid_mode.setVisibility(View.GONE);
								layout_bid_price.setVisibility(View.GONE);
							}else{
								layout_margin.setVisibility(View.VISIBLE);
								layout_select_bid_mode.setVisibility(View.GONE);
								layout_bid_price.setVisibility(View.GONE);
							}
						}else if(proceedState.equals("1")){
							
							// The exceed banner is shown only to the current top bidder; without a
							// login it keeps its previous visibility.
							if(user_id!=null){
								/** 超越出价 */
								if(user_id.equals(topPrice_userId)){
									layout_price_exceed.setVisibility(View.VISIBLE);
								}else{
									layout_price_exceed.setVisibility(View.GONE);
								}
							}
							
							but_state.setText("正在进行");
							tv_hint_date.setText(endTime+"结束");
							but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_proceed);
							layout_state.setBackgroundResource(R.color.brarozo_color_product_details_layout_proceed);
							checkBox_remind.setVisibility(View.GONE);
							checkBox_favorites.setVisibility(View.VISIBLE);
							
							/** 判断是否提交保证金 */
							if(isMargin){
								// An open bid panel is left alone, so a poll does not close it
								// while the user is setting a price.
								if(!layout_bid_price.isShown()){
									layout_margin.setVisibility(View.GONE);
									layout_select_bid_mode.setVisibility(View.VISIBLE);
									layout_bid_price.setVisibility(View.GONE);
								}
							}else{
								layout_margin.setVisibility(View.VISIBLE);
								layout_select_bid_mode.setVisibility(View.GONE);
								layout_bid_price.setVisibility(View.GONE);
							}
						}else if(proceedState.equals("3")){
							
							// For an ended lot, the dialog text is set only for a logged-in user.
							// The sold text needs the user to be the top bidder and current_price
							// to reach currentMoney, for example 1200 against a currentMoney of
							// 1000.
							String message="";
							if(user_id!=null){
								/** 超越出价 */
								if(user_id.equals(topPrice_userId)){
									/** 当前价达到成交金额则成交 */
									if(current_price >= currentMoney){
										layout_price_exceed.setVisibility(View.VISIBLE);
										tv_hint_date.setText("拍卖已成交");
										message="拍卖已成交";
									}else{
										layout_price_exceed.setVisibility(View.GONE);
										tv_hint_date.setText("拍卖已结束");
										message="拍卖已结束";
									}
								}else{
									layout_price_exceed.setVisibility(View.GONE);
									tv_hint_date.setText("拍卖已结束");
									message="拍卖已结束";
								}
							}
							
							/** 对话框提示拍卖已结束 */
							CustomDialog dialog = new CustomDialog(ProductDetailActivity.this, R.style.customDialog);
							dialog.setTitle("提示");
							dialog.setMessage(message);
							dialog.setOnConfirmListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
							
							but_state.setText("已结束");
							but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_stop);
							layout_state.setBackgroundResource(R.color.brarozo_color_product_details_layout_stop);
							checkBox_remind.setVisibility(View.GONE);
							checkBox_favorites.setVisibility(View.GONE);
							
							layout_margin.setVisibility(View.GONE);
							layout_select_bid_mode.setVisibility(View.GONE);
							layout_bid_price.setVisibility(View.GONE);
							
							/** 停止自动出价 */
							if(isAutomatic_bid==true){
								if(run_automatic_bid!=null){
									handler_automatic_bid.removeCallbacks(run_automatic_bid);
									automatic_second=automatic_need_second;
									but_automatic_bid.setText("自动出价");
									isAutomatic_bid=false;
								}
							}
							
							/** 停止实时监控 */
							if(isgetCurrentPrice==true){
								if(run_getCurrentPrice!=null){
									handler_getCurrentPrice.removeCallbacks(run_getCurrentPrice);
								}
							}
						}
						
						// flag 0 comes from the mode buttons or a rejected bid; the bid panel
						// opens directly unless the user already holds the top price, in which
						// case a dialog asks first, and without a login nothing opens.
						if(flag==0){
							if(user_id!=null){
								/** 判断是否自己出价最高 */
								if(user_id.equals(topPrice_userId)){
									/** 通过对话框提示用户 */
									CustomDialog dialog = new CustomDialog(ProductDetailActivity.this, R.style.customDialog);
									dialog.setTitle("提示");
									dialog.setMessage("当前最高价是您，是否确认再次出价？");
									dialog.setOnConfirmListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											layout_select_bid_mode.setVisibility(View.GONE);
											layout_bid_price.setVisibility(View.VISIBLE);
											dialog.dismiss();
										}
									});
									dialog.setOnCancelListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show();
								}else{
									layout_select_bid_mode.setVisibility(View.GONE);
									layout_bid_price.setVisibility(View.VISIBLE);
								}
							}
						}else if(flag==1){
							layout_select_bid_mode.setVisibility(View.VISIBLE);
							layout_bid_price.setVisibility(View.GONE);
						}else if(flag==2){
							layout_select_bid_mode.setVisibility(View.VISIBLE);
							layout_bid_price.setVisibility(View.GONE);
							
							/** 用户不能超越自己的出价 */
							if(user_id!=null && !user_id.equals(topPrice_userId)){
								
								if(bid_price>automatic_max_price){
									
									if(run_automatic_bid!=null){
										/** 停止自动出价 */
										handler_automatic_bid.removeCallbacks(run_automatic_bid);
										automatic_second=automatic_need_second;
										but_automatic_bid.setText("自动出价");
										isAutomatic_bid=false;
									}
									
									/** 通过对话框提示用户 */
									CustomDialog dialog = new CustomDialog(ProductDetailActivity.this, R.style.customDialog);
									dialog.setTitle("提示");
									dialog.setMessage("当前出价超过自动出价设置的最高价，请从新设置！");
									dialog.setOnConfirmListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show();
								}else{
									/** 自动竞拍 */
									automaticBid();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reached after any parse outcome, so the loading overlay closes even on a
				// malformed reply.
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(ProductDetailActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater =LayoutInflater.from(ProductDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ProductDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
    }
    
    /**
     * A paid margin is counted only when both request and result codes equal pay_requestCode
     * (100); the panels are switched locally, and the onResume that follows re-checks with the
     * server through the usual chain.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==pay_requestCode && resultCode==pay_requestCode){
			isMargin=true;
			if(proceedState.equals("2")){
				layout_margin.setVisibility(View.GONE);
				layout_select_bid_mode.setVisibility(View.GONE);
				layout_bid_price.setVisibility(View.GONE);
			}
			if(proceedState.equals("1")){
				layout_margin.setVisibility(View.GONE);
				layout_select_bid_mode.setVisibility(View.VISIBLE);
				layout_bid_price.setVisibility(View.GONE);
			}
		}
	}
    
    /**
	 * 提醒登陆对话框
	 */
	private void hintloginDialog(){
		/** 通过对话框提示用户 */
		CustomDialog dialog = new CustomDialog(this, R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录，是否登录？");
		dialog.setOnConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming opens the login screen; when it returns, onResume reads the stored id
				// again.
				Intent intent=new Intent(ProductDetailActivity.this,UserLoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
	/**
	 * One switch serves every view registered with this activity in initWidgetData; most branches
	 * first require CheckInternet.getNetwrokState, while the margin-rules page, the plus and minus
	 * buttons and sharing do not.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 拍品参数 */
		case R.id.product_details_layout_skip_params:
			if(CheckInternet.getNetwrokState(this)){
				Intent intent=new Intent(this,Product_ParamsActivity.class);
				intent.putExtra("auctionId", getIntent().getStringExtra("auctionId"));
				startActivity(intent);
			}
			break;
		/** 保证金细则 */
		case R.id.product_details_layout_skip_margin_regulation:
			Intent intent=new Intent(this,StaticPage_ProtocolActivity.class);
			intent.putExtra("margin", "margin");
			startActivity(intent);
			break;
		/** 提交保证金 */
		case R.id.product_details_button_skip_submit_margin:
			if(CheckInternet.getNetwrokState(this)){
				if(user_id!=null){
					// Passes the margin text and ids to the payment screen and waits for the
					// result that onActivityResult handles.
					Intent intent2=new Intent(this,MarginSubmitActivity.class);
					intent2.putExtra("margin", str_margin);
					intent2.putExtra("user_id", user_id);
					intent2.putExtra("auctionId", getIntent().getStringExtra("auctionId"));
					intent2.putExtra("auctionName", getIntent().getStringExtra("auctionName"));
					startActivityForResult(intent2, pay_requestCode);
				}else{
					hintloginDialog();
				}
			}
			break;
		/** 手动竞拍*/
		case R.id.product_details_button_manual_bid:
			if(CheckInternet.getNetwrokState(this)){
				// In manual mode the price box is disabled, so only the plus and minus buttons
				// change bid_price; if automatic bidding is running, the user is first asked to
				// stop it and must press again.
				isAutomatic_manual_bid=false;
				
				if(isAutomatic_bid==true){
					popupDialog();
				}else{
					tv_bid_mode_hint.setText("设置出价价钱：");
					et_bid_price.setEnabled(false);
					
					/** 获取当前出价 */
					getCurrentPrice(0);
				}
			}
			break;
		/** 自动竞拍 */
		case R.id.product_details_button_automatic_bid:
			if(CheckInternet.getNetwrokState(this)){
				// In automatic mode the box is editable and holds the ceiling rather than a single
				// bid.
				isAutomatic_manual_bid=true;
				
				if(isAutomatic_bid==true){
					popupDialog();
				}else{
					tv_bid_mode_hint.setText("设置最高价钱：");
					et_bid_price.setEnabled(true);
					
					/** 获取当前出价 */
					getCurrentPrice(0);
				}
			}
			break;
		/** 出价减少 */
		case R.id.product_details_textView_bid_price_minus:
			// In automatic mode the box text is the working value and bid_price is untouched; an
			// empty box counts as bid_lowest_price. For example, with a floor of 1050 and rang 50,
			// a box of 1150 steps to 1100, then 1050, then shows the toast and keeps 1050.
			if(isAutomatic_manual_bid){
				String str_bid_price= et_bid_price.getText().toString();
				int int_bid_price=str_bid_price.equals("")?bid_lowest_price:Integer.parseInt(str_bid_price);
				if(int_bid_price>bid_lowest_price){
					int_bid_price-=rang;
				}else{
					Toast.makeText(this, "竞拍价钱不能小于"+bid_lowest_price,Toast.LENGTH_SHORT).show();
				}
				et_bid_price.setText(""+int_bid_price);
			}else{
				// In manual mode bid_price itself steps down by rang, but never below
				// bid_lowest_price.
				if(bid_price>bid_lowest_price){
					bid_price-=rang;
				}else{
					Toast.makeText(this, "竞拍价钱不能小于"+bid_lowest_price,Toast.LENGTH_SHORT).show();
				}
				et_bid_price.setText(""+bid_price);
			}
			break;
		/** 出价增加*/
		case R.id.product_details_textView_bid_price_plus:
			// Plus has no upper limit in either mode; the automatic ceiling is checked only on
			// submit and at each tick.
			if(isAutomatic_manual_bid){
				String str_bid_price= et_bid_price.getText().toString();
				int int_bid_price=str_bid_price.equals("")?bid_lowest_price:Integer.parseInt(str_bid_price);
				int_bid_price+=rang;
				et_bid_price.setText(""+int_bid_price);
			}else{
				bid_price+=rang;
				et_bid_price.setText(""+bid_price);
			}
			break;
		/** 提交竞拍信息*/
		case R.id.product_details_button_submit_bid_price:
			if(CheckInternet.getNetwrokState(this)){
				// Automatic submit needs a non-empty ceiling of at least bid_lowest_price that is
				// a whole number of steps above current_price. With current_price 1000 and rang
				// 50, 1150 passes (150 % 50 = 0), while 1120 is rejected.
				if(isAutomatic_manual_bid==true){
					if(et_bid_price.getText().toString().equals("")){
						Toast.makeText(this, "请设置最高价!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					String str_bid_price= et_bid_price.getText().toString();
					int int_bid_price=Integer.parseInt(str_bid_price);
					
					/** 幅度判断 */
					if(int_bid_price < bid_lowest_price){
						Toast.makeText(this, "竞拍价钱不能小于"+bid_lowest_price,Toast.LENGTH_SHORT).show();
						return;
					}else{
						
						if((int_bid_price - current_price) % rang !=0){
							Toast.makeText(this, "金额必须为加价幅度整数倍数",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// The accepted ceiling is stored and shown on the button, and a fresh ticker
					// is built and posted. Its first tick runs getCurrentPrice(2) at once, because
					// the counter starts at, or was reset to, automatic_need_second.
					automatic_max_price=int_bid_price;
					but_automatic_bid.setText("自动出价中（最高价："+automatic_max_price+"）");
					
					/** 开始自动出价 */
					thread_automatic_bid();
					if(run_automatic_bid!=null){
						handler_automatic_bid.post(run_automatic_bid);
					}
					isAutomatic_bid=true;
				}else{
					// Manual submit sends the current bid_price without reading the box.
					isAutomatic_bid=false;
					/** 手动竞拍 */
					manualBid();
				}
			}
			break;
			/** 分享 */
		case R.id.public_iv_right_share:
			
			/** 是否获取网络*/
			if(!shareURL.equals("")){
				// shareURL is filled only by a successful details response, so before that the
				// share button shows the timeout toast instead.
				share(v);
			}else{
				Toast.makeText(this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提醒当前正在自动出价对话框
	 */
	private void popupDialog(){
		/** 通过对话框提示用户 */
		CustomDialog dialog = new CustomDialog(this, R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("当前正在自动出价，是否停止？");
		dialog.setOnConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming stops the ticker, resets its counter so that a later start checks the
				// price at once, and returns the button to its idle label.
				if(run_automatic_bid!=null){
					handler_automatic_bid.removeCallbacks(run_automatic_bid);
					automatic_second=automatic_need_second;
					but_automatic_bid.setText("自动出价");
					dialog.dismiss();
					isAutomatic_bid=false;
				}
			}
		});
		dialog.setOnCancelListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/** 自动出价线程实现 */
	private Handler handler_automatic_bid = new Handler() {
		// Receives the countdown sent by run_automatic_bid on the main thread: 60 triggers
		// getCurrentPrice(2), and 0 resets the counter. Traced from 61, the ticks send 60, 59, …,
		// 0, 60, so the check fires on the first tick and then every 61 ticks, about 61 seconds.
		public void handleMessage(Message msg) {
			if (msg != null) {
				/** 每60s刷新 */
				if (msg.arg1 == 60) {
					getCurrentPrice(2);
				}
				if (msg.arg1 == 0) {
					automatic_second = automatic_need_second;
				}
			}
		}
	};

	/**
	 * Built by thread_automatic_bid and null until automatic bidding first starts; the stop paths
	 * and onDestroy remove it from the handler.
	 */
	private Runnable run_automatic_bid = null;
	/** 时间 */
	private final int automatic_need_second = 61;
	/**
	 * Counts down once per tick; the handler resets it to automatic_need_second when it reaches 0.
	 */
	private int automatic_second = automatic_need_second;
	/**
	 * Only builds the Runnable, and nothing runs until a caller posts it. Each run decrements the
	 * counter, sends it to the handler and reposts the field's current Runnable one second later,
	 * so removeCallbacks on that field stops the loop.
	 */
	private void thread_automatic_bid() {
		run_automatic_bid = new Runnable() {
			@Override
			public void run() {
				automatic_second -= 1;
				Message msg = handler_automatic_bid.obtainMessage();
				msg.arg1 = automatic_second;
				handler_automatic_bid.sendMessage(msg);

				/** 约每一秒一次 */
				handler_automatic_bid.postDelayed(run_automatic_bid, 1000);
			}
		};
	}
	
	/** 实时刷新线程实现 */
	private Handler handler_getCurrentPrice = new Handler() {
		// Every handled tick marks the poller as started. A value of 0 triggers getCurrentPrice(3)
		// and resets the counter; from 31 the ticks send 30 down to 0, so the first poll comes
		// after 31 ticks and then every 31 ticks.
		public void handleMessage(Message msg) {
			if (msg != null) {
				isgetCurrentPrice=true;
				/** 每30s刷新 */
				if (msg.arg1 == 0) {
					getCurrentPrice(3);
					getCurrentPrice_second = getCurrentPrice_need_second;
				}
			}
		}
	};

	/**
	 * Set true by the poller's first handled tick and never cleared; getProductDetails checks it
	 * before building and posting a new poller.
	 */
	private boolean isgetCurrentPrice=false;
	private Runnable run_getCurrentPrice = null;
	/** 时间 */
	private final int getCurrentPrice_need_second = 31;
	private int getCurrentPrice_second = getCurrentPrice_need_second;
	/**
	 * Builds the poll Runnable in the same self-reposting form as thread_automatic_bid;
	 * getProductDetails posts it for upcoming and running lots.
	 */
	private void thread_getCurrentPrice() {
		run_getCurrentPrice = new Runnable() {
			@Override
			public void run() {
				getCurrentPrice_second -= 1;
				Message msg = handler_getCurrentPrice.obtainMessage();
				msg.arg1 = getCurrentPrice_second;
				handler_getCurrentPrice.sendMessage(msg);

				/** 约每一秒一次 */
				handler_getCurrentPrice.postDelayed(run_getCurrentPrice, 1000);
			}
		};
	}
	
	/**
	 * Pull-down repeats onResume's chain, and isRefresh tells finishPull to close the header when
	 * that chain ends.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView refreshView) {
		isRefresh=true;
		if(user_id!=null){
			isFavourite();
		}else{
			/** 获取数据 */
			getProductDetails();
		}
	}

	/**
	 * Load-more is disabled in initWidgetData, so this only closes the footer.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView refreshView) {
		mAbPullToRefreshView.onFooterLoadFinish();
	}
	
	/**
	 * 获取拍品详情
	 * 
	 * auctionId : 拍品ID
	 */
	private void getProductDetails() {
		// Loads the full lot record with a 15-second timeout and lays out the texts, up to three
		// gallery images plus the main image, the price state, the proceedState panels and the
		// poller start. It ends the chains from onResume and onHeaderRefresh, so finishPull runs
		// on both success and failure.
		String url = "http://www.auction-service.example/mobi/auction/getAuctionListById.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(1000*15);
		AjaxParams params = new AjaxParams();
		params.put("auctionId", getIntent().getStringExtra("auctionId"));
		final Auction auction=new Auction();
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject job=new JSONObject(t.toString());
					
					// url is read before the status check, and the auctionId query is appended
					// only when status is "1"; shareURL is reassigned from the server value on
					// each load, so the query is not appended twice.
					shareURL=job.getString("url");
					
					String status=job.getString("status");
					if(status.equals("0")){
						Toast.makeText(ProductDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						
						JSONObject dataObject=job.getJSONObject("data");
						JSONObject auctionObject=dataObject.getJSONObject("auction");
						
						auction.setAttendPeople(auctionObject.getInt("attendPeople"));
						auction.setAuctionId(auctionObject.getString("auctionId"));
						shareURL+="?auctionId="+auction.getAuctionId();
						auction.setBeginMoney(auctionObject.getInt("beginMoney"));
						auction.setBeginTime(auctionObject.getString("beginTime"));
						auction.setBidTime(auctionObject.getInt("bidTime"));
						auction.setCount(auctionObject.getInt("count"));
						auction.setCurrentMoney(auctionObject.getInt("currentMoney"));
						auction.setCurrentPrice(auctionObject.getInt("currentPrice"));
						auction.setTopPrice_userId(auctionObject.getString("employeeId"));
						auction.setEndTime(auctionObject.getString("endTime"));
						auction.setMargin(auctionObject.getInt("margin"));
						auction.setOddNumber(auctionObject.getString("oddNumber"));
						auction.setPersonCount(auctionObject.getInt("personCount"));
						auction.setProceedState(auctionObject.getString("proceedState"));
						auction.setPublishType(auctionObject.getString("publishType"));
						auction.setRang(auctionObject.getInt("rang"));
						auction.setState(auctionObject.getString("state"));
						auction.setTypeName(auctionObject.getString("auctName"));
						auction.setYardName(auctionObject.getString("yardName"));
						auction.setUnit(auctionObject.getString("unit"));
						auction.setUrl(auctionObject.getString("url"));
						
						// Each gallery view is preset to the error drawable, so a view with no
						// matching picList entry keeps it; only the first three entries are shown.
						FinalBitmap finalBitmap1 = FinalBitmap.create(ProductDetailActivity.this);
						iv_pic1.setImageResource(R.drawable.ic_http_pic_error);
		                finalBitmap1.configLoadingImage(R.drawable.ic_http_pic_load);
		                finalBitmap1.configLoadfailImage(R.drawable.ic_http_pic_error);
		                
		                FinalBitmap finalBitmap2 = FinalBitmap.create(ProductDetailActivity.this);
						iv_pic2.setImageResource(R.drawable.ic_http_pic_error);
		                finalBitmap2.configLoadingImage(R.drawable.ic_http_pic_load);
		                finalBitmap2.configLoadfailImage(R.drawable.ic_http_pic_error);
		                
		                FinalBitmap finalBitmap3 = FinalBitmap.create(ProductDetailActivity.this);
						iv_pic3.setImageResource(R.drawable.ic_http_pic_error);
		                finalBitmap3.configLoadingImage(R.drawable.ic_http_pic_load);
		                finalBitmap3.configLoadfailImage(R.drawable.ic_http_pic_error);
						
						JSONArray picArray=dataObject.getJSONArray("picList");
						
						for (int i = 0; i < picArray.length(); i++) {
							
							JSONObject picObject=picArray.optJSONObject(i);
							
							if(i==0){
								finalBitmap1.display(iv_pic1, picObject.getString("url"));
							}
							if(i==1){
								finalBitmap2.display(iv_pic2, picObject.getString("url"));
							}
							if(i==2){
								finalBitmap3.display(iv_pic3, picObject.getString("url"));
							}
						}
						
						// beginTime and endTime are kept for getCurrentPrice, whose reply does not
						// carry them.
						beginTime=auctionObject.getString("beginTime");
						endTime=auctionObject.getString("endTime");
						
						FinalBitmap finalBitmap = FinalBitmap.create(ProductDetailActivity.this);
						iv_pic.setImageResource(R.drawable.ic_http_pic_error);
		                finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
		                finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
		                finalBitmap.display(iv_pic, auction.getUrl());		                
		                tv_typeName.setText(auction.getTypeName());
		                tv_specialPerformance.setText(auction.getYardName());
		                tv_currentPrice.setText("¥"+auction.getCurrentPrice());
		                tv_attendPeople.setText(""+auction.getAttendPeople());
		                tv_margin.setText("¥"+auction.getMargin());
		                tv_show_margin.setText("¥"+auction.getMargin());
		                str_margin=auction.getMargin()+"";
		                tv_rang.setText("¥"+auction.getRang());
		                tv_personCount.setText(""+auction.getCount());
		                tv_beginMoney.setText("¥"+auction.getBeginMoney());
		                tv_unit.setText(auction.getUnit());
		                
		                /** 幅度、当前价格赋值*/
		                rang=auction.getRang();
		                // rang, current_price and currentMoney set here are reused by
		                // getCurrentPrice and the bid buttons until the next details load; for
		                // example, currentPrice 1000 and rang 50 start both bid_lowest_price and
		                // bid_price at 1050.
		                current_price=auction.getCurrentPrice();
		                
		                /** 成交所需金额赋值 */
		                currentMoney=auction.getCurrentMoney();
		                
		                /** 最低竞拍价 */
		                bid_lowest_price=auction.getCurrentPrice()+rang;
		                
		                /** 初始化首次竞拍价 */
		                bid_price=auction.getCurrentPrice()+rang;
		                // Unlike getCurrentPrice, this always overwrites the suggested bid, even
		                // while the bid panel is open.
		                et_bid_price.setText(bid_price+"");
		                
		                /** 记录拍品状态 */
		                proceedState=auction.getProceedState();
		                
		                /** 2为即将开始,1为正在进行,3为已结束 */
		                if(auction.getProceedState().equals("2")){
		                	but_state.setText("即将开始");
		                	tv_hint_date.setText(auctionObject.getString("beginTime")+"开始");
		                	but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_start);
		                	layout_state.setBackgroundResource(R.color.brarozo_color_product_details_layout_start);
		                	checkBox_remind.setVisibility(View.VISIBLE);
		                	checkBox_favorites.setVisibility(View.GONE);
		                	
		                	// Upcoming and running lots start the 30-second poller, but only if no
		                	// tick has been handled yet; ended lots never start it.
		                	if(isgetCurrentPrice==false){
		                		thread_getCurrentPrice();
		                		if(run_getCurrentPrice!=null){
		                			handler_getCurrentPrice.post(run_getCurrentPrice);
		                		}
		                	}
		                	
		                	/** 判断是否提交保证金 */
							if(isMargin){
								layout_margin.setVisibility(View.GONE);
								layout_select_bid_mode.setVisibility(View.GONE);
								layout_bid_price.setVisibility(View.GONE);
							}else{
								layout_margin.setVisibility(View.VISIBLE);
								layout_select_bid_mode.setVisibility(View.GONE);
								layout_bid_price.setVisibility(View.GONE);
							}
		                }
		                else if(auction.getProceedState().equals("1")){
		                	
		                	if(user_id!=null){
		                		/**超越出价 */
			                	if(user_id.equals(auction.getTopPrice_userId())){
			                		layout_price_exceed.setVisibility(View.VISIBLE);
			                	}else{
			                		layout_price_exceed.setVisibility(View.GONE);
			                	}
		                	}
		                	
		                	but_state.setText("正在进行");
		                	tv_hint_date.setText(auctionObject.getString("endTime")+"结束");
		                	but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_proceed);
		                	layout_state.setBackgroundResource(R.color.brarozo_color_product_details_layout_proceed);
		                	
		                	if(isgetCurrentPrice==false){
		                		thread_getCurrentPrice();
		                		if(run_getCurrentPrice!=null){
		                			handler_getCurrentPrice.post(run_getCurrentPrice);
		                		}
		                	}
		                	
		                	checkBox_remind.setVisibility(View.GONE);
		                	checkBox_favorites.setVisibility(View.VISIBLE);
		                	
		                	/** 判断是否提交保证金 */
							if(isMargin){
								// On a running lot, a paid margin shows mode selection and hides
								// any open bid panel, unlike getCurrentPrice, which leaves an open
								// panel alone.
								layout_margin.setVisibility(View.GONE);
								layout_select_bid_mode.setVisibility(View.VISIBLE);
								layout_bid_price.setVisibility(View.GONE);
							}else{
								layout_margin.setVisibility(View.VISIBLE);
								layout_select_bid_mode.setVisibility(View.GONE);
								layout_bid_price.setVisibility(View.GONE);
							}
		                	
		                }
		                else if(auction.getProceedState().equals("3")){
		                	
		                	// For an ended lot no dialog is shown here, unlike in getCurrentPrice,
		                	// and the hint text is set only for a logged-in user.
		                	if(user_id!=null){
		                		
		                		/**超越出价 */
			                	if(user_id.equals(auction.getTopPrice_userId())){
			                		/** 当前价达到成交金额则成交 */
			                		if(auction.getCurrentPrice() >= auction.getCurrentMoney()){
			                			layout_price_exceed.setVisibility(View.VISIBLE);
				                		tv_hint_date.setText("拍卖已成交");
			                		}else{
			                			layout_price_exceed.setVisibility(View.GONE);
				                		tv_hint_date.setText("拍卖已结束");
			                		}
			                	}else{
			                		layout_price_exceed.setVisibility(View.GONE);
			                		tv_hint_date.setText("拍卖已结束");
			                	}
		                	}
		                	
		                	but_state.setText("已结束");
		                	but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_stop);
		                	layout_state.setBackgroundResource(R.color.brarozo_color_product_details_layout_stop);
		                	checkBox_remind.setVisibility(View.GONE);
		                	checkBox_favorites.setVisibility(View.GONE);
		                	
		                	layout_margin.setVisibility(View.GONE);
		                	layout_select_bid_mode.setVisibility(View.GONE);
		                	layout_bid_price.setVisibility(View.GONE);
		                }
		                
		                /** 显示数据 */
		                mAbPullToRefreshView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Closes a pull-to-refresh whether or not the reply parsed.
				finishPull();
				
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(ProductDetailActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater =LayoutInflater.from(ProductDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ProductDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				
				finishPull();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 结束下拉刷新
	 */
	private void finishPull() {
		// Only requests started by onHeaderRefresh close the header, because loads from onResume
		// leave isRefresh false.
		if(isRefresh){
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh=false;
		}
	}
	
	
	/**
	 * 分享
	 */
	private void share(View v){
		
		// Builds a new popup on each press, full width at the bottom and focusable, and dims the
		// activity to half opacity until it is closed.
		popupWindow_View=LayoutInflater.from(this).inflate(R.layout.activity_product_details_share_item, null);
		mPopupWindow = new PopupWindow(popupWindow_View, LayoutParams.FILL_PARENT,
				 LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setAnimationStyle(R.style.share_popwin_anim_style);
		// 显示窗口
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		backgroundAlpha(0.5f); //设置屏幕透明度
		
		/** 点击屏幕，关闭pop */
		popupWindow_View.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach the popup's root view close it and restore full opacity;
                // returning false leaves the event unconsumed.
                if(mPopupWindow != null && mPopupWindow.isShowing()){
                	mPopupWindow.dismiss();
                	mPopupWindow = null;
                    backgroundAlpha(1f);
                }
                return false;
            }
        });
		
        /** 点击返回键，关闭pop */
		popupWindow_View.setFocusable(true);
		popupWindow_View.setFocusableInTouchMode(true);
		popupWindow_View.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key closes the popup through this listener, which works because the
				// root view was made focusable above.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(mPopupWindow != null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
						mPopupWindow = null;
	                    backgroundAlpha(1f);
	                }
				}
				return false;
			}
		});
		
		/** 第三方分享  */
		iv_share_weixin=(ImageView)popupWindow_View.findViewById(R.id.product_details_share_imageView_weixin);
		iv_share_weixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weixinSendMessage();
			}
		});
		
		iv_share_weibo=(ImageView)popupWindow_View.findViewById(R.id.product_details_share_imageView_weibo);
		iv_share_weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weiboSendMessage();
			}
		});
	}
	
	/**--------------分享sdk---------------*/
	
	/** 微信App_ID */
	private final String WEIXIN_APP_ID="YOUR_WEIXIN_APP_ID";
	
	/** 获取微信API */
	private IWXAPI mWeixinShareAPI = null;
	
	public void initWeiXinApi() {
		// Registers the app id with WeChat once, from onCreate, so later share requests can be
		// sent through this API object.
		mWeixinShareAPI = WXAPIFactory.createWXAPI(getApplicationContext(), WEIXIN_APP_ID, true);
		mWeixinShareAPI.registerApp(WEIXIN_APP_ID);
	}
	
	/** 实现微信分享功能 */
	private void weixinSendMessage(){
		
		// Needs WeChat installed. The popup is closed and opacity restored before a webpage
		// message with shareURL is sent to the timeline scene, using the current time in
		// milliseconds as the transaction id.
		if (mWeixinShareAPI.isWXAppInstalled()) {
			
			/** 关闭pop  */
			mPopupWindow.dismiss();
			mPopupWindow = null;
			backgroundAlpha(1f);
			
			WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = shareURL;
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        msg.title = "皮皮拍";
	        msg.description = "我在皮皮拍应用发现一件好的皮子";
	        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_brarozo_icon);
	        msg.setThumbImage(thumb);
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = msg;
	        req.scene = SendMessageToWX.Req.WXSceneTimeline;
	        mWeixinShareAPI.sendReq(req);
		} else {
			Toast.makeText(this, "您还没有安装微信！", Toast.LENGTH_LONG).show();
		}
	}
	
	/** 微博App_ID */
	private final String WEIXBO_APP_ID="YOUR_WEIBO_APP_KEY";
	
	/** 获取微博API */
	IWeiboShareAPI mWeiboShareAPI = null;
	
	private void initWeiBoApi(Bundle savedInstanceState) {
        // Creates and registers the Weibo share API once, from onCreate, so weiboSendMessage can
        // use it.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIXBO_APP_ID);
        mWeiboShareAPI.registerApp();
	}
	
	/** 实现微博分享功能 */
	private void weiboSendMessage(){
		
		// Follows the same steps as the WeChat path: it needs Weibo installed, closes the popup,
		// then sends a webpage object pointing at shareURL.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			
			/** 关闭pop  */
			mPopupWindow.dismiss();
			mPopupWindow = null;
			backgroundAlpha(1f);

			/** 获取微博消息 */
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			/** 消息组装  */
			WebpageObject mediaObject = new WebpageObject();
	        // Utility.generateGUID gives the shared object a fresh identifier on each share.
	        mediaObject.identify = Utility.generateGUID();
	        mediaObject.title = "皮皮拍";
	        mediaObject.description = "";
	        
	        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_brarozo_icon);
	        mediaObject.setThumbImage(thumb);
	        mediaObject.actionUrl =shareURL;
	        mediaObject.defaultText = "";
	        
	        weiboMessage.mediaObject = mediaObject;

			
	        /** 用transaction唯一标识一个请求 */
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(this, "您还没有安装微博！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**--------------分享sdk---------------*/
	
	/** ---------分享popwindow背景透明处理--------*/
	
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole activity window: 0.5 while the share popup is shown and 1 to restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	} 
	
	/** ---------分享popwindow背景透明处理--------*/
	
	public void onfinishActivity(View v){
		// Takes a View so that it matches the signature of a layout onClick handler; it only
		// closes this screen.
		this.finish();
	}
	
	/** 程序退出销毁相关线程 */
	@Override
	protected void onDestroy() {
		// Removing both tickers' pending callbacks stops their one-second reposting loops, which
		// would otherwise keep posting to the main thread after the activity is gone.
		super.onDestroy();
		if (run_automatic_bid != null) {
			handler_automatic_bid.removeCallbacks(run_automatic_bid);
		}
		if(run_getCurrentPrice!=null){
			handler_getCurrentPrice.removeCallbacks(run_getCurrentPrice);
		}
	}
}
