/*
 * Feeds a view pager: getItem builds a new fragment for a position and sets its arguments before
 * returning it, getCount bounds the positions, and getPageTitle gives the tab text for the same
 * positions through TextFixer.Tashih. The constructor also stores its manager in the static F,
 * shared by all instances.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Five pages: two AppListFragment pages, then three MenuFragment pages.
 */
public class AppPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must match the cases in getItem and getPageTitle; a position without a case gets a null
	 * fragment and an empty title.
	 */
	final int PAGE_COUNT = 5;

	public static FragmentManager F;

	public AppPagerAdapter(FragmentManager fm) {
		super(fm);
		F = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new AppListFragment();

			Bundle data0 = new Bundle();
			data0.putInt("TYPE", 0);
			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new AppListFragment();

			Bundle data2 = new Bundle();
			// Both AppListFragment pages use the same key and differ only by its value, 0 or 100.
			data2.putInt("TYPE", 100);
			myFragment.setArguments(data2);
			break;
			
		case 2:
			myFragment = new MenuFragment();

			Bundle data3 = new Bundle();
			// MenuFragment pages use LIST instead of TYPE; LIST is the position minus one, so
			// position 4 sends 3.
			data3.putInt("LIST", 1);
			myFragment.setArguments(data3);
			break;
			
		case 3:
			myFragment = new MenuFragment();

			Bundle data4 = new Bundle();
			data4.putInt("LIST", 2);
			myFragment.setArguments(data4);
			break;

	
			
		case 4:
			myFragment = new MenuFragment();

			Bundle data5 = new Bundle();
			data5.putInt("LIST", 3);
			myFragment.setArguments(data5);
			break;
		}
				
		return myFragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("آخرین ها");break;
		case 1: title = TextFixer.Tashih("ایرانی ها");break;
		case 2: title = TextFixer.Tashih("برنامه");break;
		case 3: title = TextFixer.Tashih("بازی");break;
		case 4: title = TextFixer.Tashih("گرافیک");break;
		}
		return title;

	}
}
