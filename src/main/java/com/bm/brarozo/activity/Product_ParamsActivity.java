/*
 * Loads and shows the parameter sheet of one auction item whose id comes from the auctionId intent
 * extra. onCreate binds the views and then calls getProductParams, which posts the id to the
 * server. On a status-1 reply Gson maps the JSON to ProductBean, and each TextView is filled from
 * the Product inside, showing "无" for an empty field. The loading dialog opened in onStart is
 * closed both on success and on failure.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.bean.ProductBean;
import com.bm.brarozo.entity.Product;
import com.google.gson.Gson;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 拍卖品参数界面（按传入的auctionId加载参数）
 *
 */
public class Product_ParamsActivity extends Activity{
	
	private TextView tv_public_title         =null;
	private ImageView iv_left_return         =null;
	
	/**
	 * Made visible only once a status-1 reply carries a non-null Product.
	 */
	private LinearLayout layout_main         =null;
	private TextView  tv_sex                 =null;//性别
	private TextView  tv_level               =null;//等级
	private TextView  tv_lSource             =null;//来源
	private TextView  tv_colorType           =null;//颜色分类
	private TextView  tv_color               =null;//颜色
	private TextView  tv_size                =null;//尺寸
	private TextView  tv_leatherLength       =null;//皮板长度
	
	private TextView  tv_definition          =null;//清晰度
	private TextView  tv_dealType            =null;//拍卖方式(无用)
	private TextView  tv_checkLeather        =null;//查皮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_parameter);
		initWidgetData();
	}
	
	/**
	 * 初始化控件、数据
	 */
	private void initWidgetData(){
		tv_public_title =(TextView) findViewById(R.id.public_tv_title);//标题
		tv_public_title.setText("拍皮参数");
		iv_left_return =(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);//返回键
		
		layout_main =(LinearLayout) findViewById(R.id.layout_product_parameter_main);
		tv_sex      =(TextView) findViewById(R.id.product_parameter_sex);
		tv_level    =(TextView) findViewById(R.id.product_parameter_level);
		tv_lSource  =(TextView) findViewById(R.id.product_parameter_lSource);
		tv_colorType=(TextView) findViewById(R.id.product_parameter_colorType);
		tv_color    =(TextView) findViewById(R.id.product_parameter_color);
		tv_size     =(TextView) findViewById(R.id.product_parameter_size);
		tv_leatherLength=(TextView) findViewById(R.id.product_parameter_leatherLength);
		tv_definition=(TextView) findViewById(R.id.product_parameter_definition);
		tv_dealType =(TextView) findViewById(R.id.product_parameter_dealType);
		tv_checkLeather=(TextView) findViewById(R.id.product_parameter_checkLeather);

		//获取参数值
		getProductParams();
	}
	
	/**
	 * 获取参数值
	 */
    private void getProductParams() {
		String url   ="http://www.shop.example/mobi/auction/getLeatherListByAuctionId.mobi";
		// No timeout is configured here, so FinalHttp's default applies.
		FinalHttp ft =new FinalHttp();
		AjaxParams params =new AjaxParams();
		params.put("auctionId", getIntent().getStringExtra("auctionId"));
		ft.post(url, params,new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=====拍皮参数JSON===="+t.toString());
				Gson gson =new Gson();
				// Gson fills ProductBean by matching JSON keys to field names, so status and data
				// must arrive under those keys.
				ProductBean productBean =gson.fromJson(t.toString(), ProductBean.class);
				String status =productBean.getStatus();
					// Status "0" shows a fixed message instead of the server's error text;
					// statuses other than "0" or "1" only close the dialog.
					if (status.equals("0")) {
						Toast.makeText(Product_ParamsActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						Product product  =productBean.getData();
						if (product != null) {//设置内容
							layout_main.setVisibility(View.VISIBLE);
							// An empty string shows "无" instead of a blank field; the
							// colour-category view takes the leatherType value.
							if (!product.getSex().equals("")) { tv_sex.setText(product.getSex());}else{tv_sex.setText("无");}
							if (!product.getLevel().equals("")) {tv_level.setText(product.getLevel());}else{tv_level.setText("无");}
							if (!product.getlSource().equals("")) {tv_lSource.setText(product.getlSource());}else{tv_lSource.setText("无");}
							if (!product.getLeatherType().equals("")) {tv_colorType.setText(product.getLeatherType());}else{tv_colorType.setText("无");}
							if (!product.getColor().equals("")) {tv_color.setText(product.getColor());}else{tv_color.setText("无");}
							if (!product.getSize().equals("")) {tv_size.setText(product.getSize());}else{tv_size.setText("无");}
							if (!product.getLeatherLength().equals("")) {tv_leatherLength.setText(product.getLeatherLength());}else{tv_leatherLength.setText("无");}
							if (!product.getDefinition().equals("")) {tv_definition.setText(product.getDefinition());}else{tv_definition.setText("无");}
                            // The deal-type view is bound but not filled here, so it keeps its
                            // layout text.
                            if (!product.getCheckLeather().equals("")) {tv_checkLeather.setText(product.getCheckLeather());}else{tv_checkLeather.setText("无");}
						}
					}	
				//关闭对话框
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				// The loading dialog is created here and dismissed at the end of onSuccess or in onFailure.
				super.onStart();
				//显示加载对话框
				dialog=new Dialog(Product_ParamsActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater=LayoutInflater.from(Product_ParamsActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(Product_ParamsActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// The dialog is closed on failure as well, so a timeout does not leave the loading
				// screen up.
				dialog.dismiss();
			}
		});
	}

	//返回
	public void onfinishActivity(View v){
		// Public with a single View parameter, the signature Android requires of a view's click
		// handler method.
		finish();
	}
	
}
