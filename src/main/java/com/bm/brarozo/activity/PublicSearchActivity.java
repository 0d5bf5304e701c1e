/*
 * Searches a remote catalogue in one of three modes (commodities, auctions or sellers, picked from
 * a popup) and shows the results page by page in a pull-to-refresh list. On start it fetches
 * hot-search keywords, fills a grid in a second popup and drops that popup under the title bar
 * half a second later; tapping a keyword fills the search box and runs a search. Each search path
 * resets or advances pageNo, clears list_objects when starting over, and calls searchData, whose
 * reply handler appends parsed rows, switches between list and empty hint, sets load-more, and
 * either builds a new ObjectAdapter (while isFirst) or notifies the current one. selectType is
 * shared by searchData, its reply handler and ObjectAdapter, so it decides the endpoint, the JSON
 * key and the row layout together. isRefresh and isLoadMore record which pull gesture is pending,
 * so finishPull closes only that animation.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.Auction;
import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.Merchant;
import com.bm.brarozo.util.CheckInternet;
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
 * 通用搜索类
 */
public class PublicSearchActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

	private ImageView iv_left_return = null;

	private LinearLayout llayout_select_type = null;

	private TextView tv_type_name = null;

	/**
	 * Each of the values 0, 1 and 2 has its own branch in searchData, in its reply handler and in
	 * ObjectAdapter.getView; a value outside 0 to 2 matches none of them.
	 */
	private int selectType = 0;// 0 -> 买皮 1 -> 拍卖 2 -> 商家

	/**
	 * Built focusable in initSelectTypeData, so it receives key events and closes on outside
	 * touches.
	 */
	private PopupWindow mPopupWindow_selectType = null;

	private View view_selectType = null;

	private PopupWindow mPopupWindow_hot_search = null;

	private View view_hot_search = null;

	private RelativeLayout rlayout_title = null;

	private LinearLayout llayout_search = null;

	private EditText et_searchContent = null;

	private ImageView iv_search = null;

	private ListView lv_list = null;

	private List<Object> list_objects = null;

	private ObjectAdapter adapter = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;

	/**
	 * One-based page number. New searches reset it to 1, a footer load raises it, and a failed
	 * footer load lowers it again. For example, after pages 1 and 2 a footer load asks for 3; if
	 * that fails pageNo returns to 2, so the next pull asks for 3 again.
	 */
	int pageNo = 1;

	/**
	 * A reply with fewer rows than this turns load-more off.
	 */
	int pageSize = 10;

	/**
	 * True until a successful reply builds an adapter. onClick sets it back to true, so the first
	 * reply for a new type builds an adapter whose rows are inflated for that type.
	 */
	private boolean isFirst = true;

	/**
	 * Set by a header pull and cleared by finishPull once the reply or the failure arrives.
	 */
	private boolean isRefresh = false;

	/**
	 * Set by a footer pull. It also tells onFailure to step pageNo back, and finishPull clears it.
	 */
	private boolean isLoadMore = false;

	/**
	 * Shown in place of the list when the first page comes back empty.
	 */
	private TextView tv_hint = null;

	private GridView gridView;

	private MyHotSearchAdapter hotSearchAdapter;

	/**
	 * Null until getHotSearchData parses a reply; MyHotSearchAdapter is only created after it has
	 * been assigned.
	 */
	private String[] hotSearchText;

	/**
	 * Created along with the activity, so it posts to the main thread's looper, where popups must
	 * be shown.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Posted 500 ms after the hot-search grid gets its adapter. showAsDropDown needs the title bar
	 * to be attached to a window.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// 界面已关闭（窗口已移除）时不再弹出热搜框
			if (rlayout_title.getWindowToken() != null) {
				mPopupWindow_hot_search.showAsDropDown(rlayout_title);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidgetData looks up views in it.
		setContentView(R.layout.activity_product_search_list);

		// Runs before getHotSearchData because that reply handler uses gridView and the hot-search
		// popup built here.
		initWidgetData();

		// Asynchronous; the keyword popup appears only after a successful reply.
		getHotSearchData();// 获取热搜关键字

	}

	private void initWidgetData() {
		iv_left_return = (ImageView) this
				.findViewById(R.id.public_search_imageView_return);

		tv_hint = (TextView) this.findViewById(R.id.search_list_textView_hint);

		llayout_select_type = (LinearLayout) this
				.findViewById(R.id.public_search_linearlayout_select_type);

		tv_type_name = (TextView) this
				.findViewById(R.id.public_search_textView_type_name);

		rlayout_title = (RelativeLayout) this
				.findViewById(R.id.public_search_relativeLayout_titlebar);

		llayout_search = (LinearLayout) this
				.findViewById(R.id.public_search_linearlayout_search_main);

		et_searchContent = (EditText) this
				.findViewById(R.id.public_search_editText_content);

		iv_search = (ImageView) this
				.findViewById(R.id.public_search_imageView_search);
		// Starts a fresh search from page 1. Clearing the rows and notifying the adapter empties
		// the visible list before the reply arrives.
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageNo = 1;
				list_objects.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				searchData(pageNo, pageSize, et_searchContent.getText()
						.toString());

			}
		});

		// Both popups are built before widgetListener, whose listeners show them.
		initSelectTypeData();

		initHotSearchData();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.search_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// The header and footer spinners share the same drawable.
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.anim.progress_circular));

		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.anim.progress_circular));

		// Shared by the reply handler, which appends to it, and ObjectAdapter, which reads it. It
		// holds Commodity, Auction or Merchant objects depending on selectType. It is created
		// after the click listener above, but no click can arrive before onCreate returns.
		list_objects = new ArrayList<Object>();
		lv_list = (ListView) this.findViewById(R.id.search_list_listview_list);

		widgetListener();

	}

	private void initSelectTypeData() {

		view_selectType = LayoutInflater.from(this).inflate(
				R.layout.activity_public_search_box_select_type, null);

		// The final true makes the popup focusable, so the back-key listener below can receive
		// keys.
		mPopupWindow_selectType = new PopupWindow(view_selectType,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		LinearLayout layout = (LinearLayout) view_selectType
				.findViewById(R.id.search_box_select_type_linearLayout_main);
		// Alpha 180 out of 255 makes the popup background partly see-through.
		layout.getBackground().setAlpha(180);
		// Touches that the option rows do not consume reach this listener and close the popup.
		// Returning false leaves the event unconsumed.
		view_selectType.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow_selectType != null
						&& mPopupWindow_selectType.isShowing()) {
					mPopupWindow_selectType.dismiss();
				}
				return false;
			}
		});

		// The content view must be focusable to get the key events that the back-key listener
		// handles.
		view_selectType.setFocusable(true);
		view_selectType.setFocusableInTouchMode(true);

		view_selectType.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Fires on both the key-down and key-up events; the isShowing guard makes the
				// second dismiss a no-op. Returning false lets the back event carry on to other
				// handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow_selectType != null
							&& mPopupWindow_selectType.isShowing()) {
						mPopupWindow_selectType.dismiss();
					}

				}

				return false;
			}
		});

		LinearLayout llayout_buy = (LinearLayout) view_selectType
				.findViewById(R.id.search_box_select_type_linearLayout_buy);

		LinearLayout llayout_auction = (LinearLayout) view_selectType
				.findViewById(R.id.search_box_select_type_linearLayout_auction);

		LinearLayout llayout_merchant = (LinearLayout) view_selectType
				.findViewById(R.id.search_box_select_type_linearLayout_merchant);

		// All three rows share the activity's onClick, which tells them apart by view id.
		llayout_buy.setOnClickListener(this);

		llayout_auction.setOnClickListener(this);

		llayout_merchant.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the three type rows register this listener. Each of them sets the label and
		// selectType, then falls through to the common reset and search below.
		switch (v.getId()) {
		case R.id.search_box_select_type_linearLayout_buy:
			tv_type_name.setText("买皮");
			selectType = 0;
			break;

		case R.id.search_box_select_type_linearLayout_auction:
			tv_type_name.setText("拍皮");
			selectType = 1;
			break;

		case R.id.search_box_select_type_linearLayout_merchant:
			tv_type_name.setText("商家");
			selectType = 2;
			break;
		}

		// Forces the next successful reply to build a new adapter for the new row type.
		isFirst = true;
		if (mPopupWindow_selectType != null
				&& mPopupWindow_selectType.isShowing()) {
			mPopupWindow_selectType.dismiss();
		}

		// The search text is kept, so switching type reruns the same query against the new
		// endpoint.
		pageNo = 1;
		list_objects.clear();
		// 旧类型的行不再显示，回复到来时再建新的适配器
		lv_list.setAdapter(null);
		searchData(pageNo, pageSize, et_searchContent.getText().toString());

	}

	/**
	 * Reads hotSearchText directly, so its count is the length of the array parsed from the reply.
	 */
	private class MyHotSearchAdapter extends BaseAdapter {
		public class ViewHolder {
			public TextView tv_name;
		}

		@Override
		public int getCount() {
			return hotSearchText.length;
		}

		@Override
		public Object getItem(int position) {
			return hotSearchText[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vh = null;

			// Inflates only when no recycled view is given. The holder caches the TextView so it
			// is looked up once per row view.
			if (convertView == null) {

				vh = new ViewHolder();

				convertView = LayoutInflater.from(PublicSearchActivity.this)
						.inflate(
								R.layout.activity_public_search_box_hot_search_item,
								null);

				vh.tv_name = (TextView) convertView
						.findViewById(R.id.public_search_box_hot_search_item_textView_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(hotSearchText[position]);

			// The listener is reattached on every bind, so a recycled view captures its current
			// position.
			vh.tv_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					et_searchContent.setText(hotSearchText[position]);
					// Moves the cursor to the end of the inserted keyword.
					et_searchContent.setSelection(et_searchContent.getText()
							.toString().length());

					// Setting the text also triggers afterTextChanged. That handler re-shows the
					// popup only for empty text, so dismissing it here is what hides it.
					if (mPopupWindow_hot_search != null
							&& mPopupWindow_hot_search.isShowing()) {
						mPopupWindow_hot_search.dismiss();
					}
					// Same reset as the search button: page 1, empty list, then search.
					pageNo = 1;
					list_objects.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					searchData(pageNo, pageSize, et_searchContent.getText()
							.toString());

				}
			});
			return convertView;
		}

	}

	private void initHotSearchData() {
		view_hot_search = LayoutInflater.from(this).inflate(
				R.layout.activity_public_search_box_hot_search, null);

		// Full width, wrapped height and focusable, so the back-key handler below works.
		mPopupWindow_hot_search = new PopupWindow(view_hot_search,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		gridView = (GridView) view_hot_search
				.findViewById(R.id.public_search_box_hot_search);

		// The same partly see-through background as the type popup.
		LinearLayout layout = (LinearLayout) view_hot_search
				.findViewById(R.id.public_search_box_hot_linearLayout_main);
		layout.getBackground().setAlpha(180);
		view_hot_search.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow_hot_search != null
						&& mPopupWindow_hot_search.isShowing()) {
					mPopupWindow_hot_search.dismiss();
				}
				return false;
			}
		});

		view_hot_search.setFocusable(true);
		view_hot_search.setFocusableInTouchMode(true);

		view_hot_search.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow_hot_search != null
							&& mPopupWindow_hot_search.isShowing()) {
						mPopupWindow_hot_search.dismiss();
					}

				}

				return false;
			}
		});

	}

	/**
	 * Posts with no parameters. On status 1 it fills hotSearchText, attaches the grid adapter and
	 * schedules the popup; any other outcome only dismisses the loading dialog or shows a toast.
	 */
	private void getHotSearchData() {

		String url = "http://www.peltshop.example/mobi/hotsearch/queryHotList.mobi";
		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();

		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Logs the raw reply text.
				System.out.println("======热搜关键词=========" + t.toString());

				try {
					// Status 0 shows the server's error text and status 1 is parsed. The two
					// checks are separate, so any other status only falls through to dismissing
					// the dialog.
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(PublicSearchActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}

					if (status.equals("1")) {

						JSONArray rArray = job.getJSONArray("rows");
						// An empty rows array gives a zero-length array, so the grid is empty but
						// the popup is still scheduled.
						hotSearchText = new String[rArray.length()];
						if (rArray != null && rArray.length() > 0) {
							JSONObject object;
							for (int i = 0; i < rArray.length(); i++) {
								object = rArray.optJSONObject(i);
								// A row without hotName throws JSONException, which jumps to the
								// catch block, so the adapter and popup are never set up for that
								// reply.
								hotSearchText[i] = object.getString("hotName");
							}
						}

						hotSearchAdapter = new MyHotSearchAdapter();

						gridView.setAdapter(hotSearchAdapter);

						// 设置Gridview不可以响应事件
						gridView.setEnabled(false);

						mHandler.postDelayed(mRunnable, 500);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The library calls onStart before the request, so dialog is set by then. It is
				// dismissed after parsing, whether or not parsing threw.
				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				// Each request builds its own loading dialog in its own callback object, so
				// overlapping requests do not share one.
				dialog = new Dialog(PublicSearchActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(PublicSearchActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PublicSearchActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				// Failure also closes this request's dialog after the toast.
				dialog.dismiss();
			}
		});

	}

	private void widgetListener() {

		// Measures the search bar with UNSPECIFIED specs to get its natural width, then offsets
		// the popup by half the leftover screen width so that a span of that width is centred. For
		// example, a 1080 px screen and a 600 px measured width give x = 240.
		llayout_select_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				rlayout_title.measure(w, h);
				llayout_search.measure(w, h);

				int llayout_select_type_width = llayout_search
						.getMeasuredWidth();
				int x = (screenWidth - llayout_select_type_width) / 2;
				mPopupWindow_selectType.showAsDropDown(rlayout_title, x, 0);

			}
		});

		// When the box becomes empty in commodity mode, the hot-search popup comes back and the
		// soft keyboard is hidden.
		et_searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only empty text in mode 0 shows the popup; the other modes never show hot
				// searches from here.
				if (s.toString().equals("") && selectType == 0) {
					mPopupWindow_hot_search.showAsDropDown(rlayout_title);

					// peekDecorView returns null if the window's decor view does not exist yet, so
					// hiding the keyboard is skipped in that case.
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}

				}

			}
		});

	}

	/**
	 * The pageNo parameter hides the field. The reply handler reads this copy for the first-page
	 * check, while onFailure changes the field through PublicSearchActivity.this.
	 */
	private void searchData(final int pageNo, final int pageSize,
			String searchContent) {
		String url = "http://www.peltshop.example/mobi/";

		// The endpoint is picked by selectType at call time; the reply handler reads selectType
		// again when the reply arrives.
		if (selectType == 0) {
			url += "commodity/queryCommodityForPage.mobi";
		}

		if (selectType == 1) {
			url += "auction/getAuctionList.mobi";
		}

		if (selectType == 2) {
			url += "seller/sellerList.mobi";
		}

		FinalHttp finalHttp = new FinalHttp();
		// Requests time out after 15 seconds, which leads to onFailure and its toast.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// Page values are sent as strings. saleName carries the search text for all three
		// endpoints.
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		params.put("saleName", searchContent);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======搜索的内容=========" + t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(PublicSearchActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}

					if (status.equals("1")) {
						// Each endpoint returns its rows under a different key: rows, data or
						// sellerDate.
						JSONArray rArray = null;

						if (selectType == 0) {
							rArray = job.getJSONArray("rows");
						}

						if (selectType == 1) {
							rArray = job.getJSONArray("data");
						}

						if (selectType == 2) {
							rArray = job.getJSONArray("sellerDate");
						}

						// Non-empty pages are appended to list_objects, so footer loads add to the
						// earlier pages.
						if (rArray != null && rArray.length() > 0) {
							JSONObject commodityObject;
							Commodity commodity;

							JSONObject auctionObject;
							Auction auction;

							JSONObject merchantObject;
							Merchant merchant;

							for (int i = 0; i < rArray.length(); i++) {

								if (selectType == 0) {
									// getString or getInt on a missing key throws JSONException,
									// which skips the rest of this page and the view updates
									// below. Rows parsed before the failure stay in list_objects
									// and the list is told of them; the pull still ends and the
									// dialog is still dismissed.
									commodityObject = rArray.optJSONObject(i);

									commodity = new Commodity();
									commodity.setSaleId(commodityObject
											.getString("saleId"));
									commodity.setUrl(commodityObject
											.getString("url"));
									commodity.setSaleName(commodityObject
											.getString("saleName"));
									commodity.setSaleDwjg(commodityObject
											.getString("saleDwjg"));
									commodity.setSaleCount(commodityObject
											.getString("saleCount"));
									commodity.setSaleCsdw(commodityObject
											.getString("saleCsdw"));
									commodity.setAdddate(commodityObject
											.getString("adddate"));
									commodity.setSaleFenlei(commodityObject
											.getString("saleFenlei"));
									list_objects.add(commodity);
								}

								if (selectType == 1) {
									auctionObject = rArray.optJSONObject(i);

									auction = new Auction();
									auction.setAuctionId(auctionObject
											.getString("auctionId"));
									auction.setUrl(auctionObject
											.getString("url"));
									auction.setTypeName(auctionObject
											.getString("auctName"));
									auction.setProceedState(auctionObject
											.getString("proceedState"));
									auction.setCurrentPrice(auctionObject
											.getInt("currentPrice"));
									list_objects.add(auction);
								}

								if (selectType == 2) {
									merchantObject = rArray.optJSONObject(i);

									merchant = new Merchant();
									merchant.setMid(merchantObject
											.getString("sellerid"));
									merchant.setName(merchantObject
											.getString("sellername"));
									merchant.setUrl(merchantObject
											.getString("logo"));
									merchant.setZonghe(merchantObject
											.getString("score"));
									merchant.setJiaoyi(merchantObject
											.getString("buyNum"));
									list_objects.add(merchant);
								}

							}

							// Any non-empty page shows the list and hides the hint.
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);

						} else {

							// An empty first page shows the hint. An empty later page leaves the
							// rows already shown in place.
							if (pageNo == 1) {

								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}

						}

						// For example, with 23 matches and pageSize 10, pages 1 and 2 return 10
						// rows each and keep load-more on, while page 3 returns 3 and turns it
						// off. With exactly 20 matches, page 3 returns 0 rows and also turns it
						// off.
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}

						// The adapter is rebuilt only when isFirst is set: at start and after a
						// type change. Setting a new adapter drops recycled rows inflated for the
						// other type, because getView only inflates when convertView is null.
						// Otherwise the existing adapter is notified.
						if (isFirst) {
							adapter = null;
							adapter = new ObjectAdapter();
							lv_list.setAdapter(adapter);
							isFirst = false;
						} else {
							adapter.notifyDataSetChanged();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// 出错前已解析的行也要告诉列表
					if (!isFirst) {
						adapter.notifyDataSetChanged();
					}
				}
				// Closes whichever pull animation is pending, then this request's loading dialog.
				finishPull();
				dialog.dismiss();

			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(PublicSearchActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(PublicSearchActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(PublicSearchActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					// Changes the field, not the hiding parameter. A failed load of page 3 puts
					// pageNo back to 2.
					PublicSearchActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}

		});
	}

	/**
	 * 结束下拉刷新或上拉加载（不论请求成功与否）
	 */
	private void finishPull() {
		// The two flags are checked separately, and each is cleared after its animation is closed.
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
	 * isRefresh makes the reply or the failure close the header animation.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
		// Set before searchData, so finishPull knows to close the header spinner.
		isRefresh = true;

		// A refresh discards all pages and reloads page 1 with the current text.
		pageNo = 1;
		list_objects.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		searchData(pageNo, pageSize, et_searchContent.getText().toString());

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {

		// Set before the request, so a failure both steps pageNo back and closes the footer
		// spinner.
		isLoadMore = true;

		pageNo = pageNo + 1;
		searchData(pageNo, pageSize, et_searchContent.getText().toString());

	}

	/**
	 * Rows come from list_objects and use the layout for the current selectType. The casts in
	 * getView rely on the list holding only objects of that type, which onClick ensures by
	 * clearing the list and removing the adapter before a new search.
	 */
	private class ObjectAdapter extends BaseAdapter {

		public class ViewHolder {

			public LinearLayout llayout_commodity_main;
			public ImageView iv_fur_type;
			public ImageView iv_commodity_pic;
			public TextView tv_commodity_name;
			public TextView tv_price;
			public TextView tv_count;
			public TextView tv_unit;
			public TextView tv_addDate;

			public LinearLayout llayout_auction_main;
			public ImageView iv_auction_pic;
			public TextView tv_auction_name;
			public TextView tv_auction_price;
			public TextView tv_proceedState;

			public LinearLayout llayout_merchant_main;
			public ImageView iv_merchant_pic;
			public TextView tv_merchant_name;
			public TextView tv_zonghe;
			public TextView tv_jiaoyi;

		}

		@Override
		public int getCount() {
			return list_objects.size();
		}

		@Override
		public Object getItem(int position) {
			return list_objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// Only the holder fields for the current type are filled. A reused view keeps the
			// layout it was inflated with, which is why a type change gets a new adapter.
			if (convertView == null) {
				vh = new ViewHolder();

				if (selectType == 0) {
					convertView = LayoutInflater.from(PublicSearchActivity.this)
							.inflate(R.layout.activity_commodity_list_item,
									null);

					vh.llayout_commodity_main = (LinearLayout) convertView
							.findViewById(R.id.commodity_list_item_linearLayout_main);
					vh.iv_fur_type = (ImageView) convertView
							.findViewById(R.id.commodity_list_item_imageView_fur_type);
					vh.iv_commodity_pic = (ImageView) convertView
							.findViewById(R.id.commodity_list_item_imageView_pic);

					vh.tv_commodity_name = (TextView) convertView
							.findViewById(R.id.commodity_list_item_textView_name);
					vh.tv_price = (TextView) convertView
							.findViewById(R.id.commodity_list_item_textView_price);
					vh.tv_count = (TextView) convertView
							.findViewById(R.id.commodity_list_item_textView_count);
					vh.tv_unit = (TextView) convertView
							.findViewById(R.id.commodity_list_item_textView_unit);
					vh.tv_addDate = (TextView) convertView
							.findViewById(R.id.commodity_list_item_textView_addDate);
				}

				if (selectType == 1) {
					convertView = LayoutInflater.from(PublicSearchActivity.this)
							.inflate(R.layout.activity_product_search_list_item,
									null);

					vh.llayout_auction_main = (LinearLayout) convertView
							.findViewById(R.id.search_list_item_LinearLayout_main);
					vh.iv_auction_pic = (ImageView) convertView
							.findViewById(R.id.search_list_item_imageview_pic);
					vh.tv_auction_name = (TextView) convertView
							.findViewById(R.id.search_list_item_textview_name);
					vh.tv_auction_price = (TextView) convertView
							.findViewById(R.id.search_list_item_textview_price);
					vh.tv_proceedState = (TextView) convertView
							.findViewById(R.id.search_list_item_textview_proceedState);
				}

				if (selectType == 2) {
					convertView = LayoutInflater.from(PublicSearchActivity.this)
							.inflate(R.layout.activity_merchant_list_item, null);

					vh.llayout_merchant_main = (LinearLayout) convertView
							.findViewById(R.id.merchant_list_item_main);
					vh.iv_merchant_pic = (ImageView) convertView
							.findViewById(R.id.merchant_list_item_pic);

					vh.tv_merchant_name = (TextView) convertView
							.findViewById(R.id.merchant_list_item_name);
					vh.tv_zonghe = (TextView) convertView
							.findViewById(R.id.merchant_list_item_zonghe);
					vh.tv_jiaoyi = (TextView) convertView
							.findViewById(R.id.merchant_list_item_jiaoyi);
				}

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (selectType == 0) {
				final Commodity commodity = (Commodity) list_objects
						.get(position);

				// A FinalBitmap is created on every bind, with loading and failure placeholders
				// set before display starts the load.
				FinalBitmap finalBitmap = FinalBitmap
						.create(PublicSearchActivity.this);

				// Shows the error image first, so a recycled view does not keep the previous row's
				// picture.
				vh.iv_commodity_pic
						.setImageResource(R.drawable.ic_http_pic_error);
				finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
				finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
				finalBitmap.display(vh.iv_commodity_pic, commodity.getUrl());

				vh.tv_commodity_name.setText(commodity.getSaleName());
				vh.tv_price.setText("¥ " + commodity.getSaleDwjg());

				// Android's JSONObject.getString turns a JSON null into the text "null", so a null
				// count shows as 0.
				if (commodity.getSaleCount().equals("null")) {
					vh.tv_count.setText("0");
				} else {
					vh.tv_count.setText(commodity.getSaleCount());
				}

				vh.tv_unit.setText(commodity.getSaleCsdw());
				vh.tv_addDate.setText(commodity.getAdddate());

				// Only these two fur classes set an icon.
				if (commodity.getSaleFenlei().equals("蓝")) {
					vh.iv_fur_type
							.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
				}

				if (commodity.getSaleFenlei().equals("红")) {
					vh.iv_fur_type
							.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
				}

				vh.llayout_commodity_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(PublicSearchActivity.this,
								CommodityDetailActivity.class);

						// The detail screen opens only when CheckInternet reports a connection;
						// otherwise the tap does nothing.
						if (CheckInternet.getNetwrokState(PublicSearchActivity.this)) {
							intent.putExtra("saleId", commodity.getSaleId());
							startActivity(intent);
						}

					}
				});
			}

			if (selectType == 1) {
				final Auction auction = (Auction) list_objects.get(position);

				FinalBitmap finalBitmap = FinalBitmap
						.create(PublicSearchActivity.this);

				vh.iv_auction_pic
						.setImageResource(R.drawable.ic_http_pic_error);
				finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
				finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
				finalBitmap.display(vh.iv_auction_pic, auction.getUrl());

				vh.tv_auction_name.setText(auction.getTypeName());
				// currentPrice was read with getInt, so the price is shown as an integer.
				vh.tv_auction_price.setText("￥" + auction.getCurrentPrice());

				// State codes 2, 1 and 3 map to three labels and colours; any other code leaves
				// the text as it was.
				if (auction.getProceedState().equals("2")) {
					vh.tv_proceedState.setText("即将开始");
					vh.tv_proceedState.setTextColor(0xFF00752B);
				} else if (auction.getProceedState().equals("1")) {
					vh.tv_proceedState.setText("正在进行");
					vh.tv_proceedState.setTextColor(0xFFFF5C4D);
				} else if (auction.getProceedState().equals("3")) {
					vh.tv_proceedState.setText("已结束");
					vh.tv_proceedState.setTextColor(0xFFA4A4A4);
				}

				vh.llayout_auction_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(PublicSearchActivity.this,
								ProductDetailActivity.class);

						if (CheckInternet.getNetwrokState(PublicSearchActivity.this)) {
							intent.putExtra("auctionId", auction.getAuctionId());
							intent.putExtra("auctionName",
									auction.getTypeName());
							startActivity(intent);
						}

					}
				});

			}

			if (selectType == 2) {
				final Merchant merchant = (Merchant) list_objects.get(position);

				FinalBitmap finalBitmap = FinalBitmap
						.create(PublicSearchActivity.this);

				vh.iv_merchant_pic
						.setImageResource(R.drawable.ic_http_pic_error);
				finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
				finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
				finalBitmap.display(vh.iv_merchant_pic, merchant.getUrl());

				vh.llayout_merchant_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(PublicSearchActivity.this,
								MerchantDetailFrameActivity.class);
						// Passes the whole Merchant as an extra, which Intent.putExtra accepts
						// only for Serializable or Parcelable objects.
						intent.putExtra("merchant", merchant);
						startActivity(intent);
					}
				});

				vh.tv_merchant_name.setText(merchant.getName());

				// As with the commodity count, a JSON null score or trade count arrives as "null"
				// and is shown as 0.
				if (merchant.getZonghe().equals("null")) {
					vh.tv_zonghe.setText("0");
				} else {
					vh.tv_zonghe.setText(merchant.getZonghe());
				}

				if (merchant.getJiaoyi().equals("null")) {
					vh.tv_jiaoyi.setText("0");
				} else {
					vh.tv_jiaoyi.setText(merchant.getJiaoyi());
				}

			}
			return convertView;
		}

	}

	/**
	 * The public method taking a View matches the form needed by a layout onClick attribute; it
	 * closes the screen.
	 */
	public void onfinishActivity(View v) {
		finish();
	}
}
