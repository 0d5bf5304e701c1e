/*
 * Looks up a scanned code and shows one of two product detail layouts, depending on the server
 * reply. onCreate binds every view, then posts the code taken from the intent extra "code". The
 * reply handler fills the on-shelf layout when leatherStatus is "1" and the off-shelf layout when
 * it is "0". The on-shelf path fills saleId, yanpishiId and merchant, which click handlers read
 * later. Its buy button opens a quantity dialog whose confirm opens order verification for a
 * logged-in user, or a login dialog otherwise. Clicks made before the reply arrives send the
 * initial empty values.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.Merchant;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.Forbid_First_InputZero;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:扫码购买，根据商品是否上架显示上架状态或没有上架状态下的商品详情
 */
public class TwoDimensionCodePurchaseActivity extends Activity {

	// title头部布局
	private TextView tv_public_title = null;
	/**
	 * Only made visible in initWidgetData; this class sets no listener on it.
	 */
	private ImageView iv_left_return = null;

	// 获取商品详情页面的控件实例
	private ScrollView scrollView_main = null;
	/**
	 * Off-shelf views, each filled by noPutawaySetValue from the key of the same suffix in the
	 * "bean" object.
	 */
	private TextView tv_pcName = null;
	private TextView tv_pcType = null;
	private TextView tv_pcSex = null;
	private TextView tv_pcColor = null;
	private TextView tv_pcLevel = null;
	private TextView tv_pcSize = null;
	private TextView tv_pcClarity = null;
	private TextView tv_pcSource = null;
	private TextView tv_pcMaoFeng = null;
	private TextView tv_pcCKNo = null;
	private TextView tv_pcShippers = null;
	private TextView tv_pcNo = null;
	private ImageView iv_parameter_pic = null; // 商品详情页面封面
	private ImageView iv_parameter_pic1 = null; // 商品详情页面封面1
	private ImageView iv_parameter_pic2 = null; // 商品详情页面底部图片1
	private ImageView iv_parameter_pic3 = null; // 商品详情页面底部图片2
	private LinearLayout layout_skip_pcCKNo = null;

	// 点击货物编号参数
	private String str_pcCKName = "";
	private String str_pcTel = "";
	private String str_pcResume = "";
	private String str_pcRecord = "";

	// 在上架状态下，扫码购买界面的参数
	private ScrollView scrollView = null;
	/**
	 * On-shelf views, filled by putawaySetValue from the "commodity" object and the "sysFile"
	 * image array.
	 */
	private ImageView iv_pic = null; // 动物皮封面
	private TextView tv_name = null; // 名称
	private TextView tv_addDate = null; // 日期
	private ImageView iv_fur_type = null; // 皮货类型
	private TextView tv_price = null; // 价格
	private TextView tv_unit = null; // 单位
	private TextView tv_count = null; // 总数
	private TextView tv_source_area = null; // 产地
	private TextView tv_color = null; // 颜色
	private TextView tv_breed = null; // 品种
	private TextView tv_size = null; // 尺寸
	private TextView tv_grade = null; // 级别
	private TextView tv_definition = null; // 清晰度
	private TextView tv_sex = null; // 性别
	private TextView tv_fur_length = null; // 毛峰
	private ImageView iv_pic1 = null; // 动物皮图片1
	private ImageView iv_pic2 = null; // 动物皮图片2
	private ImageView iv_pic3 = null; // 动物皮图片3
	private RelativeLayout rlayout_skip_yanpishi;
	private RelativeLayout rlayout_skip_merchant;
	private RelativeLayout rlayout_skip_evaluate;
	private TextView tv_yanpishiName;
	private TextView tv_merchantName;

	// 判断是否登录的参数
	private SharedPreferences preferences = null;
	/**
	 * Read again from preferences on every confirm click; null there means the user is not logged
	 * in.
	 */
	private String user_id = "";

	// 在上架状态下，验证订单和登录返回结果公用的参数
	private String saleId = ""; // 商品ID
	/**
	 * Holds "" until putawaySetValue copies "ypsId"; the inspection-room click sends whatever it
	 * holds at click time.
	 */
	private String yanpishiId = ""; // 传递给验皮室的id
	/**
	 * Created once and changed in place by putawaySetValue, so the merchant click always passes
	 * the latest values.
	 */
	private Merchant merchant = new Merchant();

	// 操作
	private LinearLayout llayout_operate = null;
	/**
	 * Opens the quantity dialog; it sits in llayout_operate, which is hidden while that dialog is
	 * open.
	 */
	private Button but_skip_verify_order = null;

	// 添加购买数量控件实例
	private Dialog addCountDialog = null;
	/**
	 * Reassigned each time addCountView builds a new dialog; the dialog's listeners read these
	 * fields, so they always refer to the latest dialog.
	 */
	private View addCountView = null;
	private TextView tv_addCount_hint = null;
	private TextView tv_addCount_minus = null;
	private EditText et_addCount_count = null;
	private TextView tv_addCount_plus = null;
	private Button but_addCount_cancel = null;
	private Button but_addCount_confirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One layout holds both detail variants, and it must be set before any findViewById call
		// in initWidgetData.
		setContentView(R.layout.activity_two_dimension_code_purchase_commodity_detail);

		// Views must be bound before the request starts, because its callback writes straight into
		// them.
		initWidgetData();

		// 开启网络请求线程，获取商品详情
		verifyReceipt();

	}

	// ======================初始化控件实例========================
	private void initWidgetData() {
		// title头部实例化
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("商品详情");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		// 在上架状态下，控件实例化
		initPutawayWidgetData();

		// 在没有上架状态下，控件实例化
		initNoPutawayWidgetData();

	}

// ======================扫码购买接口========================
	/**
	 * 机制：接口采用FinalHttp方式请求数据；返回status:0表示请求失败原因；status:1表示请求成功；leatherStatus:1表示商品在上架状态下；leatherStatus:0表示商品在没有上架状态下
	 * 参数:workOrder:扫描得到的二维码内容
	 */

	private void verifyReceipt() {
		// The scanned code is the only request parameter; the reply is parsed in onSuccess.
		String url = "http://api.shop.example/mobi/settlementorder/scanCodeBuy.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// 设置FinalHttp超时时间
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// 工单编号
		params.put("workOrder", getIntent().getStringExtra("code"));
		// onStart shows the loading dialog, and onSuccess or onFailure closes it, so each request
		// has exactly one spinner.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Set in onStart and read by both finishing callbacks, so the dismiss calls rely on
			// onStart having run first.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Logs the raw reply text to standard output.
				System.out.println("=======扫码购买=======" + t.toString());

				try {
					// If the reply is not valid JSON, control jumps to the catch, no layout is
					// filled, and the loading dialog is still dismissed below.
					JSONObject job = new JSONObject(t.toString());
					// org.json getString also turns a numeric value into text, so both 1 and "1"
					// match the checks below.
					String status = job.getString("status");

					// status=“0”表示失败原因
					if (status.equals("0")) {
						// Shows the server's "error" text; if that key is missing, the exception
						// is caught and nothing is shown.
						Toast.makeText(TwoDimensionCodePurchaseActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}

					// leatherStatus=“1”表示当前商品在上架状态下；leatherStatus=“0”表示当前商品在没有上架状态下
					if (status.equals("1")) {

						// Read only when status is "1"; any value other than "1" or "0" leaves
						// both layouts untouched.
						String leatherStatus = job.getString("leatherStatus");
						// 商品上架状态下，统一采用此处处理方法
						if (leatherStatus.equals("1")) {
							putawaySetValue(job);
						}
						// 没有上架状态下调用方法
						if (leatherStatus.equals("0")) {
							noPutawaySetValue(job);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch, so the spinner closes even when parsing fails
				// partway.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// 显示加载对话框
				dialog = new Dialog(TwoDimensionCodePurchaseActivity.this,
						R.style.loadingStyle);
				// The dialog is shown first and then given the loading layout as its content.
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(TwoDimensionCodePurchaseActivity.this);
				dialog.setContentView(inflater
						.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every failure, whatever errorNo or strMsg is, gets the same timeout message.
				Toast.makeText(TwoDimensionCodePurchaseActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

//=============================上架状态下，初始化控件实例===============================		
	/**
	 * @describe:上架状态下，初始化控件实例
	 */
	private void initPutawayWidgetData() {
		// 判断是登录的参数
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// 商品详情
		scrollView = (ScrollView) findViewById(R.id.two_dimension_code_purchase_commodity_details_scrollView_main);
		iv_pic = (ImageView) findViewById(R.id.two_dimension_code_purchase_commodity_details_imageView_pic);
		iv_pic1 = (ImageView) findViewById(R.id.two_dimension_code_purchase_commodity_details_imageView_below_pic1);
		iv_pic2 = (ImageView) findViewById(R.id.two_dimension_code_purchase_commodity_details_imageView_below_pic2);
		iv_pic3 = (ImageView) findViewById(R.id.two_dimension_code_purchase_commodity_details_imageView_below_pic3);
		tv_name = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_name);
		tv_addDate = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_addDate);
		iv_fur_type = (ImageView) findViewById(R.id.two_dimension_code_purchase_commodity_details_imageView_fur_type);
		tv_price = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_price);
		tv_unit = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_unit);
		tv_count = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_count);
		tv_source_area = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_source_area);
		tv_color = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_color);
		tv_breed = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_breed);
		tv_size = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_size);
		tv_grade = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_grade);
		tv_definition = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_definition);
		tv_sex = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_sex);
		tv_fur_length = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_fur_length);

		rlayout_skip_yanpishi = (RelativeLayout) findViewById(R.id.two_dimension_code_purchase_commodity_details_relativeLayout_skip_yanpishi);
		tv_yanpishiName = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_yanpishiName);
		// Reads yanpishiId when clicked, not when the listener is set, so it picks up the value
		// from the reply.
		rlayout_skip_yanpishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TwoDimensionCodePurchaseActivity.this,
						CommodityYanpishiDetailActivity.class);
				intent.putExtra("yanpishiId", yanpishiId);
				startActivity(intent);

			}
		});

		rlayout_skip_merchant = (RelativeLayout) findViewById(R.id.two_dimension_code_purchase_commodity_details_relativeLayout_skip_merchant);
		tv_merchantName = (TextView) findViewById(R.id.two_dimension_code_purchase_commodity_details_textView_merchantName);
		rlayout_skip_merchant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TwoDimensionCodePurchaseActivity.this,
						MerchantDetailFrameActivity.class);
				// Passes the whole shared Merchant object that putawaySetValue filled.
				intent.putExtra("merchant", merchant);
				startActivity(intent);

			}
		});

		rlayout_skip_evaluate = (RelativeLayout) findViewById(R.id.two_dimension_code_purchase_commodity_details_relativeLayout_skip_evaluate);

		rlayout_skip_evaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TwoDimensionCodePurchaseActivity.this,
						CommodityAllEvaluationActivity.class);
				// The same saleId is also sent as "leatherId" when an order is confirmed.
				intent.putExtra("saleId", saleId);
				startActivity(intent);
			}
		});

		// 操作
		llayout_operate = (LinearLayout) findViewById(R.id.two_dimension_code_purchase_commodity_details_LinearLayout_operate_main);
		but_skip_verify_order = (Button) findViewById(R.id.two_dimension_code_purchase_commodity_details_button_skip_verify_order);
		// Opens the quantity dialog; the clicked view is passed on but addCountView does not use
		// it.
		but_skip_verify_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出框选择购买数量
				addCountView(v);

			}
		});
	}

	/**
	 * @describe:上架状态下，获取数据，然后赋值
	 */
	private void putawaySetValue(JSONObject job) {
		// 创建FinalBitmap对象
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		// Each image first shows the error drawable, so it keeps that image if sysFile has no
		// matching entry.
		iv_pic.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);

		// 创建FinalBitmap对象
		FinalBitmap finalBitmap1 = FinalBitmap.create(this);
		iv_pic1.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmap1.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmap1.configLoadfailImage(R.drawable.ic_http_pic_error);

		// 创建FinalBitmap对象
		FinalBitmap finalBitmap2 = FinalBitmap.create(this);
		iv_pic2.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmap2.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmap2.configLoadfailImage(R.drawable.ic_http_pic_error);

		// 创建FinalBitmap对象
		FinalBitmap finalBitmap3 = FinalBitmap.create(this);
		iv_pic3.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmap3.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmap3.configLoadfailImage(R.drawable.ic_http_pic_error);

		try {
			// 商品图片
			JSONArray picArray = job.getJSONArray("sysFile");

			String url2 = "";
			// Sends each sysFile entry to an image view based on its moduleType; entries of other
			// types are skipped.
			for (int i = 0; i < picArray.length(); i++) {
				JSONObject picObject = picArray.optJSONObject(i);

				// 封面图片
				if (picObject.getString("moduleType").equals("1")) {

					// A type "1" image fills both the cover and the first lower image, and a later
					// type "1" entry replaces both.
					finalBitmap1.display(iv_pic, picObject.getString("url"));
					finalBitmap1.display(iv_pic1, picObject.getString("url"));
				}

				// 底部2张图片
				else if (picObject.getString("moduleType").equals("2")) {
					// url2 records whether pic2 is already filled. For type "2" urls a, b, c in
					// that order, a goes to pic2, while b and then c go to pic3, so pic3 ends up
					// with c.
					if (url2.equals("")) {
						finalBitmap1
								.display(iv_pic2, picObject.getString("url"));
						url2 = picObject.getString("url");
					} else {
						finalBitmap1
								.display(iv_pic3, picObject.getString("url"));
					}
				}
			}

			// A missing "commodity" key or field throws, and every assignment after that point is
			// skipped.
			JSONObject commodityObject = job.getJSONObject("commodity");
			// 商品ID
			saleId = commodityObject.getString("saleId");

			// org.json returns the text "null" for a JSON null, so each field maps that text to an
			// empty string.
			if (commodityObject.getString("saleName").equals("null")) {
				tv_name.setText("");
			} else {
				tv_name.setText(commodityObject.getString("saleName"));
			}

			if (commodityObject.getString("adddate").equals("null")) {
				tv_addDate.setText("");
			} else {
				tv_addDate.setText(commodityObject.getString("adddate"));
			}

			if (commodityObject.getString("saleDwjg").equals("null")) {
				tv_price.setText("");
			} else {
				// Adds a yuan sign in front of the unit price, so "120" is shown as "￥120".
				tv_price.setText("￥"
						+ commodityObject.getString("saleDwjg"));
			}

			if (commodityObject.getString("saleCsdw").equals("null")) {
				tv_unit.setText("");
			} else {
				tv_unit.setText(commodityObject.getString("saleCsdw"));
			}

			if (commodityObject.getString("saleCount").equals("null")) {
				// A null count shows "0" instead of blank text.
				tv_count.setText("0");
			} else {
				tv_count.setText(commodityObject.getString("saleCount"));
			}

			if (commodityObject.getString("saleLy").equals("null")) {
				tv_source_area.setText("");
			} else {
				tv_source_area.setText(commodityObject.getString("saleLy"));
			}

			if (commodityObject.getString("saleYs").equals("null")) {
				tv_color.setText("");
			} else {
				tv_color.setText(commodityObject.getString("saleYs"));
			}

			if (commodityObject.getString("salePz1").equals("null")) {
				tv_breed.setText("");
			} else {
				tv_breed.setText(commodityObject.getString("salePz1"));
			}

			if (commodityObject.getString("saleCc").equals("null")) {
				tv_size.setText("");
			} else {
				tv_size.setText(commodityObject.getString("saleCc"));
			}

			if (commodityObject.getString("saleJb").equals("null")) {
				tv_grade.setText("");
			} else {
				tv_grade.setText(commodityObject.getString("saleJb"));
			}

			if (commodityObject.getString("saleQxd").equals("null")) {
				tv_definition.setText("");
			} else {
				tv_definition.setText(commodityObject.getString("saleQxd"));
			}

			if (commodityObject.getString("saleXb").equals("null")) {
				tv_sex.setText("");
			} else {
				tv_sex.setText(commodityObject.getString("saleXb"));
			}

			if (commodityObject.getString("saleMf").equals("null")) {
				tv_fur_length.setText("");
			} else {
				tv_fur_length.setText(commodityObject.getString("saleMf"));
			}

			// 商家值
			// 获取商家的Id和商家名字，用于商家点击跳转到商家详情页面
			merchant.setMid(commodityObject.getString("sellerId"));
			// These four values are copied exactly as returned, including the text "null"; only
			// the visible name below is blanked.
			merchant.setName(commodityObject.getString("sellerName"));
			merchant.setZonghe(commodityObject.getString("score")); // 综合
			merchant.setJiaoyi(commodityObject.getString("buyNum")); // 交易量

			// 商家名字
			if (commodityObject.getString("sellerName").equals("null")) {
				tv_merchantName.setText("");
			} else {
				tv_merchantName.setText(commodityObject.getString("sellerName"));
			}

			// 获取验皮室名字和Id
			if (commodityObject.getString("saleYps").equals("null")) {
				tv_yanpishiName.setText("");
			} else {
				tv_yanpishiName.setText(commodityObject.getString("saleYps"));
			}
			// 验皮室Id
			yanpishiId = commodityObject.getString("ypsId");

			// 蓝皮、红皮标识
			if (commodityObject.getString("saleFenlei").equals("蓝")) {

				// Only the exact values "蓝" or "红" set an icon; any other value leaves the
				// fur-type background unchanged.
				iv_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_detail_blue_fur);
			}
			if (commodityObject.getString("saleFenlei").equals("红")) {
				iv_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_details_redness_fur);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after the catch, so the layout appears even if parsing stopped partway, with fields
		// filled up to that point.
		scrollView.setVisibility(View.VISIBLE);
		llayout_operate.setVisibility(View.VISIBLE);

	}

	/**
	 * @getInfo:添加数量
	 */
	private void addCountView(View v) {
		// A new dialog is built on every buy click, so the quantity always starts again at 1.
		addCountDialog = new Dialog(TwoDimensionCodePurchaseActivity.this,
				R.style.commodity_add_count_DialogTheme);
		addCountView = LayoutInflater.from(
				TwoDimensionCodePurchaseActivity.this).inflate(
				R.layout.activity_commodity_detail_add_count_item, null);
		addCountDialog.setContentView(addCountView);

		// Dims the window and hides the buy bar while the dialog is open. The dismiss listener
		// restores both on any close, whether by cancel, confirm or back.
		backgroundAlpha(0.5f);
		llayout_operate.setVisibility(View.GONE);
		addCountDialog.show();
		addCountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				backgroundAlpha(1.0f);
				llayout_operate.setVisibility(View.VISIBLE);
			}
		});

		tv_addCount_hint = (TextView) addCountView
				.findViewById(R.id.commodity_detail_add_count_textView_hint);
		tv_addCount_minus = (TextView) addCountView
				.findViewById(R.id.commodity_detail_add_count_textView_minus);
		et_addCount_count = (EditText) addCountView
				.findViewById(R.id.commodity_detail_add_count_editText_count);
		// 禁止首位输入0，设置EditText的最大输入长度为3
		et_addCount_count.addTextChangedListener(new Forbid_First_InputZero());
		et_addCount_count.addTextChangedListener(new MaxInputTextLengthWatchr(
				3, et_addCount_count));
		tv_addCount_plus = (TextView) addCountView
				.findViewById(R.id.commodity_detail_add_count_textView_plus);
		but_addCount_cancel = (Button) addCountView
				.findViewById(R.id.commodity_detail_add_count_button_cancel);
		but_addCount_confirm = (Button) addCountView
				.findViewById(R.id.commodity_detail_add_count_button_confirm);
		// The default quantity is 1, with the cursor after the last digit.
		et_addCount_count.setText("1");
		et_addCount_count.setSelection(et_addCount_count.getText().toString()
				.length()); // 让输入光标定位到数量输入框的末尾
		tv_addCount_hint.setText("购买数量");
		tv_addCount_minus
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 减法，输入框为空时按1处理
						String text = et_addCount_count.getText().toString();
						// An empty box counts as 1 and never goes below 1, so "5" becomes 4, while
						// "1" and "" both become "1".
						int count = text.equals("") ? 1 : Integer
								.parseInt(text);
						if (count > 1) {
							count = count - 1;
						}
						et_addCount_count.setText(count + "");
					}
				});
		tv_addCount_plus
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 加法，输入框为空时从0开始加
						String text = et_addCount_count.getText().toString();
						// An empty box counts as 0, so "" becomes "1" and "998" becomes 999; 999
						// stays at 999.
						int count = text.equals("") ? 0 : Integer
								.parseInt(text);
						// 999 is the largest value with three digits, matching the length limit
						// set on the box.
						if (count < 999) {
							count = count + 1;
						}
						et_addCount_count.setText(count + "");
					}
				});
		but_addCount_cancel
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 取消按钮
						addCountDialog.dismiss();
					}
				});
		but_addCount_confirm
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 确定按钮
						if (!et_addCount_count.getText().toString().equals("")) {

							// Reading this on every click means a login made through the login
							// dialog is seen on the next confirm.
							user_id = preferences.getString("user_id", null);

							// When this check returns false, the click does nothing and shows no
							// message.
							if (CheckInternet
									.getNetwrokState(TwoDimensionCodePurchaseActivity.this)) {
								if (user_id != null) {
									// 登录成功后才能跳转到验证订单界面
									Intent intent = new Intent(
											TwoDimensionCodePurchaseActivity.this,
											VerifyCommodityOrderActivity.class);
									// 用户Id
									intent.putExtra("user_id", user_id);
									// 商品Id
									intent.putExtra("leatherId", saleId);
									// 购买数量
									intent.putExtra("buyNum",
											et_addCount_count.getText()
													.toString());
									// 标记来自商品详情页面
									intent.putExtra("isCommodityDetail", true);
									// The dialog is dismissed only after the next screen starts;
									// its dismiss listener then restores the window alpha and the
									// buy bar.
									startActivity(intent);
									addCountDialog.dismiss();
								} else {
									// 登录
									ShowMessage
											.showLoginDialog(TwoDimensionCodePurchaseActivity.this);
								}
							}

						} else {
							// Only an empty box reaches here; a quantity of zero cannot be typed
							// because of the first-digit watcher.
							Toast.makeText(
									TwoDimensionCodePurchaseActivity.this,
									"请输入数量", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window: 0.5f is half transparent behind the dialog,
		// and 1.0f is fully opaque again.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	// =============================上架状态下，初始化控件实例end===============================

	// =============================没有上架状态下的代码块===============================
	// =================没有上架状态下，初始化控件实例=================
	private void initNoPutawayWidgetData() {
		// 没有上架状态下的商品详情
		scrollView_main = (ScrollView) findViewById(R.id.two_dimension_code_commodity_ScrollView_main);
		// Off-shelf views, filled by noPutawaySetValue and shown through scrollView_main.
		tv_pcName = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcName);
		tv_pcType = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcType);
		tv_pcSex = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcSex);
		tv_pcColor = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcColor);
		tv_pcLevel = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcLevel);
		tv_pcSize = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcSize);
		tv_pcClarity = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcClarity);
		tv_pcSource = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcSource);
		tv_pcMaoFeng = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcMaoFeng);
		tv_pcCKNo = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcCKNo);
		// 畜主信息：按二维码查询皮参数，再从那里查看畜主
		layout_skip_pcCKNo = (LinearLayout) findViewById(R.id.two_dimension_code_commodity_linearLayout_skip_pcCKNo);
		// Passes the same scanned code on to the result screen instead of any value from the
		// reply.
		layout_skip_pcCKNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TwoDimensionCodePurchaseActivity.this, TwoDimensionCodeResultActivity.class);
				intent.putExtra("code", getIntent().getStringExtra("code"));
				startActivity(intent);
			}
		});
		tv_pcShippers = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcShippers);
		tv_pcNo = (TextView) findViewById(R.id.two_dimension_code_commodity_parameter_pcNo);

		iv_parameter_pic = (ImageView) findViewById(R.id.two_dimension_code_commodity_parameter_imageView_pic);

		// 其余图片
		iv_parameter_pic1 = (ImageView) findViewById(R.id.two_dimension_code_commodity_parameter_imageView_pic1);
		iv_parameter_pic2 = (ImageView) findViewById(R.id.two_dimension_code_commodity_parameter_imageView_pic2);
		iv_parameter_pic3 = (ImageView) findViewById(R.id.two_dimension_code_commodity_parameter_imageView_pic3);
	}

	// ============获取商品参数值进行和赋值======================
	/**
	 * @getInfo:获取商品参数值进行和赋值
	 */
	private void noPutawaySetValue(JSONObject job) {
		try {
			// The "bean" object and every key below must exist; a missing key throws before
			// scrollView_main is made visible.
			JSONObject jsonObject = job.getJSONObject("bean");
			if (jsonObject.getString("pcName").equals("null")) {
				tv_pcName.setText("");
			} else {
				tv_pcName.setText(jsonObject.getString("pcName"));
			}

			if (jsonObject.getString("pcType").equals("null")) {
				tv_pcType.setText("");
			} else {
				tv_pcType.setText(jsonObject.getString("pcType"));
			}

			if (jsonObject.getString("pcSex").equals("null")) {
				tv_pcSex.setText("");
			} else {
				tv_pcSex.setText(jsonObject.getString("pcSex"));
			}

			if (jsonObject.getString("pcColor").equals("null")) {
				tv_pcColor.setText("");
			} else {
				tv_pcColor.setText(jsonObject.getString("pcColor"));
			}

			if (jsonObject.getString("pcLevel").equals("null")) {
				tv_pcLevel.setText("");
			} else {
				tv_pcLevel.setText(jsonObject.getString("pcLevel"));
			}

			if (jsonObject.getString("pcSize").equals("null")) {
				tv_pcSize.setText("");
			} else {
				tv_pcSize.setText(jsonObject.getString("pcSize"));
			}

			if (jsonObject.getString("pcClarity").equals("null")) {
				tv_pcClarity.setText("");
			} else {
				tv_pcClarity.setText(jsonObject.getString("pcClarity"));
			}

			if (jsonObject.getString("pcSource").equals("null")) {
				tv_pcSource.setText("");
			} else {
				tv_pcSource.setText(jsonObject.getString("pcSource"));
			}

			if (jsonObject.getString("pcMaoFeng").equals("null")) {
				tv_pcMaoFeng.setText("");
			} else {
				tv_pcMaoFeng.setText(jsonObject.getString("pcMaoFeng"));
			}

			if (jsonObject.getString("pcCKNo").equals("null")) {
				tv_pcCKNo.setText("");
			} else {
				tv_pcCKNo.setText(jsonObject.getString("pcCKNo"));
			}

			if (jsonObject.getString("pcShippers").equals("null")) {
				tv_pcShippers.setText("");
			} else {
				tv_pcShippers.setText(jsonObject.getString("pcShippers"));
			}

			if (jsonObject.getString("pcNo").equals("null")) {
				tv_pcNo.setText("");
			} else {
				tv_pcNo.setText(jsonObject.getString("pcNo"));
			}

			// =========加载动物皮详情图片(4张图片)=================
			// 创建FinalBitmap对象
			FinalBitmap finalBitmap = FinalBitmap.create(this);
			// Every image first shows the error drawable, so it keeps that image if no url is
			// loaded into it.
			iv_parameter_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);

			// 创建FinalBitmap对象
			FinalBitmap finalBitmap1 = FinalBitmap.create(this);
			iv_parameter_pic1.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmap1.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap1.configLoadfailImage(R.drawable.ic_http_pic_error);

			// 创建FinalBitmap对象
			FinalBitmap finalBitmap2 = FinalBitmap.create(this);
			iv_parameter_pic2.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmap2.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap2.configLoadfailImage(R.drawable.ic_http_pic_error);

			// 创建FinalBitmap对象
			FinalBitmap finalBitmap3 = FinalBitmap.create(this);
			iv_parameter_pic3.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmap3.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap3.configLoadfailImage(R.drawable.ic_http_pic_error);

			String new_url = jsonObject.getString("pcUrl1");
			System.out.println("=====剩下的两个url地址=======" + new_url);
			// pcUrl1 holds two comma-separated urls, e.g. "a.jpg,b.jpg" loads a.jpg into pic2 and
			// b.jpg into pic3. Without a comma, both keep the error placeholder; an empty part
			// ("a.jpg,") leaves its image on it. Parts after the second are ignored.
			if (new_url.contains(",") == true) {
				String[] array = new_url.split(",", -1);
				finalBitmap2.display(iv_parameter_pic2, array[0]);
				finalBitmap3.display(iv_parameter_pic3, array[1]);
			}
			// The "pcUrl" image fills both the cover and the first lower image.
			finalBitmap.display(iv_parameter_pic, jsonObject.getString("pcUrl"));
			finalBitmap1.display(iv_parameter_pic1,
					jsonObject.getString("pcUrl"));
			// 显示界面数据值
			scrollView_main.setVisibility(View.VISIBLE);
			// Shown after the details are visible, with the server's "msg" text; its confirm
			// button only closes it.
			final CustomDialog dialog = new CustomDialog(
					TwoDimensionCodePurchaseActivity.this,
					R.style.customDialog);
			dialog.setTitle("提示");
			dialog.setMessage(job.getString("msg"));
			dialog.setOnConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (JSONException e) {
			// A parse failure leaves the off-shelf layout hidden if it happens before the
			// visibility call, and skips the message dialog.
			e.printStackTrace();
		}
	}

	// ============返回上一页面======================
	public void onfinishActivity(View v) {
		// Its View parameter matches the method signature that a layout onClick attribute needs.
		finish();
	}

}
