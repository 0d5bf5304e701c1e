/*
 * Builds a product filter screen with ten rows. Each row is tied to a fixed option array and a
 * parallel boolean array that records which options are ticked. Tapping a row opens a dialog list
 * over that pair: leather type and price keep at most one tick, and the other rows allow many.
 * Confirming a dialog joins the ticked options into a display string and a request string, shows
 * the first in the row and stores the second in a FiltrateParams object. The bottom confirm button
 * hands that object to a new ProductListActivity and closes both screens.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.brarozo.adapter.Product_ParamsAdapter;
import com.bm.brarozo.entity.FiltrateParams;
import com.brarozo.activity.R;

/**
 * One onClick serves all ten rows and the bottom button, and it switches on the clicked view's id.
 */
public class Product_Params_FiltrateActivity extends Activity implements
		View.OnClickListener {

	private TextView tv_public_title = null;
	// 返回
	private ImageView iv_left_return = null;

	// 皮种
	private LinearLayout layout_leatherTppe = null;
	private TextView tv_leatherTppe = null;
	// 来源
	private LinearLayout layout_source = null;
	private TextView tv_source = null;
	// 性别
	private LinearLayout layout_sex = null;
	private TextView tv_sex = null;

	// 品种
	private LinearLayout layout_breed = null;
	private TextView tv_breed = null;
	// 级别
	private LinearLayout layout_level = null;
	private TextView tv_level = null;
	// 尺寸
	private LinearLayout layout_size = null;
	private TextView tv_size = null;
	// 颜色
	private LinearLayout layout_color = null;
	private TextView tv_color = null;
	// 毛皮长
	private LinearLayout layout_leatherLength = null;
	private TextView tv_leatherLength = null;
	// 清晰度
	private LinearLayout layout_definition = null;
	private TextView tv_definition = null;
	// 拍卖价
	private LinearLayout layout_price = null;
	private TextView tv_price = null;

	// 要得初始化参数数据
	// 皮种
	private String array_leatherTppe[] = { "水貂", "狐狸", "貉子", "獭兔", "其他" };
	// 存放选中
	private boolean checked_leatherTppe[] = new boolean[array_leatherTppe.length];

	// 来源
	private String array_source[] = { "进口", "国产" };
	// 存放选中
	private boolean checked_source[] = new boolean[array_source.length];

	// 性别
	private String array_sex[] = { "公", "母" };
	// 存放选中
	private boolean checked_sex[] = new boolean[array_sex.length];

	// 品种
	private String array_breed[] = { "咖啡", "白", "银蓝", "米黄", "黑", "铁灰", "黑十字",
			"马赫根尼", "黎明", "红棕", "佳瓜", "帕斯条", "珍珠", "金珍珠", "铂金黄", "红棕偏红", "蓝宝石",
			"星尘", "紫罗兰", "冬季蓝", "咖啡十字", "米黄十字", "蓝宝石十字", "银蓝十字", "珍珠十字", "紫罗兰十字",
			"富贵白", "其他" };

	// 存放选中
	private boolean checked_breed[] = new boolean[array_breed.length];

	// 级别
	private String array_level[] = { "天鹅绒", "皇冠", "沙嘎", "沙嘎2", "I级", "II级",
			"残1", "残2", "其他" };
	// 存放选中
	private boolean checked_level[] = new boolean[array_level.length];

	// 尺寸
	private String array_size[] = { "30", "20", "0", "60", "50", "40", "1", "2",
			"3", "4", "5", "6", "其他" };
	// 存放选中
	private boolean checked_size[] = new boolean[array_size.length];

	// 颜色
	private String array_color[] = { "Black黑", "XXDK最深", "XD较深", "DARK深", "MEDIUM中色",
			"PALE浅", "XPL较浅", "XXPL更浅", "XXXPL最浅色", "其他" };
	// 存放选中
	private boolean checked_color[] = new boolean[array_color.length];

	// 毛皮长度
	private String array_leatherLength[] = { "中毛", "短毛", "中短毛", "长毛", "大长毛",
			"中长毛", "短1", "短2", "天鹅绒", "其他" };
	// 存放选中
	private boolean checked_leatherLength[] = new boolean[array_leatherLength.length];

	// 清晰度
	private String array_definition[] = { "1", "2", "3", "4", "其他" };
	// 存放选中
	private boolean checked_definition[] = new boolean[array_definition.length];

	// 拍卖价
	private String array_price[] = { "0-500", "500-1000", "1000-2000", "2000-5000",
			"5000以上" };
	// 存放选中
	private boolean checked_price[] = new boolean[array_price.length];

	/**
	 * Created in initWidgetData and filled one category at a time by showCheckedText, so the last
	 * confirmed dialog for a category sets that category's value.
	 */
	private FiltrateParams params = null;

	private Button but_confirm = null;

	AlertDialog.Builder ab = null;

	// 弹出框组件初始化
	private Dialog dialog;

	/**
	 * Inflated again on every row tap, so each dialog opening gets new list and button views; only
	 * the checked_ arrays carry state from one opening to the next.
	 */
	private View subView;

	private ListView lv_dialog_list;

	// 要得初始化数据
	String[] item = null;
	/**
	 * Points at the tapped row's own checked_ array, not a copy, so ticks written through it stay
	 * after the dialog closes and are shown again the next time that row is opened.
	 */
	boolean[] checkedItems = null;

	// 多选
	private boolean isChoice = false;

	private Button but_dialog_confirm;

	private TextView tv_dialog_title;

	/**
	 * Rebuilt on every opening; both item listeners call notifyDataSetChanged on it so the rows
	 * redraw from checkedItems.
	 */
	private Product_ParamsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_parameter_filtrate);
		// 初始化控件
		initWidgetData();
	}

	/**
	 * Must run after setContentView, because every lookup here targets that layout; it registers
	 * this activity as the click listener for each row and for the confirm button.
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("筛选");

		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		// 默认没有选中
		defaultChecked(array_leatherTppe, checked_leatherTppe);
		defaultChecked(array_source, checked_source);
		defaultChecked(array_sex, checked_sex);
		defaultChecked(array_breed, checked_breed);
		defaultChecked(array_level, checked_level);
		defaultChecked(array_size, checked_size);
		defaultChecked(array_color, checked_color);
		defaultChecked(array_leatherLength, checked_leatherLength);
		defaultChecked(array_definition, checked_definition);
		defaultChecked(array_price, checked_price);

		layout_leatherTppe = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_leatherTppe);
		layout_leatherTppe.setOnClickListener(this);
		tv_leatherTppe = (TextView) findViewById(R.id.product_parameter_filtrate_textView_leatherTppe);
		layout_source = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_source);
		layout_source.setOnClickListener(this);
		tv_source = (TextView) findViewById(R.id.product_parameter_filtrate_textView_source);
		layout_sex = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_sex);
		layout_sex.setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.product_parameter_filtrate_textView_sex);
		layout_breed = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_breed);
		layout_breed.setOnClickListener(this);
		tv_breed = (TextView) findViewById(R.id.product_parameter_filtrate_textView_breed);
		layout_level = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_level);
		layout_level.setOnClickListener(this);
		tv_level = (TextView) findViewById(R.id.product_parameter_filtrate_textView_level);
		layout_size = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_size);
		layout_size.setOnClickListener(this);
		tv_size = (TextView) findViewById(R.id.product_parameter_filtrate_textView_size);
		layout_color = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_color);
		layout_color.setOnClickListener(this);
		tv_color = (TextView) findViewById(R.id.product_parameter_filtrate_textView_color);
		layout_leatherLength = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_leatherLength);
		layout_leatherLength.setOnClickListener(this);
		tv_leatherLength = (TextView) findViewById(R.id.product_parameter_filtrate_textView_leatherLength);
		layout_definition = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_definition);
		layout_definition.setOnClickListener(this);
		tv_definition = (TextView) findViewById(R.id.product_parameter_filtrate_textView_definition);
		layout_price = (LinearLayout) findViewById(R.id.product_parameter_filtrate_layout_price);
		layout_price.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.product_parameter_filtrate_textView_price);
		but_confirm = (Button) findViewById(R.id.product_parameter_filtrate_button_confirm);
		but_confirm.setOnClickListener(this);

		params = new FiltrateParams();
	}

	// 默认没有选中
	private void defaultChecked(String[] array, boolean[] checked) {
		// The loop runs to array.length, so the boolean array must be at least as long as its
		// option array; each field pair is sized from the same option array, which keeps this
		// true.
		for (int i = 0; i < array.length; i++) {
			checked[i] = false;
		}
	}

	@Override
	public void onClick(View view) {
		// A new dialog and content view are built on every click, the bottom button included, but
		// that branch never shows them.
		ab = new AlertDialog.Builder(this);
		ab.create();
		dialog = new Dialog(this, R.style.myDialogTheme);
		subView = LayoutInflater.from(Product_Params_FiltrateActivity.this)
				.inflate(R.layout.activity_product_parameter_filtrate_list,
						null);
		but_dialog_confirm = (Button) subView
				.findViewById(R.id.activity_product_parameter_filtrate_button_confirm);
		tv_dialog_title = (TextView) subView
				.findViewById(R.id.activity_product_parameter_filtrate_textview_title);

		// Each row case sets the two mode flags, the option array and its tick array; the two
		// listener blocks below read these fields.
		switch (view.getId()) {
		case R.id.product_parameter_filtrate_layout_leatherTppe:
			isChoice = false;// 多选
			isSingle = true;// 单选
			item = array_leatherTppe;
			checkedItems = checked_leatherTppe;
			tv_dialog_title.setText("选择皮种");
			break;
		case R.id.product_parameter_filtrate_layout_source:
			isChoice = true;
			isSingle = false;
			item = array_source;
			checkedItems = checked_source;
			tv_dialog_title.setText("选择来源");
			break;
		case R.id.product_parameter_filtrate_layout_sex:
			isChoice = true;
			isSingle = false;
			item = array_sex;
			checkedItems = checked_sex;
			tv_dialog_title.setText("选择性别");
			break;
		case R.id.product_parameter_filtrate_layout_breed:
			isChoice = true;
			isSingle = false;
			item = array_breed;
			checkedItems = checked_breed;
			tv_dialog_title.setText("选择品种");
			break;
		case R.id.product_parameter_filtrate_layout_level:
			isChoice = true;
			isSingle = false;
			item = array_level;
			checkedItems = checked_level;
			tv_dialog_title.setText("选择级别");
			break;
		case R.id.product_parameter_filtrate_layout_size:
			isChoice = true;
			isSingle = false;
			item = array_size;
			checkedItems = checked_size;
			tv_dialog_title.setText("选择尺寸");
			break;
		case R.id.product_parameter_filtrate_layout_color:
			isChoice = true;
			isSingle = false;
			item = array_color;
			checkedItems = checked_color;
			tv_dialog_title.setText("选择颜色");
			break;
		case R.id.product_parameter_filtrate_layout_leatherLength:
			isChoice = true;
			isSingle = false;
			item = array_leatherLength;
			checkedItems = checked_leatherLength;
			tv_dialog_title.setText("选择毛峰");
			break;
		case R.id.product_parameter_filtrate_layout_definition:
			isChoice = true;
			isSingle = false;
			item = array_definition;
			checkedItems = checked_definition;
			tv_dialog_title.setText("选择清晰度");
			break;
		case R.id.product_parameter_filtrate_layout_price:
			isChoice = false;
			isSingle = true;
			item = array_price;
			checkedItems = checked_price;
			tv_dialog_title.setText("选择拍卖价格");
			break;
		case R.id.product_parameter_filtrate_button_confirm:
			// Clearing both flags keeps either dialog block below from running for the bottom
			// button.
			isChoice = false;
			isSingle = false;
			// 跳转
			Intent intent = new Intent(Product_Params_FiltrateActivity.this,
					ProductListActivity.class);
			intent.putExtra("isFiltrate", true);
			intent.putExtra("params", params);
			// The old list screen is closed through its static instance and this screen is closed
			// too, so the started list screen, carrying isFiltrate=true and params, takes the old
			// one's place.
			ProductListActivity.instance.finish();
			finish();
			startActivity(intent);
			break;
		}
		if (isChoice) {// 多选
			adapter = new Product_ParamsAdapter(
					Product_Params_FiltrateActivity.this, item, checkedItems);
			lv_dialog_list = (ListView) subView
					.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
			lv_dialog_list.setAdapter(adapter);
			lv_dialog_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 设置对勾
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
							// The toggle changes both the visible box and the shared flag; the
							// confirm handler and the redrawn adapter read only the flag.
							if (checkBox.isChecked()) {// 选中
								checkBox.setChecked(false);
								checkedItems[position] = false;
							} else {// 没有选中
								checkBox.setChecked(true);
								checkedItems[position] = true;
							}
							adapter.notifyDataSetChanged();
						}
					});
			// The handler reads item and checkedItems from the fields when the button is pressed,
			// and passes the outer row view so showCheckedText can tell which row opened the
			// dialog.
			but_dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str_textView = "";
					String str_netWork = "";
					// Each display entry is followed by a comma and three spaces, and each request
					// entry by a single comma; ticking 进口 and 国产 gives the request string 进口,国产,
					// with its trailing comma. With nothing ticked both strings stay empty.
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i]) {
							str_textView += item[i] + ",   ";
							str_netWork += item[i] + ",";
						}
					}
					// 显示选中数据
					showCheckedText(view, str_textView, str_netWork);
					dialog.dismiss();
				}
			});
			dialog.setContentView(subView);
			dialog.show();
		}
		if (isSingle) {// 单选
			adapter = new Product_ParamsAdapter(
					Product_Params_FiltrateActivity.this, item, checkedItems);
			lv_dialog_list = (ListView) subView
					.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
			lv_dialog_list.setAdapter(adapter);
			lv_dialog_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 设置对勾
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
							if (checkBox.isChecked()) {// 选中
								checkBox.setChecked(false);
								checkedItems[position] = false;
							} else {// 没有选中
								checkBox.setChecked(true);
								checkedItems[position] = true;
							}
							// 将其他选项至为false
							for (int i = 0; i < checkedItems.length; i++) {
								if (position != i) {
									checkedItems[i] = false;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
			but_dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str_textView = "";
					String str_netWork = "";
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i]) {
							// No separator is needed, since at most one item can be ticked here.
							str_textView += item[i];
							// The price list's last option "5000以上" is sent as "5000".
							if (item == array_price && i == checkedItems.length - 1) {
								// Appending the int adds the text 5000; the other ranges, such as
								// 500-1000, are sent as shown.
								str_netWork += 5000;
							} else {
								str_netWork += item[i];
							}
						}
					}
					// 显示选中数据
					showCheckedText(view, str_textView, str_netWork);
					dialog.dismiss();
				}
			});
			dialog.setContentView(subView);
			dialog.show();
		}
	}

	// 单选
	private boolean isSingle = false;

	/**
	 * 显示选中文字
	 * 
	 * @param view
	 * @param str_textView
	 * @param str_netWork
	 */
	public void showCheckedText(View view, String str_textView,
			String str_netWork) {
		// The tapped row's id picks the text view and the FiltrateParams setter; an empty display
		// string means nothing was ticked, so the row shows 不限 and an empty string is stored.
		switch (view.getId()) {
		case R.id.product_parameter_filtrate_layout_leatherTppe:
			// 皮种
			if (!str_textView.equals("")) {
				// Opaque orange marks a chosen value and opaque green marks 不限 in every row.
				tv_leatherTppe.setTextColor(0xFFFF8B00);
				// Single-choice rows show the string as built, because it has no trailing
				// separator.
				tv_leatherTppe.setText("" + str_textView);
				params.setLeatherName(str_netWork);
			} else {
				tv_leatherTppe.setTextColor(0xFF55BB22);
				tv_leatherTppe.setText("不限");
				params.setLeatherName("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_source:
			// Multi-select rows drop the last four characters, which are the final comma and three
			// spaces: a display string of 进口 plus its separator shrinks to 进口. The request string
			// keeps its trailing comma.
			if (!str_textView.equals("")) {
				tv_source.setTextColor(0xFFFF8B00);
				// 来源
				tv_source
						.setText(str_textView.substring(0,
								str_textView.length() - 4));
				params.setSource(str_netWork);
			} else {
				tv_source.setTextColor(0xFF55BB22);
				tv_source.setText("不限");
				params.setSource("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_sex:
			if (!str_textView.equals("")) {
				// 性别
				tv_sex.setTextColor(0xFFFF8B00);
				tv_sex.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setSex(str_netWork);
			} else {
				tv_sex.setTextColor(0xFF55BB22);
				tv_sex.setText("不限");
				params.setSex("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_breed:
			if (!str_textView.equals("")) {
				// 品种
				tv_breed.setTextColor(0xFFFF8B00);
				tv_breed.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setBreed(str_netWork);
			} else {
				tv_breed.setTextColor(0xFF55BB22);
				tv_breed.setText("不限");
				params.setBreed("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_level:
			if (!str_textView.equals("")) {
				// 级别
				tv_level.setTextColor(0xFFFF8B00);
				tv_level.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setLevel(str_netWork);
			} else {
				tv_level.setTextColor(0xFF55BB22);
				tv_level.setText("不限");
				params.setLevel("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_size:
			// 尺寸
			if (!str_textView.equals("")) {
				tv_size.setTextColor(0xFFFF8B00);
				tv_size.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setSize(str_netWork);
			} else {
				tv_size.setTextColor(0xFF55BB22);
				tv_size.setText("不限");
				params.setSize("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_color:
			// 颜色
			if (!str_textView.equals("")) {
				tv_color.setTextColor(0xFFFF8B00);
				tv_color.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setColor(str_netWork);
			} else {
				tv_color.setTextColor(0xFF55BB22);
				tv_color.setText("不限");
				params.setColor("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_leatherLength:
			if (!str_textView.equals("")) {
				// 毛峰
				tv_leatherLength.setTextColor(0xFFFF8B00);
				tv_leatherLength.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setLeatherLength(str_netWork);
			} else {
				tv_leatherLength.setTextColor(0xFF55BB22);
				tv_leatherLength.setText("不限");
				params.setLeatherLength("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_definition:
			if (!str_textView.equals("")) {
				// 清晰度
				tv_definition.setTextColor(0xFFFF8B00);
				tv_definition.setText(str_textView.substring(0,
						str_textView.length() - 4));
				params.setDefinition(str_netWork);
			} else {
				tv_definition.setTextColor(0xFF55BB22);
				tv_definition.setText("不限");
				params.setDefinition("");
			}
			break;
		case R.id.product_parameter_filtrate_layout_price:
			if (!str_textView.equals("")) {
				// 拍卖价
				tv_price.setTextColor(0xFFFF8B00);
				// The display keeps the label, such as 5000以上, while params gets the request form,
				// 5000.
				tv_price.setText("" + str_textView);
				params.setPrice(str_netWork);
			} else {
				tv_price.setTextColor(0xFF55BB22);
				tv_price.setText("不限");
				params.setPrice("");
			}
			break;
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// Takes a View, the signature that an android:onClick handler in a layout needs.
		finish();
	}
}
