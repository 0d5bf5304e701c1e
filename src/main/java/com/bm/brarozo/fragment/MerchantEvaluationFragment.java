/*
 * Shows a merchant's comments in a pull-to-refresh list, fetched page by page from a server.
 * Showing the fragment or pulling the header clears the list and reloads page 1, while pulling the
 * footer asks for the next page and appends it. Each request posts the page number, page size and
 * the merchant id read from the host activity's intent. The JSON reply is parsed into Evaluation
 * objects in the shared list, which the adapter draws. The isRefresh and isLoadMore flags record
 * which gesture started a request, so finishPull can close the matching spinner when the reply or
 * failure arrives.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.Evaluation;
import com.bm.brarozo.entity.Merchant;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 商店的评论信息
 */
public class MerchantEvaluationFragment extends Fragment implements
		AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Root view inflated in onCreateView; initWidgetData looks up every widget through it.
	 */
	private View view = null;

	private ListView lv_evaluation = null;

	/**
	 * Backing list for the adapter, created in initWidgetData; pages are appended to it and it is
	 * emptied before each reload of page 1.
	 */
	private List<Evaluation> list_evaluation = null;

	/**
	 * Built on the first successful reply, so it is null until then; the reload paths check for
	 * null before notifying.
	 */
	private MyEvaluationAdapter adapter_evaluation = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;

	/**
	 * Page counter: reset to 1 on each reload, raised by footer loads, and stepped back when a
	 * footer load fails so the same page is asked for again.
	 */
	int pageNo = 1;
	int pageSize = 10;

	/**
	 * True until the first successful reply builds the adapter and attaches it to the ListView.
	 */
	private boolean isFirst = true;
	private boolean isRefresh = false;// 是否刷新
	private boolean isLoadMore = false;// 是否加载更多

	private TextView tv_hint = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_merchant_evaluate_list, null,
				false);
		initWidgetData();
		return view;
	}

	// 当fragment被显示出来时就执行这个方法
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("=========商家评论的界面显示=========" + isVisibleToUser);

		// 当可见的时候就去加载数据
		if (isVisibleToUser) {
			// Clearing and notifying before the request keeps the ListView from showing stale rows
			// while page 1 loads.
			list_evaluation.clear();
			if (adapter_evaluation != null) {
				adapter_evaluation.notifyDataSetChanged();
			}
			pageNo = 1;
			getEvaluateList(pageNo, pageSize);
		}

	}

	private void initWidgetData() {
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.merchant_evaluate_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));

		lv_evaluation = (ListView) view
				.findViewById(R.id.merchant_evaluate_list_Listview_list);
		list_evaluation = new ArrayList<Evaluation>();

		tv_hint = (TextView) view
				.findViewById(R.id.merchant_evaluate_list_textView_hint);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView refreshView) {
		isRefresh = true;
		list_evaluation.clear();
		if (adapter_evaluation != null) {
			adapter_evaluation.notifyDataSetChanged();
		}
		// Restart from the first page; its rows then fill the list that was just emptied.
		pageNo = 1;
		getEvaluateList(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView refreshView) {
		isLoadMore = true;
		// Advance before the request; onFailure undoes this step because isLoadMore is set.
		pageNo++;
		getEvaluateList(pageNo, pageSize);
	}

	// 获取店家评论列表
	private void getEvaluateList(int pageNo, int pageSize) {
		// 获取商家信息
		Merchant merchant = (Merchant) getActivity().getIntent()
				.getSerializableExtra("merchant");

		String url = "http://www.merchant-app.example/mobi/settlementorder/queryorderComment.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		params.put("type", "2");
		params.put("uid", merchant.getMid());

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The fragment may have been detached while the request ran; with no activity
				// there is nothing to show, so the reply is dropped.
				if (getActivity() == null) {
					return;
				}
				System.out.println("======商家评论=========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					// Status "0" shows the server's error text and "1" parses the data; any other
					// value only ends the pull and dismisses the dialog.
					String status = job.getString("status");

					// 请求失败
					if (status.equals("0")) {
						Toast.makeText(getActivity(), job.getString("error"),
								Toast.LENGTH_SHORT).show();
					}

					// 请求成功
					if (status.equals("1")) {
						JSONArray rArray = job.getJSONArray("data");
						// 判断是否存在数据
						if (rArray != null && rArray.length() > 0) {
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject object = rArray.optJSONObject(i);

								Evaluation evaluation = new Evaluation();
								evaluation.setNickName(object.getString(
										"username"));// 用户昵称
								evaluation.setBusStars(object
										.getString("score"));// 评分
								evaluation.setAddDate(object
										.getString("adddate"));// 添加时间
								evaluation.setBusContent(object.getString(
										"commonttext"));// 评论内容

								list_evaluation.add(evaluation);
							}

							// Any non-empty page shows the list and hides the hint text.
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						} else {
							// An empty later page leaves the rows already shown; only an empty
							// first page swaps the list for the hint.
							if (pageNo == 1) {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}

						// 判断是否开启加载更多
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}

						// 判断是否初始化Adapter
						if (isFirst) {
							adapter_evaluation = new MyEvaluationAdapter();
							lv_evaluation.setAdapter(adapter_evaluation);
							isFirst = false;
						} else {
							// 刷新Adapter中的数据
							adapter_evaluation.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both a parsed reply and a JSONException, so the spinner and dialog
				// close either way.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();

				// The loading dialog covers the whole request; onSuccess and onFailure each
				// dismiss it.
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			// 请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				// Only a footer load raised pageNo, so only it rolls back: failing to load page 3
				// sets pageNo back to 2, and the next footer pull asks for page 3 again.
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					MerchantEvaluationFragment.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
		// 判断是否是刷新,当是刷新时就会调用onHeaderRefreshFinish()方法
		if (isRefresh) {
			// Each flag is cleared after its finish call, so a later load started by
			// setUserVisibleHint, which sets neither flag, closes no spinner.
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}

		// 判断是否是加载更多,当是加载更多时就会调用onFooterLoadFinish()方法
		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}

	/*** 自定义的Adapter */
	private class MyEvaluationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count follows the shared list, so notifyDataSetChanged after the list changes is
			// enough to redraw.
			return list_evaluation.size();
		}

		@Override
		public Object getItem(int position) {
			return list_evaluation.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one Evaluation to a row; the nickname is shown as its first three and last four
		 * characters around "****", so "13812345678" becomes "138****5678".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// On first inflate the four child views are looked up once and stored in the tag;
			// recycled rows reuse them from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_merchant_evaluate_list_item, null);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.merchant_evaluate_item_textView_name);
				vh.ratingBar = (RatingBar) convertView
						.findViewById(R.id.merchant_evaluate_item_ratingBar_star);
				vh.tv_addDate = (TextView) convertView
						.findViewById(R.id.merchant_evaluate_item_textView_addDate);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.merchant_evaluate_item_textView_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}

			// 获取实体
			Evaluation evaluation = list_evaluation.get(position);

			// 获取用户的电话号码
			String user_phone = evaluation.getNickName();

			// 隐藏号码中间部分
			vh.tv_name.setText(user_phone.substring(0, 3) + "****"
					+ user_phone.substring(user_phone.length() - 4, user_phone.length()));
			// The score string is parsed as a whole number of stars, so "4" fills four stars.
			vh.ratingBar.setRating(Integer.parseInt(evaluation.getBusStars()));
			vh.tv_addDate.setText(evaluation.getAddDate());
			vh.tv_content.setText(evaluation.getBusContent());

			return convertView;
		}

		/**
		 * Holds a row's four child views so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			TextView tv_name;// 用户名字
			RatingBar ratingBar;// 星级评分
			TextView tv_addDate;// 评论的时间
			TextView tv_content;// 评论的内容
		}

	}

}
