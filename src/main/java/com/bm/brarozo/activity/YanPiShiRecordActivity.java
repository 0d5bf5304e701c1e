/*
 * Loads a paged list of skin-check records from the server for the id passed in the intent extra
 * "yanpishiId" and shows them in a list with pull-down refresh and load-more. onCreate builds the
 * views and asks for page 1. A header pull clears the list and asks for page 1 again, and a footer
 * pull asks for the next page. Each request shows a loading dialog, parses the JSON reply with
 * Gson, appends the rows to list_yanpiRecord and then ends the pull indicators through finishPull.
 * The list, the page counter and the isFirst and isRefresh flags are shared by the listeners and
 * the HTTP callbacks, all on the UI thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.bean.YanPiRecordBean;
import com.bm.brarozo.entity.YanPiRecord;
import com.google.gson.Gson;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 说    明：验皮记录
 */
public class YanPiShiRecordActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener {

    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;

    /**
     * Backing data for MyAdapter; every successful load appends to it, and only a header refresh
     * clears it.
     */
    private List<YanPiRecord> list_yanpiRecord = null;
    private ListView lv_yanpiRecord = null;
    /**
     * Stays null until the first load that returns at least one row, which is when it is created
     * and attached.
     */
    private MyAdapter adapter = null;

    // 可加载更多的自定义view
    private AbPullToRefreshView mAbPullToRefreshView = null;
    // 当前页码
    int pageNo = 1;
    // 每页显示的条数
    int pageSize = 10;

    // 第一次加载为true，不是第一次为false
    private boolean isFirst = true;

    /**
     * Set only by a pull-down refresh, so the load it starts ends the header animation whether it
     * succeeds or not; cleared again once that is done.
     */
    private boolean isRefresh = false;

    /**
     * Shown in place of the pull view when the first load returns an empty page.
     */
    private TextView tv_hint = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidgetData, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_yan_pi_shi_record);

        initWidgetData();

        yanPiRecord(pageNo, pageSize);

    }

    private void initWidgetData() {
        tv_public_title = (TextView) findViewById(R.id.public_tv_title);
        tv_public_title.setText("验皮记录");
        iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
        iv_left_return.setVisibility(View.VISIBLE);

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.yan_pi_shi_record_list_pull_refresh);
        mAbPullToRefreshView.setPullRefreshEnable(true);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));

        // Created before any request, so the callbacks always have a list to append to.
        list_yanpiRecord = new ArrayList<YanPiRecord>();
        lv_yanpiRecord = (ListView) findViewById(R.id.yan_pi_shi_record_listView_list);
        tv_hint = (TextView) findViewById(R.id.yan_pi_shi_record_textView_hint);
    }

    // 刷新监听。
    @Override
    public void onHeaderRefresh(AbPullToRefreshView arg0) {

        // Set before the request so that finishPull also ends the header animation for this load.
        isRefresh = true;
        // Emptying the list and notifying the adapter clears the rows on screen while page 1
        // reloads; the adapter is still null if no load has shown any rows yet.
        list_yanpiRecord.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pageNo = 1;
        yanPiRecord(pageNo, pageSize);
    }

    // 加载更多监听。
    @Override
    public void onFooterLoad(AbPullToRefreshView arg0) {

        // The page is advanced before the request; a failure or status "0" moves it back.
        pageNo++;
        yanPiRecord(pageNo, pageSize);
    }

    /**
     * Posts the page number and page size as strings, with a 15 second timeout, and the callback
     * below handles the reply.
     */
    private void yanPiRecord(int pageNo, int pageSize) {
        String url = "http://www.api-host.example/mobi/skiner/findYanPiRecordList.mobi";
        FinalHttp finalHttp = new FinalHttp();

        // 超时设置
        finalHttp.configTimeout(15000);

        AjaxParams params = new AjaxParams();
        params.put("skinerId", getIntent().getStringExtra("yanpishiId"));
        params.put("page", pageNo + "");
        params.put("rows", pageSize + "");

        finalHttp.post(url, params, new AjaxCallBack<Object>() {

            // Created in onStart and dismissed at the end of both onSuccess and onFailure.
            private Dialog dialog;

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("=======验皮记录列表=======" + t.toString());
                Gson gson = new Gson();
                // The whole reply text is parsed into YanPiRecordBean, and the status string
                // decides what happens next.
                YanPiRecordBean bean = gson.fromJson(t.toString(), YanPiRecordBean.class);
                String status = bean.getStatus();
                // A status of "0" shows a toast, and a refused later page is asked for again next
                // time. Any status other than "1" leaves the list untouched.
                if (status.equals("0")) {
                    Toast.makeText(YanPiShiRecordActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                    // This pageNo is the page that was asked for, while the decrement changes the
                    // field. For example, a footer pull raises the field from 2 to 3, page 3 comes
                    // back with status "0", and the field returns to 2, so the next pull asks for
                    // 3 again.
                    if (pageNo > 1) {
                        YanPiShiRecordActivity.this.pageNo -= 1;
                    }
                }
                if (status.equals("1")) {
                    List<YanPiRecord> new_list = bean.getRows();
                    if (new_list != null) {
                        // After the first non-empty page, the new rows are appended and the
                        // existing adapter is told to redraw.
                        if (!isFirst) {
                            for (int i = 0; i < new_list.size(); i++) {
                                list_yanpiRecord.add(new_list.get(i));
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // An empty first page hides the list, shows the hint and leaves
                            // isFirst true, so the next load that has rows is still treated as the
                            // first one.
                            if (new_list.size() > 0) {
                                mAbPullToRefreshView.setVisibility(View.VISIBLE);
                                tv_hint.setVisibility(View.GONE);
                                for (int i = 0; i < new_list.size(); i++) {
                                    list_yanpiRecord.add(new_list.get(i));
                                }
                                adapter = new MyAdapter();
                                lv_yanpiRecord.setAdapter(adapter);
                                isFirst = false;
                            } else {
                                mAbPullToRefreshView.setVisibility(View.GONE);
                                tv_hint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // Runs for every status, so the pull indicators stop even when nothing was added.
                finishPull();
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown with the loadingStyle theme and gets the loading_item layout
                // as its content.
                dialog = new Dialog(YanPiShiRecordActivity.this, R.style.loadingStyle);
                dialog.show();
                // 填充对话框的布局
                LayoutInflater inflater = LayoutInflater.from(YanPiShiRecordActivity.this);
                View v = inflater.inflate(R.layout.loading_item, null);
                dialog.setContentView(v);
            }

            @Override
            public void onFailure(Throwable t, int error, String strMsg) {
                super.onFailure(t, error, strMsg);
                Toast.makeText(YanPiShiRecordActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
                // A later page that did not arrive is asked for again by the next footer pull.
                if (pageNo > 1) {
                    YanPiShiRecordActivity.this.pageNo -= 1;
                }
                finishPull();
                dialog.dismiss();
            }
        });
    }

    /**
     * Ends the pull-down refresh or footer load, whether the request succeeded or not.
     */
    private void finishPull() {
        // Only a load started by a header pull ends the header animation and then clears the flag.
        if (isRefresh) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
            isRefresh = false;
        }
        // Stops the footer indicator after every load, whether it came from a refresh or from a
        // footer pull.
        mAbPullToRefreshView.onFooterLoadFinish();
    }

    /**
     * The View parameter matches the signature Android needs for a click handler named in a
     * layout.
     */
    public void onfinishActivity(View v) {
        finish();
    }

    /**
     * Reads list_yanpiRecord directly, so changes to the list appear once notifyDataSetChanged is
     * called.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list_yanpiRecord.size();
        }

        @Override
        public Object getItem(int position) {
            return list_yanpiRecord.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;

            // A new row is inflated only when there is no recycled view; the holder stored in the
            // tag saves the findViewById lookups for recycled rows.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(YanPiShiRecordActivity.this).inflate(
                        R.layout.activity_yan_pi_shi_record_item, null);
                vh.tv_content = (TextView) convertView.findViewById(R.id.yan_pi_shi_record_item_content);
                vh.tv_number = (TextView) convertView.findViewById(R.id.yan_pi_shi_record_item_number);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            YanPiRecord yanPiRecord = list_yanpiRecord.get(position);

            // pType fills the content text and pCount fills the number text.
            vh.tv_content.setText(yanPiRecord.getpType());
            vh.tv_number.setText(yanPiRecord.getpCount());

            return convertView;
        }

        public class ViewHolder {
            public TextView tv_content;
            public TextView tv_number;
        }
    }
}
