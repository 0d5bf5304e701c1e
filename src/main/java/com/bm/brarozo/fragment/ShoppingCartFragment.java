/*
 * Shows the signed-in user's shopping cart as one flat list that mixes group header strings with
 * ShoppingCart rows, loaded from the server by user id and reloaded after each quantity edit or
 * delete. The rows, the header list and a map of checked flags keyed by shoppid are shared fields.
 * Checkbox clicks write the flags, and refreshData turns them into the total price, the select-all
 * state and a list redraw. Data is fetched when the tab becomes visible, or on resume while it is
 * visible. Hiding the tab unchecks the rows and clears the list, so the next fetch builds a new
 * adapter. Checkout sends the checked rows to an order screen, and the shoppids it returns are
 * dropped from the map and the list.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.bm.brarozo.activity.CommodityDetailActivity;
import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.activity.VerifyCommodityOrderActivity;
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

/*************************************************
 * 功能描述：购物车
 **************************************************/
public class ShoppingCartFragment extends Fragment{

	private View view;
	private TextView tv_public_title;
	/**
	 * Header keys from the server response; a list_Object entry found here is drawn as a group
	 * header, and any other entry is cast to ShoppingCart.
	 */
	private List<String> groupkey=new ArrayList<String>();
	private ListView lv_list = null;
	private ShoppingCartAdapter adapter = null;
	/**
	 * Flat list behind the adapter: each group key is followed by the ShoppingCart rows parsed
	 * from that key's JSON array.
	 */
	private List<Object> list_Object = null;

	/**
	 * True until the first non-empty fetch creates the adapter, and set back to true when the tab
	 * is hidden; while true, a fetch also resets each row's checked flag to false.
	 */
	private Boolean isFirst = true;
	
	private LinearLayout llayout_main = null;
	private TextView tv_hint = null;
	private CheckBox checkBox_all = null;
	private TextView tv_totalPrice = null;
	private Button but_skip_verify_order = null;
	
	/**
	 * Checked state per row keyed by shoppid; refreshData compares its size with the checked count
	 * to set the select-all box, so entries for deleted rows are removed.
	 */
	private Map<String, Boolean> shoppingCart_CheckBox_Map;
	
	private LinearLayout llayout_hint_login = null;
	private Button  but_skip_login = null;

	private Dialog editCountDialog = null;
	private View editCountView = null;
	private TextView tv_editCount_hint = null;
	private TextView tv_editCount_minus = null;
	private EditText et_editCount_count = null;
	private TextView tv_editCount_plus = null;
	private Button but_editCount_cancel = null;
	private Button but_editCount_confirm = null;
	
	private SharedPreferences preferences = null;
	private String user_id = "";
	
	/**
	 * Mirrors the last setUserVisibleHint value so onResume only fetches while the cart tab is
	 * shown.
	 */
	private boolean isVisible = false;
	
	/**
	 * Used both as the request code for the order screen and as the result code that screen must
	 * return before checked-out rows are dropped.
	 */
	private int requestCode_payment = 1010;
	
	/**
	 * Rows checked at the last refreshData; onActivityResult removes exactly these from
	 * list_Object after checkout.
	 */
	private List<ShoppingCart> list_ShoppingCarts = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the view is not attached here and the fragment manager
		// attaches the returned view itself.
		this.view = inflater.inflate(R.layout.fragment_shoppingcart, null, false);
		
		initWidgetData();
		
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Null when nobody has logged in, which setUserVisibleHint uses to show the login prompt
		// instead of fetching.
		user_id = preferences.getString("user_id", null);
		
		if(CheckInternet.getNetwrokState(getActivity())){
			
			if(isVisible){
				System.out.println("=========购物车onResume=========");
				getShoppingCartData();
			}
		}
	}
	
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Recorded before the checks below so onResume can tell later whether a refresh is wanted.
		isVisible = isVisibleToUser;
		
		System.out.println("=========购物车的界面显示========="+isVisibleToUser);

		if(isVisibleToUser){
			
			if(CheckInternet.getNetwrokState(getActivity())){
				
				// user_id is read in onResume, so this branch sees the value from the last resume.
				if(user_id!=null){
					getShoppingCartData();
				}else{
					
					// Not logged in: only the login prompt stays visible; the empty hint and the
					// cart list are hidden.
					tv_hint.setVisibility(View.GONE);
					llayout_hint_login.setVisibility(View.VISIBLE);
					llayout_main.setVisibility(View.GONE);
				}
				
			}
			
			
		}else{

			// Leaving the tab after a load: every row is unchecked and the list emptied, so a
			// return shows a fresh, unselected cart.
			if(!isFirst){
				for (int i = 0 ; i<list_Object.size();i++) {

					if(!groupkey.contains(list_Object.get(i))){
						ShoppingCart shoppingCart = (ShoppingCart)list_Object.get(i);
						shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), false);
					}
				}
				
				list_Object.clear();
				
				// Makes the next fetch build a new adapter and reset all checked flags to false.
				isFirst = true;
			}
			
		}
	}


	private void initWidgetData() {

		tv_public_title = (TextView)view.findViewById(R.id.public_tv_title);
		tv_public_title.setText("购物车");

		lv_list = (ListView)view.findViewById(R.id.shopping_cart_fragment_list_listview_commodity_list);
		list_Object = new ArrayList<Object>();
		
		llayout_main = (LinearLayout)view.findViewById(R.id.shopping_cart_fragment_list_linearLayout_commodity_list_main);
		tv_hint = (TextView)view.findViewById(R.id.shopping_cart_fragment_list_textView_hint);
		checkBox_all = (CheckBox)view.findViewById(R.id.shopping_cart_fragment_list_checkBox_commodity_checkBox);
		tv_totalPrice = (TextView)view.findViewById(R.id.shopping_cart_fragment_list_textView_total_price);
		
		shoppingCart_CheckBox_Map = new HashMap<String, Boolean>();
		
		llayout_hint_login = (LinearLayout)view.findViewById(R.id.shopping_cart_fragment_list_login_hint_linearlayout_main);
		but_skip_login = (Button)view.findViewById(R.id.shopping_cart_fragment_list_button_skip_login);
		but_skip_verify_order = (Button)view.findViewById(R.id.shopping_cart_fragment_list_button_skip_verify_order);
		
		
		// Same private "user" preferences file that holds the logged-in user_id.
		preferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);

		widgetListener();

	}

	private void widgetListener() {

		// A user click toggles the box before its click listener runs, so this callback installs
		// the listener that then handles that same click with the new state; setChecked from
		// refreshData only replaces the listener and leaves the map alone.
		checkBox_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					final boolean isChecked) {
				buttonView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						System.out.println("======是否全选====="+isChecked);
						
						// Only item rows carry a flag; header strings are skipped by the groupkey
						// check.
						if(isChecked){
							
							for (int i = 0 ; i<list_Object.size() ; i++) {
								if(!groupkey.contains(list_Object.get(i))){
									ShoppingCart shoppingCart = (ShoppingCart)list_Object.get(i);
									shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), true);
								}
							}
							

						}else{
							for (int i = 0 ; i<list_Object.size() ; i++) {
								if(!groupkey.contains(list_Object.get(i))){
									ShoppingCart shoppingCart = (ShoppingCart)list_Object.get(i);
									shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), false);
								}
							}

						}
						refreshData();
					}
				});
				
				
			}
		});
		
		
		but_skip_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivity(intent);

			}
		});
		
		
		but_skip_verify_order.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String ids = "";
				String shoppingIds = "";
				
				// Collects the leatherid and shoppid of each checked row into comma-joined
				// strings, keeping the same order in both.
				for (int i = 0 ; i<list_Object.size() ; i++) {
					if(!groupkey.contains(list_Object.get(i))){
						ShoppingCart shoppingCart = (ShoppingCart)list_Object.get(i);
						if(shoppingCart_CheckBox_Map.get(shoppingCart.getShoppid())){
							ids += shoppingCart.getLeatherid() + ",";
							shoppingIds += shoppingCart.getShoppid()+",";
						}
					}
				}
				
				
				// An empty string means no row is checked, so the toast below is shown instead of
				// opening the order screen.
				if(!ids.equals("")){
					System.out.println(user_id+"+用户ID===========皮子ID:"+ids.substring(0, ids.lastIndexOf(",")));

					// Drops the trailing comma, e.g. leather ids 7 and 9 build "7,9," and become
					// "7,9".
					ids = ids.substring(0, ids.lastIndexOf(","));
					shoppingIds=shoppingIds.substring(0, shoppingIds.lastIndexOf(","));

					
					if(CheckInternet.getNetwrokState(getActivity())){
						

						Intent intent = new Intent(getActivity(),VerifyCommodityOrderActivity.class);
						intent.putExtra("user_id", user_id);
						intent.putExtra("ids", ids);
						intent.putExtra("shoppIds", shoppingIds);
						intent.putExtra("isShopingCartFragment", true);
						// Started for a result so onActivityResult can drop the ordered rows from
						// the cart.
						startActivityForResult(intent, requestCode_payment);
					}
					
				}else{
					Toast.makeText(getActivity(), "请选择需要结算的商品", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
	}
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both codes must equal 1010; any other result leaves the cart as it is.
		if (requestCode == requestCode_payment && resultCode == requestCode_payment) {
			
			String shoppIds = data.getStringExtra("shoppIds");
			
			System.out.println("=====确定订单返回给购物车的数据==="+shoppIds);
			
			// The returned shoppIds use the same comma-joined form built for checkout, e.g.
			// "12,15" gives two keys to remove from the map.
			String[] shoppIds_array = shoppIds.split(",");
			
			for (int i = 0 ; i<shoppIds_array.length ; i++ ) {
				System.out.println("========"+shoppIds_array[i]);
				shoppingCart_CheckBox_Map.remove(shoppIds_array[i]);
			}
			
			// Removes the rows that were checked at the last refreshData from the shown list;
			// headers stay in list_Object.
			if(list_ShoppingCarts.size()> 0){
				for (int i = 0 ; i<list_ShoppingCarts.size() ; i++) {
					list_Object.remove(list_ShoppingCarts.get(i));
				}
			}
			
		}
	}
	

	
	public void refreshData() {
		
		
		// Rebuilt on each call so it always holds just the currently checked rows.
		list_ShoppingCarts = new ArrayList<ShoppingCart>();
		
		int totalPrice = 0;
		int check_Number = 0;
		
		for (int i = 0 ; i<list_Object.size();i++) {
			
			if(!groupkey.contains(list_Object.get(i))){
				ShoppingCart shoppingCart = (ShoppingCart)list_Object.get(i);
				
				if(shoppingCart!=null){
					
					// Unboxes the row's flag; getShoppingCartData adds a flag for each parsed row
					// before this runs.
					boolean ischeck = shoppingCart_CheckBox_Map.get(shoppingCart.getShoppid()).booleanValue();
					if(ischeck){
						// Price and quantity arrive as strings and are parsed as whole numbers,
						// e.g. price "30" with buynum "2" plus price "15" with buynum "1" totals
						// 75.
						totalPrice += (Integer.parseInt(shoppingCart.getPrice())*Integer.parseInt(shoppingCart.getBuynum()));

						//选中的对象集合
						list_ShoppingCarts.add(shoppingCart);
						check_Number ++;
					}
					
				}
			}
			
		}
		
		System.out.println("=====选中的数量======"+check_Number+"=====选中的总价钱======"+totalPrice+"=====选中的对象个数======"+list_ShoppingCarts.size());
		
		// Select-all is ticked only when the checked count equals the number of flags in the map,
		// e.g. 3 flags with 2 checked leaves it clear.
		if(shoppingCart_CheckBox_Map.size() == check_Number){
			checkBox_all.setChecked(true);
		}else{
			checkBox_all.setChecked(false);
		}

		// Shown with the currency sign, e.g. a total of 75 reads "￥75".
		tv_totalPrice.setText("￥"+totalPrice);
		
		// The adapter exists only after the first non-empty fetch; before that there is nothing to
		// redraw.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}

	}
	
	

	/**
	 * 多级列表适配器
	 *
	 */
	private class ShoppingCartAdapter extends BaseAdapter{

		/**
		 * Adapter over list_Object that draws group headers and item rows with separate layouts,
		 * chosen by whether the entry is in groupkey.
		 */
		@Override
		public int getCount() {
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
			// Header rows cannot be clicked or selected; item rows use the default enabled state.
			return groupkey.contains(getItem(position)) ? false:super.isEnabled(position);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view  = null;
				
			// A new view is inflated on each call and convertView is not reused, because headers
			// and items use different layouts.
			if(groupkey.contains(getItem(position))){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_shopping_cart_list_group_item, null);
				TextView tv_group_name = (TextView)convertView.findViewById(R.id.shopping_cart_list_group_item_name);
				tv_group_name.setText((CharSequence) list_Object.get(position));
				view = convertView;
				
			}else{
				
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_shopping_cart_list_child_item, null);
				
				LinearLayout llayout_mian = (LinearLayout)convertView.findViewById(R.id.shopping_cart_list_child_item_linearLayout_main);
				CheckBox checkBox_one = (CheckBox)convertView.findViewById(R.id.shopping_cart_list_child_item_checkBox_one);
				ImageView iv_child_pic = (ImageView)convertView.findViewById(R.id.shopping_cart_list_child_item_imageView_pic);
				ImageView iv_child_fur_type = (ImageView)convertView.findViewById(R.id.shopping_cart_list_child_item_imageView_fur_type);
				TextView tv_child_name = (TextView)convertView.findViewById(R.id.shopping_cart_list_child_item_textView_name);
				TextView tv_child_price = (TextView)convertView.findViewById(R.id.shopping_cart_list_child_item_textView_price);
				TextView tv_child_unit = (TextView)convertView.findViewById(R.id.shopping_cart_list_child_item_textView_unit);
				TextView tv_child_minus = (TextView)convertView.findViewById(R.id.shopping_cart_list_child_item_textView_minus);
				TextView tv_child_count = (TextView)convertView.findViewById(R.id.shopping_cart_list_child_item_textView_count);
				TextView tv_child_plus = (TextView)convertView.findViewById(R.id.shopping_cart_list_child_item_textView_plus);

				ImageView iv_child_delete = (ImageView)convertView.findViewById(R.id.shopping_cart_list_child_item_imageView_delete);
				
				final ShoppingCart shoppingCart = (ShoppingCart)list_Object.get(position);
				
				// The box starts from the stored flag, so checked state survives redraws and
				// refetches.
				checkBox_one.setChecked(shoppingCart_CheckBox_Map.get(shoppingCart.getShoppid()));
				
				// Same pattern as select-all: the toggle installs a click listener, and the click
				// stores the new state and recomputes the total.
				checkBox_one.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						
						buttonView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								if(isChecked){
									shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), true);
								}else{
									shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), false);
								}
								
								refreshData();
								
							}
						});
						
					}
				});
				
				
				// Shows the row image from its URL, with a loading image while it downloads and an
				// error image if the download fails.
				FinalBitmap finalBitmapl = FinalBitmap.create(getActivity());
				finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
				finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
				finalBitmapl.display(iv_child_pic,shoppingCart.getSaleUrl());
				
				// The fur-type icon is set only for these two category values; any other value
				// leaves the layout's default background.
				if(shoppingCart.getSaleFenlei().equals("蓝")){
					iv_child_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
				}
				if(shoppingCart.getSaleFenlei().equals("红")){
					iv_child_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
				}
				
				tv_child_name.setText(shoppingCart.getSalename());
				tv_child_price.setText("¥"+shoppingCart.getPrice());
				tv_child_unit.setText("出售单位："+shoppingCart.getSaleUnit());
				tv_child_count.setText(shoppingCart.getBuynum());
				
				tv_child_count.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Opens the edit-quantity dialog seeded with the current buy count.
						editShoppingCartNumber(shoppingCart.getShoppid(),shoppingCart.getBuynum());
						
					}
				});
				
				llayout_mian.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),CommodityDetailActivity.class);
						
						if(CheckInternet.getNetwrokState(getActivity())){
							// The detail screen gets the leatherid, not the shoppid, plus a flag
							// saying it was opened from the cart.
							intent.putExtra("saleId", shoppingCart.getLeatherid());
							intent.putExtra("isShoppingCart", true);
							startActivity(intent);
						}
						
					}
				});
				
				tv_child_minus.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(CheckInternet.getNetwrokState(getActivity())){
							int buyNum = Integer.parseInt(shoppingCart.getBuynum());

							// Quantity never goes below 1 here; at 1 the tap sends nothing.
							if(buyNum>1){
								buyNum--;
								updateShoppingCartNumber(shoppingCart.getShoppid(),""+buyNum);
							}
						}
					}
				});
				tv_child_plus.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(CheckInternet.getNetwrokState(getActivity())){
							
							// No upper bound here, unlike the edit dialog, which stops at 999.
							int buyNum = Integer.parseInt(shoppingCart.getBuynum())+1;
							updateShoppingCartNumber(shoppingCart.getShoppid(),""+buyNum);
						}
					}
				});
				
				iv_child_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(CheckInternet.getNetwrokState(getActivity())){
							
							// Removal asks for confirmation first; only the confirm button sends
							// the delete request.
							final CustomDialog dialog = new CustomDialog(getActivity(),R.style.customDialog);
							dialog.setTitle("提示");
							dialog.setMessage("是否从购物车移除？");
							dialog.setOnConfirmListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									deleteShoppingCartCommodity(shoppingCart.getShoppid());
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
				
				view = convertView;
			}

			return view;
		}
	}


	
	
	/**
	 * 获取购物车的信息
	 */
	private void getShoppingCartData() {
		
		String url = "http://www.shop-server.example/mobi/shopping/queryShoppingByPage.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15*1000);
		
		AjaxParams params = new AjaxParams();
		// The user id set in onResume is sent as userCode.
		params.put("userCode", user_id);

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					if(status.equals("0")){
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
					if(status.equals("1")){
						
						int shoppingCartTotalnum = 0;
						
						List<Object> new_listObject = new ArrayList<Object>();
					
						// Each top-level key other than "status" is a group name whose value is an
						// array of cart rows; key order decides the group order in the list.
						Iterator<String> keys = job.keys();
						
						while (keys.hasNext()) {
							String key = keys.next();

							if(!key.equals("status")){
								new_listObject.add(key);
								// Appended on every fetch, so the same key may be stored more than
								// once; lookups use contains, so repeats do not change which
								// entries count as headers.
								groupkey.add(key);
								JSONArray rArray = job.getJSONArray(key);
								if(rArray!=null && rArray.length()>0){
									for (int i = 0; i < rArray.length(); i++) {
										shoppingCartTotalnum++;
										
										JSONObject shoppingCartObject = rArray.optJSONObject(i);
										ShoppingCart shoppingCart = new ShoppingCart();
										shoppingCart.setLeatherid(shoppingCartObject.getString("leatherid"));
										shoppingCart.setShoppid(shoppingCartObject.getString("shoppid"));
										shoppingCart.setSaleUrl(shoppingCartObject.getString("url"));
										shoppingCart.setSaleFenlei(shoppingCartObject.getString("saleFenlei"));
										shoppingCart.setSalename(shoppingCartObject.getString("salename"));
										// The row price comes from the "totlepirce" field, which
										// refreshData multiplies by buynum.
										shoppingCart.setPrice(shoppingCartObject.getString("totlepirce"));
										shoppingCart.setSaleUnit(shoppingCartObject.getString("saleCsdw"));
										shoppingCart.setBuynum(shoppingCartObject.getString("buynum"));
										
										new_listObject.add(shoppingCart);
										
										// Keeps a row's checked state across refetches unless this
										// is a fresh load (isFirst) or the shoppid is new, which
										// both start unchecked.
										if(isFirst || !shoppingCart_CheckBox_Map.containsKey(shoppingCart.getShoppid())){
											shoppingCart_CheckBox_Map.put(shoppingCart.getShoppid(), false);
										}
									}
								}
							}
						}
						
						if(new_listObject.size() > 0){
							
							// The first load attaches a new adapter; later loads replace the list
							// contents and notify the existing adapter.
							if(isFirst){
								list_Object.addAll(new_listObject);
								adapter = new ShoppingCartAdapter();
								lv_list.setAdapter(adapter);
								isFirst = false;
							}else{
								//数据更新了需要重新添加数据
								list_Object.clear();
								list_Object.addAll(new_listObject);
								adapter.notifyDataSetChanged();
							}
							
							tv_hint.setVisibility(View.GONE);
							
							llayout_hint_login.setVisibility(View.GONE);
							llayout_main.setVisibility(View.VISIBLE);
							
						}else{
							// A status of "1" with no groups shows the empty-cart hint.
							llayout_hint_login.setVisibility(View.GONE);
							tv_hint.setVisibility(View.VISIBLE);
							llayout_main.setVisibility(View.GONE);
						}
						
						// The title shows the number of rows across all groups, e.g. two groups
						// with 3 and 2 rows give "(5)".
						if(shoppingCartTotalnum != 0){
							tv_public_title.setText("购物车 ("+shoppingCartTotalnum+")");
						}else{
							tv_public_title.setText("购物车");
						}
						
						// Runs after the list is rebuilt so the total and select-all match the
						// loaded rows and flags.
						refreshData();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Closes the loading dialog opened in onStart, also when parsing threw.
				dialog.dismiss();
			}
			
			
			@Override
			public void onStart() {
				super.onStart();
				
				// Each request shows its own loading dialog, held by the callback and closed in
				// onSuccess or onFailure.
				dialog = new Dialog(getActivity(),R.style.loadingStyle);
				dialog.show();
				
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View loadingView = inflater.inflate(R.layout.loading_item, null);
				
				dialog.setContentView(loadingView);
			}
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				
				// On failure the login prompt, empty hint and cart list are all hidden.
				llayout_hint_login.setVisibility(View.GONE);
				tv_hint.setVisibility(View.GONE);
				llayout_main.setVisibility(View.GONE);
				
				dialog.dismiss();
			}
		});
	}
	
	
	
	/**
	 * 编辑购物车里面的商品数量
	 * @param shoppId	购物车商品ID
	 * @param buyNum	修改后的数量
	 */
	private void updateShoppingCartNumber(String shoppId,String buyNum){
		
		String url = "http://www.shop-server.example/mobi/shopping/editNum.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15*1000);
		
		AjaxParams params = new AjaxParams();
		params.put("shoppId", shoppId);
		// The server takes the new quantity as a string, e.g. "3".
		params.put("buyNum", buyNum);

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				System.out.println("=======更改购物车商品的数量======="+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					if(status.equals("0")){
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
					if(status.equals("1")){
						
						// On success the cart is reloaded from the server, not patched locally;
						// checked flags for shoppids that still exist are kept.
						list_Object.clear();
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
				
				dialog = new Dialog(getActivity(),R.style.loadingStyle);
				dialog.show();
				
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View loadingView = inflater.inflate(R.layout.loading_item, null);
				
				dialog.setContentView(loadingView);
			}
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				
				dialog.dismiss();
			}
		});
		
	
	}
	
	
	/**
	 * 编辑购物车数量
	 * @param shoppId	购物车商品ID
	 * @param buyNum	当前数量
	 */
	private void editShoppingCartNumber(final String shoppId,String buyNum) {
		
		// A new dialog and view are built on each call, and the fields are replaced, so the
		// listeners below act on the dialog shown now.
		editCountDialog = new Dialog(getActivity(), R.style.customDialog);
		editCountView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_commodity_detail_add_count_item, null);
		editCountDialog.setContentView(editCountView);
		editCountDialog.show();
		
		tv_editCount_hint = (TextView)editCountView.findViewById(R.id.commodity_detail_add_count_textView_hint);
		tv_editCount_minus = (TextView)editCountView.findViewById(R.id.commodity_detail_add_count_textView_minus);
		et_editCount_count = (EditText)editCountView.findViewById(R.id.commodity_detail_add_count_editText_count);
		
		// Blocks a leading zero and limits input to 3 digits, so a typed count stays at most 999.
		et_editCount_count.addTextChangedListener(new Forbid_First_InputZero());//禁止第一位输入零
		et_editCount_count.addTextChangedListener(new MaxInputTextLengthWatchr(3, et_editCount_count));//最大输入字符长度
		
		tv_editCount_plus = (TextView)editCountView.findViewById(R.id.commodity_detail_add_count_textView_plus);
		but_editCount_cancel = (Button)editCountView.findViewById(R.id.commodity_detail_add_count_button_cancel);
		but_editCount_confirm = (Button)editCountView.findViewById(R.id.commodity_detail_add_count_button_confirm);
		
		// Seeded with the row's current count, and the cursor is moved to the end so typing
		// appends.
		et_editCount_count.setText(buyNum);
		
		et_editCount_count.setSelection(et_editCount_count.getText().toString().length());//将光标追踪到内容的最后面
		
		tv_editCount_hint.setText("编辑数量");
		
		
		tv_editCount_minus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String text = et_editCount_count.getText().toString();
				// Empty input counts as 1, so minus leaves it at 1; a count of 1 is never lowered.
				int count = text.equals("") ? 1 : Integer.parseInt(text);//数量为空时按最少的1件算
				
				if(count>1){
					count--;
				}
				
				et_editCount_count.setText(count+"");
				
			}
		});
		
		tv_editCount_plus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String text = et_editCount_count.getText().toString();
				// Empty input counts as 0, so plus yields 1; the count stops at 999, matching the
				// 3-digit limit.
				int count = text.equals("") ? 0 : Integer.parseInt(text);//数量为空时从0加起
				
				if(count<999){
					count++;
				}
				et_editCount_count.setText(count+"");
				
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
				
				// An empty field shows a toast and keeps the dialog open.
				if(!et_editCount_count.getText().toString().equals("")){

					// Offline, nothing is sent and the dialog stays open.
					if(CheckInternet.getNetwrokState(getActivity())){
						
						updateShoppingCartNumber(shoppId, et_editCount_count.getText().toString());
						editCountDialog.dismiss();
					}
				}else{
					Toast.makeText(getActivity(), "请输入数量", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	
	
	/**
	 * 删除购物车商品
	 * @param shoppId	购物车商品ID
	 */
	private void deleteShoppingCartCommodity(final String shoppId){
		
		String url = "http://www.shop-server.example/mobi/shopping/del.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15*1000);
		
		AjaxParams params = new AjaxParams();
		params.put("shoppId", shoppId);

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				System.out.println("=======删除购物车的商品======="+t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					if(status.equals("0")){
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
					if(status.equals("1")){
						
						// The flag is removed so the map size again matches the number of rows for
						// the select-all check.
						shoppingCart_CheckBox_Map.remove(shoppId);
						
						// The list is cleared and reloaded, so the deleted row and any group left
						// empty go away.
						list_Object.clear();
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
				
				dialog = new Dialog(getActivity(),R.style.loadingStyle);
				dialog.show();
				
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View loadingView = inflater.inflate(R.layout.loading_item, null);
				
				dialog.setContentView(loadingView);
			}
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				
				dialog.dismiss();
			}
		});
		
	}
	
}
