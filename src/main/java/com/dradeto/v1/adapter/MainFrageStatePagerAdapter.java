/*
 * Feeds the home ViewPager from a fixed list of Fragment instances: page n is list item n, and
 * getItem returns that same instance each time instead of creating a new one.
 */
package com.dradeto.v1.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 首页ViewPager的适配器：每页一个Fragment，顺序同列表
 */
public class MainFrageStatePagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragmentList;

	public MainFrageStatePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
