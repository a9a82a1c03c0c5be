/*
 * Gives a view pager ten upload-list pages: getItem builds a new UploadListFragment and sets its
 * TYPE argument from a per-position table, getCount returns ten, and getPageTitle returns each
 * position's tab text, passed through TextFixer.Tashih except at position 5. TYPE values are out
 * of position order, so a page's title and its TYPE must be changed together. The constructor
 * stores the manager in the static F, shared by all instances.
 */
package ir.ObvoTix.MainSys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class UploadPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Covers positions 0 to 9; past them getItem returns null and getPageTitle an empty string.
	 */
	final int PAGE_COUNT = 10;
	public static FragmentManager F;

	public UploadPagerAdapter(FragmentManager fm) {
		super(fm);
		F = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {
		case 0:
			myFragment = new UploadListFragment();

			Bundle data0 = new Bundle();
			data0.putInt("TYPE", 0);
			myFragment.setArguments(data0);
			break;

		case 1:
			myFragment = new UploadListFragment();

			Bundle data2 = new Bundle();
			data2.putInt("TYPE", 1);
			myFragment.setArguments(data2);
			break;
		case 2:
			myFragment = new UploadListFragment();
	
			Bundle data3 = new Bundle();
			// From here TYPE leaves position order: positions 2 to 7 send 5, 4, 3, 6, 2 and 8.
			data3.putInt("TYPE", 5);
			myFragment.setArguments(data3);
			break;
		case 3:
			myFragment = new UploadListFragment();
		

			Bundle data4 = new Bundle();
			data4.putInt("TYPE", 4);
			myFragment.setArguments(data4);
			break;
		case 4:
			myFragment = new UploadListFragment();
		
			Bundle data5 = new Bundle();
			data5.putInt("TYPE", 3);
			myFragment.setArguments(data5);
			break;
		case 5:
			myFragment = new UploadListFragment();
			
			Bundle data6 = new Bundle();
			data6.putInt("TYPE", 6);
			myFragment.setArguments(data6);
			break;
		case 6:
			myFragment = new UploadListFragment();
			
			Bundle data7 = new Bundle();
			data7.putInt("TYPE", 2);
			myFragment.setArguments(data7);
			break;
		case 7:
			myFragment = new UploadListFragment();
			
			Bundle data8 = new Bundle();
			data8.putInt("TYPE", 8);
			myFragment.setArguments(data8);
			break;	
		case 8:
			myFragment = new UploadListFragment();
			
			Bundle data9 = new Bundle();
			// Position 8 sends TYPE 20, outside the 0 to 8 range the other pages use.
			data9.putInt("TYPE", 20);
			myFragment.setArguments(data9);
			break;	
		case 9:
			myFragment = new UploadListFragment();
			
			Bundle data10 = new Bundle();
			data10.putInt("TYPE", 0);
			// The last page repeats position 0's TYPE 0 and is told apart only by MY set to 1.
			data10.putInt("MY", 1);
			myFragment.setArguments(data10);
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
		
		switch ( position)
		{
		case 0: title = TextFixer.Tashih("آخرین ها");break;
		case 1: title = TextFixer.Tashih("فایل اندروید");break;
		case 2: title = TextFixer.Tashih("تصاویر");break;
		case 3: title = TextFixer.Tashih("موزیک");break;
		case 4: title = TextFixer.Tashih("فیلم");break;
		// This title is set as is, without going through TextFixer.Tashih.
		case 5: title = "EBook";break;
		case 6: title = TextFixer.Tashih("فشرده ها");break;
		case 7: title = TextFixer.Tashih("آفیس");break;
		case 8: title = TextFixer.Tashih("فایل های دیگر");break;
		case 9: title = TextFixer.Tashih("فایل  های من !");break;
		}
		return title;
	}
}
