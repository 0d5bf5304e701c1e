/*
 * Builds a ViewPager adapter that shows one image per path in the given list. The constructor
 * inflates one page view for each path up front. instantiateItem attaches the cached view at that
 * index and starts an asynchronous image load through FinalBitmap. destroyItem detaches the same
 * cached view again. The page count equals the number of paths, and a null list gives zero pages.
 */
package com.bm.brarozo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PicViewPagerAdapter extends PagerAdapter {
    /** Context */
    private Context mContext;
    /** LayoutInflater */
    private LayoutInflater inflater;

    /**
     * Holds one inflated page for each path, so index i here matches index i in picPathArr.
     */
    private ArrayList<View> viewpagerList;
    private List<String> picPathArr = null;

    public PicViewPagerAdapter(Context context, List<String> picPathArr) {
        this.mContext = context;
        this.picPathArr = picPathArr;
        inflater = LayoutInflater.from(mContext);

        viewpagerList = new ArrayList<View>();
        // 根据图片的数量来生成对应的imageview对象，并添加到viewpagerList中
        if(picPathArr != null){
            for (int i = 0; i < picPathArr.size(); i++) {
                View view = inflater.inflate(R.layout.activity_main_frame_pic_item, null);
                viewpagerList.add(view);
            }
        }
    }
    
    /**
     * Only removes the view from the pager; it stays cached here, so instantiateItem can attach it
     * again at the same position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(viewpagerList.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {

        ((ViewPager) container).addView(viewpagerList.get(position));
        ImageView imageView = (ImageView) viewpagerList.get(position).findViewById(R.id.communitylife_image);
        
        // A new FinalBitmap instance is created every time a page is attached.
        FinalBitmap finalBitmap = FinalBitmap.create(mContext);
        // The error image is set first, so it is what remains if no path list is present.
        imageView.setImageResource(R.drawable.ic_http_pic_error); // 设置加载图片前的默认图片
        
        if (picPathArr != null) {// 图片地址列表不为空
            finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load); // 设置异冷加载时显示的图像
            finalBitmap.configLoadfailImage(R.drawable.advertisement); // 加载失败时显示的图像
            // Loads asynchronously from the path at the same index as the page, with the loading
            // and fail images set above.
            finalBitmap.display(imageView, picPathArr.get(position));
        }
        
        return viewpagerList.get(position);
    }

    @Override
    public int getCount() {
        return viewpagerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a page matches its key only by
        // identity.
        return view == object;
    }

}
