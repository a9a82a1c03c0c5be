/*
 * Maps each pager position to a new VideoListFragment whose argument bundle carries that position
 * as TYPE, and maps the same positions to tab titles through TextFixer.Tashih.
 * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that position
 * yet, so each page's bundle is built once and then stays with the fragment.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Seven VideoListFragment pages. Each page sends its own position as TYPE, so TYPE runs from 0 to 6.
 */
public class ClipPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The seven cases, 0 to 6, in getItem and getPageTitle match this count; a larger position
	 * would get null and an empty title.
	 */
	final int PAGE_COUNT = 7;
	/**
	 * This is static, so every new adapter overwrites it. It holds the manager of the most
	 * recently built ClipPagerAdapter.
	 */
	public static FragmentManager F;

	public ClipPagerAdapter(FragmentManager fm) {
		super(fm);
		F = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new VideoListFragment();

			Bundle data0 = new Bundle();
			// The bundle is set before the fragment is returned, while it is not yet added; the
			// framework keeps these arguments and gives them back if it rebuilds the fragment.
			data0.putInt("TYPE", 0);
			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new VideoListFragment();

			Bundle data2 = new Bundle();
			data2.putInt("TYPE", 1);
			myFragment.setArguments(data2);
			break;
		case 2:
			myFragment = new VideoListFragment();
	
			Bundle data3 = new Bundle();
			data3.putInt("TYPE", 2);
			myFragment.setArguments(data3);
			break;
		case 3:
			myFragment = new VideoListFragment();
		

			Bundle data4 = new Bundle();
			data4.putInt("TYPE", 3);
			myFragment.setArguments(data4);
			break;
		case 4:
			myFragment = new VideoListFragment();
		
			Bundle data5 = new Bundle();
			data5.putInt("TYPE", 4);
			myFragment.setArguments(data5);
			break;
		case 5:
			myFragment = new VideoListFragment();
			
			Bundle data6 = new Bundle();
			data6.putInt("TYPE", 5);
			myFragment.setArguments(data6);
			break;
		case 6:
			myFragment = new VideoListFragment();
			
			Bundle data7 = new Bundle();
			data7.putInt("TYPE", 6);
			myFragment.setArguments(data7);
			break;
		}
		return myFragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		
		// Titles follow the same 0 to 6 order as getItem; any other position leaves the empty
		// string.
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("آخرین ها");break;
		case 1: title = TextFixer.Tashih("خنده دار");break;
		case 2: title = TextFixer.Tashih("انمیشن");break;
		case 3: title = TextFixer.Tashih("حوادث");break;
		case 4: title = TextFixer.Tashih("علمی");break;
		case 5: title = TextFixer.Tashih("فیلم");break;
		case 6: title = TextFixer.Tashih("گوناگون");break;
		}
		return title;
	}
}
