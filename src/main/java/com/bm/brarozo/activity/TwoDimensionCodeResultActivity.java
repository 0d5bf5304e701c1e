/*
 * Shows the details of one scanned item and links on to a screen about its owner. onCreate binds
 * every view first, then posts the "code" Intent extra and the current time to a remote endpoint
 * with FinalHttp. A loading dialog covers the request from onStart until onSuccess or onFailure.
 * The JSON reply is parsed with Gson into a FurParameterBean; when both the status and the item
 * state are "1", the parameter views are filled, the picture is loaded and four owner strings are
 * kept in fields. Tapping the owner row forwards those strings to
 * TwoDimensionCodeTeacherResultActivity.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.bean.FurParameterBean;
import com.bm.brarozo.entity.FurParameter;
import com.google.gson.Gson;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TwoDimensionCodeResultActivity extends Activity{
	
	private TextView tv_public_title = null;                                                     //标题栏
	private ImageView iv_left_return = null;                                                    //左上角返回键
	
	private ScrollView scrollView_main = null;        //主界面
	
	private TextView tv_hint = null;
	
	private LinearLayout layout_skip_pcCKNo = null;           //畜主信息
	
	
	//产品参数
	private TextView tv_pcName = null;                          //品名
	private TextView tv_pcType = null;                          //提示类
	private TextView tv_pcSex = null;                           //性别
	private TextView tv_pcColor = null;                         //颜色
	private TextView tv_pcLevel = null;                         //等级
	private TextView tv_pcSize = null;                          //尺寸
	private TextView tv_pcClarity = null;                       //通透度
	private TextView tv_pcSource = null;                        //产地
	private TextView tv_pcMaoFeng = null;                       //毛峰
	private TextView tv_pcCKNo = null;                          //畜主编号
	private TextView tv_pcShippers = null;                      //货商
	private TextView tv_pcNo = null;                            //编号
	private ImageView iv_pic = null;                            //图片

	//畜主信息
	private String str_pcCKName = "";                //畜主姓名
	/**
	 * Like the name above, these start as empty strings, so opening the owner screen before a
	 * successful reply passes empty text rather than null; onSuccess overwrites them.
	 */
	private String str_pcTel = "";                   //联系电话
	private String str_pcResume = "";                //畜主简介
	private String str_pcRecord = "";                //评级记录
	
	//=========================================ActivityMethod=====================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dimension_code_result);
		
		// Views must be bound before the request starts, because the network callbacks write
		// straight into these fields.
		initWidgetData();                  //初始化控件
		getProductProperty();              //获取商品信息
	}
	
	private void initWidgetData() {
		//顶部标题栏
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("皮参数");
		
		//左上角返回键
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		scrollView_main = (ScrollView) findViewById(R.id.two_dimension_code_ScrollView_main);
		tv_hint = (TextView) findViewById(R.id.two_dimension_code_textView_hint);
		
		layout_skip_pcCKNo = (LinearLayout) findViewById(R.id.two_dimension_code_layout_pcCKNo);
		// The listener reads the owner fields when it is clicked, not when it is set, so it
		// forwards whatever the last successful reply stored.
		layout_skip_pcCKNo.setOnClickListener(new View.OnClickListener() {
			//显示畜主信息
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TwoDimensionCodeResultActivity.this, TwoDimensionCodeTeacherResultActivity.class);
				intent.putExtra("pcCKName", str_pcCKName);
				intent.putExtra("pcTel", str_pcTel);
				intent.putExtra("pcResume", str_pcResume);
				intent.putExtra("pcRecord", str_pcRecord);
				startActivity(intent);
			}
		});
		
		//产品参数
		tv_pcName = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcName);                 //品名
		tv_pcType = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcType);                 //提示类
		tv_pcSex = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcSex);                   //性别
		tv_pcColor = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcColor);               //颜色
		tv_pcLevel = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcLevel);              //等级
		tv_pcSize = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcSize);                 //尺寸
		tv_pcClarity = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcClarity);           //通透度
		tv_pcSource = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcSource);             //产地
		tv_pcMaoFeng = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcMaoFeng);           //毛峰
		tv_pcCKNo = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcCKNo);             //畜主编号
		tv_pcShippers = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcShippers);         //货商
		tv_pcNo = (TextView) findViewById(R.id.two_dimension_code_product_parameter_pcNo);                     //编号
		iv_pic = (ImageView) findViewById(R.id.two_dimension_code_product_parameter_pic);                      //图片
		
		
	}

	private void getProductProperty() {
		String url = "http://www.scan-service.example/mobi/TwoCode/getInfo.mobi";
		FinalHttp finalHttp = new FinalHttp();    
		// The value is in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds.
		finalHttp.configTimeout(15*1000);  //15秒超时
		AjaxParams params = new AjaxParams();
		String code = getIntent().getStringExtra("code");
		// Epoch milliseconds as a decimal string, sent with the code so that two requests for the
		// same code still differ in this field.
		String curDate = System.currentTimeMillis() + "";
		params.put("code", code);
		params.put("curDate",curDate);
		// The post is asynchronous: onStart runs first and shows the dialog, then exactly one of
		// onSuccess or onFailure handles the outcome.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart and dismissed in both onSuccess and onFailure, so the dialog is
			// held here across the callbacks.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======二维码扫描结果访问网络========" + t.toString());
				Gson gson = new Gson();
				// The response body is expected to be JSON matching FurParameterBean; its status
				// field decides which branch below runs.
				FurParameterBean fpbean = gson.fromJson(t.toString(), FurParameterBean.class);
				String status = fpbean.getStatus();
				// A status of "0" only shows a toast; any status other than "0" or "1" changes
				// nothing on screen, but the dialog is still dismissed at the end.
				if (status.equals("0")) {
					Toast.makeText(TwoDimensionCodeResultActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				if (status.equals("1")) {
					FurParameter furParameter = fpbean.getBean();
					// A null bean leaves every view and owner field as it was.
					if (furParameter != null) {
						System.out.println("=====furParameter.getPcState()========" + furParameter.getPcState());
						// A pcState of "1" means the item can be shown; any other value takes the
						// else branch, which hides the details and shows the hint.
						if (furParameter.getPcState().equals("1")) {
							scrollView_main.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
							
							tv_pcName.setText(furParameter.getPcName());                       //品名
							tv_pcType.setText(furParameter.getPcType());                      //提示类
							tv_pcSex.setText(furParameter.getPcSex());                        //性别
							tv_pcColor.setText(furParameter.getPcColor());                   //颜色
							tv_pcLevel.setText(furParameter.getPcLevel());                    //等级
							tv_pcSize.setText(furParameter.getPcSize());                      //尺寸
							tv_pcClarity.setText(furParameter.getPcClarity());               //通透度
							tv_pcSource.setText(furParameter.getPcSource());                 //产地
							tv_pcMaoFeng.setText(furParameter.getPcMaoFeng());                //毛峰
							tv_pcCKNo.setText(furParameter.getPcCKNo());                  //畜主编号
							tv_pcShippers.setText(furParameter.getPcShippers());              //货商
							tv_pcNo.setText(furParameter.getPcNo());                          //编号
							
							// FinalBitmap fetches the image at pcUrl and places it in iv_pic
							// without blocking this callback.
							FinalBitmap finalBitmap = FinalBitmap.create(TwoDimensionCodeResultActivity.this);
							finalBitmap.display(iv_pic, furParameter.getPcUrl());             //图片
							
							//畜主信息
					        str_pcCKName = furParameter.getPcCKName();
					        // Along with the name above, these are only stored here, not shown;
					        // the owner row's click handler sends them to the next screen.
					        str_pcTel = furParameter.getPcTel();
					        str_pcResume = furParameter.getPcResume(); 
					        str_pcRecord = furParameter.getPcRecord();  
						}else {
							scrollView_main.setVisibility(View.GONE);
							tv_hint.setVisibility(View.VISIBLE);
						}
					}

				}
				// Runs after every parsed reply, whatever the status or state, so the loading
				// dialog never outlives a successful response.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown before its content is set; the loading_item layout is
				// inflated without a parent and then becomes the dialog's content.
				dialog = new Dialog(TwoDimensionCodeResultActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(TwoDimensionCodeResultActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every failure reaches this branch, not only a timeout, and each one shows the
				// same timeout message.
				Toast.makeText(TwoDimensionCodeResultActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}
	
	
	//=========================================WidgetMethod============================================
	public void onfinishActivity(View v) {
		// Closes this screen and returns to the activity beneath it.
		finish();
	}
	
	
}
