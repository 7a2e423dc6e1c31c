/*
 * Feeds a ViewPager two AppListFragment pages and their titles. The constructor registers this
 * object as both the pager's adapter and its page-change listener. Titles come from the
 * R.array.title string array, which needs at least two entries because getPageTitle indexes it
 * directly.
 */
package cn.wq.disableservice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.wq.disableservice.fragment.AppListFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

class TabPagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	private final ViewPager pager;
	private final String[] titles;

	public TabPagerAdapter(SherlockFragmentActivity activity,
			ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.pager = pager;
		pager.setAdapter(this);
		pager.setOnPageChangeListener(this);
		titles = activity.getResources().getStringArray(R.array.title);
	}

	@Override
	public void onPageSelected(int position) {
		pager.setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// not used, leave empty
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// not used, leave empty
	}

	public AppListFragment createFragment(int i) {
		// Page 1 gets newInstance(true) and page 0 gets newInstance(false). getItem is only asked
		// for positions 0 and 1 because getCount returns 2.
		return AppListFragment.newInstance(i == 1);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
