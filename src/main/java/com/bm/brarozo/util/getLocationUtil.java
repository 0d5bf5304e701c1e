/*
 * Returns the device's last known position as "latitude,longitude" text, for example
 * "31.23,121.47". The fix comes from the best enabled provider for fine accuracy, low power and no
 * cost. When no fix is cached, it returns an empty string and starts GPS updates every 1000 ms or
 * 1 m. The listener logs the first new fix and then unregisters itself, so that fix is never
 * returned to the caller. It may only show up as the last known location on a later registerGPS
 * call.
 */
package com.bm.brarozo.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

/**
 * 记录当前位置的经纬度
 *
 */
public class getLocationUtil {

	/**
	 * Set in registerGPS and used by the listener, so listener callbacks only arrive after
	 * registerGPS has run.
	 */
	public LocationManager lm;
	private static final String TAG = "GPS Services";//GPS日志记录
	private Context context;
	
	public  getLocationUtil(Context context){
		this.context=context;
	}
		
	/**
	 * 获取GPS定位
	 */
	public String registerGPS() {
		lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);// 获取实例
		// 判断GPS是否正常启动（结果未使用）
		lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Criteria criteria = new Criteria();  //定义Criteria对象  
		criteria.setAccuracy(Criteria.ACCURACY_FINE);  //设置高精度  
		criteria.setSpeedRequired(false);  //设置不需要获取速度信息  
		criteria.setCostAllowed(false);  //设置不允许产生资费   
		criteria.setBearingRequired(false);  //设置不需要获取方位信息   
		criteria.setAltitudeRequired(false);  //设置不需要获取海拔方向数据   
		criteria.setPowerRequirement(Criteria.POWER_LOW);  //设置低功耗  
		// Passing true limits the choice to enabled providers. The result is null when every
		// provider is off, which the next line guards against.
		String provider = lm.getBestProvider(criteria, true); //获取最佳的可用定位提供者  
		Location location = provider != null ? lm.getLastKnownLocation(provider) : null; //获取最后已知的位置（定位全部关闭时没有提供者）
		String str="";
		if(location!=null){
			System.out.println("=====经度："+location.getLongitude()+"=====维度："+location.getLatitude());
			str=location.getLatitude() + "," + location.getLongitude();
		}else{
			// Updates are requested from the GPS provider specifically, not from the best provider
			// chosen above.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);//更新位置  
		}
		
		return str;	
	}
	
	// 位置监听器  
    private LocationListener locationListener = new LocationListener()  
    {  
        /**  
         * 位置更新  
         */ 
    	@Override  
        public void onLocationChanged(Location location)   
        {  
        	Log.i(TAG, "时间：" + location.getTime());  
            Log.i(TAG, "经度：" + location.getLongitude());  
            Log.i(TAG, "纬度：" + location.getLatitude());  
            Log.i(TAG, "海拔：" + location.getAltitude());  
            // Removing updates after the first fix makes this a one-shot request.
            lm.removeUpdates(this); //得到位置后不再更新，释放GPS
        }  
  
        /**  
         * Provider禁用时触发此函数，比如GPS被禁用  
         */ 
    	@Override  
        public void onProviderDisabled(String provider)   
        {  
              
        }  
          
        /**  
         * Provider被打开监听  
         */  
    	@Override  
        public void onProviderEnabled(String provider)   
        {  
            // The returned location is discarded.
            lm.getLastKnownLocation(provider);  
        }  
  
        /**  
         * GPS状态改变时触发  
         */  
    	@Override  
        public void onStatusChanged(String provider, int status, Bundle extras)   
        {  
            switch(status)   
            {  
            case LocationProvider.AVAILABLE:  
                Log.i(TAG, "当前GPS状态为可见状态");  
                break;  
            case LocationProvider.OUT_OF_SERVICE:  
                Log.i(TAG, "当前GPS状态为服务区外状态");  
                break;  
            case LocationProvider.TEMPORARILY_UNAVAILABLE:  
                Log.i(TAG, "当前GPS状态为暂停服务状态");  
                break;  
            }  
        }  
    };  
    
}
