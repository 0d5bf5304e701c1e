/*
 * Shows one merchant's commodities as a paged list with pull-to-refresh, and lets the user sort
 * and filter that list before reloading it. Every reload goes through getCommodityList. It reads
 * the shared sort flags, price boxes and filter strings, posts them with the merchant id from the
 * host activity's intent, and appends the returned rows to list_commodity, which CommodityAdapter
 * draws. The title tabs choose the active sort and which panel is shown, while the price panel and
 * the parameter filter panel send a new request only from their confirm buttons. Option dialogs
 * record picks in per-field boolean arrays, and showCheckedText turns those picks into the label
 * text and the value sent to the server.
 */
package com.bm.brarozo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.bm.brarozo.activity.CommodityDetailActivity;
import com.bm.brarozo.adapter.Product_ParamsAdapter;
import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.FiltrateParams;
import com.bm.brarozo.entity.Merchant;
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
 * The fragment listens to its own pull view for header refresh and footer load. Through onClick it
 * also handles clicks on every parameter filter row and on the filter confirm button.
 */
public class MerchantAllCommodityFragment extends Fragment implements
		OnFooterLoadListener, OnHeaderRefreshListener,OnClickListener {

	// 定义相关参数
	private View view = null;
	/**
	 * Left edge in pixels of the last tapped title tab. The underline animation starts here and
	 * slides to the new tab, so this value must be updated each time an animation is built.
	 */
	private int currentCheckedRadioLeft = 0;//初始位置为0
	
	// 价格筛选相关
	private RelativeLayout rlayout_price_main = null;
	/**
	 * The min and max price text is sent as typed, and only when not empty. Date and count tab
	 * taps empty both boxes.
	 */
	private EditText et_minPrice = null;
	private EditText et_maxPrice = null;
	private RelativeLayout rlayout_desc = null;
	private TextView tv_desc = null;
	private ImageView iv_desc = null;
	private RelativeLayout rlayout_asc = null;
	private TextView tv_asc = null;
	private ImageView iv_asc = null;
	private Button but_price_submit = null;

	// 商品列表相关
	private ListView lv_list = null;
	/**
	 * Rows loaded so far across all pages. The adapter reads this list directly, so every clear or
	 * append is followed by notifyDataSetChanged or by attaching a new adapter.
	 */
	private List<Commodity> list_commodity = null;
	private CommodityAdapter commodityAdapter = null;
	private AbPullToRefreshView mAbPullToRefreshView  = null;
	/**
	 * Page to request next, counted from 1. Every fresh load resets it to 1, a footer pull raises
	 * it, and a failed footer request lowers it again.
	 */
	int pageNo = 1;
	int pageSize = 10;

	/**
	 * True until the first successful response creates and attaches the adapter.
	 */
	private boolean isFirst = true;
	/**
	 * These record whether a request came from a header or a footer pull, so finishPull knows
	 * which progress view to close. A request started by a tab or a button leaves both false.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;// 当没有商品时显示

	// 标题相关
	private boolean isSortScreen = false;
	private ImageView iv_price 		= null;
	private ImageView iv_addDate 	= null;
	private ImageView iv_count		= null;
	private ImageView iv_below = null;
	private LinearLayout llayout_addDate	= null;
	private LinearLayout llayout_price		= null;
	private LinearLayout llayout_count		= null;
	private LinearLayout llayout_filtrate	= null;
	private TextView tv_title_addDate	= null;
	private TextView tv_title_price		= null;
	private TextView tv_title_count		= null;
	private TextView tv_title_filtrate	= null;
	/**
	 * Direction of each sort. Date and count flip on every tap of their tab; price is set by the
	 * panel's two rows and starts as descending.
	 */
	private boolean is_addDate_desc = false;
	private boolean is_price_desc = true;
	private boolean is_count_desc = false;
	/**
	 * After any tab tap at most one of these is true, because each tab handler sets its own flag
	 * and clears the other two. The request sends the sort named by that flag.
	 */
	boolean is_addDate_sort = false;
	boolean is_price_sort = false;
	boolean is_count_sort = false;
	
	/** 参数筛选相关变量 */
	private LinearLayout llayout_parameter_filtrate_main = null;
	
	private LinearLayout layout_leatherTppe = null;
	private TextView tv_leatherTppe	= null;
	/**
	 * Each str_ field holds the value sent to the server for its filter. An empty string means no
	 * limit, and the field is then left out of the request.
	 */
	private String str_leatherTppe = "";
	
	private LinearLayout layout_source = null;
	private TextView tv_source	= null;
	private String str_source = "";
	
	private LinearLayout layout_sex = null;
	private TextView tv_sex	= null;
	private String str_sex = "";
	
	private LinearLayout layout_color = null;
	private TextView tv_color	= null;
	private String str_color = "";
	
	private LinearLayout layout_level = null;
	private TextView tv_level	= null;
	private String str_level = "";
	
	private LinearLayout layout_size = null;
	private TextView tv_size	= null;
	private String str_size = "";
	
	private LinearLayout layout_species = null;
	private TextView tv_species	= null;
	private String str_species = "";
	
	private LinearLayout layout_leatherLength = null;
	private TextView tv_leatherLength	= null;
	private String str_leatherLength = "";
	
	private LinearLayout layout_definition = null;
	private TextView tv_definition	= null;
	private String str_definition = "";
	
	private LinearLayout layout_price = null;
	private TextView tv_price	= null;
	private String str_price = "";
	
	private LinearLayout layout_fur_type = null;
	private TextView tv_fur_type	= null;
	private String str_fur_type = "";
	
	/**
	 * An option's position in each of these arrays is also its position in the matching checked
	 * array, which records what the user picked in the dialog.
	 */
	private String[] array_leatherTppe = {"水貂","狐狸","貉子","獭兔","其他"};
	private boolean[] checked_leatherTppe = new boolean[array_leatherTppe.length];

	private String[] array_source = {"进口","国产"};
	private boolean[] checked_source = new boolean[array_source.length];
	
	private String[] array_sex = {"公","母"};
	private boolean[] checked_sex = new boolean[array_sex.length];
	
	private String[] array_color = {"咖啡","白","银蓝","米黄","黑","铁灰","黑十字","马赫根尼","黎明","红棕","佳瓜",
				"帕斯条","珍珠","金珍珠","铂金黄","红棕偏红","蓝宝石","星尘","紫罗兰","冬季蓝","咖啡十字","米黄十字","蓝宝石十字","银蓝十字","珍珠十字","紫罗兰十字","富贵白","其他"};
	private boolean[] checked_color = new boolean[array_color.length];
	
	private String[] array_level = {"天鹅绒","皇冠","沙嘎","沙嘎2","I级","II级","残1","残2","其他"};
	private boolean[] checked_level = new boolean[array_level.length];
	
	private String[] array_size = {"30","20","0","60","50","40","1","2","3","4","5","6","其他"};
	private boolean[] checked_size = new boolean[array_size.length];
	
	private String[] array_species = {"Black黑","XXDK最深","XD较深","DARK深","MEDIUM中色","PALE浅","XPL较浅","XXPL更浅","XXXPL最浅色","其他"};
	private boolean[] checked_species = new boolean[array_color.length];
	
	private String[] array_leatherLength = {"中毛","短毛","中短毛","长毛","大长毛","中长毛","短1","短2","天鹅绒","其他"};
	private boolean[] checked_leatherLength = new boolean[array_leatherLength.length];
	
	private String[] array_definition = {"1","2","3","4","其他"};
	private boolean[] checked_definition = new boolean[array_definition.length];
	
	private String[] array_price = {"0-500","500-1000","1000-2000","2000-5000","5000以上"};
	private boolean[] checked_price = new boolean[array_price.length];
	
	private String[] array_fur_type = {"红","蓝"};
	private boolean[] checked_fur_type = new boolean[array_fur_type.length];
	
	
	private FiltrateParams params = null;
	private Button but_confirm = null;
	
	/** 筛选listview **/
	AlertDialog.Builder builder = null;
	/**
	 * Option list and checked array for the dialog now open. onClick points them at one field's
	 * arrays, so dialog taps write straight into that field's checked array, and the picks are
	 * still there when the dialog is opened again.
	 */
	String[] items		= null;
	boolean[] checkedItems = null;
	private Dialog dialog = null;
	private View subView;
	private ListView lv_dialog_list = null;
	private Product_ParamsAdapter adapter;
	/**
	 * These choose how the dialog behaves: isMore lets several options stay checked, and isSingle
	 * keeps at most one. The filter confirm button sets both false, so it opens no dialog.
	 */
	private boolean isMore = false;
	private boolean isSingle = false;
	private Button but_dialog_confirm = null;
	private TextView tv_dialog_title = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. initWidgetData then binds every widget from it,
		// so the widget fields are set only after this runs.
		view = inflater.inflate(R.layout.fragment_merchant_allcommodity, null, false);
		initWidgetData();
		return view;
	}
	
	/**
	 * Each time the fragment becomes visible, it reloads from page one with whatever sort and
	 * filters are set. list_commodity is null until initWidgetData has run, so the clear step is
	 * skipped in that case, while the request still goes out.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("=========商铺全部商品的界面显示========="+isVisibleToUser);
		if(isVisibleToUser){
			if(list_commodity!=null){
				list_commodity.clear();
				if (commodityAdapter != null) {
					commodityAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
			}
			getCommodityList(pageNo,pageSize);
		}
	}

	/**
	 * 初始化相关控件及数据
	 */
	private void initWidgetData() {
		
		// 下拉刷新和加载更多
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.merchant_allcommodity_list_pull_refresh);
		// Both pull directions start enabled. Each response then turns load-more on or off
		// depending on whether a full page came back.
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		lv_list = (ListView) view.findViewById(R.id.merchant_allcommodity_list_Listview_list);
		list_commodity = new ArrayList<Commodity>();
		tv_hint = (TextView) view.findViewById(R.id.merchant_allcommodity_list_textView_hint);
		
		llayout_addDate 	= (LinearLayout) view.findViewById(R.id.merchant_allcommodity_public_filtrate_linearLayout_addDate);
		llayout_price 		= (LinearLayout) view.findViewById(R.id.merchant_allcommodity_public_filtrate_linearLayout_price);
		llayout_count		= (LinearLayout) view.findViewById(R.id.merchant_allcommodity_public_filtrate_linearLayout_count);
		llayout_filtrate 	= (LinearLayout) view.findViewById(R.id.merchant_allcommodity_public_filtrate_linearLayout_filtrate);
		tv_title_addDate 	= (TextView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_textView_addDate);
		tv_title_price 		= (TextView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_textView_price);
		tv_title_count 		= (TextView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_textView_count);
		tv_title_filtrate 	= (TextView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_textView_filtrate);
		// All four tab titles start grey. A tab handler later paints its own title orange and the
		// others grey.
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xff666666);
		iv_addDate 			= (ImageView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_imageView_addDate);
		iv_price 			= (ImageView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_imageView_price);
		iv_count 			= (ImageView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_imageView_count);
		iv_below 			= (ImageView) view.findViewById(R.id.merchant_allcommodity_public_filtrate_below_iv);
		iv_below.setVisibility(View.GONE);
		
		rlayout_price_main		= (RelativeLayout) view.findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_main);
		et_minPrice				= (EditText) view.findViewById(R.id.commodity_public_filtrate_popup_price_editText_min);
		et_maxPrice				= (EditText) view.findViewById(R.id.commodity_public_filtrate_popup_price_editText_max);
		rlayout_desc			= (RelativeLayout) view.findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_desc);
		tv_desc					= (TextView) view.findViewById(R.id.commodity_public_filtrate_popup_price_textView_desc);
		// Descending is the price panel's starting choice, which matches is_price_desc being true,
		// so its text starts highlighted.
		tv_desc.setTextColor(0xffff5f4d);
		iv_desc					= (ImageView) view.findViewById(R.id.commodity_public_filtrate_popup_price_imageView_desc);
		rlayout_asc				= (RelativeLayout) view.findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_asc);
		tv_asc					= (TextView) view.findViewById(R.id.commodity_public_filtrate_popup_price_textView_asc);
		iv_asc					= (ImageView) view.findViewById(R.id.commodity_public_filtrate_popup_price_imageView_asc);
		but_price_submit		= (Button) view.findViewById(R.id.commodity_public_filtrate_popup_price_button_sumbit);
		
		initWidgetFiltrateData();
		widgetListener();
	}
	
	/**
	 * 初始化控件的监听事件
	 */
	private void widgetListener() {
		
		// All four tabs pass their view to titleItemonClick, which tells them apart by view id.
		llayout_addDate.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	System.out.println("====上架时间点击效果======");
            	titleItemonClick(v);
            }  
		});  
		  
		llayout_price.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	titleItemonClick(v);
            }  
		});  
		  
		llayout_count.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	titleItemonClick(v);
            }  
		});  
		  
		llayout_filtrate.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	titleItemonClick(v);
            }  
		});  
		
		// 按价格从高到低
		rlayout_desc.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	// Choosing a direction only records it and swaps the highlight and the tab's
            	// arrow. No request is sent until the submit button is pressed.
            	is_price_desc = true;
            	iv_price.setBackgroundResource(R.drawable.ic_merchant_detai_filtrate_desc);
            	iv_desc.setVisibility(View.VISIBLE);
            	iv_asc.setVisibility(View.GONE);
            	tv_desc.setTextColor(0xffff5f4d);
        		tv_asc.setTextColor(0xff333333);
            }  
		});  
		  
		// 按价格从低到高
		rlayout_asc.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	is_price_desc = false;
            	iv_price.setBackgroundResource(R.drawable.ic_merchant_detai_filtrate_asc);
            	iv_desc.setVisibility(View.GONE);
            	iv_asc.setVisibility(View.VISIBLE);
            	tv_desc.setTextColor(0xff333333);
        		tv_asc.setTextColor(0xffff5f4d);
            }  
		});  
		  
		// 价格区间确定按钮
		but_price_submit.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	// Closes the price panel and shows the list again. Paging then restarts at one, so
            	// rows under the new price sort and range replace the old rows instead of being
            	// appended to them.
            	rlayout_price_main.setVisibility(View.GONE);
            	mAbPullToRefreshView.setVisibility(View.VISIBLE);
            	tv_hint.setVisibility(View.GONE);
            	list_commodity.clear();
            	if (commodityAdapter != null) {
            		commodityAdapter.notifyDataSetChanged();
            	}
            	pageNo = 1;
            	getCommodityList(pageNo,pageSize);
            }  
		});  
	
	}
	
	/**
	 * 动态设置iv_below的宽度
	 * @param layout
	 */  
	@SuppressWarnings("deprecation")
    private void setImageViewWidth(LinearLayout layout){
		//获取layout的实际宽度 
		DisplayMetrics dm = new DisplayMetrics();
		// Measures the layout with no size limits to get its natural width, using the screen width
		// from the window's display metrics.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int w = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,  
		View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h); 
		int width = layout.getMeasuredWidth();
		
		//设置iv_below的宽度
		int padding = (screenWidth/4-width)/2;
		// The underline is widened to a quarter of the screen, centred on the content. Example:
		// with a 1080 px screen and 170 px of content, padding is (270 - 170) / 2 = 50, so the
		// underline is 270 px wide and 4 px high.
		iv_below.setLayoutParams(new LinearLayout.LayoutParams(width+padding*2, 4));
	}
	
	/**
	 * Turns sort and filter mode on, runs the handler for the tapped tab, then slides the
	 * underline beneath that tab. Date and count reload at once from page one; price and filter
	 * only open their panels and wait for a confirm button.
	 */
	public void titleItemonClick(View v){
		isSortScreen = true;
		switch (v.getId()) {
		case R.id.merchant_allcommodity_public_filtrate_linearLayout_addDate:
			addDateClickEvent();
			list_commodity.clear();
			if (commodityAdapter != null) {
				commodityAdapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getCommodityList(pageNo,pageSize);
			break;
		case R.id.merchant_allcommodity_public_filtrate_linearLayout_price:
			priceClickEvent();
			break;
		case R.id.merchant_allcommodity_public_filtrate_linearLayout_count:
			countClickEvent();
			list_commodity.clear();
			if (commodityAdapter != null) {
				commodityAdapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getCommodityList(pageNo,pageSize);
			break;
		case R.id.merchant_allcommodity_public_filtrate_linearLayout_filtrate:
			filtrateClickEvent();
			break;
		default:
			break;
		}
		
		// The tab is looked up again in the activity by its id, and its left and right edges give
		// the underline's travel and width. Example: moving from 0 to a tab whose left is 270 and
		// right is 540, the underline slides 270 px over 300 ms and becomes 270 px wide.
		final LinearLayout llayout = (LinearLayout) getActivity().findViewById(v.getId());  
        Animation animation = new TranslateAnimation(currentCheckedRadioLeft, llayout.getLeft(), 0, 0);  
        // setFillAfter keeps the underline at its end position once the 300 ms animation finishes.
        animation.setFillAfter(true);  
        animation.setDuration(300);  
        currentCheckedRadioLeft = llayout.getLeft();  
        iv_below.setAnimation(animation);  
        //设置iv_below的宽度
		iv_below.setLayoutParams(new LinearLayout.LayoutParams(llayout.getRight()-llayout.getLeft(), 4));
	}
	
	/** 下拉刷新 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView refreshView) {
		// A header pull discards every loaded row and fetches page one again. isRefresh makes
		// finishPull close the header afterwards.
		isRefresh = true;
		list_commodity.clear();
		if (commodityAdapter != null) {
			commodityAdapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getCommodityList(pageNo,pageSize);
	}

	/** 加载更多 */
	@Override
	public void onFooterLoad(AbPullToRefreshView refreshView) {
		// A footer pull asks for the next page and appends it. If the request fails, onFailure
		// lowers pageNo again, so the same page is requested next time.
		isLoadMore = true;
		pageNo++;
		getCommodityList(pageNo,pageSize);
	}

	/**
	 * 获取商铺全部商品列表
	 */
	private void getCommodityList(int pageNo, int pageSize) {
		// Each call builds a new client with a 15 second timeout. It posts the merchant id, page
		// and size, and adds sort and filter fields once isSortScreen is set.
		String url = "http://api.pelts.example/mobi/commodity/queryCommodityForPage.mobi";
		final FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);// 设置请求超时时间
		AjaxParams params = new AjaxParams();
		// The merchant comes from the host activity's intent extra named merchant. Its id is read
		// straight away to build the request.
		Merchant mer = (Merchant) getActivity().getIntent().getSerializableExtra("merchant");
		params.put("sellerId", mer.getMid());
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");

		// The three sort checks run in a fixed order, and each one overwrites sortName and
		// sortType. Because the tab handlers leave only one flag true, only one sort pair is sent.
		if (isSortScreen) {
			if(is_addDate_sort){//上架时间点击后的筛选结果
				if (is_addDate_desc) {
					params.put("sortName", "addDate");
					params.put("sortType", "DESC");
				} else {
					params.put("sortName", "addDate");
					params.put("sortType", "ASC");
				}
			}
			
			if(is_count_sort){//销量点击后的筛选结果
				if (is_count_desc) {
					params.put("sortName", "sale_count");
					params.put("sortType", "DESC");
				} else {
					params.put("sortName", "sale_count");
					params.put("sortType", "ASC");
				}
			}
			
			if(is_price_sort){//价格点击后的筛选结果
				if (is_price_desc) {
					params.put("sortName", "sale_dwjg");
					params.put("sortType", "DESC");
				} else {
					params.put("sortName", "sale_dwjg");
					params.put("sortType", "ASC");
				}
			}
			
			// The price boxes are read even when the price tab is not the current one. Filter tab
			// taps do not empty them, so a range submitted on the price panel also goes out with a
			// later filter confirm.
			if (!et_minPrice.getText().toString().equals("")) {// 最低价格区间
				params.put("minPrice", et_minPrice.getText().toString());
			}
			
			if (!et_maxPrice.getText().toString().equals("")) {// 最高价格区间
				params.put("maxPrice", et_maxPrice.getText().toString());
			}

			// Multi-select filters are sent as a quoted, comma-joined list built by onClick and
			// trimmed by showCheckedText, such as '进口','国产'. Single-select ones are sent as the
			// plain option text.
			if (!str_leatherTppe.equals("")) {// 皮种
				params.put("salePz", str_leatherTppe);
			}

			if (!str_source.equals("")) {// 来源
				params.put("saleLy", str_source);
			}

			if (!str_sex.equals("")) {// 性别
				params.put("saleXb", str_sex);
			}

			if (!str_color.equals("")) {// 品种
				params.put("saleYs", str_color);
			}

			if (!str_level.equals("")) {// 级别
				params.put("saleJb", str_level);
			}

			if (!str_size.equals("")) {// 尺寸
				params.put("saleCc", str_size);
			}

			if (!str_species.equals("")) {// 颜色
				params.put("salePz1", str_species);
			}

			if (!str_leatherLength.equals("")) {// 毛峰
				params.put("saleMf", str_leatherLength);
			}

			if (!str_definition.equals("")) {// 清晰度
				params.put("saleQxd", str_definition);
			}

			if (!str_fur_type.equals("")) {// 买皮种类
				params.put("saleFenlei", str_fur_type);
			}
			if (!str_price.equals("")) {// 拍卖价格
				params.put("price", str_price);
			}
		}
		
		// Callbacks run in the order onStart, then onSuccess or onFailure. Both of those check
		// getActivity first and return before touching any view if the fragment is no longer
		// attached.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			/** 加载动画式的弹窗 **/
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					// Status "0" shows the server's error text. Any status other than "0" or "1"
					// leaves the list as it is.
					if (status.equals("0")) {
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						// Rows are appended to whatever the list already holds, so a fresh load
						// must clear the list before calling. A row missing any of the eight keys
						// read here throws JSONException. That stops the loop and keeps this
						// page's earlier rows, skips the load-more and adapter steps below, and
						// still runs finishPull.
						JSONArray rArray = job.getJSONArray("rows");
						if (rArray != null && rArray.length() > 0) {

							for (int i = 0; i < rArray.length(); i++) {
								JSONObject commodityObject = rArray.optJSONObject(i);
								Commodity commodity=new Commodity();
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
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} else {
							// Here pageNo is the method parameter, meaning the page just
							// requested. An empty first page replaces the list with the hint text,
							// while an empty later page keeps the rows already shown.
							if(pageNo==1){
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						// 判断是否已经全部加载
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						// The adapter is created on the first successful response only. Later
						// responses just notify it.
						if (isFirst) {
							commodityAdapter = new CommodityAdapter();
							lv_list.setAdapter(commodityAdapter);
							isFirst = false;
						} else {
							commodityAdapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or not, and closes whichever pull started this
				// request.
				finishPull();
				
				// 取消加载动画式的弹窗
				dialog.dismiss();
			}
			
			// 请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					// The field is reached through the outer instance because the method parameter
					// pageNo hides it here. Example: a footer pull moves pageNo from 2 to 3; a
					// timeout puts it back to 2, so the next pull asks for page 3 again.
					MerchantAllCommodityFragment.this.pageNo -= 1;
				}
				finishPull();
				// 取消加载动画式的弹窗
				dialog.dismiss();
			}
			
			// 请求开始，显示加载动画式的弹窗
						@Override
						public void onStart() {
							super.onStart();
							// The loading dialog is created when the request starts, and both
							// success and failure dismiss it while the screen is still there. The
							// request depends on this order.
							dialog = new Dialog(getActivity(),R.style.loadingStyle);
							dialog.show();
							LayoutInflater inflater = LayoutInflater.from(getActivity());
							dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
						}
		});
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
		// Each flag is cleared once its finish call is made, so a later response ends a pull only
		// if a new pull has set the flag again.
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}

		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}

	/**
	 * Draws rows from list_commodity, reading the list on every call. The position doubles as the
	 * item id.
	 */
	private class CommodityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_commodity.size();
		}

		@Override
		public Object getItem(int position) {
			return list_commodity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			// Row views are recycled. A holder with the row's child views is built once per
			// inflated row, stored as the tag, and reused for later positions.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.activity_commodity_list_item, null);
				vh.llayout_main=(LinearLayout)convertView.findViewById(R.id.commodity_list_item_linearLayout_main);
				vh.iv_fur_type=(ImageView)convertView.findViewById(R.id.commodity_list_item_imageView_fur_type);
				vh.iv_pic=(ImageView)convertView.findViewById(R.id.commodity_list_item_imageView_pic);
				vh.tv_name=(TextView)convertView.findViewById(R.id.commodity_list_item_textView_name);
				vh.tv_price=(TextView)convertView.findViewById(R.id.commodity_list_item_textView_price);
				vh.tv_count=(TextView)convertView.findViewById(R.id.commodity_list_item_textView_count);
				vh.tv_unit=(TextView)convertView.findViewById(R.id.commodity_list_item_textView_unit);
				vh.tv_addDate=(TextView)convertView.findViewById(R.id.commodity_list_item_textView_addDate);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			final Commodity commodity = list_commodity.get(position);
			// A new image loader is made for each row, with separate loading and error pictures.
			// The error picture is set first, so a recycled row stops showing the previous item's
			// image at once.
			FinalBitmap finalBitmapl=FinalBitmap.create(getActivity());
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic,commodity.getUrl());

			vh.tv_name.setText(commodity.getSaleName());
			vh.tv_price.setText("¥ " + commodity.getSaleDwjg());
			// getString turns a JSON null into the text null, so that case is shown as a count of
			// 0.
			if(commodity.getSaleCount().equals("null")){
				vh.tv_count.setText("0");
			} else {
				vh.tv_count.setText(commodity.getSaleCount());
			}
			vh.tv_unit.setText(commodity.getSaleCsdw());
			vh.tv_addDate.setText(commodity.getAdddate());

			// Only the values 蓝 and 红 choose a fur icon.
			if(commodity.getSaleFenlei().equals("蓝")){
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if(commodity.getSaleFenlei().equals("红")){
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			vh.llayout_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), CommodityDetailActivity.class);
					// The detail screen opens, with the saleId as an extra, only when the network
					// check passes; otherwise the tap does nothing.
					if(CheckInternet.getNetwrokState(getActivity())){
						intent.putExtra("saleId", commodity.getSaleId());
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		public class ViewHolder {
			
			public LinearLayout llayout_main ;
			public ImageView iv_fur_type;
			public ImageView iv_pic;
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_count;
			public TextView tv_unit;
			public TextView tv_addDate;
		}
	}
	
	/** 上架时间筛选结果 */
	private void addDateClickEvent() {
		tv_title_addDate.setTextColor(0xffe35a16);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xff666666);
		iv_addDate.setVisibility(View.VISIBLE);
		iv_price.setVisibility(View.GONE);
		iv_count.setVisibility(View.GONE);
		
		// Switching to date sort clears the other two sort flags, so the request carries only the
		// date order. The price order goes back to descending, and so does the price panel.
		rlayout_desc.performClick();
		is_count_desc = false;
		is_addDate_sort = true;
		is_price_sort = false;
		is_count_sort = false;
		// The direction flips on each tap. Example: the first date tap finds is_addDate_desc
		// false, sets it true and shows the descending arrow; a second tap switches to ascending.
		// Count and price taps reset this flag to false, so coming back to the date tab starts at
		// descending again.
		if(is_addDate_desc){
			iv_addDate.setBackgroundResource(R.drawable.ic_merchant_detai_filtrate_asc);
			is_addDate_desc = false;
		} else {
			iv_addDate.setBackgroundResource(R.drawable.ic_merchant_detai_filtrate_desc);
			is_addDate_desc = true;
		}
		
		// Closes both filter panels, shows the list, and empties the price range so it is not sent
		// with the date sort.
		rlayout_price_main.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.VISIBLE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.GONE);
		et_minPrice.setText("");
		et_maxPrice.setText("");
	}
	
	/** 销量筛选结果 */
	private void countClickEvent() {
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xffe35a16);
		tv_title_filtrate.setTextColor(0xff666666);
		iv_addDate.setVisibility(View.GONE);
		iv_price.setVisibility(View.GONE);
		iv_count.setVisibility(View.VISIBLE);
		
		// Resets the date direction so the next date tap starts at descending, and returns the
		// price panel to descending before the count sort is set.
		is_addDate_desc = false;
		rlayout_desc.performClick();
		is_count_sort = true;
		is_addDate_sort = false;
		is_price_sort = false;
		// This is the same flip as the date tab: the first tap sends sale_count DESC and the next
		// one sends ASC.
		if(is_count_desc){
			iv_count.setBackgroundResource(R.drawable.ic_merchant_detai_filtrate_asc);
			is_count_desc = false;
		} else {
			is_count_desc = true;
			iv_count.setBackgroundResource(R.drawable.ic_merchant_detai_filtrate_desc);
		}
		
		rlayout_price_main.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.VISIBLE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.GONE);
		et_minPrice.setText("");
		et_maxPrice.setText("");
	}
	
	/** 价格筛选结果 */
	private void priceClickEvent() {
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xffe35a16);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xff666666);
		iv_addDate.setVisibility(View.GONE);
		iv_price.setVisibility(View.VISIBLE);
		iv_count.setVisibility(View.GONE);
		
		// The price direction is not reset here, so the panel keeps the direction set last: the
		// user's choice, or descending after a date or count tap.
		is_addDate_desc = false;
		is_count_desc = false;
		is_price_sort = true;
		is_addDate_sort = false;
		is_count_sort = false;
		
		// Only opens the price panel in place of the list. titleItemonClick sends no request for
		// this tab, so the panel's submit button makes the request.
		rlayout_price_main.setVisibility(View.VISIBLE);
		mAbPullToRefreshView.setVisibility(View.GONE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.GONE);
	}
	
	/** 筛选结果 */
	private void filtrateClickEvent() {
		tv_title_addDate.setTextColor(0xff666666);
		tv_title_price.setTextColor(0xff666666);
		tv_title_count.setTextColor(0xff666666);
		tv_title_filtrate.setTextColor(0xffe35a16);
		// Only swaps the list for the parameter filter panel. The sort flags keep their values, so
		// a later filter confirm reloads with the last chosen sort as well.
		rlayout_price_main.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.GONE);
		tv_hint.setVisibility(View.GONE);
		llayout_parameter_filtrate_main.setVisibility(View.VISIBLE);
	}
	
	/** 初始化 参数筛选相关界面数据 */
	private void initWidgetFiltrateData() {
		llayout_parameter_filtrate_main = (LinearLayout) view.findViewById(R.id.activity_commodity_parameter_filtrate_LinearLayout_main);
		
		// Starts every option unchecked. New boolean arrays already hold false, so at creation
		// time this changes nothing visible.
		this.defaultChecked(array_leatherTppe, checked_leatherTppe);
		this.defaultChecked(array_source, checked_source);
		this.defaultChecked(array_sex, checked_sex);
		this.defaultChecked(array_color, checked_color);
		this.defaultChecked(array_level, checked_level);
		this.defaultChecked(array_size, checked_size);
		this.defaultChecked(array_species, checked_species);
		this.defaultChecked(array_leatherLength, checked_leatherLength);
		this.defaultChecked(array_definition, checked_definition);
		this.defaultChecked(array_price, checked_price);
		this.defaultChecked(array_fur_type, checked_fur_type);
		
		layout_leatherTppe=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_leatherTppe);
		// Each filter row uses the fragment itself as its listener, so onClick tells the rows
		// apart by id and opens the matching dialog.
		layout_leatherTppe.setOnClickListener(this);
		tv_leatherTppe=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_leatherTppe);
		
		layout_source=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_source);
		layout_source.setOnClickListener(this);
		tv_source=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_source);
		
		layout_sex=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_sex);
		layout_sex.setOnClickListener(this);
		tv_sex=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_sex);
		
		layout_color=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_color);
		layout_color.setOnClickListener(this);
		tv_color=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_color);
		
		layout_level=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_level);
		layout_level.setOnClickListener(this);
		tv_level=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_level);
		
		layout_size=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_size);
		layout_size.setOnClickListener(this);
		tv_size=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_size);
		
		layout_species=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_species);
		layout_species.setOnClickListener(this);
		tv_species=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_species);
		
		layout_leatherLength=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_leatherLength);
		layout_leatherLength.setOnClickListener(this);
		tv_leatherLength=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_leatherLength);
		
		layout_definition=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_definition);
		layout_definition.setOnClickListener(this);
		tv_definition=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_definition);
		
		layout_price=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_price);
		layout_price.setOnClickListener(this);
		tv_price=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_price);
		
		layout_fur_type=(LinearLayout)view.findViewById(R.id.commodity_parameter_filtrate_layout_fur_type);
		layout_fur_type.setOnClickListener(this);
		tv_fur_type=(TextView)view.findViewById(R.id.commodity_parameter_filtrate_textView_fur_type);
		
		but_confirm=(Button)view.findViewById(R.id.commodity_parameter_filtrate_button_confirm);
		but_confirm.setOnClickListener(this);
		
		params = new FiltrateParams();
	}

	/** 初始化checked默认为false */
	private void defaultChecked(String[] array , boolean[] checked){
		// Sets the first array.length flags to false, one flag per option.
		for (int i = 0; i < array.length; i++) {
			checked[i] = false;
		}
	}
	
	@Override
	public void onClick(View view) {
		// A new dialog and a newly inflated content view are built on every tap, so no list or
		// listener from an earlier dialog carries over; only the checked arrays do.
		builder=new AlertDialog.Builder(getActivity());
		builder.create();
		dialog=new Dialog(getActivity(), R.style.myDialogTheme);
		subView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_product_parameter_filtrate_list, null);
		but_dialog_confirm=(Button)subView.findViewById(R.id.activity_product_parameter_filtrate_button_confirm);
		tv_dialog_title = (TextView) subView.findViewById(R.id.activity_product_parameter_filtrate_textview_title);
		
		switch (view.getId()) {
		case R.id.commodity_parameter_filtrate_layout_leatherTppe:
			isMore=false;
			isSingle=true;
			items		= array_leatherTppe;
			checkedItems = checked_leatherTppe;
			tv_dialog_title.setText("选择皮种");
			break;
		case R.id.commodity_parameter_filtrate_layout_source:
			isMore=true;
			isSingle=false;
			items		= array_source;
			checkedItems = checked_source;
			tv_dialog_title.setText("选择来源");
			break;		
		case R.id.commodity_parameter_filtrate_layout_sex:
			isMore=true;
			isSingle=false;
			items		= array_sex;
			checkedItems = checked_sex;
			tv_dialog_title.setText("选择性别");
			break;		
		case R.id.commodity_parameter_filtrate_layout_color:
			isMore=true;
			isSingle=false;
			items		= array_color;
			checkedItems = checked_color;
			tv_dialog_title.setText("选择品种");
			break;		
		case R.id.commodity_parameter_filtrate_layout_level:
			isMore=true;
			isSingle=false;
			items		= array_level;
			checkedItems = checked_level;
			tv_dialog_title.setText("选择级别");
			break;		
		case R.id.commodity_parameter_filtrate_layout_size:
			isMore=true;
			isSingle=false;
			items		= array_size;
			checkedItems = checked_size;
			tv_dialog_title.setText("选择尺寸");
			break;		
		case R.id.commodity_parameter_filtrate_layout_species:
			isMore=true;
			isSingle=false;
			items		= array_species;
			checkedItems = checked_species;
			tv_dialog_title.setText("选择颜色");
			break;		
		case R.id.commodity_parameter_filtrate_layout_leatherLength:
			isMore=true;
			isSingle=false;
			items		= array_leatherLength;
			checkedItems = checked_leatherLength;
			tv_dialog_title.setText("选择毛峰");
			break;		
		case R.id.commodity_parameter_filtrate_layout_definition:
			isMore=true;
			isSingle=false;
			items		= array_definition;
			checkedItems = checked_definition;
			tv_dialog_title.setText("选择清晰度");
			break;		
		case R.id.commodity_parameter_filtrate_layout_price:
			isMore=false;
			isSingle=true;
			items		= array_price;
			checkedItems = checked_price;
			tv_dialog_title.setText("选择拍卖价格");
			break;		
		case R.id.commodity_parameter_filtrate_layout_fur_type:
			isMore=true;
			isSingle=false;
			items		= array_fur_type;
			checkedItems = checked_fur_type;
			tv_dialog_title.setText("选择买皮种类");
			break;		
		case R.id.commodity_parameter_filtrate_button_confirm:
			isMore = false;
			isSingle = false;
			// Confirm refuses to reload while every filter is unlimited. Otherwise it closes the
			// panels and reloads from page one with all filters, any price range and the active
			// sort.
			if (str_leatherTppe.equals("") && str_source.equals("") && str_sex.equals("") 
					&& str_color.equals("") && str_level.equals("") && str_size.equals("") 
					&& str_species.equals("") && str_leatherLength.equals("") 
					&& str_definition.equals("") && str_fur_type.equals("") && str_price.equals("")) {
				ShowMessage.showToast(getActivity(), "请选择筛选条件！");
			} else {
				rlayout_price_main.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.GONE);
				llayout_parameter_filtrate_main.setVisibility(View.GONE);
				list_commodity.clear();
				if (commodityAdapter != null) {
					commodityAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				getCommodityList(pageNo,pageSize);
			}
			break;		
		default:
			break;
		}
		
		
		//mutil select
		if(isMore){
			// The new adapter is given the current option list and the field's own checked array.
			adapter=new Product_ParamsAdapter(getActivity(),items,checkedItems);
			lv_dialog_list=(ListView)subView.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
			lv_dialog_list.setAdapter(adapter);
			lv_dialog_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row's checkbox and the matching entry of the shared checked array are
					// flipped together, then notifyDataSetChanged redraws the list.
					CheckBox checkBox=(CheckBox)view.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
						checkedItems[position]=false;
					}else {
						checkBox.setChecked(true);
						checkedItems[position]=true;
					}
					adapter.notifyDataSetChanged();
				}
			});
			
			
			but_dialog_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds two strings from the checked options in list order. Example: with 进口
					// and 国产 checked, the label becomes 进口,   国产,   and the network value becomes
					// '进口','国产','. showCheckedText cuts each at its last comma, giving 进口,   国产
					// and '进口','国产'.
					String str_textView="";
					String str_netWork="'";
					for (int i = 0; i < checkedItems.length; i++) {
						if(checkedItems[i]){
							str_textView+=items[i] + ",   ";
							str_netWork+=items[i] + "','";
						}
					}
					System.out.println("==========多选截取前==============="+str_netWork);
					
					// Here view is the filter row tapped to open the dialog, not a list row, and
					// its id tells showCheckedText which field to update. With nothing checked the
					// label string is empty, so the field goes back to 不限 even though the network
					// string holds a lone quote.
					showCheckedText(view,str_textView,str_netWork);
					dialog.dismiss();
				}
			});
			// Picks made without pressing confirm stay in the checked array but leave the label
			// and the sent value unchanged, because only the confirm button calls showCheckedText.
			dialog.setContentView(subView);
			dialog.show();
		}
		
		//single select
		if(isSingle){
			adapter=new Product_ParamsAdapter(getActivity(),items,checkedItems);
			lv_dialog_list=(ListView)subView.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
			lv_dialog_list.setAdapter(adapter);
			lv_dialog_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox checkBox=(CheckBox)view.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
						checkedItems[position]=false;
					}else {
						checkBox.setChecked(true);
						checkedItems[position]=true;
					}
					// After the toggle every other flag is cleared, so at most one option stays
					// checked. Example: with 0-500 checked, tapping 500-1000 checks it and clears
					// 0-500; tapping 500-1000 again leaves nothing checked.
					for(int i=0;i<checkedItems.length;i++){
						if(position!=i){
							checkedItems[i]=false;
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			
			
			but_dialog_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String str_textView="";
					String str_netWork="";
					// With one option checked, the label and the network value are both that
					// option's text. With none checked both are empty, and the field goes back to
					// 不限.
					for (int i = 0; i < checkedItems.length; i++) {
						if(checkedItems[i]){
							str_textView+=items[i];
							if(items==array_price && i==checkedItems.length-1){
								// Picking 5000以上, the last option of the price list, sends the
								// number 5000 instead of that option's text. Every other option
								// sends its own text unchanged.
								str_netWork+=5000;
							} else {
								str_netWork+=items[i];
							}
							
						}
					}
					System.out.println("==========单选==============="+str_netWork);
					
					showCheckedText(view,str_textView,str_netWork);
					dialog.dismiss();
				}
			});
			dialog.setContentView(subView);
			dialog.show();
		}
		
	}
	
	/**
	 * 显示在相应控件上，字符串截取，网络传输
	 * @param v
	 * @param str_textView
	 * @param str_netWork
	 */
	public void showCheckedText(View v , String str_textView , String str_netWork) {
		
		// Each case either shows the chosen text in orange and stores the server value, or, for an
		// empty label, shows 不限 in green and clears the value so the filter is left out of
		// requests.
		switch (v.getId()) {
		case R.id.commodity_parameter_filtrate_layout_leatherTppe:
			// Leather type comes from a single-select dialog, so its label and value have no
			// trailing separator and are stored as they are.
			if(!str_textView.equals("")){
				tv_leatherTppe.setTextColor(0xffff8b00);
				tv_leatherTppe.setText(str_textView);
				str_leatherTppe = str_netWork;
			} else {
				tv_leatherTppe.setTextColor(0xff55bb22);
				tv_leatherTppe.setText("不限");
				str_leatherTppe = "";
			}
			break;			
			
		case R.id.commodity_parameter_filtrate_layout_source:
			if(!str_textView.equals("")){
				tv_source.setTextColor(0xffff8b00);
				// Multi-select strings end with a separator, so both are cut at their last comma.
				// Example: for 进口 alone, '进口',' becomes '进口'.
				tv_source.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_source = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_source.setTextColor(0xff55bb22);
				tv_source.setText("不限");
				str_source = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_sex:
			if(!str_textView.equals("")){
				tv_sex.setTextColor(0xffff8b00);
				tv_sex.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_sex = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_sex.setTextColor(0xff55bb22);
				tv_sex.setText("不限");
				str_sex = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_color:
			if(!str_textView.equals("")){
				tv_color.setTextColor(0xffff8b00);
				tv_color.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_color = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_color.setTextColor(0xff55bb22);
				tv_color.setText("不限");
				str_color = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_level:
			if(!str_textView.equals("")){
				tv_level.setTextColor(0xffff8b00);
				tv_level.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_level = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_level.setTextColor(0xff55bb22);
				tv_level.setText("不限");
				str_level = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_size:
			if(!str_textView.equals("")){
				tv_size.setTextColor(0xffff8b00);
				tv_size.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				// Example for size: with 30 and 1 checked, the label is 30,   1 and the value sent
				// as saleCc is '30','1'.
				str_size = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_size.setTextColor(0xff55bb22);
				tv_size.setText("不限");
				str_size = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_species:
			if(!str_textView.equals("")){
				tv_species.setTextColor(0xffff8b00);
				tv_species.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_species = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_species.setTextColor(0xff55bb22);
				tv_species.setText("不限");
				str_species = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_leatherLength:
			if(!str_textView.equals("")){
				tv_leatherLength.setTextColor(0xffff8b00);
				tv_leatherLength.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_leatherLength = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_leatherLength.setTextColor(0xff55bb22);
				tv_leatherLength.setText("不限");
				str_leatherLength = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_definition:
			if(!str_textView.equals("")){
				tv_definition.setTextColor(0xffff8b00);
				tv_definition.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_definition = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_definition.setTextColor(0xff55bb22);
				tv_definition.setText("不限");
				str_definition = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_price:
			if(!str_textView.equals("")){
				tv_price.setTextColor(0xffff8b00);
				tv_price.setText(str_textView);
				// 单选结果不带逗号，直接使用
				str_price = str_netWork;
			} else {
				tv_price.setTextColor(0xff55bb22);
				tv_price.setText("不限");
				str_price = "";
			}
			break;		
			
		case R.id.commodity_parameter_filtrate_layout_fur_type:
			if(!str_textView.equals("")){
				tv_fur_type.setTextColor(0xffff8b00);
				tv_fur_type.setText(str_textView.substring(0, str_textView.lastIndexOf(",")));
				str_fur_type = str_netWork.substring(0, str_netWork.lastIndexOf(","));
			} else {
				tv_fur_type.setTextColor(0xff55bb22);
				tv_fur_type.setText("不限");
				str_fur_type = "";
			}
			break;		
			
		default:
			break;
		}
	}		
}
