/*
 * Builds a web page fragment per position with a URL made of StoragePaths.bd() followed by a fixed
 * relative path, and gives each position a tab title through TextFixer.Tashih. The constructor
 * writes the static F, so the last HelpPagerAdapter built decides what F holds.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Three WebPageFragment pages. Each page is told what to load through its URL argument.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 3;
	public static FragmentManager F;

	public HelpPagerAdapter(FragmentManager fm) {
		super(fm);
		F = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new WebPageFragment();

			Bundle data0 = new Bundle();
			// The URL is put together each time getItem runs, not once per adapter, so it uses
			// whatever StoragePaths.bd() returns at that moment.
			data0.putString("URL", StoragePaths.bd() + "MProject/HelpPages/Ghavanin.aspx");
			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new WebPageFragment();

			Bundle data2 = new Bundle();
			data2.putString("URL", StoragePaths.bd() + "MProject/Arshad.aspx");
			myFragment.setArguments(data2);
			break;
		case 2:
			myFragment = new WebPageFragment();
	
			Bundle data3 = new Bundle();
			data3.putString("URL", StoragePaths.bd() + "MProject/Managers.aspx");
			myFragment.setArguments(data3);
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
		
		// Three titles in the same order as the pages; other positions give an empty title.
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("قوانین نمونه");break;
		case 1: title = TextFixer.Tashih("کاربران ارشد");break;
		case 2: title = TextFixer.Tashih("مدیران پشتیبان");break;
		}
		return title;
	}
}
