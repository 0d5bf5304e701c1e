/*
 * Shows a paged, pull-to-refresh list of comments for one YanPiShi entry, chosen by the
 * "yanpishiId" intent extra. onCreate wires the views and requests page 1. A header pull clears
 * the list and reloads page 1, while a footer pull asks for the next page. yanPiShiComment posts
 * the id with page and rows, parses the reply with Gson into YanPiCommentBean and appends its
 * rows. The first non-empty reply creates MyAdapter, and finishPull ends the pull animations after
 * every reply. A status of "0" and a network failure both roll pageNo back so the same page is
 * tried again.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.bean.YanPiCommentBean;
import com.bm.brarozo.entity.Comment;
import com.google.gson.Gson;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class YanPiShiCommentActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	private TextView tv_public_title = null;								//界面标题
	private ImageView iv_left_return = null;								//用于返回
	/**
	 * Backing list for MyAdapter: appended to by onSuccess and cleared by onHeaderRefresh.
	 */
	private List<Comment> list_yanpiComment = null;							//用于存放数据
	private ListView lv_yanpiComment = null;									//定义控件
	/**
	 * Null until a reply with at least one comment arrives, hence the null check in
	 * onHeaderRefresh.
	 */
	private MyAdapter adapter = null;										//适配器对象
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * The page last requested; yanPiShiComment's parameter of the same name shadows it, so the
	 * callbacks change it through YanPiShiCommentActivity.this.
	 */
	int pageNo = 1;															//用于网络请求
	int pageSize = 10;														//用于网络请求
	/**
	 * Cleared only when a first reply has at least one row; an empty first reply keeps it true.
	 */
	private boolean isFirst = true;					//用于判断是否是第一次请求，true：第一次请求，false：不是第一次请求
	/**
	 * Set only by a header pull, so finishPull closes the header animation only then.
	 */
	private boolean isRefresh = false;				//用于判断是否下拉刷新，true：下来刷新状态，false：不是下拉刷新状态
	private TextView tv_hint = null;							//用于提示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yan_pi_shi_comment);
		// Views and the list must exist before the request, because the callbacks use them.
		initWidgetData();	//初始化控件方法
		yanPiShiComment(pageNo, pageSize);//获取验皮师评论列表
	}
	
	/**
	 * 初始化数据的方法
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("验皮师评价");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.yan_pi_shi_comment_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		list_yanpiComment = new ArrayList<Comment>();
		lv_yanpiComment = (ListView) findViewById(R.id.yan_pi_shi_comment_listView_list);
		tv_hint = (TextView) findViewById(R.id.yan_pi_shi_comment_textView_hint);
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// Old rows are cleared and the adapter notified first; page 1 is then appended to the
		// empty list, since isFirst is already false.
		isRefresh = true;						//选择下拉刷新
		list_yanpiComment.clear();		//清空数据
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;						//更改页数
		yanPiShiComment(pageNo, pageSize);//调用获取数据的方法
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Raised before the request; a "0" status or a failure lowers it back.
		pageNo++;						//更改页数
		yanPiShiComment(pageNo, pageSize);//调用获取数据的方法	
		}
	
	/**
	 * 获取验皮师评论列表
	 * @param pageNo	//页数
	 * @param pageSize	//每页显示数目
	 */
	private void yanPiShiComment(int pageNo, int pageSize) {
		String url = "http://www.app.example/mobi/skiner/findYanPiCommentList.mobi";
		FinalHttp finalHttp = new FinalHttp();		//创建客户端并发送请求
		// 1000 * 15 = 15000 ms request timeout.
		finalHttp.configTimeout(1000*15);//设置请求超时时间
		AjaxParams params = new AjaxParams();
		System.out.println("=========验皮师ID=========="+getIntent().getStringExtra("yanpishiId"));
		// The same id extra is sent with every page, including reloads after a header pull.
		params.put("skinerId", getIntent().getStringExtra("yanpishiId"));
		params.put("page", pageNo+"");
		params.put("rows", pageSize+"");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Each request has its own loading dialog, created in onStart and dismissed when the
			// request ends.
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======验皮师评论列表======="+ t.toString());
				Gson gson = new Gson();
				YanPiCommentBean bean = gson.fromJson(t.toString(), YanPiCommentBean.class);
				String status = bean.getStatus();
				if(status.equals("0")) {
					Toast.makeText(YanPiShiCommentActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					// The check uses the requested page: e.g. a footer pull for page 2 that
					// returns "0" sets the field back to 1, so the next pull asks for 2 again.
					if (pageNo > 1) {// 上拉加载的这一页没有拿到，下次还加载这一页
						YanPiShiCommentActivity.this.pageNo -= 1;
					}
				}
				if(status.equals("1")) {
					List<Comment> new_list = bean.getRows();
					if(new_list != null) {
						// Once a page has been shown, new comments are appended and the adapter
						// notified; an empty page adds nothing.
						if (!isFirst) {
							for (int i = 0; i < new_list.size(); i++) {
								list_yanpiComment.add(new_list.get(i));
							}
							adapter.notifyDataSetChanged();
						}else {
							// For a first reply, a non-empty page shows the list and hides the
							// hint; an empty one hides the list and shows the hint.
							if (new_list.size() > 0) {
								mAbPullToRefreshView.setVisibility(View.VISIBLE);
								tv_hint.setVisibility(View.GONE);
								for (int i = 0; i < new_list.size(); i++) {
									list_yanpiComment.add(new_list.get(i));
								}
								adapter = new MyAdapter(); 	//实例化adapter
								lv_yanpiComment.setAdapter(adapter);
								isFirst = false;
							} else {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				// Runs for every status, ending the pull animations and the dialog whether or not
				// rows were added.
				finishPull();
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(YanPiShiCommentActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(YanPiShiCommentActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(YanPiShiCommentActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// Same rollback as for a "0" status, so a failed footer load is retried at the
				// same page.
				if (pageNo > 1) {// 上拉加载的这一页没有拿到，下次还加载这一页
					YanPiShiCommentActivity.this.pageNo -= 1;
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
		// The footer finish is always called, even when only the header was pulled.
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
			return list_yanpiComment.size();
		}
		@Override
		public Object getItem(int position) {
			return list_yanpiComment.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Views are looked up once per inflated row and kept in the tag for recycling.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(YanPiShiCommentActivity.this).inflate(R.layout.activity_yan_pi_shi_comment_item, null);
				//初始化控件
				vh.tv_name = (TextView) convertView.findViewById(R.id.yan_pi_shi_comment_item_textView_name);
				vh.ratingBar_star = (RatingBar) convertView.findViewById(R.id.yan_pi_shi_comment_item_ratingBar_teacher_star);
				vh.tv_add_time = (TextView) convertView.findViewById(R.id.yan_pi_shi_comment_item_textView_teacher_add_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.yan_pi_shi_comment_item_textView_teacher_comment_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Comment comment = list_yanpiComment.get(position);
			// Every row shows the same name, taken from the intent extra, not from the comment.
			vh.tv_name.setText(getIntent().getStringExtra("yanpishiName"));
			// The star value arrives as a string; e.g. "4.5" becomes 4.5 stars, while a null or
			// non-numeric value makes parseFloat throw.
			vh.ratingBar_star.setRating(Float.parseFloat(comment.getStars1()));
			vh.tv_add_time.setText(comment.getAddDate());
			vh.tv_content.setText(comment.getComment1());
			return convertView;
		}
		/**
		 * Holds the row's views so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView tv_name;
			public RatingBar ratingBar_star;
			public TextView tv_add_time;
			public TextView tv_content;
		}
	}
}
