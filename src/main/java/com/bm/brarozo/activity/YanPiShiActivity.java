/*
 * Shows a paged, pull-to-refresh list of YanPiShi entries fetched from the server. onCreate wires
 * the views and requests page 1. A header pull clears the list and reloads page 1, while a footer
 * pull asks for the next page. getYanPiShiList posts page and rows, parses the reply with Gson
 * into YanPiShiBean and appends its rows to list_yanpishi. The first non-empty reply creates
 * MyAdapter; later replies only notify it. finishPull stops the pull animations after every reply,
 * and each row's two buttons open YanPiShiCommentActivity or YanPiShiRecordActivity with that
 * entry's id.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.bm.brarozo.bean.YanPiShiBean;
import com.bm.brarozo.entity.YanPiShi;
import com.google.gson.Gson;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class YanPiShiActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	private TextView tv_public_title = null;								//界面标题
	private ImageView iv_left_return = null;								//用于返回
	/**
	 * Backing list for MyAdapter: appended to by onSuccess and cleared by onHeaderRefresh.
	 */
	private List<YanPiShi> list_yanpishi = null;							//用于存放数据
	private ListView lv_yanpishi = null;									//定义控件
	/**
	 * Stays null until a reply with at least one row arrives, which is why onHeaderRefresh checks
	 * it before notifying.
	 */
	private MyAdapter adapter = null;										//适配器对象
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * The page last requested; getYanPiShiList's parameter of the same name shadows it, so the
	 * callback writes this field through YanPiShiActivity.this.
	 */
	int pageNo = 1;															//用于网络请求
	int pageSize = 10;														//用于网络请求
	/**
	 * Becomes false only after a reply with at least one row; an empty first reply leaves it true,
	 * so the next reply is again treated as first.
	 */
	private boolean isFirst = true;					//用于判断是否是第一次请求，true：第一次请求，false：不是第一次请求
	/**
	 * Set only by a header pull, so finishPull closes the header animation only in that case.
	 */
	private boolean isRefresh = false;				//用于判断是否下拉刷新，true：下来刷新状态，false：不是下拉刷新状态
	private TextView tv_hint = null;							//用于提示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yan_pi_shi);
		// Must run before the request because the callbacks use the list, the pull view and the
		// hint view.
		initWidgetData();	//初始化控件方法
		getYanPiShiList(pageNo, pageSize);//获取验皮师列表
	}
	
	/**
	 * 初始化数据的方法
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("验皮师");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.yan_pi_shi_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		list_yanpishi = new ArrayList<YanPiShi>();
		lv_yanpishi = (ListView) findViewById(R.id.yan_pi_shi_listView_list);
		tv_hint = (TextView) findViewById(R.id.yan_pi_shi_textView_hint);
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// The list is cleared and the adapter notified before the reload, so old rows disappear at
		// once. isFirst is already false after a shown page, so the fresh page 1 is appended to
		// the emptied list.
		isRefresh = true;						//选择下拉刷新
		list_yanpishi.clear();		//清空数据
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;						//更改页数
		getYanPiShiList(pageNo, pageSize);//调用获取数据的方法
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// The page is raised before the request; onFailure lowers it again so the same page is
		// requested next time.
		pageNo++;						//更改页数
		getYanPiShiList(pageNo, pageSize);//调用获取数据的方法
	}
	
	/**
	 * 获取验皮师列表
	 * @param pageNo	//页数
	 * @param pageSize	//每页显示数目
	 */
	private void getYanPiShiList(int pageNo, int pageSize) {
		String url = "http://www.app.example/mobi/skiner/findSkinerMobiList.mobi";
		FinalHttp finalHttp = new FinalHttp();		//创建客户端并发送请求
		// 1000 * 15 = 15000 ms request timeout.
		finalHttp.configTimeout(1000*15);//设置请求超时时间
		AjaxParams params = new AjaxParams();
		// Both values go as strings; e.g. page 2 with rows 10 asks for the second block of ten
		// entries.
		params.put("page", pageNo+"");
		params.put("rows", pageSize+"");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Each request gets its own loading dialog, created in onStart and dismissed at the
			// end of onSuccess or onFailure.
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======验皮师列表======="+ t.toString());
				Gson gson = new Gson();
				YanPiShiBean bean = gson.fromJson(t.toString(), YanPiShiBean.class);
				String status = bean.getStatus();
				// Status "0" only shows a toast; "1" processes rows; any other value falls
				// straight through to finishing the pull.
				if(status.equals("0")) {
					Toast.makeText(YanPiShiActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
				if(status.equals("1")) {
					List<YanPiShi> new_list = bean.getRows();
					if(new_list != null) {
						// Once the list is shown, rows are appended and the adapter notified; an
						// empty page simply appends nothing.
						if (!isFirst) {
							for (int i = 0; i < new_list.size(); i++) {
								list_yanpishi.add(new_list.get(i));
							}
							adapter.notifyDataSetChanged();
						}else {
							// For the first reply, a non-empty page shows the list and hides the
							// hint; an empty page hides the list and shows the hint instead.
							if (new_list.size() > 0) {
								mAbPullToRefreshView.setVisibility(View.VISIBLE);
								tv_hint.setVisibility(View.GONE);
								for (int i = 0; i < new_list.size(); i++) {
									list_yanpishi.add(new_list.get(i));
								}
								adapter = new MyAdapter(); 	//实例化adapter
								lv_yanpishi.setAdapter(adapter);
								isFirst = false;
							} else {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				// Runs for every status, so the pull animations and the dialog end even when no
				// rows were added.
				finishPull();
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(YanPiShiActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(YanPiShiActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(YanPiShiActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// The check uses the parameter, the page just requested. E.g. a footer pull that
				// asked for page 3 and failed moves the field from 3 to 2, so the next footer pull
				// asks for 3 again; page 1 is never lowered.
				if (pageNo > 1) {// 这一页没有拿到，下次还加载这一页
					YanPiShiActivity.this.pageNo -= 1;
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
		// The footer finish is called every time, which is harmless when no footer load was
		// running.
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		mAbPullToRefreshView.onFooterLoadFinish();
	}
	
	/**
	 * 用于返回关闭当前界面的方法
	 * @param v
	 */
	public void onfinishActivity(View v) {
		finish();
	}
	
	/**
	 * 自定义适配器
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_yanpishi.size();
		}
		@Override
		public Object getItem(int position) {
			return list_yanpishi.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row inflates its views once and stores them in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(YanPiShiActivity.this).inflate(R.layout.activity_yan_pi_shi_item, null);
				//初始化控件
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.yan_pi_shi_item_imageView_pic);
				vh.tv_name = (TextView) convertView.findViewById(R.id.yan_pi_shi_item_TextView_name);
				vh.tv_resume = (TextView) convertView.findViewById(R.id.yan_pi_shi_item_TextView_resume);
				vh.but_evaluate = (Button) convertView.findViewById(R.id.yan_pi_shi_item_button_evaluate);
				vh.but_record = (Button) convertView.findViewById(R.id.yan_pi_shi_item_button_record);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listeners below can capture the entry for this position.
			final YanPiShi yanPiShi = list_yanpishi.get(position);
			FinalBitmap finalBitmapl = FinalBitmap.create(YanPiShiActivity.this);		//创建FinalBitmap对象，用于加载图片
			// The error image is set first so a recycled row does not show the previous entry's
			// picture while the new one loads.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);					//先显示默认图片
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, yanPiShi.getUserImages());
			vh.tv_name.setText(yanPiShi.getName());
			vh.tv_resume.setText(yanPiShi.getResume());
			// Listeners are set on every bind, so a recycled row always opens the entry now at
			// this position.
			vh.but_evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//评价按钮跳转
					Intent intent = new Intent(YanPiShiActivity.this, YanPiShiCommentActivity.class);
					// YanPiShiCommentActivity reads these two extras, the id for its request and
					// the name for every comment row.
					intent.putExtra("yanpishiId", yanPiShi.getId());
					intent.putExtra("yanpishiName", yanPiShi.getName());
					startActivity(intent);
				}
			});
			vh.but_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//测肤验皮按钮跳转
					Intent intent = new Intent(YanPiShiActivity.this, YanPiShiRecordActivity.class);
					intent.putExtra("yanpishiId", yanPiShi.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		/**
		 * Holds the row's views so getView avoids repeated findViewById calls on recycled rows.
		 */
		public class ViewHolder {
			public ImageView iv_pic;
			public TextView tv_name;
			public TextView tv_resume;
			public Button but_evaluate;
			public Button but_record;
		}
	}
}
