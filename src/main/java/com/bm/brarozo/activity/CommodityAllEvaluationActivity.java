/*
 * Loads pages of product evaluations for the id in the launching intent's saleId extra and shows
 * them in a pull-to-refresh list. onCreate sets up the views and requests page 1. A header pull
 * clears the list and starts again at page 1, and a footer pull asks for the next page. The
 * response callback appends Evaluation objects to list_evaluation, which the adapter reads, and
 * finishPull closes whichever indicator the isRefresh or isLoadMore flag names. Each row masks the
 * reviewer name and turns the score into stars.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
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

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.Evaluation;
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
 *	商品全部评价
 */
public class CommodityAllEvaluationActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ListView lv_evaluation = null;
	private List<Evaluation> list_evaluation = null;
	private MyEvaluationAdapter adapter_evaluation = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * 1-based page most recently requested; onFooterLoad raises it before requesting and onFailure
	 * lowers it again after a failed load-more.
	 */
	int pageNo = 1;
	/**
	 * A page with fewer rows than this is taken as the last one.
	 */
	int pageSize = 10;
	private boolean isFirst = true;
	/**
	 * isRefresh and isLoadMore are set by the pull that started a request and cleared by
	 * finishPull.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	/**
	 * Shown instead of the list when page 1 has no rows.
	 */
	private TextView tv_hint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_all_evaluate);
		initWidgetData();
		
		getEvaluateList(pageNo, pageSize);
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("商品评价");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.commodity_all_evaluate_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.anim.progress_circular));
		
		lv_evaluation = (ListView) findViewById(R.id.commodity_all_evaluate_list_Listview_list);
		list_evaluation = new ArrayList<Evaluation>();
		tv_hint = (TextView) findViewById(R.id.commodity_all_evaluate_list_textView_hint);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		isRefresh = true;
		// Emptying the list and notifying before the request clears the old rows at once; the
		// adapter stays null until the first successful response.
		list_evaluation.clear();
		if (adapter_evaluation != null) {
			adapter_evaluation.notifyDataSetChanged();
		}
		pageNo = 1;
		getEvaluateList(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		isLoadMore = true;
		pageNo++;
		getEvaluateList(pageNo, pageSize);
	}

	private void getEvaluateList(int pageNo, int pageSize) {
		String url = "http://www.shop.example/mobi/settlementorder/queryorderComment.mobi";
		// No timeout is configured here, so the library's default applies.
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize+"");
		params.put("type", "1");
		// The saleId extra is sent as uid, with type fixed to "1" and the page values sent as
		// strings.
		params.put("uid", getIntent().getStringExtra("saleId"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======商品评论========="+t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// A "0" status shows the server's error text. Any status other than "0" or "1"
					// only finishes the pull and closes the loading dialog.
					if (status.equals("0")) {
						Toast.makeText(CommodityAllEvaluationActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						// getJSONArray throws when "data" is missing; the catch then skips the
						// list update, but the pull still finishes.
						JSONArray rArray = job.getJSONArray("data");
						if (rArray != null && rArray.length() >0) {
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject object = rArray.optJSONObject(i);
								Evaluation evaluation = new Evaluation();
								evaluation.setNickName(object.getString("username"));
								// The score is kept as a string and parsed into an integer only
								// when the row is drawn.
								evaluation.setBusStars(object.getString("score"));
								evaluation.setAddDate(object.getString("adddate"));
								evaluation.setBusContent(object.getString("commonttext"));
								list_evaluation.add(evaluation);
							}
							
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}else {
							// pageNo is the method parameter, the page this request asked for; an
							// empty later page leaves the current rows visible.
							if (pageNo == 1) {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						// With pageSize 10, a page of 4 rows turns load-more off, and a full page
						// of 10 keeps it on.
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						// The first successful response attaches the adapter. Later ones notify it.
						if (isFirst) {
							adapter_evaluation = new MyEvaluationAdapter();
							lv_evaluation.setAdapter(adapter_evaluation);
							isFirst = false;
						}else {
							adapter_evaluation.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the catch, so the pull indicator finishes and the dialog closes
				// even when parsing fails.
				finishPull();
				dialog.dismiss();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityAllEvaluationActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// This page was not loaded, so the next load-more asks for it again.
					CommodityAllEvaluationActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created when the request starts and is closed in onSuccess or onFailure.
				dialog = new Dialog(CommodityAllEvaluationActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityAllEvaluationActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
		});
	}

	/** Finishes whichever pull indicator started the request, whether it succeeded or not. */
	private void finishPull() {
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
	 * The View parameter lets a layout bind this as a click handler; it closes the screen.
	 */
	public void onfinishActivity(View v) {
		finish();
	}

	/**
	 * Binds list_evaluation entries by position and reuses recycled row views through the
	 * ViewHolder stored as their tag.
	 */
	private class MyEvaluationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_evaluation.size();
		}

		@Override
		public Object getItem(int position) {
			return list_evaluation.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change after a refresh refills the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				
				vh = new ViewHolder();
				convertView = LayoutInflater.from(CommodityAllEvaluationActivity.this).inflate(R.layout.fragment_merchant_evaluate_list_item, null);
				vh.tv_name = (TextView) convertView.findViewById(R.id.merchant_evaluate_item_textView_name);
				vh.ratingBar = (RatingBar) convertView.findViewById(R.id.merchant_evaluate_item_ratingBar_star);
				vh.tv_addDate = (TextView) convertView.findViewById(R.id.merchant_evaluate_item_textView_addDate);
				vh.tv_content = (TextView) convertView.findViewById(R.id.merchant_evaluate_item_textView_content);
				convertView.setTag(vh);
				
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			Evaluation evaluation = list_evaluation.get(position);
			String user_phone = evaluation.getNickName();
			// Keeps the first three and last four characters with four asterisks between them, so
			// "abcdefghijk" shows as "abc****hijk"; the name needs at least four characters for
			// both substrings.
			vh.tv_name.setText(user_phone.substring(0, 3)+"****"+user_phone.substring(user_phone.length()-4, user_phone.length()));
			// The score must be an integer string: "4" gives four stars, and a non-numeric value
			// throws NumberFormatException.
			vh.ratingBar.setRating(Integer.parseInt(evaluation.getBusStars()));
			vh.tv_addDate.setText(evaluation.getAddDate());
			vh.tv_content.setText(evaluation.getBusContent());
			
			return convertView;
		}

		public class ViewHolder {
			TextView tv_name;
			RatingBar ratingBar;
			TextView tv_addDate;
			TextView tv_content;
		}
	}
	
}
