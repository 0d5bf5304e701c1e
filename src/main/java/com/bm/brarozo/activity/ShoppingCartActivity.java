/*
 * Shows the signed-in user's shopping cart as a list of group headers, each followed by its items,
 * and lets the user tick items, change quantities, delete items and go to checkout with the ticked
 * ones. Every server call is an asynchronous POST that shows a loading dialog until it succeeds or
 * fails. A successful quantity change or delete clears the list and reloads the whole cart from
 * the server. The list, the header keys and the shop-id to ticked map are shared by the loader,
 * refreshData, the adapter and the click handlers. refreshData recomputes the total and the
 * select-all box after each change to that state.
 */
package com.bm.brarozo.activity;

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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.ShoppingCart;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.Forbid_First_InputZero;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 购物车
 */
public class ShoppingCartActivity extends Activity {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	/**
	 * Names of the groups read from the server response. A list entry that is one of these names
	 * is a header row, not an item. Names are added on every load and nothing here removes them;
	 * contains checks give the same answer with repeated names.
	 */
	private List<String> groupkey = new ArrayList<String>();

	private ListView lv_list = null;
	private ShoppingCartAdapter adapter = null;
	/**
	 * Mixed list that backs the ListView: header name Strings, each followed by its ShoppingCart
	 * items, in response order. Code that casts an entry to ShoppingCart first checks it against
	 * groupkey.
	 */
	private List<Object> list_Object = null;

	/**
	 * Stays true until the first load that returns at least one entry. That load creates the
	 * adapter. While it is true, onResume does not reload, because onCreate has already started a
	 * load.
	 */
	private Boolean isFirst = true;

	private LinearLayout llayout_main = null;
	private TextView tv_hint = null;

	private CheckBox checkBox_all = null;
	private TextView tv_totalPrice = null;
	private Button but_skip_verify_order = null;

	/**
	 * Tick state keyed by shop id. getView and refreshData unbox a value for every item in the
	 * list, so each listed item needs an entry here, which the loader adds.
	 */
	private Map<String, Boolean> shoppingCart_CheckBox_Map = null;

	private Dialog editCountDialog = null;
	private View editCountView = null;

	private TextView tv_editCount_hint = null;
	private TextView tv_editCount_minus = null;
	private EditText et_editCount_count = null;
	private TextView tv_editCount_plus = null;

	private Button but_editCount_cancel = null;
	private Button but_editCount_confirm = null;

	/**
	 * Used both as the request code and as the result code that onActivityResult expects back from
	 * the order screen.
	 */
	private int requestCode_payment = 1010;

	/**
	 * Items found ticked by the last refreshData call. onActivityResult removes exactly these
	 * items from the list after an order succeeds. The field stays null until refreshData first
	 * runs.
	 */
	private List<ShoppingCart> list_ShoppingCarts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart_list);

		initWidgetData();
		getShoppingCartData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads when returning from another screen, such as the detail screen, so that changes
		// made there appear. Ticks on items already in the cart are kept.
		if (!isFirst) {
			System.out.println("=======activity购物车onResume==========");
			getShoppingCartData();
		}
	}

	/*
	 * 初始化页面控件和数据
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("购物车");

		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		lv_list = (ListView) findViewById(R.id.shopping_cart_list_listview_commodity_list);
		list_Object = new ArrayList<Object>();

		llayout_main = (LinearLayout) findViewById(R.id.shopping_cart_list_linearLayout_commodity_list_main);
		tv_hint = (TextView) findViewById(R.id.shopping_cart_list_textView_hint);
		checkBox_all = (CheckBox) findViewById(R.id.shopping_cart_list_checkBox_commodity_checkBox);
		tv_totalPrice = (TextView) findViewById(R.id.shopping_cart_list_textView_total_price);
		but_skip_verify_order = (Button) findViewById(R.id.shopping_cart_list_button_skip_verify_order);

		shoppingCart_CheckBox_Map = new HashMap<String, Boolean>();

		widgetListener();

	}

	/*
	 * 初始化点击事件
	 */
	private void widgetListener() {
		// Select-all box. The change callback only installs a click listener that captures the new
		// state. On a user tap, CompoundButton toggles first and then calls the click listener, so
		// the map update runs with the new value. When refreshData calls setChecked, only the
		// listener is replaced and the item ticks stay as they are.
		checkBox_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {

				buttonView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						System.out.println("======是否全选====="
								+ isChecked);
						// Sets every item entry to the new state, skipping header rows, which have
						// no shop id.
						if (isChecked) {

							for (int i = 0; i < list_Object.size(); i++) {

								if (!groupkey.contains(list_Object
										.get(i))) {

									ShoppingCart shoppingCart = (ShoppingCart) list_Object
											.get(i);

									shoppingCart_CheckBox_Map.put(
											shoppingCart.getShoppid(),
											true);

								}
							}

						} else {
							for (int i = 0; i < list_Object.size(); i++) {

								if (!groupkey.contains(list_Object
										.get(i))) {

									ShoppingCart shoppingCart = (ShoppingCart) list_Object
											.get(i);

									shoppingCart_CheckBox_Map.put(
											shoppingCart.getShoppid(),
											false);

								}
							}
						}
						// Recomputes the total, and the item rows redraw their boxes from the map.
						refreshData();
					}
				});

			}
		});

		but_skip_verify_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String ids = "";
				String shoppingIds = "";

				// Collects the leather ids and shop ids of the ticked items, each followed by a
				// comma. For example, ticked items with leather ids 7 and 9 give "7,9,".
				for (int i = 0; i < list_Object.size(); i++) {

					if (!groupkey.contains(list_Object.get(i))) {

						ShoppingCart shoppingCart = (ShoppingCart) list_Object
								.get(i);

						// The unboxing needs a map entry for every listed item; the loader adds
						// one for each.
						if (shoppingCart_CheckBox_Map.get(shoppingCart
								.getShoppid())) {
							ids += shoppingCart.getLeatherid()
									+ ",";
							shoppingIds += shoppingCart.getShoppid()
									+ ",";
						}

					}

				}

				// An empty string means nothing is ticked, so a toast is shown and checkout does
				// not start.
				if (!ids.equals("")) {

					System.out.println("皮子ID==========="
							+ ids.substring(0, ids.lastIndexOf(",")));

					// Cuts off the trailing comma: "7,9," becomes "7,9". The shop-id string is
					// trimmed the same way.
					ids = ids.substring(0, ids.lastIndexOf(","));

					shoppingIds = shoppingIds.substring(0,
							shoppingIds.lastIndexOf(","));

					// If there is no connection, the tap does nothing here.
					if (CheckInternet.getNetwrokState(ShoppingCartActivity.this)) {
						Intent intent = new Intent(
								ShoppingCartActivity.this,
								VerifyCommodityOrderActivity.class);
						intent.putExtra("user_id", getIntent()
								.getStringExtra("user_id"));
						intent.putExtra("ids", ids);
						intent.putExtra("shoppIds", shoppingIds);
						// Started for a result so that onActivityResult can drop the ordered items
						// when the order screen returns the same code.
						startActivityForResult(intent, requestCode_payment);
					}

				} else {
					Toast.makeText(ShoppingCartActivity.this,
							"请选择需要结算的商品", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/*
	 * 购物车回调数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal requestCode_payment. Any other result, such as a back press,
		// leaves the cart unchanged.
		if (requestCode == requestCode_payment
				&& resultCode == requestCode_payment) {

			/** 返回的商品ID **/
			String shoppIds = data.getStringExtra("shoppIds");
			System.out.println("=====确定订单返回给购物车的数据==="
					+ shoppIds);

			// The returned shop ids are comma separated, as sent at checkout. For example, "12,15"
			// removes the tick entries for 12 and 15.
			String[] shoppIds_array = shoppIds.split(",");

			for (int i = 0; i < shoppIds_array.length; i++) {
				System.out.println("========" + shoppIds_array[i]);
				shoppingCart_CheckBox_Map.remove(shoppIds_array[i]);
			}

			// Removes from the list the items that were ticked at the last refreshData, which are
			// the ones sent to checkout. Their header rows stay in the list.
			if (list_ShoppingCarts.size() > 0) {

				for (int i = 0; i < list_ShoppingCarts.size(); i++) {
					list_Object.remove(list_ShoppingCarts.get(i));
				}
				adapter.notifyDataSetChanged();

			}

		}
	}

	/*
	 * 更新数据
	 */
	public void refreshData() {

		// Rebuilds the ticked-items snapshot and the total from scratch on each call.
		list_ShoppingCarts = new ArrayList<ShoppingCart>();

		int totalPrice = 0;
		int check_Number = 0;
		for (int i = 0; i < list_Object.size(); i++) {

			if (!groupkey.contains(list_Object.get(i))) {

				ShoppingCart shoppingCart = (ShoppingCart) list_Object
						.get(i);

				if (shoppingCart_CheckBox_Map.get(shoppingCart.getShoppid())) {

					// Price and buynum are integer strings, and the total is the sum of price
					// times quantity over the ticked items. For example, items of 30×2 and 15×1
					// give 75, shown as ￥75.
					totalPrice += Integer.parseInt(shoppingCart.getPrice())
							* Integer.parseInt(shoppingCart.getBuynum());

					list_ShoppingCarts.add(shoppingCart);

					check_Number++;
				}
			}

		}

		System.out.println("=====选中的数量======" + check_Number + "=====选中的总价钱======"
				+ totalPrice + "=====选中的对象个数======" + list_ShoppingCarts.size());

		// The all box is checked only when every entry in the map is ticked. Setting it here only
		// re-arms its click listener (see widgetListener), so the item ticks are not changed.
		if (shoppingCart_CheckBox_Map.size() == check_Number) {
			checkBox_all.setChecked(true);
		} else {
			checkBox_all.setChecked(false);
		}

		tv_totalPrice.setText("￥" + totalPrice);

		// The adapter is null until the first load that returns entries, so refreshData can run
		// before then without a list to redraw.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 获取购物车数据
	 */
	private void getShoppingCartData() {

		String url = "http://www.shop.example/mobi/shopping/queryShoppingByPage.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// 15 second timeout. A timeout reaches onFailure, which shows the toast and closes the
		// loading dialog.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userCode", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// Loading dialog created in onStart and closed in onSuccess or onFailure, so onStart
			// must run first.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=======购物车列表=======" + t.toString());

				/**
				 * Json数据解析
				 */
				try {

					JSONObject job = new JSONObject(t.toString());

					// Status "0" shows the server's error text. Status "1" carries the cart. With
					// any other value only the dialog is closed.
					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(ShoppingCartActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {

						List<Object> new_listObject = new ArrayList<Object>();
						int shoppingCartTotalnum = 0;

						// Every top-level key other than status is a group name whose value is an
						// array of item objects. The key is added as a header row, followed by its
						// items.
						Iterator<String> keys = job.keys();

						while (keys.hasNext()) {

							String key = keys.next();
							if (key.equals("status")) {
								continue;
							}
							new_listObject.add(key);
							groupkey.add(key);

							final JSONArray rArray = job.getJSONArray(key);

							if (rArray != null && rArray.length() > 0) {

								for (int i = 0; i < rArray.length(); i++) {
									shoppingCartTotalnum++;

									final JSONObject shoppingCartObject = rArray.optJSONObject(i);
									final ShoppingCart shoppingCart = new ShoppingCart();

									shoppingCart.setLeatherid(shoppingCartObject.getString("leatherid"));
									shoppingCart.setShoppid(shoppingCartObject.getString("shoppid"));
									shoppingCart.setSaleUrl(shoppingCartObject.getString("url"));
									shoppingCart.setSaleFenlei(shoppingCartObject.getString("saleFenlei"));
									shoppingCart.setSalename(shoppingCartObject.getString("salename"));
									// The item price is read from the totlepirce field.
									// refreshData multiplies it by buynum.
									shoppingCart.setPrice(shoppingCartObject.getString("totlepirce"));
									shoppingCart.setSaleUnit(shoppingCartObject.getString("saleCsdw"));
									shoppingCart.setBuynum(shoppingCartObject.getString("buynum"));

									new_listObject.add(shoppingCart);

									// 新加入的商品默认不选中
									if (isFirst || !shoppingCart_CheckBox_Map.containsKey(shoppingCart.getShoppid())) {
										// Items that were already in the map keep their tick
										// across reloads. Only unseen shop ids, or every item on
										// the first load, start as false.
										shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), false);
									}

								}

							}

						}

						// A response with no groups shows the hint view and hides the list and
						// footer.
						if (new_listObject.size() > 0) {

							// The first non-empty load creates and attaches the adapter and clears
							// isFirst. Later loads replace the list contents in place.
							if (isFirst) {
								list_Object.addAll(new_listObject);
								adapter = new ShoppingCartAdapter();
								lv_list.setAdapter(adapter);
								isFirst = false;
							} else {
								// Cleared before the refill so that a reload replaces rows instead
								// of adding to them.
								list_Object.clear();
								list_Object.addAll(new_listObject);
								adapter.notifyDataSetChanged();
							}

							tv_hint.setVisibility(View.GONE);
							llayout_main.setVisibility(View.VISIBLE);
						} else {

							tv_hint.setVisibility(View.VISIBLE);
							llayout_main.setVisibility(View.GONE);

						}

						// The title counts items across all groups, not headers. For example, two
						// groups with 2 and 3 items show (5).
						if (shoppingCartTotalnum != 0) {
							tv_public_title.setText("购物车 (" + shoppingCartTotalnum + ")");
						} else {
							tv_public_title.setText("购物车");
						}

						// Runs after the list is filled, so the total and the select-all box match
						// the new data.
						refreshData();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after a parse error as well, because the catch block does not return.
				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				// Shown before the content view is set, using a separate loading style. Each
				// request creates its own dialog instance.
				dialog = new Dialog(ShoppingCartActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(ShoppingCartActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ShoppingCartActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

		});

	}

	/*
	 * 提交服务器更改商品数量
	 */
	private void updateShoppingCartNumber(final String shoppId,
			final String buyNum) {

		String url = "http://www.shop.example/mobi/shopping/editNum.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("shoppId", shoppId);
		params.put("buyNum", buyNum);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=======更改购物车商品的数量======="
						+ t.toString());

				/**
				 * Json数据解析
				 */
				try {

					JSONObject job = new JSONObject(t.toString());

					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(ShoppingCartActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {

						// On success the list is emptied and redrawn, then reloaded. Because
						// isFirst is already false, the reload refills the same adapter and keeps
						// the existing ticks.
						list_Object.clear();
						adapter.notifyDataSetChanged();

						getShoppingCartData();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(ShoppingCartActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(ShoppingCartActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ShoppingCartActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

		});

	}

	/*
	 * 弹出修改商品数量的对话框
	 */
	private void editShoppingCartNumber(final String shoppId,
			final String buyNum) {
		// Each call inflates a new dialog and rebinds the edit fields, so the fields always point
		// at the dialog currently shown.
		editCountDialog = new Dialog(this, R.style.customDialog);
		editCountView = LayoutInflater.from(this).inflate(
				R.layout.activity_commodity_detail_add_count_item, null);
		editCountDialog.setContentView(editCountView);
		editCountDialog.show();

		tv_editCount_hint = (TextView) editCountView
				.findViewById(R.id.commodity_detail_add_count_textView_hint);
		tv_editCount_minus = (TextView) editCountView
				.findViewById(R.id.commodity_detail_add_count_textView_minus);
		et_editCount_count = (EditText) editCountView
				.findViewById(R.id.commodity_detail_add_count_editText_count);
		// The two watchers limit the field's input, one by its first character and one to a length
		// of 3, which matches the 999 cap on the plus button.
		et_editCount_count
				.addTextChangedListener(new Forbid_First_InputZero());
		et_editCount_count.addTextChangedListener(new MaxInputTextLengthWatchr(
				3, et_editCount_count));
		tv_editCount_plus = (TextView) editCountView
				.findViewById(R.id.commodity_detail_add_count_textView_plus);

		but_editCount_cancel = (Button) editCountView
				.findViewById(R.id.commodity_detail_add_count_button_cancel);
		but_editCount_confirm = (Button) editCountView
				.findViewById(R.id.commodity_detail_add_count_button_confirm);

		et_editCount_count.setText(buyNum);
		et_editCount_count.setSelection(et_editCount_count.getText()
				.toString().length());
		tv_editCount_hint.setText("编辑数量");

		tv_editCount_minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = et_editCount_count.getText().toString();
				int count = text.equals("") ? 1 : Integer.parseInt(text);// 数量为空时按最少的1件算
				// The count stays at 1 or more. For example, "1" stays "1" and "4" becomes "3".
				if (count > 1) {
					count--;
				}
				et_editCount_count.setText(count + "");
			}
		});

		tv_editCount_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = et_editCount_count.getText().toString();
				int count = text.equals("") ? 0 : Integer.parseInt(text);// 数量为空时从0加起
				// The count is capped at 999. For example, "999" stays "999", and an empty field
				// becomes "1".
				if (count < 999) {
					count++;
				}
				et_editCount_count.setText(count + "");
			}
		});

		but_editCount_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editCountDialog.dismiss();
			}
		});

		but_editCount_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is rejected with a toast, and the dialog stays open.
				if (!et_editCount_count.getText().toString().equals("")) {

					// The dialog closes only when the update request is sent. If there is no
					// connection, it stays open with the entered value.
					if (CheckInternet.getNetwrokState(ShoppingCartActivity.this)) {
						updateShoppingCartNumber(shoppId, et_editCount_count
								.getText().toString());
						editCountDialog.dismiss();
					}

				} else {
					Toast.makeText(ShoppingCartActivity.this, "请输入数量",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/*
	 * 删除购物车商品
	 */
	private void deleteShoppingCartCommodity(final String shoppId) {

		String url = "http://www.shop.example/mobi/shopping/del.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("shoppId", shoppId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("=======删除购物车的商品======="
						+ t.toString());

				/**
				 * Json数据解析
				 */
				try {

					JSONObject job = new JSONObject(t.toString());

					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(ShoppingCartActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {

						/**
						 * 从全选确定字段中移出
						 */
						shoppingCart_CheckBox_Map.remove(shoppId);

						// The shop id was already removed from the tick map just above, so the
						// deleted item no longer counts toward the select-all comparison. The list
						// is then emptied and reloaded from the server.
						list_Object.clear();
						adapter.notifyDataSetChanged();

						getShoppingCartData();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(ShoppingCartActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(ShoppingCartActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ShoppingCartActivity.this,
						"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

		});

	}

	/*
	 * ListView Adapter
	 */
	private class ShoppingCartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count includes the header rows, because list_Object holds headers and items
			// together.
			return list_Object.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Object.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {

			// Header rows cannot be selected or pressed. Item rows fall back to the default.
			if (groupkey.contains(this.getItem(position))) {
				return false;
			}

			return super.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = null;

			// A new row view is inflated on every call instead of reusing convertView. The layout
			// depends on whether the entry is a header name or an item.
			if (groupkey.contains(this.getItem(position))) {

				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.activity_shopping_cart_list_group_item, null);

				TextView tv_group_name = (TextView) view
						.findViewById(R.id.shopping_cart_list_group_item_name);

				tv_group_name.setText((CharSequence) list_Object.get(position));

			} else {

				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.activity_shopping_cart_list_child_item, null);

				final LinearLayout llayout_mian = (LinearLayout) view
						.findViewById(R.id.shopping_cart_list_child_item_linearLayout_main);

				final CheckBox checkBox_one = (CheckBox) view
						.findViewById(R.id.shopping_cart_list_child_item_checkBox_one);

				final ImageView iv_child_pic = (ImageView) view
						.findViewById(R.id.shopping_cart_list_child_item_imageView_pic);

				final ImageView iv_child_fur_type = (ImageView) view
						.findViewById(R.id.shopping_cart_list_child_item_imageView_fur_type);

				final TextView tv_child_name = (TextView) view
						.findViewById(R.id.shopping_cart_list_child_item_textView_name);
				final TextView tv_child_price = (TextView) view
						.findViewById(R.id.shopping_cart_list_child_item_textView_price);
				final TextView tv_child_unit = (TextView) view
						.findViewById(R.id.shopping_cart_list_child_item_textView_unit);

				final TextView tv_child_minus = (TextView) view
						.findViewById(R.id.shopping_cart_list_child_item_textView_minus);
				final TextView tv_child_count = (TextView) view
						.findViewById(R.id.shopping_cart_list_child_item_textView_count);
				final TextView tv_child_plus = (TextView) view
						.findViewById(R.id.shopping_cart_list_child_item_textView_plus);

				final ImageView iv_child_delete = (ImageView) view
						.findViewById(R.id.shopping_cart_list_child_item_imageView_delete);

				final ShoppingCart shoppingCart = (ShoppingCart) list_Object
						.get(position);

				// The box is set from the map before its listener is attached, so binding a row
				// does not change the map.
				checkBox_one.setChecked(shoppingCart_CheckBox_Map
						.get(shoppingCart.getShoppid()));

				// Same two-step pattern as the select-all box: a user tap toggles the box,
				// installs a listener that holds the new state and runs it at once. The listener
				// writes the tick to the map and then calls refreshData.
				checkBox_one
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									final boolean isChecked) {

								buttonView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												if (isChecked) {
													shoppingCart_CheckBox_Map
															.put(shoppingCart
																	.getShoppid(),
																	true);
												} else {
													shoppingCart_CheckBox_Map
															.put(shoppingCart
																	.getShoppid(),
																	false);
												}

												refreshData();

											}
										});

							}
						});

				// Loads the item picture from its URL, showing the loading drawable until it
				// arrives and the error drawable if it fails.
				FinalBitmap finalBitmapl = FinalBitmap
						.create(ShoppingCartActivity.this);
				finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
				finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
				finalBitmapl.display(iv_child_pic, shoppingCart.getSaleUrl());

				/**
				 * 皮草分类类型
				 */
				if (shoppingCart.getSaleFenlei().equals("蓝")) {
					// Only these two category values get a marker drawable. Any other value leaves
					// the image view's default background.
					iv_child_fur_type
							.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
				}
				if (shoppingCart.getSaleFenlei().equals("红")) {
					iv_child_fur_type
							.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
				}

				tv_child_name.setText(shoppingCart.getSalename());
				tv_child_price.setText("¥" + shoppingCart.getPrice());
				tv_child_unit.setText("出售单位：" + shoppingCart.getSaleUnit());
				tv_child_count.setText(shoppingCart.getBuynum());
				// Tapping the count opens the edit dialog with the current quantity already filled
				// in.
				tv_child_count.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						editShoppingCartNumber(shoppingCart.getShoppid(),
								shoppingCart.getBuynum());
					}
				});

				/*
				 * 点击进入商品详情
				 */
				llayout_mian.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShoppingCartActivity.this,
								CommodityDetailActivity.class);

						// Opens the detail screen with the leather id and a flag saying it was
						// opened from the cart. Nothing happens if there is no connection.
						if (CheckInternet.getNetwrokState(ShoppingCartActivity.this)) {
							intent.putExtra("saleId",
									shoppingCart.getLeatherid());
							intent.putExtra("isShoppingCart", true);
							startActivity(intent);
						}
					}
				});

				tv_child_minus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (CheckInternet.getNetwrokState(ShoppingCartActivity.this)) {
							int buyNum = Integer.parseInt(shoppingCart
									.getBuynum());
							// Nothing is sent when the quantity is 1, so the server count is never
							// lowered below 1 from here. For example, 3 sends 2.
							if (buyNum > 1) {
								buyNum--;
								updateShoppingCartNumber(
										shoppingCart.getShoppid(), buyNum + "");
							}
						}

					}
				});

				tv_child_plus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (CheckInternet.getNetwrokState(ShoppingCartActivity.this)) {
							// Sends the current quantity plus one, for example 3 sends 4. The row
							// updates only after the reload that follows a successful update.
							int buyNum = Integer.parseInt(shoppingCart
									.getBuynum()) + 1;
							updateShoppingCartNumber(shoppingCart.getShoppid(),
									buyNum + "");
						}

					}
				});

				/*
				 * 删除购物车商品
				 */
				iv_child_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (CheckInternet.getNetwrokState(ShoppingCartActivity.this)) {
							// Deletion waits for a confirmation dialog. Cancel only closes it.
							final CustomDialog dialog = new CustomDialog(ShoppingCartActivity.this,
									R.style.customDialog);

							dialog.setTitle("提示");
							dialog.setMessage("是否从购物车移除？");
							dialog.setOnConfirmListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// Sends the delete request and then closes the confirmation
									// dialog. The loading dialog and the reload come from
									// deleteShoppingCartCommodity.
									deleteShoppingCartCommodity(shoppingCart
											.getShoppid());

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

					}
				});

			}

			return view;
		}

	}

	/*
	 * onClick
	 */
	public void onfinishActivity(View v) {
		// Public and taking a View, which is the signature an XML onClick attribute requires.
		finish();
	}

}
