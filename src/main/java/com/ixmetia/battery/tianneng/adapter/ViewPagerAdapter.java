/*
 * Pages a ViewPager through views the caller built beforehand. The page count is the size of that
 * view list. Each view object serves as its own page key, which is why isViewFromObject compares
 * by identity.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixmetia.battery.tianneng.bean.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播：每页是调用方给出的视图
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Advertisement> adverInfos;
	private List<View> views;

	public ViewPagerAdapter(Context context, ArrayList<Advertisement> adverInfos, List<View> views) {
		this.context = context;
		this.adverInfos = adverInfos;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity comparison is enough to
		// match a page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view objects are reused every time a page is instantiated.
		View view = views.get(position);
		// 同一个视图可能还挂在上一次的位置上
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// ViewGroup.addView throws IllegalStateException for a child that already has a parent,
		// hence the detach just above.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view but keeps it in the list, so instantiateItem can add it again later.
		container.removeView((View) object);
	}
}
