/*
 * Runs the home screen: a title bar with a login, register or logout popup and a search entry, six
 * image tiles that open other screens, and a picture carousel filled from the server. onCreateView
 * inflates the layout, binds views through initWidgetData and widgetListener, then requests the
 * advert list. getNetworkPic fills the ViewPager, adds one dot radio button per picture and sets
 * pic_total. pic_runnable advances the carousel every three seconds through pic_handler; swipes
 * and setUserVisibleHint restart or stop that loop, and onDestroyView clears it. Login state is
 * the "user_id" entry in the "user" preferences, which is read to pick the popup buttons and
 * cleared on logout.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bm.brarozo.activity.CommodityListActivity;
import com.bm.brarozo.activity.ProductListActivity;
import com.bm.brarozo.activity.PublicSearchActivity;
import com.bm.brarozo.activity.Special_typeActivity;
import com.bm.brarozo.activity.StaticPage_ProtocolActivity;
import com.bm.brarozo.activity.TwoDimensionCodeCaptureActivity;
import com.bm.brarozo.activity.TwoDimensionCodePurchaseActivity;
import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.activity.UserRegisterActivity;
import com.bm.brarozo.activity.YanPiShiActivity;
import com.bm.brarozo.adapter.PicViewPagerAdapter;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.util.CheckInternet;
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
 * The fragment is its own click listener for the title bar, the tiles and the popup buttons, so
 * onClick dispatches on view id across all of them.
 */
public class HomePageFragment extends Fragment implements OnClickListener{
	/**
	 * Root view from onCreateView; every findViewById in initWidgetData reads from it, so it must
	 * be set before that call.
	 */
	private View view;
	/**
	 * Holds one dot per carousel picture; a child's index equals its page index, which
	 * onPageSelected relies on.
	 */
	private RadioGroup mRadioGroup = null;
	private RadioButton mRadioButton = null;
	private ViewPager viewPager = null;
	private PicViewPagerAdapter picViewPagerAdapter = null;
	
	private ImageView iv_left_login = null;//标题栏左侧登陆按钮
	private LinearLayout searchBox = null;//标题栏搜索栏
	private ImageView iv_search = null;//标题栏
	/**
	 * Set each time the login icon is tapped and reset to null whenever it is dismissed, so the
	 * null and isShowing checks keep a second dismiss from running.
	 */
	private PopupWindow mPopupWindow = null;//PopupWindow
	private View popupWindow_View = null;//包含PopupWindow视图的View
	private Button popup_but_longin;
	private Button popup_but_register;
	private Button popup_but_longout;
	//首页图片
	private ImageView iv_auction = null;//拍卖商品
	private ImageView iv_introduction = null;//入门介绍
	private ImageView iv_shopping = null;//正规商城
	private ImageView iv_two_dimension_code = null;//二维码验证
	private ImageView iv_special_type = null;//特色皮草
	private ImageView iv_teacher = null;//玩皮草知识
	
	private RelativeLayout layout_titlebar = null;
	private SharedPreferences preferences = null;//存放偏好设置
	private Editor editor = null;//编辑偏好设置
	/**
	 * X coordinate of the last ACTION_DOWN on the carousel; at ACTION_UP it is compared with the
	 * new X to tell the swipe direction.
	 */
	float down_X = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_homepage, null, false);
		{//获取屏幕的分辨率
			WindowManager windowManager = this.getActivity().getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();   
			System.out.println("====屏幕分辨率为====宽："+screenWidth+"===高："+screenHeight);
			
		}
		// initWidgetData must run before getNetworkPic, because the advert callback writes into
		// viewPager and mRadioGroup.
		initWidgetData();
		getNetworkPic();
		
		
		return view;
	}
	
	/**
	 * Looks up every view in the inflated layout, routes their clicks to onClick, opens the "user"
	 * preferences and then attaches the carousel listeners.
	 */
	public void initWidgetData(){
		//两个图片的轮播控件
		viewPager = (ViewPager)view.findViewById(R.id.homepage_pic_viewpager);
		mRadioGroup = (RadioGroup)view.findViewById(R.id.homepage_pic_radiogroup);
		
		//标题栏控件初始化
		iv_left_login = (ImageView)view.findViewById(R.id.homepage_titlebar_iv_left_login);//左侧登陆图标控件
		iv_left_login.setOnClickListener(this);
		searchBox = (LinearLayout)view.findViewById(R.id.homepage_titlebar_linearLayout_skip_search);//搜索框控件
		searchBox.setOnClickListener(this);
		iv_search = (ImageView)view.findViewById(R.id.homepage_titlebar_iv_search);//右侧搜索控件
		iv_search.setOnClickListener(this);
		
		//首页图片控件初始化
		iv_auction = (ImageView)view.findViewById(R.id.homepage_imageview_skip_auction);//拍卖商品
		iv_auction.setOnClickListener(this);
		iv_introduction = (ImageView)view.findViewById(R.id.homepage_imageview_skip_introduction);//入门介绍
		iv_introduction.setOnClickListener(this);
		iv_shopping = (ImageView)view.findViewById(R.id.homepage_imageview_skip_shopping);//正规商城
		iv_shopping.setOnClickListener(this);
		iv_two_dimension_code = (ImageView)view.findViewById(R.id.homepage_imageview_skip_two_dimension_code);//二维码验证
		iv_two_dimension_code.setOnClickListener(this);
		iv_special_type = (ImageView)view.findViewById(R.id.homepage_imageview_skip_special_type);//特色皮草
		iv_special_type.setOnClickListener(this);
		iv_teacher = (ImageView)view.findViewById(R.id.homepage_imageview_skip_teacher);//玩皮草知识
		iv_teacher.setOnClickListener(this);
		
		//标题栏
		layout_titlebar = (RelativeLayout)view.findViewById(R.id.homepage_layout_titlebar);
		
		//登陆注册信息
		preferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		editor = preferences.edit();
		widgetListener();
	}
	/**
	 * Keeps the dots in step with the visible page and turns swipes on the carousel into a restart
	 * of the timed rotation.
	 */
	public void widgetListener(){
		//轮播控制监听
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Picks the dot at the same index as the page, e.g. page 2 checks the third dot;
				// this needs one dot per page as added in getNetworkPic.
				mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each branch sets currentItemPic to one less than the wanted page, because
				// pic_runnable increments it before use.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						down_X = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						// With pic_total 4 and page 3 showing, currentItemPic becomes -1; the
						// runnable raises it to 0 and 0 % 4 moves to page 0.
						if(down_X - event.getX() > 0){//左划
							System.out.println("=========左划==========");
							if(viewPager.getCurrentItem() == (pic_total -1)){
								pic_handler.removeCallbacks(pic_runnable);
								currentItemPic = -1;
								pic_handler.post(pic_runnable);
							}
						}
						// With pic_total 4, page 0 gives currentItemPic 2, run as page 3; page 2
						// gives 0, run as page 1, the page before.
						if(down_X - event.getX() < 0){//右划
							System.out.println("=========右划==========");
							System.out.println("===位置=="+viewPager.getCurrentItem());
							if(viewPager.getCurrentItem() == 0){
								// Removing the pending callback first keeps a single timed chain
								// running, since each post starts a self-repeating loop.
								pic_handler.removeCallbacks(pic_runnable);
								currentItemPic = (pic_total - 2);
								pic_handler.post(pic_runnable);
							}else{
								pic_handler.removeCallbacks(pic_runnable);
								currentItemPic = (viewPager.getCurrentItem() - 2);
								pic_handler.post(pic_runnable);
							}
						}
						break;
				}
				// Returning false lets the ViewPager still handle the touch as its own swipe.
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.homepage_titlebar_iv_left_login://“登陆/注册”按钮监听---弹出包含“登陆”和“注册”的两个按钮
				popupWindow_View = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepage_login_item, null);
				popup_but_longin = (Button)popupWindow_View.findViewById(R.id.homepage_item_login);//登录
				popup_but_register = (Button)popupWindow_View.findViewById(R.id.homepage_item_register);//注册
				popup_but_longout = (Button)popupWindow_View.findViewById(R.id.homepage_item_logout);//注销
				popup_but_longin.setOnClickListener(this);
				popup_but_register.setOnClickListener(this);
				popup_but_longout.setOnClickListener(this);
				// A stored user_id counts as logged in, so only the logout button shows; with
				// none, login and register show instead.
				String user_id = preferences.getString("user_id", null);//验证是否登录
				if(user_id != null){
					popup_but_longin.setVisibility(popup_but_longin.GONE);
					popup_but_register.setVisibility(popup_but_register.GONE);
					popup_but_longout.setVisibility(popup_but_longout.VISIBLE);
				}else{
					popup_but_register.setVisibility(popup_but_register.VISIBLE);
					popup_but_longin.setVisibility(popup_but_longin.VISIBLE);
					popup_but_longout.setVisibility(popup_but_longout.GONE);
				}
				// The popup is focusable with content-sized bounds and drops down under the title
				// bar.
				mPopupWindow = new PopupWindow(popupWindow_View,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
				mPopupWindow.showAsDropDown(layout_titlebar);
				// Touching the popup content dismisses it and clears the reference; returning
				// false leaves the touch to normal handling.
				popupWindow_View.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(mPopupWindow != null && mPopupWindow.isShowing()){
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}
						return false;
					}
				});
				// Focus is needed so the key listener below receives the back key.
				popupWindow_View.setFocusable(true);//设置可获取焦点
				popupWindow_View.setFocusableInTouchMode(true);
				popupWindow_View.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
							if(mPopupWindow != null && mPopupWindow.isShowing()){
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});
				break;
			case R.id.homepage_titlebar_linearLayout_skip_search://"搜索框"按钮监听
				// Opens the search screen only when CheckInternet.getNetwrokState returns true;
				// otherwise the tap does nothing.
				if(CheckInternet.getNetwrokState(getActivity())){
					Intent intent = new Intent(getActivity(),PublicSearchActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.homepage_titlebar_iv_search://搜索按钮监听
				if(CheckInternet.getNetwrokState(getActivity())){
					Intent intent = new Intent(getActivity(),PublicSearchActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.homepage_imageview_skip_auction:
				if(CheckInternet.getNetwrokState(getActivity())){//拍卖商品
					Intent intent = new Intent(getActivity(),ProductListActivity.class);
					// isHomePage true tells the list screen it was opened from here.
					intent.putExtra("isHomePage", true);
					startActivity(intent);
				}
				break;
			case R.id.homepage_imageview_skip_introduction:
				// Unlike the other tiles, the introduction opens without a network check and
				// passes "introduction" as its extra.
				Intent intent_introdu = new Intent(getActivity(),StaticPage_ProtocolActivity.class);//入门介绍
				intent_introdu.putExtra("introduction", "introduction");
				startActivity(intent_introdu);
				break;
			case R.id.homepage_imageview_skip_shopping://正规商城
				if(CheckInternet.getNetwrokState(getActivity())){
					Intent intent_shopping = new Intent(getActivity(),CommodityListActivity.class);
					intent_shopping.putExtra("isHomePage", true);
					startActivity(intent_shopping);
				}
				break;
			case R.id.homepage_imageview_skip_two_dimension_code://二维码扫描
				if(CheckInternet.getNetwrokState(getActivity())){
					Intent intent_code= new Intent();
	                 intent_code.setClass(getActivity(), TwoDimensionCodeCaptureActivity.class);
	                 intent_code.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                 // Request code 1 is the case that onActivityResult handles;
	                 // FLAG_ACTIVITY_CLEAR_TOP is set on the scan intent.
	                 startActivityForResult(intent_code,1);
				}
                break;
			case R.id.homepage_imageview_skip_special_type://特色皮草
				if(CheckInternet.getNetwrokState(getActivity())){
					Intent intent_special_type= new Intent(getActivity(),Special_typeActivity.class);
					startActivity(intent_special_type);
				}
                break;
			case R.id.homepage_imageview_skip_teacher://玩皮草知识
				if(CheckInternet.getNetwrokState(getActivity())){
					Intent intent_teacher= new Intent(getActivity(),YanPiShiActivity.class);
					startActivity(intent_teacher);
				}
				break;
			//"登陆/注册"按钮出弹窗的三个按钮事件
			case R.id.homepage_item_login://登入按钮监听
				Intent intent_login = new Intent(getActivity(),UserLoginActivity.class);
				startActivity(intent_login);
				// The login screen is started before the popup closes, and the popup field is
				// cleared.
				if(mPopupWindow != null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.homepage_item_register://注册按钮监听
				Intent intent_register = new Intent(getActivity(),UserRegisterActivity.class);
				// isLoginPage false is passed to the register screen when it is opened from here.
				intent_register.putExtra("isLoginPage", false);
				startActivity(intent_register);
				if(mPopupWindow != null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.homepage_item_logout://注销按钮监听
				// Logout needs a confirmation; the popup closes at once, while the dialog stays up
				// until confirm or cancel.
				CustomDialog dialog = new CustomDialog(getActivity(), R.style.customDialog);
				dialog.setTitle("提示");
				dialog.setMessage("是否确认注销？");
				dialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String user_id = preferences.getString("user_id", null);
						// logout only queues the server request, so user_id is cleared right
						// after, whatever the server answers.
						logout(user_id);
						editor.putString("user_id", null);//注销信息
						editor.commit();
						Intent intent = new Intent(getActivity(),UserLoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.setOnCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				if(mPopupWindow != null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			default:
				break;
		}
	}
	//扫描二维码返回结果的方法
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the scan started from the two-dimension-code tile, is handled;
        // other codes fall through.
        switch (requestCode) {
            case 1:
                if (resultCode == getActivity().RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    System.out.println("====扫描结果======"+bundle.getString("result"));
                    String result = bundle.getString("result");
                   // A result counts as a fur code only if it contains a fixed site address; any
                   // other scan shows a toast.
                   int point = result.indexOf("http://www.315ing.com");
                   if(point != -1){
                	   System.out.println("=======是皮草的二维码数据=====");
                	   // Takes the last 20 characters as the code; for a 60-character result that
                	   // is characters 40 to 59.
                	   String code = result.substring(result.length()-20, result.length());//获取code
                	   Intent intent = new Intent(getActivity(),TwoDimensionCodePurchaseActivity.class);
                	   intent.putExtra("code", code);
                       startActivity(intent);
                   }else{
                	   System.out.println("=======不是皮草的二维码数据=====");
                	   Toast.makeText(getActivity(), "不是皮草信息的二维码，请确认！", Toast.LENGTH_SHORT).show();
                   }
                }
                break;
        }
    }
	
	/*注销接口*/
	   private void logout(String user_id){
	   	String url = "http://www.app-server.example/mobi/employee/logout.mobi";
	   	FinalHttp finalHttp = new FinalHttp();
	   	finalHttp.configTimeout(1000*15);
	   	AjaxParams params = new AjaxParams();
	   	params.put("id", user_id);
	   	finalHttp.post(url, params, new AjaxCallBack<Object>() {
	   		// Created in onStart and dismissed in onSuccess or onFailure, so it is only closed
	   		// after the request has started.
	   		private Dialog dialog;//加载对话框
	   		@Override
	   		public void onSuccess(Object t) {
	   			super.onSuccess(t);
	   			System.out.println("=======注销======="+t.toString());
	   			dialog.dismiss();
	   		}
	   		@Override
	   		public void onStart() {
	   			super.onStart();
	   			dialog = new Dialog(getActivity(), R.style.loadingStyle);
	   			dialog.show();
	   			LayoutInflater inflater = LayoutInflater.from(getActivity());  
	   			View view = inflater.inflate(R.layout.loading_item, null);
	   			dialog.setContentView(view);
	   		}
	   		@Override
	   		public void onFailure(Throwable t, int errorNo, String strMsg) {
	   			super.onFailure(t, errorNo, strMsg);
	   			// A failure only shows a toast; the stored login was already cleared by the
	   			// caller.
	   			Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
	   			dialog.dismiss();
	   		}
	   	});
	   }
	
	/**
	 * Moves the pager to the page in arg1; the handler is bound to the looper of the thread that
	 * builds the fragment.
	 */
	private Handler pic_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.arg1);
		}
	};
	
	/**
	 * Stays 2 until adverts arrive and is replaced only when the advert list is not empty.
	 */
	private int pic_total = 2;//轮播图总数
	/**
	 * Rotation counter; it is raised before use, so setting it to n shows page n + 1 modulo
	 * pic_total.
	 */
	private int currentItemPic = 0;
	private Runnable pic_runnable = new Runnable(){
		@Override
		public void run() {
			// With pic_total 3 and the counter at 2, it becomes 3 and 3 % 3 shows page 0, so the
			// rotation wraps.
			currentItemPic++;
			Message msg = pic_handler.obtainMessage();
			msg.arg1 = currentItemPic % pic_total;
			pic_handler.sendMessage(msg);
			// Reposting itself every 3000 ms keeps the loop going until removeCallbacks or
			// onDestroyView stops it.
			pic_handler.postDelayed(pic_runnable, 1000*3);
		}
	};
	
	/*获取轮番图片*/
	public void getNetworkPic(){
		// Posts with no parameters and expects a JSON object whose "advertList" holds objects with
		// a "picUrl".
		String url = "http://www.app-server.example/mobi/advert/getAllAdverts.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The screen can be gone before the adverts arrive; nothing is left to fill then.
				if(getActivity() == null){
					return;
				}
				System.out.println("======轮播图======="+t.toString());
				try {
					JSONObject rObject = new JSONObject(t.toString());
					// getJSONArray throws if "advertList" is missing, which the catch below only
					// logs, leaving the carousel empty.
					JSONArray rArray = rObject.getJSONArray("advertList");
					List<String> list_url = new ArrayList<String>();
					if(rArray != null && rArray.length() > 0){
						for(int i=0; i< rArray.length(); i++){
							JSONObject picObject = rArray.optJSONObject(i);
							// getString throws on a missing "picUrl"; the loop runs before the
							// adapter is set, so the carousel then stays empty.
							list_url.add(picObject.getString("picUrl"));
							System.out.println("======轮播图片==="+picObject.getString("picUrl"));
						}
						picViewPagerAdapter = new PicViewPagerAdapter(getActivity(),list_url);
						viewPager.setAdapter(picViewPagerAdapter);
						if(list_url != null){
							for(int i=0; i< list_url.size(); i++){
								mRadioButton = new RadioButton(getActivity());
								mRadioButton.setChecked(false);
								mRadioButton.setBackgroundResource(R.drawable.by_point);
								mRadioButton.setButtonDrawable(android.R.color.transparent);
								// Each dot is 42 by 14 pixels and shows the by_point background in
								// place of a radio circle.
								mRadioGroup.addView(mRadioButton, new ViewGroup.LayoutParams(42, 14));
							}
							// Checking the first dot matches the pager, which starts on page 0.
							mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
						}
						// The rotation's modulo now wraps over the actual number of pictures.
						pic_total = list_url.size();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The carousel's ViewPager goes with the view, so the rotation ends here.
		pic_handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Starts the rotation when the page becomes visible and removes the pending step when it
		// is hidden.
		if(isVisibleToUser){
			pic_handler.post(pic_runnable);
		}else{
			pic_handler.removeCallbacks(pic_runnable);
		}
	}
	
}
