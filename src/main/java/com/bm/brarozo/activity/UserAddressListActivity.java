/*
 * Loads a user's shipping addresses from a server and shows them in a list. The user can add, edit
 * or delete an address, or mark one as the default; when the screen is opened with the
 * isVerifyOrder extra, tapping a row returns that address to the caller instead. Each change is a
 * server call whose success handler calls getAddressListData, which rebuilds list_address,
 * refreshes the shared AddressListAdapter and decides whether adding is still allowed. Add and
 * edit open UserAddressSave_UpdateActivity for a result, and the user_id extra of the launching
 * Intent is passed on to every request and child screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.UserAddress;
import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户地址列表管理页面
 */
public class UserAddressListActivity extends Activity {
	// 布局控件
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ListView lv_address_list = null;// 地址列表
	private AddressListAdapter adapter = null;

	// 地址集合
	private List<UserAddress> list_address = null;

	/**
	 * Enabled or blocked through is_skip_add, which is recomputed after every successful list
	 * load.
	 */
	private Button but_skip_address_add = null;// 跳转地址添加页面

	// 是否能跳转
	private boolean is_skip_add = true;
	//是否是第一次获取数据
	private boolean isFirst=true;
	
	//提示信息
	private TextView tv_hint = null;

	/**
	 * Each request code is also the result code the child must return for onActivityResult to
	 * reload the list.
	 */
	private int requestCode_add = 1;
	private int requestCode_update = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address_list);
		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("收货地址管理");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		// In selection mode only the title changes here; the rows themselves change behaviour in
		// getView.
		if (getIntent().getBooleanExtra("isVerifyOrder", false)) {
			tv_public_title.setText("选择收货地址");
		}

		tv_hint = (TextView) findViewById(R.id.address_list_textView_hint);
		lv_address_list = (ListView) findViewById(R.id.address_list_listview_show_list);

		list_address = new ArrayList<UserAddress>();
		// The request is asynchronous, so its callback, which restyles the add button, runs after
		// the button below has been looked up.
		getAddressListData();

		but_skip_address_add = (Button) findViewById(R.id.address_list_button_skip_address_add);
		but_skip_address_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// is_skip_add turns false once a load returns exactly ten addresses, so the add
				// screen is not opened.
				if (is_skip_add) {
					Intent intent = new Intent(UserAddressListActivity.this,
							UserAddressSave_UpdateActivity.class);
					intent.putExtra("isAddressSave", true);
					intent.putExtra("user_id",
							getIntent().getStringExtra("user_id"));
					startActivityForResult(intent, requestCode_add);
				} else {
					Toast.makeText(UserAddressListActivity.this, "最多添加十个地址！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload needs the child to finish with a result code equal to its request code (1 after
		// adding, 2 after updating); any other result, such as RESULT_CANCELED (0) from the back
		// key, leaves the list as it is.
		if (requestCode == requestCode_add && resultCode == requestCode_add) {
			getAddressListData();
		}

		if (requestCode == requestCode_update
				&& resultCode == requestCode_update) {
			getAddressListData();
		}
	}

	/**
	 * 获取地址列表
	 */
	private void getAddressListData() {

		String url = "http://www.shop.example/mobi/add/getListAdd.mobi";

		FinalHttp finalHttp = new FinalHttp();
		// Timeout in milliseconds, so 15 seconds; the delete and set-default requests below keep
		// the library default.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userId", getIntent().getStringExtra("user_id"));

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created and shown in onStart, then dismissed in onSuccess or onFailure.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");

					// Status "0" shows the server's error text and keeps the current list; any
					// status other than "0" or "1" changes nothing.
					if (status.equals("0")) {
						Toast.makeText(UserAddressListActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}

					if (status.equals("1")) {
						List<UserAddress> new_list_address = new ArrayList<UserAddress>();
						JSONArray jsonArray = job.getJSONArray("addlist");
						// An empty array shows the hint text instead of the list.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject addressJOB = jsonArray
										.getJSONObject(i);

								UserAddress address = new UserAddress();

								address.setId(addressJOB.getString("id"));
								address.setConsignee(addressJOB
										.getString("consignee"));
								address.setPhone(addressJOB.getString("phone"));
								address.setProvince_city(addressJOB
										.getString("pca"));
								address.setPostcode(addressJOB
										.getString("postCode"));
								address.setDetail(addressJOB
										.getString("address"));
								address.setIsDefault(addressJOB
										.getString("isDef"));

								address.setProvince_code(addressJOB
										.getString("province"));
								address.setCity_code(addressJOB
										.getString("city"));
								address.setArea_code(addressJOB
										.getString("area"));

								new_list_address.add(address);

							}
							//设置数据时的显示
							tv_hint.setVisibility(View.GONE);
							lv_address_list.setVisibility(View.VISIBLE);
							//判断是不是第一次添加数据
							if (isFirst) {
								if (list_address.size()>0) {
									list_address.clear();
								}
								list_address.addAll(new_list_address);
								adapter = new AddressListAdapter();
								lv_address_list.setAdapter(adapter);
								isFirst=false;
							}else {
								list_address.clear();
								list_address.addAll(new_list_address);
								adapter.notifyDataSetChanged();
							}
							
						}else {
							//当没有数据时的显示
							tv_hint.setVisibility(View.VISIBLE);
							lv_address_list.setVisibility(View.GONE);
							// A null adapter means no non-empty load has happened yet, so there is
							// nothing to clear.
							if (adapter!=null) {//当数据由多变为0的情况
								list_address.clear();
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					// A parse error leaves list_address unchanged, but the dialog is still
					// dismissed and the add limit is still recomputed below.
					e.printStackTrace();
				}
				dialog.dismiss();
				// 设置能不能添加
				if (list_address.size() == 10) {
					// Exactly ten addresses blocks adding and greys the button; any other count,
					// including zero, allows adding again.
					is_skip_add = false;
					but_skip_address_add
							.setBackgroundResource(R.drawable.ic_user_but_register_submit_no_checked);
				} else {
					is_skip_add = true;
					but_skip_address_add
							.setBackgroundResource(R.drawable.drawable_but_register_register);
				}

			}

			@Override
			public void onStart() {
				super.onStart();

				dialog = new Dialog(UserAddressListActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(UserAddressListActivity.this);
				dialog.setContentView(inflater
						.inflate(R.layout.loading_item, null));

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every failure, whether a timeout or another error, shows the same message and
				// keeps the current list.
				Toast.makeText(UserAddressListActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除地址
	 */
	private void deleteAddress(String addressId, final boolean isUpdate) {
		// With isUpdate false the list is not reloaded here, because the caller follows up with
		// setDefaultAddress, which reloads on success.
		String url = "http://www.shop.example/mobi/add/delAdd.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("addressId", addressId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (isUpdate) {
					getAddressListData();
				}
			}
		});
	}

	/**
	 * 设置默认地址
	 */
	private void setDefaultAddress(String setting_default_id) {
		// The response body is not read; any successful reply triggers a full reload, which
		// redraws the default markers.
		String url = "http://www.shop.example/mobi/add/setDefAdd.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", getIntent().getStringExtra("user_id"));
		params.put("addressId", setting_default_id);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				getAddressListData();
			}

		});
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// Closes the screen without setting a result.
		finish();
	}

	/**
	 * Reads list_address directly, so the list must be changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_address.size();
		}

		@Override
		public Object getItem(int position) {
			return list_address.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, because addresses have no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(UserAddressListActivity.this)
						.inflate(R.layout.activity_user_address_list_item,
								null);

				vh.llayout_address_main = (LinearLayout) convertView
						.findViewById(R.id.address_list_item_linearLayout_address_main);

				vh.tv_default = (TextView) convertView
						.findViewById(R.id.address_list_item_textView_default_address);
				vh.tv_setting_default_address = (TextView) convertView
						.findViewById(R.id.address_list_item_textView_setting_default_address);
				vh.iv_default_address = (ImageView) convertView
						.findViewById(R.id.address_list_item_imageView_default_address);

				vh.tv_consignee = (TextView) convertView
						.findViewById(R.id.address_list_item_textview_consignee);
				vh.tv_phone = (TextView) convertView
						.findViewById(R.id.address_list_item_textview_phone);
				vh.tv_postcode = (TextView) convertView
						.findViewById(R.id.address_list_item_textview_postcode);
				vh.tv_detail = (TextView) convertView
						.findViewById(R.id.address_list_item_textview_address_detail);

				vh.but_skip_address_update = (Button) convertView
						.findViewById(R.id.address_list_item_button_skip_address_update);
				vh.but_address_delete = (Button) convertView
						.findViewById(R.id.address_list_item_button_address_delete);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final UserAddress address = list_address.get(position);

			// Only the string "1" marks the default address; every other value is drawn as
			// non-default and offers the set-default link.
			if (address.getIsDefault().equals("1")) {
				vh.iv_default_address
						.setBackgroundResource(R.drawable.ic_address_default);
				vh.tv_default.setVisibility(View.VISIBLE);
				vh.tv_setting_default_address.setVisibility(View.GONE);
			} else {
				vh.iv_default_address
						.setBackgroundResource(R.drawable.ic_address_default1);
				vh.tv_default.setVisibility(View.GONE);
				vh.tv_setting_default_address.setVisibility(View.VISIBLE);
			}

			vh.tv_consignee.setText(address.getConsignee());
			vh.tv_phone.setText(address.getPhone());
			vh.tv_postcode.setText(address.getPostcode());
			// Province/city and the detail line are joined with no separator.
			vh.tv_detail.setText(address.getProvince_city()
					+ address.getDetail());

			// In selection mode the edit and delete buttons are hidden, and tapping the row
			// returns this address with result code 333 to the screen that started this one.
			if (getIntent().getBooleanExtra("isVerifyOrder", false)) {
				System.out.println("======给确认订单传值========");
				vh.but_skip_address_update.setVisibility(View.GONE);
				vh.but_address_delete.setVisibility(View.GONE);

				vh.llayout_address_main.setClickable(true);
				vh.llayout_address_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserAddressListActivity.this,
								VerifyCommodityOrderActivity.class);
						intent.putExtra("address", address);
						setResult(333, intent);// 333是结果码
						finish();
					}
				});
			} else {
				vh.llayout_address_main.setClickable(false);
			}

			// 设置默认地址
			vh.tv_setting_default_address
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the link on the current default does nothing, and nothing is
							// sent unless CheckInternet.getNetwrokState returns true.
							if (!address.getIsDefault().equals("1")) {
								if (CheckInternet
										.getNetwrokState(UserAddressListActivity.this)) {
									setDefaultAddress(address.getId());
								}
							}
						}
					});

			// 更新地址
			vh.but_skip_address_update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing happens unless CheckInternet.getNetwrokState returns true; the
					// address and its id are passed so the edit screen can fill in its fields.
					if (CheckInternet.getNetwrokState(UserAddressListActivity.this)) {
						Intent intent = new Intent(UserAddressListActivity.this,
								UserAddressSave_UpdateActivity.class);
						intent.putExtra("isAddressUpdate", true);
						intent.putExtra("address", address);
						intent.putExtra("user_id",
								getIntent().getStringExtra("user_id"));
						intent.putExtra("addressId", address.getId());
						startActivityForResult(intent, requestCode_update);
					}
				}
			});

			// 删除地址
			vh.but_address_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The confirmation dialog appears only when CheckInternet.getNetwrokState
					// returns true.
					if (CheckInternet.getNetwrokState(UserAddressListActivity.this)) {
						final CustomDialog dialog = new CustomDialog(
								UserAddressListActivity.this,
								R.style.customDialog);
						dialog.setTitle("提示");
						dialog.setMessage("是否删除地址？");
						dialog.setOnConfirmListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// There are three cases. The only address is deleted and the list
								// reloaded. A default address among several is deleted without a
								// reload, and the first address whose isDefault differs becomes
								// the new default, which triggers the reload. Example: for [A "1",
								// B "0", C "0"], deleting A picks B. Any other address is deleted
								// and the list reloaded.
								if (list_address.size() == 1) {
									deleteAddress(address.getId(), true);
								} else if (address.getIsDefault().equals("1")) {
									String noDefaultId = "";
									for (int i = 0; i < list_address.size(); i++) {
										UserAddress newAddress = list_address.get(i);
										if (!address.getIsDefault().equals(
												newAddress.getIsDefault())) {
											noDefaultId = newAddress.getId();
											System.out.println("=====非默认的id=="
													+ noDefaultId);
											break;
										}
									}
									deleteAddress(address.getId(), false);
									setDefaultAddress(noDefaultId);
								} else {
									deleteAddress(address.getId(), true);
								}
								// The dialog closes as soon as the requests are sent, without
								// waiting for their replies.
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

			return convertView;
		}

		/**
		 * Caches the child views of one row layout so that recycled rows skip lookups.
		 */
		public class ViewHolder {
			public LinearLayout llayout_address_main;

			public ImageView iv_default_address;
			public TextView tv_setting_default_address;
			public TextView tv_default;

			public TextView tv_consignee;
			public TextView tv_phone;
			public TextView tv_postcode;
			public TextView tv_detail;

			public Button but_skip_address_update;
			public Button but_address_delete;
		}
	}
}
