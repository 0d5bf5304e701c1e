/*
 * Lists the user's margin orders page by page from a server endpoint and lets a pending order be
 * paid. onCreate builds the views and fetches page 1; a pull-down resets to page 1, a pull-up asks
 * for the next page, and a matching result from the payment screen reloads page 1. Every fetch
 * goes through getMarginList, whose callback appends parsed orders to list_margin, decides whether
 * more pages may exist, and binds or refreshes the adapter. The flags isRefresh and isLoadMore
 * record which gesture started the request, so finishPull can close the matching animation
 * afterwards.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.MarginOrder;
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
 * 此Activity是我的保证金。
 * 
 * 提供了跳转到--选择支付方式的Activity
 * 
 * */
public class MyMarginActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	private TextView tv_public_title = null;//顶部标题
	private ImageView iv_left_return = null;//顶部返回
	private List<MarginOrder> list_margin = null;//保证金订单对象集合
	private ListView lv_margin = null;//保证金ListView控件
	private MyMarginAdapter adapter = null;//保证金适配器
	private AbPullToRefreshView mAbPullToRefreshView = null;//下拉加载
	/**
	 * Page index of the most recent request, starting at 1. pageSize is sent as the rows parameter
	 * and also sets the threshold for disabling load-more.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Stays true until the first status 1 response creates and binds the adapter, so adapter is
	 * null before then and the refresh paths check it.
	 */
	private boolean isFirst = true;//用于判断是否是第一次加载，为了做分页加载
	private boolean isRefresh = false; // 是否下拉刷新
	private boolean isLoadMore = false; // 是否上拉加载更多
	private TextView tv_hint = null;//暂无数据时的提示
	/**
	 * Used both as the request code when opening the payment screen and as the result code that
	 * onActivityResult expects back.
	 */
	private int pay_requestCode = 100;//支付的RequestCode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_margin);
		initWidgetData();
		getMarginList(pageNo, pageSize);//联网加载获取我的保证金列表
	}
	/**初始化所有控件
	 * */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的保证金");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		// 找到下拉刷新的控件并且设置一些基本的属性
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.my_margin_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.anim.progress_circular));
		// 找到ListView
		list_margin = new ArrayList<MarginOrder>();
		lv_margin = (ListView) findViewById(R.id.my_margin_listView_list);
		tv_hint = (TextView) findViewById(R.id.my_margin_textView_hint);
	}
	/**做接收支付成功后--返回的返回数据
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//根据RequestCode和ResultCode再次加载网络数据
		if(requestCode==pay_requestCode && resultCode==pay_requestCode){
			list_margin.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageNo=1;
			getMarginList(pageNo, pageSize);
		}
	}
	/**下拉刷新监听事件
	 * */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// Clearing before the fetch keeps stale rows off screen while page 1 loads, and the new
		// page is appended to the emptied list.
		list_margin.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getMarginList(pageNo, pageSize);
	}
	/**上拉加载监听事件
	 * */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// The page counter advances before the request; onFailure steps it back so the same page
		// is requested again on the next pull.
		pageNo += 1;
		getMarginList(pageNo, pageSize);
	}

	/** 获取我的保证金的列表，并做相关的判断提示
	 * @param pageNo:页数
	 * @param pageSize:每页条数
	 * */
	private void getMarginList(int pageNo, int pageSize) {
		String url = "http://www.shop.example/mobi/margin/findMarginOrderList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// The user_id extra goes to the server as userCode; page and rows are sent as decimal
		// strings.
		params.put("userCode", getIntent().getStringExtra("user_id"));
		params.put("page", pageNo + "");
		params.put("rows", pageSize + "");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart and dismissed at the end of both onSuccess and onFailure, so each
			// request has its own loading dialog.
			private Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(MyMarginActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(MyMarginActivity.this);
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======保证金列表=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// 验证失败，返回表单错误
					if (status.equals("0")) {
						Toast.makeText(MyMarginActivity.this,job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					// 验证成功
					if (status.equals("1")) {
						JSONArray rArray = job.getJSONArray("marginList");
						if (rArray != null && rArray.length() > 0) {
							// Each row is appended to list_margin, which is why a refresh must
							// clear the list first. getString throws when a key is missing, which
							// jumps to the catch and skips the adapter update, while rows already
							// added stay.
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject marginObject = rArray.optJSONObject(i);
								MarginOrder margin = new MarginOrder();
								margin.setMarginId(marginObject.getString("marginId"));
								margin.setMarginNo(marginObject.getString("marginNo"));
								margin.setTypeName(marginObject.getString("typeName"));
								margin.setAddDate(marginObject.getString("addDate"));
								margin.setPayState(marginObject.getString("payState"));
								margin.setPayment(marginObject.getString("payment"));
								list_margin.add(margin);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} else {// 没有请求到数据
							// This pageNo is the method parameter, not the field. Only an empty
							// first page swaps the list for the no-data hint; an empty later page
							// keeps the rows already shown.
							if (pageNo == 1) {
								// 可以在这个地方设置UI为暂无数据
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}

						// A short page ends paging. With pageSize 10, a page of 7 rows disables
						// load-more, while exactly 10 keeps it on and the next page may come back
						// empty.
						if(rArray.length()<pageSize){
							//如果加载数据的长度小于10了（pageSize），那么就不在加载了
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}else{
							//否则一直加载，知道后台给的数据集合长度小于10为止
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						//绑定适配器
						if(isFirst){//if判断的作用是：只有第一次加载进来，才创建适配器和绑定适配器
							adapter=new MyMarginAdapter();
							lv_margin.setAdapter(adapter);
							isFirst=false;
						}else{
							//只做更新数据源的操作
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the catch too, so the pull animation and the dialog close even when
				// parsing fails.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MyMarginActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					// The parameter pageNo shadows the field here, so the qualified name is needed
					// to roll the field back; for example, a failed request for page 3 leaves the
					// field at 2.
					MyMarginActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}
	/** 结束下拉刷新或上拉加载（不论请求成功与否）
	 * */
	private void finishPull() {
		// Each flag is cleared once its animation is finished. A plain load from onCreate or
		// onActivityResult sets neither flag, so nothing is closed then.
		if (isRefresh) {// 如果是下拉刷新
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh=false;
		}
		if (isLoadMore) {// 如果是上拉加载更多
			// 结束上拉刷新...
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore=false;
		}
	}
	//顶部的返回按钮点击事件
	public void onfinishActivity(View v){
		this.finish();
	}

	/** 内部类实现---保证金适配器
	 * */
	public class MyMarginAdapter extends BaseAdapter {
		/**
		 * Reads list_margin directly, so every change to that list needs notifyDataSetChanged
		 * before the ListView draws again.
		 */
		private LayoutInflater inflater = LayoutInflater.from(MyMarginActivity.this);

		public MyMarginAdapter() {

		}

		@Override
		public int getCount() {
			return list_margin.size();
		}
		@Override
		public Object getItem(int position) {
			return list_margin.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
			// only once, and later binds reuse that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_my_margin_item,null);
				vh.tv_name = (TextView) convertView.findViewById(R.id.my_margin_item_name);// 名字
				vh.but_skip_payment = (Button) convertView.findViewById(R.id.my_margin_item_button_skip_payment);// 跳转至交付保证金
				vh.tv_addDate = (TextView) convertView.findViewById(R.id.my_margin_item_addDate);// 参拍日期
				vh.tv_payState = (TextView) convertView.findViewById(R.id.my_margin_item_payState);// 支付状态
				vh.tv_payment = (TextView) convertView.findViewById(R.id.my_margin_item_payment);// 金额
				convertView.setTag(vh);
			} else {
			    vh = (ViewHolder) convertView.getTag();
			}
			final MarginOrder margin = list_margin.get(position);
			vh.tv_name.setText(margin.getTypeName());
			vh.tv_addDate.setText(margin.getAddDate());
			vh.tv_payment.setText("¥ " + margin.getPayment());
			//点击“支付保证金”，会跳转到选择支付类型Activity
			vh.but_skip_payment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyMarginActivity.this,SelectPayModeActivity.class);
					intent.putExtra("auctionName", margin.getTypeName() + "");
					intent.putExtra("margin", margin.getPayment() + "");
					intent.putExtra("orderNo", margin.getMarginNo() + "");
					// Marks the launch as coming from this screen; the result returns to
					// onActivityResult under pay_requestCode.
					intent.putExtra("myMarginPage", true);// 存放一个标记：是从我的保证金跳转来的
					/*requestCode参数是请求后返回的一个标识,理论上这个requestCode应该是的唯一的
	      			有了这个请求标识我们才能够知道是从哪个activity返回的数据
					使用这个方法打开Activity之后,如果想要知道Activity的返回值，
					必须要使用onActivityResult()方法来获取；
					 * */
					startActivityForResult(intent, pay_requestCode);
				}
			});

			//判断订单的状态（支付状态）
			if (margin.getPayState().equals("0")) {
				vh.tv_payState.setText("已锁定");
				vh.tv_payState.setTextColor(0xff9f0313);
				vh.but_skip_payment.setVisibility(View.GONE);
			}
			if (margin.getPayState().equals("1")) {
				vh.tv_payState.setText("已释放");
				vh.tv_payState.setTextColor(0xff005c2d);
				vh.but_skip_payment.setVisibility(View.GONE);
			}
			if (margin.getPayState().equals("2")) {
				vh.tv_payState.setText("已转移");
				vh.tv_payState.setTextColor(0xff0000a9);
				vh.but_skip_payment.setVisibility(View.GONE);
			}
			if (margin.getPayState().equals("3")) {
				vh.tv_payState.setText("已扣除");
				vh.tv_payState.setTextColor(Color.BLACK);
				vh.but_skip_payment.setVisibility(View.GONE);
			}
			if (margin.getPayState().equals("9")) {
				vh.tv_payState.setText("待支付");
				vh.tv_payState.setTextColor(Color.BLACK);
				vh.but_skip_payment.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name;// 名字
			public Button but_skip_payment;// 跳转至交付保证金
			public TextView tv_addDate;// 参拍日期
			public TextView tv_payState;// 支付状态
			public TextView tv_payment;// 金额
		}
	}
}
