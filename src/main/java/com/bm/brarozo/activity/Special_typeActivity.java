/*
 * Shows a list of entries fetched from the server, below a picture banner that turns its own
 * pages. onCreate finds the views and attaches listeners, requests the banner pictures, starts the
 * slideshow and requests the list, in that order. The slideshow is a self-reposting Runnable plus
 * a Handler that moves the ViewPager. They share currentItemPic and pic_total, which the banner
 * response and the swipe handler also change. Tapping an entry opens ProductListActivity for it.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.adapter.PicViewPagerAdapter;
import com.bm.brarozo.adapter.Special_typeAdapter;
import com.bm.brarozo.entity.Special_type;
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
 * 项目单元-专场类型
 *
 */

public class Special_typeActivity extends Activity{
	
	private TextView  tv_public_title = null;
	private ImageView  iv_left_return = null;
	
	private RadioGroup mRadioGroup = null;
	private RadioButton mRadioButton = null;
	private ViewPager viewPager = null;
	private PicViewPagerAdapter picViewPagerAdapter = null;
	
	private List<Special_type> list_Special = null;
	private Special_typeAdapter adapter = null;
	private ListView lv_Special = null;
	private AbPullToRefreshView  mAbPullToRefreshView = null;
	/**
	 * Sent as strings; onCreate asks for page 1 with up to 100 rows in one request.
	 */
	int pageNo = 1;
	int pageSize = 100;
	
	private boolean isFirst = true;
	private TextView  tv_hint = null;
	
	/**
	 * X position saved on ACTION_DOWN; ACTION_UP compares against it to tell a left swipe (down_X
	 * larger) from a right one.
	 */
	float  down_X = 0; 
	/**
	 * Modulus for the slideshow; stays 2 until a banner response with at least one picture sets it
	 * to that count.
	 */
	private int pic_total = 2;
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * move the pager to the index in arg1.
	 */
	private Handler pic_handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {  
               viewPager.setCurrentItem(msg.arg1);  
        };
	};
	
    private int currentItemPic = 0;
    /**
     * Slideshow step that re-posts itself every 3000 ms until the screen is destroyed. Each run
     * advances currentItemPic by one and shows currentItemPic % pic_total; with 3 pictures the
     * counter 1, 2, 3, 4 gives pages 1, 2, 0, 1.
     */
    private Runnable pic_runnable=new Runnable() {
        @Override
        public void run() {
            currentItemPic = currentItemPic + 1;
            Message msg = pic_handler.obtainMessage();  
            msg.arg1 = currentItemPic % pic_total; 
            pic_handler.sendMessage(msg);  
            pic_handler.postDelayed(pic_runnable, 3000);
        }  
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_type_list);
		initWidgetData();
		getNetworkPic();
		// Starts at once, before the banner response, so the first tick uses the default pic_total
		// of 2.
		pic_handler.post(pic_runnable);
		getSpecialListData(pageNo,pageSize);
	}
	 
	
   /**
    * 初始化控件及其数据
    */
   private void initWidgetData() {
	   tv_public_title = (TextView) findViewById(R.id.public_tv_title);
	   tv_public_title.setText("专场");
	   iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
	   iv_left_return.setVisibility(View.VISIBLE);
	   
	   viewPager = (ViewPager) findViewById(R.id.special_type_pic_viewpager);
	   mRadioGroup = (RadioGroup) findViewById(R.id.special_type_pic_radiogroup);
	   list_Special = new ArrayList<Special_type>();
	   lv_Special = (ListView) findViewById(R.id.special_type_listView_list);
	   tv_hint = (TextView) findViewById(R.id.special_type_textView_hint);
	   widgetListener();
   }
   
   /**
    * Shows a loading dialog in onStart and closes it on success or failure. Parsed rows are
    * appended to list_Special, so a second call would add to the shown entries rather than replace
    * them.
    */
   private void getSpecialListData(int pageNo,int pageSize) {
	   
	   String url = "http://www.auction-host.example/mobi/yardManager/findYard.mobi";
	   
	   FinalHttp finalHttp = new FinalHttp();
	   AjaxParams params = new AjaxParams();
	   
	   params.put("pageNo",pageNo+"");
	   params.put("pageSize",pageSize+"");
	   
	   finalHttp.post(url,params,new AjaxCallBack<Object>() {
		    // Created in onStart, which must run before onSuccess or onFailure dismiss it.
		    private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======专场列表====="+t.toString());
				JSONObject job;
				try {
					job = new JSONObject(t.toString());
					String status = job.getString("status");
					
					// Status "0" shows the server's "error" text and leaves the list alone; values
					// other than "0" and "1" do nothing.
					if (status.equals("0")) {
						Toast.makeText(Special_typeActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
					if (status.equals("1")) {
						JSONArray rArray = job.getJSONArray("rows");
						// A missing id, name, content or url makes getString throw, jumping to the
						// catch before the adapter or visibility is updated.
						if (rArray!=null&&rArray.length()>0) {
							for (int i = 0; i < rArray.length(); i++) {
								JSONObject specialObject = rArray.optJSONObject(i);
								Special_type  special = new Special_type();
								special.setId(specialObject.getString("id"));
								special.setName(specialObject.getString("name"));
								special.setContent(specialObject.getString("content"));
								special.setIntroduce_pic_url(specialObject.getString("url"));
								list_Special.add(special);
							}
							
							lv_Special.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
							
							adapter = new Special_typeAdapter(Special_typeActivity.this, list_Special);
							lv_Special.setAdapter(adapter);
							
						}else {
							tv_hint.setVisibility(View.VISIBLE);
							lv_Special.setVisibility(View.GONE);
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the dialog also closes when parsing throws a JSONException.
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog  =  new Dialog(Special_typeActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(Special_typeActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(Special_typeActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			};
		});
	   
}
 
   

   /**
    * Wires the entry click, keeps the indicator dots in step with the banner, and watches swipes
    * so the slideshow timer restarts from the right page.
    */
   public void  widgetListener(){
	   
	   //item点击事件
	   lv_Special.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	                long arg3) {
	        	// The cast expects the adapter's items to be Special_type; id and name go on as
	        	// yardId and yardName, with isSpecialType true.
	        	Special_type special_type = (Special_type) arg0.getItemAtPosition(arg2);
            	Intent intent = new Intent(Special_typeActivity.this, ProductListActivity.class);
            	intent.putExtra("yardId",special_type.getId());
				intent.putExtra("yardName",special_type.getName());
            	intent.putExtra("isSpecialType", true);
            	startActivity(intent);
	        }
	    });
	   
	   viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		   @Override
		   public void onPageSelected(int arg0) {
			   // Checks the button whose child index equals the page, so one button per page must
			   // exist.
			   mRadioGroup.check(mRadioGroup.getChildAt(arg0).getId());
		   }
		   @Override
		   public void onPageScrolled(int arg0, float arg1, int arg2) { }
		   @Override
		   public void onPageScrollStateChanged(int arg0) { }
	   });
	   
	   // The listener sees each event before the ViewPager handles it, so at ACTION_UP
	   // getCurrentItem is still the page the swipe began on.
	   viewPager.setOnTouchListener(new View.OnTouchListener() {
		   
		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
			   
			   switch (event.getAction()) {
			   case MotionEvent.ACTION_DOWN:
				   down_X = event.getX();
				   break;

			   case MotionEvent.ACTION_UP:								
				   // Left swipe on the last page: the pending tick is cancelled and the counter
				   // set to -1, so the next run raises it to 0 and shows page 0. With 3 pages,
				   // swiping left on page 2 lands on 0 and the 3000 ms timer restarts. Left swipes
				   // elsewhere leave the timer alone.
				   if (down_X - event.getX() > 0) {
					   System.out.println("=========左划==========");
					   
					   if (viewPager.getCurrentItem() == pic_total-1 ) {
						   pic_handler.removeCallbacks(pic_runnable);
						   currentItemPic = -1;
						   pic_handler.post(pic_runnable);
						}
					   
				   }
				   if (down_X - event.getX() < 0) {
					   System.out.println("=========右划==========");
					   
					   System.out.println("===位置=="+viewPager.getCurrentItem());
					   
							// Wraps backward: the counter becomes pic_total-2 and the run adds
							// one, so with 3 pages page 2 is shown.
							if (viewPager.getCurrentItem() == 0 ) {								
								pic_handler.removeCallbacks(pic_runnable);
								currentItemPic = pic_total-2;
								pic_handler.post(pic_runnable);
								
							}else {
								pic_handler.removeCallbacks(pic_runnable);
								// Steps back one page: from page 2 the counter becomes 0, the run
								// makes it 1 and page 1 shows.
								currentItemPic = viewPager.getCurrentItem()-2;
								pic_handler.post(pic_runnable);
							}
					   
				   }
				   break;
				default:
					break;
			   }
			// Returning false lets the ViewPager still perform the swipe.
			return false;
			}
		});
	   
   }
   
   /**
    * 获取网络图片
    */
   public void getNetworkPic() {
	
	   // Builds the pager from each advert's picUrl, adds one dot per picture and sets pic_total.
	   // An empty advertList, or a missing picUrl, leaves pager, dots and pic_total unchanged.
	   String url = "http://www.auction-host.example/mobi/advert/getAllAdverts.mobi";
	   
	   FinalHttp finalHttp = new FinalHttp();
	   AjaxParams params = new AjaxParams();
	   
	   finalHttp.post(url,params,new AjaxCallBack<Object>() {
		   @Override
		   public void onSuccess(Object t) {
			   super.onSuccess(t);
			   System.out.println("======轮播图======="+t.toString());
			   JSONObject jobject;
			   try {
				   jobject = new JSONObject(t.toString());
				   JSONArray rArray = jobject.getJSONArray("advertList");
				   List<String> list_url = new ArrayList<String>();
				   if (rArray!=null&&rArray.length()>0) {
					   for (int i = 0; i < rArray.length(); i++) {
						   JSONObject picObject = rArray.optJSONObject(i);
						   list_url.add(picObject.getString("picUrl"));
						   System.out.println("======轮播图片==="+picObject.getString("picUrl"));
					   }
					   
					   picViewPagerAdapter = new PicViewPagerAdapter(Special_typeActivity.this, list_url);
					   viewPager.setAdapter(picViewPagerAdapter);
					   
					   if (list_url!=null) {
						   for (int j = 0; j < list_url.size(); j++) {
							   // A 42 by 14 button with a transparent button drawable, so only the
							   // by_point background shows.
							   mRadioButton = new RadioButton(Special_typeActivity.this);
							   mRadioButton.setChecked(false);
							   mRadioButton.setBackgroundResource(R.drawable.by_point);
							   mRadioButton.setButtonDrawable(android.R.color.transparent);
							   mRadioGroup.addView(mRadioButton,new ViewGroup.LayoutParams(42, 14));
						   }
						   mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
					   }
					   // Set last; from the next tick the slideshow wraps at the real picture
					   // count.
					   pic_total = list_url.size();
					   
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
			   
		   }
	   });
	   
   }
   
  
	/**
	 * 退出当前窗口事件
	 * @param v
	 */
	public void onfinishActivity(View v){
		finish();
	}
	
	/** 退出时停止轮播 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, pic_runnable would keep re-posting itself every 3000 ms after the screen
		// is gone.
		pic_handler.removeCallbacks(pic_runnable);
	}
	
}
