/*
 * Builds the order-confirmation screen. On start it loads the user's default delivery address and,
 * depending on the "isCommodityDetail" extra, asks the server to create a pending order either
 * from cart items or from a single product. Those replies fill a grouped list (seller headers,
 * then items) and a total price. The submit button calls verifyOrder, which on success calls
 * submitPaymentData; that method then starts Alipay or UnionPay payment, or finishes the page for
 * offline payment. The UnionPay result comes back through onActivityResult. Shared fields carry
 * state across these async callbacks: orderId, totalPrice, payMode and isCreate_valid, which
 * finishPage uses to return result code 1010.
 */
package com.bm.brarozo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.ShoppingCart;
import com.bm.brarozo.entity.UserAddress;
import com.bm.brarozo.fragment.ShoppingCartFragment;
import com.bm.brarozo.pay.alipay.AliPayUtil;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the pay-mode summary row and for the four option rows
 * inside the pay-mode dialog; onClick tells them apart by view id.
 */
public class VerifyCommodityOrderActivity extends Activity implements OnClickListener{

	
	/**
	 * Set to the current instance in onCreate and not cleared anywhere in this class.
	 */
	public static Activity instance = null;

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private LinearLayout layout_have_default_address = null;//有默认地址布局
	private RelativeLayout layout_no_have_default_address = null;//没有默认地址布局
	private LinearLayout llayout_update_default_address = null;//更新默认地址

	private TextView tv_consignee = null;//收货人
	private TextView tv_phone = null;//收货人电话
	private TextView tv_postcode = null;//收货人邮编
	private TextView tv_address_detail = null;//收货地址
	/**
	 * Written only by getDefaultAddress. It gates the submit button and the address-edit row. A
	 * server status other than 1 or 2 leaves the previous value in place.
	 */
	private boolean isDefaultAddress = false;//是否包含默认收货地址
	private Button but_skip_add_address = null;

	private RelativeLayout rlayout_select_payment_mode = null;
	private RelativeLayout rlayout_zhognxin_payment = null;
	private CheckBox checkBox_zhognxin_payment = null;
	private RelativeLayout rlayout_alipay_payment = null;
	private CheckBox checkBox_alipay_payment = null;
	private RelativeLayout rlayout_uppay_payment = null;//银行卡支付
	private CheckBox checkBox_uppay_payment = null;
	private RelativeLayout rlayout_offline_payment = null;//线下支付
	private CheckBox checkBox_offline_payment = null;


	private Dialog pay_Dialog = null;
	private View pay_modeView = null;
	/**
	 * Defaults to 1, which matches the Alipay label that initWidgetData shows. onClick rewrites
	 * it, and verifyOrder and submitPaymentData read it to choose paymentType.
	 */
	private int payMode = 1;//1为阿里支付方式，3为中信支付方式,2为银联支付方式,4为线下支付方式

	private ImageView iv_pay_mode_default_icon = null;
	private TextView tv_pay_mode_default_name = null;
	private TextView tv_pay_mode_default_explain = null;

	/**
	 * Holds the seller names that were added to list_Object as headers. The adapter treats a row
	 * as a header when its item is found in this list.
	 */
	private List<String> groupkey = new ArrayList<String>();//ListView分组
	private ListView lv_list = null;//提交订单商品列表
	private VerifyCommodityOrderAdapter adapter = null;
	//有2种类型的Item,GroupItem和ChildItem,初始集合会将2种类型的Item放在一个集合里面.
	//故需要声明为Object集合
	private List<Object> list_Object = null;
	private TextView tv_totalPrice = null;
	/**
	 * Accumulated by the order-creation callbacks as buynum × price per item; for example 3 × 120
	 * plus 1 × 80 gives 440. It is shown with a ¥ prefix and passed to AliPayUtil as the amount.
	 */
	private int totalPrice = 0;
	private Button but_verify_order = null;//提交订单

	/**
	 * On the detail path it holds the single id from the server. On the cart path it holds one id
	 * per seller group, joined by commas, such as "17,23". verifyOrder sends it as settlementId
	 * and submitPaymentData sends it as orderId.
	 */
	private String orderId = "";
	private String orderNo = "";

	/**
	 * Becomes true once submitPaymentData gets status 1. After that, finishPage returns result
	 * code 1010 with the shoppIds extra.
	 */
	private boolean isCreate_valid = false;//是否生成有效订单,false代表无效订单.true代表有效订单


	/**
	 * The address screens must reply with a result code equal to the request code;
	 * onActivityResult checks that both match.
	 */
	private int requestCode_getDefault = 333;
	private int requestCode_addDefault = 3;


	/**
	 * Filled by the UnionPay branch of submitPaymentData and sent by upPayNotification after the
	 * plugin reports success.
	 */
	private String txnTime = "";
	private String paymentNo = "";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_commodity_order);
		
		instance = this;
		
		initWidgetData();
		
		// Both this request and the order request below are asynchronous, and neither waits for
		// the other.
		getDefaultAddress();//获得地址
		
		// The detail endpoint needs the leatherId and buyNum extras; the cart endpoint needs ids.
		if (getIntent().getBooleanExtra("isCommodityDetail", false)) {
			System.out.println("========从详情进入生成订单===========");
			commdityDetail_CreateOrder();//从商品详情进行提交订单
		}else {
			System.out.println("========从购物车进入生成订单===========");
			shoppingCart_CreateOrder();//从购物车进入提交订单
		}
		

	}


	
	/**
	 * Must run before the network requests, because their callbacks write into these views and
	 * into list_Object.
	 */
	private void initWidgetData() {
		
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("确认订单");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		layout_have_default_address = (LinearLayout) findViewById(R.id.verify_commodity_order_layout_have_default_address);
		layout_no_have_default_address = (RelativeLayout) findViewById(R.id.verify_commodity_order_layout_no_have_default_address);
		llayout_update_default_address = (LinearLayout) findViewById(R.id.verify_commodity_order_layout_update_default_address);
		tv_consignee = (TextView) findViewById(R.id.verify_commodity_order_textview_consignee);
		tv_phone = (TextView) findViewById(R.id.verify_commodity_order_textview_phone);
		tv_postcode = (TextView) findViewById(R.id.verify_commodity_order_textview_postcode);
		tv_address_detail = (TextView) findViewById(R.id.verify_commodity_order_textview_address_detail);
		but_skip_add_address = (Button) findViewById(R.id.verify_commodity_order_button_skip_add_address);

		rlayout_select_payment_mode = (RelativeLayout) findViewById(R.id.verify_commodity_order_select_pay_mode_relativeLayout_main);
		rlayout_select_payment_mode.setOnClickListener(this);
		iv_pay_mode_default_icon = (ImageView) findViewById(R.id.verify_commodity_order_select_pay_mode_imageView_checked_icon);
		tv_pay_mode_default_name = (TextView) findViewById(R.id.verify_commodity_order_select_pay_mode_textView_checked_name);
		tv_pay_mode_default_explain = (TextView) findViewById(R.id.verify_commodity_order_select_pay_mode_textView_checked_explain);
		// Sets the summary row to Alipay so that it matches the initial payMode of 1.
		iv_pay_mode_default_icon.setImageResource(R.drawable.ic_pay_mode_alipay);
		tv_pay_mode_default_name.setText("支付宝支付");
		tv_pay_mode_default_explain.setText("推荐有支付宝账号的用户使用");


		lv_list = (ListView) findViewById(R.id.verify_commodity_order_listview_commodity_list);
		// Created here so the order callbacks can append to it before the adapter is attached.
		list_Object = new ArrayList<Object>();

		tv_totalPrice = (TextView) findViewById(R.id.verify_commodity_order_textView_total_price);
		but_verify_order = (Button) findViewById(R.id.verify_commodity_order_button_verify_pay);
		
		widgetListener();
	
	}

	
	/**
	 * Wires the submit button and the two address actions. The pay-mode row was already given the
	 * activity's own onClick.
	 */
	private void widgetListener(){


		but_verify_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no network, the click does nothing in this handler. Pay mode 3 is refused
				// with a message before the address is even checked.
				if (CheckInternet.getNetwrokState(VerifyCommodityOrderActivity.this)){
					if(payMode!=3){
						if (isDefaultAddress) {
							verifyOrder();
						}else {
							ShowMessage.showToast(VerifyCommodityOrderActivity.this, "请添加收货地址");
						}
					}else{
						ShowMessage.showToast(VerifyCommodityOrderActivity.this, "此支付功能正在开发，请选择其他支付方式");
					}

				}

			}
		});

		llayout_update_default_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//修改/删除收货人地址
				if (isDefaultAddress) {
					Intent intent = new Intent(VerifyCommodityOrderActivity.this, UserAddressListActivity.class);
					intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
					intent.putExtra("isVerifyOrder", true);
					// UserAddressListActivity must reply with result code 333 and a Serializable
					// UserAddress under "address" for the labels to update.
					startActivityForResult(intent, requestCode_getDefault);
				}
			}
		});
		
		but_skip_add_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加收货人地址
				Intent intent = new Intent(VerifyCommodityOrderActivity.this, UserAddressSave_UpdateActivity.class);
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				intent.putExtra("isVerifyOrder", true);
				// On a matching result code of 3, the address is fetched again from the server
				// instead of being read from the returned intent.
				startActivityForResult(intent, requestCode_addDefault);
			}
		});


	}
	

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		System.out.println(requestCode+"==============="+requestCode);
		
		// Copies the chosen address into the labels without touching isDefaultAddress. This path
		// only opens while it is already true.
		if (requestCode == requestCode_getDefault && resultCode == requestCode_getDefault) {//添加/修改默认收货地址
			UserAddress address = (UserAddress) data.getSerializableExtra("address");
			tv_consignee.setText(address.getConsignee());
			tv_phone.setText(address.getPhone());
			tv_postcode.setText(address.getPostcode());
			tv_address_detail.setText(address.getProvince_city()+address.getDetail());
		}
		
		if (requestCode == requestCode_addDefault && resultCode == requestCode_addDefault) {//添加默认收货地址,重新获得默认地址
			getDefaultAddress();
		}
		
		// Handles the UnionPay plugin's return. pay_result is compared case-insensitively against
		// success, fail and cancel.
		if (requestCode==10&&resultCode==10){//银联支付
			if( data == null ){
				return;
			}
			// Sets result 1010 before pay_result is inspected, so the caller receives it on fail
			// or cancel as well.
			returnShoppingCartResult();
			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel
			 * 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			if( str != null ){
				if( str.equalsIgnoreCase("success") ){
					msg = "支付成功！";
					// Notifies the server using the saved paymentNo and txnTime, then finishes;
					// the toast below is still shown.
					upPayNotification(orderId);
					finish();
					
				}else if( str.equalsIgnoreCase("fail") ){
					msg = "支付失败！";
				}else if( str.equalsIgnoreCase("cancel") ){
					msg = "用户取消了支付";
				}
				// Any other pay_result value leaves msg empty, so an empty toast appears.
				ShowMessage.showToast(VerifyCommodityOrderActivity.this, msg);
			}
		}
	
	}

	
	/**
	 * Puts shoppIds under result code 1010. isShopingCartFragment only decides which component
	 * class the intent names.
	 */
	private void returnShoppingCartResult(){
		Intent intent = null;
		if (getIntent().getBooleanExtra("isShopingCartFragment", false)) {//判断来自购物车Fragment还是购物车Activity
			intent = new Intent(VerifyCommodityOrderActivity.this, ShoppingCartFragment.class);
		}else {
			intent = new Intent(VerifyCommodityOrderActivity.this, ShoppingCartActivity.class);
		}
		intent.putExtra("shoppIds", getIntent().getStringExtra("shoppIds"));
		setResult(1010, intent);
	}
	
	
	
	/**
	 * 1,获得当前默认收货地址
	 *
	 */
	private void getDefaultAddress(){

		String url = "http://www.shop.example/mobi/add/getDefAdd.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("userId", getIntent().getStringExtra("user_id"));

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status 0 shows the server's error, 2 switches to the add-address layout, and
					// 1 fills the labels from defAdd; any other status changes nothing.
					if(status.equals("0")){//请求失败
						Toast.makeText(VerifyCommodityOrderActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("2")) {//没有默认收货地址
						layout_no_have_default_address.setVisibility(View.VISIBLE);
						layout_have_default_address.setVisibility(View.GONE);
						isDefaultAddress = false;
					}
					if (status.equals("1")) {//有收货地址

						// A missing defAdd makes getJSONObject throw, so control lands in the
						// catch and the views stay unchanged.
						JSONObject addressJSON = job.getJSONObject("defAdd");
						if(addressJSON!=null){
							tv_consignee.setText(addressJSON.getString("consignee"));
							tv_phone.setText(addressJSON.getString("phone"));
							tv_postcode.setText(addressJSON.getString("postCode"));
							// The shown address is pca joined directly to address with no
							// separator. verifyOrder later sends this combined text as the
							// address.
							tv_address_detail.setText(addressJSON.getString("pca")+addressJSON.getString("address"));
							layout_no_have_default_address.setVisibility(View.GONE);
							layout_have_default_address.setVisibility(View.VISIBLE);
							isDefaultAddress = true;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

		});

	}
	

	/**
	 * 2，从购物车进入点击提交订单
	 * 
	 */
	private void shoppingCart_CreateOrder(){

		String url = "http://www.shop.example/mobi/settlementorder/addOrder.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// 15-second timeout; expiry goes to onFailure, which toasts and closes the loading dialog.
		finalHttp.configTimeout(15*1000);


		AjaxParams params = new AjaxParams();

		params.put("userCode", getIntent().getStringExtra("user_id"));
		// The server's leatherId parameter receives the caller's "ids" extra.
		params.put("leatherId", getIntent().getStringExtra("ids"));

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart, and dismissed at the end of onSuccess or in onFailure.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=======从购物车生成的状态为无效的订单======="+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if(status.equals("0")){//请求失败
						Toast.makeText(VerifyCommodityOrderActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}

					if (status.equals("1")) {
						// data maps each seller name to an array of items. For example,
						// {A:[x,y],B:[z]} puts A, x, y, B, z into list_Object in that order.
						JSONObject jobkey = job.getJSONObject("data");

						Iterator<String> keys = jobkey.keys();

						while(keys.hasNext()){

							String key = keys.next();


							list_Object.add(key);
							groupkey.add(key);


							String front_orderId = "";

							// The key is looked up in trimmed form, while the untrimmed key is
							// what gets stored as the header.
							JSONArray rArray = jobkey.getJSONArray(key.trim());

							if(rArray!=null&&rArray.length()>0){

								for(int i=0;i<rArray.length();i++){

									JSONObject shoppingCartObject = rArray.optJSONObject(i);

									ShoppingCart shoppingCart = new ShoppingCart();
									shoppingCart.setLeatherid(shoppingCartObject.getString("leatherid"));
									shoppingCart.setShoppid(shoppingCartObject.getString("shoppid"));
									shoppingCart.setSaleUrl(shoppingCartObject.getString("url"));
									shoppingCart.setSaleFenlei(shoppingCartObject.getString("saleFenlei"));
									shoppingCart.setSalename(shoppingCartObject.getString("salename"));
									shoppingCart.setPrice(shoppingCartObject.getString("totlepirce"));
									shoppingCart.setSaleUnit(shoppingCartObject.getString("saleCsdw"));
									shoppingCart.setBuynum(shoppingCartObject.getString("buynum"));
									list_Object.add(shoppingCart);

									// Both fields must be integer strings. A value such as "12.5"
									// makes parseInt throw NumberFormatException, which the
									// JSONException catch below does not handle.
									totalPrice +=(Integer.parseInt(shoppingCart.getBuynum())*Integer.parseInt(shoppingCart.getPrice()));

									// Overwritten for each item, so only the last item's orderId
									// in each group survives.
									front_orderId = shoppingCartObject.getString("orderId");
								}


								// Groups with an empty array add no id; the others each add "id,".
								orderId += front_orderId+",";
							}

						}

						System.out.println("=======订单ID======="+">>"+orderId+"=======支付流水号=======>>"+paymentNo);

						//去掉末尾多余的逗号
						if (orderId.lastIndexOf(",") >= 0) {
							orderId = orderId.substring(0, orderId.lastIndexOf(","));
						}

						// The adapter is attached only after list_Object is complete, so the list
						// fills in one pass.
						adapter = new VerifyCommodityOrderAdapter();
						lv_list.setAdapter(adapter);

						tv_totalPrice.setText("¥"+totalPrice);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Also reached after a JSONException, so the loading dialog closes on malformed
				// replies too.
				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(VerifyCommodityOrderActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(VerifyCommodityOrderActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(VerifyCommodityOrderActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});

	}
	
	


	/**
	 * 3，从商品详情直接点击购买进入生成订单
	 * 
	 */
	private void commdityDetail_CreateOrder(){

		String url = "http://www.shop.example/mobi/settlementorder/orderGeneration.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// Same 15-second timeout and loading-dialog handling as the cart path.
		finalHttp.configTimeout(15*1000);


		AjaxParams params = new AjaxParams();
		params.put("userCode", getIntent().getStringExtra("user_id"));
		params.put("leatherId", getIntent().getStringExtra("leatherId"));
		params.put("buyNum", getIntent().getStringExtra("buyNum"));

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {

					JSONObject job = new JSONObject(t.toString());

					// Read before status is checked. A reply without orderId throws here and skips
					// the rest, including the error toast.
					orderId = job.getString("orderId");

					String status = job.getString("status");
					if(status.equals("0")){//请求失败
						Toast.makeText(VerifyCommodityOrderActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}

					if (status.equals("1")) {

						// Adds exactly one header (the seller name) followed by one item.
						list_Object.add(job.getString("sellerName"));
						groupkey.add(job.getString("sellerName"));


						ShoppingCart shoppingCart = new ShoppingCart();
						// shoppid is not set on this path; verifyOrder sends an empty shoppIds for
						// detail purchases.
						shoppingCart.setLeatherid(job.getString("leatherid"));
						shoppingCart.setSaleUrl(job.getString("url"));
						shoppingCart.setSaleFenlei(job.getString("saleFenlei"));
						shoppingCart.setSalename(job.getString("salename"));
						// This endpoint's price key is pirce, while the cart reply uses
						// totlepirce.
						shoppingCart.setPrice(job.getString("pirce"));
						shoppingCart.setSaleUnit(job.getString("saleCsdw"));
						shoppingCart.setBuynum(job.getString("buynum"));
						
						list_Object.add(shoppingCart);

						totalPrice +=(Integer.parseInt(shoppingCart.getBuynum())*Integer.parseInt(shoppingCart.getPrice()));
						
						
						adapter = new VerifyCommodityOrderAdapter();
						lv_list.setAdapter(adapter);

						tv_totalPrice.setText("¥"+totalPrice);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(VerifyCommodityOrderActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(VerifyCommodityOrderActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(VerifyCommodityOrderActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});

	}

	

	/**
	 * 4、确定订单
	 * 
	 */
	private void verifyOrder(){

		// Confirms the pending order with the delivery details and paymentType. The address fields
		// are read from the visible labels, so they reflect whatever getDefaultAddress or
		// onActivityResult last wrote.
		String url = "http://www.shop.example/mobi/settlementorder/goodsReceipt.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15*1000);

		AjaxParams params = new AjaxParams();

		params.put("settlementId", orderId);


		// Detail purchases send an empty shoppIds; cart purchases forward the caller's shoppIds
		// extra.
		if (getIntent().getBooleanExtra("isCommodityDetail", false)) {
			params.put("shoppIds", "");
		}else {
			System.out.println("====购物车的ID========="+getIntent().getStringExtra("shoppIds"));
			params.put("shoppIds", getIntent().getStringExtra("shoppIds"));
		}

		// payMode maps one-to-one onto paymentType. Mode 3 never gets here because the submit
		// button blocks it.
		if(payMode==1){//支付宝方式
			params.put("paymentType", "1");
		}else if (payMode==2) {//银联方式
			params.put("paymentType", "2");
		}else if (payMode==3) {//中信银行支付方式
			params.put("paymentType", "3");
		}else if (payMode==4) {//线下支付方式
			params.put("paymentType", "4");
		}

		
		params.put("person", tv_consignee.getText().toString());
		params.put("phone", tv_phone.getText().toString());
		params.put("address", tv_address_detail.getText().toString());
		params.put("code", tv_postcode.getText().toString());




		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=========生成有效订单=========="+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if(status.equals("0")){//请求失败
						Toast.makeText(VerifyCommodityOrderActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						//线下取货支付
						if(payMode==4){
							ShowMessage.showToast(VerifyCommodityOrderActivity.this, "下单成功！");
						}


						//生成订单成功后，进行支付操作
						submitPaymentData();

					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(VerifyCommodityOrderActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(VerifyCommodityOrderActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(VerifyCommodityOrderActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});

	}

	
	/**
	 * Called by the back arrow, the hardware back key and offline completion. Only after a valid
	 * order does it set result 1010; otherwise it sets no result itself.
	 */
	private void finishPage(){

		if (isCreate_valid) {//若有效订单已产生，则界面回退时需要传送数据
			System.out.println("======关闭界面，否生成有效订单======");
			Intent intent = null;
			if (getIntent().getBooleanExtra("isShopingCartFragment", false)) {//判断来自购物车Fragment还是购物车Activity
				intent = new Intent(VerifyCommodityOrderActivity.this, ShoppingCartFragment.class);
			}else {
				intent = new Intent(VerifyCommodityOrderActivity.this, ShoppingCartActivity.class);
			}
			intent.putExtra("shoppIds", getIntent().getStringExtra("shoppIds"));
			setResult(1010, intent);
		}

		finish();

	}


	/**
	 * 界面回退调用
	 * @param v
	 */
	public void onfinishActivity(View v){
		finishPage();
	}

	/**
	 * 点击键盘返回键退出
	 */
	@Override
	public void onBackPressed() {
		System.out.println("======点击返回键退出=========");
		finishPage();
	}

	/**
	 * The first case builds the dialog and ticks the box for the current payMode. The other four
	 * cases come from that dialog's rows; each updates payMode, all four boxes and the summary
	 * row, then dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.verify_commodity_order_select_pay_mode_relativeLayout_main:

				// A new dialog and set of views are inflated on every open, so the CheckBox fields
				// always refer to the latest dialog.
				pay_Dialog = new Dialog(VerifyCommodityOrderActivity.this,R.style.customDialog);

				pay_modeView = LayoutInflater.from(VerifyCommodityOrderActivity.this).inflate(R.layout.verify_commodity_order_select_payment_mode, null);
				rlayout_zhognxin_payment = (RelativeLayout) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_relativeLayout_zhongxin);
				rlayout_zhognxin_payment.setOnClickListener(this);
				checkBox_zhognxin_payment = (CheckBox) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_checkbox_zhongxin);


				rlayout_alipay_payment = (RelativeLayout) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_relativeLayout_alipay);
				rlayout_alipay_payment.setOnClickListener(this);
				checkBox_alipay_payment = (CheckBox) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_checkbox_alipay);

				rlayout_uppay_payment = (RelativeLayout) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_relativeLayout_uppay);
				rlayout_uppay_payment.setOnClickListener(this);
				checkBox_uppay_payment = (CheckBox) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_checkbox_uppay);
				rlayout_offline_payment = (RelativeLayout) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_relativeLayout_offline);
				rlayout_offline_payment.setOnClickListener(this);
				checkBox_offline_payment = (CheckBox) pay_modeView.findViewById(R.id.verify_commodity_order_select_pay_mode_checkbox_offline);


				pay_Dialog.setContentView(pay_modeView);

				if (payMode==1) {
					checkBox_alipay_payment.setChecked(true);
				}else if (payMode==2) {
					checkBox_uppay_payment.setChecked(true);
				}else if (payMode==3) {
					checkBox_zhognxin_payment.setChecked(true);
				}else if (payMode==4) {
					checkBox_offline_payment.setChecked(true);
				}

				pay_Dialog.show();

				break;
			case R.id.verify_commodity_order_select_pay_mode_relativeLayout_zhongxin:

				// Mode 3 can be chosen here, but the submit button then refuses it with a message.
				payMode = 3;
				checkBox_zhognxin_payment.setChecked(true);
				checkBox_alipay_payment.setChecked(false);
				checkBox_uppay_payment.setChecked(false);
				checkBox_offline_payment.setChecked(false);

				iv_pay_mode_default_icon.setImageResource(R.drawable.ic_pay_mode_zhongxin);
				tv_pay_mode_default_name.setText("皮皮宝");
				tv_pay_mode_default_explain.setText("支持大额支付 , 银行监管有保障");
				pay_Dialog.dismiss();

				break;
			case R.id.verify_commodity_order_select_pay_mode_relativeLayout_alipay:
				payMode = 1;
				checkBox_zhognxin_payment.setChecked(false);
				checkBox_alipay_payment.setChecked(true);
				checkBox_uppay_payment.setChecked(false);
				checkBox_offline_payment.setChecked(false);


				iv_pay_mode_default_icon.setImageResource(R.drawable.ic_pay_mode_alipay);
				tv_pay_mode_default_name.setText("支付宝支付");
				tv_pay_mode_default_explain.setText("推荐有支付宝账号的用户使用");
				pay_Dialog.dismiss();

				break;
			case R.id.verify_commodity_order_select_pay_mode_relativeLayout_uppay:
				payMode = 2;
				checkBox_zhognxin_payment.setChecked(false);
				checkBox_alipay_payment.setChecked(false);
				checkBox_uppay_payment.setChecked(true);
				checkBox_offline_payment.setChecked(false);


				iv_pay_mode_default_icon.setImageResource(R.drawable.ic_pay_mode_uppay);
				tv_pay_mode_default_name.setText("银行卡支付");
				tv_pay_mode_default_explain.setText("支持储蓄卡支付 , 无需开通网银");
				pay_Dialog.dismiss();

				break;

			case R.id.verify_commodity_order_select_pay_mode_relativeLayout_offline:
				payMode = 4;
				checkBox_zhognxin_payment.setChecked(false);
				checkBox_alipay_payment.setChecked(false);
				checkBox_uppay_payment.setChecked(false);
				checkBox_offline_payment.setChecked(true);

				iv_pay_mode_default_icon.setImageResource(R.drawable.ic_pay_mode_offline);
				tv_pay_mode_default_name.setText("实时线下支付");
				tv_pay_mode_default_explain.setText("皮皮仓线下直接实地支付");
				pay_Dialog.dismiss();
				
				break;

			default:
				break;
		}
	}


	/**
	 * 5 确认订单后提交支付方式和订单ID，并发起支付
	 */
	private void submitPaymentData(){
		// Registers the chosen pay mode for orderId and receives the data needed to launch
		// payment. Mode 3 adds no paymentType, since it cannot reach this point.
		String url = "http://www.shop.example/mobi/settlementorder/paymentSingle.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15*1000);

		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);

		if(payMode==1){//支付宝方式
			params.put("paymentType", "1");
		}
		if (payMode==2) {//银联方式
			params.put("paymentType", "2");
		}
		if(payMode==4){//线下支付
			params.put("paymentType", "4");
		}

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=====确定订单支付========="+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());

					String status = job.getString("status");
					if(status.equals("0")){//请求失败
						Toast.makeText(VerifyCommodityOrderActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){//成功后需要进行支付
						// Set before payment is launched, so leaving the payment flow still lets
						// finishPage return 1010.
						isCreate_valid = true;

						if (payMode==1) {//支付宝数据
							// This local paymentNo is separate from the field of the same name
							// that upPayNotification reads; only mode 2 writes that field.
							String paymentNo = job.getString("paymentNo").trim();
							// The amount passed is totalPrice as text; for example, 440 becomes
							// "440".
							new AliPayUtil(VerifyCommodityOrderActivity.this, "3").submitPay("支付信息", "支付信息", totalPrice+"",paymentNo);
						}
						if (payMode==2) {//银联数据
							txnTime = job.getString("txnTime");
							paymentNo = job.getString("paymentNo");
							// Starts the plugin with the tn from the reply; its outcome returns
							// through onActivityResult.
							UPPayAssistEx.startPayByJAR(VerifyCommodityOrderActivity.this, PayActivity.class, null, null, job.getString("tn").trim(),"00");
						}
						if (payMode==4) {//线下支付
							//直接关闭窗口,提交成功
							finishPage();
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(VerifyCommodityOrderActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		});

	}

	
	
	/**
	 * 银联支付成功后通知服务器
	 * @param orderNo
	 */
	private void upPayNotification(String orderNo){

		// Sends the paymentNo and txnTime saved by submitPaymentData; only a status 0 reply has a
		// visible effect.
		String url = "http://www.shop.example/mobi/settlementorder/callbackPayment.mobi";
		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("orderNo", paymentNo);
		params.put("txnTime", txnTime);


		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=========银联支付成功后通知服务器========"+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());

					String status = job.getString("status");
					if(status.equals("0")){//请求失败
						Toast.makeText(VerifyCommodityOrderActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}


	//====================VerifyCommodityOrderAdapter分组适配器==================================
	private class VerifyCommodityOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts headers and items together, because both live in the single list_Object.
			return list_Object.size();
		}

		@Override
		public Object getItem(int position) {//使用该方法判断是否是分组信息，此处是object类型
			return list_Object.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 是否禁用Item，若当前的Object是String就禁用此项（当前为分组显示）
		 */
		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled so they cannot be clicked; item rows fall back to the base
			// behaviour.
			if(groupkey.contains(getItem(position))){//分组Item不可点击
				return false;
			}else{
				return super.isEnabled(position);
			}
		}
		@SuppressWarnings("static-access")
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			// convertView is not reused; each call inflates a new row from the header layout or
			// the item layout.
			if(groupkey.contains(getItem(position))){//当前分组Item
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_shopping_cart_list_group_item,null);

				TextView tv_group_name = (TextView) view.findViewById(R.id.shopping_cart_list_group_item_name);
				tv_group_name.setText((CharSequence) list_Object.get(position));
			}else{

				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_verify_commodity_order_list_child_item,null);

				ImageView iv_child_pic = (ImageView) view.findViewById(R.id.verify_commodity_order_list_child_item_imageView_pic);
				ImageView iv_child_fur_type = (ImageView) view.findViewById(R.id.verify_commodity_order_list_child_item_imageView_fur_type);
				TextView tv_child_name = (TextView) view.findViewById(R.id.verify_commodity_order_list_child_item_textView_name);
				TextView tv_child_price = (TextView) view.findViewById(R.id.verify_commodity_order_list_child_item_textView_price);
				TextView tv_child_unit = (TextView) view.findViewById(R.id.verify_commodity_order_list_child_item_textView_unit);
				TextView tv_child_count = (TextView) view.findViewById(R.id.verify_commodity_order_list_child_item_textView_count);

				// Safe to cast because every non-header entry added by the order callbacks is a
				// ShoppingCart.
				ShoppingCart shoppingCart = (ShoppingCart) list_Object.get(position);

				// A FinalBitmap is created per row with placeholder images for loading and for
				// failure.
				FinalBitmap finalBitmap = FinalBitmap.create(VerifyCommodityOrderActivity.this);
				finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);//加载等待状态图片
				finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);//加载失败状态图片
				finalBitmap.display(iv_child_pic, shoppingCart.getSaleUrl());

				// Only the categories 蓝 and 红 set a badge background; any other value leaves the
				// badge as inflated.
				if (shoppingCart.getSaleFenlei().equals("蓝")) {
					iv_child_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
				}
				if (shoppingCart.getSaleFenlei().equals("红")) {

					iv_child_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
				}

				tv_child_name.setText(shoppingCart.getSalename());
				tv_child_price.setText("¥"+shoppingCart.getPrice());
				tv_child_unit.setText("出售单位："+shoppingCart.getSaleUnit());
				tv_child_count.setText(shoppingCart.getBuynum());


			}


			return view;
		}

	}



}
