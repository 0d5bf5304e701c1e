/*
 * Shows one commodity's details, chosen by the "saleId" intent extra, and lets the user favourite
 * it, add it to the cart, buy it or share it. onCreate binds the views and registers both share
 * APIs. For a stored user id it first asks the server whether the item is favourited, and only
 * once that request ends, in success or failure, does it fetch the details; with no user id it
 * fetches them at once. The detail reply fills the views and the fields leatherId, sellerId,
 * sellerName, merchant, yanpishiId and shareURL, which the cart request, buy intent, merchant
 * screen and share popup read later. Each request shows a loading dialog in onStart and dismisses
 * it when it ends.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.Merchant;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.Forbid_First_InputZero;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.bm.brarozo.util.ShowMessage;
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
 * @ClassName: CommodityDetailActivity
 * @Description: 商品详情
 */
@SuppressWarnings("deprecation")
public class CommodityDetailActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener {

	private TextView tv_public_title;
	private ImageView iv_left_return, iv_rigth_share;

	private AbPullToRefreshView mAbPullToRefreshView;
	private boolean isFirst = true;
	/**
	 * Set by a pull-down refresh. The next detail reply, successful or failed, then ends the
	 * header animation and clears the flag; the cart request's callbacks test it too.
	 */
	private boolean isRefresh = false;

	/** 数据 */
	private ImageView iv_pic;
	private TextView tv_name, tv_addDate;
	private ImageView iv_fur_type;
	private TextView tv_price, tv_unit, tv_count, tv_source_area, tv_color,
			tv_breed, tv_size, tv_grade, tv_definition, tv_sex, tv_fur_length;
	private TextView tv_textfield;
	private RelativeLayout rlayout_skip_yanpishi;
	private TextView tv_yanpishiName;
	/**
	 * Filled from "ypsId" in the detail reply. Until that reply arrives, a tap on the inspector
	 * row passes an empty id.
	 */
	private String yanpishiId = "";
	private RelativeLayout rlayout_skip_merchant;
	private TextView tv_merchantName;
	private RelativeLayout rlayout_skip_evaluate;

	private ImageView iv_pic1, iv_pic2, iv_pic3;

	private LinearLayout llayout_operate;
	private CheckBox cb_favorites;
	private RadioButton rb_skip_shopping_cart;
	private Button but_save_shopping_cart, but_skip_verify_order;

	/**
	 * Rebuilt on every tap of the cart or buy button. saveShoppingCart dismisses whichever
	 * instance is current after a successful add.
	 */
	private Dialog addCountDialog = null;
	private View addCountView = null;
	private TextView tv_addCount_hint, tv_addCount_minus;
	private EditText et_addCount_count;
	private TextView tv_addCount_plus;
	private Button but_addCount_cancel, but_addCount_confirm;

	private SharedPreferences preferences = null;
	/**
	 * Null when preferences hold no "user_id". Every login-gated action tests for null, and the
	 * value is read again in onResume and on confirm so a login made on another screen takes
	 * effect here.
	 */
	private String user_id = "";

	/**
	 * Starts as an empty Merchant and is filled from the detail reply. It is passed whole to the
	 * merchant screen, so a tap before loading sends the empty object.
	 */
	private Merchant merchant = new Merchant();

	/** 保存购物车时，访问接口需要传递的参数 */
	private String leatherId = "";
	/**
	 * Together with leatherId, these are copied from "saleId", "sellerId" and "sellerName" in the
	 * detail reply. saveShoppingCart posts them, and leatherId also goes to the order screen.
	 */
	private String sellerId = "";
	private String sellerName = "";

	/**
	 * Reset to null whenever the share popup closes by touch, back key or a completed share, so
	 * null means no popup is open.
	 */
	private PopupWindow mPopupWindow = null;
	private View popupWindow_View = null;
	private ImageView iv_share_weixin, iv_share_weibo;

	private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI mWeixinShareAPI = null;

	private final String WEIXBO_APP_ID = "YOUR_WEIBO_APP_KEY";
	IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Stays empty until a detail reply succeeds. The share button refuses to open the popup while
	 * it is empty, so both share targets always get a built link.
	 */
	private String shareURL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		// 从xml文件中加入界面上所有组件的引用。
		initWidgetData();
		// Both share clients are registered here, before any popup can open, so share() only has
		// to build and send messages.
		initWeiXinApi();
		initWeiBoApi(savedInstanceState);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		user_id = preferences.getString("user_id", null);
		// The favourite query calls getCommodityDetailData from both its callbacks. Calling it
		// here as well would fetch the details twice.
		if (user_id != null) {
			// 判断用户是否收藏了当前商品，查询完成后再获取商品详情
			isFavourite();
		} else {
			getCommodityDetailData();
		}
		System.out.println("======买皮详情onCreate=====");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("======买皮详情onResume=====");
		// Read again on every resume, so returning from the login screen enables the login-gated
		// actions without recreating the activity.
		user_id = preferences.getString("user_id", null);
	}

	/**
	 * 从xml文件中加入界面上所有组件的引用,还有设置一些常量
	 */
	private void initWidgetData() {
		// 标题
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("商品详情");
		// 返回按钮
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		// 分享按钮
		iv_rigth_share = (ImageView) findViewById(R.id.public_iv_right_share);
		iv_rigth_share.setVisibility(View.VISIBLE);
		// shareURL is set only inside a successful detail reply, so a non-empty value shows that
		// loading finished.
		iv_rigth_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当商品详情网络请求成功了，基本上就保证了分享信息可用
				if (!shareURL.equals("")) {
					share(v);
				} else {
					Toast.makeText(CommodityDetailActivity.this,
							"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 图片
		iv_pic = (ImageView) findViewById(R.id.commodity_details_imageView_pic);
		iv_pic1 = (ImageView) findViewById(R.id.commodity_details_imageView_below_pic1);
		iv_pic2 = (ImageView) findViewById(R.id.commodity_details_imageView_below_pic2);
		iv_pic3 = (ImageView) findViewById(R.id.commodity_details_imageView_below_pic3);

		// 设置下拉刷新
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.commodity_details_pull_refresh);
		// Hidden until a successful detail reply makes it visible, so no empty page is shown while
		// loading or after a failed load.
		mAbPullToRefreshView.setVisibility(View.GONE);
		// 设置监听器
		mAbPullToRefreshView.setPullRefreshEnable(true);
		// Load-more is off; onFooterLoad only ends the footer state in case it is triggered.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置头部加载时图片
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.anim.progress_circular));
		// 设置尾部加载时图片
		mAbPullToRefreshView.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(
								R.anim.progress_circular));

		tv_name = (TextView) findViewById(R.id.commodity_details_textView_name);
		tv_addDate = (TextView) findViewById(R.id.commodity_details_textView_addDate);
		iv_fur_type = (ImageView) findViewById(R.id.commodity_details_imageView_fur_type);
		tv_price = (TextView) findViewById(R.id.commodity_details_textView_price);
		tv_unit = (TextView) findViewById(R.id.commodity_details_textView_unit);
		tv_count = (TextView) findViewById(R.id.commodity_details_textView_count);
		tv_source_area = (TextView) findViewById(R.id.commodity_details_textView_source_area);
		tv_color = (TextView) findViewById(R.id.commodity_details_textView_color);
		tv_breed = (TextView) findViewById(R.id.commodity_details_textView_breed);
		tv_size = (TextView) findViewById(R.id.commodity_details_textView_size);
		tv_grade = (TextView) findViewById(R.id.commodity_details_textView_grade);
		tv_definition = (TextView) findViewById(R.id.commodity_details_textView_definition);
		tv_sex = (TextView) findViewById(R.id.commodity_details_textView_sex);
		tv_fur_length = (TextView) findViewById(R.id.commodity_details_textView_fur_length);

		tv_textfield = (TextView) findViewById(R.id.commodity_details_textView_textfield);
		/** 验皮师 */
		rlayout_skip_yanpishi = (RelativeLayout) findViewById(R.id.commodity_details_relativeLayout_skip_yanpishi);
		tv_yanpishiName = (TextView) findViewById(R.id.commodity_details_textView_yanpishiName);
		// Passes yanpishiId as it stands, so its value depends on whether the detail reply has
		// arrived.
		rlayout_skip_yanpishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityDetailActivity.this,
						CommodityYanpishiDetailActivity.class);
				intent.putExtra("yanpishiId", yanpishiId);
				startActivity(intent);
			}
		});
		rlayout_skip_merchant = (RelativeLayout) findViewById(R.id.commodity_details_relativeLayout_skip_merchant);
		tv_merchantName = (TextView) findViewById(R.id.commodity_details_textView_merchantName);
		rlayout_skip_merchant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityDetailActivity.this,
						MerchantDetailFrameActivity.class);
				intent.putExtra("merchant", merchant);
				startActivity(intent);
			}
		});
		rlayout_skip_evaluate = (RelativeLayout) findViewById(R.id.commodity_details_relativeLayout_skip_evaluate);
		rlayout_skip_evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityDetailActivity.this,
						CommodityAllEvaluationActivity.class);
				// The evaluation screen gets the same saleId this screen was opened with, not the
				// one from the reply.
				intent.putExtra("saleId", getIntent().getStringExtra("saleId"));
				startActivity(intent);
			}
		});

		// 底部操作栏布局
		llayout_operate = (LinearLayout) findViewById(R.id.commodity_details_LinearLayout_operate_main);
		// 收藏
		cb_favorites = (CheckBox) findViewById(R.id.commodity_details_checkBox_favorites);
		// 购物车
		rb_skip_shopping_cart = (RadioButton) findViewById(R.id.commodity_details_radioButton_skip_shopping_cart);
		// 保存至购物车
		but_save_shopping_cart = (Button) findViewById(R.id.commodity_details_button_save_shopping_cart);
		// 立即购买
		but_skip_verify_order = (Button) findViewById(R.id.commodity_details_button_skip_verify_order);
		// 监听事件
		widgetListener();
	}

	/**
	 * @Title: isFavourite
	 * @Description: 判断用户是否收藏了商品
	 */
	private void isFavourite() {
		// Posts the user and item ids. The reply's "status" decides the checkbox's starting state.
		String url = "http://www.shop.example/mobi/favourite/isExitFavourite.mobi";

		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("type", "2");
		params.put("userId", user_id);
		// 根据该ID判断用户是否收藏了该商品
		params.put("auctionId", getIntent().getStringExtra("saleId"));

		// The detail fetch starts in both callbacks, and in onSuccess before the body is parsed,
		// so it runs even when the reply is not valid JSON.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("==========买皮是否收藏============" + t.toString());
				getCommodityDetailData();
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" means not favourited and "1" means favourited; any other value
					// leaves the checkbox as it is. setChecked fires the change listener, which
					// installs the click handler.
					if (status.equals("0")) {
						cb_favorites.setChecked(false);
						cb_favorites.setText("收藏商品");
					}
					if (status.equals("1")) {
						cb_favorites.setChecked(true);
						cb_favorites.setText("取消收藏");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 查询收藏状态失败也要获取商品详情
				getCommodityDetailData();
			}
		});
	}

	/**
	 * @Title: saveFavourite
	 * @Description: 商品收藏或取消收藏
	 * @param flag
	 *            0表示取消收藏，1表示添加收藏
	 */
	private void saveFavourite(final int flag) {
		// flag 1 appends the save path and flag 0 the delete path. The checkbox handler passes
		// only these two values.
		String url = "http://www.shop.example/mobi/";
		if (flag == 1) {
			url += "favourite/saveFavourite.mobi";
		}
		if (flag == 0) {
			url += "favourite/deleteFavourite.mobi";
		}

		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("type", "2");
		// Here the user id goes under "employeeId", while isFavourite sends it as "userId".
		params.put("employeeId", user_id);
		params.put("auctionId", getIntent().getStringExtra("saleId"));

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// 声明加载
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======收藏操作=========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's "error" text. The checkbox is not reverted on
					// failure, so its label may not match the server.
					if (status.equals("0")) {
						Toast.makeText(CommodityDetailActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						if (flag == 1) {
							Toast.makeText(CommodityDetailActivity.this, "收藏成功！",
									Toast.LENGTH_SHORT).show();
						}
						if (flag == 0) {
							Toast.makeText(CommodityDetailActivity.this, "取消收藏！",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// 初始化加载
				dialog = new Dialog(CommodityDetailActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(CommodityDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityDetailActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 监听事件
	 */
	private void widgetListener() {
		// 保存至购物车
		but_save_shopping_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCountView(v, false);
			}
		});
		// 立即购买
		but_skip_verify_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCountView(v, true);
			}
		});

		// 勾选状态变化时设置点击事件，点击时按勾选状态收藏或取消收藏
		cb_favorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {
				// Each state change replaces the click listener with one bound to the latest
				// isChecked. No click handler exists until the first change, which can come from
				// the user or from isFavourite's setChecked.
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("==========点击checkBox========"
								+ isChecked);
						if (user_id != null) {
							if (isChecked) {
								cb_favorites.setText("取消收藏");
								cb_favorites.setTextColor(0xfff75c4a);
								saveFavourite(1);
							} else {
								cb_favorites.setText("收藏商品");
								cb_favorites.setTextColor(0xff666666);
								saveFavourite(0);
							}
						} else {
							// Unchecking fires the change listener again and rebinds the click
							// handler to false before the login prompt is shown.
							cb_favorites.setChecked(false);
							ShowMessage.showLoginDialog(CommodityDetailActivity.this);
						}
					}
				});
			}
		});

		// 购物车
		rb_skip_shopping_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the network check returns false, the tap does nothing.
				if (CheckInternet.getNetwrokState(CommodityDetailActivity.this)) {
					if (user_id != null) {
						// When the cart screen opened this one, finishing goes back to it instead
						// of stacking a second cart screen.
						if (getIntent().getBooleanExtra("isShoppingCart", false)) {
							finish();
						} else {
							Intent intent = new Intent(
									CommodityDetailActivity.this,
									ShoppingCartActivity.class);
							intent.putExtra("user_id", user_id);
							startActivity(intent);
						}
					} else {
						ShowMessage.showLoginDialog(CommodityDetailActivity.this);
					}
				}
			}
		});
	}

	/**
	 * @Title: hintloginDialog
	 * @Description: 未登录提示框
	 */
	private void hintloginDialog() {
		// A confirm/cancel prompt. Confirm opens the login screen and then dismisses it; cancel
		// only dismisses.
		final CustomDialog dialog = new CustomDialog(this,
				R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录，是否登录？");
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityDetailActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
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

	/**
	 * @Title: addCountView
	 * @Description: 弹出选择数量的对话框
	 * @param v
	 *            被点击的按钮
	 */
	private void addCountView(View v, final boolean isBuy) {
		// A fresh dialog and view are inflated on every call, so the count always restarts at "1"
		// and the fields below point at the newest dialog.
		addCountDialog = new Dialog(this,
				R.style.commodity_add_count_DialogTheme);
		addCountView = LayoutInflater.from(this).inflate(
				R.layout.activity_commodity_detail_add_count_item, null);
		addCountDialog.setContentView(addCountView);
		// 设置屏幕背景透明
		backgroundAlpha(0.5f);

		// The bottom bar is hidden while the dialog shows. The dismiss listener restores the bar
		// and the window alpha on any dismissal, including cancel, a successful buy or a
		// successful cart add.
		llayout_operate.setVisibility(View.GONE);
		addCountDialog.show();
		addCountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 恢复屏幕背景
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
		// 禁止首字母输入0
		et_addCount_count.addTextChangedListener(new Forbid_First_InputZero());
		// 3位数
		et_addCount_count.addTextChangedListener(new MaxInputTextLengthWatchr(
				3, et_addCount_count));
		tv_addCount_plus = (TextView) addCountView
				.findViewById(R.id.commodity_detail_add_count_textView_plus);
		but_addCount_cancel = (Button) addCountView
				.findViewById(R.id.commodity_detail_add_count_button_cancel);
		but_addCount_confirm = (Button) addCountView
				.findViewById(R.id.commodity_detail_add_count_button_confirm);

		// Starts at 1 with the cursor after the text. The watchers limit input to three digits
		// without a leading zero, so parseInt below only sees 1 to 999 or an empty field.
		et_addCount_count.setText("1");
		et_addCount_count.setSelection(et_addCount_count.getText().toString()
				.length());
		if (isBuy) {
			tv_addCount_hint.setText("购买数量");
		} else {
			tv_addCount_hint.setText("加入购物车数量");
		}
		// -
		tv_addCount_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_addCount_count.getText().toString();
				// 输入框为空时恢复为1
				if (text.equals("")) {
					et_addCount_count.setText("1");
					return;
				}
				// Clamps at the lower bound: "5" becomes "4", while "1" is written back as "1".
				int count = Integer.parseInt(text);
				if (count > 1) {
					count--;
				}
				et_addCount_count.setText(String.valueOf(count));
			}
		});
		// +
		tv_addCount_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_addCount_count.getText().toString();
				// 输入框为空时恢复为1
				if (text.equals("")) {
					et_addCount_count.setText("1");
					return;
				}
				int count = Integer.parseInt(text);
				// The cap of 999 matches the three-digit input limit: "998" becomes "999", and
				// "999" stays "999".
				if (count < 999) {
					count++;
				}
				et_addCount_count.setText(String.valueOf(count));
			}
		});
		// 取消
		but_addCount_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addCountDialog.dismiss();
			}
		});
		// 确定
		but_addCount_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty count only shows a prompt, and the dialog stays open.
				if (!et_addCount_count.getText().toString().equals("")) {
					// Read again here so a login made while the dialog was open is picked up.
					user_id = preferences.getString("user_id", null);
					if (isBuy) {
						if (CheckInternet
								.getNetwrokState(CommodityDetailActivity.this)) {
							if (user_id != null) {
								Intent intent = new Intent(
										CommodityDetailActivity.this,
										VerifyCommodityOrderActivity.class);
								intent.putExtra("user_id", user_id);
								intent.putExtra("leatherId", leatherId);
								intent.putExtra("buyNum", et_addCount_count
										.getText().toString());
								intent.putExtra("isCommodityDetail", true);
								startActivity(intent);
								// Only the buy path dismisses the dialog itself. The cart path
								// leaves it open until saveShoppingCart gets status "1", so a
								// failed add can be retried.
								addCountDialog.dismiss();
							} else {
								ShowMessage.showLoginDialog(CommodityDetailActivity.this);
							}
						}
					} else {
						if (CheckInternet
								.getNetwrokState(CommodityDetailActivity.this)) {
							if (user_id != null) {
								saveShoppingCart();
							} else {
								ShowMessage.showLoginDialog(CommodityDetailActivity.this);
							}
						}
					}
				} else {
					Toast.makeText(CommodityDetailActivity.this, "请输入数量",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * @Title: backgroundAlpha
	 * @Description: 背景的透明度
	 * @param bgAlpha
	 *            1表示不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's alpha. Dialogs and the share popup pass 0.5f to dim the screen,
		// and each closing path passes 1.0f to restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 下拉刷新操作
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// Both branches make the same call. The refresh always refetches details only and leaves
		// the favourite state as it is.
		isRefresh = true;
		if (user_id != null) {
			getCommodityDetailData();
		} else {
			getCommodityDetailData();
		}
	}

	/**
	 * 上拉加载操作
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Load-more is disabled in initWidgetData, so this only ends the footer state.
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	/**
	 * @Title: getCommodityDetailData
	 * @Description: 获取商品详情数据
	 */
	private void getCommodityDetailData() {
		// Posts only saleId. A reply with "status" "1" fills every view and the fields that later
		// requests depend on.
		String url = "http://www.shop.example/mobi/commodity/queryObjectByID.mobi";

		FinalHttp finalHttp = new FinalHttp();
		
		// A 15 s timeout; the favourite requests use the library default.
		finalHttp.configTimeout(15000);

		AjaxParams params = new AjaxParams();
		params.put("saleId", getIntent().getStringExtra("saleId"));

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=========买皮详情==========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(CommodityDetailActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						// Each image shows the loading drawable while it downloads and the error
						// drawable if the download fails.
						FinalBitmap finalBitmapl = FinalBitmap
								.create(CommodityDetailActivity.this);
						finalBitmapl
								.configLoadingImage(R.drawable.ic_http_pic_load);
						finalBitmapl
								.configLoadfailImage(R.drawable.ic_http_pic_error);
						// 先显示默认图片
						iv_pic.setImageResource(R.drawable.ic_http_pic_error);
						// All four image views are reset to the error drawable first, so a slot
						// with no matching file in the reply keeps that image.
						iv_pic1.setImageResource(R.drawable.ic_http_pic_error);
						iv_pic2.setImageResource(R.drawable.ic_http_pic_error);
						iv_pic3.setImageResource(R.drawable.ic_http_pic_error);
						// 填充数据
						JSONArray picArray = job.getJSONArray("sysFile");
						// Remembers the first type "2" image so that it fills iv_pic2 and later
						// ones go to iv_pic3. For type "2" files A, B and C, A goes to iv_pic2,
						// then B and then C to iv_pic3, so C is shown.
						String url2 = "";
						for (int i = 0; i < picArray.length(); i++) {
							JSONObject picObject = picArray.optJSONObject(i);
							// A type "1" file fills both the large picture and the first
							// thumbnail. If there are several, the last one wins.
							if (picObject.getString("moduleType").equals("1")) {
								finalBitmapl.display(iv_pic,
										picObject.getString("url"));
								finalBitmapl.display(iv_pic1,
										picObject.getString("url"));
							}
							if (picObject.getString("moduleType").equals("2")) {
								if (url2.equals("")) {
									finalBitmapl.display(iv_pic2,
											picObject.getString("url"));
									url2 = picObject.getString("url");
								} else {
									finalBitmapl.display(iv_pic3,
											picObject.getString("url"));
								}
							}
						}
						JSONObject commodityObject = job
								.getJSONObject("commodity");
						// The share link is built from the reply's saleId, and setting it is what
						// enables the share button.
						shareURL = "http://www.shop.example/mobi/"
								+ "commodity/shareDetails.mobi?saleId="
								+ commodityObject.getString("saleId");
						// 表皮、卖家信息
						leatherId = commodityObject.getString("saleId");
						// Stored for saveShoppingCart, which sends these seller fields with the
						// cart request.
						sellerId = commodityObject.getString("sellerId");
						sellerName = commodityObject.getString("sellerName");
						// 基本信息
						tv_name.setText(commodityObject.getString("saleName"));
						tv_addDate.setText(commodityObject.getString("adddate"));
						tv_price.setText("￥"
								+ commodityObject.getString("saleDwjg"));
						tv_unit.setText(commodityObject.getString("saleCsdw"));
						// org.json's getString returns the text "null" for a JSON null. That case
						// is shown as "0", while the other fields would show the word as is.
						if (commodityObject.getString("saleCount").equals(
								"null")) {
							tv_count.setText("0");
						} else {
							tv_count.setText(commodityObject
									.getString("saleCount"));
						}
						tv_source_area.setText(commodityObject
								.getString("saleLy"));
						tv_color.setText(commodityObject.getString("saleYs"));
						tv_breed.setText(commodityObject.getString("salePz1"));
						tv_size.setText(commodityObject.getString("saleCc"));
						tv_grade.setText(commodityObject.getString("saleJb"));
						tv_definition
								.setText(commodityObject.getString("saleQxd"));
						tv_sex.setText(commodityObject.getString("saleXb"));
						tv_fur_length.setText(commodityObject
								.getString("saleMf"));
						tv_textfield
								.setText(commodityObject.getString("textfield"));
						// The merchant object passed to the merchant screen is filled from the
						// same reply, with "score" and "buyNum" as its rating and trade count.
						merchant.setMid(commodityObject.getString("sellerId"));
						merchant.setName(commodityObject
								.getString("sellerName"));
						merchant.setZonghe(commodityObject.getString("score"));
						merchant.setJiaoyi(commodityObject.getString("buyNum"));
						tv_merchantName.setText(commodityObject
								.getString("sellerName"));

						tv_yanpishiName
								.setText(commodityObject.getString("saleYps"));
						yanpishiId = commodityObject.getString("ypsId");


						// Only the values "蓝" and "红" set a badge; any other value leaves the
						// image view's background unchanged.
						if (commodityObject.getString("saleFenlei").equals("蓝")) {
							iv_fur_type
									.setBackgroundResource(R.drawable.ic_commodity_detail_blue_fur);
						}
						if (commodityObject.getString("saleFenlei").equals("红")) {
							iv_fur_type
									.setBackgroundResource(R.drawable.ic_commodity_details_redness_fur);
						}

						// Shown only after a successful parse. A reply with status "0" or a JSON
						// error leaves the page and bottom bar hidden.
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						llayout_operate.setVisibility(View.VISIBLE);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whatever the status or parse outcome, so a pull-down refresh always ends
				// its animation.
				if (isRefresh) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					isRefresh = false;
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityDetailActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(CommodityDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityDetailActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				if (isRefresh) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					isRefresh = false;
				}
			}
		});

	}

	/**
	 * @Title: saveShoppingCart
	 * @Description: 保存至购物车
	 */
	private void saveShoppingCart() {
		// Posts the user, item, seller and typed quantity. It is called only from the dialog's
		// confirm button, so et_addCount_count belongs to the open dialog.
		String url = "http://www.shop.example/mobi/shopping/insertShopping.mobi";

		FinalHttp finalHttp = new FinalHttp();

		finalHttp.configTimeout(15000);

		AjaxParams params = new AjaxParams();
		params.put("userCode", user_id);

		// 表皮、卖家信息在获取商品详情时设置
		params.put("leatherId", leatherId);
		params.put("sellerId", sellerId);
		params.put("sellerName", sellerName);
		params.put("buyNum", et_addCount_count.getText().toString());

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=========添加购物车==========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(CommodityDetailActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						// The dialog is closed only on success. With status "0" it stays open
						// beside the server's error text.
						addCountDialog.dismiss();
						Toast.makeText(CommodityDetailActivity.this, "添加购物车成功",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Checks the same refresh flag as the detail request and ends a pull-down refresh
				// still in progress.
				if (isRefresh) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					isRefresh = false;
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityDetailActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(CommodityDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityDetailActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				if (isRefresh) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					isRefresh = false;
				}
			}
		});
	}

	private void share(View v) {
		popupWindow_View = LayoutInflater.from(this).inflate(
				R.layout.activity_product_details_share_item, null);
		// The last argument makes the popup focusable, which lets the content view below receive
		// the back key.
		mPopupWindow = new PopupWindow(popupWindow_View,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.share_popwin_anim_style);
		// Anchored to the bottom of the screen that holds the clicked view, with the window dimmed
		// behind it.
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// 设置屏幕背景透明
		backgroundAlpha(0.5f);

		// A touch that reaches the popup's root view closes the popup and restores the window.
		// Returning false leaves the event unconsumed.
		popupWindow_View.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
					backgroundAlpha(1.0f);
				}
				return false;
			}
		});
		// The content view must be focusable in touch mode to receive key events. Without it, the
		// back-key listener below would not see the back key.
		popupWindow_View.setFocusable(true);
		popupWindow_View.setFocusableInTouchMode(true);
		// On back, closes the popup and restores the window alpha, then returns false so the event
		// is not consumed.
		popupWindow_View.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						backgroundAlpha(1.0f);
					}
				}
				return false;
			}
		});

		iv_share_weixin = (ImageView) popupWindow_View
				.findViewById(R.id.product_details_share_imageView_weixin);
		iv_share_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				weixinSendMessage();
			}
		});
		iv_share_weibo = (ImageView) popupWindow_View
				.findViewById(R.id.product_details_share_imageView_weibo);
		iv_share_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				weiboSendMessage();
			}
		});
	}

	/**
	 * @Title: initWeiXinApi
	 * @Description: 微信信息分享Api
	 */
	public void initWeiXinApi() {
		// The client is built on the application context and registered with the same app id
		// before any share is sent.
		mWeixinShareAPI = WXAPIFactory.createWXAPI(getApplicationContext(),
				WEIXIN_APP_ID, true);
		mWeixinShareAPI.registerApp(WEIXIN_APP_ID);
	}

	// 分享到微信朋友圈
	private void weixinSendMessage() {
		// The popup is closed and the window restored only when the app is installed. Otherwise
		// the popup stays open and a toast explains why.
		if (mWeixinShareAPI.isWXAppInstalled()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			backgroundAlpha(1.0f);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "皮皮拍";
			msg.description = "我在皮皮拍应用发现一件好的皮子";
			// The app icon is decoded again on each share and used as the link thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_brarozo_icon);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction tag.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// WXSceneTimeline posts the link to the timeline rather than to a chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			mWeixinShareAPI.sendReq(req);
		} else {
			Toast.makeText(this, "您还没有安装微信！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @Title: initWeiBoApi
	 * @Description: 微博分享Api
	 */
	private void initWeiBoApi(Bundle savedInstanceState) {
		// The saved-state bundle is not used. The client is created with the app key and
		// registered once at startup.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIXBO_APP_ID);
		mWeiboShareAPI.registerApp();
	}

	private void weiboSendMessage() {
		// Like the other share method, this closes the popup only when the app is installed and
		// toasts otherwise.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			backgroundAlpha(1.0f);
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			WebpageObject mediaObject = new WebpageObject();
			// Each share gets a newly generated GUID as the web page object's identifier.
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = "皮皮拍";
			mediaObject.description = "";

			// 设置网页对象的缩略图
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_brarozo_icon);
			mediaObject.setThumbImage(thumb);
			// The web page object carries shareURL as its action link, beside an empty description
			// and empty default text.
			mediaObject.actionUrl = shareURL;
			mediaObject.defaultText = "";

			weiboMessage.mediaObject = mediaObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// Sent with this activity as the context, together with the multi-message built above.
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(this, "您还没有安装微博！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * onfinishActivity:(关闭当前页面). <br/>
	 * 
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// Closes this screen. Its single View parameter fits the signature of a click callback.
		finish();
	}
}
