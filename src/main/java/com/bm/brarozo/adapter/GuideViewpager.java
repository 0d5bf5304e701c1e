/*
 * Pager adapter that shows a caller-supplied list of views, one page per entry; each view is
 * itself the page key, attached to the pager on instantiate and detached on destroy.
 */
package com.bm.brarozo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器：每页就是传入的View
 */
public class GuideViewpager extends PagerAdapter {
	private List<View> mList;

	public GuideViewpager(Context context, List<View> list) {
		this.mList = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching is needed because a view that still has a parent cannot be added again when
		// the page is recreated.
		container.removeView(mList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mList.get(position));
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
