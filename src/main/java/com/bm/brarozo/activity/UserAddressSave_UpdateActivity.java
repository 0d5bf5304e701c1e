/*
 * Lets the user create or edit a delivery address and posts it to the backend. initWidgetData
 * reads the intent extras to pick add or edit mode and, in edit mode, fills the fields and region
 * codes from the passed UserAddress. The region button opens a dialog whose list getPCA refills
 * three times in a row: provinces, then the chosen province's cities, then the chosen city's
 * areas, with the clicks counter tracking the level. Submitting validates the fields, then
 * add_address posts them with the stored codes and finishes with a result code for the caller.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.Province_City_Area;
import com.bm.brarozo.entity.UserAddress;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.InputMessageVerify;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressSave_UpdateActivity extends Activity implements View.OnClickListener{

	private TextView tv_public_title=null;//拼拼派公共上下文件  --标题
	private ImageView iv_left_return=null;//返回键
	
	private EditText et_consignee=null;//收件人
	private EditText et_phone=null;//手机号
	private EditText et_postcode=null;//邮编
	private EditText et_detail=null;//地址
	
	private Button but_submit=null;//提交
	private Button but_select_pca=null;//选择省、市、区
	
	private ListView lv_pca=null;
	private MyAdapter adapter=null;
	private List<Province_City_Area> list_pca=null;
	/**
	 * True until the first list arrives for the current dialog, when getPCA binds a new adapter to
	 * the fresh ListView; after that getPCA only refreshes it. The dismiss listener sets it back
	 * to true.
	 */
	private boolean isFirst=true;
	/**
	 * Dialog content view; set to null right after each show, so the next opening inflates a new
	 * view and ListView.
	 */
	private View pca_list_view=null;
	
	private LayoutInflater inflater=null;
	private Dialog dialog=null;
	/**
	 * Number of levels picked in the open dialog: 1 after the province, 2 after the city, 3 after
	 * the area, then reset to 0.
	 */
	private int clicks=0;
	
	/**
	 * Names picked so far, each followed by a space; picking X, then Y, then Z gives "X Y Z ".
	 */
	private String str_pca="";
	/**
	 * Region codes sent with the address; set level by level in the dialog, or copied from the
	 * edited address.
	 */
	private String province_code;
	private String city_code;
	private String area_code;
	
	/**
	 * Only set once all three levels are picked, or in edit mode; this is the value that
	 * validation checks.
	 */
	private String str_joint_pca="";//省、市、区的文本内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address_save_update);
		
		initWidgetData();
		
	}
	
	/**
	 * 提取布局文件的控件对象
	 */
	private void initWidgetData()
	{
		tv_public_title=(TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("新增收货地址");
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		et_consignee=(EditText) findViewById(R.id.address_save_update_edittext_consignee);
		et_consignee.addTextChangedListener(new MaxInputTextLengthWatchr(5,et_consignee));
		et_phone=(EditText) findViewById(R.id.address_save_update_edittext_phone);
		et_phone.addTextChangedListener(new MaxInputTextLengthWatchr(11,et_phone));
		et_postcode=(EditText) findViewById(R.id.address_save_update_edittext_postcode);
		et_postcode.addTextChangedListener(new MaxInputTextLengthWatchr(6,et_postcode));
		et_detail=(EditText) findViewById(R.id.address_save_update_edittext_detail);
		et_detail.addTextChangedListener(new MaxInputTextLengthWatchr(50,et_detail));
		
		
		but_submit=(Button) findViewById(R.id.address_save_update_button_submit);
		but_submit.setOnClickListener(this);
		
		but_select_pca=(Button) findViewById(R.id.address_save_update_button_select_province_city_area);
		but_select_pca.setOnClickListener(this);
		
		list_pca=new ArrayList<Province_City_Area>();
		inflater=LayoutInflater.from(this);
		
		// The two flags are read independently; if neither is set, the title set above stays.
		boolean isAddressSave=getIntent().getBooleanExtra("isAddressSave", false);//新增收货地址的标示
		if(isAddressSave)
		{
			tv_public_title.setText("新增收货地址");
		}
		boolean isAddressUpdate=getIntent().getBooleanExtra("isAddressUpdate", false);//修改收货地址的标示
		if(isAddressUpdate)
		{
			tv_public_title.setText("修改收货地址");
			
			// Edit mode expects a serializable UserAddress under "address". Its region codes are
			// kept, so a submit without reopening the picker resends the old codes.
			UserAddress address=(UserAddress) getIntent().getSerializableExtra("address");
			et_consignee.setText(address.getConsignee());
			et_phone.setText(address.getPhone());
			str_joint_pca=address.getProvince_city();
			but_select_pca.setText(address.getProvince_city());
			et_postcode.setText(address.getPostcode());
			et_detail.setText(address.getDetail());
			
			province_code=address.getProvince_code();
			city_code=address.getCity_code();
			area_code=address.getArea_code();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.address_save_update_button_select_province_city_area:
			// Offline taps do nothing; each online tap builds a new Dialog.
			if(CheckInternet.getNetwrokState(UserAddressSave_UpdateActivity.this))
			{
				dialog=new Dialog(UserAddressSave_UpdateActivity.this,R.style.myDialogTheme);
				if(pca_list_view==null)
				{
					pca_list_view=inflater.inflate(R.layout.activity_user_address_pca_list, null);
					lv_pca=(ListView) pca_list_view.findViewById(R.id.address_save_update_pca_list_listView);
				}
				
				// An empty type fetches the province list; the result arrives asynchronously and
				// fills lv_pca.
				getPCA("", "");
				
				// Replaced on every opening. While online, each tap appends the name and uses
				// clicks to pick the level: the province code loads cities, the city code loads
				// areas, and the area code completes the choice.
				lv_pca.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(CheckInternet.getNetwrokState(UserAddressSave_UpdateActivity.this))
						{
							clicks++;
							
							Province_City_Area pca=(Province_City_Area) parent.getItemAtPosition(position);
							str_pca=str_pca+pca.getName()+" ";
							
							if(clicks==1)
							{
								province_code=pca.getCode();
								getPCA("1",pca.getCode());
							}
							if(clicks==2)
							{
								city_code=pca.getCode();
								getPCA("2",pca.getCode());
							}
							if(clicks==3)
							{
								area_code=pca.getCode();
								// After the third pick, the joined names become the button text
								// and str_joint_pca, and the per-dialog state is reset before
								// dismissing.
								but_select_pca.setText(str_pca);
								str_joint_pca=str_pca;
								clicks=0;
								str_pca="";
								dialog.dismiss();
							}
						}
					}
					
				});
				
				dialog.setContentView(pca_list_view);
				dialog.show();
				pca_list_view=null;
				
				// Any dismissal, including cancelling part-way, resets the counter, the name
				// buffer and isFirst. Codes already stored at level 1 or 2 stay as they were.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {
						clicks=0;
						str_pca="";
						isFirst=true;
					}
					
				});
			}
			break;
			
		case R.id.address_save_update_button_submit://提交新增或者修改收货地址
			
			// Only the text fields go into this object for validation; add_address sends the
			// region codes separately.
			UserAddress address=new UserAddress();
			address.setConsignee(et_consignee.getText().toString());
			address.setPhone(et_phone.getText().toString());
			address.setProvince_city(str_joint_pca);
			address.setPostcode(et_postcode.getText().toString());
			address.setDetail(et_detail.getText().toString());
			
			// The network is checked only after validation passes.
			if(InputMessageVerify.verifyAddress(UserAddressSave_UpdateActivity.this, address))
			{
				if(CheckInternet.getNetwrokState(UserAddressSave_UpdateActivity.this))
				{
					add_address();
				}
			}
			
			break;

		default:
			break;
		}
	}	
	
	/**
	 * 获取省、市、区  (type： 为空时获取省，为1是获取市，为2时获取区)
	 */
	private void getPCA(String type,String code)
	{
		String url="http://www.app-backend.example/mobi/";
		FinalHttp finalHttp=new FinalHttp();
		
		AjaxParams params=new AjaxParams();
		// Type "" posts to getProvince with no parameters; types "1" and "2" both post to getCity
		// with the type and the parent code.
		if(type.equals(""))
		{
			url=url+"add/getProvince.mobi";
		}
		if(type.equals("1"))
		{
			url=url+"add/getCity.mobi";
			params.put("type", type);
			params.put("code",code);
		}
		if(type.equals("2"))
		{
			url=url+"add/getCity.mobi";
			params.put("type", type);
			params.put("code",code);
		}
		
		finalHttp.post(url, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject object=new JSONObject(t.toString());
					// Expects an object with a "list" array of code/name objects. A missing key
					// raises JSONException, which is only printed, so the shown list stays
					// unchanged.
					JSONArray jsonArray=object.getJSONArray("list");
					
					List<Province_City_Area> new_list_pca=new ArrayList<Province_City_Area>();
					
					// An empty array also leaves the previous list on screen.
					if(jsonArray!=null&&jsonArray.length()>0)
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject pcaJOB=jsonArray.getJSONObject(i);
							
							Province_City_Area pca=new Province_City_Area();
							pca.setCode(pcaJOB.getString("code"));
							pca.setName(pcaJOB.getString("name"));
							
							new_list_pca.add(pca);
						}
						
						// The first response for this dialog binds a new adapter to the newly
						// inflated lv_pca. Later responses swap the shared list contents and
						// notify the existing adapter.
						if(isFirst)
						{
							
							if(list_pca.size()>0)
							{
								list_pca.clear();
							}
							
							list_pca.addAll(new_list_pca);
							
							adapter=new MyAdapter();
							lv_pca.setAdapter(adapter);
							
							isFirst=false;
							
						}else
						{
							list_pca.clear();
							list_pca.addAll(new_list_pca);
							adapter.notifyDataSetChanged();
							
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
	}
	
	
	public void add_address()
	{
		String url="http://www.app-backend.example/mobi/";
		FinalHttp finalHttp=new FinalHttp();
		
		AjaxParams params=new AjaxParams();
		
		// The caller's flags choose the endpoint: update posts to updateAdd with addressId as id,
		// and the other three flags post to saveAddress.
		boolean isAddressSave=getIntent().getBooleanExtra("isAddressSave", false);//新增收货地址的标示
		if(isAddressSave)
		{
			url=url+"add/saveAddress.mobi";
		}
		boolean isAddressUpdate=getIntent().getBooleanExtra("isAddressUpdate", false);//修改收货地址的标示
		if(isAddressUpdate)
		{
			url=url+"add/updateAdd.mobi";
			params.put("id",getIntent().getStringExtra("addressId"));
		}
		boolean isgetDefaultAddress=getIntent().getBooleanExtra("isgetDefaultAddress", false);//获取默认地址的标示
		if(isgetDefaultAddress)
		{
			url=url+"add/saveAddress.mobi";
		}
		boolean isVerifyOrder=getIntent().getBooleanExtra("isVerifyOrder", false);//验证订单
		if(isVerifyOrder)
		{
			url=url+"add/saveAddress.mobi";
		}

		params.put("userId",getIntent().getStringExtra("user_id"));
		params.put("consignee",et_consignee.getText().toString());
		params.put("phone",et_phone.getText().toString());
		// pca is sent as the button's text, while the codes come from the fields set by the picker
		// or by edit mode.
		params.put("pca",but_select_pca.getText().toString());
		params.put("postCode",et_postcode.getText().toString());
		params.put("address",et_detail.getText().toString());
		params.put("province",province_code);
		params.put("city",city_code);
		params.put("area",area_code);
		
		finalHttp.post(url, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					// Status "0" toasts the server's error text and keeps the screen open;
					// statuses other than "0" and "1" do nothing.
					if(status.equals("0"))
					{
						Toast.makeText(UserAddressSave_UpdateActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1"))
					{
						// This intent only carries result data. The caller gets 1 for add, 2 for
						// edit, and 3 for the default-address or order-check flags. The first
						// matching flag wins, and finish runs on success even if no flag matched.
						Intent intent=new Intent(UserAddressSave_UpdateActivity.this,UserAddressListActivity.class);
						if(getIntent().getBooleanExtra("isAddressSave", false))//新增收货地址
						{
							Toast.makeText(UserAddressSave_UpdateActivity.this, "增加成功！", Toast.LENGTH_SHORT).show();
							setResult(1, intent);
							
						}
						else if(getIntent().getBooleanExtra("isAddressUpdate", false))//修改收货地址
						{
							Toast.makeText(UserAddressSave_UpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
							setResult(2, intent);
						}
						else if(getIntent().getBooleanExtra("isgetDefaultAddress", false))//获取默认地址的标示
						{
							intent=new Intent(UserAddressSave_UpdateActivity.this,MarginSubmitActivity.class);
							Toast.makeText(UserAddressSave_UpdateActivity.this, "增加成功！", Toast.LENGTH_SHORT).show();
							setResult(3, intent);
						}
						else if(getIntent().getBooleanExtra("isVerifyOrder", false))//验证订单的标示
						{
							intent=new Intent(UserAddressSave_UpdateActivity.this,VerifyCommodityOrderActivity.class);
							Toast.makeText(UserAddressSave_UpdateActivity.this, "增加成功！", Toast.LENGTH_SHORT).show();
							setResult(3, intent);
						}
						finish();
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	public void onfinishActivity(View view)
	{
		finish();
	}
	
	/**
	 * Reads list_pca directly, so getPCA refreshes it with clear and addAll plus
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return list_pca.size();
		}

		@Override
		public Object getItem(int position) {
			return list_pca.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh=null;
			// Recycled rows reuse the ViewHolder kept in their tag, which saves a findViewById on
			// each bind.
			if(convertView==null)
			{
				vh=new ViewHolder();
				convertView=inflater.inflate(R.layout.activity_province_city_area_item, null);
				vh.tv_name=(TextView) convertView.findViewById(R.id.province_city_area_item_textView_name);
				convertView.setTag(vh);
			}else
			{
				vh=(ViewHolder) convertView.getTag();
			}
			Province_City_Area pca=list_pca.get(position);
			vh.tv_name.setText(pca.getName());
			
			return convertView;
		}
		
		public class ViewHolder
		{
			public TextView tv_name;
		}
		
	}

}
