/*
 * Shows a paged list of commodities fetched by POST from a server, with pull-down refresh and
 * pull-up loading of further pages. Four tabs above the list either pick a sort (add date, count,
 * price) or open a filter panel whose rows each open a dialog of options. Tab handlers, the price
 * panel and the filter dialogs only set fields such as the sort flags and the str_ filter strings;
 * getCommodityList reads them once isSortScreen is true. Any change of sort or filter clears
 * list_commodity, resets pageNo to 1 and fetches again. The response callback appends rows to that
 * same list, which CommodityAdapter reads, and finishPull ends whichever pull gesture started the
 * request.
 */
package com.bm.brarozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.bm.brarozo.adapter.Product_ParamsAdapter;
import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.FiltrateParams;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the header-refresh and footer-load listener, and its onClick(View) serves
 * the filter rows and the filter confirm button registered in initWidgetFiltrateData.
 */
public class CommodityListActivity extends AbActivity implements OnFooterLoadListener, OnHeaderRefreshListener, OnClickListener
{
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private LinearLayout llayout_select_type = null;
	private EditText et_input = null;
	private ImageView iv_search = null;
	private ImageView iv_merchant = null;

	/**
	 * Start x of the next underline slide; titleItemonClick sets it to the tapped tab's left edge,
	 * so each slide begins where the last one ended.
	 */
	private int currentCheckedRadioLeft = 0;// 游标当前左边距 
	private RelativeLayout rlayout_price_main = null;
	private EditText et_minPrice = null;
	private EditText et_maxPrice = null;
	private RelativeLayout rlayout_desc = null;
	private TextView tv_desc = null;
	private ImageView iv_desc = null;
	private RelativeLayout rlayout_asc = null;
	private TextView tv_asc = null;
	private ImageView iv_asc = null;
	private Button but_price_submit = null;

	private ListView lv_list = null;
	private List<Commodity> list_commodity = null;
	private CommodityAdapter commodityAdapter = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * pageNo starts at 1 and is reset to 1 on every refresh or new sort or filter; onFooterLoad
	 * advances it and onFailure steps it back after a failed load-more.
	 */
	int pageNo = 1;
	/**
	 * Also the threshold for load more: a response with fewer rows than this disables pulling up
	 * for the next page.
	 */
	int pageSize = 10;
	/**
	 * True until the first status "1" response binds CommodityAdapter to lv_list; later responses
	 * only notify it.
	 */
	private boolean isFirst = true;
	/**
	 * Set by onHeaderRefresh and onFooterLoad; finishPull reads and clears both, and onFailure
	 * reads isLoadMore to decide whether to roll pageNo back.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;

	private LinearLayout llayout_addDate = null;
	private TextView tv_title_addDate = null;
	private ImageView iv_addDate = null;
	/**
	 * Set true by the first tab tap and never set false in this class; while false, requests carry
	 * only pageNo and pageSize, so no sort, price range or filter is sent.
	 */
	private boolean isSortScreen = false;// 本方法中的模糊条件筛选字段
	/**
	 * Flipped on each tap of the add-date tab; starting false means the first tap sends DESC and
	 * the next sends ASC.
	 */
	private boolean is_addDate_desc = false;
	/**
	 * The three *_sort flags are set by the tab handlers so that at most one is true;
	 * getCommodityList uses the true one to choose sortName.
	 */
	boolean is_addDate_sort = false;// 默认条件设置

	private LinearLayout llayout_price = null;
	private TextView tv_title_price = null;
	private ImageView iv_price = null;
	/**
	 * Starts true to match the descending row highlighted in initWidgetData; only the desc and asc
	 * rows of the price panel change it.
	 */
	private boolean is_price_desc = true;
	boolean is_price_sort = false;// 默认条件设置

	private LinearLayout llayout_count = null;
	private TextView tv_title_count = null;
	private ImageView iv_count = null;
	/**
	 * Toggled like is_addDate_desc by the count tab; the add-date and price handlers reset it to
	 * false so the count tab restarts from DESC.
	 */
	private boolean is_count_desc = false;
	boolean is_count_sort = false;// 默认条件设置

	private LinearLayout llayout_filtrate = null;
	private TextView tv_title_filtrate = null;
	private ImageView iv_below = null;

	private LinearLayout llayout_parameter_filtrate_main = null;
	private LinearLayout layout_leatherTppe = null;
	private TextView tv_leatherTppe = null;// 皮种
	/**
	 * Each str_ field holds the exact value sent for its filter key; an empty string means no
	 * filter and the key is omitted from the request.
	 */
	private String str_leatherTppe = "";
	private LinearLayout layout_source = null;
	private TextView tv_source = null;// 来源
	private String str_source = "";
	private LinearLayout layout_sex = null;
	private TextView tv_sex = null;
	private String str_sex = "";// 性别
	private LinearLayout layout_color = null;
	private TextView tv_color = null;
	private String str_color = "";// 品种
	private LinearLayout layout_level = null;
	private TextView tv_level = null;
	private String str_level = "";// 等级
	private LinearLayout layout_size = null;
	private TextView tv_size = null;
	private String str_size = "";// 尺寸
	private LinearLayout layout_species = null;
	private TextView tv_species = null;
	private String str_species = "";// 颜色
	private LinearLayout layout_leatherLength = null;
	private TextView tv_leatherLength = null;
	private String str_leatherLength = "";// 毛峰
	private LinearLayout layout_definition = null;
	private TextView tv_definition = null;
	private String str_definition = "";// 清晰度
	private LinearLayout layout_price = null;
	private TextView tv_price = null;
	private String str_price = "";// 拍卖价格
	private LinearLayout layout_fur_type = null;
	private TextView tv_fur_type = null;
	private String str_fur_type = "";// 买皮种类

	// 弹出层：单选
	private String array_leatherTppe[] = new String[] { "水貂", "狐狸", "貉子", "獭兔", "其他" };
	/**
	 * Each checked_ array runs parallel to its option array: entry i marks whether option i is
	 * selected. The dialogs edit these arrays in place, so choices persist between openings of a
	 * dialog.
	 */
	private boolean checked_leatherTppe[] = new boolean[array_leatherTppe.length];

	// 弹出层：多选
	private String array_source[] = new String[] { "进口", "国产" };
	private boolean checked_source[] = new boolean[array_source.length];

	// 弹出层：多选
	private String array_sex[] = new String[] { "公", "母" };
	private boolean checked_sex[] = new boolean[array_sex.length];

	// 弹出层：多选
	private String array_color[] = new String[] { 
			"咖啡", "白", "银蓝", "米黄", "黑", 
			"铁灰", "黑十字", "马赫根尼", "黎明", "红棕",
			"佳瓜", "帕斯条", "珍珠", "金珍珠", "铂金黄",
			"红棕偏红", "蓝宝石", "星尘", "紫罗兰", "冬季蓝",
			"咖啡十字", "米黄十字", "蓝宝石十字", "银蓝十字", "珍珠十字",
			"紫罗兰十字", "富贵白", "其他" };
	private boolean checked_color[] = new boolean[array_color.length];

	// 弹出层：多选
	private String array_level[] = new String[] { "天鹅绒", "皇冠", "沙嘎", "沙嘎2", "I级", "II级", "残1", "残2", "其他" };
	private boolean checked_level[] = new boolean[array_level.length];

	// 弹出层：多选
	private String array_size[] = new String[] { "30", "20", "0", "60", "50", "40", "1", "2", "3", "4", "5", "6", "其他" };
	private boolean checked_size[] = new boolean[array_size.length];

	// 弹出层：多选
	private String array_species[] = new String[] { "Black黑", "XXDK最深", "XD较深", "DARK深", "MEDIUM中色", "PALE浅", "XPL较浅", "XXPL更浅", "XXXPL最浅色", "其他" };
	private boolean checked_species[] = new boolean[array_color.length];

	// 弹出层：多选	
	private String array_leatherLength[] = new String[] { "中毛", "短毛", "中短毛", "长毛", "大长毛", "中长毛", "短1", "短2", "天鹅绒", "其他" };
	private boolean checked_leatherLength[] = new boolean[array_leatherLength.length];

	// 弹出层：多选
	private String array_definition[] = new String[] { "1", "2", "3", "4", "其他" };
	private boolean checked_definition[] = new boolean[array_definition.length];

	// 弹出层：单选
	private String array_price[] = new String[] { "0-500", "500-1000", "1000-2000", "2000-5000", "5000以上" };
	/**
	 * Single-select: the dialog's item handler clears every other entry on each tap, so at most
	 * one entry is true.
	 */
	private boolean checked_price[] = new boolean[array_price.length];

	// 弹出层：多选
	private String array_fur_type[] = new String[] { "红", "蓝" };
	private boolean checked_fur_type[] = new boolean[array_fur_type.length];

	private FiltrateParams params = null;
	private Button but_confirm = null;
	/**
	 * items and checkedItems point at the option and checked arrays of the row last tapped; the
	 * dialog listeners read these fields when they fire, not when they are built.
	 */
	AlertDialog.Builder ab = null;
	String[] items = null;
	boolean[] checkedItems = null;

	/**
	 * Filter dialog rebuilt on each onClick; inside getCommodityList's callback the name dialog
	 * refers to that callback's own loading dialog instead.
	 */
	private Dialog dialog;
	private View subView;
	private Button but_dialog_confirm;
	private ListView lv_dialog_list;
	private TextView tv_dialog_title;
	private Product_ParamsAdapter adapter;
	/**
	 * Choose which dialog wiring onClick builds: isMore for multi-select rows, isSingle for
	 * single-select rows, both false for the confirm button.
	 */
	private boolean isMore = false;
	private boolean isSingle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidgetData looks up views by id.
		setContentView(R.layout.activity_commodity_list);

		// Keeps the keyboard hidden when the screen opens and resizes the window when it appears,
		// for the min and max price fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initWidgetData();
		// First fetch: isSortScreen is still false here, so only page 1 and the page size are
		// sent.
		getCommodityList(pageNo, pageSize);
	}

	/**
	 * Looks up views and registers listeners; initWidgetFiltrateData runs before widgetListener
	 * because the tab handlers reached from there hide llayout_parameter_filtrate_main, which is
	 * found in initWidgetFiltrateData.
	 */
	private void initWidgetData()
	{
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);		
		tv_public_title.setText("买皮列表");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		iv_merchant = (ImageView) findViewById(R.id.public_iv_right_imageView_merchant);
		iv_merchant.setVisibility(View.VISIBLE);
		iv_merchant.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 点击进入商家列表
				Intent intent = new Intent(CommodityListActivity.this, MerchantListActivity.class);
				startActivity(intent);
			}
		});

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.commodity_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		// The activity handles both gestures: onHeaderRefresh reloads from page 1, onFooterLoad
		// fetches the next page.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);//下拉监听
		mAbPullToRefreshView.setOnFooterLoadListener(this);//加载更多
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));

		lv_list = (ListView) findViewById(R.id.commodity_list_Listview_list);
		// The one list shared by the response callback, which appends to it, and CommodityAdapter,
		// which reads it; every reset clears it in place rather than replacing it.
		list_commodity = new ArrayList<Commodity>();
		tv_hint = (TextView) findViewById(R.id.commodity_list_textView_hint);

		// 新增时间
		llayout_addDate = (LinearLayout) findViewById(R.id.commodity_public_filtrate_linearLayout_addDate);
		// These four registrations are replaced by the listeners set in widgetListener, so taps on
		// the tabs reach titleItemonClick rather than this activity's onClick.
		llayout_addDate.setOnClickListener(this);
		// 价格
		llayout_price = (LinearLayout) findViewById(R.id.commodity_public_filtrate_linearLayout_price);
		llayout_price.setOnClickListener(this);
		// 数量
		llayout_count = (LinearLayout) findViewById(R.id.commodity_public_filtrate_linearLayout_count);
		llayout_count.setOnClickListener(this);
		// 筛选
		llayout_filtrate = (LinearLayout) findViewById(R.id.commodity_public_filtrate_linearLayout_filtrate);
		llayout_filtrate.setOnClickListener(this);
		//获取布局文件中的控件		
		tv_title_addDate = (TextView) findViewById(R.id.commodity_public_filtrate_textView_addDate);
		tv_title_price = (TextView) findViewById(R.id.commodity_public_filtrate_textView_price);
		tv_title_count = (TextView) findViewById(R.id.commodity_public_filtrate_textView_count);
		tv_title_filtrate = (TextView) findViewById(R.id.commodity_public_filtrate_textView_filtrate);
		//设置字体颜色
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xff666666);
		
		iv_addDate = (ImageView) findViewById(R.id.commodity_public_filtrate_imageView_addDate);
		iv_price = (ImageView) findViewById(R.id.commodity_public_filtrate_imageView_price);
		iv_count = (ImageView) findViewById(R.id.commodity_public_filtrate_imageView_count);
		iv_below = (ImageView) findViewById(R.id.commodity_public_filtrate_below_iv);
		// The underline stays hidden until the first tab tap makes it visible.
		iv_below.setVisibility(View.GONE);
		rlayout_price_main = (RelativeLayout) findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_main);
		et_minPrice = (EditText) findViewById(R.id.commodity_public_filtrate_popup_price_editText_min);
		et_maxPrice = (EditText) findViewById(R.id.commodity_public_filtrate_popup_price_editText_max);
		rlayout_desc = (RelativeLayout) findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_desc);
		tv_desc = (TextView) findViewById(R.id.commodity_public_filtrate_popup_price_textView_desc);
		// The descending row starts highlighted, matching is_price_desc = true.
		tv_desc.setTextColor(0xffff5f4d);
		iv_desc = (ImageView) findViewById(R.id.commodity_public_filtrate_popup_price_imageView_desc);
		rlayout_asc = (RelativeLayout) findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_asc);
		tv_asc = (TextView) findViewById(R.id.commodity_public_filtrate_popup_price_textView_asc);
		iv_asc = (ImageView) findViewById(R.id.commodity_public_filtrate_popup_price_imageView_asc);
		but_price_submit = (Button) findViewById(R.id.commodity_public_filtrate_popup_price_button_sumbit);

		initWidgetFiltrateData();
		widgetListener();
	}

	/**
	 * Tabs go to titleItemonClick; the desc and asc rows only set the price direction and its
	 * icons without fetching, and the price submit button starts the fetch.
	 */
	private void widgetListener()
	{
		llayout_addDate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				titleItemonClick(v);
			}
		});

		llayout_price.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				titleItemonClick(v);
			}
		});

		llayout_count.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				titleItemonClick(v);
			}
		});

		llayout_filtrate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				titleItemonClick(v);
			}
		});

		rlayout_desc.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Also run through performClick by the add-date and count handlers, which is how
				// they put the price direction back to descending.
				is_price_desc = true;
				iv_price.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
				iv_desc.setVisibility(View.VISIBLE);
				iv_asc.setVisibility(View.GONE);
				tv_desc.setTextColor(0xffff5f4d);
				tv_asc.setTextColor(0xff333333);
			}
		});

		rlayout_asc.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				is_price_desc = false;
				iv_price.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_asc);
				iv_desc.setVisibility(View.GONE);
				iv_asc.setVisibility(View.VISIBLE);
				tv_desc.setTextColor(0xff333333);
				tv_asc.setTextColor(0xffff5f4d);
			}
		});
		
		// Runs only after the price tab has opened the panel, so isSortScreen and is_price_sort
		// are already true and the typed range and price order are sent.
		but_price_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rlayout_price_main.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.GONE);

				// Clearing and notifying before the request empties the visible list at once; the
				// response then fills it again from page 1.
				list_commodity.clear();
				if (commodityAdapter != null)
				{
					commodityAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				getCommodityList(pageNo, pageSize);
			}
		});
	}

	/**
	 * 重新计算游标图片长度
	 * 
	 * @param layout
	 */
	private void setImageViewWidth(LinearLayout layout)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);
		int width = layout.getMeasuredWidth();
		// Centers the measured layout in a quarter of the screen width. Example: screen 1080 px,
		// layout 120 px gives padding (270 - 120) / 2 = 75 and an underline 75 * 2 + 120 = 270 px
		// wide.
		int padding = (screenWidth / 4 - width) / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding * 2 + width, 4);
		iv_below.setLayoutParams(layoutParams);
	}

	/**
	 * Marks that sorting or filtering is in use, runs the tab's handler, then slides the underline
	 * under the tapped tab.
	 */
	public void titleItemonClick(View v)
	{
		iv_below.setVisibility(View.VISIBLE);
		isSortScreen = true;

		// Add date and count fetch at once with the new order; price only opens the range panel
		// and waits for its submit button; the filter tab only opens the parameter panel.
		switch (v.getId())
		{
		case R.id.commodity_public_filtrate_linearLayout_addDate:// 新增时间
			addDateClickEvent();
			list_commodity.clear();
			if (commodityAdapter != null)
			{
				commodityAdapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getCommodityList(pageNo, pageSize);
			break;
		case R.id.commodity_public_filtrate_linearLayout_price:// 价格
			priceClickEvent();
			break;
		case R.id.commodity_public_filtrate_linearLayout_count:// 数量
			countClickEvent();
			list_commodity.clear();
			if (commodityAdapter != null)
			{
				commodityAdapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getCommodityList(pageNo, pageSize);
			break;
		case R.id.commodity_public_filtrate_linearLayout_filtrate:// 筛选
			filtrateClickEvent();
			break;
		}
		
		// Looks the tapped tab up by its id, giving the same layout as v, to read its position.
		LinearLayout llayout = (LinearLayout) findViewById(v.getId());		
		// Slides along x only, from the previous tab's left edge to this one's. Example: from a
		// tab at 0 to a tab at 270 the underline moves 270 px in 300 ms.
		Animation animation = new TranslateAnimation(currentCheckedRadioLeft, llayout.getLeft(), 0, 0);// 平移动画
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);// 动画持续时间，0.3秒
		// Saved after the animation is built, because the animation needs the old value as its
		// start.
		currentCheckedRadioLeft = llayout.getLeft();// 重新赋值当前层的左边距离
		iv_below.setAnimation(animation);
		// The underline takes the tapped tab's width at a fixed height of 4 px.
		iv_below.setLayoutParams(new LinearLayout.LayoutParams(llayout.getRight() - llayout.getLeft(), 4));
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView refreshView)
	{
		// Marks the request as a header refresh so finishPull ends the header animation when the
		// response or failure arrives.
		isRefresh = true;			
		list_commodity.clear();
		if (commodityAdapter != null)
		{
			commodityAdapter.notifyDataSetChanged();
		}
		// A refresh keeps the current sort and filters and reloads only page 1.
		pageNo = 1;
		getCommodityList(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView refreshView)
	{
		// Set before the request so onFailure knows to undo the page step below.
		isLoadMore = true;
		// Advanced before the request; if it fails, onFailure steps it back. Example: 3 becomes 4,
		// the request fails, and it returns to 3 so the next pull asks for page 4 again.
		pageNo++;
		getCommodityList(pageNo, pageSize);
	}

	/**
	 * The parameters shadow the fields of the same name; inside the callback, pageNo means the
	 * page this request asked for, and onFailure names the field explicitly to roll it back.
	 */
	private void getCommodityList(int pageNo, int pageSize)
	{
		// Every start of this screen lists commodities, whether or not it carries isHomePage.
		String url = "http://www.shop.example/mobi/commodity/queryCommodityForPage.mobi";

		FinalHttp finalHttp = new FinalHttp();
		// Timeout in milliseconds: 15000 ms is 15 seconds.
		finalHttp.configTimeout(15000); // 设置连接超时是15秒
		AjaxParams params = new AjaxParams();
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");

		// With isSortScreen true, sort, price range and every non-empty filter are added; at most
		// one sort block applies because the tab handlers leave at most one *_sort flag true.
		if (isSortScreen)
		{// 当点击上面任意选项卡是，拼接字段内容
			// Example: after one tap on the add-date tab, sortName is addDate and sortType DESC; a
			// second tap sends ASC.
			if (is_addDate_sort)
			{
				if (is_addDate_desc)
				{
					params.put("sortName", "addDate");
					params.put("sortType", "DESC");
				} else
				{
					params.put("sortName", "addDate");
					params.put("sortType", "ASC");
				}
			}
			
			if (is_count_sort)
			{
				if (is_count_desc)
				{
					params.put("sortName", "sale_count");
					params.put("sortType", "DESC");
				} else
				{
					params.put("sortName", "sale_count");
					params.put("sortType", "ASC");
				}
			}
			if (is_price_sort)
			{
				if (is_price_desc)
				{
					params.put("sortName", "sale_dwjg");
					params.put("sortType", "DESC");
				} else
				{
					params.put("sortName", "sale_dwjg");
					params.put("sortType", "ASC");
				}
			}
		
			// Sent as typed text with no number check; the add-date and count handlers clear both
			// fields, so a range is only sent after the price panel is submitted.
			if (!et_minPrice.getText().toString().equals(""))
			{
				params.put("minPrice", et_minPrice.getText().toString());
			} 
			if (!et_maxPrice.getText().toString().equals(""))
			{
				params.put("maxPrice", et_maxPrice.getText().toString());
			}
			
			// Multi-select values arrive quoted and comma-joined from showCheckedText, such as
			// 'A','B'; single-select values are the bare option or, for the top price band, 5000.
			if (!str_leatherTppe.equals(""))
			{
				params.put("salePz", str_leatherTppe);
			}
			if (!str_source.equals(""))
			{
				params.put("saleLy", str_source);
			}
			if (!str_sex.equals(""))
			{
				params.put("saleXb", str_sex);
			}
			if (!str_color.equals(""))
			{
				params.put("saleYs", str_color);
			}
			if (!str_level.equals(""))
			{
				params.put("saleJb", str_level);
			}
			if (!str_size.equals(""))
			{
				params.put("saleCc", str_size);
			}
			if (!str_species.equals(""))
			{
				params.put("salePz1", str_species);
			}
			if (!str_leatherLength.equals(""))
			{
				params.put("saleMf", str_leatherLength);
			}
			if (!str_definition.equals(""))
			{
				params.put("saleQxd", str_definition);
			}
			if (!str_fur_type.equals(""))
			{
				params.put("saleFenlei", str_fur_type);
			}
			if (!str_price.equals(""))
			{
				params.put("price", str_price);
			}
		}

		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			// The callback's own loading dialog, created in onStart and closed in onSuccess or
			// onFailure.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				try
				{
					// The body must be a JSON object with a status: "0" shows the server's error
					// text, "1" carries rows, and any other status adds nothing and only ends the
					// pull and closes the dialog.
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0"))
					{
						Toast.makeText(CommodityListActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1"))
					{
						// getJSONArray throws JSONException when rows is missing, which goes
						// straight to the catch below.
						JSONArray rArray = job.getJSONArray("rows");

						if (rArray != null && rArray.length() > 0)
						{
							for (int i = 0; i < rArray.length(); i++)
							{
								JSONObject commodityObject = rArray.optJSONObject(i);
								Commodity commodity = new Commodity();
								// getString throws JSONException for a missing key, skipping the
								// rest of this block, including the adapter update; rows already
								// appended stay in list_commodity.
								commodity.setSaleId(commodityObject.getString("saleId"));
								commodity.setUrl(commodityObject.getString("url"));								
								commodity.setSaleName(commodityObject.getString("saleName"));
								commodity.setSaleDwjg(commodityObject.getString("saleDwjg"));
								commodity.setSaleCount(commodityObject.getString("saleCount"));
								commodity.setSaleCsdw(commodityObject.getString("saleCsdw"));
								commodity.setAdddate(commodityObject.getString("adddate"));
								commodity.setSaleFenlei(commodityObject.getString("saleFenlei"));
								list_commodity.add(commodity);
							}
							// Any rows at all bring the list back into view and hide the empty
							// hint.
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} 
						else if (pageNo == 1)
						{
							// An empty first page swaps the list for the hint; an empty later page
							// leaves what is already shown.
							mAbPullToRefreshView.setVisibility(View.GONE);
							tv_hint.setVisibility(View.VISIBLE);
						}

						/**** 上拉加载更多判断，如果每页返回数据少于设定页数大小，禁止上拉加载功能 ****/
						if (rArray.length() < pageSize)
						{
							// Example with pageSize 10: 7 rows means no further page, so pulling
							// up is turned off; 10 rows keeps it on. A later page-1 reload turns
							// it back on when it returns a full page.
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} 
						else
						{// 多余则允许继续加载下一页							
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						// The adapter is created on the first successful response; later ones
						// notify it.
						if (isFirst)
						{
							// Bound once to the shared list_commodity, so later responses only
							// need notifyDataSetChanged.
							commodityAdapter = new CommodityAdapter();
							lv_list.setAdapter(commodityAdapter);
							isFirst = false;
						} 
						else
						{
							commodityAdapter.notifyDataSetChanged();
						}
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Runs after both a parsed response and a JSONException, so the pull animation
				// ends and the loading dialog from onStart is always closed on success.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart()
			{
				// The loading dialog is shown when the request starts; its content view is set
				// after show.
				super.onStart();
				dialog = new Dialog(CommodityListActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityListActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				// The same timeout message is shown for every kind of failure.
				Toast.makeText(CommodityListActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// Only a load-more moved pageNo forward; refreshes and new sorts already use page
				// 1, so nothing is rolled back for them.
				if (isLoadMore)
				{// 这一页没有拿到，下次还加载这一页
					CommodityListActivity.this.pageNo -= 1;
				}
				// Must follow the isLoadMore check above, because finishPull clears that flag.
				finishPull();
				dialog.dismiss();
			}
		});
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull()
	{
		// Each flag is cleared after its finish call, so a later request that did not come from
		// that gesture does not finish it again.
		if (isRefresh)
		{// 头部刷新结束时调用
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		
		if (isLoadMore)
		{// 底部加载更多结束时调用
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}

	private void addDateClickEvent()
	{
		// Highlights this tab and shows only its arrow.
		tv_title_addDate.setTextColor(Color.BLACK);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xff666666);
		
		iv_addDate.setVisibility(View.VISIBLE);
		iv_price.setVisibility(View.GONE);
		iv_count.setVisibility(View.GONE);
		// performClick runs rlayout_desc's listener at once: price direction back to descending
		// with its icon.
		rlayout_desc.performClick();// 价格回到从高到低，价格面板也显示从高到低
		is_count_desc = false;
		
		// Switches sorting to add date; the str_ filters are left as they are and are still sent
		// with this sort.
		is_addDate_sort = true;
		is_price_sort = false;
		is_count_sort = false;
		
		// Flips the direction and shows the matching arrow: from false it becomes true with the
		// descending icon, so the request sends DESC.
		if (is_addDate_desc)
		{
			iv_addDate.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_asc);
			is_addDate_desc = false;
		} 
		else
		{
			iv_addDate.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
			is_addDate_desc = true;
		}
		
		rlayout_price_main.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.VISIBLE);
		tv_hint.setVisibility(View.GONE);
		// Closes the filter panel too, since a tab can be tapped while it is open.
		llayout_parameter_filtrate_main.setVisibility(View.GONE);
		
		// Clears the price range so it is not sent with the add-date sort.
		et_minPrice.setText("");
		et_maxPrice.setText("");
	}

	private void priceClickEvent()
	{
		// Selecting price shows its range panel in place of the list; no request is made until the
		// panel's submit button.
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(Color.BLACK);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xff666666);
		
		iv_addDate.setVisibility(View.GONE);
		iv_price.setVisibility(View.VISIBLE);
		iv_count.setVisibility(View.GONE);
		// Resets the other two directions so their tabs restart from DESC; the price direction
		// itself is kept.
		is_addDate_desc = false;
		is_count_desc = false;
		
		is_price_sort = true;
		is_addDate_sort = false;
		is_count_sort = false;
		
		rlayout_price_main.setVisibility(View.VISIBLE);		
		mAbPullToRefreshView.setVisibility(View.GONE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.GONE);
	}

	private void countClickEvent()
	{
		// Mirrors addDateClickEvent for the sale-count sort: resets the price and add-date
		// directions, then flips the count direction.
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(Color.BLACK);
		tv_title_filtrate.setTextColor(0xff666666);
		
		iv_addDate.setVisibility(View.GONE);
		iv_price.setVisibility(View.GONE);
		iv_count.setVisibility(View.VISIBLE);
		is_addDate_desc = false;
		rlayout_desc.performClick();// 价格回到从高到低，价格面板也显示从高到低

		is_count_sort = true;
		is_addDate_sort = false;
		is_price_sort = false;
		
		// From false it becomes true with the descending icon, so the request sends sortName
		// sale_count with DESC.
		if (is_count_desc)
		{
			iv_count.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_asc);
			is_count_desc = false;
		} 
		else
		{
			is_count_desc = true;
			iv_count.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
		}
		
		rlayout_price_main.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.VISIBLE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.GONE);
		
		// Clears the price range so it is not sent with the count sort.
		et_minPrice.setText("");
		et_maxPrice.setText("");
	}

	private void filtrateClickEvent()
	{
		// Shows only the parameter panel; the sort flags stay as they are, so the confirm button
		// sends the current sort together with the filters.
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(Color.BLACK);
				
		rlayout_price_main.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.GONE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.VISIBLE);
	}

	// 返回
	public void onfinishActivity(View v)
	{
		finish();
	}

	/**
	 * widget 初始化参数筛选赋值以及控件状态
	 */
	private void initWidgetFiltrateData()
	{
		// Found here because the tab handlers and the confirm button hide this panel.
		llayout_parameter_filtrate_main = (LinearLayout) findViewById(R.id.activity_commodity_parameter_filtrate_LinearLayout_main);
		
		// Puts every checked array back to all false, so each dialog first opens with nothing
		// ticked.
		defaultChecked(array_leatherTppe, checked_leatherTppe);
		defaultChecked(array_source, checked_source);		
		defaultChecked(array_sex, checked_sex);
		defaultChecked(array_color, checked_color);
		defaultChecked(array_level, checked_level);
		defaultChecked(array_size, checked_size);
		defaultChecked(array_species, checked_species);
		defaultChecked(array_leatherLength, checked_leatherLength);
		defaultChecked(array_definition, checked_definition);
		defaultChecked(array_price, checked_price);
		defaultChecked(array_fur_type, checked_fur_type);
		
		layout_leatherTppe = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_leatherTppe);
		// Each filter row sends its taps to this activity's onClick, which uses the row's id to
		// pick the options.
		layout_leatherTppe.setOnClickListener(this);
		tv_leatherTppe = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_leatherTppe);

		layout_source = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_source);
		layout_source.setOnClickListener(this);
		tv_source = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_source);

		layout_sex = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_sex);
		layout_sex.setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_sex);

		layout_color = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_color);
		layout_color.setOnClickListener(this);
		tv_color = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_color);

		layout_level = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_level);
		layout_level.setOnClickListener(this);
		tv_level = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_level);

		layout_size = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_size);
		layout_size.setOnClickListener(this);
		tv_size = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_size);

		layout_species = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_species);
		layout_species.setOnClickListener(this);
		tv_species = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_species);

		layout_leatherLength = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_leatherLength);
		layout_leatherLength.setOnClickListener(this);
		tv_leatherLength = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_leatherLength);

		layout_definition = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_definition);
		layout_definition.setOnClickListener(this);
		tv_definition = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_definition);

		layout_price = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_price);
		layout_price.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_price);

		layout_fur_type = (LinearLayout) findViewById(R.id.commodity_parameter_filtrate_layout_fur_type);
		layout_fur_type.setOnClickListener(this);
		tv_fur_type = (TextView) findViewById(R.id.commodity_parameter_filtrate_textView_fur_type);

		but_confirm = (Button) findViewById(R.id.commodity_parameter_filtrate_button_confirm);
		but_confirm.setOnClickListener(this);

		params = new FiltrateParams();
	}

	/**
	 * Sets checked[0] through checked[array.length - 1] to false; checked must be at least as long
	 * as array.
	 */
	private void defaultChecked(String[] array, boolean[] checked)
	{
		
		for (int i = 0; i < array.length; i++)
		{
			checked[i] = false;
		}
	}

	/**
	 * A new dialog and content view are built on every tap, so listeners set on an earlier dialog
	 * never fire again.
	 */
	@Override
	public void onClick(View view)
	{
		ab = new AlertDialog.Builder(this);
		ab.create();

		dialog = new Dialog(this, R.style.myDialogTheme);
		subView = LayoutInflater.from(this).inflate(R.layout.activity_product_parameter_filtrate_list, null);
		but_dialog_confirm = (Button) subView.findViewById(R.id.activity_product_parameter_filtrate_button_confirm);
		tv_dialog_title = (TextView) subView.findViewById(R.id.activity_product_parameter_filtrate_textview_title);

		// Each row case points items and checkedItems at its own arrays and sets the dialog title;
		// the leather-type and price rows use the single-select wiring, the others multi-select.
		switch (view.getId())
		{
		case R.id.commodity_parameter_filtrate_layout_leatherTppe: // 皮种

			isMore = false;
			isSingle = true;
			items = array_leatherTppe;
			checkedItems = checked_leatherTppe;
			tv_dialog_title.setText("选择皮种");
			break;
		case R.id.commodity_parameter_filtrate_layout_source: // 来源
			isMore = true;
			isSingle = false;
			items = array_source;
			checkedItems = checked_source;
			tv_dialog_title.setText("选择来源");
			break;
		case R.id.commodity_parameter_filtrate_layout_sex: // 性别
			isMore = true;
			isSingle = false;
			items = array_sex;
			checkedItems = checked_sex;
			tv_dialog_title.setText("选择性别");
			break;
		case R.id.commodity_parameter_filtrate_layout_color: // 品种
			isMore = true;
			isSingle = false;
			items = array_color;
			checkedItems = checked_color;
			tv_dialog_title.setText("选择品种");
			break;
		case R.id.commodity_parameter_filtrate_layout_level: // 级别
			isMore = true;
			isSingle = false;
			items = array_level;
			checkedItems = checked_level;
			tv_dialog_title.setText("选择级别");
			break;
		case R.id.commodity_parameter_filtrate_layout_size: // 尺寸
			isMore = true;
			isSingle = false;
			items = array_size;
			checkedItems = checked_size;
			tv_dialog_title.setText("选择尺寸");
			break;
		case R.id.commodity_parameter_filtrate_layout_species: // 颜色
			isMore = true;
			isSingle = false;
			items = array_species;
			checkedItems = checked_species;
			tv_dialog_title.setText("选择颜色");
			break;
		case R.id.commodity_parameter_filtrate_layout_leatherLength: // 毛峰
			isMore = true;
			isSingle = false;
			items = array_leatherLength;
			checkedItems = checked_leatherLength;
			tv_dialog_title.setText("选择毛峰");
			break;
		case R.id.commodity_parameter_filtrate_layout_definition: // 清晰度
			isMore = true;
			isSingle = false;
			items = array_definition;
			checkedItems = checked_definition;
			tv_dialog_title.setText("选择清晰度");
			break;
		case R.id.commodity_parameter_filtrate_layout_price: // 拍卖价格
			isMore = false;
			isSingle = true;
			items = array_price;
			checkedItems = checked_price;
			tv_dialog_title.setText("选择拍卖价格");
			break;
		case R.id.commodity_parameter_filtrate_layout_fur_type: // 买皮种类
			isMore = true;
			isSingle = false;
			items = array_fur_type;
			checkedItems = checked_fur_type;
			tv_dialog_title.setText("选择买皮种类");
			break;
		// Confirm needs at least one parameter filter; the typed price range does not count toward
		// this check.
		case R.id.commodity_parameter_filtrate_button_confirm: // 确定按钮
			isMore = false;
			isSingle = false;
			
			if (str_leatherTppe.equals("") && str_source.equals("") && str_sex.equals("") && str_color.equals("") && str_level.equals("") && str_size.equals("") && str_species.equals("") && str_leatherLength.equals("") && str_definition.equals("") && str_fur_type.equals("") && str_price.equals(""))
			{
				ShowMessage.showToast(this, "请选择筛选条件！");
			} 
			else
			{
				// Hides both panels and shows the list again before the reload.
				rlayout_price_main.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.GONE);
				llayout_parameter_filtrate_main.setVisibility(View.GONE);

				// Reset and reload with the filters; isSortScreen is already true because the
				// filter panel is only reached through a tab.
				list_commodity.clear();
				if (commodityAdapter != null)
				{
					commodityAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				getCommodityList(pageNo, pageSize);
			}
			break;
		}

		// Multi-select wiring: each tap toggles one entry and leaves the others.
		if (isMore)
		{
			// The adapter receives the same checkedItems array the item handler edits, so ticks
			// made here stay after the dialog closes.
			adapter = new Product_ParamsAdapter(this, items, checkedItems);
			lv_dialog_list = (ListView) subView.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
			lv_dialog_list.setAdapter(adapter);

			lv_dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The checkbox and the array entry are flipped together so the row and the
					// stored selection agree.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
					if (checkBox.isChecked())
					{
						checkBox.setChecked(false);
						checkedItems[position] = false;						
					} 
					else
					{
						checkBox.setChecked(true);
						checkedItems[position] = true;					
					}
					adapter.notifyDataSetChanged();
				}
			});

			but_dialog_confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Display text joins labels with a comma and spaces; network text wraps each
					// label in single quotes. Example with A and B ticked: "A,   B,   " and
					// "'A','B','", which showCheckedText cuts at the last comma to "A,   B" and
					// "'A','B'".
					String str_textView = "";// 用来拼接选择结果的变量				
					String str_netWork = "\'";
					for (int i = 0; i < checkedItems.length; i++)
					{
						if (checkedItems[i])
						{
							str_textView += items[i] + ",   ";
							str_netWork += items[i] + "','";
						}
					}
					
					// Prints the network string before showCheckedText trims it.
					System.out.println("==========多选截取前==============="+str_netWork);

					// view is the filter row that opened the dialog; showCheckedText uses its id
					// to choose which field and label to update.
					showCheckedText(view, str_textView, str_netWork);
					dialog.dismiss();
				}
			});
			// Content is set before show so the dialog opens with the option list.
			dialog.setContentView(subView);
			dialog.show();
		}

		// Single-select wiring: a tap toggles one entry, then every other entry is cleared.
		if (isSingle)
		{
			adapter = new Product_ParamsAdapter(this, items, checkedItems);
			lv_dialog_list = (ListView) subView.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
			lv_dialog_list.setAdapter(adapter);

			lv_dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
					if (checkBox.isChecked())
					{
						checkBox.setChecked(false);
						checkedItems[position] = false;					
					} 
					else
					{
						checkBox.setChecked(true);
						checkedItems[position] = true;						
					}

					// Example: with entry 0 ticked, tapping entry 2 leaves only 2 ticked; tapping
					// a ticked entry leaves none.
					for (int i = 0; i < checkedItems.length; i++)
					{
						if (position != i)
							checkedItems[i] = false;
					}
					adapter.notifyDataSetChanged();
				}
			});

			but_dialog_confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// One value at most, so no separators or quotes are added.
					String str_textView = "";// 用来拼接选择结果的变量				
					String str_netWork = "";
					for (int i = 0; i < checkedItems.length; i++)
					{
						if (checkedItems[i])
						{
							str_textView += items[i];
							// Picking 5000以上, the last entry of array_price, sends 5000 instead
							// of its label. Any other entry sends its label as it is.
							if (items == array_price && i == checkedItems.length - 1)
							{
								str_netWork += "5000";
							} 
							else
							{
								str_netWork += items[i];
							}
						}
					}
					
					System.out.println("==========单选==============="+str_netWork);

					// An empty selection gives empty strings, which showCheckedText turns into 不限
					// and no filter.
					showCheckedText(view, str_textView, str_netWork);
					dialog.dismiss();
				}
			});

			dialog.setContentView(subView);
			dialog.show();
		}
	}

	/**
	 * 显示选中内容到父控件
	 */
	public void showCheckedText(View v, String str_textView, String str_netWork)
	{
		// For the row that opened the dialog, shows the chosen text in orange and stores the
		// network value, or shows 不限 in green and clears the value when nothing was chosen.
		switch (v.getId())
		{
		case R.id.commodity_parameter_filtrate_layout_leatherTppe: // 皮种
			
			if (!str_textView.equals(""))
			{
				tv_leatherTppe.setTextColor(0xffff8b00);
				tv_leatherTppe.setText(str_textView);
				str_leatherTppe = str_netWork;
			} 
			else
			{
				tv_leatherTppe.setTextColor(0xff55bb22);
				tv_leatherTppe.setText("不限");
				str_leatherTppe = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_source: // 来源
			if (!str_textView.equals(""))
			{
				tv_source.setTextColor(0xffff8b00);
				// Cuts at the last comma to drop the trailing separator. Example: "'A','B','"
				// becomes "'A','B'", and "A,   B,   " becomes "A,   B".
				tv_source.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_source = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_source.setTextColor(0xff55bb22);
				tv_source.setText("不限");
				str_source = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_sex: // 性别
			if (!str_textView.equals(""))
			{
				tv_sex.setTextColor(0xffff8b00);
				tv_sex.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_sex = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_sex.setTextColor(0xff55bb22);
				tv_sex.setText("不限");
				str_sex = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_color: // 品种
			if (!str_textView.equals(""))
			{
				tv_color.setTextColor(0xffff8b00);
				tv_color.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_color = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_color.setTextColor(0xff55bb22);
				tv_color.setText("不限");
				str_color = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_level: // 级别
			if (!str_textView.equals(""))
			{
				tv_level.setTextColor(0xffff8b00);
				tv_level.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_level = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_level.setTextColor(0xff55bb22);
				tv_level.setText("不限");
				str_level = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_size: // 尺寸
			if (!str_textView.equals(""))
			{
				tv_size.setTextColor(0xffff8b00);
				tv_size.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_size = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_size.setTextColor(0xff55bb22);
				tv_size.setText("不限");
				str_size = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_species: // 颜色
			if (!str_textView.equals(""))
			{
				tv_species.setTextColor(0xffff8b00);
				tv_species.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_species = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_species.setTextColor(0xff55bb22);
				tv_species.setText("不限");
				str_species = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_leatherLength: // 毛峰
			if (!str_textView.equals(""))
			{
				tv_leatherLength.setTextColor(0xffff8b00);
				tv_leatherLength.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_leatherLength = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_leatherLength.setTextColor(0xff55bb22);
				tv_leatherLength.setText("不限");
				str_leatherLength = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_definition: // 清晰度
			if (!str_textView.equals(""))
			{
				tv_definition.setTextColor(0xffff8b00);
				tv_definition.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_definition = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_definition.setTextColor(0xff55bb22);
				tv_definition.setText("不限");
				str_definition = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_price: // 拍卖价格
			if (!str_textView.equals(""))
			{
				tv_price.setTextColor(0xffff8b00);
				tv_price.setText(str_textView);
				str_price = str_netWork;
			} 
			else
			{
				tv_price.setTextColor(0xff55bb22);
				tv_price.setText("不限");
				str_price = "";
			}
			break;
		case R.id.commodity_parameter_filtrate_layout_fur_type: // 买皮种类
		if (!str_textView.equals(""))
			{
				tv_fur_type.setTextColor(0xffff8b00);
				tv_fur_type.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_fur_type = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} 
			else
			{
				tv_fur_type.setTextColor(0xff55bb22);
				tv_fur_type.setText("不限");
				str_fur_type = "";
			}
			break;
		}
	}

	/**
	 * Reads list_commodity directly, so getCount follows the list as it is cleared and refilled;
	 * the adapter must be notified after each change.
	 */
	private class CommodityAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return list_commodity.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list_commodity.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			// Inflates a row only when no recycled view is offered, caching its views in a
			// ViewHolder on the tag.
			if (convertView == null)
			{
				vh = new ViewHolder();

				convertView = LayoutInflater.from(CommodityListActivity.this).inflate(R.layout.activity_commodity_list_item, null);
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.commodity_list_item_linearLayout_main);
				vh.iv_fur_type = (ImageView) convertView.findViewById(R.id.commodity_list_item_imageView_fur_type);
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.commodity_list_item_imageView_pic);

				vh.tv_name = (TextView) convertView.findViewById(R.id.commodity_list_item_textView_name);
				vh.tv_price = (TextView) convertView.findViewById(R.id.commodity_list_item_textView_price);
				vh.tv_count = (TextView) convertView.findViewById(R.id.commodity_list_item_textView_count);
				vh.tv_unit = (TextView) convertView.findViewById(R.id.commodity_list_item_textView_unit);
				vh.tv_addDate = (TextView) convertView.findViewById(R.id.commodity_list_item_textView_addDate);
				convertView.setTag(vh);
			} 
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}

			final Commodity commodity = list_commodity.get(position);
			FinalBitmap finalBitmap = FinalBitmap.create(CommodityListActivity.this);
			
			// The error picture replaces any image left in a recycled row before the new load
			// begins.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);			
			finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);// 加载图片时默认图片
			finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);// 加载失败默认图片
			finalBitmap.display(vh.iv_pic, commodity.getUrl());
			
			vh.tv_name.setText(commodity.getSaleName());
			vh.tv_price.setText("¥ " + commodity.getSaleDwjg());
			// The text "null" shows as 0; JSONObject.getString returns that text for a JSON null.
			if (commodity.getSaleCount().equals("null"))
			{
				vh.tv_count.setText("0");
			} 
			else
			{
				vh.tv_count.setText(commodity.getSaleCount());
			}
			vh.tv_unit.setText(commodity.getSaleCsdw());
			vh.tv_addDate.setText(commodity.getAdddate());
			
			// Only 蓝 and 红 set a fur icon; any other value leaves the background unchanged.
			if (commodity.getSaleFenlei().equals("蓝"))
			{
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红"))
			{
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			
			// A new listener per bind captures this row's commodity, so the detail screen gets the
			// right saleId.
			vh.llayout_main.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(CommodityListActivity.this, CommodityDetailActivity.class);
					// Without a network connection the tap does nothing.
					if (CheckInternet.getNetwrokState(CommodityListActivity.this))
					{
						intent.putExtra("saleId", commodity.getSaleId());
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		/**
		 * Holds the row's views, found once per inflated row and reused through the view's tag.
		 */
		public class ViewHolder
		{		
			public LinearLayout llayout_main;
			public ImageView iv_pic;
			public ImageView iv_fur_type;
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_count;
			public TextView tv_unit;
			public TextView tv_addDate;			
		}
	}
}
